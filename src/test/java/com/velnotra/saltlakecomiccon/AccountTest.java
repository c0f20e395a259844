/*
 * Robolectric tests of logging in and creating an account against the test server that AppTestCase
 * starts. Each test drives the real LoginActivity or CreateAccountActivity by filling fields and
 * clicking buttons. It waits for network answers with AppTestCase.waitFor, then checks the next
 * started screen, the event ID it carries, and the user that UserStore saved. Saved users are read
 * back through storedUser, which drops the cached user first.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.CreateAccountActivity;
import com.velnotra.saltlakecomiccon.activities.LoginActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.store.UserStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    /**
     * The Robolectric application, used as the Context for the intents and for UserStore.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loginThroughTheFormStoresTheUser() throws Exception {
        // Event ID 8839 goes into the intent; the tests check that it is passed on to whichever
        // screen opens next.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.intent(app, "8839")).setup().get();
        type(login, R.id.email, "demo@example.com");
        type(login, R.id.password, "password1");
        login.findViewById(R.id.login_button).performClick();

        Intent next = waitForNextActivity(login);
        assertEquals(SpringBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8839", next.getStringExtra("eventId"));
        // The assertion expects the server to answer this email and password with ID 501, and the
        // login to store that ID as the previous user.
        assertEquals("501", UserStore.getPreviousUserID(app));
        assertEquals("demo@example.com", storedUser("501").getEmail());
        assertNotNull(storedUser("501").getToken());
    }

    @Test
    public void refusedLoginShowsFailureAndButtonOpensCreateAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.intent(app, "8839")).setup().get();
        type(login, R.id.email, "demo@example.com");
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.login_button).performClick();
        // A refused login shows its message in a support-library AlertDialog and stores no
        // previous user.
        assertEquals("Please check your email and password and try again.", waitForSupportDialogMessage());
        assertNull(UserStore.getPreviousUserID(app));

        login.findViewById(R.id.login_create_account).performClick();
        // The create-account link starts its activity at once, so the next started activity is
        // read without waiting.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8839", next.getStringExtra("eventId"));
    }

    @Test
    public void storedPreviousUserSkipsTheForm() throws Exception {
        // a user saved by an earlier run, then a fresh start of the app's stores
        MainApplication.getInstance().user_id = "503";
        // With user_id set to 503, the email is saved for that user before the in-memory state is
        // wiped below.
        UserStore.getInstance(app).getUser().setEmail("newcomer@example.com");
        UserStore.getInstance(app).saveUser(app);
        UserStore.setPreviousUserID("503", app);
        MainApplication.getInstance().user_id = null;
        MainApplication.getInstance().user = null;
        // Clearing the singleton makes LoginActivity build a new UserStore, so the user has to
        // come from the saved file, not from memory.
        ReflectionHelpers.setStaticField(UserStore.class, "instance", null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.intent(app, "8839")).setup().get();
        assertEquals(SpringBoardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("503", MainApplication.getInstance().user_id);
        assertEquals("newcomer@example.com", MainApplication.getInstance().user.getEmail());
        // The form is never shown, because the activity goes straight to the springboard, so the
        // login button is absent.
        assertNull(login.findViewById(R.id.login_button));
    }

    @Test
    public void createAccountStoresTheUserAndOpensTheSpringboard() throws Exception {
        CreateAccountActivity create = startCreate("new@example.com", "secret77", "secret77");
        create.findViewById(R.id.create_account).performClick();

        assertEquals(SpringBoardActivity.class.getName(), waitForNextActivity(create).getComponent().getClassName());
        // The server assigns the new account's ID, so the test reads it back instead of fixing a
        // number.
        String id = (String) server.account("new@example.com").get("id");
        assertEquals(id, UserStore.getPreviousUserID(app));
        assertEquals("Ada", storedUser(id).getFirstName());
        assertEquals("new@example.com", storedUser(id).getEmail());
    }

    @Test
    public void createAccountErrors() throws Exception {
        CreateAccountActivity create = startCreate("new@example.com", "secret77", "secret78");
        create.findViewById(R.id.create_account).performClick();
        // A mismatched confirmation is caught on the device, before any request, and is reported
        // in a platform AlertDialog with this title.
        assertEquals("Passwords do not match", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the activity refuses before it sends anything. The saved
        // NetworkInfo is put back further down.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(create, R.id.confirm_password, "secret77");
        create.findViewById(R.id.create_account).performClick();
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The server has no such account, which shows that no request reached it.
        assertNull(server.account("new@example.com"));

        // the server refuses an email that already has an account
        shadowOf(connectivity).setActiveNetworkInfo(network);
        type(create, R.id.email, "demo@example.com");
        create.findViewById(R.id.create_account).performClick();
        assertEquals("Please ensure that account does not exist and your password is at least 6 characters.",
                waitForSupportDialogMessage());
        // A refused creation opens no next screen.
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    private CreateAccountActivity startCreate(String email, String password, String confirm) {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class,
                CreateAccountActivity.intent(app, "8839")).setup().get();
        type(create, R.id.first_name, "Ada");
        type(create, R.id.last_name, "Lovelace");
        type(create, R.id.email, email);
        type(create, R.id.password, password);
        type(create, R.id.confirm_password, confirm);
        return create;
    }

    /** The user saved for this id, read back as a fresh start would. */
    private User storedUser(String id) {
        MainApplication.getInstance().user_id = id;
        // Dropping the cached user means the returned object is read from the file for this ID, as
        // a fresh start would read it.
        MainApplication.getInstance().user = null;
        return UserStore.getInstance(app).loadUserFromDisk(app);
    }

    /**
     * Sets the text directly; no key events fire, so only text-change listeners react.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String waitForSupportDialogMessage() throws Exception {
        waitFor("a dialog", new Callable<Boolean>() {
            public Boolean call() {
                // Only a support-library AlertDialog counts, so the platform dialogs used for
                // errors found on the device are not mistaken for a server answer.
                return ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling the main looper lets pending work on it run before the message view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
