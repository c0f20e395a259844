// Stand-in for the Firebase Instance ID SDK (a hosted push service that can't be had here):
// there is no push service, so no device token is ever issued.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** No push registration exists here, so there is no token. */
    public String getToken() {
        return null;
    }
}
