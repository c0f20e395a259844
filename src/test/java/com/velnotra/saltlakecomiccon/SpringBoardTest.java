/*
 * Tests the springboard screen: the event name and the screen each button starts, badge activation
 * and deletion with the reservation and priority limits they set, and the logo shown on a later
 * launch. It also checks that the server's completed goals are merged into the stored user, and
 * covers the purchase and badge activation web pages. tap finds a button by its title and returns
 * the started intent together with its request code; it throws an AssertionError when no button
 * has that title. The activation page must finish with RESULT_OK only at its completion address.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.ActivateBadgeActivity;
import com.velnotra.saltlakecomiccon.activities.EpicManageActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PriorityActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ReservationActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScavengerHuntActivity;
import com.velnotra.saltlakecomiccon.listadapters.BadgeListAdapter;
import com.velnotra.saltlakecomiccon.model.Badge;
import com.velnotra.saltlakecomiccon.store.UserStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.velnotra.saltlakecomiccon.ScheduleTest.waitForBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpringBoardTest extends AppTestCase {

    /** Taps the springboard button with this title and returns the intent it started. */
    static ShadowActivity.IntentForResult tap(SpringBoardActivity board, String title) {
        ViewGroup buttons = (ViewGroup) board.findViewById(R.id.springboard_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (button.getText().toString().equals(title)) {
                button.performClick();
                // The ...ForResult variant also gives the request code, which is -1 for a screen
                // started without asking for a result.
                return shadowOf(board).getNextStartedActivityForResult();
            }
        }
        throw new AssertionError("no button " + title);
    }

    @Test
    public void showsTheEventAndEachButtonOpensItsScreen() throws Exception {
        SpringBoardActivity board = openSpringBoard();
        assertEquals("Salt Lake Comic Con", ((TextView) board.findViewById(R.id.event_name)).getText().toString());

        ViewGroup buttons = (ViewGroup) board.findViewById(R.id.springboard_buttons);
        List<String> opened = new ArrayList<>();
        // Each button is clicked in layout order. The expected list below has two dashboard
        // buttons, and only badge activation is started with a request code, so the springboard
        // receives its result.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            ShadowActivity.IntentForResult started = shadowOf(board).getNextStartedActivityForResult();
            opened.add(started.intent.getComponent().getClassName() + ":" + started.requestCode);
        }
        assertEquals(Arrays.asList(
                DashboardActivity.class.getName() + ":-1", DashboardActivity.class.getName() + ":-1",
                PurchaseDetailActivity.class.getName() + ":-1", EpicManageActivity.class.getName() + ":-1",
                ReservationActivity.class.getName() + ":-1", PriorityActivity.class.getName() + ":-1",
                ScavengerHuntActivity.class.getName() + ":-1",
                ActivateBadgeActivity.class.getName() + ":" + SpringBoardActivity.ACTIVATE_BADGE_REQUEST_CODE),
                opened);
    }

    @Test
    public void badgeListActivatesAndDeletes() throws Exception {
        SpringBoardActivity board = openSpringBoard();
        MainApplication app = MainApplication.getInstance();
        ListView list = (ListView) board.findViewById(R.id.badge_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("3-Day Fast Pass Badge - 7001", ((TextView) row.findViewById(R.id.badge_name)).getText().toString());
        // Before activation the reservation total is "0"; activating the badge sets it to "3" and
        // the priority total to "2".
        assertEquals("0", app.total_reservations);

        row.findViewById(R.id.activate_badge).performClick();
        assertEquals("Active badge: 3-Day Fast Pass Badge", ((TextView) board.findViewById(R.id.active_badge)).getText().toString());
        assertEquals("3", app.total_reservations);
        assertEquals("2", app.total_priority);

        // a row reused for a badge without art shows none
        Badge art = new Badge(null);
        art.setShortKey("7002");
        art.setImagePath("https://cdn.example/media/badges/7002.png");
        BadgeListAdapter badges = new BadgeListAdapter(board, Arrays.asList(art, (Badge) list.getAdapter().getItem(0)));
        View reused = badges.getView(0, null, list);
        waitForBitmap((ImageView) reused.findViewById(R.id.badge_art));
        // Reusing the art row for the real badge must clear the image instead of keeping the
        // earlier bitmap.
        assertNull(((ImageView) badges.getView(1, reused, list).findViewById(R.id.badge_art)).getDrawable());

        // Deleting the only badge empties the list, clears the active badge and resets both totals
        // to "0".
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_badge).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No active badge", ((TextView) board.findViewById(R.id.active_badge)).getText().toString());
        assertEquals("0", app.total_reservations);
        assertEquals("0", app.total_priority);

        // A new springboard built from the same intent still has no badges, so the deletion was
        // stored and not only held in memory.
        SpringBoardActivity again = Robolectric.buildActivity(SpringBoardActivity.class, board.getIntent()).setup().get();
        assertEquals(0, ((ListView) again.findViewById(R.id.badge_list)).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void secondLaunchShowsTheSavedLogo() throws Exception {
        openSpringBoard();
        clearStatics();   // the app closed: its stores are gone, its files kept
        SpringBoardActivity board = openSpringBoard();
        // The second springboard shows a logo even though the stores were cleared, so it must come
        // from the file saved by the first launch.
        assertNotNull(((ImageView) board.findViewById(R.id.event_logo)).getDrawable());
    }

    @Test
    public void onResumeMergesTheServersCompletedGoals() throws Exception {
        logIn("501");
        openSpringBoard();
        waitFor("the server's completed goals", new Callable<Boolean>() {
            public Boolean call() {
                return MainApplication.getInstance().completed_goals.contains("21");
            }
        });
        // With the in-memory user cleared, the user is read from disk, so finding goal 21 there
        // shows the merged goals were written to storage.
        MainApplication.getInstance().user = null;
        assertTrue(UserStore.getInstance(MainApplication.getInstance()).loadUserFromDisk(MainApplication.getInstance()).completed.contains("21"));
    }

    @Test
    public void purchaseLoadsTheEventsPage() throws Exception {
        Intent intent = tap(openSpringBoard(), "Buy Tickets").intent;
        PurchaseDetailActivity purchase = Robolectric.buildActivity(PurchaseDetailActivity.class, intent).setup().get();
        WebView web = (WebView) purchase.findViewById(R.id.purchaseWebView);
        // The purchase screen loads the event's ticket page in its WebView as soon as it is set
        // up.
        assertEquals("https://purchase.ticketing.example/e/slcc", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void activationPageReturnsOkAtTheCompletionAddress() throws Exception {
        SpringBoardActivity board = openSpringBoard();
        Intent intent = tap(board, "Activate Badge").intent;
        ActivateBadgeActivity page = Robolectric.buildActivity(ActivateBadgeActivity.class, intent).setup().get();
        assertEquals("Activate Badge", ((TextView) page.findViewById(R.id.headerTitle)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.customWebView);
        assertEquals("https://purchase.ticketing.example/e/slcc/activate", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The completion check is an exact match: the same address without the trailing slash
        // leaves the page open, and only the exact address finishes it with RESULT_OK.
        client.onPageStarted(web, "https://www.growtix.com", null);
        assertFalse(page.isFinishing());
        client.onPageStarted(web, "https://www.growtix.com/", null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
