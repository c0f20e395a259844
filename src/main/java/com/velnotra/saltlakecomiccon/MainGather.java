/*
 * Splash screen that downloads the event list with Retrofit and sends the user on to the next
 * screen. onCreate cancels the launching notification, wires the select-event button and starts
 * the asynchronous fetch. A tap before the list arrives sets a flag, so onResponse opens the
 * picker once loading ends. A picked event comes back through onActivityResult, and eventSelected
 * records its ID in DataStore and shared preferences before choosing the data loader, login or
 * springboard screen. onResume also calls eventSelected with a fixed event ID.
 */
package com.velnotra.saltlakecomiccon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;

import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.LoginActivity;
import com.velnotra.saltlakecomiccon.activities.SelectEventActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.api.EventListAPI;
import com.velnotra.saltlakecomiccon.model.EventInfo;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class MainGather extends AppCompatActivity implements View.OnClickListener
{
    public static final String TAG = "MainGatherActivity";
    public static final int SELECT_EVENT_REQUEST_CODE = 5000;
    /**
     * Filled by onResponse and passed whole to the event picker.
     */
    ArrayList<EventInfo> eventList;
    private static final String BASE_URL = "https://eventcache.example";
    MainApplication mainApplication;
    SharedPreferences prefs;

    private MediaController mediaControls;
    private Button selectEventButton;

    /**
     * Set by onClick while the list is still empty and cleared by onResponse once it opens the
     * picker.
     */
    public Boolean attempted_view_before_load = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gather_splash);
        prefs = getSharedPreferences("com.growtix.gather", Context.MODE_PRIVATE);
        //Application Instance
        mainApplication = (MainApplication) getApplication();

        Bundle extras = getIntent().getExtras();
        Integer notifyID = extras == null ? null : extras.getInt("notificationID");
        String selectedEventID = extras == null ? null : extras.getString("selectedEventID");

        if (notifyID != null && notifyID != 0) { // From Notification
            extras.remove("notificationID");
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notifyID);
        }

        selectEventButton = (Button)findViewById(R.id.select_event_button);
        selectEventButton.setOnClickListener(this);

        fetchEventList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume overwrites the application's event ID with a fixed value and routes onward
        // at once through eventSelected.
        mainApplication.current_event_id = "8839";
        eventSelected(mainApplication.current_event_id);
    }

    private void fetchEventList() {
        // A fresh empty list is set before the request, so a tap during loading takes the "please
        // wait" branch in onClick rather than the null check.
        eventList = new ArrayList<EventInfo>();
        // Create the retrofit adapter
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        // Create the retrofit service
        EventListAPI.GatherInterface gather = retrofit.create(EventListAPI.GatherInterface.class);


        Call<List<Map<String, Object>>> eventListGET = gather.getEventList();
        eventListGET.enqueue(new Callback<List<Map<String, Object>>>() {
            @Override
            public void onResponse(Response<List<Map<String, Object>>> response, Retrofit retrofit) {
                // Each map is wrapped in an EventInfo and appended, keeping the server's order.
                for (int i = 0; i < response.body().size(); i++) {
                    Map<String, Object> eventMap = response.body().get(i);
                    EventInfo eventInfo = new EventInfo(eventMap);
                    eventList.add(eventInfo);
                }
                // Opens the picker the user already asked for, only once and only after the list
                // is filled.
                if (attempted_view_before_load) {
                    attempted_view_before_load = false;
                    sendToEventList();
                }
            }


            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private void sendToEventList() {
        startActivityForResult(SelectEventActivity.intent(this, eventList), SELECT_EVENT_REQUEST_CODE);
    }


    @Override
    public void onClick(View view) {
        if (view == selectEventButton && eventList != null) {
            if (eventList.size() > 0) {
                startActivityForResult(SelectEventActivity.intent(this, eventList), SELECT_EVENT_REQUEST_CODE);
            } else {
                // An empty list is treated as still loading, so the request is remembered instead
                // of opening an empty picker.
                attempted_view_before_load = true;
                Toast.makeText(this, "Loading event list, please wait...", Toast.LENGTH_LONG).show();
            }
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == SELECT_EVENT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The picker returns its choice under SELECTED_EVENT_ID; cancelled results are
                // ignored.
                eventSelected(data.getStringExtra("SELECTED_EVENT_ID"));
            }
        }
    }

    public void eventSelected(final String eventId) {
        // A static field, so every screen that reads DataStore.currentEventID sees this choice.
        DataStore.currentEventID = eventId;
        // commit writes synchronously, so the choice is saved before the next screen starts.
        prefs.edit().putString("selected_event", eventId).commit();
        // Determine go to dashboard or selectEvent
        if (LoadShowData.needToLoadData(this)) {
            Log.i("GROWTIXDEBUG", "NEED TO LOAD DATA.");
            startActivity(LoadShowData.intent(this, eventId));
        } else {
            Log.i("GROWTIXDEBUG", "DONT NEED TO LOAD DATA.");
            if (EventStyleStore.getInstance(this).getEventStyleById(eventId).social_on) {
                Log.i("FANXPO","SOCIAL ON");
                startActivity(LoginActivity.intent(this, eventId));
            } else {
                Log.i("FANXPO","SOCIAL OFF");
                startActivity(SpringBoardActivity.intent(this, eventId));
            }
        }
    }
}
