/*
 * Binds one guest into listrow_guest_icon. It reuses a recycled view only when that view's tag is
 * this class's ViewHolder. It sets the first and last name, clears the photo, and has Picasso load
 * a new one from the event's image root plus the guest's file path when that path exists.
 * getSortName uses Guest.getName, which can differ from the displayed text.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.squareup.picasso.Picasso;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

/**
 * A guest's photo and name, bound into listrow_guest_icon.
 */
public class GuestIconRow implements ListRow {

    private Guest guest;

    public GuestIconRow(Guest guest) {
        this.guest = guest;
    }

    @Override
    public View getView(Activity activity, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listrow_guest_icon, null);
            viewHolder = new ViewHolder();
            viewHolder.guestImage = (ImageView) convertView.findViewById(R.id.guestIconImage);
            viewHolder.guestName = (TextView) convertView.findViewById(R.id.guestIconName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Built from first and last name, not getName. First "A" with a null last name shows "A
        // null".
        viewHolder.guestName.setText(guest.getFirstName() + " " + guest.getLastName());

        // A recycled view may still have a load pending for another guest. Cancelling it and
        // clearing the image keeps a late or stale picture out of this row.
        Picasso.with(activity).cancelRequest(viewHolder.guestImage);
        viewHolder.guestImage.setImageResource(0);
        // Same address as the guest detail screen's photo.
        String path = guest.getFullImagePath();
        // Without both file path and file name, no load starts and the image stays empty.
        if (path != null) {
            // Joined with no separator, so root R and path p/n give Rp/n.
            String iconURL = EventConfiguration.getInstance(activity).getImageRootURL() + path;
            Picasso.with(activity)
                    .load(iconURL)
                    .into(viewHolder.guestImage);
        }

        return convertView;
    }

    @Override
    public String getSortName() {
        // Uses getName, so when "name" is present the list sorts by it even though the row shows
        // first and last name.
        return guest.getName();
    }

    final class ViewHolder {
        ImageView guestImage;
        TextView guestName;
    }
}
