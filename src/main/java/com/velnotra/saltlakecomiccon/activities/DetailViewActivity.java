/*
 * Base for detail screens built around a DetailHeaderView. It looks up the current event's style
 * before the platform onCreate, wires the header's click listener, title and colours, and consumes
 * the hardware menu key. Subclasses must set a layout containing the header before calling either
 * setupHeader variant, and must implement backClicked and getTrackingName.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

/**
 * Abstract class for displaying detail activities
 */
public abstract class DetailViewActivity extends ActionBarActivity implements DetailHeaderView.HeaderClickListener {

    protected DetailHeaderView detailHeaderView;
    String event_id;
    EventStyle style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is taken from the application's current event id and looked up before
        // super.onCreate, so it is ready for setupHeader.
        event_id = ((MainApplication) this.getApplication()).current_event_id;

        style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id);
        super.onCreate(savedInstanceState);

        // This runs before a subclass sets its layout, so both setupHeader variants look the
        // header up again.
        detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);

    }

    @Override
    public abstract void backClicked();

    protected void setupHeader() {
        EventInformation selectedEvent = EventConfiguration.getInstance(this).getSelectedEvent();
        detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);


        // The header click listener is attached only when an event is selected, so without one the
        // header's clicks never reach backClicked.
        if (selectedEvent != null) {
            if (detailHeaderView != null) {
                detailHeaderView.setHeaderClickListener(this);
            }
        }

        if(detailHeaderView.findViewById(R.id.headerTitle).toString() == "" && style != null){
            detailHeaderView.setTitle(style.name);
        }
        // Whenever a style exists, its name becomes the header title.
        if (style != null){
            detailHeaderView.setTitle(style.name);
        }
        if ( style != null){
            detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor);
        }
        detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);

        // When the event menu is disabled, the back drawable is removed and the colour and
        // transparent back button are applied again.
        if (!EventConfiguration.getInstance(this).isEnableEventMenu()) {
            detailHeaderView.setBackDrawable(null);

            if (style != null)
                detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor);

            detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Unlike the no-argument variant, this sets the given title on every path, even when no event
     * is selected, and never uses the style name.
     */
    protected void setupHeader(String title) {
        EventInformation selectedEvent = EventConfiguration.getInstance(this).getSelectedEvent();
        detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);


        if (selectedEvent != null) {
            if (detailHeaderView != null) {
                detailHeaderView.setHeaderClickListener(this);
                detailHeaderView.setTitle(title);
            }
        }

        if (style != null){
            detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor);
        }
        detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);

        detailHeaderView.setTitle(title);
    }

    public boolean onKeyDown(int keycode, KeyEvent event) {
        // The menu key is consumed by returning true; every other key goes to the default
        // handling.
        if (keycode == KeyEvent.KEYCODE_MENU) {
           return true;
        }
        return super.onKeyDown(keycode, event);
    }
    public abstract String getTrackingName();
}
