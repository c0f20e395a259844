/*
 * Copies the id, uuid, major, minor and name strings from one beacon map. A key absent from the
 * map leaves its field null, and nothing is parsed or checked.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * One beacon of the event, from a "Beacon" map.
 */
public class BeaconItem {

    public String id;
    public String uuid;
    public String major;
    public String minor;
    public String name;

    public BeaconItem(Map<String, String> data) {
        this.id = data.get("id");
        this.uuid = data.get("uuid");
        this.major = data.get("major");
        this.minor = data.get("minor");
        this.name = data.get("name");
    }
}
