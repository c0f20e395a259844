/*
 * A plain holder for the logged-in user's ID, name, email and token, behind getters and setters,
 * plus two public fields that callers read and write directly. Gson serializes fields, not
 * accessors, so all seven fields go into the saved JSON, private or public.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.List;

/**
 * The logged-in user, saved and loaded with Gson by UserStore.
 */
public class User {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String token;

    public int points;
    /**
     * A raw List, so Gson restores its elements with its default types (JSON numbers come back as
     * Double), not as any specific element class.
     */
    public List completed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
