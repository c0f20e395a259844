package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * One place of the venue, from a "VenueLocation" map.
 */
public class VenueLocation {

    public String id;
    public String name;

    public VenueLocation(Map<String, String> data) {
        this.id = data.get("id");
        this.name = data.get("name");
    }
}
