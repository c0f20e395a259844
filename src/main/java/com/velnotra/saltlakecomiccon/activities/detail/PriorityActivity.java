/*
 * Lists the current user's priority items for the current event and lets them pick a day and then
 * a time for one. getPriorityQueue fetches the queue through Retrofit, builds a PriorityItem from
 * each result's "Schedule" map and counts the booked items. It then hands the list to
 * PriorityAdapter, with booking disabled once that count reaches the application's total_priority.
 * The day and time pickers are adapters given this activity: selectTime stores the chosen panel
 * and shows its days, and selectHour replaces that list with times. Calling getPriorityQueue again
 * resets the count and hides the day selector before reloading.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.api.BadgeAPI;
import com.velnotra.saltlakecomiccon.listadapters.DateAdapter;
import com.velnotra.saltlakecomiccon.listadapters.PriorityAdapter;
import com.velnotra.saltlakecomiccon.listadapters.TimeAdapter;
import com.velnotra.saltlakecomiccon.model.PriorityItem;
import com.velnotra.saltlakecomiccon.model.QueueDay;
import com.velnotra.saltlakecomiccon.model.QueueTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class PriorityActivity extends AppCompatActivity {

    private static final String BASE_URL = "https://purchase.ticketing.example";
    ArrayList<QueueDay> queue_days;
    ArrayList<PriorityItem> panels;
    String selected_panel;

    private CallbackManager callbackManager;
    TextView responseTextView;
    ProgressDialog progressDialog;

    /**
     * This counts the booked items in the latest load and is reset at the start of each
     * getPriorityQueue, so a reload does not add to the old count.
     */
    int total_booked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_priority);
        callbackManager = CallbackManager.Factory.create();

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button sets the application-wide reload flag before closing.
                MainApplication.getInstance().reload = true;
                PriorityActivity.this.finish();
            }
        });

        panels = new ArrayList<PriorityItem>();

        responseTextView = (TextView) findViewById(R.id.status_view);

        getPriorityQueue();
    }

    /**
     * The chosen panel is kept so that selectHour can pass it on to TimeAdapter.
     */
    public void selectTime(ArrayList<QueueDay> queue_days, String selected_panel){
        this.selected_panel = selected_panel;
        findViewById(R.id.day_selector).setVisibility(View.VISIBLE);
        DateAdapter adapter = new DateAdapter(getApplicationContext(), queue_days, this);
        ListView lv = (ListView) findViewById(R.id.date_selector_list);
        lv.setAdapter(adapter);

    }

    /**
     * This reuses the day list view, so the day choices are replaced by the time choices for the
     * same panel.
     */
    public void selectHour(ArrayList<QueueTime> queue_hours){
        Log.i("TICKETDEBUG",queue_hours.toString());
        TimeAdapter adapter = new TimeAdapter(getApplicationContext(),queue_hours, this, this.selected_panel);
        ListView lv = (ListView) findViewById(R.id.date_selector_list);
        lv.setAdapter(adapter);

    }

    public void startSetting () {
        findViewById(R.id.loading_icon).setVisibility(View.VISIBLE);
    }

    public void executeTime(String href){
    }

    public void getPriorityQueue() {
        findViewById(R.id.day_selector).setVisibility(View.GONE);
        total_booked = 0;
        findViewById(R.id.loading_icon).setVisibility(View.VISIBLE);
        // A new Retrofit client with a Gson converter is built on every load.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BadgeAPI.ValidateBadge service = retrofit.create(BadgeAPI.ValidateBadge.class);

        // The request sends the application's current event id and user id, and the result is a
        // list of untyped maps.
        Call<List<Map>> call= service.getPriorityQueue(MainApplication.getInstance().current_event_id,MainApplication.getInstance().user_id );
        call.enqueue(new Callback<List<Map>>() {
            @Override
            public void onResponse(Response<List<Map>> response, Retrofit retrofit) {


                findViewById(R.id.loading_icon).setVisibility(View.GONE);
                // A null body shows the warning message instead of the list, the same as a failed
                // call.
                if (response.body() != null) {
                    panels = new ArrayList<PriorityItem>();

                    for(int i =0;i<response.body().size();i++){
                        // Each element's "Schedule" entry is the map the PriorityItem is built
                        // from. An item counts as booked only when its booked flag is non-null and
                        // true.
                        Map map = (Map)response.body().get(i).get("Schedule");

                        PriorityItem item = new PriorityItem(map);
                        if(item.booked !=null && item.booked){
                          total_booked++;
                        }
                       panels.add(item);
                    }

                    // Booking stays enabled until the priority limit is reached
                    Boolean enable_booking = true;
                    // total_priority is a string that must parse as an integer. With a limit of
                    // "3", three booked items disable booking, while two leave it on.
                    if(total_booked >= Integer.parseInt(MainApplication.getInstance().total_priority)){
                        enable_booking = false;
                    }


                    PriorityAdapter adapter = new PriorityAdapter(getApplicationContext(), panels, 1,PriorityActivity.this, enable_booking );
                    ListView lv = (ListView) findViewById(R.id.priority_item_table);
                    lv.setAdapter(adapter);
                    TextView totalView = (TextView)findViewById(R.id.priority_total);
                    // Shows booked over limit, for example "2/3".
                    totalView.setText(total_booked + "/" + MainApplication.getInstance().total_priority);

                } else {
                    findViewById(R.id.warning_message).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Throwable t) {
                findViewById(R.id.warning_message).setVisibility(View.VISIBLE);
            }
        });

    }

}
