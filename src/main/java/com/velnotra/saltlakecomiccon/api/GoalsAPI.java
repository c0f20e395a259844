/*
 * Declares Retrofit GET endpoints for tracking actions, products, points and scavenger tasks. Each
 * is its own small interface, and arguments go straight into path segments.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class GoalsAPI {

    private static final String BASE_URL = "https://purchase.tickets.example";

    /**
     * Built once per GoalsAPI instance with the Gson converter for the interfaces below.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

    public interface TrackInteraction {

        /**
         * The platform segment is fixed to "Android"; the rest follow event, user, section,
         * action, meta.
         */
        @GET("/consumer_app/track/{event_id}/{user_id}/Android/{section}/{action}/{meta}")
        Call<Map<String, Object>> trackActionWithSection(@Path("event_id") String event_id, @Path("user_id") String user_id, @Path("section") String section, @Path("action") String action, @Path("meta") String meta);

    }

    public interface GetProduct {

        @GET("/point_affiliates/get_affiliate_products/{event_id}")
        Call<List<Map<String, Object>>> getProducts(@Path("event_id") String event_id);

    }

    public interface GetPoints {

        /**
         * The user comes before the event here, the reverse of the tracking path.
         */
        @GET("/consumer_app/get_points/{user_id}/{event_id}/{key}")
        Call<Map<String, Object>> getPoints(@Path("user_id") String user_id, @Path("event_id") String event_id, @Path("key") String key);

    }

    public interface AddPoints {

        /**
         * The point count is sent as a String path segment, in order after the key and before the
         * task.
         */
        @GET("/consumer_app/add_points/{user_id}/{event_id}/{key}/{points}/{task}")
        Call<String> addPoints(@Path("user_id") String user_id, @Path("event_id") String event_id, @Path("key") String key, @Path("points") String points, @Path("task") String task);

    }

    public interface AddScavenger {

        /**
         * The event comes before the user, as in the tracking and scavenger-points paths.
         */
        @GET("/consumer_app/track_scavenger/{event_id}/{user_id}/{task}")
        Call<String> addScavenger(@Path("event_id") String event_id, @Path("user_id") String user_id, @Path("task") String task);

    }

    public interface GetScavenger {

        @GET("/consumer_app/get_scavenger_points/{event_id}/{user_id}")
        Call<Map<String, Object>> getScavenger(@Path("event_id") String event_id, @Path("user_id") String user_id);

    }

}
