/*
 * Fills a list of exhibitor specials with one row per ShowSpecial, reusing the event-info row
 * layout. getView inflates a row only when no recycled view is given. It then writes the special's
 * name and description into the two text fields. The image shows only when a URL is present, and
 * Picasso loads it asynchronously.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ShowSpecial;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShowExclusiveAdapter extends ArrayAdapter<ShowSpecial>  {

    public ShowExclusiveAdapter(Context context, ArrayList<ShowSpecial> specials) {
        // The zero layout id is never used, because getView inflates its own layout and does not
        // call the superclass version.
        super(context, 0, specials);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShowSpecial special = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_event_info, parent, false);
        }

        TextView textSpecialName   = (TextView) convertView.findViewById(R.id.eventName);
        TextView textSpecialDescription  = (TextView) convertView.findViewById(R.id.event_date);

        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // The image is hidden first on every call, so a recycled row that showed an image for an
        // earlier special does not keep it visible when this special has none.
        image.setVisibility(View.GONE);

        textSpecialName.setText(special.name);
        textSpecialDescription.setText(special.description);
        // A null or empty image string skips the load entirely, and the image stays hidden.
        if (special.image != null && !special.image.equals("")) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(special.image).into(image);
        }

        return convertView;
    }
}
