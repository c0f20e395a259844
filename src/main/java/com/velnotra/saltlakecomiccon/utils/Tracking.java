/*
 * Sends one tracking event to a remote endpoint with Retrofit. Each call builds a client against
 * the fixed base URL with a Gson converter, creates the GoalsAPI.TrackInteraction interface and
 * enqueues an asynchronous request carrying the five string arguments. Nothing is returned to the
 * caller.
 */
package com.velnotra.saltlakecomiccon.utils;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.velnotra.saltlakecomiccon.api.GoalsAPI;

import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class Tracking extends AppCompatActivity {

    private static final String BASE_URL = "https://purchase.growtix.com";

    public void trackActionWithSection(String action, String section, String label, String value, String id) {

        // A new Retrofit client is built on every call; nothing is cached between calls.
        Retrofit trackingRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        GoalsAPI.TrackInteraction trackAPI = trackingRetrofit.create(GoalsAPI.TrackInteraction.class);
        // How the five arguments map to request fields is defined in GoalsAPI.
        Call<Map<String, Object>> trackInteraction = trackAPI.trackActionWithSection(action, section, label, value, id);
        // enqueue returns at once, and the callback runs once the request completes.
        trackInteraction.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {
                // Posts a task to AsyncTask's shared serial executor.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            // Failures end here with no effect on the caller.
            @Override
            public void onFailure(Throwable t) {

            }
        });
    }
}
