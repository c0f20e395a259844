/*
 * Lists the photo products the current user bought for the current event, fetched with Retrofit,
 * and switches between loading, list, no-purchase, unverified-email and failure states. getPhotos
 * hides the result panels, shows the spinner and starts the call, and its callback picks one panel
 * from the response. A non-empty list fills an EpicAdapter, an empty list offers a store link, a
 * null body offers a retry and a resend of the verification email, and a network failure shows a
 * retry dialog. Each retry calls getPhotos again, which resets the panels first.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.api.BadgeAPI;
import com.velnotra.saltlakecomiccon.listadapters.EpicAdapter;
import com.velnotra.saltlakecomiccon.model.EpicProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class EpicManageActivity extends AppCompatActivity {
    public static final int QR_CODE = 2;
    ProgressDialog progressDialog;
    /**
     * Replaced by a new list on each non-empty response rather than appended to, so a retry does
     * not duplicate entries.
     */
    ArrayList<EpicProduct> photos;
    TextView responseTextView;

    private CallbackManager callbackManager;

    private static final String BASE_URL = "https://purchase.growtix.com";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epic_manage);
        callbackManager = CallbackManager.Factory.create();
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets the application's reload flag; leaving with the system
                // back key does not.
                MainApplication.getInstance().reload = true;
                finish();
            }
        });
        photos = new ArrayList<EpicProduct>();
        responseTextView = (TextView) findViewById(R.id.status_view);
        getPhotos();

    }


    /**
     * It can run again from the try-again button or the failure dialog, so it starts by hiding
     * every result panel to avoid showing two states at once.
     */
    public void getPhotos() {
        findViewById(R.id.no_photos).setVisibility(View.GONE);
        findViewById(R.id.epic_product_table).setVisibility(View.GONE);
        findViewById(R.id.email_verify).setVisibility(View.GONE);

        findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BadgeAPI.ValidateBadge service = retrofit.create(BadgeAPI.ValidateBadge.class);
        // The user id and event id are read from the application singleton when the call is made.
        Call<List<Map>> photos_call = service.getAllPhotos(MainApplication.getInstance().user_id,MainApplication.getInstance().current_event_id);

        photos_call.enqueue(new Callback<List<Map>>() {
            @Override
            public void onResponse(Response<List<Map>> response, Retrofit retrofit) {

                findViewById(R.id.loading_progress).setVisibility(View.GONE);
                // A null body is read as an unverified email. An empty list means nothing was
                // bought.
                if (response.body() != null){
                    if (response.body().size()>0) {
                        findViewById(R.id.epic_product_table).setVisibility(View.VISIBLE);

                        photos = new ArrayList<EpicProduct>();
                        // Each element becomes one EpicProduct built from its map, keeping the
                        // server's order.
                        for (int i = 0;i<response.body().size(); i++) {
                            Map<String, Object> photo_map = response.body().get(i);
                            EpicProduct this_photo = new EpicProduct(photo_map);
                            photos.add(this_photo);
                        }

                        ListView listView = (ListView) EpicManageActivity.this.findViewById(R.id.epic_product_table);
                        EpicAdapter adapter = new EpicAdapter(getApplicationContext(), photos, 1, listView);
                        listView.setAdapter(adapter);

                        // The status line shows the client email of the first product; with three
                        // products it shows photos.get(0).clientEmail.
                        responseTextView.setText(photos.get(0).clientEmail);


                    }else{

                        responseTextView.setText("No Photos Purchased");

                        findViewById(R.id.no_photos).setVisibility(View.VISIBLE);
                        findViewById(R.id.epic_product_table).setVisibility(View.GONE);
                        Button no_photo_button = (Button) findViewById(R.id.no_photo_button);
                        // The listener is set each time this branch runs, replacing the previous
                        // one, so repeated loads do not stack clicks.
                        no_photo_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Opens the photo-op store page in an external browser.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.epicphotoops.com/keystone-comic-con/2018"));
                                startActivity(browserIntent);

                            }
                        });

                    }
                }
                else {
                    responseTextView.setText("Email Not Verified");
                    findViewById(R.id.email_verify).setVisibility(View.VISIBLE);
                    findViewById(R.id.epic_product_table).setVisibility(View.GONE);
                    Button try_button = (Button) findViewById(R.id.try_again);
                    Button email_button = (Button) findViewById(R.id.resend_email);

                    // Try again clears the status text and refetches, which resets the panels.
                    try_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            responseTextView.setText("");
                            getPhotos();
                        }
                    });

                    email_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The success dialog is shown before the resend request is sent, and
                            // the request's response and failure are both ignored.
                            AlertDialog alertDialog = new AlertDialog.Builder(EpicManageActivity.this).create();
                            alertDialog.setTitle("Success");
                            alertDialog.setMessage("Your verification email was sent to the email associated with your badge.");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();


                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(BASE_URL)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();

                            BadgeAPI.ValidateBadge resend_service = retrofit.create(BadgeAPI.ValidateBadge.class);
                            // The resend request carries only the user id, not the event id.
                            Call<List<Map>> resend_email = resend_service.sendConfirmation(MainApplication.getInstance().user_id);
                            resend_email.enqueue(new Callback<List<Map>>() {
                                @Override
                                public void onResponse(Response<List<Map>> response, Retrofit retrofit) {

                                }

                                @Override
                                public void onFailure(Throwable t) {

                                }
                            });
                        }
                    });


                }
            }

            @Override
            public void onFailure(Throwable t) {

                // A failed call hides the spinner and offers to fetch again; nothing says the
                // user bought no photos.
                findViewById(R.id.loading_progress).setVisibility(View.GONE);

                responseTextView.setText("Photos Failed to Load");

                // The dialog's Try Again button refetches; Cancel leaves the failure text and the
                // hidden panels as they are.
                AlertDialog.Builder builder = new AlertDialog.Builder(EpicManageActivity.this);
                builder.setTitle("Photos Failed to Load");
                builder.setMessage("Your photo ops could not be loaded. Please try again.");
                builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getPhotos();
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.create().show();
            }
        });


    }
}
