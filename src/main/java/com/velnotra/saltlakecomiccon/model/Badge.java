/*
 * Holds one badge queue entry. Its product id, name and fast-pass fields come from a map with a
 * nested PanelQueue map. Key, short key, owner and image path are filled only by setters, and a
 * null map leaves every field unset. The getters treat missing values differently: getName returns
 * "" for null and getImagePath returns null. getKey, getShortKey and getOwner call toString, so
 * they throw if their field was never set.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

public class Badge {

    private String imagePath;
    private String key;
    private String name;
    private String shortKey;
    private String owner;

    /**
     * The constructor never fills this field, so it stays 0 until something assigns it.
     */
    public int id;
    public String product_id;
    public String fast_pass_capacity;
    public String entitlements;

    public Badge(Map<String, Object> data) {

        if (data != null) {

            // PanelQueue must be present whenever data is non-null; a missing PanelQueue throws on
            // the next line.
            Map<String, Object> queue = (Map<String, Object>) data.get("PanelQueue");
            product_id = (String) queue.get("product_id");
            if(queue.get("name") != null) {
                name = (String) queue.get("name");
            } else {
                name = "";
            }

            // Capacity and entitlements are set or cleared together. A missing or empty capacity
            // leaves both null, even if entitlements has a value.
            if (queue.get("fast_pass_capacity") != null &&  !queue.get("fast_pass_capacity").equals("")) {
                fast_pass_capacity = (String) queue.get("fast_pass_capacity");
                entitlements = (String) queue.get("entitlements");
            } else {
                fast_pass_capacity = null;
                entitlements = null;
            }
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortKey(String shortKey) {
        this.shortKey = shortKey;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getKey() {
        return key.toString();
    }

    public String getName() {
        if (name == null) {
            return "";
        }
        return name;
    }

    public String getShortKey() {
        return shortKey.toString();
    }

    public String getImagePath() {
        if (imagePath != null) {
            return imagePath;
        }
        return null;
    }

    public String getOwner() {
        return owner.toString();
    }
}
