/*
 * Builds a priority-queue item from a map of server fields. It copies the flat fields first. It
 * then reads the nested "days" value, a list of groups of entry maps, in two passes. The first
 * pass makes one QueueDay per distinct day string, keeping the id of the first entry seen for that
 * day. The second pass turns every entry into a QueueTime and attaches it to the matching day, so
 * each entry map must carry both day fields and time-slot fields.
 */
package com.velnotra.saltlakecomiccon.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PriorityItem {

    public String id;
    public String itemTitle;
    public String startTime;
    public String description;
    public Boolean booked;
    public Boolean full;
    public ArrayList<QueueDay> queue_days;
    public String time;
    public String time_id;

    public PriorityItem(Map<String, Object> eventObj) {

        //Extract attributes from Maps
        this.id = (String)eventObj.get("id");
        this.itemTitle = (String)eventObj.get("title");
        this.startTime = (String)eventObj.get("start_time");
        this.description = (String)eventObj.get("description");
        this.time = (String) eventObj.get("time");
        // Unlike full, booked gets no default, so it stays null when "user_booked" is absent.
        this.booked = (Boolean) eventObj.get("user_booked");
        if(eventObj.get("full") != null){
            this.full = (Boolean) eventObj.get("full");
        }else{
            this.full = false;
        }
        this.time_id = (String) eventObj.get("time_id");
        queue_days = new ArrayList<QueueDay>();
        // Unchecked cast: a "days" value that is not a list of lists of maps fails with
        // ClassCastException when it is read.
        List<List<Map>> day_groups = (List<List<Map>>) eventObj.get("days");
        if(day_groups != null && day_groups.size() > 0){
            for (int i = 0; i < day_groups.size(); i++) {
                List<Map> group = day_groups.get(i);
                for (int j = 0; j < group.size(); j++) {
                    Boolean exists = false;
                    Map<String, String> entry = group.get(j);
                    QueueDay day = new QueueDay();
                    day.day = entry.get("day");
                    day.id = entry.get("id");
                    day.queue_times = new ArrayList<>();
                    // Linear scan over the days collected so far. Every entry needs a non-null
                    // "day", because stored day strings are compared with equals.
                    for (int k = 0; k < queue_days.size(); k++) {
                        if (queue_days.get(k).day.equals(day.day)) {
                            exists = true;
                        }
                    }
                    // Only the first entry for a day string creates the QueueDay. For example,
                    // groups [[{day:"Fri", id:"1"}], [{day:"Fri", id:"7"}]] yield one Fri day
                    // whose id is "1".
                    if (!exists) {
                        queue_days.add(day);
                        Log.i("GROWTIXDEBUG", "QUEUE DAYS SIZE: " + day.day);
                    }
                }
            }
            // Each time goes to the queue_days entry of its own day string, from whichever group.
            for (int i = 0; i < day_groups.size(); i++) {
                List<Map> group = day_groups.get(i);
                for (int j = 0; j < group.size(); j++) {
                    Map<String, Object> entry = group.get(j);
                    QueueTime time = new QueueTime();
                    time.start_time = (String) entry.get("start");
                    time.id = (String) entry.get("id");
                    time.end_time = (String) entry.get("end");
                    time.full = (Boolean) entry.get("full");
                    // "total" and "queued" must be numeric strings. A missing or non-numeric value
                    // throws NumberFormatException, and the whole constructor fails.
                    time.total = Integer.parseInt((String) entry.get("total"));
                    time.booked = Integer.parseInt((String) entry.get("queued"));
                    for (QueueDay queue_day : queue_days) {
                        if (queue_day.day.equals(entry.get("day"))) queue_day.queue_times.add(time);
                    }
                }
            }
        }
    }
}
