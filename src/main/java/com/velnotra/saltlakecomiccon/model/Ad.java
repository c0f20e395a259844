package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * One unit of the event style's "ad_unit": its ID, image and link.
 */
public class Ad {

    public String id;
    public String image_url;
    public String url;

    public Ad(Map<String, Object> data) {
        this.id = (String) data.get("id");
        this.image_url = (String) data.get("image_url");
        this.url = (String) data.get("url");
    }
}
