/*
 * Shows one schedule item in the standard schedule row layout, with add/remove and show-on-map
 * actions. It binds exactly as EpicItemRow does, differing only in the inflated layout. getView
 * inflates once, caches the child views in a ViewHolder tag and rebinds everything on each call,
 * since rows get recycled. Both action texts share one click listener and carry the item as their
 * tag, so that listener works out which item was tapped. The label and map-button visibility come
 * from DataStore and EventConfiguration when the row is drawn.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.views.ScheduleItemBlurbView;

public class ScheduleItemRow implements ListRow {

    /**
     * This listener is used for both the add/remove and the show-on-map texts. When it is null,
     * taps do nothing.
     */
    private View.OnClickListener clickListener;
    private ScheduleItem item;
    /**
     * This value reaches the blurb on every bind. It defaults to true through the single-argument
     * constructor.
     */
    private boolean showImage;

    public ScheduleItemRow(ScheduleItem item) {
        this(item, true);
    }

    public ScheduleItemRow(ScheduleItem item, boolean showImage) {
        this.item = item;
        this.showImage = showImage;
    }

    @Override
    public View getView(Activity activity, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent, the root's layout_* attributes from XML are ignored when
            // inflating.
            convertView = activity.getLayoutInflater().inflate(R.layout.listrow_schedule_item, null);
            viewHolder = new ViewHolder();
            viewHolder.scheduleBlurb = (ScheduleItemBlurbView) convertView.findViewById(R.id.scheduleBlurb);
            viewHolder.addRemoveText = (TextView) convertView.findViewById(R.id.addRemoveText);
            viewHolder.findOnMapText = (TextView) convertView.findViewById(R.id.showOnMapText);
            viewHolder.showOnMapButton = convertView.findViewById(R.id.showOnMapButton);
            viewHolder.thumbNail = (ImageView) convertView.findViewById(R.id.scheduleItemThumb);
            // The thumbnail is reset whether the view is new or recycled, so an item never briefly
            // shows another item's thumbnail.
            viewHolder.thumbNail.setImageResource(0);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.thumbNail.setImageResource(0);
        }

        viewHolder.scheduleBlurb.useWithItem(activity, item);
        viewHolder.scheduleBlurb.setShowImage(showImage);
        viewHolder.addRemoveText.setOnClickListener(clickListener);
        // The shared listener reads this tag to identify the item. The show-on-map text gets the
        // same item below.
        viewHolder.addRemoveText.setTag(item);
        viewHolder.findOnMapText.setOnClickListener(clickListener);
        viewHolder.findOnMapText.setTag(item);

        // Schedule membership is read at bind time, so the label updates only when the list
        // redraws.
        if (!DataStore.getInstance(activity).isItemInMySchedule(item)) {
            viewHolder.addRemoveText.setText("ADD TO SCHEDULE");
        } else {
            viewHolder.addRemoveText.setText("REMOVE FROM SCHEDULE");
        }

        // The selected event decides map-button visibility for all rows alike.
        if (EventConfiguration.getInstance(activity).getSelectedEvent().isHasMap()) {
            viewHolder.showOnMapButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.showOnMapButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    public ScheduleItem getItem() {
        return item;
    }

    public void setItem(ScheduleItem item) {
        // Later binds use the new item. A row already displayed keeps the old item until it is
        // redrawn.
        this.item = item;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public String getSortName() {
        // The item's title is used as this row's sort key.
        return item.getTitle();
    }

    /**
     * The holder is stored as the root tag and cast back on reuse, so recycled views must come
     * from this same row type.
     */
    final class ViewHolder {
        TextView addRemoveText;
        TextView findOnMapText;
        View showOnMapButton;
        ScheduleItemBlurbView scheduleBlurb;
        ImageView thumbNail;
    }
}
