/*
 * Builds a reservation entry from a map of server fields. It copies the string fields directly and
 * turns a missing "user_booked" or "full" flag into false.
 */
package com.velnotra.saltlakecomiccon.model;

import android.util.Log;

import java.util.Map;

public class ReservationItem {

    public String id;
    public String itemTitle;
    public String startTime;
    public String description;
    public Boolean booked;
    public Boolean full;
    public String time;

    public ReservationItem(Map<String, Object> eventObj) {

        // Logs the entire incoming map at info level for every item built.
        Log.i("GROWTIXDEBUG", eventObj.toString());

        //Extract attributes from Maps
        this.id = (String)eventObj.get("id");
        this.itemTitle = (String)eventObj.get("title");
        this.startTime = (String)eventObj.get("start_time");
        this.description = (String)eventObj.get("description");
        this.time = (String) eventObj.get("time");
        // A missing flag becomes false rather than null, so unboxing booked or full never meets
        // null from this constructor.
        if(eventObj.get("user_booked") != null){
            this.booked = (Boolean) eventObj.get("user_booked");
        }else{
            this.booked = false;
        }
        if(eventObj.get("full") != null){
            this.full = (Boolean) eventObj.get("full");
        }else{
            this.full = false;
        }
    }

}
