package com.velnotra.saltlakecomiccon.model;

/**
 * A stored credential of the user, found by its key.
 */
public class Credential {

    private String key;
    public String value;

    public Credential(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
