/*
 * Shows an event-coloured header over an embedded web page for a URL passed in the launching
 * intent, and closes itself with RESULT_OK once the page starts loading one fixed address.
 * onCreate reads the event id, title, URL and optional name, email and photo extras, colours the
 * header, fills a profile strip when a name is present, then configures the WebView and loads the
 * URL. The static intent builder sets only the event id, URL and title, so for intents built by it
 * the profile strip is never made visible.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;
import com.squareup.picasso.Picasso;

/**
 * Activity that displays webview of custom url
 * @see DetailViewActivity
 *
 */
public class ActivateBadgeActivity extends DetailViewActivity {

    String customTitle;
    String customURL;
    WebView customWebView;
    EventStyle style;
    String event_id;
    String name;
    String email;
    String fb_image_url;

    DetailHeaderView detailHeader;

    public SpringBoardActivity delegate;


    private ProgressBar spinner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_badge);
        event_id = getIntent().getStringExtra("eventId");
        // This field shadows DetailViewActivity's own style, which super.onCreate filled from the
        // application's current event id; the header background set just below uses this one,
        // while setupHeader(customTitle) colours the header root from the parent's.
        // style.primaryColor is read without a null check, so the eventId extra must match a
        // stored style.
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);

        detailHeader = (DetailHeaderView) findViewById(R.id.headerView);


        customTitle = getIntent().getStringExtra("customTitle");
        customURL = getIntent().getStringExtra("customURL");

        name = getIntent().getStringExtra("name");
        email = getIntent().getStringExtra("email");
        fb_image_url = getIntent().getStringExtra("photo");
        ImageView fb_user_image = (ImageView)  findViewById(R.id.fb_user_image);

        detailHeader.setBackgroundColor(style.primaryColor);
        // The title variant of setupHeader registers this activity as the header click listener,
        // which routes the header back action to backClicked.
        setupHeader(customTitle);

        detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The profile strip appears only for a non-empty name, and Picasso loads the photo into it
        // asynchronously only when a photo URL was passed.
        if (name != null && !name.equals("")){
            findViewById(R.id.facebook_header).setVisibility(View.VISIBLE);
            TextView name_view = (TextView) findViewById(R.id.name_view);
            name_view.setText(name);
            if(fb_image_url != null)
                Picasso.with(this).load(fb_image_url).into(fb_user_image);
        }

        customWebView = (WebView) findViewById(R.id.customWebView);

        // JavaScript and DOM storage are enabled so that pages relying on scripts and web storage
        // work inside the view.
        customWebView.getSettings().setJavaScriptEnabled(true);
        customWebView.getSettings().setDomStorageEnabled(true);

        customWebView.setWebChromeClient(new WebChromeClient());
        customWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The match is exact string equality, so the same address with an extra path or
                // query does not count. On a match the activity returns RESULT_OK with an empty
                // intent and closes instead of showing that page.
                if (url.equals("https://www.growtix.com/")) {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });

        customWebView.loadUrl(customURL);

    }

    private void showLoadingView(){
        spinner.setVisibility(View.VISIBLE);
    }
    private void hideLoadingView(){
        spinner.setVisibility(View.GONE);
    }
    @Override
    public void backClicked() {
        finish();
    }

    /**
     * Builds the launch intent with the three extras onCreate requires.
     */
    public static Intent intent(Context context, String eventId, String customURL, String customTitle) {
        Intent intent = new Intent(context, ActivateBadgeActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("customURL", customURL);
        intent.putExtra("customTitle", customTitle);

        return intent;
    }

    @Override
    public String getTrackingName() {
        return "CustomView";
    }

}
