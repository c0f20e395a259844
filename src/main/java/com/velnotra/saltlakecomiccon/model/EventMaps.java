package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * One map of the event, from an "EventMap" map: ID, name and image address.
 */
public class EventMaps {

    private String id;
    private String name;
    private String imageURL;

    public EventMaps(Map<String, Object> data) {
        this.id = (String) data.get("id");
        this.name = (String) data.get("name");
        this.imageURL = (String) data.get("image_url");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }
}
