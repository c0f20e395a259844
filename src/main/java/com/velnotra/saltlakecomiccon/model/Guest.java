/*
 * Builds a serializable guest from a "Guest" map and an optional category list. String fields are
 * copied as they are; spotlight defaults to false; "schedule_ids" is split on commas into
 * untrimmed IDs; categories keep only the entries that have a name. getName and getFullImagePath
 * derive their values from these fields when asked.
 */
package com.velnotra.saltlakecomiccon.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One guest, built from a "Guest" map and its "GuestCategory" list.
 */
public class Guest implements Serializable {

    private String id;
    private String name;
    private String firstName;
    private String lastName;
    private String bio;
    private String photo_op_amount;
    private String autograph_amount;
    private String booth_number;
    private String profile_url;
    private String profile_url_label;
    private String imagePath;
    private String imageName;
    private boolean spotlight;
    /**
     * Raw IDs in their source order, possibly with leading spaces, and empty when the source is
     * absent or blank.
     */
    private List<String> scheduleIDList;
    private List<String> categories;

    /**
     * The guest map is required. A null categoryList gives an empty category list.
     */
    public Guest(Map<String, Object> guest, List<Map<String, Object>> categoryList) {
        this.id = (String) guest.get("id");
        this.name = (String) guest.get("name");
        this.firstName = (String) guest.get("first_name");
        this.lastName = (String) guest.get("last_name");
        this.bio = (String) guest.get("bio");
        this.photo_op_amount = (String) guest.get("photo_op_amount");
        this.autograph_amount = (String) guest.get("autograph_amount");
        this.booth_number = (String) guest.get("booth_number");
        this.profile_url = (String) guest.get("profile_url");
        this.profile_url_label = (String) guest.get("profile_url_label");
        // getFullImagePath joins these two values.
        this.imagePath = (String) guest.get("guest_file_path");
        this.imageName = (String) guest.get("guest_file_name");

        // A missing spotlight flag counts as false.
        Boolean isSpotlight = (Boolean) guest.get("spotlight");
        this.spotlight = isSpotlight != null && isSpotlight;

        // "12, 15,20" gives "12", " 15", "20"; callers trim each ID.
        this.scheduleIDList = new ArrayList<String>();
        String scheduleIDs = (String) guest.get("schedule_ids");
        // Whitespace-only input gives an empty list. split drops trailing empties, so "12," gives
        // ["12"], while ",12" gives ["", "12"].
        if (scheduleIDs != null && !scheduleIDs.trim().equals("")) {
            for (String scheduleID : scheduleIDs.split(",")) {
                scheduleIDList.add(scheduleID);
            }
        }

        this.categories = new ArrayList<String>();
        if (categoryList != null) {
            for (Map<String, Object> category : categoryList) {
                // Entries without a name are skipped, and the others keep their order.
                if (category.get("name") != null) {
                    categories.add((String) category.get("name"));
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Falls back to first and last name when "name" is absent, so it is never null.
     */
    public String getName() {
        if (name == null) {
            // First "A" and last "B" give "A B". A missing part prints as "null".
            return firstName + " " + lastName;
        }
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBio() {
        return bio;
    }

    public String getPhoto_op_amount() {
        return photo_op_amount;
    }

    public String getAutograph_amount() {
        return autograph_amount;
    }

    public String getBooth_number() {
        return booth_number;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public String getProfile_url_label() {
        return profile_url_label;
    }

    /**
     * "path/name" under the event's image root, built only when both are present; otherwise null.
     */
    public String getFullImagePath() {
        if (imagePath == null || imageName == null) {
            return null;
        }
        // "guests/7" and "pic.jpg" give "guests/7/pic.jpg". A path ending in "/" gives a doubled
        // slash.
        return imagePath + "/" + imageName;
    }

    public boolean isSpotlight() {
        return spotlight;
    }

    /**
     * Returns the guest's own list, so a caller that changes it changes the guest.
     */
    public List<String> getScheduleIDList() {
        return scheduleIDList;
    }

    public List<String> getCategories() {
        return categories;
    }
}
