/*
 * Draws a vertical track of scavenger-hunt goals. Each row gets a yes or no segment image, chosen
 * by whether the goal id, as a string, is in MainApplication.completed_goals. The first and last
 * rows get their own top and bottom pieces. Goals not yet found are dimmed, and their name and
 * description are masked.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Goal;

import java.util.ArrayList;

public class ScavengerAdapter extends ArrayAdapter<Goal> {

    /**
     * The list size recorded at construction; the last-row check uses it, so items added to or
     * removed from the list later do not move the bottom piece.
     */
    int data_length;

    public ScavengerAdapter(Context context, ArrayList<Goal> goals) {
        super(context, 0, goals);
        this.data_length = goals.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Goal goal = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_event_info, parent, false);
        }
        // Lookup view for data population
        TextView eventName = (TextView) convertView.findViewById(R.id.eventName);
        TextView eventDescription = (TextView) convertView.findViewById(R.id.event_date);
        ImageView eventImage = (ImageView) convertView.findViewById(R.id.image);

        // Populate the data into the template view using the data object
        eventName.setText(goal.name);
        eventDescription.setText(goal.description);

        // Goal ids are compared as strings, so completed_goals must hold the ids in string form.
        Boolean completed = MainApplication.getInstance().completed_goals.contains(String.valueOf(goal.id));
        Bitmap bmp;
        if (completed) {
            bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.s_yes);
            // The bottom check runs after the top one: in a five-goal list row 0 gets the top
            // piece, row 4 the bottom piece and rows 1 to 3 the middle piece, while a one-goal
            // list gets the bottom piece.
            if (position == 0) {
                bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.s_top_yes);
            }
            if (position + 1 == data_length) {
                bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.s_bottom_yes);
            }
        } else {
            bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.s_no);
            if (position == 0) {
                bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.s_top_no);
            }
            if (position + 1 == data_length) {
                bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.s_bottom_no);
            }
        }
        eventImage.setImageBitmap(bmp);

        if (completed) { Log.i("APPDEBUG","COMPLETE ID: " + goal.id); }

        // Masking overwrites the text set above, and an alpha of 32 out of 255 dims the image;
        // completed rows set alpha back to 255, so a recycled dimmed row is restored.
        if (!completed) {
            eventImage.setAlpha(32);
            eventName.setText("???");
            eventDescription.setText("Keep Searching..");
        } else {
            eventImage.setAlpha(255);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
