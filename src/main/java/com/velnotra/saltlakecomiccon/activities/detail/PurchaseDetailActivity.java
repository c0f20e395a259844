/*
 * Opens the ticket purchase page for one event in an in-app WebView. The event id comes from the
 * "eventId" extra, which the static intent factory sets, and it is used to fetch the event's
 * style, whose slug completes the page address. The WebView gets JavaScript, DOM storage, database
 * storage and content access before the page loads, and links followed from it stay inside it.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

public class PurchaseDetailActivity extends DetailViewActivity {

    WebView purchaseWebView;
    DetailHeaderView detailHeader;
    EventStyle style;
    String event_id;
    MainApplication mainApplication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);
        // Launch through intent() so this extra is present, because the style lookup and the page
        // address depend on it.
        event_id = getIntent().getStringExtra("eventId");
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);
        detailHeader = (DetailHeaderView) findViewById(R.id.headerView);

        setupHeader("Purchase");

        // The header's own back button is wired here to finish, the same as backClicked.
        detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        purchaseWebView = (WebView) findViewById(R.id.purchaseWebView);
        purchaseWebView.getSettings().setDatabaseEnabled(true);
        purchaseWebView.getSettings().setAllowContentAccess(true);
        purchaseWebView.getSettings().setJavaScriptEnabled(true);
        purchaseWebView.getSettings().setDomStorageEnabled(true);
        // Returning false lets the WebView load each navigated URL itself instead of handing it to
        // another app.
        purchaseWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
              return false;
            }
        });


        purchaseWebView.loadUrl("https://purchase.ticketing.example/e/"+style.slug);

        mainApplication = (MainApplication) getApplication();
        Tracking tracking = new Tracking();
        // Reports a "purchase" "index" action with an empty item id.
        tracking.trackActionWithSection(mainApplication.current_event_id,mainApplication.user_id,"purchase","index","");
    }

    @Override
    public void backClicked(){
        finish();
    }

    /**
     * Builds the launch intent carrying the event id under the key that onCreate reads.
     */
    public static Intent intent(Context context, String eventID) {
        Intent i = new Intent(context, PurchaseDetailActivity.class);
        i.putExtra("eventId", eventID);
        return i;
    }

    @Override
    public String getTrackingName() {
        return "Purchase";
    }
}
