package com.velnotra.saltlakecomiccon.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One entry of the event list: the event's ID and name.
 */
public class EventInfo implements Serializable {

    private String id;
    private String name;

    public EventInfo(Map<String, Object> event) {
        this.id = (String) event.get("id");
        this.name = (String) event.get("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
