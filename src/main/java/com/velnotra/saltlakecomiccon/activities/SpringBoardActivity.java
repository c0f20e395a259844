/*
 * Builds the hub for the event named by the "eventId" extra. On first run it seeds the badge store
 * from the event style, then calls refresh. refresh redraws the name, logo, buttons and badge
 * list, writes the active badge's totals into shared MainApplication fields, and calls loadPasses.
 * loadPasses sends three asynchronous Retrofit requests, and each answer appends its rows to the
 * pass area. Later changes come back through onResume (the application's reload flag),
 * onActivityResult (the web button) and the two badge callbacks; each ends in refresh.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PriorityActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ReservationActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScavengerHuntActivity;
import com.velnotra.saltlakecomiccon.api.BadgeAPI;
import com.velnotra.saltlakecomiccon.listadapters.BadgeListAdapter;
import com.velnotra.saltlakecomiccon.listadapters.EpicAdapter;
import com.velnotra.saltlakecomiccon.listadapters.PanelAdapter;
import com.velnotra.saltlakecomiccon.listadapters.PriorityAdapter;
import com.velnotra.saltlakecomiccon.model.Badge;
import com.velnotra.saltlakecomiccon.model.DashboardButton;
import com.velnotra.saltlakecomiccon.model.EpicProduct;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.PriorityItem;
import com.velnotra.saltlakecomiccon.model.ReservationItem;
import com.velnotra.saltlakecomiccon.store.BadgeStore;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Goals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The event's hub: its name and logo, one button per dashboard icon of the style, and the stored
 * badges. The active badge sets the reservation and priority totals. The user's booked panels, queue
 * times and photo ops are listed as passes (the adapters' mode 9), each opening ActivityPassView.
 */
public class SpringBoardActivity extends AppCompatActivity {

    /**
     * onActivityResult refreshes only when a result with this code comes back as RESULT_OK.
     */
    public static final int ACTIVATE_BADGE_REQUEST_CODE = 4000;
    /**
     * Base address of the client that loadPasses builds for the booked-list requests.
     */
    private static final String BASE_URL = "https://purchase.tickets.example";

    /**
     * Set once in onCreate from the extra that intent() puts. It keys the style lookup and every
     * pass request.
     */
    String event_id;
    /**
     * Re-read on every refresh, so changes held by EventStyleStore appear on the next redraw.
     */
    EventStyle style;
    /**
     * Shared state read and written here: reload, logo_image, total_reservations, total_priority
     * and user_id.
     */
    MainApplication mainApplication;

