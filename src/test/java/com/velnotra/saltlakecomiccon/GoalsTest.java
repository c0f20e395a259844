/*
 * Tests of the Goals helper. Completing a goal by type or by promo code starts the confetti screen
 * from the application and adds the goal's points to MainApplication.point_total. It also saves
 * the user through UserStore and reports the goal to the test server, which keeps its own point
 * total. A goal already completed, an unknown code or a missing user must change nothing. The last
 * test posts a scavenger find straight to the server, then checks that getScavengerCompleted
 * merges it into the app's completed goals and the saved user.
 */
package com.velnotra.saltlakecomiccon;

import android.content.Intent;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.ConfettiActivity;
import com.velnotra.saltlakecomiccon.api.GoalsAPI;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.UserStore;
import com.velnotra.saltlakecomiccon.utils.Goals;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoalsTest extends AppTestCase {

    private MainApplication app;

    /** The event loaded and the demo user logged in. */
    private void loadAsDemoUser() throws Exception {
        logIn("501");
        openSpringBoard();
        app = MainApplication.getInstance();
    }

    /**
     * Goals starts activities from the application, so the intents are read from the application's
     * shadow rather than an activity's.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Server updates arrive asynchronously, so this polls the server's total for user 501 at event
     * 8839 until it equals points.
     */
    private void waitForServerPoints(final int points) throws Exception {
        waitFor("the server's points", new Callable<Boolean>() {
            public Boolean call() {
                return server.points("501", "8839") == points;
            }
        });
    }

    @Test
    public void goalShowsConfettiAddsPointsSavesTheUserAndReports() throws Exception {
        loadAsDemoUser();
        // Type 12 completes goal 26, "Window Shopper", worth 15 points.
        new Goals().processGoalWithType(12);

        Intent confetti = nextStarted();
        assertEquals(ConfettiActivity.class.getName(), confetti.getComponent().getClassName());
        assertTrue((confetti.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);   // started from the application
        ConfettiActivity screen = Robolectric.buildActivity(ConfettiActivity.class, confetti).setup().get();
        assertEquals("Goal Complete!\nWindow Shopper\nYou earned 15 points!",
                ((TextView) screen.findViewById(R.id.confetti_message)).getText().toString());
        screen.findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());

        assertEquals(15, app.point_total);
        // The in-memory user is cleared before loadUserFromDisk so that the values checked come
        // from what was saved.
        app.user = null;
        User saved = UserStore.getInstance(app).loadUserFromDisk(app);
        assertEquals(15, saved.points);
        assertTrue(saved.completed.contains("26"));
        // The server's total is checked apart from the app's: it must reach 25 while the app's
        // total is 15.
        waitForServerPoints(25);
        assertTrue(server.completedGoals("501", "8839").contains("26"));
    }

    @Test
    public void promoCodeCountsOnceAndUnknownCodesFail() throws Exception {
        loadAsDemoUser();
        // Goal 28 is a second open type 9 goal with a different word, so each code is checked
        // against two goals.
        Map<String, Object> other = new HashMap<>(Map.of("id", "28", "type", "9", "name", "Other Word", "value", "NUFF", "points", "5"));
        DataStore.getInstance(app).getGoals().add(new Goal(other));   // a second open promo goal
        Goals goals = new Goals();
        // An unknown code returns false and starts no screen.
        assertFalse(goals.processPromoCode("SHAZAM"));
        assertNull(nextStarted());

        // Matching ignores case: "excelsior" completes goal 27, "Secret Word", for 40 points.
        assertTrue(goals.processPromoCode("excelsior"));
        assertEquals("Goal Complete!\nSecret Word\nYou earned 40 points!", nextStarted().getStringExtra("message"));
        assertEquals(40, app.point_total);
        waitForServerPoints(50);
        assertTrue(server.completedGoals("501", "8839").contains("27"));

        // The code of a completed goal fails the second time, with no screen and no points.
        assertFalse(goals.processPromoCode("EXCELSIOR"));
        assertNull(nextStarted());
        assertEquals(40, app.point_total);
    }

    @Test
    public void metaGoalsWaitForTheirTotalAndGoalsCountOnce() throws Exception {
        loadAsDemoUser();
        Goals goals = new Goals();
        DataStore store = DataStore.getInstance(app);
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("1005"), app);
        goals.processGoalWithType(4);   // the open three-item goal leaves the one-item goal counting
        assertEquals("Goal Complete!\nPlan Ahead\nYou earned 25 points!", nextStarted().getStringExtra("message"));

        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("1006"), app);
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("1009"), app);
        goals.processGoalWithType(4);
        // With three picks in the schedule, "Packed Schedule" completes for 50 more points.
        assertEquals("Goal Complete!\nPacked Schedule\nYou earned 50 points!", nextStarted().getStringExtra("message"));

        goals.processGoalWithType(11);
        assertEquals("Goal Complete!\nFan Favourite\nYou earned 15 points!", nextStarted().getStringExtra("message"));
        // 25 + 50 + 15 = 90, and a second type 11 call adds nothing.
        assertEquals(90, app.point_total);
        goals.processGoalWithType(11);
        assertNull(nextStarted());
        assertEquals(90, app.point_total);
    }

    @Test
    public void noUserNoGoals() throws Exception {
        loadAsDemoUser();
        // With no user, no goal is processed, no screen starts and no points are added.
        app.user = null;
        new Goals().processGoalWithType(12);
        assertFalse(new Goals().processPromoCode("EXCELSIOR"));
        assertNull(nextStarted());
        assertEquals(0, app.point_total);
    }

    @Test
    public void scavengerSyncMergesOnlyTheServersFinds() throws Exception {
        logIn("501");
        app = MainApplication.getInstance();
        app.current_event_id = "8839";
        // A separate Retrofit client records scavenger find 31 for user 501 at event 8839 directly
        // on the server, so only the sync can bring it into the app.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://purchase.tickets.example")
                .addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(GoalsAPI.AddScavenger.class).addScavenger("8839", "501", "31").execute();

        // The sync is asynchronous, so the test waits for 31 to appear in completed_goals; 21 must
        // stay out because the server never had it.
        new Goals().getScavengerCompleted();
        waitFor("the server's finds", new Callable<Boolean>() {
            public Boolean call() {
                return app.completed_goals.contains("31");
            }
        });
        assertFalse(app.completed_goals.contains("21"));
        app.user = null;
        // The merged find is also saved with the user on disk.
        assertTrue(UserStore.getInstance(app).loadUserFromDisk(app).completed.contains("31"));
    }
}
