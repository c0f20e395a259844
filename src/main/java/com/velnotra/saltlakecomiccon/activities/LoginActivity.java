/*
 * Logs a user in by posting the email and password fields as a form. It then stores the returned
 * User object and opens the springboard, passing along the event id it was started with. onCreate
 * skips both steps when UserStore remembers a previous user, loading that user from disk instead.
 * The answer arrives through the loader's listener callbacks, which reach this activity only while
 * it is resumed, because it registers in onResume and unregisters in onPause under its own
 * container tag.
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
import com.velnotra.saltlakecomiccon.store.UserStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts email and password to log in, stores the returned user and opens the springboard for the
 * event passed in the eventId extra. A user stored from an earlier login goes straight on.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, JSONNetworkListener {

    private Button loginButton;
    private Button createAccountButton;

    MainApplication mainApplication;

    private static final String TAG = "LOGIN_TAG";
    private static final String REQUEST_ID_GROWTIX_LOGIN = "REQUEST_ID_GROWTIX_LOGIN";
    /**
     * The eventId extra, passed unchanged to the springboard or the account-creation screen; null
     * if the starter omitted it.
     */
    String event_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        event_id = getIntent().getStringExtra("eventId");
        mainApplication = (MainApplication) this.getApplication();

        // A stored user skips the login form entirely: no layout is set, and the activity finishes
        // before it is shown.
        String previousUserID = UserStore.getPreviousUserID(this);
        if (previousUserID != null) {
            mainApplication.user_id = previousUserID;
            UserStore.getInstance(this).loadUserFromDisk(this);
            startActivity(SpringBoardActivity.intent(this, event_id));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        createAccountButton = (Button) findViewById(R.id.login_create_account);
        createAccountButton.setOnClickListener(this);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the presence of an active network is checked; with none, tryLogin shows the
        // no-connection dialog instead of sending.
        return activeNetworkInfo != null;
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            tryLogin();
        }
        if (v == createAccountButton) {
            startActivity(CreateAccountActivity.intent(this, event_id));
        }
    }

    public void tryLogin() {
        if (!isNetworkAvailable(this)) {
            showAlertDialog("No Internet Connection", "Please check your network and try again.");
            return;
        }

        Toast.makeText(this, "Attempting to log in", Toast.LENGTH_LONG).show();

        TextView email = (TextView) findViewById(R.id.email);
        TextView password = (TextView) findViewById(R.id.password);

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("email_address", email.getText().toString().trim());
        parameters.put("password", password.getText().toString().trim());

        // The request goes out under TAG, which getContainerTag also returns, so the loader routes
        // the answer back here and not to other screens.
        JSONNetworkLoader.getInstance().executePost(TAG,
                REQUEST_ID_GROWTIX_LOGIN,
                "https://purchase.growtix.com/consumer_app/login", parameters);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An answer that arrives while this activity is paused is not delivered to it, so no login
        // result is acted on in the background.
        JSONNetworkLoader.getInstance().unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        JSONNetworkLoader.getInstance().registerListener(this);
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
        if (requestId.equals(REQUEST_ID_GROWTIX_LOGIN)) {
            // The response is read as a map whose User entry is itself a map of strings; storeUser
            // saves it before the springboard opens.
            CreateAccountActivity.storeUser(this, (Map<String, String>) ((Map) dataObject).get("User"));
            startActivity(SpringBoardActivity.intent(this, event_id));
            finish();
        }
    }

    @Override
    public void JSONError(String requestId, String errorMessage) {
        // Every failure for this request, whether network, HTTP status or bad JSON, gets the same
        // generic dialog; errorMessage is not shown.
        if (requestId.equals(REQUEST_ID_GROWTIX_LOGIN)) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Login Failed")
                    .setMessage("Please check your email and password and try again.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("OK", null).show();
        }
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }

    /**
     * Builds the intent other screens use to open login for an event; the extra key matches the
     * one onCreate reads.
     */
    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }

}
