/*
 * Tests of DataStore's parsing and persistence against the event data served to the tests. Event
 * 8839 is loaded through the application. A second store keyed "9120" is fed edited copies of the
 * same feed through readDataResponse, so the edits never reach the main store. DataStore.clear()
 * is called before getInstance so the store is read back from what it saved. This is how the tests
 * show that picks, reminder minutes, credentials and the data file's age persist.
 */
package com.velnotra.saltlakecomiccon;

import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.velnotra.saltlakecomiccon.ScheduleTest.loadEvent;
import static com.velnotra.saltlakecomiccon.ScheduleTest.loadEventAsDemoUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataStoreTest extends AppTestCase {

    /**
     * Flattens the days into item IDs in day order, then item order within each day, so a list
     * assert checks both membership and order.
     */
    private static List<String> ids(List<ScheduleDay> days) {
        List<String> ids = new ArrayList<>();
        for (ScheduleDay day : days) {
            for (ScheduleItem item : day.getItems()) {
                ids.add(item.getID());
            }
        }
        return ids;
    }

    @Test
    public void parsesDaysCategoriesAndSearchesLiterally() throws Exception {
        DataStore store = DataStore.getInstance(loadEvent());

        List<ScheduleDay> days = store.getFullSchedule();
        assertEquals(3, days.size());
        for (int i = 0; i < 3; i++) {
            Calendar day = days.get(i).getDay();
            assertEquals(server.firstDay().plusDays(i).getDayOfMonth(), day.get(Calendar.DAY_OF_MONTH));
        }
        // 1:00AM on day 3 belongs to the night of day 2
        assertEquals(1, store.getDayIndexForItem("1011"));
        // Day index 1 holds five items, and the 1:00AM item 1011 is among them.
        assertEquals(5, days.get(1).getItems().size());
        assertEquals(2, store.getDayIndexForItem("1010"));

        // Schedule categories start with "All Schedules"; exhibit categories are four entries led
        // by "All Vendors".
        assertEquals(Arrays.asList("All Schedules", "Main Events", "Panels", "Workshops"), store.getScheduleCategories());
        assertEquals("All Vendors", store.getExhibitCategories().get(0));
        assertEquals(4, store.getExhibitCategories().size());
        assertEquals("All Guests", store.getGuestCategories().get(0));

        // Search ignores case: "alex RIVERA" finds the two items that name the guest.
        assertEquals(Arrays.asList("1003", "1009"), ids(store.getFullSchedule("alex RIVERA")));
        assertEquals(Arrays.asList("1001"), ids(store.getFullSchedule("FANDOM")));
        assertEquals(Arrays.asList("1009"), ids(store.getFullSchedule("q&a")));
        // As a pattern, ".*" would match every item and "(" would not compile. Both return no
        // days, which shows the query is taken as plain text.
        assertTrue(store.getFullSchedule(".*").isEmpty());
        assertTrue(store.getFullSchedule("(").isEmpty());

        // 1:00AM on the first day: the night before gets a day of its own
        Map<String, Object> data = LaunchTest.fetchJson("https://feed.example/mobileApp/eventData/8839");
        // Walks every date entry and item list of a fresh copy of the feed, and moves item 1011 to
        // 1:00AM on the first day.
        for (Object dates : (List) data.get("Schedule")) {
            for (Object items : ((Map) dates).values()) {
                for (Object item : (List) items) {
                    Map schedule = (Map) ((Map) item).get("Schedule");
                    if (schedule.get("id").equals("1011")) schedule.put("start_date", server.firstDay() + " 01:00:00");
                }
            }
        }
        // The edited feed goes into a store keyed "9120", so the 8839 store is untouched. That
        // store now has four days, and the first holds 1011 alone.
        DataStore early = DataStore.getInstance(MainApplication.getInstance(), "9120");
        early.readDataResponse(MainApplication.getInstance(), data, false);
        assertEquals(4, early.getFullSchedule().size());
        assertEquals(Arrays.asList("1011"), ids(early.getFullSchedule().subList(0, 1)));
    }

    @Test
    public void myPicksRemindersAndCredentialsSurviveAReload() throws Exception {
        MainApplication app = loadEventAsDemoUser();
        DataStore store = DataStore.getInstance(app);
        ScheduleItem voices = store.findScheduleItemByID("1005");
        // The reminder is set on the item before it is picked, and only 1005 gets one. After the
        // reload 1005 keeps 30 minutes while 1002 reads 0.
        voices.setMinutesToNotify(30);
        store.addOrRemoveItemInMySchedule(voices, app);
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("1002"), app);
        store.addOrRemoveItemInMyGuests(store.findGuestByID("301"), app);
        store.addCredential(new Credential("badge", "B-1"), app);
        store.addCredential(new Credential("pass", "P-2"), app);

        DataStore.clear();
        DataStore reloaded = DataStore.getInstance(app);
        // 1005 was picked first but comes back after 1002.
        assertEquals(Arrays.asList("1002", "1005"), ids(reloaded.getMySchedule()));
        assertEquals(30, reloaded.findScheduleItemByID("1005").getMinutesToNotify());
        assertEquals(0, reloaded.findScheduleItemByID("1002").getMinutesToNotify());
        assertEquals("301", reloaded.getMyGuests().get(0).getId());
        assertEquals(2, reloaded.getCredentials().size());

        // Removing by the key "badge" leaves only the "pass" credential after the next reload.
        reloaded.removeCredential("badge", app);
        DataStore.clear();
        List<Credential> credentials = DataStore.getInstance(app).getCredentials();
        assertEquals(1, credentials.size());
        assertEquals("pass", credentials.get(0).getKey());

        // another event's picks of the same user are kept apart
        DataStore.getInstance(app, "9120").saveMyData(app);
        DataStore.clear();
        assertEquals(Arrays.asList("1002", "1005"), ids(DataStore.getInstance(app).getMySchedule()));
        // without a picks file the stored credentials still load
        assertTrue(app.getFileStreamPath("MY_DATA_501_8839.txt").delete());
        DataStore.clear();
        assertEquals(1, DataStore.getInstance(app).getCredentials().size());
    }

    @Test
    public void guestScheduleTrimsIdsAndNeedUpdateFollowsTheDataFile() throws Exception {
        MainApplication app = loadEvent();
        DataStore store = DataStore.getInstance(app);
        // schedule_ids "1002,1006, 1007": two days, the spaced id found
        assertEquals(2, store.getGuestSchedule(store.findGuestByID("302")).size());
        assertEquals(Arrays.asList("1002", "1006", "1007"), ids(store.getGuestSchedule(store.findGuestByID("302"))));
        // getGuestScheduleItems flattens the same result: two days hold three items.
        assertEquals(3, store.getGuestScheduleItems(store.findGuestByID("302")).size());
        // event data with no schedule section: the guest has no items
        Map<String, Object> noSchedule = LaunchTest.fetchJson("https://feed.example/mobileApp/eventData/8839");
        noSchedule.remove("Schedule");
        DataStore bare = DataStore.getInstance(app, "9120");
        bare.readDataResponse(app, noSchedule, false);
        // With no Schedule section the guest's schedule comes back empty rather than failing.
        assertTrue(bare.getGuestSchedule(bare.findGuestByID("302")).isEmpty());

        // The freshly loaded store needs no update; a store for event 9999, which has no data,
        // does.
        assertFalse(store.needUpdate());
        assertTrue(DataStore.getInstance(app, "9999").needUpdate());

        File data = app.getFileStreamPath("full_schedule_8839.txt");
        // Backdates the data file so that, with an interval of U ms, it is now - U - 60000 ms old
        // and past the threshold. The rebuilt store therefore has data but still needs an update.
        assertTrue(data.setLastModified(System.currentTimeMillis() - DataStore.UPDATE_INTERVAL - 60000));
        DataStore.clear();
        DataStore reloaded = DataStore.getInstance(app);
        assertTrue(reloaded.hasData());
        assertTrue(reloaded.needUpdate());
    }
}
