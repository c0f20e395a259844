package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * One "Spotlight" entry shown as a featured item. Entries without a type are not used.
 */
public class FeaturedItem {

    public String id;
    public String title;
    private String type;

    public FeaturedItem(Map<String, Object> data) {
        this.id = (String) data.get("id");
        this.type = (String) data.get("type");
        this.title = (String) data.get("title");
        if (this.title == null) {
            this.title = (String) data.get("headline");
        }
    }

    public String getType() {
        return type;
    }
}
