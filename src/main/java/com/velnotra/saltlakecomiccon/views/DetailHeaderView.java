/*
 * Inflates the header layout into itself and keeps the back button and title views. Back-button
 * taps go to one optional listener. The screen that uses the header sets the title, the icon and
 * the listener after construction.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

/**
 * Header bar of the detail screens: a back button and a title, from view_detail_header.
 */
public class DetailHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Implemented by the owning screen to react to the back button; the header itself does no
     * navigation.
     */
    public interface HeaderClickListener {
        void backClicked();
    }

    private ImageButton backButton;
    private TextView headerTitle;
    private HeaderClickListener headerClickListener;

    public DetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public DetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this, so the view works whether it is created in code or from XML.
     * The layout's views are attached under this LinearLayout.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_detail_header, this);
        backButton = (ImageButton) findViewById(R.id.backButton);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        backButton.setOnClickListener(this);
    }

    public void setTitle(String title) {
        headerTitle.setText(title);
    }

    public void setHeaderClickListener(HeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    /**
     * A null drawable leaves the back button without an icon.
     */
    public void setBackDrawable(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        // A tap before any listener is set is dropped, not kept for later.
        if (v == backButton && headerClickListener != null) {
            headerClickListener.backClicked();
        }
    }
}
