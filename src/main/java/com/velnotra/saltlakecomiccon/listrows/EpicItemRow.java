/*
 * Shows one schedule item in the epic row layout, with add/remove and show-on-map actions, as one
 * row of a ListRow list. getView inflates the layout once and caches the child views in a
 * ViewHolder stored as the root tag. It rebinds every field on each call, because the view may be
 * recycled from another row. Both action texts share a single click listener and carry the item as
 * their tag, so the listener finds the tapped item from the view. The listener must be set before
 * the row is shown. The label and the map button reflect DataStore and EventConfiguration state at
 * bind time.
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

public class EpicItemRow implements ListRow {

    /**
     * One listener serves both action texts. When it is null, taps on them do nothing.
     */
    private View.OnClickListener clickListener;
    private ScheduleItem item;
    /**
     * This flag is passed to the blurb view on every bind. The one-argument constructor sets it to
     * true.
     */
    private boolean showImage;

    public EpicItemRow(ScheduleItem item) {
        this(item, true);
    }

    public EpicItemRow(ScheduleItem item, boolean showImage) {
        this.item = item;
        this.showImage = showImage;
    }

    @Override
    public View getView(Activity activity, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The layout is inflated with a null parent, so the layout_* attributes of the XML
            // root are not applied.
            convertView = activity.getLayoutInflater().inflate(R.layout.listrow_epic, null);
            viewHolder = new ViewHolder();
            viewHolder.scheduleBlurb = (ScheduleItemBlurbView) convertView.findViewById(R.id.scheduleBlurb);
            viewHolder.addRemoveText = (TextView) convertView.findViewById(R.id.addRemoveText);
            viewHolder.findOnMapText = (TextView) convertView.findViewById(R.id.showOnMapText);
            viewHolder.showOnMapButton = convertView.findViewById(R.id.showOnMapButton);
            viewHolder.thumbNail = (ImageView) convertView.findViewById(R.id.scheduleItemThumb);
            // The thumbnail is cleared on both branches, so a recycled row never keeps the
            // previous item's thumbnail.
            viewHolder.thumbNail.setImageResource(0);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.thumbNail.setImageResource(0);
        }

        viewHolder.scheduleBlurb.useWithItem(activity, item);
        viewHolder.scheduleBlurb.setShowImage(showImage);
        viewHolder.addRemoveText.setOnClickListener(clickListener);
        // The tag is how the shared listener tells which item was tapped. Both texts carry the
        // same item.
        viewHolder.addRemoveText.setTag(item);
        viewHolder.findOnMapText.setOnClickListener(clickListener);
        viewHolder.findOnMapText.setTag(item);

        // Membership is checked on every bind, so the label changes only after the list redraws
        // following a schedule change.
        if (!DataStore.getInstance(activity).isItemInMySchedule(item)) {
            viewHolder.addRemoveText.setText("ADD TO SCHEDULE");
        } else {
            viewHolder.addRemoveText.setText("REMOVE FROM SCHEDULE");
        }

        // The selected event's map flag applies to every row at once: either all rows show the map
        // button or none do.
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
        // A new item shows only on the next getView call. A row already on screen keeps the old
        // data until the list rebinds.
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
        // The title is the key the list uses to sort this row.
        return item.getTitle();
    }

    /**
     * The holder is kept as the row root's tag. Reuse casts that tag back, so convertView must
     * come from this row type.
     */
    final class ViewHolder {
        TextView addRemoveText;
        TextView findOnMapText;
        View showOnMapButton;
        ScheduleItemBlurbView scheduleBlurb;
        ImageView thumbNail;
    }
}
