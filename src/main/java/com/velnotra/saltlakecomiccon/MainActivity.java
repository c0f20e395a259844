/*
 * Startup screen that decides whether event data must be fetched before the dashboard opens.
 * onCreate cancels the notification that launched it and may switch the selected event. onResume
 * asks the DataStore whether an update is needed; if so, it registers as listener and starts a
 * JSON GET whose request ID carries the event ID. JSONLoaded parses the reply on a background task
 * and then forwards to the dashboard, while JSONError falls back to a cached schedule or shows a
 * retry message. Every route to the dashboard goes through sendToDashboard, which finishes this
 * activity.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import java.lang.reflect.Type;
import java.util.Map;

public class MainActivity extends Activity implements JSONNetworkListener {

    private static final String TAG = "MainActivity";
    private static final String REQUEST_ID_LOAD_DATA_PREFIX = "REQUEST_ID_LOAD_DATA_";

    private TextView loadingText;
    private View loadingSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so 0 means the screen was not opened
        // from a notification; the value is null only when there are no extras.
        Integer notifyID = extras == null ? null : extras.getInt("notificationID");
        String selectedEventID = extras == null ? null : extras.getString("selectedEventID");
        // A result of 0 means Play Services is available, and the notification is cancelled only
        // then and only when a non-zero ID came in.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == 0 && // Google Play Services
                notifyID != null && notifyID != 0) { // From Notification
            extras.remove("notificationID");
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notifyID);
        }
        if (selectedEventID != null) {
            // Override default selected event
            EventConfiguration.getInstance(this).setSelectedEventID(selectedEventID);
        }

        loadingText = (TextView) findViewById(R.id.loadingText);
        loadingSpinner = findViewById(R.id.loadingSpinner);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The returned instance is unused; the call only obtains the shared configuration with
        // this context before the checks below.
        EventConfiguration.getInstance(this);

        // The spinner is shown on every resume because JSONError may have hidden it; coming back
        // to this screen retries the load.
        loadingSpinner.setVisibility(View.VISIBLE);
        if (DataStore.getInstance(this).needUpdate()) {
            loadingText.setText("Loading, Please wait...");
            // Registration comes before executeGet so the reply can reach this activity.
            JSONNetworkLoader.getInstance().registerListener(this);
            String dataURL = EventConfiguration.getInstance(this).getSelectedEventDataURL();

            // The TypeToken keeps the generic Map<String, Object> type, so Gson parses the reply
            // into a plain map rather than a model class.
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            // Example: event ID 42 gives REQUEST_ID_LOAD_DATA_42, and JSONLoaded strips the prefix
            // to get back 42.
            String requestID = REQUEST_ID_LOAD_DATA_PREFIX + EventConfiguration.getInstance(this).getSelectedEventID();
            JSONNetworkLoader.getInstance().executeGet(getContainerTag(), requestID, dataURL, type);
        } else {
            // go to dashboard
            sendToDashboard(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A paused loader leaves the answers to the one in front, so one tap opens one dashboard.
        JSONNetworkLoader.getInstance().unregisterListener(this);
    }

    /**
     * CLEAR_TOP drops any activities above an existing dashboard, and finish removes this screen
     * so Back does not return to it; only the success path also suppresses the transition
     * animation.
     */
    private void sendToDashboard(boolean error) {
        Intent intent = new Intent(this, DashboardActivity.class);
        if (error) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void JSONLoaded(String requestID, Object jsonObject) {
        // Only the prefix length is removed; the prefix itself is not checked.
        final String eventID = requestID.substring(REQUEST_ID_LOAD_DATA_PREFIX.length());
        // Kept because inside the anonymous AsyncTask, this refers to the task and not to the
        // activity.
        final MainActivity activity = this;

        // Parse the loaded data off the main thread
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... jsonObject) {
                // The event ID comes from the request, not from the current selection, so the data
                // is stored for the event that was actually requested.
                DataStore.getInstance(activity, eventID).readDataResponse(activity, jsonObject[0], true);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread once doInBackground has returned, so
                // navigation waits until parsing is done.
                sendToDashboard(false);
            }
        }.execute(jsonObject);
    }

    @Override
    public void JSONError(String requestID, String errorString) {
        // check if existing data to load
        if (DataStore.getInstance(this).getFullSchedule() != null && DataStore.getInstance(this).getFullSchedule().size() > 0) {
            // A cached schedule with at least one entry lets the dashboard open with the older
            // data.
            Toast.makeText(this, "Error updating data,  please check your connection", Toast.LENGTH_LONG).show();
            sendToDashboard(true); // use existing data
        } else {
            // With no cached data the user stays on this screen; the spinner is hidden until the
            // next onResume shows it again and retries.
            loadingText.setText("Unable to load data, please check your internet connection and try again");
            loadingSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }
}
