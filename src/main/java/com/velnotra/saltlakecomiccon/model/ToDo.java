package com.velnotra.saltlakecomiccon.model;

/**
 * One entry of the user's to-do list, matched by its numeric ID.
 */
public class ToDo {

    private int id;

    public ToDo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
