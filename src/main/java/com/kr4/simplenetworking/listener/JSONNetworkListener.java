package com.kr4.simplenetworking.listener;

/**
 * Receives JSONNetworkLoader answers for the requests made under its container tag.
 */
public interface JSONNetworkListener {

    void JSONLoaded(String requestID, Object jsonObject);

    void JSONError(String requestID, String errorMessage);

    String getContainerTag();
}
