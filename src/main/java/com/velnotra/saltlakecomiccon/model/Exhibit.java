/*
 * Holds one exhibitor parsed from a map: company name, descriptions, images, booth, map
 * coordinates, one category name and a list of show specials. The constructor reads the flat
 * fields first. It converts app_x and app_y through Utils only when both are present. It takes the
 * category name from the nested SpaceOrderCategory map. It builds a ShowSpecial for each
 * SpaceOrderSpecial entry, adding a media image URL when a file name exists. compareTo orders
 * exhibits by upper-cased name, so sorting ignores case.
 */
package com.velnotra.saltlakecomiccon.model;

import com.velnotra.saltlakecomiccon.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Exhibit implements Serializable, Comparable<Exhibit> {

    private List<String> categories;
    private String description;
    private String html_description;
    public String website;
    private String id;
    public Boolean featured;
    private String imagePath;
    private String imageName;
    private String booth;
    /**
     * Both coordinates stay 0.0 unless the constructor finds both keys or a setter runs.
     */
    private double x;
    private double y;
    private String locationName;
    private String locationID;
    private String name;
    private String map_id;
    private String imageURL;
    private String thumbnailURL;

    /**
     * Filled from SpaceOrderSpecial in the same order. It is empty when that list is empty.
     */
    public List<ShowSpecial> specials;

    @SuppressWarnings("unchecked")
    public Exhibit(Map<String, Object> data) {

        this.id = (String) data.get("id");
        this.name = (String) data.get("company");
        this.description = (String) data.get("description");
        this.html_description = (String) data.get("description_html");
        this.thumbnailURL = (String) data.get("thumb");
        this.imagePath = (String) data.get("space_order_file_path");
        this.imageName = (String) data.get("space_order_file_name");
        // featured is a Boolean object and stays null when the key is absent.
        this.featured = (Boolean) data.get("featured");
        this.imageURL = (String) data.get("imageURL");
        this.booth = (String) data.get("booth");
        this.website = (String) data.get("website");
        Object xObj = data.get("app_x");
        Object yObj = data.get("app_y");

        // Both coordinates must be present. If only one is given, neither is set, so x and y stay
        // 0.0 together.
        if (xObj != null && yObj != null) {
            x = Utils.doubleFromStringOrDouble(xObj);
            y = Utils.doubleFromStringOrDouble(yObj);
        }

        this.map_id = (String) data.get("event_map_id");

        this.categories = new ArrayList<>();
        this.specials = new ArrayList<>();

        // SpaceOrderCategory must be present. Only its name is kept, so there is at most one
        // category after construction.
        Map<String, Object> category = (Map<String, Object>) data.get("SpaceOrderCategory");
        if (category.get("name") != null) {
            String name = (String) category.get("name");
            categories.add(name);
        }

        // SpaceOrderSpecial must be present, because size() is called on it next.
        List<Map<String, Object>> specialsJson = (List<Map<String, Object>>) data.get("SpaceOrderSpecial");

        if (specialsJson.size() > 0) {

            for(int i = 0; i < specialsJson.size(); i++) {
                ShowSpecial special = new ShowSpecial();
                Map<String, Object> specialData = specialsJson.get(i);

                special.name = (String) specialData.get("title");
                special.description = (String) specialData.get("description");
                // An image is set only when a file name exists. The path is read either way and
                // appears as "null" if it is missing. For example, path "/7" and name "p.jpg" end
                // the URL in "med/7/p.jpg".
                if (specialData.get("space_order_special_file_name") != null) {
                    special.image = "https://cdn.example/media/med" + (String) specialData.get("space_order_special_file_path") + "/" + (String) specialData.get("space_order_special_file_name");
                }

                specials.add(special);
            }

        }

    }

    public String getId() {
        return this.id;
    }

    public void setId(String newId) {
        this.id = newId;
    }

    public String getName() {
        // This is the fallback display name when company is missing. compareTo also uses it, so
        // unnamed exhibits sort together as "#EXHIBIT".
        if (name == null) return "#Exhibit";
        return name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public String getDescription() {
        return this.description;
    }

    public String getHTMLDescription() {
        return this.html_description;
    }

    public void setDescription(String newDescription) {
        this.description = newDescription;
    }

    public String getThumbnailURL() {
        return this.thumbnailURL;
    }

    public void setThumbnailURL(String newThumbnailURL) { this.thumbnailURL = newThumbnailURL; }

    public String getImageURL() {
        return this.imageURL;
    }

    /**
     * Returns null when there is no file name. With a name but no path, the result starts with
     * "null/".
     */
    public String getPromoImage() {
        if (imageName == null) return null;
        return imagePath + "/" + imageName;
    }

    public void setImageURL(String newImageURL) {
        this.imageURL = newImageURL;
    }


    public String getLocationName() {
        if (this.locationName != null) {
            return this.locationName;
        }
        // The constructor never sets locationName, so until setLocationName runs, this returns the
        // description.
        return description;
    }

    public void setLocationName(String newLocationName) {
        this.locationName = newLocationName;
    }


    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setBooth(String booth) {
        this.booth = booth;
    }
    
    public String getBooth() { return this.booth; }

    public String getLocationID() {
        return locationID;
    }
    public String getMapId() {
        return map_id;
    }
    public void setLocationID(String newLocationID) { this.locationID = newLocationID; }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    @Override
    public int compareTo(Exhibit another) {
        // Both names come from getName and are upper-cased, so "acme" and "Acme" compare equal.
        // "#EXHIBIT" sorts before names that start with a digit or letter, because '#' comes first
        // in character order.
        return getName().toUpperCase().compareTo(another.getName().toUpperCase());
    }

}
