/*
 * Keeps one in-memory store per event, holding the event's downloaded data (schedule, guests,
 * exhibits, FAQs, news, categories, beacons, venue locations, reward goals, maps) and the user's
 * own picks of schedule items, guests, exhibits, to-dos and credentials. getInstance caches a
 * store for each event ID, and the constructor reloads the cached full-data JSON file through
 * readDataResponse. readDataResponse rebuilds every list and then calls loadMyData, which resolves
 * the saved pick IDs against those new lists, so event data must always be read before personal
 * data. Picks are saved as comma-separated ID strings in a my-data file, while to-dos and
 * credentials go to their own files. Each toggle method checks membership by ID, adds or removes
 * the item, and then writes the matching file.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.model.BeaconItem;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.FAQ;
import com.velnotra.saltlakecomiccon.model.FeaturedItem;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.model.ToDo;
import com.velnotra.saltlakecomiccon.model.VenueLocation;
import com.velnotra.saltlakecomiccon.utils.DataStoreUtils;
import com.velnotra.saltlakecomiccon.utils.FileUtil;
import com.velnotra.saltlakecomiccon.utils.Sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class DataStore {
    /**
     * Event key used by the one-argument getInstance. HashMap allows a null key, so while this is
     * unset, callers share a store created for a null event ID.
     */
    public static String currentEventID;
    /**
     * Created lazily inside the synchronized getInstance and keyed by event ID. Entries live until
     * clear() empties the map.
     */
    private static Map<String, DataStore> instanceMap;

    public static final String MY_DATA_FILENAME = "my_data";
    public static final String FULL_SCHEDULE_FILENAME = "full_schedule";
    public static final String JSON_TIMESTAMP_SPLITTER = "XXXXxxxxTRAINREX_IS_EMULSxxxxXXXX"; //DON'T CHANGE THIS!!!!!!
    /**
     * Milliseconds: 60 * 60 * 1000 = 3,600,000. needUpdate adds this to lastUpdate.
     */
    public static final long UPDATE_INTERVAL = 3600000; //1 Hour
    public static final long AD_SHOW_INTERVAL = 15 * 60 * 1000; //15 minutes

    /**
     * readGoalsFromList fills this with every AppReward entry. scavenger_goals is filled from the
     * same entries but keeps only goals whose type is 13.
     */
    public ArrayList<Goal> goals;
    public ArrayList<Goal> scavenger_goals;
    /**
     * Milliseconds since the epoch of the last full-data write, or the cache file's modification
     * time when loaded from disk. A value of 0 means no data yet, so needUpdate returns true.
     */
    private long lastUpdate = 0;
    private boolean scheduleFromDisk;
    /**
     * Stays "anon" until addItemToMySchedule copies a non-null user_id from the application.
     * removeItemFromMySchedule sends whatever value the latest add left here.
     */
    private String userID = "anon";

    /**
     * Day list sorted by ScheduleDay's natural order and built by readScheduleFromList. It is the
     * source that lookups, search and mySchedule are built from.
     */
    private  List<ScheduleDay> fullSchedule;
    private  List<ScheduleDay> filteredSchedule;
    /**
     * Day list built from fullSchedule through DataStoreUtils and holding only the user's picked
     * items. loadMyData rebuilds it from scratch on every load.
     */
    private  List<ScheduleDay> mySchedule;
    /**
     * After a load, these entries are the same objects found in guests by findGuestByID. Items
     * added later through the toggle are the objects the caller passed in.
     */
    private  List<Guest> myGuests;
    private List<Guest> guests;
    private List<Guest> featuredGuests;
    private  List<Exhibit> myExhibits;
    private  List<Credential> credentials;
    private  List<Exhibit> exhibits;
    private List<FAQ> faqList;
    private List<StoryItem> news;
    private List<ToDo> myToDo;
    /**
     * Raw value of the "Info" key in the full-data response, stored without any processing.
     */
    private String infoHTML;

    private List<FeaturedItem> featuredItems;
    private List<BeaconItem> beacons;
    private List<VenueLocation> venueLocations;

    public List<EventMaps> event_maps;

    public Bitmap logoImage;
    public Bitmap mapImage;
    /**
     * Each category list starts with a fixed "All …" label, so position i > 0 holds the server's
     * entry i - 1.
     */
    private  ArrayList<String> scheduleTags;
    private ArrayList<String> exhibitCategories;
    private ArrayList<String> guestCategories;
    private ArrayList<String> scheduleCategories;

    /**
     * A value of -1 means no pending notification ID. getNotificationID hands the value out once
     * and then resets it.
     */
    private int notificationID = -1;

    private long adDismissTime;

    private String eventID;

    /**
     * Falls back to the static currentEventID, so that field must be set before this is called if
     * a particular event is wanted.
     */
    public static DataStore getInstance(Context context) {
        return getInstance(context, currentEventID);
    }

    /**
     * Synchronized so that creating the map, looking up the event and inserting a new store happen
     * as one step. A first call for an event builds the store, including its disk load, inside the
     * lock on the caller's thread.
     */
    public static synchronized DataStore getInstance(Context context, String eventID) {
        if (instanceMap == null) {
            instanceMap = new HashMap<>();
        }
        DataStore instance = instanceMap.get(eventID);
        if (instance == null) {
            instance = new DataStore(context, eventID);
            instanceMap.put(eventID, instance);
        }
        return instance;
    }

    public static synchronized void cleanup() {
    }

    /**
     * eventID must be set before loadDataFromDisk, because every file name this store reads or
     * writes is derived from it.
     */
    private DataStore(Context context, String eventID) {
        notificationID = -1;
        this.eventID = eventID;
        loadDataFromDisk(context);
    }

    /**
     * Toggles membership by ID: an item already picked is removed, otherwise it is added, and
     * either way the my-data file is written.
     */
    public void addOrRemoveItemInMySchedule(ScheduleItem item, Context context) {
        if (isItemInMySchedule(item)) {
            removeItemFromMySchedule(item, context, true);
        } else {
            addItemToMySchedule(item, context, true);
        }
    }

    /**
     * Sends the sync call before the local change, then adds the item to mySchedule and schedules
     * its notifications. setupMyScheduleFromIDList calls this with saveData false while loading,
     * so no file write happens per item.
     */
    private void addItemToMySchedule(ScheduleItem item, Context context, boolean saveData) {
        // Refreshes userID on every add so that the sync call and later removals use the current
        // application user.
        MainApplication application = (MainApplication)context.getApplicationContext();
        if(application.user_id != null) {
            userID = application.user_id;
        }

         Sync sync = new Sync();

        sync.addItem("", "panel", eventID, item.getID(), userID);

        // A pick can arrive before loadMyData has built mySchedule, so an empty day list is
        // derived from the full schedule first.
        if (mySchedule == null) {
            mySchedule = createScheduleDayListFromFullSchedule();
        }

        DataStoreUtils.addItemToSchedule(mySchedule, item);

        item.scheduleNotifications(context);

        if (saveData) {
            saveMyData(context);
        }
    }

    /**
     * Cancels the item's notifications and sends the sync removal even when mySchedule is null or
     * empty. In that case the method returns before any file write.
     */
    public void removeItemFromMySchedule(ScheduleItem item, Context context, boolean saveData) {

        item.removeNotifications(context);

        Sync sync = new Sync();
        sync.removeItem("", "panel", eventID, item.getID(), userID);

        if (mySchedule == null) {
            return;
        }
        if (mySchedule.size() == 0) {
            return;
        }
        // Calls removeItem on every day rather than only the item's own day, so the item is
        // removed from whichever day holds it.
        for (ScheduleDay day : mySchedule) {
            day.removeItem(item);
        }

        if (saveData) {
            saveMyData(context);
        }
    }

    /**
     * Matches by getID with equals, so a different object with the same ID counts as already
     * picked.
     */
    public boolean isItemInMySchedule(ScheduleItem item) {
        if (mySchedule == null) {
            return false;
        }
        if (mySchedule.size() == 0) {
            return false;
        }
        for (ScheduleDay day : mySchedule) {
            List<ScheduleItem> items = day.getItems();
            for (ScheduleItem itemFromList : items) {
                if (itemFromList.getID().equals(item.getID())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addOrRemoveItemInMyGuests(Guest guest, Context context) {
        if (isItemInMyGuests(guest)) {
            removeItemFromMyGuests(guest, context, true);
        } else {
            addItemToMyGuests(guest, context, true);
        }
    }

    /**
     * Appends without checking for duplicates. addOrRemoveItemInMyGuests checks isItemInMyGuests
     * first, which prevents a second copy.
     */
    private void addItemToMyGuests(Guest guest, Context context, boolean saveData) {
        if (myGuests == null) {
            myGuests = new ArrayList<Guest>();
        }
        myGuests.add(guest);
        if (saveData) {
            saveMyData(context);
        }
    }

    /**
     * Removes only the first entry whose ID equals the given guest's ID. The file is written only
     * when an entry was actually removed.
     */
    public void removeItemFromMyGuests(Guest guest, Context context, boolean saveData) {
        if (myGuests == null) {
            return;
        }
        if (myGuests.size() == 0) {
            return;
        }
        Guest itemToRemove = null;
        for (Guest guestFromMyList : myGuests) {
            if (guestFromMyList.getId().equals(guest.getId())) {
                itemToRemove = guestFromMyList;
                break;
            }
        }

        if (itemToRemove != null) {
            myGuests.remove(itemToRemove);
            if (saveData) {
                saveMyData(context);
            }
        }
    }

    public boolean isItemInMyGuests(Guest guest) {
        if (myGuests == null) {
            return false;
        }

        if (myGuests.size() == 0) {
            return false;
        }

        for (Guest guestFromMyList : myGuests) {
            if (guestFromMyList.getId().equals(guest.getId())) {
                return true;
            }
        }
        return false;
    }

    public void addOrRemoveItemInMyExhibits(Exhibit exhibit, Context context) {
        if (isItemInMyExhibits(exhibit)) {
            removeItemFromMyExhibits(exhibit, context, true);
        } else {
            addItemToMyExhibits(exhibit, context, true);
        }
    }

    /**
     * Appends without a duplicate check, just like the guest version. The toggle above guards
     * against duplicates.
     */
    private void addItemToMyExhibits(Exhibit exhibit, Context context, boolean saveData) {
        if (myExhibits == null) {
            myExhibits = new ArrayList<Exhibit>();
        }
        myExhibits.add(exhibit);
        if (saveData) {
            saveMyData(context);
        }
    }

    /**
     * Removes the first exhibit with a matching ID, and saves only when one was found.
     */
    public void removeItemFromMyExhibits(Exhibit exhibit, Context context, boolean saveData) {
        if (myExhibits == null) {
            return;
        }
        if (myExhibits.size() == 0) {
            return;
        }
        Exhibit itemToRemove = null;
        for (Exhibit exhibitFromMyList : myExhibits) {
            if (exhibitFromMyList.getId().equals(exhibit.getId())) {
                itemToRemove = exhibitFromMyList;
                break;
            }
        }

        if (itemToRemove != null) {
            myExhibits.remove(itemToRemove);
            if (saveData) {
                saveMyData(context);
            }
        }
    }

    public boolean isItemInMyExhibits(Exhibit exhibit) {
        if (myExhibits == null) {
            return false;
        }

        if (myExhibits.size() == 0) {
            return false;
        }

        for (Exhibit exhibitFromMyList : myExhibits) {
            if (exhibitFromMyList.getId().equals(exhibit.getId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * To-dos are persisted with saveToDo to their own file, not through saveMyData.
     */
    public void addOrRemoveItemInToDo(ToDo todo, Context context) {
        if (isItemInMyToDo(todo) ) {
            removeItemFromToDo(todo, context, true);
        } else {
            addItemToMyToDo(todo, context, true);
        }
    }
    private void addItemToMyToDo(ToDo todo, Context context, boolean saveData) {
        if (myToDo == null) {
            myToDo = new ArrayList<ToDo>();
        }
        myToDo.add(todo);
        if (saveData) {
            saveToDo(context);
        }
    }
    /**
     * Finds the first to-do whose getId matches, removes it, and writes the to-do file only when a
     * match was removed.
     */
    public void removeItemFromToDo(ToDo todo, Context context, boolean saveData) {
        if (myToDo == null) {
            return;
        }
        if (myToDo.size() == 0) {
            return;
        }
        ToDo itemToRemove = null;
        for (ToDo todoFromMyList : myToDo) {
            if (todoFromMyList.getId() == todo.getId()) {
                itemToRemove = todoFromMyList;
                break;
            }
        }

        if (itemToRemove != null) {
            myToDo.remove(itemToRemove);
            if (saveData) {
                saveToDo(context);
            }
        }
    }
    public boolean isItemInMyToDo(ToDo todo) {
        if (myToDo == null) {
            return false;
        }

        if (myToDo.size() == 0) {
            return false;
        }

        for (ToDo todoFromMyList : myToDo) {
            if (todoFromMyList.getId() == todo.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes the whole myToDo list as JSON under the per-event to-do file name.
     */
    public void saveToDo(Context context) {
        FileUtil.writeJsonObjectToDisk(getMyToDoFilename(), context, myToDo);
    }
    public void loadToDo(Context context) {
        Type type = new TypeToken<List<ToDo>>() {
        }.getType();
        this.myToDo = (List<ToDo>) FileUtil.readJsonObjectFromDisk(getMyToDoFilename(), context, type);
    }

    ///Credentials

    public void saveCredentials(Context context) {
        // Writes the credentials list as JSON to the per-event credential file. saveMyData also
        // calls this, so every my-data save rewrites credentials too.
        FileUtil.writeJsonObjectToDisk(getMyCredentialFilename(), context, credentials);
    }

    /**
     * Expects credentials to be non-null. The loop scans the whole list and keeps the last
     * matching index, so with duplicate keys only the last one is removed. Because itemToRemove is
     * an int, remove(int) removes by position. The file is saved even when nothing matched.
     */
    public void removeCredential(String credID, Context context){
        int itemToRemove = -1;
        int i = 0;

        for (Credential c : credentials) {
            if (c.getKey().equals(credID)) {
                itemToRemove = i;
            }
            i++;
        }
        if (itemToRemove > -1) {
            credentials.remove(itemToRemove);
        }
        saveCredentials(context);

    }
    /**
     * Replaces credentials with the file contents, read as ArrayList<Credential> through a
     * TypeToken.
     */
    public void loadCredentials(Context context) {
        Type type = new TypeToken<ArrayList<Credential>>() {
        }.getType();
        this.credentials = (ArrayList<Credential>) FileUtil.readJsonObjectFromDisk(getMyCredentialFilename(), context, type);
    }

    /**
     * Writes one JSON map whose three values are comma-joined ID strings, for example
     * {"mySchedule":"305:30,412:10","myGuests":"7,9","myExhibits":""}. It then also writes the
     * credentials file.
     */
    public void saveMyData(Context context) {
        String mySchedule = getMyScheduleIDList();
        String myGuests = myGuestsIDList();
        String myExhibits = myExhibitsIDList();

        Map<String, String> data = new HashMap<String, String>();
        data.put("mySchedule", mySchedule);
        data.put("myGuests", myGuests);
        data.put("myExhibits", myExhibits);

        FileUtil.writeJsonObjectToDisk(getMyDataFilename(), context, data);


        saveCredentials(context);
    }

    @NonNull
    private String myGuestsIDList() {
        if (myGuests == null) {
            return "";
        }
        if (myGuests.size() == 0) {
            return "";
        }
        String guestIDList = null;
        if (myGuests != null) {
            for (Guest guest : myGuests) {
                if (guestIDList == null) {
                    guestIDList = guest.getId();
                } else {
                    guestIDList = guestIDList + "," + guest.getId();
                }
            }
        }

        if (guestIDList == null) {
            guestIDList = "";
        }
        return guestIDList;
    }

    @NonNull
    private String myExhibitsIDList() {
        if (myExhibits == null) {
            return "";
        }
        if (myExhibits.size() == 0) {
            return "";
        }
        String exhibitsIDList = null;
        for (Exhibit ex : myExhibits) {
            if (exhibitsIDList == null) {
                exhibitsIDList = ex.getId();
            } else {
                exhibitsIDList = exhibitsIDList + "," + ex.getId();
            }
        }

        if (exhibitsIDList == null) {
            exhibitsIDList = "";
        }
        return exhibitsIDList;
    }

    @NonNull
    private String getMyScheduleIDList() {
        if (mySchedule == null) {
            return "";
        }
        if (mySchedule.size() == 0) {
            return "";
        }
        String scheduleIDList = null;
        for (ScheduleDay day : mySchedule) {
            List<ScheduleItem> items = day.getItems();
            for (ScheduleItem item : items) {
                int notificationStamp = item.getMinutesToNotify();
                if (scheduleIDList == null) {
                    scheduleIDList = item.getID() + ":" + notificationStamp;
                } else {
                    scheduleIDList = scheduleIDList + "," + item.getID() + ":" + notificationStamp;
                }
            }
        }
        if (scheduleIDList == null) {
            scheduleIDList = "";
        }

        return scheduleIDList;
    }

    /**
     * Needs fullSchedule, guests and exhibits already read, because saved IDs are resolved against
     * them. It also loads the map bitmap, to-dos and credentials. If any step throws, guest and
     * exhibit picks are reset to empty and saveMyData overwrites the my-data file with the state
     * at that moment.
     */
    public void loadMyData(Context context) {
        // Discards the current picks on purpose: the saved schedule IDs are re-added below onto a
        // fresh day list derived from the full schedule.
        mySchedule = createScheduleDayListFromFullSchedule();

        if (myGuests == null) {
            myGuests = new ArrayList<Guest>();
        }
        if (myExhibits == null) {
            myExhibits = new ArrayList<Exhibit>();
        }

        Log.i("DataStore", "My Schedule created from full schedule. Days: " + mySchedule.size());

        try {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> data = (Map<String, Object>) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, type);
            // No my-data file yet means no picks; the rest still loads.
            if (data == null) {
                data = new HashMap<String, Object>();
            }

            // These keys must match the ones saveMyData writes. A missing key gives null, and the
            // setup methods treat null as no picks.
            setupMyScheduleFromIDList(context, (String) data.get("mySchedule"));
            setupMyGuestsFromIDList(context, (String) data.get("myGuests"));
            setupMyExhibitsFromIDList((String) data.get("myExhibits"));

            getMapImage(context);

            loadToDo(context);
            loadCredentials(context);

        } catch (Exception e) {
            myGuests = new ArrayList<Guest>();
            myExhibits = new ArrayList<Exhibit>();
            saveMyData(context);
        }
    }

    /**
     * Rebuilds myExhibits from saved IDs. IDs with no exhibit in the current list are dropped, so
     * an exhibit missing from a newer download disappears from the picks on the next save.
     */
    private void setupMyExhibitsFromIDList(String list) {
        myExhibits = new ArrayList<Exhibit>();
        if (list != null) {
            String[] exhibitIDs = list.split(",");
            for (String id : exhibitIDs) {
                Exhibit item = findExhibitByID(id);
                if (item != null) {
                    myExhibits.add(item);
                }
            }
        }
    }

    /**
     * Rebuilds myGuests the same way, keeping only IDs that findGuestByID resolves. An empty saved
     * string splits into one empty ID, which finds nothing unless some guest has an empty ID.
     */
    private void setupMyGuestsFromIDList(Context context, String list) {
        myGuests = new ArrayList<Guest>();
        if (list != null) {
            String[] guestIDs = list.split(",");
            for (String id : guestIDs) {
                Guest item = findGuestByID(id);
                if (item != null) {
                    myGuests.add(item);
                }
            }
        }
    }

    /**
     * Each entry has the form "id:minutes", for example "305:30". An entry with no ":" part, or
     * with a stamp that is not a number, gets the default of 10 minutes. Each item is re-added
     * with saveData false, which avoids one file write per item, but it still makes a Sync call
     * and schedules notifications each time.
     */
    private void setupMyScheduleFromIDList(Context context, String list) {
        if (list != null) {
            String[] scheduleIDs = list.split(",");

            for (String fullID : scheduleIDs) {
                // "305" gives one part, so the default is used. "305:x:y" gives three parts and
                // also falls back to the default.
                String[] idStamp = fullID.split(":");

                String itemID = idStamp[0];
                String stamp = "10";
                if (idStamp.length == 2 && idStamp[1].matches("\\d+")) {
                    stamp = idStamp[1];
                }
                ScheduleItem item = findScheduleItemByID(itemID);

                if (item != null) {
                    // "\d+" allows digit strings too long for an int. parseInt then throws
                    // NumberFormatException, which ends up in loadMyData's catch.
                    item.setMinutesToNotify(Integer.parseInt(stamp));
                    addItemToMySchedule(item, context, false);
                }
            }
        }
    }

    /**
     * Records the write time in lastUpdate before writing, so needUpdate stays false for the next
     * hour.
     */
    public void writeJsonDataToDisk(Context context, Object data) {
        lastUpdate = System.currentTimeMillis();

        FileUtil.writeJsonObjectToDisk(getFullScheduleFileName(), context, data);
    }

    /**
     * When the cache file is missing, nothing is read, the lists stay null and hasData returns
     * false. Any exception while parsing is printed and swallowed, so a bad cache leaves the store
     * partly filled.
     */
    public void loadDataFromDisk(Context context) {

        File dataFile = context.getFileStreamPath(getFullScheduleFileName());
        if (dataFile.exists()) {
            // Uses the file's modification time so the age of the cached data carries across app
            // restarts.
            lastUpdate = dataFile.lastModified();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();

            Map<String, Object> data = (Map<String, Object>) FileUtil.readJsonObjectFromDisk(getFullScheduleFileName(), context, type);

            if (data != null) {
                try {

                    // save is false because this data just came from the same file, so rewriting
                    // it is not needed.
                    readDataResponse(context, data, false);
                    loadMyData(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Linear scan over every day and item that returns the first item whose ID equals id. It
     * returns null before any schedule has been read.
     */
    public ScheduleItem findScheduleItemByID(String id) {
        if (fullSchedule == null) {
            return null;
        }
        for (ScheduleDay day : fullSchedule) {
            List<ScheduleItem> items = day.getItems();
            for (ScheduleItem item : items) {
                if (item.getID().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the position of the id's day in fullSchedule. An unknown ID and an empty schedule
     * also give 0, which cannot be told apart from the first day. For example, an item in the
     * third day gives 2.
     */
    public int getDayIndexForItem(String id) {

        if ((fullSchedule == null) || (fullSchedule.size() <= 0)) {
            return 0;
        }

        for (int i = 0; i < fullSchedule.size(); i++) {
            ScheduleDay day = fullSchedule.get(i);
            if ((day != null) && (day.getItems().size() > 0)) {
                for (ScheduleItem item : day.getItems()) {
                    if (item.getID().equals(id)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    public void readDataResponse(Context context, Object response, boolean save) {

        double maxMemory = Runtime.getRuntime().maxMemory() / 1048576; //full max ram allocated to app in mb
        int version = 1;

        if (maxMemory < 32) {
            version = -1;
        } else if (maxMemory == 32) {
            version = 0;
        }


        Map<String, Object> data = (Map<String, Object>) response;

        // Setting "Map" to null in the caller's map makes map below always null. When save is
        // true, the cached file is also written with that entry emptied.
        data.put("Map", null);

        String map = (String) data.get("Map");
        List<Map<String, Object>> guests = (List<Map<String, Object>>) data.get("Guest");
        List<Map<String, Object>> exhibits = (List<Map<String, Object>>) data.get("Exhibit");
        List<Map<String, Object>> schedule = (List<Map<String, Object>>) data.get("Schedule");
        List<Map<String, Object>> faq = (List<Map<String, Object>>) data.get("FAQ");
        // The "Spotlight" list is read twice, once for news stories and once for featured items,
        // so one server list feeds both.
        List<Map<String, Object>> spotlight = (List<Map<String, Object>>) data.get("Spotlight");
        List<Map<String, Object>> scheduleTags = (List<Map<String, Object>>) data.get("ScheduleTags");
        List<Map<String, Object>> scheduleCategories = (List<Map<String, Object>>) data.get("ScheduleCategory");
        List<Map<String, Object>> spaceOrderCategories = (List<Map<String, Object>>) data.get("SpaceOrderCategory");
        List<Map<String, Object>> guestCategories = (List<Map<String, Object>>) data.get("GuestCategory");

        List<Map<String, Object>> featuredItems = (List<Map<String, Object>>) data.get("Spotlight");
        List<Map<String, Object>> beacons = (List<Map<String, Object>>) data.get("Beacons");
        List<Map<String, Object>> venueLocations = (List<Map<String, Object>>) data.get("VenueLocation");


        // Both goal lists come from the same "AppReward" data. The scavenger reader filters it by
        // type.
        List<Map<String, Object>> goals = (List<Map<String, Object>>) data.get("AppReward");
        List<Map<String, Object>> huntGoals = (List<Map<String, Object>>) data.get("AppReward");
        List<Map<String, Object>> event_maps = (List<Map<String, Object>>) data.get("EventMaps");


        // All event lists are rebuilt here before loadMyData runs below, because the user's picks
        // are resolved by ID against these lists.
        readEventMapsFromList(event_maps);
        readGuestListFromList(guests);
        readExhibitsFromList(exhibits);
        readScheduleFromList(schedule);
        readFaqFromList(faq);
        readNewsFromList(spotlight);
        readScheduleTagsFromList(scheduleTags);
        readScheduleCategoriesFromList(scheduleCategories);
        readExhibitCategoriesFromList(spaceOrderCategories);
        readGuestCategoriesFromList(guestCategories);
        readFeaturedItemsFromList(featuredItems);
        readBeaconsFromList(beacons);
        readVenueLocationsFromList(venueLocations);

        readGoalsFromList(goals);
        readScavengerGoalsFromList(huntGoals);

        infoHTML = (String) data.get("Info");

        // Runs after every list is replaced, so the picks point at the new objects. The raw
        // response is saved only when save is true, which is the case for fresh data and not for
        // data read from disk.
        loadMyData(context);
        if (save) {
            writeJsonDataToDisk(context, response);
        }
    }

    /**
     * Both lists are replaced even when the input is null, leaving them empty rather than stale.
     * Each entry carries a "Guest" map and a "GuestCategory" list, and a spotlight guest is added
     * to both featuredGuests and guests.
     */
    private void readGuestListFromList(List<Map<String, Object>> guests) {
        this.guests = new ArrayList<Guest>();
        this.featuredGuests = new ArrayList<Guest>();

        if (guests == null) {
            return;
        }

        for (Map<String, Object> inputMap : guests) {
            Map<String, Object> guestMap = (Map<String, Object>) inputMap.get("Guest");
            List<Map<String, Object>> categoryList = (List<Map<String, Object>>) inputMap.get("GuestCategory");

            Guest guest = new Guest(guestMap, categoryList);
            if(guest.isSpotlight()) {
                Log.i("MAIN THREAD","IS SPOTLIGHT");
                featuredGuests.add(guest);
            }
            this.guests.add(guest);
        }
    }


    /**
     * Every entry's "AppReward" map becomes one Goal, with no filtering.
     */
    private void readGoalsFromList(List<Map<String, Object>> goals) {
        Log.i("READEVENTMAP","READ GOALS FROM LIST");
        this.goals = new ArrayList<Goal>();

        if (goals == null) {
            return;
        }

        for (Map<String, Object> inputMap : goals) {
            Map<String, Object> goalMap = (Map<String, Object>) inputMap.get("AppReward");
            Log.i("READGOAL","- GOAL");
            Goal goal = new Goal(goalMap);
            this.goals.add(goal);
        }
    }

    /**
     * Reads the same entries as readGoalsFromList but keeps only goals with type 13. The list is
     * reset even when the input is null.
     */
    private void readScavengerGoalsFromList(List<Map<String, Object>> goals) {
        Log.i("READEVENTMAP","READ GOALS FROM LIST");
        this.scavenger_goals = new ArrayList<Goal>();

        if (goals == null) {
            return;
        }

        for (Map<String, Object> inputMap : goals) {
            Map<String, Object> goalMap = (Map<String, Object>) inputMap.get("AppReward");
            Goal goal = new Goal(goalMap);
            if(goal.type == 13) {
                this.scavenger_goals.add(goal);
            }
        }
    }
    /**
     * Each entry's "EventMap" map becomes one EventMaps object. A null input leaves an empty list.
     */
    private void readEventMapsFromList(List<Map<String, Object>> event_maps) {
        Log.i("READEVENTMAP","READ EVENT MAP FROM LIST");
        this.event_maps = new ArrayList<>();

        if (event_maps == null) {
            return;
        }

        for (Map<String, Object> inputMap : event_maps) {
            Map<String, Object> eventMapData = (Map<String, Object>) inputMap.get("EventMap");
            Log.i("READEVENTMAP","- MAP");
            EventMaps event = new EventMaps(eventMapData);
            this.event_maps.add(event);
        }
    }

    /**
     * Exhibits are sorted by Exhibit's natural ordering after all are built, so list order does
     * not follow server order.
     */
    private void readExhibitsFromList(List<Map<String, Object>> exhibits) {
        this.exhibits = new ArrayList<Exhibit>();

        if (exhibits == null) {
            return;
        }

        for (Map<String, Object> inputMap : exhibits) {
            Exhibit exhibit = new Exhibit(inputMap);
            this.exhibits.add(exhibit);
        }
        Collections.sort(this.exhibits);
    }

    /**
     * Unlike the other readers, a null schedule returns before fullSchedule is reassigned, so the
     * previous schedule is kept. Items are grouped into days keyed by the start date's millisecond
     * value, and the days are then sorted.
     */
    private void readScheduleFromList(List<Map<String, Object>> schedule) {
        Map<Long, ScheduleDay> scheduleDayMap = new HashMap<Long, ScheduleDay>();

        if (schedule == null) {
            return;
        }

        fullSchedule = new ArrayList<ScheduleDay>();
        for (Map<String, Object> inputMap : schedule) {
            // containerIndex restarts at 0 for each outer entry and counts its keys in the map's
            // own iteration order. Each item is tagged with the index of the key it came from.
            int containerIndex = 0;
            Set<String> keys = inputMap.keySet();

            for (String key : keys) {
                List<Map<String, Object>> itemList = (List<Map<String, Object>>) inputMap.get(key);

                for (Map<String, Object> schedMap : itemList) {

                    ScheduleItem schedItem = new ScheduleItem(schedMap, containerIndex, eventID);

                    Calendar startAsCalendar = schedItem.getStartDateForScheduleDay();
                    startAsCalendar.getTime();
                    long key_id = startAsCalendar.getTimeInMillis();

                    int timeAsInt = schedItem.getStartTimeAsInt();

                    // Items starting between midnight and 5AM belong to the previous day
                    if (timeAsInt < 500 || (schedItem.getStartTime().equals("12:00AM") || schedItem.getStartTime().equals("12:15AM") || schedItem.getStartTime().equals("12:30AM") || schedItem.getStartTime().equals("12:45AM"))) {
                        // Moves the item into the bucket of the day before, one calendar day back
                        // (also across a DST change), creating it when no item of it came yet.
                        startAsCalendar.add(Calendar.DATE, -1);
                        key_id = startAsCalendar.getTimeInMillis();
                        ScheduleDay scheduleDay = scheduleDayMap.get(key_id);
                        if (scheduleDay == null) {
                            scheduleDay = new ScheduleDay(startAsCalendar);
                            scheduleDayMap.put(key_id, scheduleDay);
                        }
                        scheduleDay.addItem(schedItem);
                    } else {
                        ScheduleDay scheduleDay = scheduleDayMap.get(key_id);

                        if (scheduleDay == null) {
                            scheduleDay = new ScheduleDay(schedItem.getStartDateForScheduleDay());
                            scheduleDayMap.put(key_id, scheduleDay);
                        }
                        scheduleDay.addItem(schedItem);
                    }
                }
                containerIndex++;
            }
        }

        // Keys are sorted ascending so days are added in time order. The final Collections.sort
        // then applies ScheduleDay's own ordering.
        List<Long> keys = new ArrayList<Long>();
        for (Long key : scheduleDayMap.keySet()) {
            keys.add(key);
        }
        Collections.sort(keys);

        for (Long key : keys) {
            fullSchedule.add(scheduleDayMap.get(key));
        }

        Collections.sort(fullSchedule);
    }

    /**
     * Copies "question" and "answer" from each entry into an FAQ item. Missing keys simply yield
     * null fields.
     */
    private void readFaqFromList(List<Map<String, Object>> faq) {
        this.faqList = new ArrayList<FAQ>();

        if (faq == null) {
            return;
        }

        for (Map<String, Object> data : faq) {
            FAQ item = new FAQ();
            item.setQ((String) data.get("question"));
            item.setA((String) data.get("answer"));
            faqList.add(item);
        }
    }

    /**
     * Builds a story item from each spotlight entry, with a plain-text version for setText and the
     * untouched HTML for setContent.
     */
    private void readNewsFromList(List<Map<String, Object>> spotlight) {
        this.news = new ArrayList<StoryItem>();

        if (spotlight == null) {
            return;
        }

        for (Map<String, Object> inputMap : spotlight) {
            StoryItem item = new StoryItem();

            // Falls back from "title" to "headline", then to the literal "News Item". Only three
            // fixed entities are decoded in the title.
            String title = (String) inputMap.get("title");
            if (title == null) {
                title = (String) inputMap.get("headline");
            }

            if (title != null) {
                title = title.replaceAll("&#8217;", "'");
                title = title.replaceAll("&#8211;", "-");
                title = title.replaceAll("&nbsp;", " ");
            } else {
                title = "News Item";
            }

            String originalContent = (String) inputMap.get("content");
            if (originalContent == null) {
                originalContent = "Uh-Oh, we failed to load the content on this item... Sorry!";
            }

            // Tags are stripped before &lt; and &gt; are decoded, so escaped text survives as
            // literal brackets. For example, "&lt;b&gt;" becomes "<b>" and is not removed.
            // Swapping the order would strip it.
            String content = originalContent.replaceAll("\\<.*?>", "");
            content = content.replaceAll("&lt;", "<");
            content = content.replaceAll("&gt;", ">");
            content = content.replaceAll("&#8217;", "'");
            content = content.replaceAll("&#8211;", "-");
            content = content.replaceAll("&nbsp;", " ");


            Object fileName = inputMap.get("app_news_file_name");
            Object filePath = inputMap.get("app_news_file_path");

            boolean hasFileName = fileName != null;
            boolean hasFilePath = filePath != null;

            // Both values are booleans, so & gives the same result as &&. The URL is built only
            // when both the path and the file name are present, as path + "/" + name.
            if (hasFileName & hasFilePath) {
                String imageURL = (String) inputMap.get("app_news_file_path") + "/" + (String) inputMap.get("app_news_file_name");
                item.setLargeImageURL(imageURL);
            }

            item.setName(title);
            item.setText(content);
            item.setContent(originalContent);

            news.add(item);
        }
    }

    /**
     * Each entry must carry a "ScheduleTag" map, since its "tag" string is read without a null
     * check. A null list leaves the tags empty.
     */
    private void readScheduleTagsFromList(List<Map<String, Object>> scheduleTagList) {
        scheduleTags = new ArrayList<String>();

        if (scheduleTagList == null) {
            return;
        }

        for (Map<String, Object> tagMap : scheduleTagList) {
            Map<String, Object> innerMap = (Map<String, Object>) tagMap.get("ScheduleTag");
            String nextTag = (String) innerMap.get("tag");
            scheduleTags.add(nextTag);
        }
    }

    /**
     * "All Schedules" is always at index 0, so the server's first category sits at index 1.
     */
    private void readScheduleCategoriesFromList(List<Map<String, Object>> categoryList) {
        scheduleCategories = new ArrayList<String>();
        scheduleCategories.add("All Schedules");

        if (categoryList == null) {
            return;
        }

        for (Map<String, Object> typeMap : categoryList) {
            Map<String, Object> innerMap = (Map<String, Object>) typeMap.get("ScheduleCategory");
            String nextType = (String) innerMap.get("name");
            scheduleCategories.add(nextType);
        }
    }

    /**
     * "All Vendors" is always at index 0, ahead of every "SpaceOrderCategory" name. Each entry's
     * inner map must be present.
     */
    private void readExhibitCategoriesFromList(List<Map<String, Object>> categoryList) {
        exhibitCategories = new ArrayList<String>();
        exhibitCategories.add("All Vendors");

        if (categoryList == null) {
            return;
        }
        Log.i("LOGGER",categoryList.toString());

        for (Map<String, Object> typeMap : categoryList) {
            Map<String, Object> innerMap = (Map<String, Object>) typeMap.get("SpaceOrderCategory");
            String nextType = (String) innerMap.get("name");
            exhibitCategories.add(nextType);
        }
    }

    /**
     * "All Guests" is always at index 0, followed by the "GuestCategory" names in server order.
     */
    private void readGuestCategoriesFromList(List<Map<String, Object>> categoryList) {
        guestCategories = new ArrayList<String>();
        guestCategories.add("All Guests");

        if (categoryList == null) {
            return;
        }

        for (Map<String, Object> typeMap : categoryList) {
            Map<String, Object> innerMap = (Map<String, Object>) typeMap.get("GuestCategory");
            String nextType = (String) innerMap.get("name");
            guestCategories.add(nextType);
        }
    }

    /**
     * Items whose getType() is null are dropped, so the list can be shorter than the input.
     * Capacity is preset to the input size.
     */
    private void readFeaturedItemsFromList(List<Map<String, Object>> itemList) {
        if ((itemList == null) || (itemList.size() <= 0)) {
            featuredItems = new ArrayList<FeaturedItem>();
        } else {
            featuredItems = new ArrayList<FeaturedItem>(itemList.size());

            for (Map<String, Object> itemMap : itemList) {
                FeaturedItem item = new FeaturedItem(itemMap);
                if (item.getType() != null) {
                    featuredItems.add(item);
                }
            }
        }
    }

    /**
     * Unlike most readers, a null or empty input leaves beacons untouched: the previous list, or
     * null if nothing was read yet.
     */
    private void readBeaconsFromList(List<Map<String, Object>> beaconList) {
        if ((beaconList != null) && (beaconList.size() > 0)) {
            beacons = new ArrayList<BeaconItem>();

            for (Map<String, Object> inputMap : beaconList) {
                Map<String, String> beaconMap = (Map<String, String>) inputMap.get("Beacon");
                BeaconItem item = new BeaconItem(beaconMap);
                beacons.add(item);
            }
        }
    }

    /**
     * Replaces venueLocations only when the input has entries. Otherwise the previous list, or
     * null, stays.
     */
    private void readVenueLocationsFromList(List<Map<String, Object>> locationList) {
        if ((locationList != null) && (locationList.size() > 0)) {
            venueLocations = new ArrayList<VenueLocation>();

            for (Map<String, Object> inputMap : locationList) {
                Map<String, String> locationMap = (Map<String, String>) inputMap.get("VenueLocation");
                VenueLocation item = new VenueLocation(locationMap);
                venueLocations.add(item);
            }
        }
    }

    /**
     * Requires guests to have been read, since the loop does not check for null.
     * readGuestListFromList always leaves a list, even an empty one.
     */
    public Guest findGuestByID(String id) {
        for (Guest item : guests) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Requires exhibits to have been read. It returns the first exhibit whose ID equals id, or
     * null.
     */
    public Exhibit findExhibitByID(String id) {
        for (Exhibit item : exhibits) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Resolves each of the guest's schedule IDs after trimming, so " 305" finds item "305".
     * Unknown IDs are skipped, and the found items are grouped into days through DataStoreUtils.
     */
    public List<ScheduleDay> getGuestSchedule(Guest guest) {

        List<ScheduleDay> guestSchedule = new ArrayList<ScheduleDay>();
        if (guest.getScheduleIDList() == null) {
            return guestSchedule;
        } else if (guest.getScheduleIDList().size() <= 0) {
            return guestSchedule;
        }

        for (String scheduleID : guest.getScheduleIDList()) {
            ScheduleItem item = findScheduleItemByID(scheduleID.trim());

            if (item != null) {
                DataStoreUtils.addItemToSchedule(guestSchedule, item);
            }
        }
        return guestSchedule;
    }

    /**
     * Flattens getGuestSchedule's days into one item list, keeping day order.
     */
    public List<ScheduleItem> getGuestScheduleItems(Guest guest) {

        List<ScheduleItem> guestSchedule = new ArrayList<ScheduleItem>();

        List<ScheduleDay> days = getGuestSchedule(guest);

        if ((days == null) || (days.size() <= 0)) {
            return guestSchedule;
        } else {
            for (ScheduleDay day : days) {
                guestSchedule.addAll(day.getItems());
            }
        }

        return guestSchedule;
    }

    /**
     * Trims each ID before lookup and skips IDs that match no guest. It returns an empty list when
     * the item has no guest IDs.
     */
    public List<Guest> getGuestList(ScheduleItem item) {
        List<Guest> guests = new ArrayList<Guest>();

        if (item.getGuestList() == null) {
            return guests;
        } else if (item.getGuestList().size() <= 0) {
            return guests;
        }

        for (String id : item.getGuestList()) {
            Guest guest = findGuestByID(id.trim());

            if (guest != null) {
                guests.add(guest);
            }
        }

        return guests;
    }

    /**
     * Returns true if any one of schedule, exhibits or guests has at least one entry, so partial
     * data counts as having data.
     */
    public boolean hasData() {
        boolean schedule = true;
        boolean exhibitList = true;
        boolean guestList = true;

        if (getFullSchedule() == null) {
            schedule = false;
        } else if (getFullSchedule().size() <= 0) {
            schedule = false;
        }

        if (getExhibits() == null) {
            exhibitList = false;
        } else if (getExhibits().size() <= 0) {
            exhibitList = false;
        }

        if (getGuests() == null) {
            guestList = false;
        } else if (getGuests().size() <= 0) {
            guestList = false;
        }

        return (schedule || exhibitList || guestList);
    }

    /**
     * With lastUpdate at 10:00, updateTime is 11:00, so the data expires just after 11:00. Missing
     * data forces an update at any time.
     */
    public boolean needUpdate() {
        long updateTime = lastUpdate + UPDATE_INTERVAL;
        long currentTime = System.currentTimeMillis();

        boolean didExpire = updateTime < currentTime;
        return didExpire || !hasData();
    }

    /**
     * Pattern.quote makes the term literal, and String.valueOf turns a null term into the text
     * "null". The title is tested first; the description is tested only when the title fails, and
     * matching ignores case.
     */
    public List<ScheduleDay> getFullSchedule(String searchTerm) {

        List<ScheduleDay> results = new ArrayList<ScheduleDay>();

        if (fullSchedule == null) {
            return results;
        }

        String regex = String.format(".*%s.*", Pattern.quote(String.valueOf(searchTerm)));
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        for (ScheduleDay day : fullSchedule) {
            for (ScheduleItem item : day.getItems()) {
                String title = item.getTitle();
                String description = item.getDescription();

                boolean match = false;
                match = pattern.matcher(title).matches();
                if (!match) {
                    match = pattern.matcher(description).matches();
                }

                if (match) {
                    DataStoreUtils.addItemToSchedule(results, item);
                }
            }
        }
        return results;
    }

    /**
     * Delegates to DataStoreUtils using the current fullSchedule. loadMyData and
     * addItemToMySchedule use the result as the empty frame for picks.
     */
    public ArrayList<ScheduleDay> createScheduleDayListFromFullSchedule() {
        return DataStoreUtils.createScheduleDayListFromSchedule(fullSchedule);
    }

    public List<ScheduleItem> getMyUpcomingScheduleItems() {
        return getMyUpcomingScheduleItems(0);
    }

    /**
     * A limit of 0 means no limit. Only items whose isEnded() is false are counted, so with limit
     * 2 the first two unfinished picks in day order are returned and past items are skipped.
     */
    public List<ScheduleItem> getMyUpcomingScheduleItems(int limit) {

        List<ScheduleItem> upcomingItems = new ArrayList<ScheduleItem>();

        if ((mySchedule == null) || (mySchedule.size() <= 0)) {
            return upcomingItems;
        }
        int count = 0;
        for (ScheduleDay day : mySchedule) {
            if ((count == limit) && (limit != 0)) {
                break;
            }
            if ((day.getItems() == null) || (day.getItems().size() <= 0)) {
                continue;
            } else {
                for (ScheduleItem item : day.getItems()) {
                    if ((count == limit) && (limit != 0)) {
                        break;
                    }
                    if (!item.isEnded()) {
                        count++;
                        upcomingItems.add(item);
                    }
                }
            }
        }
        return upcomingItems;
    }

    //<editor-fold desc="Getters and Setters">
    public List<ScheduleDay> getFullSchedule() {
        return fullSchedule;
    }

    public void setFullSchedule(List<ScheduleDay> fullSchedule) {
        this.fullSchedule = fullSchedule;
    }

    public List<ScheduleDay> getMySchedule() {
        return mySchedule;
    }

    public void setMySchedule(List<ScheduleDay> mySchedule) {
        this.mySchedule = mySchedule;
    }

    public List<Guest> getMyGuests() {
        return myGuests;
    }

    public List<Exhibit> getMyExhibits() {
        return myExhibits;
    }


    public List<Guest> getGuests() {
        return guests;
    }

    public List<Guest> getFeaturedGuests() { return featuredGuests; }

    public void setGuests(List<Guest> guests) {
        this.guests = guests;
    }

    public void setMyGuests(List<Guest> myGuests) {
        this.myGuests = myGuests;
    }

    public void setMyExhibits(List<Exhibit> myExhibits) {
        this.myExhibits = myExhibits;
    }

    public List<Exhibit> getExhibits() {
        return exhibits;
    }
    public List<ToDo> getMyToDo() {return myToDo;}

    public void setExhibits(List<Exhibit> exhibits) {
        this.exhibits = exhibits;
    }

    public List<FAQ> getFaqList() {
        return faqList;
    }

    public void setFaqList(List<FAQ> faqList) {
        this.faqList = faqList;
    }

    public List<StoryItem> getNews() {
        return news;
    }

    public void setNews(List<StoryItem> news) {
        this.news = news;
    }

    public ArrayList<String> getScheduleTags() {
        return scheduleTags;
    }

    public void setScheduleTags(ArrayList<String> scheduleTags) {
        this.scheduleTags = scheduleTags;
    }

    public String getInfoHTML() {
        return infoHTML;
    }

    public void setInfoHTML(String infoHTML) {
        this.infoHTML = infoHTML;
    }

    public boolean isScheduleFromDisk() {
        return scheduleFromDisk;
    }

    public void setScheduleFromDisk(boolean scheduleFromDisk) {
        this.scheduleFromDisk = scheduleFromDisk;
    }

    /**
     * Reads the event's map PNG from app storage only while no bitmap is cached. It returns
     * whether a bitmap is available afterwards.
     */
    public boolean getMapImage(Context context) {
        if (mapImage == null) {
            Log.i("BITMAP", "DOWNLOADING MAP");
            String mapImageFilename = context.getFilesDir().getPath() + "/" + getMapImageFileName();
            mapImage = FileUtil.readBitmapFromDisk(mapImageFilename);
        }

        return mapImage != null;
    }

    /**
     * Keeps the bitmap in memory and writes it as PNG, where the quality argument has no effect. A
     * null image still opens, and so empties, the file before closing it.
     */
    public void setMapImage(Bitmap image, Context context) {
        mapImage = image;

        String mapImageFileName = context.getFilesDir().getPath() + "/" + getMapImageFileName();
        FileOutputStream out;
        try {
            out = new FileOutputStream(mapImageFileName);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (mapImage != null) {
                mapImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same caching as getMapImage, applied to the logo file.
     */
    public boolean getLogoImage(Context context) {
        if (logoImage == null) {
            Log.i("BITMAP", "DOWNLOADING LOGO");
            String logoImageFilename = context.getFilesDir().getPath() + "/" + getLogoImageFileName();
            logoImage = FileUtil.readBitmapFromDisk(logoImageFilename);
        }
        return logoImage != null;
    }

    /**
     * Stores the logo in memory and writes it as PNG to the per-event logo file. A null image
     * leaves the file empty.
     */
    public void setLogoImage(Bitmap image, Context context) {
        logoImage = image;

        String logoImageFileName = context.getFilesDir().getPath() + "/" + getLogoImageFileName();
        FileOutputStream out;
        try {
            out = new FileOutputStream(logoImageFileName);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (logoImage != null) {
                logoImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-event names such as "MAP_42.png" keep one event's images apart from another's.
     */
    private String getMapImageFileName() {
        return "MAP_" + eventID + ".png";
    }

    private String getLogoImageFileName() {
        return "LOGO_" + eventID + ".png";
    }

    public ArrayList<String> getExhibitCategories() {
        return exhibitCategories;
    }

    public void setExhibitCategories(ArrayList<String> exhibitCategories) {
        this.exhibitCategories = exhibitCategories;
    }

    public ArrayList<String> getScheduleCategories() {
        return scheduleCategories;
    }

    public void setScheduleCategories(ArrayList<String> scheduleCategories) {
        this.scheduleCategories = scheduleCategories;
    }

    public ArrayList<String> getGuestCategories() {
        return guestCategories;
    }

    public void setGuestCategories(ArrayList<String> guestCategories) {
        this.guestCategories = guestCategories;
    }

    public boolean needToShowAd() {
        return false;
    }

    public List<BeaconItem> getBeacons() {
        return beacons;
    }

    public List<VenueLocation> getVenueLocations () { return venueLocations; }
    public ArrayList<Goal> getGoals() { return goals; }

    public ArrayList<Goal> getScavengerGoals() { return scavenger_goals; }

    public BeaconItem findBeacon(UUID uuid, String major, String minor) {
        return null;
    }

    public void setBeacons(List<BeaconItem> beacons) {
        this.beacons = beacons;
    }

    public List<FeaturedItem> getFeaturedItems() {
        return featuredItems;
    }
    //</editor-fold>

    public void addCredential(Credential cred, Context context) {
        if (credentials == null) {
            credentials = new ArrayList<Credential>();
        }

        credentials.add(cred);
        saveMyData(context);
    }

    /**
     * Creates the list on demand so callers always get a non-null list that they can change
     * directly.
     */
    public List<Credential> getCredentials() {
        if (credentials == null) {
            credentials = new ArrayList<Credential>();
        }
        return credentials;
    }

    /**
     * index must be in range, since List.get throws IndexOutOfBoundsException otherwise, including
     * on a freshly created empty list.
     */
    public Credential getCredentialAtIndex(int index) {
        if (credentials == null) {
            credentials = new ArrayList<Credential>();
        }
        return credentials.get(index);
    }

    /**
     * One-shot read: after setNotificationID(5), the first call returns 5 and every later call
     * returns -1 until a new ID is set.
     */
    public int getNotificationID() {
        int temp = notificationID;
        notificationID = -1;
        return temp;
    }

    public void setNotificationID(int id) {
        notificationID = id;
    }

    public void setAdDismissTime() {
        adDismissTime = System.currentTimeMillis();
    }

    /**
     * This name depends on the user ID and on eventID, so each event's store keeps its own
     * my-data file.
     */
    private String getMyDataFilename() {
        // User "u1" and event "42" give "MY_DATA_u1_42.txt", and no user gives "MY_DATA_42.txt".
        // Once a user ID appears, picks saved under the name without a user are no longer read.
        if (MainApplication.getInstance().user_id != null) {
            return "MY_DATA_" + MainApplication.getInstance().user_id + "_" + eventID + ".txt";
        } else {
            return "MY_DATA_" + eventID + ".txt";
        }

    }
    /**
     * Gives "my_data_TODO_42.txt" for event "42". Unlike the my-data name, it does not include the
     * user ID.
     */
    private String getMyToDoFilename() {
        return MY_DATA_FILENAME + "_TODO_" + eventID + ".txt";
    }
    private String getMyCredentialFilename() {
        return MY_DATA_FILENAME + "_CREDENTIAL_" + eventID + ".txt";
    }


    /**
     * Gives "full_schedule_42.txt" for event "42". loadDataFromDisk checks this file's existence
     * and modification time.
     */
    private String getFullScheduleFileName() {
        return FULL_SCHEDULE_FILENAME + "_" + eventID + ".txt";
    }

    /**
     * Drops every cached store, so the next getInstance builds a new one and reloads it from disk.
     */
    public static void clear() {
        if (instanceMap != null) {
            instanceMap.clear();
        }
    }
}
