/*
 * Binds one schedule item into listrow_compact_schedule_item. It reuses a recycled view only when
 * that view's tag is this class's ViewHolder; otherwise it inflates a new view and caches its two
 * TextViews in the tag. The item is fixed at construction, getItem hands it back, and getSortName
 * returns its title.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;

/**
 * A one-item row of the sidebar lists: title, then time and place, bound into
 * listrow_compact_schedule_item.
 */
public class CompactScheduleItemRow implements ListRow {

    private ScheduleItem item;

    public CompactScheduleItemRow(ScheduleItem item) {
        this.item = item;
    }

    @Override
    public View getView(Activity activity, int position, View convertView, ViewGroup parent) {
        // Views recycled from other row types carry another tag and are not reused.
        ViewHolder viewHolder;
        // The instanceof test also rejects a null tag, so a view from another row type is never
        // cast.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listrow_compact_schedule_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.compactTitle);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.compactTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleText.setText(item.getTitle());
        // Start "10:00", end "11:00" and location "Room 1" give "10:00-11:00 @ Room 1". A null
        // part prints as "null".
        viewHolder.timeText.setText(item.getStartTime() + "-" + item.getEndTime() + " @ " + item.getLocationName());

        return convertView;
    }

    public ScheduleItem getItem() {
        return item;
    }

    @Override
    public String getSortName() {
        // Sorting is by title, and a null title is returned as null.
        return item.getTitle();
    }

    /**
     * Stored as the row view's tag so a recycled view can skip the findViewById lookups.
     */
    final class ViewHolder {
        TextView titleText;
        TextView timeText;
    }
}