    /**
     * refresh clears and refills buttonArea; loadPasses clears and refills passArea; badgeList
     * gets a new adapter on every refresh.
     */
    LinearLayout buttonArea;
    LinearLayout passArea;
    ListView badgeList;
    BadgeListAdapter badgeListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_board);
        event_id = getIntent().getStringExtra("eventId");
        mainApplication = (MainApplication) getApplication();

        buttonArea = (LinearLayout) findViewById(R.id.springboard_buttons);
        passArea = (LinearLayout) findViewById(R.id.springboard_passes);
        badgeList = (ListView) findViewById(R.id.badge_list);

        // The style's badges are the ones on offer. They go into the store only while it has never
        // held badges (no badge file yet), so a badge removed with DELETE stays gone.
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);
        if (!getFileStreamPath("BADGES.txt").exists()) {
            for (Badge badge : style.badges) {
                // A seeded badge takes its product_id as key and as short key, and
                // product_id.hashCode() as its numeric id, so the same product gets the same id
                // each time it is seeded.
                badge.setKey(badge.product_id);
                badge.setShortKey(badge.product_id);
                badge.id = badge.product_id.hashCode();
                BadgeStore.getInstance(this).addBadge(badge, this);
            }
        }

        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screens like reservations and photo ops ask for a reload when closed.
        if (mainApplication.reload) {
            mainApplication.reload = false;
            refresh();
        }
        // Runs on every resume, whether or not a reload was asked for.
        new Goals().getPointsAndCompleted();
    }

    /**
     * Shows the event, its buttons and the stored badges, and takes the totals from the active
     * badge.
     */
    public void refresh() {
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);

        ((TextView) findViewById(R.id.event_name)).setText(style.getName());
        ImageView logo = (ImageView) findViewById(R.id.event_logo);
        // Only when the data store reports a logo is it cached on the application and shown.
        // Otherwise the ImageView keeps its current image.
        if (DataStore.getInstance(this).getLogoImage(this)) {
            mainApplication.logo_image = DataStore.getInstance(this).logoImage;
            logo.setImageBitmap(mainApplication.logo_image);
        }

        // Clearing first keeps repeated refreshes from stacking duplicate buttons.
        buttonArea.removeAllViews();
        // The loop variable is final so each anonymous listener captures its own button.
        for (final DashboardButton dashboardButton : style.buttons) {
            Button button = new Button(this);
            button.setText(dashboardButton.getTitle());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openButton(dashboardButton);
                }
            });
            buttonArea.addView(button);
        }

        // The adapter is rebuilt from the store on every refresh, so added, removed or activated
        // badges show up.
        badgeListAdapter = new BadgeListAdapter(this, BadgeStore.getInstance(this).getBadges(this));
        badgeListAdapter.delegate = this;
        badgeList.setAdapter(badgeListAdapter);

        Badge activeBadge = BadgeStore.getInstance(this).getActiveBadge(this);
        TextView activeBadgeView = (TextView) findViewById(R.id.active_badge);
        if (activeBadge != null) {
            activeBadgeView.setText("Active badge: " + activeBadge.getName());
        } else {
            activeBadgeView.setText("No active badge");
        }
        // Both totals are strings and fall back to "0" when there is no active badge or the field
        // is null. For example, fast_pass_capacity "3" with entitlements null gives reservations
        // "3" and priority "0".
        mainApplication.total_reservations = activeBadge != null && activeBadge.fast_pass_capacity != null ? activeBadge.fast_pass_capacity : "0";
        mainApplication.total_priority = activeBadge != null && activeBadge.entitlements != null ? activeBadge.entitlements : "0";

        // Runs after the totals are set, and runs again on every refresh.
        loadPasses();
    }

    /**
     * Lists the user's booked panels, queue times and photo ops, each row opening its pass.
     */
    private void loadPasses() {
        // The area is cleared even when there is no user, so earlier passes disappear once user_id
        // is null.
        passArea.removeAllViews();
        if (mainApplication.user_id == null) {
            return;
        }
        // A new Retrofit client is built on every call. Its Gson converter turns each JSON reply
        // into a list of maps.
        BadgeAPI.ValidateBadge service = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(BadgeAPI.ValidateBadge.class);
        String user_id = mainApplication.user_id;

        // The three calls finish in any order. Each group of rows is appended as its answer
        // arrives, so the order of the groups can change between refreshes.
        service.getBookedPanels(event_id, user_id).enqueue(new PassCallback() {
            ArrayAdapter adapter(List<Map> body) {
                ArrayList<ReservationItem> panels = new ArrayList<ReservationItem>();
                for (Map entry : body) {
                    // A panel's item is the entry's nested "Schedule" map.
                    panels.add(new ReservationItem((Map) entry.get("Schedule")));
                }
                return new PanelAdapter(SpringBoardActivity.this, panels, 9, null, false);
            }
        });
        service.getBookedPriorityQueue(event_id, user_id).enqueue(new PassCallback() {
            ArrayAdapter adapter(List<Map> body) {
                ArrayList<PriorityItem> items = new ArrayList<PriorityItem>();
                for (Map entry : body) {
                    items.add(new PriorityItem((Map) entry.get("Schedule")));
                }
                return new PriorityAdapter(SpringBoardActivity.this, items, 9, null, false);
            }
        });
        // getBookedPhotos takes the user ID before the event ID, unlike the other two calls.
        service.getBookedPhotos(user_id, event_id).enqueue(new PassCallback() {
            ArrayAdapter adapter(List<Map> body) {
                ArrayList<EpicProduct> photos = new ArrayList<EpicProduct>();
                for (Map entry : body) {
                    // Photo entries are passed whole, not through a nested "Schedule" map.
                    photos.add(new EpicProduct(entry));
                }
                return new EpicAdapter(SpringBoardActivity.this, photos, 9, null);
            }
        });
    }

    /**
     * Adds the rows of a booked list to the pass area; a failed or empty answer adds none.
     */
    private abstract class PassCallback implements Callback<List<Map>> {
        /**
         * Each subclass turns the response body into the adapter whose rows are added.
         */
        abstract ArrayAdapter adapter(List<Map> body);

        @Override
        public void onResponse(Response<List<Map>> response, Retrofit retrofit) {
            // A null body, as for an unsuccessful response, adds nothing.
            if (response.body() != null) {
                ArrayAdapter adapter = adapter(response.body());
                // Each row is built with no recycled view and added straight to the LinearLayout,
                // so no ListView recycling takes place.
                for (int i = 0; i < adapter.getCount(); i++) {
                    passArea.addView(adapter.getView(i, null, passArea));
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
        }
    }

    /**
     * Opens the screen named by the button's type.
     */
    public void openButton(DashboardButton button) {
        // "schedule" and "search" open the same screen. Any type not listed here does nothing.
        String type = button.getType();
        if (type.equals("schedule") || type.equals("search")) {
            startActivity(new Intent(this, DashboardActivity.class));
        } else if (type.equals("purchase")) {
            startActivity(PurchaseDetailActivity.intent(this, event_id));
        } else if (type.equals("photo_ops")) {
            startActivity(new Intent(this, EpicManageActivity.class));
        } else if (type.equals("reservations")) {
            startActivity(new Intent(this, ReservationActivity.class));
        } else if (type.equals("priority")) {
            startActivity(new Intent(this, PriorityActivity.class));
        } else if (type.equals("scavenger")) {
            startActivity(new Intent(this, ScavengerHuntActivity.class));
        } else if (type.equals("web")) {
            // Only the web type expects a result. ActivateBadgeActivity gets the button's url and
            // title.
            startActivityForResult(ActivateBadgeActivity.intent(this, event_id, button.getUrl(), button.getTitle()), ACTIVATE_BADGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the screen unchanged.
        if (requestCode == ACTIVATE_BADGE_REQUEST_CODE && resultCode == RESULT_OK) {
            refresh();
        }
    }

    /**
     * Stores the badge id as active, then refreshes so the label and the totals follow it.
     */
    public void activateBadgeCallback(int id) {
        BadgeStore.getInstance(this).setActiveBadge(id, this);
        refresh();
    }

    /**
     * Takes a position in the stored list, whereas activateBadgeCallback takes a badge id.
     */
    public void deleteBadgeCallback(int position) {
        BadgeStore.getInstance(this).removeBadge(position, this);
        refresh();
    }

    /**
     * Puts the "eventId" extra that onCreate reads.
     */
    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, SpringBoardActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }
}
