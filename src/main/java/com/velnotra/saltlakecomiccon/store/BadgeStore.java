/*
 * Holds the user's saved badges and the chosen active badge in one shared instance per process,
 * backed by two files through FileUtil. The badge list is loaded when the instance is built and
 * rewritten as JSON after every add or remove. The active badge is stored as its id in a text file
 * and looked up in the list on each read.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.Badge;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BadgeStore {

    private static BadgeStore instance;

    private List<Badge> badges;

    /**
     * Holds a badge id, not a list position; 0 is written when no badge is active.
     */
    private int activeBadge;

    public static BadgeStore getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeStore(context);
        }
        return instance;
    }

    private BadgeStore(Context context) {
        loadBadgesFromDisk(context);
    }

    // Badge Methods



    public Boolean addBadge(Badge badge, Context context) {
        if (badges == null) {
            badges = new ArrayList<Badge>();
        }
        Boolean bExists = false;
        for (int x = 0; x < badges.size(); x++) {
            // Duplicates are judged by short key only, so a matching key rejects the new badge
            // even if its other fields differ.
            if (badges.get(x).getShortKey().equals(badge.getShortKey())) {
                bExists = true;
            }
        }
        if (bExists) {
            return false;
        } else {
            badges.add(badge);
            writeBadgeListToDisk(context);
            return true;
        }
    }

    public void removeBadge(int position, Context context) {
        // Takes an index into the list as returned by getBadges; an out-of-range index throws
        // before anything is written.
        badges.remove(position);
        writeBadgeListToDisk(context);
    }

    private void writeBadgeListToDisk(Context context) {
        FileUtil.writeJsonObjectToDisk(getBadgesFilename(), context, badges);
    }

    // Active Badge Methods

    public void setActiveBadge(int badge_id, Context context) {
        activeBadge = badge_id;
        FileUtil.writeStringToDisk(getActiveBadgeFilename(), context, ""+activeBadge);
    }

    public Badge getActiveBadge(Context context) {
        String badge_id = FileUtil.readStringFileFromDisk(getActiveBadgeFilename(), context);
        if (badge_id != null) {
            // The file is re-read on every call, so the last saved id replaces this field.
            activeBadge = Integer.parseInt(badge_id);
            for (int x = 0; x < badges.size(); x++) {
                Badge b = badges.get(x);
                if (b.id == activeBadge) { return b; }
            }
            // The saved id names a badge that is no longer in the list, so the selection is reset
            // to 0 on disk.
            clearActiveBadge(context);
            return null;
        } else {
            return null;
        }
    }

    public void clearActiveBadge(Context context) {
        activeBadge = 0;
        // Writes 0 rather than deleting the file, so getActiveBadge still reads a value and looks
        // it up.
        FileUtil.writeStringToDisk(getActiveBadgeFilename(), context, ""+activeBadge);
    }

    // Shared Methods

    private void loadBadgesFromDisk(Context context) {
        Type badgeListType = new TypeToken<ArrayList<Badge>>() {}.getType();
        badges = (List<Badge>) FileUtil.readJsonObjectFromDisk(getBadgesFilename(), context, badgeListType);
    }

    public List<Badge> getBadges(Context context) {
        // Reloads from disk on each call and replaces the in-memory list, so the result is
        // whatever was last written.
        loadBadgesFromDisk(context);
        if (badges == null) {
            badges = new ArrayList<Badge>();
            return  badges;
        } else {
            return badges;
        }
    }

    private String getActiveBadgeFilename() {
        return "ACTIVEBADGE.txt";
    }

    private String getBadgesFilename() { return "BADGES.txt"; }

}
