/*
 * Awards goals by matching a promo code or an in-app action type against the goal list from
 * DataStore, skipping any goal id already in MainApplication.completed_goals. On a hit it adds the
 * goal id and points to MainApplication, saves them on the User through UserStore, and reports
 * them to the server. Two other methods pull the server's completed goals and upgraded flag and
 * merge them into the same shared state. Every server call builds its own Retrofit client and is
 * enqueued, so methods return before any reply arrives.
 */
package com.velnotra.saltlakecomiccon.utils;

import android.content.Intent;
import android.util.Log;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.activities.ConfettiActivity;
import com.velnotra.saltlakecomiccon.api.GoalsAPI;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.UserStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class Goals {

    private static final String BASE_URL = "https://purchase.tickets.example";

    /**
     * Returns true only when the code completes an open type-9 goal. The first loop only checks
     * that some open type-9 goal exists, so the matching search can be skipped when none does.
     */
    public Boolean processPromoCode(String promo_code) {

        // Need a user to process goals
        if ( MainApplication.getInstance().user == null ) { return false; }

        // Find if we have any goals to process correctly
        Boolean bGoalFound = false;
        // Reads the goal list from DataStore on each call; nothing is cached here.
        ArrayList<Goal> goals = DataStore.getInstance(MainApplication.getInstance()).getGoals();

        // Only look for uncompleted type 9 goals
        for ( int x = 0; x < goals.size(); x++ ) {
            Goal goal = goals.get(x);
            if (goal.type == 9) {
                // completed_goals holds goal ids as strings, so the int id is converted before the
                // lookup.
                if (!MainApplication.getInstance().completed_goals.contains(String.valueOf(goal.id))) {
                    bGoalFound = true;
                }
            }
        }

        // If we didn't find a correctly configured goal get out of here
        if (!bGoalFound) { return false; }

        // Check if any Goals match the code we just scanned
        int iGoalID = 0;
        int iPointsEarned = 0;
        String sGoalName = "";
        Boolean bGoalReached = false;

        // Only look for uncompleted type 9 goals
        for ( int x = 0; x < goals.size(); x++ ) {
            Goal goal = goals.get(x);
            if (goal.type == 9 && !MainApplication.getInstance().completed_goals.contains(String.valueOf(goal.id))) {
                // The comparison ignores case, so a code of "abc" completes a goal whose value is
                // "ABC". If several open goals share the code, the last in list order is awarded,
                // and only one goal is awarded per call.
                if (goal.value.toLowerCase().equals(promo_code.toLowerCase())) {
                    bGoalReached = true;
                    iGoalID = goal.id;
                    sGoalName = goal.name;
                    iPointsEarned = goal.points;
                }
            }
        }

        // Show the goal complete screen
        if (bGoalReached) {

            Intent i = new Intent(MainApplication.getInstance(), ConfettiActivity.class);
            // Example: a goal named "Booth Hunt" worth 25 points shows "Goal Complete!", the name
            // and "You earned 25 points!" on three lines.
            i.putExtra("message", "Goal Complete!\n" + sGoalName + "\nYou earned " + iPointsEarned + " points!");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started from the application context, which is why the new-task flag is set above.
            MainApplication.getInstance().getApplicationContext().startActivity(i);

            // Add to completed Goals
            MainApplication.getInstance().completed_goals.add(String.valueOf(iGoalID));

            // Add to points total
            MainApplication.getInstance().point_total = MainApplication.getInstance().point_total +
                    iPointsEarned;

            // Save to Disk
            UserStore.getInstance(MainApplication.getInstance()).getUser().points = MainApplication.getInstance().point_total;
            // Points are saved as the running total, not per goal. The completed list is assigned
            // by reference, so the User and MainApplication share one list object.
            UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;
            // Local state is saved before the server call, so the award stands even if the upload
            // fails.
            UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());

            // Send the points to the server

            // Create a Retrofit object
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Create a new retrofit method
            GoalsAPI.AddPoints addPoints = retrofit.create(GoalsAPI.AddPoints.class);

            String user_id = MainApplication.getInstance().user_id;
            String event_id = MainApplication.getInstance().current_event_id;
            // Passes the user id on both sides of a fixed string to MainApplication.MD5;
            // processGoalWithType and getPointsAndCompleted build the value the same way.
            String security = MainApplication.getInstance().MD5(user_id + "SECRET_KEY_PLACEHOLDER" + user_id);

            // Points and goal id are sent as strings; for example, 25 points and id 7 become "25"
            // and "7".
            Call<String> call = addPoints.addPoints(user_id, event_id, security,
                    "" + iPointsEarned, "" + iGoalID );
            // Enqueued, so true is returned before the server answers; a failure is only logged,
            // with no retry and no rollback.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.i("TICKETSDEBUG", "FAILED TO ADD POINTS - " + t.getMessage());
                }
            });

            return true;

        } else {
            return false;
        }

    }

    /**
     * Awards at most one open goal of the given type per call, after any meta threshold check. It
     * then records, saves and uploads the goal as processPromoCode does, but returns nothing.
     */
    public void processGoalWithType(int incomingType) {

        // Need a user to process goals
        if ( MainApplication.getInstance().user == null ) { return; }

        // Find if we have any goals to process correctly
        Boolean bGoalFound = false;

        ArrayList<Goal> goals = DataStore.getInstance(MainApplication.getInstance()).getGoals();

        // Only look for uncompleted goals of the incoming type
        int iGoalID = 0;
        int iPointsEarned = 0;
        String sGoalName = "";

        // Each qualifying goal overwrites the chosen id, name and points, so the last one in list
        // order is the one awarded.
        for ( int x = 0; x < goals.size(); x++ ) {
            Goal goal = goals.get(x);
            if (goal.type == incomingType) {
                if (!MainApplication.getInstance().completed_goals.contains(String.valueOf(goal.id))) {
                    if (MainApplication.getInstance().completed_goals == null) {
                        MainApplication.getInstance().completed_goals = new ArrayList<>();
                    }
                    // Goals with Meta need to meet some other value to count, so we need to check that;
                    // a failed check leaves out only this goal
                    Boolean bMetaFound = false;
                    // A meta above 0 sets a count the user must reach: schedule items for type 4,
                    // saved guests for 11, saved exhibits for 12. Example: meta 5 with 3 schedule
                    // items skips the goal, while 5 items lets it count. A null list, or any other
                    // type, passes unchecked.
                    int iMeta = goal.meta;
                    if (iMeta > 0) {
                        // This is a Meta Goal, By Type
                        if (incomingType == 4) {
                            // check for meta total schedule items
                            if (DataStore.getInstance(MainApplication.getInstance()).getMySchedule() != null &&
                                    countItems(DataStore.getInstance(MainApplication.getInstance()).getMySchedule()) < iMeta) {
                                bMetaFound = true;
                            }
                        }
                        if (incomingType == 11) {
                            // check for meta total guests
                            if (DataStore.getInstance(MainApplication.getInstance()).getMyGuests() != null &&
                                    DataStore.getInstance(MainApplication.getInstance()).getMyGuests().size() < iMeta) {
                                bMetaFound = true;
                            }
                        }
                        if (incomingType == 12) {
                            // check for meta total exhibits
                            if (DataStore.getInstance(MainApplication.getInstance()).getMyExhibits() != null &&
                                    DataStore.getInstance(MainApplication.getInstance()).getMyExhibits().size() < iMeta) {
                                bMetaFound = true;
                            }
                        }
                    }
                    // Don't count this if we failed a meta check
                    if (!bMetaFound) {
                        // Reached only by a goal that passed its checks; a skipped goal leaves any
                        // earlier pick in place.
                        bGoalFound = true;
                        iGoalID = goal.id;
                        sGoalName = goal.name;
                        iPointsEarned = goal.points;
                    }
                }
            }
        }

        // If we didn't find a correctly configured goal get out of here
        if (!bGoalFound) { return; }

        // Only some goal types show the goal complete screen
        Boolean bShouldShowConfetti = false;

        // Types 2, 3, 4, 6, 7, 8, 11 and 12 show the goal screen. Every other type is still
        // recorded, saved and uploaded, but silently, with its name cleared.
        switch (incomingType) {
            case 2: {
                bShouldShowConfetti = true;
                break;
            }
            case 3: {
                bShouldShowConfetti = true;
                break;
            }
            case 4: {
                bShouldShowConfetti = true;
                break;
            }
            case 6: {
                bShouldShowConfetti = true;
                break;
            }
            case 7: {
                bShouldShowConfetti = true;
                break;
            }
            case 8: {
                bShouldShowConfetti = true;
                break;
            }
            case 11: {
                bShouldShowConfetti = true;
                break;
            }
            case 12: {
                bShouldShowConfetti = true;
                break;
            }
            default: {
                sGoalName = "";
                bShouldShowConfetti = false;
            }
        }

        // Show the goal complete screen
        if (bShouldShowConfetti) {

            Intent i = new Intent(MainApplication.getInstance(), ConfettiActivity.class);
            i.putExtra("message", "Goal Complete!\n" + sGoalName + "\nYou earned " + iPointsEarned + " points!");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getInstance().getApplicationContext().startActivity(i);
        }

        // Add to completed Goals
        MainApplication.getInstance().completed_goals.add(String.valueOf(iGoalID));

        // Add to points total
        MainApplication.getInstance().point_total = MainApplication.getInstance().point_total +
                iPointsEarned;

        // Save to Disk
        UserStore.getInstance(MainApplication.getInstance()).getUser().points = MainApplication.getInstance().point_total;
        // Shares the list by reference as in processPromoCode, and is saved before the upload, so
        // the award stands if the upload fails.
        UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;
        UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());

        // Send the points to the server

        // Create a Retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Create a new retrofit method
        GoalsAPI.AddPoints addPoints = retrofit.create(GoalsAPI.AddPoints.class);

        String user_id = MainApplication.getInstance().user_id;
        String event_id = MainApplication.getInstance().current_event_id;
        // Uses the same security formula as the other point calls.
        String security = MainApplication.getInstance().MD5(user_id + "SECRET_KEY_PLACEHOLDER" + user_id);

        Call<String> call = addPoints.addPoints(user_id, event_id, security,
                "" + iPointsEarned, "" + iGoalID );
        // The reply is not read, and a failure is only logged.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
            }

            @Override
            public void onFailure(Throwable t) {
                Log.i("TICKETSDEBUG", "FAILED TO ADD POINTS - " + t.getMessage());
            }
        });
    }

    // My schedule holds every day of the event, so its items are what the meta total counts.
    private int countItems(List<ScheduleDay> days) {
        int count = 0;
        for (ScheduleDay day : days) {
            count += day.getItems().size();
        }
        return count;
    }

    /**
     * Starts a download of the server's completed goals and upgraded flag, and returns at once.
     * The merge into MainApplication and the save happen later, in the callback.
     */
    public String getPointsAndCompleted() {

        // Create a Retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Create a new retrofit method
        GoalsAPI.GetPoints getPoints = retrofit.create(GoalsAPI.GetPoints.class);

        String user_id = MainApplication.getInstance().user_id;
        String event_id = MainApplication.getInstance().current_event_id;
        String security = MainApplication.getInstance().MD5(user_id + "SECRET_KEY_PLACEHOLDER" + user_id);

        Call<Map<String, Object>> call = getPoints.getPoints(user_id, event_id, security);
        call.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {

                Map<String,Object> pulledResponse = response.body();
                // An error status has no body; nothing is merged.
                if (pulledResponse == null) { return; }

                Boolean bIsUpgraded = (Boolean)pulledResponse.get("upgraded");

                // The "complete" value is read as a list of maps whose "id" entries are strings.
                ArrayList<Map<String,String>> pulledGoals = (ArrayList)pulledResponse.get("complete");

                for (int i = 0; i < pulledGoals.size(); i++) {
                    // Parsing to int and back normalises the id, so "007" is stored as "7"; a
                    // non-numeric id throws NumberFormatException.
                    int id = Integer.parseInt(pulledGoals.get(i).get("id"));
                    // Ids already present are skipped, so repeated syncs add no duplicates, and
                    // local completions the server lacks are kept.
                    if (!MainApplication.getInstance().completed_goals.contains(String.valueOf(id))) {
                        MainApplication.getInstance().completed_goals.add(String.valueOf(id));
                    }
                }

                MainApplication.getInstance().upgraded = bIsUpgraded;

                // Save to Disk
                UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;
                // Only the completed list is written onto the User here; the point total is left
                // unchanged.
                UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());

            }

            @Override
            public void onFailure(Throwable t) {
                Log.i("TICKETSDEBUG", "FAILED TO DOWNLOAD POINT TOTALS - " + t.getMessage());
            }
        });

        // Always "No Points", whatever the server later sends; the merged data must be read from
        // MainApplication.
        return "No Points";
    }

    /**
     * Performs the same merge as getPointsAndCompleted, but the request sends only the event id
     * and then the user id, with no security value, and failures are ignored.
     */
    public String getScavengerCompleted() {

        // Create a Retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Create a new retrofit method
        GoalsAPI.GetScavenger getScavenger = retrofit.create(GoalsAPI.GetScavenger.class);

        String user_id = MainApplication.getInstance().user_id;
        String event_id = MainApplication.getInstance().current_event_id;

        Call<Map<String, Object>> call = getScavenger.getScavenger(event_id, user_id);
        call.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {

                Map<String,Object> pulledResponse = response.body();
                // An error status has no body; nothing is merged.
                if (pulledResponse == null) { return; }
                Boolean bIsUpgraded = (Boolean)pulledResponse.get("upgraded");
                ArrayList<Map<String,String>> pulledGoals = (ArrayList)pulledResponse.get("complete");

                for (int i = 0; i < pulledGoals.size(); i++) {
                    int id = Integer.parseInt(pulledGoals.get(i).get("id"));
                    if (!MainApplication.getInstance().completed_goals.contains(String.valueOf(id))) {
                        MainApplication.getInstance().completed_goals.add(String.valueOf(id));
                    }
                }

                // Unboxing needs "upgraded" to be present in the body; its true or false value is
                // copied as is.
                if (bIsUpgraded) {
                    MainApplication.getInstance().upgraded = true;
                } else {
                    MainApplication.getInstance().upgraded = false;
                }

                // Save to Disk
                UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;
                UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());

            }

            // Failures are dropped without logging.
            @Override
            public void onFailure(Throwable t) {

            }
        });


        // The same fixed return as getPointsAndCompleted.
        return "No Points";
    }


}
