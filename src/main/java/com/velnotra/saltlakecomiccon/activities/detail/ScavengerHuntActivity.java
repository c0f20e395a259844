/*
 * Shows the event's scavenger hunt goals, counts how many the user has already found and lets the
 * user scan QR codes to find more. onCreate reads the goals from DataStore, counts those whose id
 * is in MainApplication's completed_goals, and shows found/total, with a congratulations dialog
 * when the two are equal. The scan button starts ScanQRActivity for a result under QR_CODE.
 * onActivityResult matches the returned text against each type 13 goal's qr value and shows the
 * goal's image or a text dialog. For a newly found goal it also raises the counter, saves the user
 * through UserStore and reports the find to the server.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.api.GoalsAPI;
import com.velnotra.saltlakecomiccon.listadapters.ScavengerAdapter;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.UserStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class ScavengerHuntActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String BASE_URL = "https://shop.example";
    private CallbackManager callbackManager;

    private Button backButton;
    private Button scanButton;
    AlertDialog alertDialog;
    ListView scavenger_list;

    ProgressDialog progressDialog;

    /**
     * Request code for ScanQRActivity; onActivityResult only acts on results carrying this value.
     */
    public static final int QR_CODE = 2;
    EventStyle style;

    TextView pointTotal;

    ArrayAdapter adapter;

    /**
     * total_goals is set once in onCreate; complete_goals starts at zero, is counted up in
     * onCreate, then grows by one for each newly found goal.
     */
    int total_goals;
    int complete_goals;
    ImageView qr_image;

    TextView total_scanned_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scavenger_hunt);
        callbackManager = CallbackManager.Factory.create();

        /* initialize & set back button listener */
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        /* initialize & set scan button listener */
        scanButton = (Button) findViewById(R.id.scan_button);
        scanButton.setOnClickListener(this);

        scavenger_list = (ListView) findViewById(R.id.scavenger_table);

        ArrayList<Goal> goals = DataStore.getInstance(this).getScavengerGoals();
        adapter = new ScavengerAdapter(this, goals);
        scavenger_list.setAdapter(adapter);

        // Only the hunt's own goals among the app-wide completed_goals count as found.
        total_goals = goals.size();
        for (Goal goal : goals) {
            // Ids are compared as strings, e.g. a goal with id 7 matches the entry "7".
            if (MainApplication.getInstance().completed_goals.contains(String.valueOf(goal.id))) complete_goals++;
        }

        total_scanned_view = (TextView)findViewById(R.id.total_scanned);
        total_scanned_view.setText(String.valueOf(complete_goals) + "/" + String.valueOf(total_goals));

        // With an empty goal list both counts are 0, so the congratulations dialog appears at
        // once; its message is the completion_message of the style stored for the current event
        // id.
        if (total_goals == complete_goals){
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Congratulations!");
            alertDialog.setMessage(EventStyleStore.getInstance(ScavengerHuntActivity.this).getEventStyleById(MainApplication.getInstance().current_event_id).completion_message);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {

        // Both buttons share this listener, so the clicked view is compared by reference to decide
        // the action.
        if (v == backButton) {
            finish();
        }

        if (v == scanButton) {
            Intent scan = new Intent(getApplicationContext(), ScanQRActivity.class);
            startActivityForResult(scan, QR_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are first forwarded to the Facebook CallbackManager created in onCreate, and
        // only QR_CODE results are handled further here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QR_CODE) {

            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                Log.i("APPDEBUG","RESULT OK");
                //store code
                String code = data.getExtras().getString("QR");

                // The progress dialog is shown and closed within this method and does not wait for
                // the network request enqueued further down.
                showProgressDialog("Processing","Please wait...");
                DataStore datastore = DataStore.getInstance(MainApplication.getInstance());
                // Goals are re-read from the store obtained with the application context, and
                // every goal is checked. Two goals sharing the same code would each be processed.
                ArrayList<Goal> data_list = datastore.getScavengerGoals();
                for (int i=0; i<data_list.size(); i++){
                    Goal goal = data_list.get(i);
                    // type 13 marks QR goals
                    if (goal.type == 13){
                        if (goal.qr.equals(code)){
                            AlertDialog success = new AlertDialog.Builder(ScavengerHuntActivity.this).create();

                            // A goal with an image shows it in a full-screen overlay that the
                            // close button hides; otherwise a dialog shows its name and
                            // description.
                            if (goal.img != null){
                                //display image
                                findViewById(R.id.qr_overlay).setVisibility(View.VISIBLE);
                                qr_image = (ImageView)findViewById(R.id.qr_image);
                                Picasso.with(getApplicationContext())
                                        .load(goal.img)
                                        .into(qr_image);

                                findViewById(R.id.qr_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        findViewById(R.id.qr_overlay).setVisibility(View.GONE);
                                    }
                                });
                            }
                            else {
                                success = new AlertDialog.Builder(ScavengerHuntActivity.this).create();
                                success.setTitle("Success");
                                success.setMessage("Found: " + goal.name + "\n" + goal.description);
                                success.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                success.show();
                            }

                            Boolean isNew = true;
                            // Linear scan of the saved completed ids; a goal already listed is
                            // neither counted again nor reported again.
                            for (int j=0; j<MainApplication.getInstance().completed_goals.size(); j++){
                                String temp = MainApplication.getInstance().completed_goals.get(j);
                                if (temp.equals(String.valueOf(goal.id))){
                                    isNew = false;
                                }
                            }
                            // A new find raises the count before it is shown and checked.
                            if (isNew) complete_goals++;

                            total_scanned_view.setText(String.valueOf(complete_goals) + "/" + String.valueOf(total_goals));
                            adapter.notifyDataSetChanged();

                            // Checked after every matching scan, so rescanning a found goal after
                            // the hunt is complete shows the congratulations dialog again.
                            if (total_goals == complete_goals){
                                success = new AlertDialog.Builder(ScavengerHuntActivity.this).create();
                                success.setTitle("Congratulations!");
                                success.setMessage(EventStyleStore.getInstance(ScavengerHuntActivity.this).getEventStyleById(MainApplication.getInstance().current_event_id).completion_message);
                                success.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                success.show();
                            }

                            //add points
                            if (isNew){
                                // The id joins the in-memory list, which is then assigned to the
                                // stored user and saved, so the find is kept locally even if the
                                // request below fails.
                                MainApplication.getInstance().completed_goals.add(String.valueOf(goal.id));
                                UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;
                                UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());

                                /* create retrofit instance and report the found goal */
                                Retrofit.Builder builder = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create());

                                Retrofit retrofit = builder.build();
                                GoalsAPI.AddScavenger service = retrofit.create(GoalsAPI.AddScavenger.class);
                                String user_id = MainApplication.getInstance().user_id;
                                String event_id = MainApplication.getInstance().current_event_id;
                                Call<String> call = service.addScavenger(event_id, user_id, String.valueOf(goal.id));

                                // The reply is ignored on success, and a failure is only logged,
                                // with no retry and no change to the local record.
                                call.enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Response<String> response, Retrofit retrofit) {
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        Log.i("APPDEBUG","FAILED TO ADD POINTS - " + e.getMessage());
                                    }
                                });
                            }
                        }
                    }
                }
                // Runs right after the loop whether or not any goal matched the scanned code.
                closeProgressDialog();
            }
        }
    }

    public void showProgressDialog(String title, String message){
        progressDialog = new ProgressDialog(ScavengerHuntActivity.this, R.style.AlertDialogTheme);
        //display progress dialog
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Requires showProgressDialog to have run first, since progressDialog is only assigned there.
     */
    public void closeProgressDialog(){
        progressDialog.dismiss();
    }
}
