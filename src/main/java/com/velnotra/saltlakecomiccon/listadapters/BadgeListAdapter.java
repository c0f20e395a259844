package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.model.Badge;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Each badge row gets activate and delete buttons whose taps go to delegate, so delegate must be
 * set before any row is tapped.
 */
public class BadgeListAdapter extends ArrayAdapter<Badge> {

    public Button activate;
    public Button delete;
    public SpringBoardActivity delegate;
    public int item_position;

    public BadgeListAdapter(Context context, List<Badge> badges) {
        super(context, 0, badges);
    }

    @Override
    public View getView(final int item_position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Badge badge = getItem(item_position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.badgelist_row, parent, false);
        }
        // Lookup view for data population
        TextView badgeName = (TextView) convertView.findViewById(R.id.badge_name);
        ImageView badgeArt = (ImageView) convertView.findViewById(R.id.badge_art);
        // The activate and delete fields are overwritten on every bind, so they hold the buttons
        // of the most recently bound row, not any particular badge.
        activate = (Button) convertView.findViewById(R.id.activate_badge);
        delete = (Button) convertView.findViewById(R.id.delete_badge);
        activate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Activation identifies the badge by its id, while deletion identifies it by its
                // row position.
                delegate.activateBadgeCallback(badge.id);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                delegate.deleteBadgeCallback(item_position);
            }
        });

        // Populate the data into the template view using the data object
        badgeName.setText(badge.getName() + " - " + badge.getShortKey());
        // Cancelling any pending load and clearing the image keep a recycled row from showing the
        // art of the badge it showed before.
        if (badge.getImagePath() == null) {
            Picasso.with(getContext()).cancelRequest(badgeArt);
            badgeArt.setImageDrawable(null);
        } else {
            Picasso.with(getContext()).load(badge.getImagePath()).into(badgeArt);
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
