package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInformation;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The events configured in res/raw/event_configuration.json and the selected one. The selected ID
 * is kept in the "com.growtix.gather" preferences under "selected_event"; the first configured
 * event is the default.
 */
public class EventConfiguration {

    private static final String PREFS_NAME = "com.growtix.gather";
    private static final String SELECTED_EVENT_KEY = "selected_event";

    private static EventConfiguration instance;

    private Context context;
    private List<EventInformation> events;
    private boolean enableEventMenu;

    /**
     * When no event is current yet (a fresh start not through MainGather), the selected event
     * becomes current for DataStore and the application.
     */
    public static EventConfiguration getInstance(Context context) {
        if (instance == null) {
            instance = new EventConfiguration(context);
        }
        if (DataStore.currentEventID == null) {
            String eventID = instance.getSelectedEventID();
            DataStore.currentEventID = eventID;
            MainApplication.getInstance().current_event_id = eventID;
        }
        return instance;
    }

    private EventConfiguration(Context context) {
        this.context = context.getApplicationContext();

        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        InputStreamReader reader = new InputStreamReader(this.context.getResources().openRawResource(R.raw.event_configuration));
        Map<String, Object> configuration = new Gson().fromJson(reader, type);

        this.enableEventMenu = (Boolean) configuration.get("enable_event_menu");
        this.events = new ArrayList<EventInformation>();
        for (Map<String, Object> event : (List<Map<String, Object>>) configuration.get("events")) {
            events.add(new EventInformation(event));
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getSelectedEventID() {
        return getPreferences().getString(SELECTED_EVENT_KEY, events.get(0).getId());
    }

    public void setSelectedEventID(String eventID) {
        getPreferences().edit().putString(SELECTED_EVENT_KEY, eventID).commit();
        DataStore.currentEventID = eventID;
        MainApplication.getInstance().current_event_id = eventID;
    }

    /**
     * The configured event with the selected ID, or the default event when it is not configured.
     */
    public EventInformation getSelectedEvent() {
        String eventID = getSelectedEventID();
        for (EventInformation event : events) {
            if (event.getId().equals(eventID)) {
                return event;
            }
        }
        return events.get(0);
    }

    public String getSelectedEventDataURL() {
        return getSelectedEvent().getDataURL();
    }

    public String getImageRootURL() {
        return getSelectedEvent().getImageRootURL();
    }

    public boolean isEnableEventMenu() {
        return enableEventMenu;
    }
}
