package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.detail.PriorityActivity;
import com.velnotra.saltlakecomiccon.model.QueueDay;

import java.util.ArrayList;

/**
 * One row per QueueDay. Tapping a row passes that day's queue_times to the delegate's selectHour.
 */
public class DateAdapter extends ArrayAdapter<QueueDay> {
    private CallbackManager callbackManager;
    Boolean is_eligable;
    PriorityActivity delegate;
    int display_type;

    public DateAdapter(Context context, ArrayList<QueueDay> items, PriorityActivity delegate) {
        super(context, 0, items);
        this.delegate = delegate;

        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final QueueDay day = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        View mainView;
        if (convertView == null) {
            mainView = LayoutInflater.from(getContext()).inflate(R.layout.listrow_picker, parent, false);
        } else {
            mainView = convertView;
        }
        // Lookup view for data population
        TextView dayText = (TextView) mainView.findViewById(R.id.textRowText);

        // Populate the data into the template view using the data object
        dayText.setText(day.day);
        // The listener is replaced on every bind, so a recycled row always reports the day it
        // currently shows.
        mainView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                delegate.selectHour(day.queue_times);
            }
        });

        // Return the completed view to render on screen
        return mainView;
    }
}
