/*
 * Caches per-event style data in a map keyed by event id and saves it as JSON to one file, with
 * one shared instance per process. Callers ask shouldWeUpdate, store fresh data with
 * setEventStyleData, then call saveStyleData to persist it and restart the one-hour freshness
 * clock. loadStyleData reads the file back and takes the file's modified time as the last update.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class EventStyleStore {

    private static EventStyleStore instance;

    public int location_id;

    private Map<String, EventStyle> eventStyles;

    /**
     * One hour in milliseconds.
     */
    public static final long UPDATE_INTERVAL = 3600000;
    /**
     * Starts at 0, so until loadStyleData or saveStyleData sets it, any stored style counts as
     * expired.
     */
    private long lastUpdate = 0;

    private Context context;

    public static EventStyleStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStyleStore(context);
        }
        return instance;
    }

    private EventStyleStore(Context context) {
        this.context = context;
        loadDataFromDisk(context);
        location_id = 0;
    }

    public boolean shouldWeUpdate(String current_event_id, Context context) {

        // Example: with lastUpdate at 1,000,000 ms, the data expires once the clock passes
        // 4,600,000 ms.
        boolean bIsDataExpired = lastUpdate + UPDATE_INTERVAL < System.currentTimeMillis();

        //check whether a style for this event exists
        if (eventStyles == null) { loadDataFromDisk(context); }
        boolean bIsEventStyleCreated = (eventStyles != null && eventStyles.get(current_event_id) != null);

        // An event with no style always gets true; otherwise the result is the expiry check alone.
        if (bIsEventStyleCreated && bIsDataExpired) {
            return true;
        } else if (!bIsEventStyleCreated) {
            //if there is no style for this event, we should update no matter what
            return true;
        } else {
            return bIsDataExpired;
        }

    }

    public void saveStyleData(Context context) {
        // The timestamp is set before the write, so the data counts as fresh for an hour even if
        // the write fails.
        lastUpdate = System.currentTimeMillis();
        FileUtil.writeJsonObjectToDisk(getMyDataFilename(), context, eventStyles);
    }

    public void resetStyleData(Context context) {
        // Only the file is removed; the in-memory map and lastUpdate keep their values.
        FileUtil.deleteFile(getMyDataFilename(), context);
    }

    public EventStyle loadStyleData(Context context, String current_event_id) {

        //get the file so we can set the last update timestamp
        File myDataFile = context.getFileStreamPath(getMyDataFilename());
        if (myDataFile.exists()) {
            // The file's modified time serves as the time of the last save, so freshness carries
            // over an app restart.
            lastUpdate = myDataFile.lastModified();
        }

        //load the data
        Type eventStylesType = new TypeToken<Map<String, EventStyle>>() {}.getType();
        eventStyles = (Map<String, EventStyle>) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, eventStylesType);

        //check for data, either send it back or null
        if (eventStyles != null && eventStyles.get(current_event_id) != null) {
            return eventStyles.get(current_event_id);
        } else {
            return null;
        }

    }

    private void loadDataFromDisk(Context context) {
        eventStyles = new HashMap<String, EventStyle>();
        Type eventStylesType = new TypeToken<Map<String, EventStyle>>() {}.getType();
        eventStyles = (Map<String, EventStyle>) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, eventStylesType);
    }

    public void setEventStyleData(String current_event_id, Map<String, Object> eventInfo) {
        if (eventStyles == null) {
            eventStyles = new HashMap<String, EventStyle>();
        }
        EventStyle tempStyle = new EventStyle(eventInfo);
        // Changes memory only; the entry reaches disk on the next saveStyleData.
        eventStyles.put(current_event_id, tempStyle);
    }

    public EventStyle getEventStyleById(String id) {
        if (eventStyles == null) {
            eventStyles = new HashMap<String, EventStyle>();
            return null;
        }
        // Both branches return the same lookup, which is null for an unknown id.
        if (eventStyles.containsKey(id)) {
            return eventStyles.get(id);
        } else {
            return eventStyles.get(id);
        }
    }

    public String getMyDataFilename() {
        return "event_styles.txt";
    }

}
