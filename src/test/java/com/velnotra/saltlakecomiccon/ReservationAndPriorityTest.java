/*
 * Drives the panel reservation and priority queue screens against the test server, checking the
 * used/limit counters, which rows offer a button, and what the server records. Each test first
 * calls springboard, which signs a user in and activates the first badge so the badge's limits are
 * set. It then either taps a springboard button through open or builds the screen directly with
 * Robolectric. Screens fill in after their downloads finish, so counter checks poll through
 * waitForText. The static helpers open, row, text and shown are reused by ScavengerHuntTest. The
 * last tests cover PriorityItem's grouping of times into days, empty lists, and the warning shown
 * when the server is stopped.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PriorityActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ReservationActivity;
import com.velnotra.saltlakecomiccon.model.PriorityItem;
import com.velnotra.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReservationAndPriorityTest extends AppTestCase {

    /**
     * Signs the user in as LoginActivity stores it, loads the event through the launcher and
     * opens the springboard with the style's badge made active from its row.
     */
    static SpringBoardActivity springboard(String userId) throws Exception {
        logIn(userId);
        SpringBoardActivity board = openSpringBoard();
        // Activating the badge sets the limits the screens read: SpringBoardTest shows it sets
        // total_reservations to "3" and total_priority to "2", which is why the tests expect "0/3"
        // and "0/2".
        row((ListView) board.findViewById(R.id.badge_list), 0).findViewById(R.id.activate_badge).performClick();
        return board;
    }

    /** Taps the springboard button with this title and starts the screen it opens. */
    static <T extends Activity> T open(SpringBoardActivity board, String title, Class<T> screen) throws Exception {
        ViewGroup buttons = (ViewGroup) board.findViewById(R.id.springboard_buttons);
        // Every child is checked with no early exit, and each is cast to Button, so a non-Button
        // child in this container makes the cast throw.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(title)) buttons.getChildAt(i).performClick();
        }
        // Checking the started class before building the screen makes a wrong or missing button
        // fail here, not later as a missing view.
        Intent intent = waitForNextActivity(board);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list's row as its adapter draws it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row on each call, so after any click
        // the tests call row again to see the new state.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The view under the id must be a TextView, or the cast throws.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Each poll reads the view through the current decor view, so text set after the screen's
     * download finishes is seen; the first waitFor argument only labels the wait.
     */
    static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(text, () -> text.equals(text(activity.getWindow().getDecorView(), id)));
    }

    @Test
    public void reservesAndCancelsAPanelAgainstTheBadgeTotal() throws Exception {
        ReservationActivity screen = open(springboard("501"), "Panel Reservations", ReservationActivity.class);
        waitForText(screen, R.id.reserved_panel_total, "0/3");
        ListView list = (ListView) screen.findViewById(R.id.reservation_item_table);
        // The event has four panels, and row 0 is the first one.
        assertEquals(4, list.getCount());
        View opening = row(list, 0);
        assertEquals("Opening Ceremony", text(opening, R.id.product_name));
        assertEquals("RESERVE", text(opening, R.id.product_button));

        opening.findViewById(R.id.product_button).performClick();
        waitForText(screen, R.id.reserved_panel_total, "1/3");
        // The server records the reservation under event 8839 and panel 1001, with user 501 as its
        // only entry.
        assertEquals(List.of("501"), server.panelReservations("8839", "1001"));
        // The row is fetched again because the earlier view was built before the reservation and
        // still shows RESERVE.
        View booked = row(list, 0);
        assertEquals("CANCEL", text(booked, R.id.product_button));

        booked.findViewById(R.id.product_button).performClick();
        waitForText(screen, R.id.reserved_panel_total, "0/3");
        assertTrue(server.panelReservations("8839", "1001").isEmpty());
    }

    @Test
    public void fullPanelsAndAReachedLimitOfferNoReserveButton() throws Exception {
        springboard("501");
        // The springboard's badge total, as a badge with a capacity of one would set it.
        MainApplication.getInstance().total_reservations = "1";
        ReservationActivity screen = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        waitForText(screen, R.id.reserved_panel_total, "0/1");
        ListView list = (ListView) screen.findViewById(R.id.reservation_item_table);
        assertEquals("Closing Q&A with Alex Rivera", text(row(list, 3), R.id.product_name));
        assertTrue(!shown(row(list, 3), R.id.button_area));   // full
        // Row 3's hidden-button view is reused for open row 1; the adapter has to make the button
        // area visible again instead of keeping the recycled state.
        assertTrue(shown(list.getAdapter().getView(1, row(list, 3), list), R.id.button_area));   // the full row's view reused
        assertTrue(!shown(row(list, 1), R.id.image_area));     // mode 1 hides the image

        // Reserving row 1 uses the single place, so the counter goes from 0/1 to 1/1.
        row(list, 1).findViewById(R.id.product_button).performClick();
        waitForText(screen, R.id.reserved_panel_total, "1/1");
        assertTrue(shown(row(list, 1), R.id.button_area));     // the booked one can still cancel
        // Once the limit is reached, unbooked rows lose their button, while the booked row keeps
        // it so it can still be cancelled.
        assertTrue(!shown(row(list, 0), R.id.button_area));    // limit reached
        assertTrue(!shown(row(list, 2), R.id.button_area));
    }

    @Test
    public void booksAPriorityTimePickedByDayAndTime() throws Exception {
        PriorityActivity screen = open(springboard("501"), "Priority Queue", PriorityActivity.class);
        // The badge's priority limit of 2 gives "0/2".
        waitForText(screen, R.id.priority_total, "0/2");
        ListView list = (ListView) screen.findViewById(R.id.priority_item_table);
        assertEquals("Voices Behind the Animation", text(row(list, 1), R.id.product_name));

        // The row button opens the day selector instead of booking right away; the selector lists
        // days first, then the chosen day's times.
        row(list, 1).findViewById(R.id.product_button).performClick();
        assertTrue(shown(screen.getWindow().getDecorView(), R.id.day_selector));
        ListView picker = (ListView) screen.findViewById(R.id.date_selector_list);
        // The first click on picker row 1 chooses the second day, and the list then holds that
        // day's times. The second click on row 1 books the 9:30AM slot, shown with 0 of 15 places
        // taken.
        row(picker, 1).performClick();
        assertEquals("9:30AM 10:00AM (0/15)", text(row(picker, 1), R.id.textRowText));
        row(picker, 1).performClick();

        waitForText(screen, R.id.priority_total, "1/2");
        assertEquals(List.of("501"), server.queueBookings("8839", "q203"));
        // Booking closes the selector, and the booked time is appended to the row's description.
        assertTrue(!shown(screen.getWindow().getDecorView(), R.id.day_selector));
        assertTrue(text(row(list, 1), R.id.product_description).endsWith("9:30AM - 10:00AM"));
    }

    @Test
    public void queueTimesAreGroupedByDayInOrderAndFullOnesCannotBeBooked() throws Exception {
        springboard("501");
        PriorityActivity screen = Robolectric.buildActivity(PriorityActivity.class).setup().get();
        waitForText(screen, R.id.priority_total, "0/2");
        ListView list = (ListView) screen.findViewById(R.id.priority_item_table);
        // Row 2 has no open time, so it gets no button; reusing its view for row 1 must show the
        // button again.
        assertTrue(!shown(row(list, 2), R.id.button_area));   // every time of it is full
        assertTrue(shown(list.getAdapter().getView(1, row(list, 2), list), R.id.button_area));   // its view reused

        row(list, 1).findViewById(R.id.product_button).performClick();
        ListView picker = (ListView) screen.findViewById(R.id.date_selector_list);
        // Before a day is chosen, the picker holds one row per day: two here.
        assertEquals(2, picker.getCount());
        // The expected labels are built from server.firstDay(), so the test follows the server's
        // dates and does not depend on the day it runs. The US locale fixes the month and weekday
        // names.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US);
        assertEquals(server.firstDay().format(day), text(row(picker, 0), R.id.textRowText));
        assertEquals(server.firstDay().plusDays(1).format(day), text(row(picker, 1), R.id.textRowText));
        row(picker, 1).performClick();
        assertEquals(2, picker.getCount());
        // 14 of 15 places taken still counts as open and is shown without the FULL prefix.
        assertEquals("9:00AM 9:30AM (14/15)", text(row(picker, 0), R.id.textRowText));

        // Row 0's first day has a full time at position 1, following an open one at position 0.
        row(list, 0).findViewById(R.id.product_button).performClick();
        row(picker, 0).performClick();
        assertEquals(2, picker.getCount());
        // Reusing the open slot's view for the full slot checks that the adapter adds the FULL
        // prefix and drops the count on a recycled row.
        View full = picker.getAdapter().getView(1, row(picker, 0), picker);   // an open slot's view reused
        assertEquals("[FULL] 1:20PM 1:40PM", text(full, R.id.textRowText));
        full.performClick();
        // Clicking a full time starts no booking, so the loading icon stays hidden.
        assertTrue(!shown(screen.getWindow().getDecorView(), R.id.loading_icon));

        // groups that repeat a day: each time goes to its own day
        List<List<Map>> groups = List.of(List.of(slot("Fri", "a")), List.of(slot("Fri", "b")), List.of(slot("Sat", "c")));
        PriorityItem item = new PriorityItem(new HashMap<>(Map.of("days", groups)));
        // Traced: groups a and b both carry "Fri" and end up in the same day, with a at 0 and b at
        // 1; c alone makes "Sat". That gives two days.
        assertEquals(2, item.queue_days.size());
        assertEquals("b", item.queue_days.get(0).queue_times.get(1).id);
        assertEquals("c", item.queue_days.get(1).queue_times.get(0).id);
    }

    /**
     * Only day and id vary; the times, counts and full flag are fixed, because the grouping test
     * only reads ids. Map.of gives an immutable map.
     */
    private static Map<String, Object> slot(String day, String id) {
        return Map.of("day", day, "id", id, "start", "9:00AM", "end", "9:30AM", "full", false, "total", "5", "queued", "1");
    }

    @Test
    public void emptyListsAndFailedDownloads() throws Exception {
        springboard("501");
        // With an event that has no panels or queue, the counters still show the badge's limits,
        // because those come from the badge, not from the lists.
        MainApplication.getInstance().current_event_id = "9999";   // an event with no panels or queue
        ReservationActivity reservations = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        PriorityActivity priority = Robolectric.buildActivity(PriorityActivity.class).setup().get();
        waitForText(reservations, R.id.reserved_panel_total, "0/3");
        waitForText(priority, R.id.priority_total, "0/2");
        assertEquals(0, ((ListView) reservations.findViewById(R.id.reservation_item_table)).getCount());
        assertEquals(0, ((ListView) priority.findViewById(R.id.priority_item_table)).getCount());
        // An empty list is not a failure, so no warning is shown.
        assertTrue(!shown(reservations.getWindow().getDecorView(), R.id.warning_message));

        // Screens built while the server is stopped must show the warning once their downloads
        // fail.
        StandInServer.stop();
        try {
            final ReservationActivity failedReservations = Robolectric.buildActivity(ReservationActivity.class).setup().get();
            final PriorityActivity failedPriority = Robolectric.buildActivity(PriorityActivity.class).setup().get();
            waitFor("the warnings", () -> shown(failedReservations.getWindow().getDecorView(), R.id.warning_message)
                    && shown(failedPriority.getWindow().getDecorView(), R.id.warning_message));
        } finally {
            // The finally block restarts the server even when the wait fails, and it reassigns the
            // shared server field to the new instance.
            server = StandInServer.start();
        }
    }
}
