package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * One springboard button from a "ConsumerAppIcon" entry. type names the screen it opens:
 * schedule, search, purchase, photo_ops, reservations, priority, scavenger or web; url is the
 * page of the web type.
 */
public class DashboardButton {

    public String id;
    public String title;
    public String type;
    public String url;

    public DashboardButton(Map<String, Object> data) {
        this.id = (String) data.get("id");
        this.title = (String) data.get("title");
        this.type = (String) data.get("type");
        this.url = (String) data.get("url");
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
