/*
 * Declares a Retrofit GET for one event's data, with Gson decoding the JSON object into a map. The
 * retrofit field is a client on the feed address from which GatherInterface can be created.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class EventDataAPI {

    private static final String BASE_URL = "https://feed.example";

    Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

    public interface GatherInterface {

        /**
         * {event_id} takes the argument, so id 42 requests /mobileApp/eventData/42.
         */
        @GET("/mobileApp/eventData/{event_id}")
        Call<Map<String, Object>> getEventData(@Path("event_id") String event_id);

    }

}
