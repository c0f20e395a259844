/*
 * Collects a first name, last name, email and password and posts them to an account-creation
 * endpoint through the shared JSONNetworkLoader. The activity registers itself as the loader's
 * listener in onResume and unregisters in onPause, so JSONLoaded and JSONError are delivered only
 * while it is in the foreground, matched by request id. On success the returned user map is
 * written to the user store and the application singleton, and the springboard for the event is
 * started.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.store.UserStore;
import com.velnotra.saltlakecomiccon.utils.Tracking;

import java.util.HashMap;
import java.util.Map;

public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener,JSONNetworkListener {

    private Button cancelButton;
    private Button createButton;

    Context context;
    MainApplication mainApplication;

    private static final String TAG = "CREATE_TAG";
    /**
     * Tags the create request so the listener callbacks can tell its answer from other requests on
     * the shared loader.
     */
    private static final String REQUEST_ID_GROWTIX_CREATE = "REQUEST_ID_GROWTIX_CREATE";
    String event_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        context = this;
        event_id = getIntent().getStringExtra("eventId");

        cancelButton = (Button) findViewById(R.id.create_cancel);
        cancelButton.setOnClickListener(this);

        createButton = (Button) findViewById(R.id.create_account);
        createButton.setOnClickListener(this);

        mainApplication = (MainApplication) this.getApplication();

    }
    /**
     * Returns true when the system reports any active network info; a null result means there is
     * no default network.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but a view equals at most one of the buttons, so only one
        // branch runs.
        if (v == cancelButton) {
            finish();
        }if (v == createButton) {
            tryCreate();
        }

    }

    /**
     * The network check comes first and returns before any UI change. The password check follows
     * the toast, so a mismatch shows both the toast and the alert and sends nothing.
     */
    public void tryCreate(){
        if (!isNetworkAvailable(this)) {
            showAlertDialog("No Internet Connection", "Please check your network and try again.");
            return;
        }

        showLoadingDialog();

        TextView first_name = (TextView) findViewById(R.id.first_name);
        TextView last_name = (TextView) findViewById(R.id.last_name);
        TextView email = (TextView) findViewById(R.id.email);
        TextView password = (TextView) findViewById(R.id.password);
        TextView confirm_password = (TextView) findViewById(R.id.confirm_password);
        // The comparison uses the raw text while the posted password is trimmed, so "abc " against
        // "abc" is rejected here even though both would trim to the same value.
        if (!password.getText().toString().equals(confirm_password.getText().toString())){
            showAlertDialog("Passwords do not match","Please verify and try again.");
            return;
        }
        // These keys are the form fields the endpoint reads: first_name, last_name, email_address
        // and password, each trimmed.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("first_name",first_name.getText().toString().trim());
        parameters.put("last_name",last_name.getText().toString().trim());
        parameters.put("email_address",email.getText().toString().trim());
        parameters.put("password",password.getText().toString().trim());

        // The post is tagged with TAG and the request id; its result arrives later through
        // JSONLoaded or JSONError.
        JSONNetworkLoader.getInstance().executePost(TAG,
                    REQUEST_ID_GROWTIX_CREATE,
                    "https://purchase.growtix.com/consumer_app/create_account", parameters);

    }

    @Override
    public void onPause() {
        super.onPause();
        JSONNetworkLoader.getInstance().unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the unregistration in onPause, so only a visible activity
        // receives loader callbacks.
        JSONNetworkLoader.getInstance().registerListener(this);
        Tracking tracking = new Tracking();

        // A view event is tracked on every resume, including returns from other screens.
        tracking.trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "create_account", "view", "");

    }

    /**
     * Shows only a toast; there is no dialog to dismiss when the request finishes.
     */
    private void showLoadingDialog() {
        Toast.makeText(this, "Attempting to log in", Toast.LENGTH_LONG).show();
    }
    protected void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void JSONLoaded(String requestId, Object dataObject) {

        if (requestId.equals(REQUEST_ID_GROWTIX_CREATE)){

            // The response must be a map whose "User" entry is a map of strings; any other shape
            // fails the casts with a ClassCastException.
            Map<String, String> user_data = (Map<String, String>) ((Map) dataObject).get("User");
            storeUser(context, user_data);

            // The springboard is started on top, and this activity stays in the back stack.
            startActivity(SpringBoardActivity.intent(this,event_id));


        }
    }

    /**
     * Stores the user the server answered with; LoginActivity stores its user the same way.
     */
    public static void storeUser(Context context, Map<String, String> user_data) {
        // The previous user id is recorded before the store reloads from disk. The loaded User is
        // then overwritten field by field with the server's id, names, email and token, saved, and
        // published on the application singleton.
        MainApplication mainApplication = MainApplication.getInstance();

        mainApplication.user_id = (user_data.get("id"));
        UserStore.setPreviousUserID(mainApplication.user_id, context);
        UserStore.getInstance(context).loadUserFromDisk(context);

        User user = UserStore.getInstance(context).getUser();
        user.setId(user_data.get("id"));
        user.setFirstName(user_data.get("first_name"));
        user.setLastName(user_data.get("last_name"));
        user.setEmail(user_data.get("email_address"));
        user.setToken(user_data.get("token"));

        UserStore.getInstance(context).saveUser(context);
        mainApplication.user = UserStore.getInstance(context).getUser();
    }

    @Override
    public void JSONError(String requestId, String errorMessage) {
        // Any error for the create request gets the same message, whatever errorMessage says.
        if (requestId.equals(REQUEST_ID_GROWTIX_CREATE)){
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Account Creation Failed:" )
                    .setMessage("Please ensure that account does not exist and your password is at least 6 characters.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("OK", null).show();
        }
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }

    /**
     * Builds the launch intent; the eventId extra is later used to open the springboard.
     */
    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, CreateAccountActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }

}
