package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.kr4.simplenetworking.JSONNetworkLoader;
import com.squareup.picasso.Picasso;
import com.velnotra.saltlakecomiccon.store.BadgeStore;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.UserStore;
import com.velnotra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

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
}
