package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.kr4.simplenetworking.JSONNetworkLoader;
import com.squareup.picasso.Picasso;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.store.BadgeStore;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.UserStore;
import com.velnotra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs and starts each test from its data files;
 * the statics that outlive one test in the sandbox are cleared after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
        server.reset();
    }

    @After
    public void clearStatics() throws Exception {
        // Answers still on their way belong to this test: they arrive here, not in the next one.
        final long until = System.currentTimeMillis() + 500;
        waitFor("late answers", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(JSONNetworkLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(UserStore.class, "instance", null);
        ReflectionHelpers.setStaticField(EventStyleStore.class, "instance", null);
        ReflectionHelpers.setStaticField(BadgeStore.class, "instance", null);
        ReflectionHelpers.setStaticField(EventConfiguration.class, "instance", null);
        ReflectionHelpers.setStaticField(DataStore.class, "instanceMap", null);
        DataStore.currentEventID = null;
    }

    /** Lets the main looper and the network threads run until the condition holds (20 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start the next screen and returns its intent. */
    public static Intent waitForNextActivity(final Activity activity) throws Exception {
        waitFor("the next screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Launches the app (MainGather, then LoadShowData) and waits until the loader's background
     * parse of the event data has ended; returns the intent of the screen the loader opened.
     */
    public static Intent launchAndLoad() throws Exception {
        MainGather gather = Robolectric.buildActivity(MainGather.class).setup().get();
        LoadShowData loader = Robolectric.buildActivity(LoadShowData.class, waitForNextActivity(gather)).setup().get();
        Intent next = waitForNextActivity(loader);
        final MainApplication app = MainApplication.getInstance();
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the event data", new Callable<Boolean>() {
            public Boolean call() {
                // readDataResponse ends by stamping the update time; then the loader's task ends
                return !DataStore.getInstance(app).needUpdate() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
        });
        return next;
    }

    /** Starts the app from the launcher through the loader to the springboard, as a user does. */
    public static SpringBoardActivity openSpringBoard() throws Exception {
        return Robolectric.buildActivity(SpringBoardActivity.class, launchAndLoad()).setup().get();
    }

    /** Stores a logged-in user the way LoginActivity does. */
    public static void logIn(String id) {
        MainApplication app = MainApplication.getInstance();
        app.user_id = id;
        UserStore.setPreviousUserID(id, app);
        User user = UserStore.getInstance(app).getUser();
        user.setId(id);
        UserStore.getInstance(app).saveUser(app);
    }
}
