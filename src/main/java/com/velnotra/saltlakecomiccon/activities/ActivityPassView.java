/*
 * Shows a single pass (title, description, priority text and a QR image from the intent extras),
 * then asks the server whether the pass is currently valid and updates the view. The fast_pass
 * extra picks the path: a fast pass shows the priority view and is checked against validate_time,
 * and the answer chooses between two ribbon backgrounds on the badge status view. Any other pass
 * shows the expiry overlay and is checked against panel_id, and the overlay is hidden only when
 * the server answers "1". Both checks are asynchronous, and a failed call leaves the views as they
 * were set before it.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.api.BadgeAPI;
import com.squareup.picasso.Picasso;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class ActivityPassView extends AppCompatActivity {


    private CallbackManager callbackManager;
    public String title, description;
    /**
     * Boxed flag filled from the extras; onCreate unboxes it, so launchers must supply extras.
     */
    public Boolean fast_pass;
    public String fast_pass_text;
    public String qr;
    public String validate_time;
    public String panel_id;
    public LinearLayout view_status;
    public FrameLayout expire_view;


    private static final String BASE_URL = "https://purchase.growtix.com";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_view);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            description = extras.getString("desc");
            qr = extras.getString("qr");
            fast_pass_text = extras.getString("fast_pass_text");
            // getBoolean returns false when the key is missing, so a pass without the flag takes
            // the panel-time path.
            fast_pass = extras.getBoolean("fast_pass");
            validate_time = extras.getString("validate_time");
            panel_id = extras.getString("panel_id");

        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        callbackManager = CallbackManager.Factory.create();


        TextView priority_name = (TextView) findViewById(R.id.priority_name);
        TextView priority_description = (TextView) findViewById(R.id.priority_description);
        TextView priority_text = (TextView) findViewById(R.id.priority_text);
        ImageView qr_image = (ImageView) findViewById(R.id.qr_image);
        view_status = (LinearLayout) findViewById(R.id.badge_status);
        expire_view = (FrameLayout) findViewById(R.id.expire_view);


        priority_name.setText(title);
        priority_description.setText(description);
        priority_text.setText(fast_pass_text);
        // The badge status view is shown only for fast passes; the ribbon colour is decided later
        // by checkTime.
        if (fast_pass){
            view_status.setVisibility(View.VISIBLE);
        }
        // Picasso treats the qr extra as an image URL and loads it asynchronously.
        Picasso.with(this).load(qr).into(qr_image);
        checkTime();

    }

    /**
     * Runs once from onCreate after the views are bound, because both callbacks write to
     * view_status or expire_view.
     */
    public void checkTime(){

        if (fast_pass) {
            findViewById(R.id.priority_view).setVisibility(View.VISIBLE);
            // Each call builds its own Retrofit client with the Gson converter for the fixed base
            // URL.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            BadgeAPI.ValidateBadge service = retrofit.create(BadgeAPI.ValidateBadge.class);
            // The request carries the pass's validate_time and the event id held by the
            // application singleton at call time.
            Call<String> validate_call =  service.validateTime(validate_time,MainApplication.getInstance().current_event_id);

            validate_call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                    if (response.body() != null){
                        Log.i("GROWTIXDEBUG", "RESPONSE: " + response.body());

                        // Only an exact body of "1" shows the good ribbon; any other non-null
                        // body, such as "0", shows the plain one.
                        if (response.body().equals("1"))
                            view_status.setBackgroundResource(R.drawable.smribbongood);
                        else
                            view_status.setBackgroundResource(R.drawable.smribbon);
                    }

                }

                // A failure leaves the badge status background as it was.
                @Override
                public void onFailure(Throwable t) {

                }
            });
        }else{

            // The overlay is shown before the request, so the pass reads as expired until the
            // server confirms it.
            findViewById(R.id.expire_view).setVisibility(View.VISIBLE);
            Log.i("GROWTIXDEBUG", BASE_URL+"/RFID/validatePanelTime/"+panel_id+"/"+MainApplication.getInstance().current_event_id);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            BadgeAPI.ValidateBadge service = retrofit.create(BadgeAPI.ValidateBadge.class);
            Call<String> validate_call = service.validatePanelTime(panel_id,MainApplication.getInstance().current_event_id);

            validate_call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                    if (response.body() != null){

                        // "1" hides the overlay; any other non-null answer keeps it visible.
                        if (response.body().equals("1")) {
                            expire_view.setVisibility(View.GONE);
                        }
                        else {
                            expire_view.setVisibility(View.VISIBLE);
                        }

                    }

                }

                // A failure leaves the overlay visible.
                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    }
}
