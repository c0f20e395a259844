/*
 * Builds the display settings for one event from a parsed event map: colors, logo URL, login and
 * social flags, ad units, dashboard buttons and badge queue entries. Most values come from the
 * nested ConsumerApp map and the ad settings from ad_unit. The two lists come from ConsumerAppIcon
 * and BadgeQueue, with each element turned into its own model object. Color strings are parsed by
 * convertColor. Boolean keys are unboxed directly, so a missing key throws instead of defaulting.
 */
package com.velnotra.saltlakecomiccon.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventStyle {

    public String event_id;
    public String date;
    public String slug;
    public String location;
    public String image_url;
    public String name = "";
    public String facebook_url;
    public String backgroundImage;
    public String completion_message;
    public boolean rounded_icons;
    public boolean icon_background;
    public boolean location_required;
    public boolean social_required;
    public boolean social_on;
    public boolean user_login;
    public String incentive_text;

    public boolean has_ads;
    public List<Ad> ads;
    public List<Badge> badges;

    public List<DashboardButton> buttons;

    public int buttonColor;
    /**
     * The constructor always overwrites primary, secondary and background. textColor keeps this
     * white default only when text_color is null or empty.
     */
    public int primaryColor = Color.rgb(0, 0, 0);
    public int secondaryColor = Color.rgb(0, 0, 0);
    public int backgroundColor = Color.rgb(0, 0, 0);
    public int textColor = Color.rgb(255, 255, 255);
    /**
     * The bitmap is transient, so serialization skips it. Nothing in the constructor sets it.
     */
    public transient Bitmap logo;

    public EventStyle(Map<String, Object> event) {

        // ConsumerApp, ad_unit, ConsumerAppIcon and BadgeQueue must all be present, because each
        // is dereferenced or iterated below without a null check.
        Map consumerApp = (Map) event.get("ConsumerApp");
        List<Map> dashboardIcons = (List) event.get("ConsumerAppIcon");
        List<Map> badgeAppIcons = (List) event.get("BadgeQueue");

        this.completion_message = (String) event.get("completion_message");
        this.location_required = (boolean) event.get("location_required");

        Map adUnit = (Map) event.get("ad_unit");
        Log.i("AD DEBUG", "RESULT:" + event.get("ad_unit"));

        this.name = (String) consumerApp.get("title");
        this.event_id = (String) consumerApp.get("event_id");
        this.date = (String) consumerApp.get("dates");
        this.facebook_url = (String) consumerApp.get("facebook");
        this.primaryColor = convertColor((String) consumerApp.get("color_1"));
        this.secondaryColor = convertColor((String) consumerApp.get("color_2"));

        // A null or empty text_color keeps the white default. Any other value must parse as rgb.
        if (!"".equals(consumerApp.get("text_color")) && consumerApp.get("text_color") != null) {
            this.textColor = convertColor((String) consumerApp.get("text_color"));
        }

        this.backgroundColor = convertColor((String) consumerApp.get("background_color"));
        this.backgroundImage = (String) consumerApp.get("background_url");
        this.slug = (String) consumerApp.get("slug");
        this.location = (String) consumerApp.get("location");
        // Path and file name are joined with a slash. A missing part appears as the text "null" in
        // the URL.
        this.image_url = (String) consumerApp.get("logo_file_path") + "/" + (String) consumerApp.get("logo_file_name");
        this.rounded_icons = (boolean) consumerApp.get("rounded_icons");
        this.icon_background = (boolean) consumerApp.get("icon_background");

        this.social_required = (boolean) consumerApp.get("SOCIAL_REQUIRED");
        this.social_on = (boolean) consumerApp.get("SOCIAL_LOGIN");
        this.user_login = (boolean) consumerApp.get("USER_LOGIN");

        // incentive_text stays null when the key is absent.
        if (consumerApp.get("incentive_text") != null) {
            this.incentive_text = (String) consumerApp.get("incentive_text");
        }

        Log.i("AD DEBUG", "RESULT: " + adUnit.get("exists"));
        this.has_ads = (boolean) adUnit.get("exists");

        // A null units list leaves ads empty, and null entries inside the list are skipped.
        List<Map> units = (List) adUnit.get("units");

        ads = new ArrayList<>();
        buttons = new ArrayList<>();

        if (units != null) {
            for (Map m : units) {
                Log.i("ADD DATA", "data:" + m);
                if(m != null) {
                    ads.add(new Ad(m));
                }
            }
        }

        buttons = new ArrayList<>();
        badges = new ArrayList<>();

        if (this.primaryColor == 0) this.primaryColor = Color.GRAY;
        if (this.secondaryColor == 0) this.secondaryColor = Color.BLACK;
        if (this.backgroundColor == 0) this.backgroundColor = Color.DKGRAY;

        // One DashboardButton is created per icon map, in list order.
        for (Map<String, Object> data : dashboardIcons) {
            buttons.add(new DashboardButton(data));
        }

        // Add badges to select from
        for (Map<String, Object> data : badgeAppIcons) {
            // A null entry yields a Badge whose fields are all unset, because Badge skips parsing
            // on a null map.
            badges.add(new Badge(data));
        }
    }

    public String getName() {
        if (name != "") {
            return name;
        }

        return "";
    }

    /**
     * Parses "rgb(r, g, b)"; "rgb(255, 128, 0)" gives Color.rgb(255, 128, 0). Fewer than three comma
     * parts gives black. A null input throws, and parts need to be integers.
     */
    private int convertColor(String s) {
        System.out.println(s);

        // The wrapper is stripped first, so "rgb(12, 34, 56)" becomes "12, 34, 56" before it is
        // split on commas.
        String c = s.replace("rgb(", "").replace(")", "");

        String[] parts = c.split(",");

        if( parts.length < 3) return Color.rgb(0,0,0);

        // Each part is trimmed before parsing, so spaces after commas are accepted. Parts beyond
        // the third are ignored.
        int r = parts[0] != "0" ? Integer.parseInt(parts[0].trim()) : 0;
        int g = parts[1] != "0" ? Integer.parseInt(parts[1].trim()) : 0;
        int b = parts[2] != "0" ? Integer.parseInt(parts[2].trim()) : 0;

        return Color.rgb(r, g, b);
    }

}
