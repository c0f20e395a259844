/*
 * Shows one guest looked up by the "guestID" intent extra: full name, a text block, a photo, an
 * optional profile link, a favorites toggle, a schedule button and a star rating. The text block
 * is built from bio, photo-op amount, autograph amount and booth. onCreate finishes early, before
 * any layout is set, when DataStore has no guest for that id. The photo is loaded only after the
 * first layout pass, because its request is sized to the measured view width. Rating changes are
 * sent as a GET through JSONNetworkLoader under this activity's tag, and favorites are toggled in
 * DataStore, after which the button label is re-read from it.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;
import com.velnotra.saltlakecomiccon.views.RatingView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

public class GuestDetailActivity
        extends DetailViewActivity
        implements View.OnClickListener, JSONNetworkListener, RatingView.OnRatingChangedListener
{
    /**
     * This tag is used both as the container tag that getContainerTag returns and as the tag
     * passed with each rating request.
     */
    private static final String TAG = "GuestDetail";
    private static final String REQUEST_ID_SET_RATING = "REQUEST_ID_SET_RATING";

    private Guest guest;

    private View viewPanelsButton;

    private TextView guestName;
    private TextView guestBio;
    private ImageView guestImage;
    private TextView addToFavoritesButton;
    private RatingView ratingView;

    private Button item_button;

    MainApplication mainApplication;
    private DetailHeaderView headerView;
    EventStyle style;
    String event_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        event_id = ((MainApplication) getApplication()).current_event_id;
        style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id);

        Intent i = getIntent();
        String guestID = i.getStringExtra("guestID");
        this.guest = DataStore.getInstance(this).findGuestByID(guestID);

        // Returning right after finish stops onCreate before setContentView, so nothing below runs
        // with a null guest.
        if (this.guest == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_guest_detail);
        this.guestName = (TextView) findViewById(R.id.guestName);
        this.guestBio = (TextView) findViewById(R.id.guestBio);
        this.guestImage = (ImageView) findViewById(R.id.guestImage);
        this.addToFavoritesButton = (TextView) findViewById(R.id.addToFavoritesButton);
        this.viewPanelsButton = findViewById(R.id.viewPanelsButton);

        this.guestName.setText(this.guest.getFirstName() + " " + this.guest.getLastName());
        // Each non-blank field adds its text plus a blank line, in the order bio, photo-op amount,
        // autograph amount, booth. For example, bio "Actor" and booth "A12" give
        // "Actor\n\nA12\n\n".
        String bio = "";

        if(this.guest.getBio() != null && !this.guest.getBio().trim().equals(""))
        {
            bio += this.guest.getBio() + "\n\n";
        }else{
            // The bio label is hidden as soon as the bio itself is blank, even if the amounts or
            // the booth still fill the text below it.
            findViewById(R.id.guestBioLabel).setVisibility(View.GONE);
        }

        if(this.guest.getPhoto_op_amount() != null && !this.guest.getPhoto_op_amount().trim().equals(""))
        {
            bio += this.guest.getPhoto_op_amount() + "\n\n";
        }

        if(this.guest.getAutograph_amount() != null && !this.guest.getAutograph_amount().trim().equals(""))
        {
            bio += this.guest.getAutograph_amount() + "\n\n";
        }

        if(this.guest.getBooth_number() != null && !this.guest.getBooth_number().trim().equals(""))
        {
            bio += this.guest.getBooth_number() + "\n\n";
        }

        // Only when all four parts were blank is the text cleared and the label hidden.
        if(bio != null && !bio.trim().equals("")){
            this.guestBio.setText(bio);
        } else   {
            findViewById(R.id.guestBioLabel).setVisibility(View.GONE);
            this.guestBio.setText("");
        }

        this.addToFavoritesButton.setOnClickListener(this);
        this.viewPanelsButton.setOnClickListener(this);

        ratingView = (RatingView) findViewById(R.id.guest_rating);
        // The starting value is set before this activity registers for changes.
        ratingView.setRating(0);
        ratingView.setOnRatingChangeListener(this);

        item_button = (Button)findViewById(R.id.item_button);

        // The profile button appears only for a non-blank URL, and a blank or missing label falls
        // back to "Click Here".
        if(guest.getProfile_url() != null && !guest.getProfile_url().trim().equals("")){
            if (guest.getProfile_url_label() != null && !guest.getProfile_url_label().trim().equals("")) {
                item_button.setText(guest.getProfile_url_label());
            } else {
                item_button.setText("Click Here");
            }
            item_button.setVisibility(View.VISIBLE);

            item_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(guest.getProfile_url()));
                    startActivity(intent);
                }
            });

        }

        // Load the image once the view has been measured so it can be resized to its width
        ViewTreeObserver viewTreeObserver = this.guestImage.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                // The listener removes itself on its first call so the image loads only once.
                // removeOnGlobalLayoutListener exists only from API 16, so older releases use the
                // deprecated name.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    guestImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    guestImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                loadImage();
            }
        });

        setupHeader("GUESTS");
        setupFavoritesButton();
        // sendRating reads this field, so it must be set before any rating is sent.
        mainApplication = (MainApplication) getApplication();
        Tracking tracking = new Tracking();
        tracking.trackActionWithSection(mainApplication.current_event_id,mainApplication.user_id,"guest","view", this.guest.getId());
    }

    /**
     * Each rating change is sent at once, and then a goal is recorded through Goals.
     */
    @Override
    public void ratingChanged(RatingView ratingView) {
        sendRating(ratingView.getRating());
        Goals g = new Goals();
        g.processGoalWithType(7);

    }

    private void sendRating(int rating)
    {
        // The path carries the event id, guest id, user id and the rating as an integer, so a
        // rating of 4 ends the path with /4.
        String requestURL = String.format("https://purchase.ticketing.example/consumer_app/rate_guest/%s/%s/%s/%d", mainApplication.current_event_id, this.guest.getId(), mainApplication.user_id, rating);

        // The response type is a plain Object, and the request is identified by
        // REQUEST_ID_SET_RATING under this activity's TAG.
        Type type = new TypeToken<Object>() {}.getType();
        JSONNetworkLoader.getInstance().executeGet(TAG, REQUEST_ID_SET_RATING, requestURL, type);
    }

    private void loadImage()
    {
        String iconURL;
        // A null image path skips loading; otherwise the path is appended to the event's image
        // root URL.
        String path = this.guest.getFullImagePath();
        iconURL = path == null ? null:(EventConfiguration.getInstance(this).getImageRootURL()) + path;
        if(iconURL != null) {

            // With a height of 0, resize lets Picasso scale the height to keep the aspect ratio at
            // the view's measured width, which is why loading waits for layout.
            Picasso.with(this)
                    .load(iconURL)
                    .resize(this.guestImage.getWidth(), 0)
                    .into(this.guestImage);

        }
    }

   public void onResume()
    {
        super.onResume();

    }

    private void setupFavoritesButton()
    {
        if (!DataStore.getInstance(this).isItemInMyGuests(this.guest)) {
            this.addToFavoritesButton.setText("ADD TO FAVORITES");
        } else {
            this.addToFavoritesButton.setText("REMOVE FAVORITE");
        }
    }

    public void backClicked(){
        finish();
    }

    @Override
    public void onClick(View v)
    {
        // The schedule screen gets the guest id under the same "guestID" key that this screen
        // reads.
        if (v == this.viewPanelsButton) {
            Intent i = new Intent(this, GuestScheduleActivity.class);
            i.putExtra("guestID", this.guest.getId());
            startActivity(i);
        } else if (v == this.addToFavoritesButton) {
            // Membership is toggled before the label is refreshed so the label shows the new
            // state, and then a goal is recorded.
            DataStore.getInstance(this).addOrRemoveItemInMyGuests(this.guest, this);
            setupFavoritesButton();
            Goals goals = new Goals();
            goals.processGoalWithType(11);
        }
    }

    public void JSONError(String container, String errorMessage){
    }

    public void JSONLoaded(String container, Object jsonObject){

    }

    public String getContainerTag()
    {
        return TAG;
    }

    @Override
    public String getTrackingName() {
        return "GuestDetail";
    }
}
