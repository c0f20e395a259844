/*
 * Builds five star text views in code, each tagged with its 1-based position, and redraws them as
 * filled or empty whenever the rating changes. A tap goes through onClick, which sets the rating
 * from the tapped star's tag and then notifies the single listener. Calling setRating from code
 * redraws the stars but notifies no one.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five stars in a row; tapping the n-th star sets the rating to n and tells the listener.
 */
public class RatingView extends LinearLayout implements View.OnClickListener {

    public interface OnRatingChangedListener {
        void ratingChanged(RatingView view);
    }

    private static final int STAR_COUNT = 5;

    private TextView[] stars = new TextView[STAR_COUNT];
    private int rating;
    private OnRatingChangedListener onRatingChangedListener;

    public RatingView(Context context) {
        super(context);
        init(context);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            TextView star = new TextView(context);
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            star.setTextColor(0xFFFCC908);
            star.setGravity(Gravity.CENTER);
            // This padding is in raw pixels, so the gap between stars changes with screen density.
            star.setPadding(8, 0, 8, 0);
            // The tag is the rating that a tap on this star sets: the third star (i = 2) carries
            // 3.
            star.setTag(i + 1);
            star.setOnClickListener(this);
            stars[i] = star;
            addView(star);
        }
        showRating();
    }

    private void showRating() {
        for (int i = 0; i < STAR_COUNT; i++) {
            // Stars whose index is below the rating are filled. Rating 3 fills indexes 0-2 and
            // leaves 3-4 empty; rating 0 leaves all five empty, and anything above 5 fills all
            // five.
            stars[i].setText(i < rating ? "\u2605" : "\u2606");
        }
    }

    public int getRating() {
        return rating;
    }

    /**
     * No range check is made; any int is stored and drawn as described above.
     */
    public void setRating(int rating) {
        this.rating = rating;
        showRating();
    }

    public void setOnRatingChangeListener(OnRatingChangedListener listener) {
        this.onRatingChangedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every star's tag was set from the int i + 1, so the Integer cast holds for each of them.
        setRating((Integer) v.getTag());
        if (onRatingChangedListener != null) {
            onRatingChangedListener.ratingChanged(this);
        }
    }
}
