/*
 * Turns the serialized EventInfo list in the events extra into a plain list of names, and returns
 * the tapped event's id to the caller.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInfo;

import java.util.ArrayList;

/**
 * Lists the events by name; a tap returns the event's id as SELECTED_EVENT_ID.
 */
public class SelectEventActivity extends AppCompatActivity {

    /**
     * Kept as a field so the click listener can map a list position back to its event.
     */
    ArrayList<EventInfo> events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event);

        events = (ArrayList<EventInfo>) getIntent().getSerializableExtra("events");

        // names is built in the same order as events, so a list position indexes both.
        ArrayList<String> names = new ArrayList<String>();
        for (EventInfo event : events) {
            names.add(event.getName());
        }

        ListView eventList = (ListView) findViewById(R.id.event_list);
        eventList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnIntent = new Intent();
                // Only a tap sets a result; leaving with Back returns RESULT_CANCELED with no id,
                // which is the Activity default.
                returnIntent.putExtra("SELECTED_EVENT_ID", events.get(position).getId());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * The list is put as a Serializable extra under the events key, which onCreate reads back and
     * casts.
     */
    public static Intent intent(Context context, ArrayList<EventInfo> events) {
        Intent intent = new Intent(context, SelectEventActivity.class);
        intent.putExtra("events", events);
        return intent;
    }
}
