/*
 * Declares Retrofit GETs on the purchase server that add or remove a synced item. Each sends type,
 * item ID, event ID, schedule ID and user ID as query parameters and decodes the JSON reply into a
 * map.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Query;

public class SyncAPI {

    private static final String BASE_URL = "https://purchase.tickets.example";

    Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

    public interface AddItem {

        /**
         * For example, ("panel", "7", "3", "9", "u1") requests
         * /consumer_app/sync_item/add?type=panel&id=7&event_id=3&schedule_id=9&user_id=u1.
         * Retrofit leaves out any query parameter whose argument is null.
         */
        @GET("/consumer_app/sync_item/add")
        Call<Map<String, Object>> addItemWithSection(@Query("type") String type, @Query("id") String id, @Query("event_id") String event_id, @Query("schedule_id") String schedule_id, @Query("user_id") String user_id);

    }

    public interface RemoveItem {

        @GET("/consumer_app/sync_item/remove")
        Call<Map<String, Object>> removeItemWithSection(@Query("type") String type, @Query("id") String id, @Query("event_id") String event_id, @Query("schedule_id") String schedule_id, @Query("user_id") String user_id);

    }

}
