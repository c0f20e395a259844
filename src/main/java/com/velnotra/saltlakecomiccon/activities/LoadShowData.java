/*
 * Shows a pulsing loading screen while it brings one event's style and data up to date, then opens
 * the next screen. onCreate starts three looping scale animations, reads the event id from the
 * application object and calls processAppStyle. That method either uses the stored style or
 * downloads a new one, then hands off to getAppData or processEventStyleResponse. Those two
 * methods download event data when DataStore reports it is stale and rebuild the store on a
 * background thread, keeping the user's saved schedule, guests and exhibits. Each pending load
 * raises loadingSources and each finished load lowers it; dataFinishedLoading opens the login or
 * springboard screen once the count drops below one.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.api.EventDataAPI;
import com.velnotra.saltlakecomiccon.api.EventListAPI;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class LoadShowData extends AppCompatActivity {
    TextView loadStatus;
    /**
     * Root address given to every Retrofit client built in this activity; the endpoint interfaces
     * add their own paths to it.
     */
    private static final String BASE_URL = "https://feed.example";
    /**
     * Event being loaded. onCreate copies it from the application object, and it is then used for
     * the push topic, the style lookups and the intents for the next screen.
     */
    String event_id;
    /**
     * Style for the event, either the stored one or the one read back after a download. The style
     * download callbacks check it for null to choose between opening the springboard and showing
     * the retry dialog.
     */
    EventStyle style;
    MainApplication mainApplication;
    /**
     * Number of loads started but not yet finished. It is raised before each download starts and
     * lowered by that download's completion or failure path; dataFinishedLoading moves on only
     * when it is below one.
     */
    int loadingSources;
    /**
     * Tally of sources found already done. Only the check at the end of processEventStyleResponse
     * reads it, and it is compared against 3 there.
     */
    int completeSources;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Handle to this activity, used by the callbacks and dialogs below. It is set first so
        // that every later callback finds it.
        context = this;

        // Both counters start at zero for each new instance of the activity, so counts from an
        // earlier loading screen are not carried over.
        loadingSources = 0;
        completeSources = 0;
        mainApplication = (MainApplication)getApplication();
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_load_show);

        loadStatus = (TextView)findViewById(R.id.load_status);

        // Three frames, each with its own animator set, grow to 1.5 times their size and shrink
        // back, over and over, while loading runs.
        FrameLayout animate1 = (FrameLayout) findViewById(R.id.animate_1);
        AnimatorSet scaleDown1 = new AnimatorSet();
        FrameLayout animate2 = (FrameLayout) findViewById(R.id.animate_2);
        AnimatorSet scaleDown2 = new AnimatorSet();
        FrameLayout animate3 = (FrameLayout) findViewById(R.id.animate_3);
        AnimatorSet scaleDown3 = new AnimatorSet();

        // Given a single value, ofFloat animates from the view's current scale (1 on a fresh
        // layout) up to 1.5.
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(animate1,
                "scaleX", 1.5f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(animate1,
                "scaleY", 1.5f);
        scaleDownX.setDuration(500);

        scaleDownX.setInterpolator(new DecelerateInterpolator());

        // INFINITE with REVERSE makes each half-second grow run back the other way. With a 500 ms
        // duration, one full pulse therefore takes one second and never ends on its own.
        scaleDownX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownX.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDownY.setDuration(500);

        scaleDownY.setInterpolator(new DecelerateInterpolator());

        scaleDownY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownY.setRepeatMode(ObjectAnimator.REVERSE);

        // Two play calls with no with or after ordering leave the X and Y animators unordered, so
        // the set starts them together and the frame scales evenly.
        scaleDown1.play(scaleDownX);
        scaleDown1.play(scaleDownY);

        scaleDown1.start();

        ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat(animate2,
                "scaleX", 1.5f);
        ObjectAnimator scaleDownY2 = ObjectAnimator.ofFloat(animate2,
                "scaleY", 1.5f);
        scaleDownX2.setDuration(500);
        // setCurrentFraction exists only from API 22 (LOLLIPOP_MR1) onward, so it is skipped on
        // older devices. Build.VERSION.SDK is a string, which is why it is parsed before the
        // comparison.
        if(Integer.valueOf (Build.VERSION.SDK)>=Build.VERSION_CODES.LOLLIPOP_MR1){
            scaleDownX2.setCurrentFraction(150);
            scaleDownY2.setCurrentFraction(150);
        }

        scaleDownX2.setInterpolator(new DecelerateInterpolator());

        scaleDownX2.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownX2.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDownY2.setDuration(500);

        scaleDownY2.setInterpolator(new DecelerateInterpolator());

        scaleDownY2.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownY2.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDown2.play(scaleDownX2);
        scaleDown2.play(scaleDownY2);

        scaleDown2.start();

        ObjectAnimator scaleDownX3 = ObjectAnimator.ofFloat(animate3,
                "scaleX", 1.5f);
        ObjectAnimator scaleDownY3 = ObjectAnimator.ofFloat(animate3,
                "scaleY", 1.5f);
        scaleDownX3.setDuration(500);
        // The same version guard as for the second frame, here applied to the third frame's
        // animators.
        if(Integer.valueOf (Build.VERSION.SDK)>=Build.VERSION_CODES.LOLLIPOP_MR1){
            scaleDownX3.setCurrentFraction(250);
            scaleDownY3.setCurrentFraction(250);
        }
        scaleDownX3.setInterpolator(new DecelerateInterpolator());

        scaleDownX3.setInterpolator(new DecelerateInterpolator());

        scaleDownX3.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownX3.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDownY3.setDuration(500);

        scaleDownY3.setInterpolator(new DecelerateInterpolator());

        scaleDownY3.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownY3.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDown3.play(scaleDownX3);
        scaleDown3.play(scaleDownY3);

        scaleDown3.start();

        // processAppStyle and the topic subscription below both read this field, so it has to be
        // set before either of them runs.
        event_id=mainApplication.current_event_id;

        processAppStyle();


        // Subscribes this device to the Firebase Cloud Messaging topic named from the event id, so
        // messages sent to that topic for this event are delivered here.
        FirebaseMessaging.getInstance().subscribeToTopic("app_"+event_id);
    }

    /**
     * Picks one of three paths. A stored style that is still current goes straight to getAppData.
     * A stored style that is out of date is refreshed, with a fallback to the stored copy if the
     * refresh fails. With no stored style, the style must be downloaded, and a failure shows a
     * dialog.
     */
    private void processAppStyle() {
        Log.i("LOADDEBUG","PROCESS APP STYLE");
        loadStatus.setText("Processing Style..");

        //Load Data if it exists.
        style = EventStyleStore.getInstance(getApplicationContext()).loadStyleData(getApplicationContext(),event_id);

        //Process needs to update.
        boolean doUpdate = EventStyleStore.getInstance(getApplicationContext()).shouldWeUpdate(event_id,getApplicationContext());

        // A null result from loadStyleData means no style is stored for this event, which sends
        // control to the outer else branch.
        if(style != null){
            if(doUpdate){
                //Update is needed.
                Log.i("LOADDEBUG","ATTEMPTING UPDATE");
                loadStatus.setText("Getting Latest Style..");
                // The client is built on a background thread. enqueue then runs the request
                // without blocking, and the results come back through the callback below.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Download feed data
                        OkHttpClient okHttpClient = new OkHttpClient();
                        okHttpClient.setConnectTimeout(30,TimeUnit.SECONDS);
                        okHttpClient.setReadTimeout(120,TimeUnit.SECONDS);
                        okHttpClient.setWriteTimeout(120,TimeUnit.SECONDS);
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(BASE_URL)
                                .client(okHttpClient)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();

                        EventListAPI.GatherInterface gatherService = retrofit.create(EventListAPI.GatherInterface.class);
                        Call<Map<String, Object>> listCall = gatherService.getEventStyle(event_id);
                        // Retrofit on Android delivers these callbacks on the main thread, which
                        // is why they can update loadStatus and show dialogs directly.
                        listCall.enqueue(new Callback<Map<String, Object>>() {
                            @Override
                            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {
                                if(response != null && response.body() != null){
                                    Log.i("LOADDEBUG","STYLE DOWNLOADED");
                                    loadStatus.setText("Style Downloaded. Processing..");
                                    // The new style is stored under the event id and saved before
                                    // processing, so later launches find it and
                                    // processEventStyleResponse can read it back from the store.
                                    EventStyleStore.getInstance(getApplicationContext()).setEventStyleData(event_id, response.body());
                                    EventStyleStore.getInstance(getApplicationContext()).saveStyleData(getApplicationContext());
                                    processEventStyleResponse(event_id, response.body());

                                }else{
                                    //Sync failed. An empty body is handled as a failed download.
                                    Log.i("LOADDEBUG","SYNC FAILED");
                                    // Calling the callback's own onFailure sends an empty body
                                    // down the same path as a network error.
                                    onFailure(new Exception("SYNC FAILED"));
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // A stored style already exists on this branch, so a failed
                                // refresh still lets the user in with the older style. The
                                // springboard opens without running the data load.
                                if(style != null){
                                    startActivity(SpringBoardActivity.intent(context, event_id));
                                }else{
                                    Log.i("LOADDEBUG",t.toString());
                                    // The dialog needs an activity context, which is why the
                                    // activity's context is used here rather than the
                                    // application context.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle("No Internet Connection");
                                    builder.setMessage("An active internet connection is required for the initial data payload. Please try again.");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(
                                            "Try Again",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Try Again runs the whole style check again from
                                                    // the start, re-reading the store and the update
                                                    // flag.
                                                    processAppStyle();
                                                    dialog.cancel();
                                                }
                                            });

                                    builder.setNegativeButton(
                                            "Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Cancel closes the loading screen instead of
                                                    // retrying.
                                                    finish();
                                                    dialog.cancel();
                                                }
                                            });


                                    AlertDialog alertDialog = builder.create();

                                    alertDialog.show();
                                }
                            }
                        });
                    }
                });
            }else{
                //Load the event.
                Log.i("LOADDEBUG","STYLE EXISTS");
                // The style is current, so only the event data may still need a download.
                getAppData(event_id);
            }
        }else{
            //Style does not exist, we need to do a sync
            Log.i("LOADDEBUG","ATTEMPTING UPDATE");
            loadStatus.setText("Getting Latest Style..");
            // The same download as in the out-of-date branch. Here the style was null when this
            // branch was chosen, so a failure ends in the retry dialog.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Download feed data
                    OkHttpClient okHttpClient = new OkHttpClient();
                    okHttpClient.setConnectTimeout(30,TimeUnit.SECONDS);
                    okHttpClient.setReadTimeout(120,TimeUnit.SECONDS);
                    okHttpClient.setWriteTimeout(120,TimeUnit.SECONDS);
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(BASE_URL)
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    EventListAPI.GatherInterface gatherService = retrofit.create(EventListAPI.GatherInterface.class);
                    Call<Map<String, Object>> listCall = gatherService.getEventStyle(event_id);
                    listCall.enqueue(new Callback<Map<String, Object>>() {
                        @Override
                        public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {
                            if(response != null && response.body() != null){
                                Log.i("LOADDEBUG","STYLE DOWNLOADED");
                                loadStatus.setText("Style Downloaded. Processing..");
                                EventStyleStore.getInstance(getApplicationContext()).setEventStyleData(event_id,response.body());
                                EventStyleStore.getInstance(getApplicationContext()).saveStyleData(getApplicationContext());
                                processEventStyleResponse(event_id,response.body());

                            }else{
                                //Sync failed. An empty body is handled as a failed download.
                                Log.i("LOADDEBUG","SYNC FAILED");
                                onFailure(new Exception("SYNC FAILED"));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if(style != null){
                                startActivity(SpringBoardActivity.intent(context, event_id));
                            }else{
                                Log.i("LOADDEBUG",t.toString());
                                // Uses the activity context because a dialog needs a window to
                                // attach to.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("No Internet Connection");
                                builder.setMessage("An active internet connection is required for the initial data payload. Please try again.");
                                builder.setCancelable(true);
                                builder.setPositiveButton(
                                        "Try Again",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                processAppStyle();
                                                dialog.cancel();
                                            }
                                        });

                                builder.setNegativeButton(
                                        "Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                finish();
                                                dialog.cancel();
                                            }
                                        });


                                AlertDialog alertDialog = builder.create();

                                alertDialog.show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs after a style download. It reads the saved style back, starts a data download if
     * DataStore says one is needed, starts a logo download if no logo is stored, and finishes at
     * once when nothing is pending.
     */
    public void processEventStyleResponse(final String passed_event_id, final Map<String,Object> response){
        // Reloads the style just saved for the event; the logo step below reads image_url from it.
        style = EventStyleStore.getInstance(this).getEventStyleById(passed_event_id);

        //Check if we need a sync for data.
        boolean dataNeedUpdate = DataStore.getInstance(this).needUpdate();
        if(dataNeedUpdate){
            // The slot is taken before the request is queued, so dataFinishedLoading cannot
            // proceed while the download is still in flight.
            loadingSources++;
            Log.i("LOADDEBUG","DOWNLOADING APP DATA");
            loadStatus.setText("Downloading App Data..");
            // Download Data
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(30,TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(120,TimeUnit.SECONDS);
            okHttpClient.setWriteTimeout(120,TimeUnit.SECONDS);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            EventDataAPI.GatherInterface gatherService = retrofit.create(EventDataAPI.GatherInterface.class);
            Call<Map<String, Object>> listCall = gatherService.getEventData(passed_event_id);
            listCall.enqueue(new Callback<Map<String, Object>>() {
                @Override
                public void onResponse(final Response<Map<String, Object>> newResponse, Retrofit retrofit) {
                    loadStatus.setText("Download Successful. Processing..");
                    DataStore.clear();
                    System.gc();
                    //Load "old" datastore to gather my data lists.
                    final DataStore store = DataStore.getInstance(context);
                    // The user's lists are read on the main thread before the rebuild starts, then
                    // put back on the rebuilt store.
                    final List mySchedule = store.getMySchedule();
                    final List myGuests   = store.getMyGuests();
                    final List myExhibits = store.getMyExhibits();

                    // Parsing and saving run off the main thread. Progress text reaches the screen
                    // only through setStatus.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Recreate Data store for app use.
                                store.readDataResponse(context, newResponse.body(),true);
                                setStatus("Processing Schedule..");
                                // These setters run after readDataResponse, so the lists saved
                                // before the rebuild are what the store holds afterwards.
                                store.setMySchedule(mySchedule);
                                setStatus("Processing Guests..");
                                store.setMyGuests(myGuests);
                                setStatus("Processing Exhibits..");
                                store.setMyExhibits(myExhibits);
                                setStatus("Processing To Do..");
                                store.loadToDo(context);
                                setStatus("Finishing..");
                                // Saving comes last, after the to-do list is loaded, so the saved
                                // copy includes every step above.
                                store.saveMyData(context);
                            } finally {
                                // The data's slot is given back once the store is rebuilt.
                                runOnUiThread(sourceLoaded);
                            }
                        }
                    });

                }

                @Override
                public void onFailure(Throwable t) {
                    Log.i("LOADERROR","EVENT DATA DOWNLOAD FAILED");
                    loadStatus.setText("Data Download Failed.");
                    Log.i("LOADDEBUG","EVENT DATA DOWNLOAD FAILED:"+t.getMessage());
                    // The failed download gives its slot back; Try Again takes a new one.
                    loadingSources--;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Data Failed to Load");
                    builder.setMessage("The event data failed to load due to a timeout.");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "Try Again",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retrying goes through getAppData rather than this method, so
                                    // the style and logo steps are not repeated.
                                    getAppData(passed_event_id);
                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    dialog.cancel();
                                }
                            });


                    AlertDialog alertDialog = builder.create();

                    alertDialog.show();

                }
            });
        }else completeSources++;

        completeSources++; //We don't use the map anymore

        //Logo Processing
        boolean imageLoaded = DataStore.getInstance(this).getLogoImage(this);
        if(!imageLoaded){

            // With no image URL, no logo download starts and no slot is taken; the logo counts as
            // done.
            if(style.image_url!=null){
                // The slot is taken before Picasso starts the request; logoTarget gives it back
                // when the load succeeds or fails.
                loadingSources++;
                // The logo address is built by appending the style's image_url to a fixed media
                // path. logoTarget is kept in a field because Picasso holds only a weak reference
                // to a Target, and a target that has been collected never gets its callback.
                Picasso.with(getApplicationContext())
                        .load("http://media.example/attachments/media/small"+style.image_url)
                        .into(logoTarget);

            }else completeSources++;
        }else{
            completeSources++;
        }



        EventStyleStore.getInstance(this).getEventStyleById(DataStore.currentEventID);

        // For example, data up to date gives 1, the map counted above gives 2, and a logo already
        // stored gives 3. When the data download is needed, its else branch adds nothing, so the
        // count stops at 2 and the download callback has to finish the load.
        if(completeSources==3){
            // With nothing pending, the next screen opens from here rather than from a load
            // callback.
            dataFinishedLoading();
            Log.i("LOADDE","FINISHED SOURCES");
        }


    }

    /**
     *
     * LOGO IMAGE
     *
     */

    private Target logoTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // Picasso calls the target on the main thread, so the bitmap is stored on a new
            // thread. Both branches release the slot the same way, on the main thread like every
            // other load, so the load can finish without a logo.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The branches differ only in whether the bitmap is stored; both give the slot
                    // back through sourceLoaded.
                    if(bitmap != null){
                        DataStore.getInstance(getApplicationContext()).setLogoImage(bitmap,getApplicationContext());
                        runOnUiThread(sourceLoaded);

                    }else{
                        runOnUiThread(sourceLoaded);

                    }

                }
            }).start();

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Picasso reports the failure on the main thread, so the slot is released here
            // directly. The load then goes on without a logo.
            loadingSources--;
            dataFinishedLoading();
        }

        // No placeholder is needed, because the logo is not shown on this screen.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Counts failed map fetches. The first failure triggers one retry; the second (count 2, which
     * is greater than 1) releases the map's slot so loading can go on without a map.
     */
    int mapAttempts = 0;
    /**
     *
     * MAP IMAGE
     *
     */

    private Target mapTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A successful load saves the map image and releases the slot at once.
                    if(bitmap != null){
                        Log.i("MAP IMAGE","LOADED MAP IMAGE");
                        DataStore.getInstance(getApplicationContext()).setMapImage(bitmap,getApplicationContext());
                        loadingSources--;
                        dataFinishedLoading();
                    }else{
                        // A null bitmap counts as a failed attempt, handled the same way as
                        // onBitmapFailed below.
                        mapAttempts++;
                        if(mapAttempts>1){
                            loadingSources--;
                            dataFinishedLoading();
                        }else{
                            Picasso.with(getApplicationContext())
                                    .load("https://media.example/mobileApp/loadSmallMap/"+DataStore.getInstance(context).currentEventID)
                                    .into(mapTarget);
                        }
                    }
                }
            }).start();

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.i("Map Failure","Could not download map image");
            mapAttempts++;
            if(mapAttempts>1){
                loadingSources--;
                dataFinishedLoading();
            }else{
                // The retry builds the map address from the event id DataStore currently holds and
                // reuses this same target.
                Picasso.with(getApplicationContext())
                        .load("https://media.example/mobileApp/loadSmallMap/"+DataStore.getInstance(context).currentEventID)
                        .into(mapTarget);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };



    /**
     * Called when the stored style is current. If the data is stale it downloads and rebuilds the
     * store the same way processEventStyleResponse does, but with no logo step. Otherwise it opens
     * the springboard at once.
     */
    public void getAppData(final String passed_event_id){
        boolean dataNeedUpdate = DataStore.getInstance(this).needUpdate();
        if(dataNeedUpdate){
            // Takes a slot for the download; sourceLoaded or onFailure gives it back.
            loadingSources++;
            Log.i("LOADDEBUG","DOWNLOADING APP DATA");
            loadStatus.setText("Downloading App Data..");
            // Download Data
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(30,TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(120,TimeUnit.SECONDS);
            okHttpClient.setWriteTimeout(120,TimeUnit.SECONDS);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            EventDataAPI.GatherInterface gatherService = retrofit.create(EventDataAPI.GatherInterface.class);
            Call<Map<String, Object>> listCall = gatherService.getEventData(passed_event_id);
            listCall.enqueue(new Callback<Map<String, Object>>() {
                @Override
                public void onResponse(final Response<Map<String, Object>> newResponse, Retrofit retrofit) {

                    Log.i("LOADDEBUG","GOT NEW DATA.");
                    loadStatus.setText("Download Successful. Processing..");
                    //Load "old" datastore to gather my data lists.
                    final DataStore store = DataStore.getInstance(LoadShowData.this);
                    final List mySchedule = store.getMySchedule();
                    final List myGuests   = store.getMyGuests();
                    final List myExhibits = store.getMyExhibits();
                    // Asks the runtime to collect garbage before the large rebuild; the runtime is
                    // free to ignore the request.
                    System.gc();
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Recreate Data store for app use.
                                store.readDataResponse(context, newResponse.body(),true);
                                setStatus("Processing Schedule..");
                                store.setMySchedule(mySchedule);
                                setStatus("Processing Guests..");
                                store.setMyGuests(myGuests);
                                setStatus("Processing Exhibits..");
                                store.setMyExhibits(myExhibits);
                                setStatus("Processing To Do..");
                                store.loadToDo(context);
                                setStatus("Finishing..");
                                store.saveMyData(context);
                            } finally {
                                // The data's slot is given back once the store is rebuilt.
                                runOnUiThread(sourceLoaded);
                            }
                        }
                    });

                }

                @Override
                public void onFailure(Throwable t) {
                    loadStatus.setText("Data Download Failed.");
                    Log.i("LOADDEBUG","EVENT DATA DOWNLOAD FAILED:"+t.getMessage());
                    // The failed download gives its slot back; Try Again takes a new one.
                    loadingSources--;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Data Failed to Load");
                    builder.setMessage("The event data failed to load due to a timeout.");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "Try Again",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retrying calls this method again, which takes a fresh slot
                                    // after the one released above.
                                    getAppData(passed_event_id);
                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    dialog.cancel();
                                }
                            });


                    AlertDialog alertDialog = builder.create();

                    alertDialog.show();

                }
            });
        }else {
            // No download is needed, so no slot is taken and the next screen opens from here.
            loadStatus.setText("Data up to date.");
            completeSources++;

            //Launch Dashboard
            if(style.social_on){
                startActivity(SpringBoardActivity.intent(this, passed_event_id));
            }else{
                startActivity(SpringBoardActivity.intent(this, passed_event_id));
            }
        }

    }

    /**
     * Gives a finished load's slot back and opens the next screen when it was the last; run on the
     * main thread, so the count is never changed from two threads at once.
     */
    private final Runnable sourceLoaded = new Runnable() {
        @Override
        public void run() {
            // For example, with both the data and the logo pending, loadingSources is 2. The first
            // release leaves 1 and nothing happens; the second leaves 0, and dataFinishedLoading
            // opens the next screen.
            loadingSources--;
            dataFinishedLoading();
        }
    };

    /**
     * Shows a status line from the background parse; views are only touched on the main thread.
     */
    private void setStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadStatus.setText(status);
            }
        });
    }

    private void dataFinishedLoading(){
        Log.i("LOADDEBUG","DATA FINISHED LOADING");

        // Reads the style back from the store so the choice below uses what was just saved, not an
        // older in-memory copy.
        style = EventStyleStore.getInstance(LoadShowData.this).getEventStyleById(event_id);
        // A count of zero or less means every started load has reported back.
        if(loadingSources<1){
            // When social_on is set the login screen opens, otherwise the springboard. Either way
            // finish removes this screen, so Back does not return to it.
            if(style.social_on){
                Log.i("LOADDE","STYLE COMPLETE SOCIAL");
                startActivity(LoginActivity.intent(LoadShowData.this,event_id));
                finish();
            }else{
                Log.i("LOADDE","STYLE COMPLETE");
                startActivity(SpringBoardActivity.intent(LoadShowData.this,event_id));
                finish();
            }
        }

    }

    /**
     * Lets other code decide whether this loading screen is needed. It returns true when DataStore
     * reports stale data or no style is stored for DataStore.currentEventID. Both checks always
     * run, and either one alone is enough to return true.
     */
    public static boolean needToLoadData(Context context){

        boolean needsLoad = false;
        boolean dataNeedUpdate = DataStore.getInstance(context).needUpdate();
        if(dataNeedUpdate) {
            Log.i("DATANEED", "needUPDATE");
            needsLoad = true;
        }

        if((EventStyleStore.getInstance(context).getEventStyleById(DataStore.currentEventID) == null)) {
            Log.i("DATANEED", "needUPDATE");
            needsLoad = true;
        }

        return needsLoad;
    }

    /**
     * Builds an intent that starts this activity, with the event id stored under the key eventId.
     */
    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, LoadShowData.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }


}
