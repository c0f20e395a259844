/*
 * Robolectric tests of the dashboard screen that the springboard's "My Schedule" tile opens. Picks
 * are put into the DataStore before the dashboard is built, so its lists read them during setup.
 * Each list is then checked through rowTexts, which asks the adapter for every row rather than
 * relying on laid-out children. The tests also cover the search tabs and the reload and log-out
 * buttons. They also check that guest and vendor favourites are read back after DataStore's cached
 * instances are dropped.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.UserStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTestCase {

    /**
     * Set by openDashboard, and by tests that open the springboard themselves and then use it as
     * the context for DataStore.
     */
    private SpringBoardActivity board;

    /**
     * Goes through the springboard as a user would: the intent that the "My Schedule" tap starts
     * comes from SpringBoardTest.tap and is used to build and set up DashboardActivity, so the
     * dashboard gets whatever extras the springboard puts on it.
     */
    private DashboardActivity openDashboard() throws Exception {
        board = openSpringBoard();
        Intent intent = SpringBoardTest.tap(board, "My Schedule").intent;
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    /** The texts the list's rows show. */
    private static List<String> rowTexts(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // Each row is made with a null convertView, so every position is inflated fresh and all
        // rows are read even though the list has never been laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows with a textRowText view are read from it; any other row must have compactTitle,
            // or getText is called on null and throws.
            View text = row.findViewById(R.id.textRowText);
            texts.add(((TextView) (text != null ? text : row.findViewById(R.id.compactTitle))).getText().toString());
        }
        return texts;
    }

    @Test
    public void showsMyScheduleByDayAndMyFavourites() throws Exception {
        board = openSpringBoard();
        DataStore store = DataStore.getInstance(board);
        // The picks are stored before the dashboard exists, so the dashboard must read them when
        // it is set up.
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("1005"), board);
        store.addOrRemoveItemInMyGuests(store.findGuestByID("301"), board);
        store.addOrRemoveItemInMyExhibits(store.findExhibitByID("402"), board);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                SpringBoardTest.tap(board, "My Schedule").intent).setup().get();
        // Item 1005 falls on the second day, so the schedule list starts with that day's header
        // before the item's title. The header is firstDay plus one, taken at local midnight and
        // formatted as a US weekday, month and day.
        Date day2 = Date.from(server.firstDay().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals(Arrays.asList(new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(day2), "Voices Behind the Animation"),
                rowTexts(dashboard, R.id.myScheduleList));
        // Favourites list the guests and then the vendors, each group under its own header row.
        assertEquals(Arrays.asList("Favorite Guests", "Alex Rivera", "Favorite Vendors", "Pixel Forge Games"),
                rowTexts(dashboard, R.id.myFavoritesList));

        ListView favourites = (ListView) dashboard.findViewById(R.id.myFavoritesList);
        // Position 1 is the first guest, because position 0 is the "Favorite Guests" header; the
        // click must open that guest's detail screen with its ID.
        favourites.performItemClick(null, 1, 1);
        Intent guest = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(GuestDetailActivity.class.getName(), guest.getComponent().getClassName());
        assertEquals("301", guest.getStringExtra("guestID"));
    }

    @Test
    public void searchesScheduleGuestsAndVendorsInThreeTabs() throws Exception {
        DashboardActivity dashboard = openDashboard();
        // With nothing picked, the schedule list holds one placeholder row.
        assertEquals(Arrays.asList("No Items In Your Schedule"), rowTexts(dashboard, R.id.myScheduleList));
        ((TextView) dashboard.findViewById(R.id.searchBox)).setText("al");

        // Typing "al" switches the screen to search: the tab bar appears and the schedule list
        // goes away. Matches ignore case and can fall inside a word, so "Galaxy Comics" is found
        // by its "al".
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.searchOptions).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.myScheduleList).getVisibility());
        assertEquals(Arrays.asList("An Afternoon with Alex Rivera", "Closing Q&A with Alex Rivera"), rowTexts(dashboard, R.id.mySearchResults));
        assertEquals(Arrays.asList("Alex Rivera"), rowTexts(dashboard, R.id.guestSearchResults));
        assertEquals(Arrays.asList("Artisan Alley Prints", "Galaxy Comics"), rowTexts(dashboard, R.id.vendorSearchResults));

        // Each tab shows only its own result list and hides the one shown before.
        dashboard.findViewById(R.id.search_2).performClick();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.guestSearchResults).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.mySearchResults).getVisibility());
        dashboard.findViewById(R.id.search_3).performClick();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.vendorSearchResults).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.guestSearchResults).getVisibility());

        // Clearing empties the box, hides the tabs and restores the schedule list, and it empties
        // the vendor results as well.
        dashboard.findViewById(R.id.clearButton).performClick();
        assertEquals("", ((TextView) dashboard.findViewById(R.id.searchBox)).getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.searchOptions).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.myScheduleList).getVisibility());
        assertTrue(rowTexts(dashboard, R.id.vendorSearchResults).isEmpty());
    }

    @Test
    public void reloadsDataAndLogsOut() throws Exception {
        // Logged in as user 501 so that the log-out below has a user to clear.
        logIn("501");
        DashboardActivity dashboard = openDashboard();
        MainApplication app = MainApplication.getInstance();
        assertEquals("8839", app.getSharedPreferences("com.growtix.gather", Context.MODE_PRIVATE).getString("selected_event", null));

        // Reload hands off to LoadShowData rather than reloading in place.
        dashboard.findViewById(R.id.reloadData).performClick();
        assertEquals(LoadShowData.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // Unloading finishes the dashboard. It also wipes the selected event from preferences, the
        // in-memory user and user ID, and the remembered previous user ID.
        dashboard.findViewById(R.id.unload_button).performClick();
        assertTrue(dashboard.isFinishing());
        assertNull(app.getSharedPreferences("com.growtix.gather", Context.MODE_PRIVATE).getString("selected_event", null));
        assertNull(app.user);
        assertNull(app.user_id);
        assertNull(UserStore.getPreviousUserID(app));
    }

    @Test
    public void favouritesToggleAndSurviveAReload() throws Exception {
        board = openSpringBoard();
        DataStore store = DataStore.getInstance(board);
        Guest guest = store.findGuestByID("302");
        Exhibit exhibit = store.findExhibitByID("401");
        // Guest 302 is added before 304; the reload below checks that this order is kept.
        store.addOrRemoveItemInMyGuests(guest, board);
        store.addOrRemoveItemInMyGuests(store.findGuestByID("304"), board);
        store.addOrRemoveItemInMyExhibits(exhibit, board);
        assertTrue(store.isItemInMyGuests(guest));
        assertTrue(store.isItemInMyExhibits(exhibit));

        // Clearing the static instance map makes getInstance build a new store, so what follows is
        // read from what the store saved, not from memory.
        ReflectionHelpers.setStaticField(DataStore.class, "instanceMap", null);
        store = DataStore.getInstance(board);
        assertEquals("302", store.getMyGuests().get(0).getId());
        assertEquals("304", store.getMyGuests().get(1).getId());
        assertEquals("401", store.getMyExhibits().get(0).getId());

        // Toggling an item that is already a favourite removes it. After the next reload 304
        // remains and the exhibit list is empty.
        store.addOrRemoveItemInMyGuests(guest, board);
        store.addOrRemoveItemInMyExhibits(exhibit, board);
        assertFalse(store.isItemInMyGuests(guest));
        ReflectionHelpers.setStaticField(DataStore.class, "instanceMap", null);
        store = DataStore.getInstance(board);
        assertEquals(1, store.getMyGuests().size());
        assertEquals("304", store.getMyGuests().get(0).getId());
        assertTrue(store.getMyExhibits().isEmpty());
    }
}
