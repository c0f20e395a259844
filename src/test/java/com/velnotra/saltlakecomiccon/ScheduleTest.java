/*
 * Tests the schedule item detail screen and the ScheduleItem model. It covers adding an item
 * through the reminder picker, the reminder alarm and the notification it posts, syncing picks and
 * a rating to the server, removing the item, opening the map and a guest, and ScheduleItem's time
 * parsing, sorting, notification ID and tag, location and category matching. loadEvent and
 * loadEventAsDemoUser prepare the data. started drains the activities a screen has started and
 * records their intents in lastStarted, which addThroughPicker then reads to build the picker.
 * Several helpers here are also used by SpringBoardTest.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.ConfettiActivity;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Utils;
import com.velnotra.saltlakecomiccon.views.RatingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends AppTestCase {

    static final String EVENT = "8839";
    static final String USER = "501";

    /** Launches the app (MainGather, LoadShowData) until the event's data is in the DataStore. */
    static MainApplication loadEvent() throws Exception {
        launchAndLoad();
        return MainApplication.getInstance();
    }

    /** Loads the event and stores the demo user the way LoginActivity stores a user. */
    static MainApplication loadEventAsDemoUser() throws Exception {
        MainApplication app = loadEvent();
        logIn(USER);
        return app;
    }

    static ScheduleItemDetailActivity openItem(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleItemDetailActivity.class);
        intent.putExtra("scheduleItemID", id);
        return Robolectric.buildActivity(ScheduleItemDetailActivity.class, intent).setup().get();
    }

    /** Every screen started since the last call, latest first. */
    static List<String> started(Activity activity) {
        // Clearing first drops intents from earlier calls, so the map only holds screens started
        // since the last call.
        lastStarted.clear();
        List<String> names = new ArrayList<>();
        Intent next;
        // getNextStartedActivity removes each intent as it returns it, so a second call sees only
        // newer starts.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(next.getComponent().getClassName());
            lastStarted.put(next.getComponent().getClassName(), next);
        }
        return names;
    }

    /**
     * This static map outlives each test; started clears it before filling it again.
     */
    static final Map<String, Intent> lastStarted = new HashMap<>();

    /**
     * Taps add, answers the picker with the choice (null: its cancel button) and hands its result
     * back to the screen; returns the screens the tap started.
     */
    static List<String> addThroughPicker(Activity detail, String choice) throws Exception {
        detail.findViewById(R.id.addRemoveButton).performClick();
        // started must run before lastStarted is read, or the picker's intent would be missing.
        List<String> screens = started(detail);
        Intent pickerIntent = lastStarted.get(PickerActivity.class.getName());
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pickerIntent).setup().get();
        if (choice == null) {
            picker.findViewById(R.id.pickerCancelButton).performClick();
        } else {
            ListView list = (ListView) picker.findViewById(R.id.pickerList);
            // The choice must be one of the strings Utils.getReminderTimes returns, since its
            // position in that list is the row clicked.
            shadowOf(list).performItemClick(Utils.getReminderTimes().indexOf(choice));
        }
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the detail screen as if the system
        // delivered them.
        shadowOf(detail).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return screens;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the image view's bitmap and returns it. */
    static Bitmap waitForBitmap(final ImageView view) throws Exception {
        waitFor("the image", new Callable<Boolean>() {
            public Boolean call() {
                // Only a BitmapDrawable ends the wait; no drawable, or a drawable of another type,
                // keeps it waiting.
                return view.getDrawable() instanceof BitmapDrawable;
            }
        });
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * The map image shown is the downloaded 800x600 map, copied to draw the marker on, and the
     * screen holds the marker position. (Drawn pixels need native graphics, which Arm Linux lacks.)
     */
    static void assertMarkedMap(Activity map, double x, double y) throws Exception {
        Bitmap bitmap = waitForBitmap((ImageView) map.findViewById(R.id.mapTouchImageView));
        assertEquals(800, bitmap.getWidth());
        assertEquals(600, bitmap.getHeight());
        // A mutable bitmap whose source is 800 wide shows that the screen drew on a copy of the
        // downloaded map, not on the download itself.
        assertTrue(bitmap.isMutable());
        assertEquals(800, shadowOf(bitmap).getCreatedFromBitmap().getWidth());
        // A delta of 0 demands the exact marker coordinates stored in the private xMark and yMark
        // fields.
        assertEquals(x, (Double) ReflectionHelpers.getField(map, "xMark"), 0);
        assertEquals(y, (Double) ReflectionHelpers.getField(map, "yMark"), 0);
    }

    static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void addWithReminderSyncsAndSetsAlarmThenRateAndRemove() throws Exception {
        MainApplication app = loadEventAsDemoUser();
        ScheduleItemDetailActivity detail = openItem("1005");
        assertEquals("VOICES BEHIND THE ANIMATION", text(detail, R.id.scheduleName));
        assertEquals("ADD TO SCHEDULE", text(detail, R.id.addRemoveButton));

        List<String> screens = addThroughPicker(detail, "30 Minutes Before");
        assertEquals("REMOVE FROM SCHEDULE", text(detail, R.id.addRemoveButton));
        ScheduleItem item = DataStore.getInstance(app).findScheduleItemByID("1005");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // The alarm fires 30 minutes before the item's alarm time: 30 * 60000 = 1800000 ms
        // earlier. The L suffix keeps the arithmetic in long, like the millisecond values.
        assertEquals(item.getAlarmDate().getTimeInMillis() - 30 * 60000L, alarm.getTriggerAtMs());

        // goal type 4: the confetti screen, and the points reach the server
        assertEquals(Arrays.asList(ConfettiActivity.class.getName(), PickerActivity.class.getName()), screens);
        waitFor("the synced pick and the points", new Callable<Boolean>() {
            public Boolean call() {
                // Points above 10 show that the points from adding the item reached the server,
                // together with the synced pick.
                return server.syncedPicks(USER, EVENT).contains("1005") && server.points(USER, EVENT) > 10;
            }
        });
        assertTrue(server.requests().toString().contains("type=panel"));

        ((RatingView) detail.findViewById(R.id.schedule_rating)).getChildAt(3).performClick();
        waitFor("the rating", new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(4).equals(server.rating("schedule", EVENT, "1005", USER));
            }
        });

        detail.findViewById(R.id.addRemoveButton).performClick();
        assertEquals("ADD TO SCHEDULE", text(detail, R.id.addRemoveButton));
        // Removing the item also cancels its reminder, so no alarm remains scheduled.
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        waitFor("the pick removed", new Callable<Boolean>() {
            public Boolean call() {
                return !server.syncedPicks(USER, EVENT).contains("1005")
                        && server.requests().toString().contains("sync_item/remove");
            }
        });
    }

    @Test
    public void pickerCancelAndBackAddWithoutReminder() throws Exception {
        MainApplication app = loadEventAsDemoUser();
        ScheduleItemDetailActivity detail = openItem("1006");
        // Cancelling the picker still adds the item, only without a reminder, so no alarm is set.
        addThroughPicker(detail, null);
        assertEquals("REMOVE FROM SCHEDULE", text(detail, R.id.addRemoveButton));
        assertTrue(DataStore.getInstance(app).isItemInMySchedule(DataStore.getInstance(app).findScheduleItemByID("1006")));
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());

        // Back answers like cancel: RESULT_CANCELED with the item as TAG
        ScheduleItem item = DataStore.getInstance(app).findScheduleItemByID("1007");
        Intent intent = PickerActivity.getIntent(app, item, "Remind?", "No Thanks", Utils.getReminderTimes(), "10 Minutes Before");
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // The item comes back in the result under PickerActivity.TAG, so the caller knows which
        // item a cancelled picker belonged to.
        ScheduleItem tag = (ScheduleItem) shadowOf(picker).getResultIntent().getSerializableExtra(PickerActivity.TAG);
        assertEquals("1007", tag.getID());
    }

    @Test
    public void showOnMapMarksTheItemGuestRowOpensGuestSorryWithoutMap() throws Exception {
        MainApplication app = loadEvent();
        ScheduleItemDetailActivity detail = openItem("1002");

        detail.findViewById(R.id.showOnMapButton).performClick();
        Intent mapIntent = waitForNextActivity(detail);
        assertEquals(ShowOnMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals("2", mapIntent.getStringExtra("map_id"));
        ShowOnMapActivity map = Robolectric.buildActivity(ShowOnMapActivity.class, mapIntent).setup().get();
        // The item's marker sits at (340, 95) on map 2, which is downloaded as an image from the
        // server.
        assertMarkedMap(map, 340, 95);
        assertTrue(server.requests().toString().contains("/maps/2.png"));

        ViewGroup guests = (ViewGroup) detail.findViewById(R.id.guestContainer);
        assertEquals(1, guests.getChildCount());
        guests.getChildAt(0).performClick();
        Intent guest = waitForNextActivity(detail);
        assertEquals(GuestDetailActivity.class.getName(), guest.getComponent().getClassName());
        assertEquals("302", guest.getStringExtra("guestID"));

        // an item whose venue has no map
        ReflectionHelpers.setField(DataStore.getInstance(app).findScheduleItemByID("1002"), "map_id", "0");
        detail.findViewById(R.id.showOnMapButton).performClick();
        AlertDialog sorry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry", shadowOf(sorry).getTitle());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void reminderAlarmPostsTheItemsNotification() throws Exception {
        MainApplication app = loadEventAsDemoUser();
        ScheduleItem item = DataStore.getInstance(app).findScheduleItemByID("1005");
        item.setMinutesToNotify(15);
        // The item is not in the schedule yet, so this call adds it and schedules its alarm 15
        // minutes before the start.
        DataStore.getInstance(app).addOrRemoveItemInMySchedule(item, app);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Sending the PendingIntent does what the alarm would do when it fires; the notification
        // is posted asynchronously, hence the wait.
        alarm.operation.send();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getAllNotifications().size() == 1;
            }
        });
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Voices Behind the Animation", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts at 10:00AM in Main Stage", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void scheduleItemRules() throws Exception {
        ScheduleItem noon = item("7", "12:15PM", "12", "Panels");
        ScheduleItem one = item("123456", "1:00PM", "14", "Art");
        ScheduleItem morning = item("42", "11:45AM", "12", "Art");
        // Start times become HHMM integers on a 24-hour clock: "12:15PM" gives 1215, "1:00PM"
        // gives 1300, "12PM" gives 1200 and "9AM" gives 900, so the minutes may be left out.
        assertEquals(1215, noon.getStartTimeAsInt());
        assertEquals(1300, one.getStartTimeAsInt());
        assertEquals(1200, item("8", "12PM", "12", "Art").getStartTimeAsInt());
        assertEquals(900, item("9", "9AM", "12", "Art").getStartTimeAsInt());
        List<ScheduleItem> items = Arrays.asList(one, noon, morning);
        // Sorting orders the items by start time: 1145, 1215, 1300.
        java.util.Collections.sort(items);
        assertEquals(Arrays.asList(morning, noon, one), items);

        // In both cases the ID is the item's ID with a leading 1: "42" gives 100042 and "123456"
        // gives 1123456.
        assertEquals(100042, morning.calculateNotificationID());
        assertEquals(1123456, one.calculateNotificationID());

        List<String> art = Arrays.asList("Art");
        // Location "0" matches any location, while "12" and "14" must equal the item's venue ID.
        // noon fails because its only tag is "Panels".
        assertTrue(morning.matchesScheduleTags(art, "0"));
        assertTrue(morning.matchesScheduleTags(art, "12"));
        assertFalse(morning.matchesScheduleTags(art, "14"));
        assertFalse(noon.matchesScheduleTags(art, "0"));
        assertTrue(morning.matchesScheduleLocation("12"));
        assertFalse(one.matchesScheduleLocation("12"));
        // Every item from the item helper has the category "Workshops", so the category match
        // ignores tags: noon's "Panels" tag does not count as a category.
        assertTrue(noon.matchesScheduleCategory("Workshops"));
        assertFalse(noon.matchesScheduleCategory("Panels"));
    }

    /**
     * Builds the nested map that the ScheduleItem constructor reads: Schedule, VenueLocation, and
     * lists for ScheduleTag and ScheduleCategory, each list with a single entry.
     */
    private static ScheduleItem item(String id, String start, String location, String tag) {
        Map<String, Object> schedule = new HashMap<>();
        schedule.put("id", id);
        schedule.put("title", "Item " + id);
        schedule.put("start_time", start);
        Map<String, Object> venue = new HashMap<>();
        venue.put("id", location);
        Map<String, Object> json = new HashMap<>();
        json.put("Schedule", schedule);
        json.put("VenueLocation", venue);
        json.put("ScheduleTag", Arrays.asList(map("tag", tag)));
        json.put("ScheduleCategory", Arrays.asList(map("name", "Workshops")));
        return new ScheduleItem(json, 0, EVENT);
    }

    private static Map<String, Object> map(String key, Object value) {
        // A mutable single-entry map, used as one entry of the tag and category lists.
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }
}
