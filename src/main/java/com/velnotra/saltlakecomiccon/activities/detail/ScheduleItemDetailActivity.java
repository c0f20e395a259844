/*
 * Shows one schedule item, found by the "scheduleItemID" intent extra, and lets the user act on
 * it. onCreate looks up the item, fills the views, builds one clickable row per guest, and waits
 * for the first layout before loading the header image. The item is added to the personal schedule
 * in two steps: showAlertTimePicker starts the picker, and onActivityResult adds the item with the
 * chosen reminder. Removal happens at once. A rating change sends a GET request. The item and
 * mainApplication fields are set in onCreate and read by every later callback.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.listrows.GuestIconRow;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.utils.Utils;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;
import com.velnotra.saltlakecomiccon.views.RatingView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

public class ScheduleItemDetailActivity extends DetailViewActivity implements View.OnClickListener, JSONNetworkListener, RatingView.OnRatingChangedListener {

    /**
     * Request ID sent with each rating GET; JSONLoaded and JSONError receive it but do nothing
     * with it.
     */
    private static final String REQUEST_ID_SET_RATING = "REQUEST_ID_SET_RATING";
    private static final String TAG = "GuestDetail";

    MainApplication mainApplication;

    ImageView scheduleImage;
    TextView scheduleName;
    TextView timeText;
    TextView locationText;
    TextView addRemoveButton;
    TextView showOnMapButton;
    TextView scheduleDetail;
    TextView scheduleDetailLabel;
    TextView guestLabel;
    private LinearLayout guestContainer;
    private RatingView ratingView;


    /**
     * Dereferenced in onCreate without a null check, so the intent's ID must resolve in the
     * DataStore.
     */
    private ScheduleItem item;
    private List<Guest> guestList;

    /**
     * Matched in onActivityResult to recognise the reminder picker's result.
     */
    public static final int REQUEST_CODE_SELECT_TIME = 9003;
    String event_id;
    /**
     * Looked up from event_id in onCreate and used only for the header background colour, so a
     * style must exist for the current event ID.
     */
    EventStyle style;
    DetailHeaderView headerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching activity must put the ID under exactly this key.
        String scheduleItemID = getIntent().getStringExtra("scheduleItemID");

        item = DataStore.getInstance(this).findScheduleItemByID(scheduleItemID);

        setContentView(R.layout.activity_schedule_item_detail);

        scheduleImage = (ImageView) findViewById(R.id.scheduleImage);
        scheduleName = (TextView) findViewById(R.id.scheduleName);
        timeText = (TextView) findViewById(R.id.timeText);
        locationText = (TextView) findViewById(R.id.locationText);
        addRemoveButton = (TextView) findViewById(R.id.addRemoveButton);
        showOnMapButton = (TextView) findViewById(R.id.showOnMapButton);
        scheduleDetail = (TextView) findViewById(R.id.scheduleDetail);
        scheduleDetailLabel = (TextView) findViewById(R.id.scheduleDetailLabel);
        guestLabel = (TextView) findViewById(R.id.guestLabel);
        guestContainer = (LinearLayout) findViewById(R.id.guestContainer);

        addRemoveButton.setOnClickListener(this);
        showOnMapButton.setOnClickListener(this);

        ratingView = (RatingView) findViewById(R.id.schedule_rating);
        // The control always starts at 0 when the screen opens; no earlier rating is loaded here.
        ratingView.setRating(0);
        ratingView.setOnRatingChangeListener(this);

        scheduleName.setText(item.getTitle().toUpperCase());

        // With start date string D, start time 10:00 and end time 11:00, the label reads "D @
        // 10:00-11:00".
        String timeString = item.getStartDateString() + " @ ";
        timeString += item.getStartTime() + "-" + item.getEndTime();
        timeText.setText(timeString);

        locationText.setText(item.getLocationName());

        // A description that is only whitespace counts as empty, so both the body and its label
        // are hidden.
        if (item.getDescription() != null && item.getDescription().trim().length() > 0) {
            scheduleDetail.setText(Html.fromHtml(item.getDescription()));
        } else {
            scheduleDetailLabel.setVisibility(View.GONE);
            scheduleDetail.setVisibility(View.GONE);
        }

        guestList = DataStore.getInstance(this).getGuestList(item);

        // When the list is null or empty, the label is hidden and guestContainer gets no rows.
        if (guestList != null && guestList.size() > 0) {
            setupGuestRows();
        } else {
            guestLabel.setVisibility(View.GONE);
        }


        event_id = ((MainApplication) getApplication()).current_event_id;
        style = EventStyleStore.getInstance(this.getApplicationContext()).getEventStyleById(event_id);

        // The view's width is 0 until layout, and loadImage resizes to that width, so loading
        // waits for the first global layout. The listener removes itself so the load runs only
        // once.
        scheduleImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Ensure you call it only once :
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            scheduleImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            scheduleImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        loadImage();
                    }
                });

        setupHeader("SCHEDULES");
        setupAddRemoveButton();

        headerView = (DetailHeaderView) findViewById(R.id.headerView);
        headerView.setBackgroundColor(style.primaryColor);

        // Set here, before any rating or click callback can fire; sendRating reads it.
        mainApplication = (MainApplication) getApplication();

        Tracking tracking = new Tracking();
        // Records a "view" action in the "schedule" section, with the item ID as the last value.
        tracking.trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "schedule", "view", item.getID());
    }

    @Override
    public void ratingChanged(RatingView ratingView) {
        // Sends the new value at once on every change, then processes goal type 7.
        int newRating = ratingView.getRating();
        sendRating(newRating);

        Goals goals = new Goals();
        goals.processGoalWithType(7);
    }

    private void sendRating(int rating) {
        // Builds the path as event, item, user, then rating. For example, rating 4 ends the URL
        // with "/4".
        String url = String.format("https://purchase.tickets.example/consumer_app/rate/%s/%s/%s/%d", mainApplication.current_event_id, item.getID(), mainApplication.user_id, rating);


        // The response is typed as a plain Object because JSONLoaded ignores it.
        Type typeOfT = new TypeToken<Object>() {
        }.getType();

        JSONNetworkLoader.getInstance().executeGet(TAG, REQUEST_ID_SET_RATING, url, typeOfT);
    }

    /**
     * Adds one row per guest, in list order, below any rows already in guestContainer.
     */
    private void setupGuestRows() {

        for (Guest guest : guestList) {

            GuestIconRow row = new GuestIconRow(guest);

            View guestView = row.getView(this, 0, null, guestContainer);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 10dp to pixels for the top margin; at density 2.0 this gives 20px.
            layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, 0);

            guestView.setLayoutParams(layoutParams);

            // The Guest tag is how onClick tells a guest row from the two buttons.
            guestView.setTag(guest);
            guestView.setOnClickListener(this);

            guestContainer.addView(guestView);
        }

    }


    private void loadImage() {
        // Items with no full image path leave the image view empty.
        if (item.getFullImagePath() != null) {
            String finalUrl = EventConfiguration.getInstance(this).getImageRootURL() + item.getFullImagePath();

            Picasso.with(this)
                    .load(finalUrl)
                    .resize(scheduleImage.getWidth(), 0)
                    .into(scheduleImage);

        }
    }

    @Override
    public void onClick(View v) {
        // The two buttons are matched by identity. Any other view is handled only if its tag is a
        // Guest.
        if (v == showOnMapButton) {
            double x = item.getX();
            double y = item.getY();

            Intent intent = new Intent(this, ShowOnMapActivity.class);
            intent.putExtra("xMark", x);
            intent.putExtra("yMark", y);

            String mapId = item.getMapId();

            // A null map ID or "0" means there is no location, so a dialog is shown instead of the
            // map.
            if ((mapId == null) || (mapId.equals("0"))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dialog when the activity is already finishing.
                        if (!isFinishing()) {
                            new AlertDialog.Builder(ScheduleItemDetailActivity.this)
                                    .setTitle("Sorry")
                                    .setCancelable(false)
                                    .setMessage("There is not currently a map location associated with this item.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                    }
                });
            } else {
                if (mapId != null) {
                    intent.putExtra("map_id", item.getMapId());
                }

                startActivity(intent);
            }


        } else if (v == addRemoveButton) {
            // Removal is immediate and refreshes the label here. Adding goes through the picker,
            // and the label is refreshed in onActivityResult. Goal type 4 is processed in both
            // cases.
            if (DataStore.getInstance(this).isItemInMySchedule(item)) {
                DataStore.getInstance(this).removeItemFromMySchedule(item, this, true);
                setupAddRemoveButton();
            } else {

                showAlertTimePicker(item);
            }

            Goals goals = new Goals();
            goals.processGoalWithType(4);
        } else if (v.getTag() != null && v.getTag() instanceof Guest) {
            Guest guest = (Guest) v.getTag();

            Intent intent = new Intent(this, GuestDetailActivity.class);
            intent.putExtra("guestID", guest.getId());
            startActivity(intent);
        }

    }

    private void showAlertTimePicker(ScheduleItem item) {


        // Passes the item so it comes back in the result's "TAG" extra. "No Thanks" is the decline
        // choice, the options come from Utils.getReminderTimes, and "10 Minutes Before" is the
        // default.
        Intent pickerIntent = PickerActivity.getIntent(
                ScheduleItemDetailActivity.this,
                item,
                "Would you like to be reminded?",
                "No Thanks",
                Utils.getReminderTimes(),
                "10 Minutes Before");

        startActivityForResult(pickerIntent, REQUEST_CODE_SELECT_TIME);

    }

    private void setupAddRemoveButton() {
        if (!DataStore.getInstance(this).isItemInMySchedule(item)) {
            addRemoveButton.setText("ADD TO SCHEDULE");
        } else {
            addRemoveButton.setText("REMOVE FROM SCHEDULE");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both OK and CANCELED add the item taken from the "TAG" extra, not the field. OK converts
        // the chosen label to minutes; CANCELED uses 0.
        switch (requestCode) {
            case REQUEST_CODE_SELECT_TIME:
                if (resultCode == Activity.RESULT_OK) {
                    String selectedTime = data.getStringExtra("SELECTED_VALUE");
                    int minutesToNotify = Utils.reminderTimeToMinutes(selectedTime);

                    final ScheduleItem scheduleItem = (ScheduleItem) data.getSerializableExtra("TAG");

                    addScheduleItemToMySchedule(scheduleItem, minutesToNotify);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    addScheduleItemToMySchedule((ScheduleItem) data.getSerializableExtra("TAG"), 0);

                }

                // Runs for any result code on this request, so the button text matches the store.
                setupAddRemoveButton();
                break;
        }
    }

    protected void addScheduleItemToMySchedule(ScheduleItem scheduleItem, int minutesToNotify) {

        // The minutes are set before the DataStore call so they are present when the item is
        // handed over.
        scheduleItem.setMinutesToNotify(minutesToNotify);

        DataStore.getInstance(this).addOrRemoveItemInMySchedule(scheduleItem, this);
    }

    @Override
    public void JSONLoaded(String requestID, Object data) {


    }

    @Override
    public void JSONError(String requestID, String error) {

    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public String getTrackingName() {
        return "ScheduleItemDetail";
    }

    @Override
    public String getContainerTag() {
        // The same tag that sendRating passes to JSONNetworkLoader.executeGet.
        return TAG;
    }
}
