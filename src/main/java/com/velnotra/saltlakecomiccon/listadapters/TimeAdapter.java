/*
 * Lists the queue time slots for one panel and books a slot when its row is tapped. Each row shows
 * either a FULL marker or the booked/total count. Tapping an open slot tells the PriorityActivity
 * delegate that a booking is starting. It then sends bookQueue with the current event id and user
 * id from MainApplication, the panel id given at construction and the slot's id. When the request
 * ends either way, it asks the delegate to reload the queue. The delegate must therefore cope with
 * startSetting followed by getPriorityQueue after any attempt.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.detail.PriorityActivity;
import com.velnotra.saltlakecomiccon.api.BadgeAPI;
import com.velnotra.saltlakecomiccon.model.QueueTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class TimeAdapter extends ArrayAdapter<QueueTime>  {

    /**
     * The delegate gets startSetting before each booking request and getPriorityQueue after the
     * request finishes.
     */
    PriorityActivity delegate;
    /**
     * This id is sent with every booking made from this adapter, so all rows are treated as slots
     * of one panel.
     */
    String panel_id;

    private CallbackManager callbackManager;

    public TimeAdapter(Context context, ArrayList<QueueTime> times, PriorityActivity delegate, String panel_id) {
        super(context, 0, times);
        this.panel_id = panel_id;
        this.delegate = delegate;
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The slot is final so that the click listener created below can read its id when the row
        // is tapped.
        final QueueTime slot = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listrow_picker, parent, false);
        }

        TextView textRowText = (TextView) convertView.findViewById(R.id.textRowText);
        
        // For example, an open slot with booked 3 and total 10 reads as start time, end time, then
        // "(3/10)". A full slot shows only the marker and the two times, with no count.
        if (slot.full) {
            textRowText.setText("[FULL] " + slot.start_time + " " + slot.end_time);
        } else {
            textRowText.setText(slot.start_time + " " + slot.end_time + " (" + slot.booked + "/" + slot.total + ")");
        }

        // Only open slots get a click listener; a recycled row shown for a full slot loses its old
        // one.
        if (!slot.full) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startSetting runs before the request is sent. Both callbacks end in
                    // getPriorityQueue, so the activity refreshes whether the booking went
                    // through or not.
                    delegate.startSetting();
                    // A new Retrofit client is built on every tap. Gson converts the response body
                    // into a list of maps.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl("https://api.example")
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    BadgeAPI.ValidateBadge validateBadge = retrofit.create(BadgeAPI.ValidateBadge.class);

                    // The booking is identified by four values. Event and user come from the
                    // application singleton at tap time, not at construction.
                    Call<List<Map>> results = validateBadge.bookQueue(MainApplication.getInstance().current_event_id,
                            panel_id,
                            MainApplication.getInstance().user_id,
                            slot.id);
                    results.enqueue(new Callback<List<Map>>() {
                        @Override
                        public void onResponse(Response<List<Map>> response, Retrofit retrofit) {
                            // The response body and status are not inspected here; the refreshed
                            // queue loaded by getPriorityQueue is what shows the result.
                            Log.i("BOOKINGDEBUG", "RESERVING... ");
                            delegate.getPriorityQueue();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // This covers requests that never produced a response, such as network
                            // or conversion errors. The message is only logged.
                            Log.i("BOOKINGDEBUG", "FAILED TO VALIDATE BADGE - " + t.getMessage());
                            delegate.getPriorityQueue();
                        }
                    });
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }

        return convertView;
    }
}
