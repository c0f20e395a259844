/*
 * Sends add and remove requests for a user's saved items to the ticketing server through Retrofit,
 * one call per request. Each method builds its own Retrofit client and enqueues the call, so it
 * runs off the caller's thread. Both the response body and any failure are ignored, so callers get
 * no result.
 */
package com.velnotra.saltlakecomiccon.utils;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.velnotra.saltlakecomiccon.api.SyncAPI;

import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class Sync extends AppCompatActivity {

    private static final String BASE_URL = "https://purchase.tickets.example";

    public void addItem(String id, String type, String event_id, String schedule_id, String user_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Create a new retrofit method
        SyncAPI.AddItem addItem = retrofit.create(SyncAPI.AddItem.class);
        // The interface takes type before id, the reverse of this method's parameter order.
        Call<Map<String, Object>> call = addItem.addItemWithSection(type, id, event_id, schedule_id, user_id);
        call.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Response<Map<String,Object>> response, Retrofit retrofit) {
                // The reply is not read; an empty task is handed to the shared AsyncTask executor.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                    }

                });

            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    public void removeItem(String id, String type, String event_id, String schedule_id, String user_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Create a new retrofit method
        SyncAPI.RemoveItem removeItem = retrofit.create(SyncAPI.RemoveItem.class);
        // Uses the same argument order as addItem, with type before id.
        Call<Map<String, Object>> call = removeItem.removeItemWithSection(type, id, event_id, schedule_id, user_id);
        call.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Response<Map<String,Object>> response, Retrofit retrofit) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                    }

                });

            }

            // Failures are dropped without logging, unlike most point calls in Goals.
            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

}
