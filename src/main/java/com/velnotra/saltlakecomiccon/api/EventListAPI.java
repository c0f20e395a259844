/*
 * Declares two Retrofit GETs, the event list as a JSON array of objects and one event's style as
 * an object, both decoded by Gson into maps. It also builds a client on this base address.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class EventListAPI {

    // getEventList is called on this base; LoadShowData calls getEventStyle on the feed (https://feed.example).
    private static final String BASE_URL = "https://eventcache.example";

    Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

    public interface GatherInterface {

        @GET("/mobileApp/eventList")
        Call<List<Map<String, Object>>> getEventList();

        /**
         * {event_id} takes the argument, so id 42 requests /mobileApp/eventStyle/42.
         */
        @GET("/mobileApp/eventStyle/{event_id}")
        Call<Map<String, Object>> getEventStyle(@Path("event_id") String event_id);

    }

}
