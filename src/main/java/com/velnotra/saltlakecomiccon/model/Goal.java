/*
 * Copies one goal from a map whose numeric fields arrive as strings. id, type and points go
 * through Integer.parseInt, so a missing or non-numeric value throws. meta stays 0 and img stays
 * null when their keys are absent, and complete always starts false.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

public class Goal {

    public String name;
    public int id;
    public int type;
    public String description;
    public String value;
    public int points;
    public Boolean complete;
    public String qr;
    public String img;

    public int meta = 0;

    public Goal(Map<String, Object> data) {
        this.name = (String) data.get("name");
        this.id = Integer.parseInt((String) data.get("id"));
        this.type = Integer.parseInt((String) data.get("type"));
        this.description = (String) data.get("description");
        this.value = (String) data.get("value");
        this.points = Integer.parseInt((String) data.get("points"));
        this.complete = false;
        this.qr = (String) data.get("qr");

        if (data.get("meta") != null) {
            this.meta = Integer.parseInt((String) data.get("meta"));
        }

        if (data.get("image") != null) {
            this.img = (String)data.get("image");
        }
    }
}
