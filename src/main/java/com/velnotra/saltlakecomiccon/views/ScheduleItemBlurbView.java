/*
 * Inflates the blurb layout and binds one ScheduleItem to it: the title, a date-and-time line, the
 * place, and an image that Picasso loads from the configured image root. useWithItem may be called
 * many times on one view, so it resets the image each time before loading.
 */
package com.velnotra.saltlakecomiccon.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

/**
 * Short summary of a schedule item (image, title, time, place), from view_schedule_item_blurb.
 */
public class ScheduleItemBlurbView extends LinearLayout {

    private ImageView thumbImage;
    private TextView titleText;
    private TextView timeText;
    private TextView locationText;

    public ScheduleItemBlurbView(Context context) {
        super(context);
        init(context);
    }

    public ScheduleItemBlurbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_schedule_item_blurb, this);
        thumbImage = (ImageView) findViewById(R.id.scheduleItemThumb);
        titleText = (TextView) findViewById(R.id.blurbTitle);
        timeText = (TextView) findViewById(R.id.blurbTime);
        locationText = (TextView) findViewById(R.id.blurbLocation);
    }

    public void useWithItem(Activity activity, ScheduleItem item) {
        titleText.setText(item.getTitle());
        // The shape is "<start date> @ <start>-<end>", for example a date string, then " @ ", then
        // the two times joined by a dash.
        timeText.setText(item.getStartDateString() + " @ " + item.getStartTime() + "-" + item.getEndTime());
        locationText.setText(item.getLocationName());

        // A reused view may still be loading the previous item's image.
        Picasso.with(activity).cancelRequest(thumbImage);
        // Resource 0 clears the image, so an item with no image path shows nothing rather than the
        // previous item's picture.
        thumbImage.setImageResource(0);
        if (item.getFullImagePath() != null) {
            // The path is appended to the root as it is, with no separator added, so the slash
            // must come from the root or from the path.
            String imageURL = EventConfiguration.getInstance(activity).getImageRootURL() + item.getFullImagePath();
            Picasso.with(activity)
                    .load(imageURL)
                    .into(thumbImage);
        }
    }

    /**
     * GONE also frees the image's layout space. The image load in useWithItem still runs whatever
     * the visibility.
     */
    public void setShowImage(boolean showImage) {
        thumbImage.setVisibility(showImage ? View.VISIBLE : View.GONE);
    }
}
