/*
 * Shows one exhibitor's details from an Exhibit passed serialized in the launching intent under
 * "exhibit". The screen holds the name, booth location, description, promo image, website link and
 * a favorites toggle. When the exhibit has specials, it also gets a two-tab switch between the
 * details and a specials list. onCreate copies the exhibit's coordinates, map id, description and
 * booth into fields inherited from ShowOnMapActivity, then sets map visibility from them, so those
 * assignments must stay ahead of the visibility checks. The favorites label is re-read from
 * DataStore after each toggle in onClick, and one view per creation is reported to Tracking.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.kr4.kr4lib.views.TouchImageView;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.listadapters.ShowExclusiveAdapter;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitDetailActivity extends ShowOnMapActivity  implements  View.OnClickListener
{
    private static final int  CONTENT_VIEW_ID = 10101010;
    MainApplication mainApplication;

    private ImageView promoImage;

    private TextView descriptionText;
    private TextView addToFavoritesButton;
    private TextView exhibitorName;
    private TextView boothText;

    private Exhibit exhibit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exhibit_detail);

        mainApplication = (MainApplication) getApplication();

        imageView = (TouchImageView) findViewById(R.id.mapTouchImageView);

        viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        addToFavoritesButton = (TextView) findViewById(R.id.addToFavoritesButton);
        descriptionText = (TextView) findViewById(R.id.vendorDescription);
        boothText = (TextView) findViewById(R.id.booth);
        exhibitorName = (TextView) findViewById(R.id.vendorName);

        promoImage = (ImageView) findViewById(R.id.promoImage);

        addToFavoritesButton.setOnClickListener(this);

        // The intent must carry the exhibit under this key, because every later step uses it
        // without a null check.
        this.exhibit = (Exhibit)getIntent().getSerializableExtra("exhibit");

        // Non-featured exhibits lose the star and have their name drawn in white, while featured
        // ones keep the layout's defaults.
        if(!this.exhibit.featured) {
            findViewById(R.id.feature_star).setVisibility(View.GONE);
            exhibitorName.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // These inherited fields feed the parent's map display, and booth and description are also
        // read further down in this method.
        this.xMark = this.exhibit.getX();
        this.yMark = this.exhibit.getY();
        this.map_id = this.exhibit.getMapId();
        this.description = exhibit.getDescription();
        this.booth = exhibit.getBooth();

        // A non-positive x coordinate counts as no marker, so x 0 hides the map and sets no_map.
        // The map-id check further down can also hide the map when x is positive.
        if(exhibit.getX() > 0){
            imageView.setVisibility(View.VISIBLE);
        } else {
            this.no_map = true;
            imageView.setVisibility(View.GONE);
        }

        exhibitorName.setText(exhibit.getName());

        // The tab bar appears only for a non-null, non-empty specials list; with none, the details
        // view stays the only content.
        if(exhibit.specials != null && exhibit.specials.size() > 0){
            findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
            // Details tab: hide the list, show the details, and swap the yellow and dark colours
            // so the active tab is the highlighted one.
            findViewById(R.id.details_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.specials_list).setVisibility(View.GONE);
                    findViewById(R.id.details_view).setVisibility(View.VISIBLE);
                    Button b = (Button)findViewById(R.id.details_button);
                    b.setBackgroundColor(Color.parseColor("#FCC908"));
                    b.setTextColor(Color.parseColor("#272727"));

                    b = (Button)findViewById(R.id.specials_button);
                    b.setBackgroundColor(Color.parseColor("#272727"));
                    b.setTextColor(Color.parseColor("#FCC908"));
                }
            });

            // Specials tab: the mirror of the details tab, plus a new adapter over the specials
            // built on every tap rather than kept in a field.
            findViewById(R.id.specials_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.specials_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.details_view).setVisibility(View.GONE);
                    Button b = (Button)findViewById(R.id.details_button);
                    b.setBackgroundColor(Color.parseColor("#272727"));
                    b.setTextColor(Color.parseColor("#FCC908"));

                    b = (Button)findViewById(R.id.specials_button);
                    b.setBackgroundColor(Color.parseColor("#FCC908"));
                    b.setTextColor(Color.parseColor("#272727"));

                    // The raw cast requires specials to be an ArrayList at runtime; any other List
                    // type throws ClassCastException here.
                    ShowExclusiveAdapter adapter = new ShowExclusiveAdapter(getApplicationContext(), (ArrayList) exhibit.specials);
                    ListView lv = (ListView) findViewById(R.id.specials_list);
                    lv.setAdapter(adapter);

                }
            });

        }

        // booth was copied from the exhibit above; when it is null the line is hidden rather than
        // showing the prefix alone.
        if(booth != null){
            boothText.setText("Location: " + booth);

        } else {
            boothText.setVisibility(View.GONE);
        }

        // The website button is made visible only for a non-null, non-empty URL, and a tap opens
        // it with ACTION_VIEW so the system picks the handler.
        if(exhibit.website != null && !exhibit.website.equals("")){
            findViewById(R.id.websiteButton).setVisibility(View.VISIBLE);
            findViewById(R.id.websiteButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(exhibit.website));
                    startActivity(browserIntent);
                }
            });
        }


        if(description != null){

            descriptionText.setText(description);
        } else {

            descriptionText.setVisibility(View.GONE);
        }

        // A non-null promo path is appended to the event's image root URL and loaded with Picasso;
        // a null path hides the image view.
        if(exhibit.getPromoImage() != null){
            Bitmap bitmap = mainApplication.logo_image;
            promoImage.setVisibility(View.VISIBLE);
            // Cancelling any pending Picasso request for this view first keeps an earlier load
            // from landing on it after the new one starts.
            Picasso.with(mainApplication).cancelRequest(this.promoImage);
            String path = exhibit.getPromoImage();

            String imageURL;
            imageURL = path == null ? null:(EventConfiguration.getInstance(this).getImageRootURL()) + path;

            // If the built URL is blank, the application's logo bitmap is shown fitted in the
            // centre instead, when one is present.
            if(imageURL == null || imageURL.trim().equals("")) {
                // No promo image: fall back to the event logo
                promoImage.setImageResource(0);
                if(bitmap != null){
                    promoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    promoImage.setImageBitmap(bitmap);
                }
            } else {
                Picasso.with(this)
                        .load(imageURL)
                         .into(promoImage);

            }
        } else{
            promoImage.setVisibility(View.GONE);
        }


        // A map id of "0" also counts as no map and overrides the coordinate check, so x 120 with
        // map id "0" still hides the map.
        if(map_id.equals("0")){
            this.no_map = true;
            imageView.setVisibility(View.GONE);
        }

        // The pager is hidden on this screen whenever the layout provides one.
        if(viewPager != null){
            viewPager.setVisibility(View.GONE);
        }

         setupHeader("VENDORS");
        setupFavoritesButton();

        // Reports one "vendor" "view" action with the exhibit id for the current event and user.
        Tracking tracking = new Tracking();
        tracking.trackActionWithSection(mainApplication.current_event_id,mainApplication.user_id,"vendor","view", exhibit.getId());
    }

    /**
     * The label mirrors DataStore membership at the moment of the call, so it must be called again
     * after any change.
     */
    private void setupFavoritesButton(){
        if (!DataStore.getInstance(this).isItemInMyExhibits(this.exhibit)) {
            addToFavoritesButton.setText("ADD TO FAVORITES");
        } else {
            addToFavoritesButton.setText("REMOVE FAVORITE");
        }
    }


    @Override
    public void backClicked(){
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the favorites button is registered with this listener. Membership is toggled first
        // so setupFavoritesButton reads the new state, and then a goal is recorded through Goals.
        if (v == addToFavoritesButton) {
            DataStore.getInstance(this).addOrRemoveItemInMyExhibits(this.exhibit, this);
            setupFavoritesButton();
            Goals goals = new Goals();
            goals.processGoalWithType(12);
        }
    }

    @Override
    public String getTrackingName() {
        return "ExhibitDetail";
    }

}
