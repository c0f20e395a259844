/*
 * Declares the badge-related HTTP endpoints as Retrofit interface methods against one base URL.
 * Every method is a GET whose arguments become path segments, and each returns a Call whose body
 * Gson converts to a map, a list of maps, or a String.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class BadgeAPI {

    private static final String BASE_URL = "https://purchase.tickets.example";

    /**
     * Each BadgeAPI instance builds its own Retrofit with the Gson converter, for creating the
     * ValidateBadge interface below.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

    /**
     * Path segment order differs between endpoints (some start with rfid, others with event_id),
     * so arguments must follow each method's own parameter order.
     */
    public interface ValidateBadge {

        /**
         * Unlike most endpoints here, which return a list of maps, the body is a single map.
         */
        @GET("/RFID/mobile_list_products_short/{rfid}")
        Call<Map<String, Object>> validateBadge(@Path("rfid") String rfid);

        @GET("/RFID/send_activation_email/{rfid}")
        Call<List<Map>> sendConfirmation(@Path("rfid") String rfid);

        /**
         * The body is converted to a String rather than a map or list.
         */
        @GET("/RFID/validatePanelTime/{panel_id}/{event_id}")
        Call<String> validatePanelTime(@Path("panel_id") String panel_id, @Path("event_id") String event_id);

        @GET("/RFID/validateTime/{time}/{event_id}")
        Call<String> validateTime(@Path("time") String time, @Path("event_id") String event_id);

        //All panels
        @GET("/mobile/getFastPassPanels/{event_id}/{rfid}")
        Call<List<Map>> getAllPanels(@Path("event_id") String event_id, @Path("rfid") String rfid);

        //All booked photos
        @GET("/RFID/app_get_photos/{rfid}/{event_id}/1")
        Call<List<Map>> getBookedPhotos(@Path("rfid") String rfid, @Path("event_id") String event_id);

        //Unbook a panel
        @GET("/mobile/toggleFastPass/{event_id}/{panel_id}/{rfid}")
        Call<List<Map>> unbookPanel(@Path("event_id") String event_id, @Path("panel_id") String panel_id, @Path("rfid") String rfid);

        //Book/unbook photo ops and get photos
        @GET("/RFID/attach_op_to_badge/{rfid}/{event_id}")
        Call<List<Map>> bookEpicProduct(@Path("rfid") String rfid, @Path("event_id") String event_id);

        @GET("/RFID/remove_op_from_badge/{rfid}/{event_id}")
        Call<List<Map>> removeEpicProduct(@Path("rfid") String rfid, @Path("event_id") String event_id);

        /**
         * The same path as getBookedPhotos without the trailing "1".
         */
        @GET("/RFID/app_get_photos/{rfid}/{event_id}")
        Call<List<Map>> getAllPhotos(@Path("rfid") String rfid, @Path("event_id") String event_id);

        //bookQueueRequest
        @GET("/mobile/checkQueueEligibility/{event_id}/{panel_id}/{rfid}/{time_id}")
        Call<List<Map>> bookQueue(@Path("event_id") String event_id, @Path("panel_id") String panel_id, @Path("rfid") String rfid, @Path("time_id") String time_id);

        //getPriorityQueue
        @GET("/mobile/getEntitlementItems/{event_id}/{rfid}")
        Call<List<Map>> getPriorityQueue(@Path("event_id") String event_id, @Path("rfid") String rfid);

        /**
         * Shares the event, panel, rfid segment order with unbookPanel.
         */
        @GET("/mobile/checkFastPassEligibility/{event_id}/{panel_id}/{rfid}")
        Call<List<Map>> bookPanel(@Path("event_id") String event_id, @Path("panel_id") String panel_id, @Path("rfid") String rfid);

        @GET("/mobile/checkFastPassUsage/{event_id}/{rfid}")
        Call<List<Map>> getBookedPanels(@Path("event_id") String event_id, @Path("rfid") String rfid);

        @GET("/mobile/checkQueueUsage/{event_id}/{rfid}")
        Call<List<Map>> getBookedPriorityQueue(@Path("event_id") String event_id, @Path("rfid") String rfid);

    }

}
