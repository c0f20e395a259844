/*
 * Loads the panels for the current event and user from the server, turns each entry's "Schedule"
 * map into a ReservationItem and shows them in a list with a booked/limit counter. getPanels is
 * called from onCreate, and its asynchronous callback rebuilds the panels list and counts all
 * items into total_panels and booked ones into total_booked. It then passes a booking-enabled flag
 * and this activity to PanelAdapter. The limit is MainApplication's total_reservations string, and
 * the back button sets the application's reload flag before finishing.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.api.BadgeAPI;
import com.velnotra.saltlakecomiccon.listadapters.PanelAdapter;
import com.velnotra.saltlakecomiccon.model.ReservationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class ReservationActivity extends AppCompatActivity {
    private static final String BASE_URL = "https://shop.example";

    private CallbackManager callbackManager;
    TextView responseTextView;

    ArrayList<ReservationItem> panels;

    ProgressDialog progressDialog;

    TextView reservedPanelTotal;

    /**
     * Both counters are reset at the start of each getPanels call and are only counted up inside
     * its response callback.
     */
    int total_panels = 0;
    int total_booked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        callbackManager = CallbackManager.Factory.create();

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared reload flag on the application singleton before closing; in this
                // activity the back button is the only place that sets it.
                MainApplication.getInstance().reload = true;
                finish();
            }
        });

        panels = new ArrayList<ReservationItem>();

        responseTextView = (TextView)findViewById(R.id.status_view);

        getPanels();
    }

    /**
     * Public, and it resets its counters first, so calling it again recounts from zero instead of
     * adding to earlier totals; a new Retrofit client is built on every call.
     */
    public void getPanels(){
        total_panels = 0;
        total_booked = 0;
        findViewById(R.id.loading_icon).setVisibility(View.VISIBLE);
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        BadgeAPI.ValidateBadge service = retrofit.create(BadgeAPI.ValidateBadge.class);
        Call<List<Map>> call = service.getAllPanels(MainApplication.getInstance().current_event_id, MainApplication.getInstance().user_id);

        call.enqueue(new Callback<List<Map>>() {
            @Override
            public void onResponse(Response<List<Map>> response, Retrofit retrofit) {
                findViewById(R.id.loading_icon).setVisibility(View.GONE);
                // A null body, as Retrofit gives for a non-success HTTP status, shows the warning
                // view instead; the loading icon is hidden in both cases.
                if (response.body() != null) {
                    // A fresh list replaces the previous one, so repeated loads do not pile up
                    // items.
                    panels = new ArrayList<>();
                    for (int i=0; i<response.body().size(); i++){
                        total_panels++;
                        // Each response element is a map whose "Schedule" entry is itself a map,
                        // handed whole to ReservationItem.
                        Map schedule = (Map) response.body().get(i).get("Schedule");
                        ReservationItem item = new ReservationItem(schedule);
                        if (item.booked){
                            total_booked++;
                        }
                        panels.add(item);
                    }

                    // enable_booking is true while total_booked is below total_reservations and
                    // false once it reaches it, e.g. 3 booked of 3 gives false.
                    Boolean enable_booking = true;
                    // Integer.parseInt throws NumberFormatException if total_reservations is null
                    // or not a plain integer string.
                    if (total_booked >= Integer.parseInt(MainApplication.getInstance().total_reservations)){
                        enable_booking = false;
                    }

                    ListView table = (ListView)findViewById(R.id.reservation_item_table);
                    table.setAdapter(new PanelAdapter(getApplicationContext(), panels, 1, ReservationActivity.this, enable_booking));
                    reservedPanelTotal = (TextView)findViewById(R.id.reserved_panel_total);
                    // Shows booked over limit, e.g. "2/5" when two returned items are booked and
                    // total_reservations is "5".
                    reservedPanelTotal.setText(total_booked + "/" + MainApplication.getInstance().total_reservations);
                }
                else {
                    findViewById(R.id.warning_message).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                findViewById(R.id.warning_message).setVisibility(View.VISIBLE);
            }
        });
    }
}
