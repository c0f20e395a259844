/*
 * Tests of the guest and vendor detail screens and of a guest's schedule list, each opened
 * directly with the extras the screen reads. They check the texts bound from the event data and
 * that images are fetched over HTTPS. They also check that favouriting, picking and rating change
 * DataStore and reach the test server, where goals, picks and ratings are polled for with waitFor.
 * Two tests drive the vendor's map. One sends a pinch and then a drag through the activity's touch
 * dispatch and checks the image matrix and the page scroll. The other shows that a vendor with no
 * map position loads no map.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.ConfettiActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestScheduleActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.views.RatingView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.velnotra.saltlakecomiccon.ScheduleTest.EVENT;
import static com.velnotra.saltlakecomiccon.ScheduleTest.assertMarkedMap;
import static com.velnotra.saltlakecomiccon.ScheduleTest.USER;
import static com.velnotra.saltlakecomiccon.ScheduleTest.loadEvent;
import static com.velnotra.saltlakecomiccon.ScheduleTest.loadEventAsDemoUser;
import static com.velnotra.saltlakecomiccon.ScheduleTest.started;
import static com.velnotra.saltlakecomiccon.ScheduleTest.text;
import static com.velnotra.saltlakecomiccon.ScheduleTest.waitForBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuestAndVendorTest extends AppTestCase {

    /**
     * Opens the detail screen by guest ID, passed in the "guestID" extra.
     */
    private static GuestDetailActivity openGuest(MainApplication app, String id) {
        Intent intent = new Intent(app, GuestDetailActivity.class);
        intent.putExtra("guestID", id);
        return Robolectric.buildActivity(GuestDetailActivity.class, intent).setup().get();
    }

    /**
     * The vendor screen takes the whole Exhibit as an extra, so a test can change it first, as
     * vendorWithoutMapPositionLoadsNoMap does with setX.
     */
    private static ExhibitDetailActivity openExhibit(MainApplication app, Exhibit exhibit) {
        Intent intent = new Intent(app, ExhibitDetailActivity.class);
        intent.putExtra("exhibit", exhibit);
        return Robolectric.buildActivity(ExhibitDetailActivity.class, intent).setup().get();
    }

    /** The list's row at the position, laid out anew (rows rebind after notifyDataSetChanged). */
    private static View row(ListView list, int position) {
        // Runs pending main-thread work first so that posted adapter changes are applied before
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        // Laying out at 480 by 4000 pixels makes the list create its child views. getChildAt
        // counts from the first visible row, so a position matches the adapter position only while
        // the list sits unscrolled at its top.
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    @Test
    public void guestDetailBioFavouriteRatingAndProfileLink() throws Exception {
        final MainApplication app = loadEventAsDemoUser();
        GuestDetailActivity guest = openGuest(app, "302");
        assertEquals("Jordan Blake", text(guest, R.id.guestName));
        // The bio joins the description, a price and a size, each followed by a blank line.
        assertEquals("Comic artist known for kinetic action pages and bold costume designs.\n\n$20\n\nA4\n\n",
                text(guest, R.id.guestBio));
        waitForBitmap((ImageView) guest.findViewById(R.id.guestImage));
        // The portrait is requested from the media host by its path, and never over cleartext
        // HTTP.
        assertTrue(server.requests().toString().contains("GET media.example /attachments/media//guests/302/portrait.png"));
        assertFalse(server.cleartextRequests().toString().contains("portrait.png"));

        guest.findViewById(R.id.addToFavoritesButton).performClick();
        assertEquals("REMOVE FAVORITE", text(guest, R.id.addToFavoritesButton));
        assertTrue(DataStore.getInstance(app).isItemInMyGuests(DataStore.getInstance(app).findGuestByID("302")));
        // The first favourite completes a goal, so the confetti screen is among the activities
        // started.
        assertTrue(started(guest).contains(ConfettiActivity.class.getName()));

        ((RatingView) guest.findViewById(R.id.guest_rating)).getChildAt(2).performClick();
        // The third star (child 2) rates the guest 3. The wait holds until the server has both
        // goals 25 and 24 and that rating.
        waitFor("the goals and the rating", new Callable<Boolean>() {
            public Boolean call() {
                return server.completedGoals(USER, EVENT).containsAll(Arrays.asList("25", "24"))
                        && Integer.valueOf(3).equals(server.rating("guest", EVENT, "302", USER));
            }
        });

        guest.findViewById(R.id.addToFavoritesButton).performClick();
        assertEquals("ADD TO FAVORITES", text(guest, R.id.addToFavoritesButton));
        assertFalse(DataStore.getInstance(app).isItemInMyGuests(DataStore.getInstance(app).findGuestByID("302")));

        // The profile button opens the guest's page in a browser with an ACTION_VIEW intent.
        TextView profile = (TextView) guest.findViewById(R.id.item_button);
        assertEquals(View.VISIBLE, profile.getVisibility());
        assertEquals("Official page", profile.getText().toString());
        started(guest);
        profile.performClick();
        Intent web = shadowOf(guest).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://purchase.ticketing.example/e/slcc/guests/302", web.getDataString());
    }

    @Test
    public void viewPanelsListsTheGuestsItemsWithAddRemoveMapAndTap() throws Exception {
        final MainApplication app = loadEventAsDemoUser();
        GuestDetailActivity guest = openGuest(app, "302");
        // View Panels opens GuestScheduleActivity for the same guest.
        guest.findViewById(R.id.viewPanelsButton).performClick();
        Intent panels = shadowOf(guest).getNextStartedActivity();
        assertEquals(GuestScheduleActivity.class.getName(), panels.getComponent().getClassName());

        GuestScheduleActivity schedule = Robolectric.buildActivity(GuestScheduleActivity.class, panels).setup().get();
        assertEquals("Jordan Blake", text(schedule, R.id.guestScheduleName));
        final ListView list = (ListView) schedule.findViewById(R.id.guestScheduleList);
        // The list holds the guest's three items in the order of its schedule_ids.
        assertEquals(3, list.getAdapter().getCount());
        String[] ids = {"1002", "1006", "1007"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((ScheduleItemRow) list.getAdapter().getItem(i)).getItem().getID());
        }

        // Rows are fetched again after each click because the adapter rebinds them; a row kept
        // from before the click would show stale text.
        TextView add = (TextView) row(list, 0).findViewById(R.id.addRemoveText);
        assertEquals("ADD TO SCHEDULE", add.getText().toString());
        add.performClick();
        assertEquals("REMOVE FROM SCHEDULE",
                ((TextView) row(list, 0).findViewById(R.id.addRemoveText)).getText().toString());
        // Adding a pick syncs it to the server asynchronously, and removing it must leave the
        // server with no picks.
        waitFor("the synced pick", new Callable<Boolean>() {
            public Boolean call() {
                return server.syncedPicks(USER, EVENT).contains("1002");
            }
        });
        row(list, 0).findViewById(R.id.addRemoveText).performClick();
        assertEquals("ADD TO SCHEDULE",
                ((TextView) row(list, 0).findViewById(R.id.addRemoveText)).getText().toString());
        waitFor("the pick removed", new Callable<Boolean>() {
            public Boolean call() {
                return server.syncedPicks(USER, EVENT).isEmpty();
            }
        });

        // Row 1 is item 1006; its map link passes map 2 and an x mark of 200.
        row(list, 1).findViewById(R.id.showOnMapText).performClick();
        Intent map = shadowOf(schedule).getNextStartedActivity();
        assertEquals(ShowOnMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("2", map.getStringExtra("map_id"));
        assertEquals(200.0, map.getDoubleExtra("xMark", 0), 0);

        // Tapping row 2 opens the detail screen for item 1007 by its ID.
        shadowOf(list).performItemClick(2);
        Intent item = shadowOf(schedule).getNextStartedActivity();
        assertEquals(ScheduleItemDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("1007", item.getStringExtra("scheduleItemID"));
    }

    @Test
    public void vendorDetailBoothWebsiteSpecialsPromoMapAndFavourite() throws Exception {
        final MainApplication app = loadEventAsDemoUser();
        ExhibitDetailActivity vendor = openExhibit(app, DataStore.getInstance(app).findExhibitByID("401"));
        assertEquals("Galaxy Comics", text(vendor, R.id.vendorName));
        // The booth is shown with a "Location: " prefix.
        assertEquals("Location: 101", text(vendor, R.id.booth));
        assertEquals("New releases, back issues and signed variants.", text(vendor, R.id.vendorDescription));

        // The specials and details views swap visibility, and the single special row shows its
        // image.
        vendor.findViewById(R.id.specials_button).performClick();
        ListView specials = (ListView) vendor.findViewById(R.id.specials_list);
        assertEquals(View.VISIBLE, specials.getVisibility());
        assertEquals(View.GONE, vendor.findViewById(R.id.details_view).getVisibility());
        assertEquals(1, specials.getAdapter().getCount());
        assertEquals(View.VISIBLE, specials.getAdapter().getView(0, null, specials).findViewById(R.id.image).getVisibility());
        vendor.findViewById(R.id.details_button).performClick();
        assertEquals(View.VISIBLE, vendor.findViewById(R.id.details_view).getVisibility());

        // The vendor's map is marked at 150, 220; both the map and the promo image must be
        // requested over HTTPS.
        assertMarkedMap(vendor, 150, 220);
        waitForBitmap((ImageView) vendor.findViewById(R.id.promoImage));
        String requests = server.requests().toString();
        assertTrue(requests, requests.contains("/maps/1.png") && requests.contains("/vendors/401/promo.png"));
        assertFalse(server.cleartextRequests().toString().contains("promo.png"));

        started(vendor);
        // The website button opens the vendor's shop URL.
        vendor.findViewById(R.id.websiteButton).performClick();
        assertEquals("https://shop.example/galaxy-comics", shadowOf(vendor).getNextStartedActivity().getDataString());

        // Favouriting the vendor puts 401 first in my exhibits and reports goal 26 to the server.
        vendor.findViewById(R.id.addToFavoritesButton).performClick();
        assertEquals("REMOVE FAVORITE", text(vendor, R.id.addToFavoritesButton));
        assertEquals("401", DataStore.getInstance(app).getMyExhibits().get(0).getId());
        waitFor("the vendor goal", new Callable<Boolean>() {
            public Boolean call() {
                return server.completedGoals(USER, EVENT).contains("26");
            }
        });
    }

    /** A touch of the pointers at these window points (x, y, x, y …) sent through the screen. */
    private static void touch(Activity screen, int action, float... xy) {
        // Makes one pointer per x, y pair; integer division drops an odd trailing value.
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            // Pointer IDs follow index order, so index 1 in the pointer actions below is the
            // second finger, with ID 1.
            pointers[i].id = i;
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The arguments after the pointers are meta state,
        // button state, x and y precision of 1, device, edge flags, source and flags. Sending the
        // event through the activity lets the scrolling page and the map both see it.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Idles the main looper so that work posted in answer to the touch runs before the next
        // event or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void zoomedVendorMapFollowsAVerticalDragWhileThePageStays() throws Exception {
        final MainApplication app = loadEvent();
        ExhibitDetailActivity vendor = openExhibit(app, DataStore.getInstance(app).findExhibitByID("401"));
        ImageView map = (ImageView) vendor.findViewById(R.id.mapTouchImageView);
        waitForBitmap(map);
        View page = vendor.findViewById(R.id.details_view);
        // Scrolls the page so the map sits at its top and records that scroll, which the drag must
        // not change.
        page.scrollTo(0, map.getTop());
        int scrolled = page.getScrollY();
        float[] fitted = new float[9];
        // The fitted matrix is the baseline for the zoom check.
        map.getImageMatrix().getValues(fitted);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        // The map's centre in window coordinates, the space used for the dispatched events.
        float x = at[0] + map.getWidth() / 2f, y = at[1] + map.getHeight() / 2f;

        // pinch out across the map, then drag it up
        touch(vendor, MotionEvent.ACTION_DOWN, x - 40, y - 40);
        // The second finger comes down as pointer index 1, encoded in the action's index bits.
        touch(vendor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 40, y - 40, x + 40, y + 40);
        // Ten moves spread the fingers from 50 to 140 pixels off centre on each axis. Their gap
        // per axis grows from 80 at the second touch to 280, 3.5 times as wide; the check only
        // asks for more than 1.5 times the fitted scale.
        for (int d = 50; d <= 140; d += 10) {
            touch(vendor, MotionEvent.ACTION_MOVE, x - d, y - d, x + d, y + d);
        }
        touch(vendor, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 140, y - 140, x + 140, y + 140);
        touch(vendor, MotionEvent.ACTION_UP, x - 140, y - 140);
        float[] zoomed = new float[9];
        map.getImageMatrix().getValues(zoomed);
        assertTrue(zoomed[Matrix.MSCALE_Y] > fitted[Matrix.MSCALE_Y] * 1.5);

        // A one-finger drag of six 10-pixel steps moves 60 pixels up. The image's y translation
        // must drop by 60 within one pixel, and the page must keep its scroll, so the map took the
        // drag.
        touch(vendor, MotionEvent.ACTION_DOWN, x, y);
        for (int dy = 10; dy <= 60; dy += 10) {
            touch(vendor, MotionEvent.ACTION_MOVE, x, y - dy);
        }
        touch(vendor, MotionEvent.ACTION_UP, x, y - 60);
        float[] dragged = new float[9];
        map.getImageMatrix().getValues(dragged);
        assertEquals(zoomed[Matrix.MTRANS_Y] - 60, dragged[Matrix.MTRANS_Y], 1);
        assertEquals(scrolled, page.getScrollY());
    }

    @Test
    public void vendorWithoutMapPositionLoadsNoMap() throws Exception {
        final MainApplication app = loadEvent();
        Exhibit exhibit = DataStore.getInstance(app).findExhibitByID("403");
        // With x set to 0 the map must stay hidden and no map image may be fetched.
        exhibit.setX(0);
        ExhibitDetailActivity vendor = openExhibit(app, exhibit);
        ImageView map = (ImageView) vendor.findViewById(R.id.mapTouchImageView);
        assertEquals(View.GONE, map.getVisibility());
        // This vendor also shows no website button.
        assertEquals(View.GONE, vendor.findViewById(R.id.websiteButton).getVisibility());
        // Waiting for the promo image gives other image loads time to run, so the absence of a
        // /maps/ request below means something.
        waitForBitmap((ImageView) vendor.findViewById(R.id.promoImage));
        assertNull(map.getDrawable());
        assertFalse(server.requests().toString().contains("/maps/"));
    }
}
