/*
 * Copies an event's ID, name, data address and image root from its configuration map, and reads
 * whether the event has a map.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * One event of the bundled event configuration (res/raw/event_configuration.json).
 */
public class EventInformation {

    private String id;
    private String name;
    private String dataURL;
    private String imageRootURL;
    private boolean hasMap;

    public EventInformation(Map<String, Object> event) {
        this.id = (String) event.get("id");
        this.name = (String) event.get("name");
        // The snake_case keys data_url and image_root_url fill the camelCase fields.
        this.dataURL = (String) event.get("data_url");
        this.imageRootURL = (String) event.get("image_root_url");
        // has_map must be present and boolean. Unboxing a missing value throws
        // NullPointerException, and a non-Boolean value throws ClassCastException.
        this.hasMap = (Boolean) event.get("has_map");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDataURL() {
        return dataURL;
    }

    public String getImageRootURL() {
        return imageRootURL;
    }

    public boolean isHasMap() {
        return hasMap;
    }
}
