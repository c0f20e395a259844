package com.velnotra.saltlakecomiccon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.LoginActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    /**
     * Application context used to reach shared preferences, DataStore, EventStyleStore and the
     * files directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherLoadsTheEventAndOpensTheSpringboard() throws Exception {
        // Final because the anonymous Callable below reads it.
        final LoadShowData loader = launch();
        Intent next = waitForNextActivity(loader);
        assertEquals(SpringBoardActivity.class.getName(), next.getComponent().getClassName());
        // Logged requests read "METHOD host path", so both the style and the data of event 8839
        // must have been fetched.
        assertTrue(server.requests().contains("GET feed.example /mobileApp/eventStyle/8839"));
        assertTrue(server.requests().contains("GET feed.example /mobileApp/eventData/8839"));
        // The launcher records the chosen event in the "com.growtix.gather" preferences under
        // "selected_event".
        assertEquals("8839", app.getSharedPreferences("com.growtix.gather", Context.MODE_PRIVATE).getString("selected_event", null));
        // The springboard intent can appear before parsing ends, so the test waits for stored data
        // and then for the loader to finish.
        waitForData();
        waitFor("the loader to close", new Callable<Boolean>() {
            public Boolean call() {
                return loader.isFinishing();
            }
        });
    }

    @Test
    public void theSpringboardOpensOnceTheDataIsParsed() throws Exception {
        // Kept so the real executor can be restored in the finally block.
        Executor executor = ReflectionHelpers.getStaticField(AsyncTask.class, "sDefaultExecutor");
        // background work starts late, as on a slow device
        ReflectionHelpers.setStaticField(AsyncTask.class, "sDefaultExecutor", (Executor) task -> new Thread(() -> {
            // Each task gets its own thread and runs 300 ms later; an interrupt during the sleep
            // drops the task without running it.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        }).start());
        try {
            waitForNextActivity(launch());
            // Asserts ordering: even with the delay, the data counts as current once the
            // springboard has been started.
            assertFalse(DataStore.getInstance(app, "8839").needUpdate());
        } finally {
            // Restored even if an assertion fails, so later tests use the normal executor.
            ReflectionHelpers.setStaticField(AsyncTask.class, "sDefaultExecutor", executor);
        }
    }

    @Test
    public void noConnectionOffersTryAgain() throws Exception {
        // Stopped before launch so the first style request fails.
        StandInServer.stop();
        LoadShowData loader = launch();
        AlertDialog dialog = waitForDialog("No Internet Connection");

        // start() hands back a new server, so the field is reassigned before the retry reaches it.
        server = StandInServer.start();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SpringBoardActivity.class.getName(), waitForNextActivity(loader).getComponent().getClassName());
        waitForData();
    }

    @Test
    public void styleErrorAnswerOffersTryAgain() throws Exception {
        // A style error answer brings the same dialog title as no connection; the loader is built
        // directly, without the launcher.
        MainApplication.getInstance().current_event_id = "9120";   // no style on the server: 404
        Robolectric.buildActivity(LoadShowData.class).setup();
        waitForDialog("No Internet Connection");
    }

    @Test
    public void dataFailureOffersCancel() throws Exception {
        // With a style already stored, the stopped server makes the data load fail, which shows
        // "Data Failed to Load" rather than the no-connection dialog.
        cacheStyle(false);
        StandInServer.stop();
        LoadShowData loader = launch();
        AlertDialog dialog = waitForDialog("Data Failed to Load");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs queued main-looper work so the cancel takes effect before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.isFinishing());
        // Cancel closes the loader and starts nothing.
        assertEquals(null, shadowOf(loader).getNextStartedActivity());
    }

    @Test
    public void dataFailureTryAgainOpensTheSpringboard() throws Exception {
        cacheStyle(false);
        StandInServer.stop();
        LoadShowData loader = launch();
        AlertDialog dialog = waitForDialog("Data Failed to Load");

        server = StandInServer.start();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SpringBoardActivity.class.getName(), waitForNextActivity(loader).getComponent().getClassName());
        waitForData();
    }

    @Test
    public void socialLoginStyleOpensLogin() throws Exception {
        // SOCIAL_LOGIN true sends the loader to LoginActivity instead of the springboard.
        cacheStyle(true);
        LoadShowData loader = launch();
        assertEquals(LoginActivity.class.getName(), waitForNextActivity(loader).getComponent().getClassName());
        waitForData();
    }

    @Test
    public void notificationOpensTheDashboardWithFreshData() throws Exception {
        // (the notification stays: the Play services check answers "missing" here)
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("notificationID", 42).putExtra("selectedEventID", "8839");
        // The notification extras route MainActivity straight to the dashboard, with no loader or
        // springboard.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertEquals(DashboardActivity.class.getName(), waitForNextActivity(main).getComponent().getClassName());
        assertTrue(server.requests().contains("GET feed.example /mobileApp/eventData/8839"));
        // A non-empty schedule shows the data was fetched and parsed, not just requested.
        assertTrue(DataStore.getInstance(app, "8839").getFullSchedule().size() > 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationWithAnEarlierLoaderOnTheStackOpensOneDashboard() throws Exception {
        StandInServer.stop();
        // The earlier activity fails with no server and is paused and stopped, as if left behind
        // on the stack.
        ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
        final TextView text = (TextView) earlier.get().findViewById(R.id.loadingText);
        waitFor("the error text", () -> text.getText().toString().startsWith("Unable to load data"));
        earlier.pause().stop();

        server = StandInServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), waitForNextActivity(main).getComponent().getClassName());
        // Polls AsyncTask's pool until idle so any late parse from the earlier activity has run
        // before it is checked.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("every parse", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the new MainActivity may open a dashboard.
        assertNull(shadowOf(earlier.get()).getNextStartedActivity());
    }

    @Test
    public void notificationLoadErrorShowsTextOrFallsBackToOldData() throws Exception {
        StandInServer.stop();
        final MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView text = (TextView) empty.findViewById(R.id.loadingText);
        waitFor("the error text", new Callable<Boolean>() {
            public Boolean call() {
                return text.getText().toString().startsWith("Unable to load data");
            }
        });
        // On failure the spinner is hidden, the error text shown, and nothing started.
        assertEquals(View.GONE, empty.findViewById(R.id.loadingSpinner).getVisibility());
        assertEquals(null, shadowOf(empty).getNextStartedActivity());

        // data saved two hours ago, then no connection
        server = StandInServer.start();
        // Real data is fetched and stored, then every file is aged by 7200000 ms, two hours.
        DataStore.getInstance(app, "8839").readDataResponse(app, fetchJson("https://feed.example/mobileApp/eventData/8839"), true);
        for (File file : app.getFilesDir().listFiles()) {
            file.setLastModified(System.currentTimeMillis() - 7200000);
        }
        // With DataStore cleared and the server stopped, the next activity has only the aged files
        // to go on.
        DataStore.clear();
        StandInServer.stop();
        MainActivity stale = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), waitForNextActivity(stale).getComponent().getClassName());
        // The double space is matched exactly as the toast text.
        assertEquals("Error updating data,  please check your connection", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the launcher and the loader it opens. */
    private LoadShowData launch() throws Exception {
        // The next activity must be LoadShowData; it is built with that same intent so its extras
        // carry over.
        MainGather gather = Robolectric.buildActivity(MainGather.class).setup().get();
        Intent load = waitForNextActivity(gather);
        assertEquals(LoadShowData.class.getName(), load.getComponent().getClassName());
        return Robolectric.buildActivity(LoadShowData.class, load).setup().get();
    }

    /** A style of event 8839 stored by an earlier start (within the hour), login on or off. */
    private void cacheStyle(boolean socialLogin) throws Exception {
        // Gson parses nested objects as maps, hence the cast on the next line before SOCIAL_LOGIN
        // is overwritten and the style saved.
        Map<String, Object> style = fetchJson("https://feed.example/mobileApp/eventStyle/8839");
        ((Map<String, Object>) style.get("ConsumerApp")).put("SOCIAL_LOGIN", socialLogin);
        EventStyleStore.getInstance(app).setEventStyleData("8839", style);
        EventStyleStore.getInstance(app).saveStyleData(app);
    }

    private void waitForData() throws Exception {
        waitFor("the event data", new Callable<Boolean>() {
            public Boolean call() {
                // Condition polled until DataStore reports stored data.
                return DataStore.getInstance(app, "8839").hasData();
            }
        });
    }

    private static AlertDialog waitForDialog(final String title) throws Exception {
        waitFor("the dialog " + title, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Matches only a showing dialog whose title equals the expected one; the latest
                // dialog is read again for the return.
                return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString());
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static Map<String, Object> fetchJson(String url) throws Exception {
        // Synchronous call on the test thread; needs the server running.
        String body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        // Gson turns JSON numbers into Double for Object-typed values.
        return new Gson().fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
    }
}
