package com.velnotra.saltlakecomiccon.utils;

import android.util.Log;

import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataStoreUtils {

    public static String findEventID(Map<?,?> map) {
        for (Object o : map.keySet()) {
            //Check if we found a place in that collection with a event_id Key
            if (o.equals("event_id")) {
                Log.i("DataStore", "Found Event ID: " + map.get("event_id"));
                return (String) map.get("event_id");
            } else {
                Object element = map.get(o);
                //Check if the object is a Map we need to traverse
                if (element instanceof Map) {
                    Log.i("DataStore", "Found Map at: " + o + " -- Going deeper... ");
                    String returnValue = findEventID((Map) element);
                    //If we found it there, pass it up the chain, otherwise keep searching
                    if (returnValue != null) {
                        return returnValue;
                    }
                    //If the object is a List we need to traverse each item in it
                } else if (element instanceof List) {
                    Log.i("DataStore", "Found List at: " + o + " --  Traversing... ");
                    List<?> list = (List<?>) element;
                    for (Object n : list) {
                        //If we found a map, traverse it, again to see if we find an a event_id key
                        if (n instanceof Map) {
                            Log.i("DataStore", "Found Map in list -- Going deeper... ");
                            String returnValue = findEventID((Map) n);
                            //If we found it there, pass it up the chain, otherwise keep searching
                            if (returnValue != null) {
                                return returnValue;
                            }
                        }
                    }
                }
            }
        }
        //If we didn't find it return null
        return null;

    }

    public static ScheduleDay getScheduleForDay(List<ScheduleDay> schedule, int selectedDay) {
        if (schedule != null && schedule.size() > 0) {
            if (schedule.size() > selectedDay) {
                return schedule.get(selectedDay);
            } else {
                Iterator scheduleIterator = schedule.iterator();
                while (scheduleIterator.hasNext()) {
                    ScheduleDay scheduleDay = (ScheduleDay)scheduleIterator.next();
                    if (areItemsForSelectedDay(scheduleDay.getItems(), selectedDay)) {
                        return  scheduleDay;
                    }
                }
            }
        }
        return null;
    }

    private static boolean areItemsForSelectedDay(List<ScheduleItem> schedule, int selectedDay) {
        return (schedule != null && schedule.size() > 0
                && schedule.get(0).getDayIndex() == selectedDay);
    }

    public static void addItemToSchedule(List<ScheduleDay> schedule, ScheduleItem scheduleItem) {
        ScheduleDay selectedDaySchedule = null;

        for(int x=0; x < schedule.size(); x++) {
            ScheduleDay day = schedule.get(x);
            if (day.getDay().equals(scheduleItem.getStartDateForScheduleDay())) {
                selectedDaySchedule = day;
                break;
            }
        }
        if (selectedDaySchedule == null) {
            selectedDaySchedule = new ScheduleDay(scheduleItem.getStartDateForScheduleDay());
            selectedDaySchedule.addItem(scheduleItem);
            schedule.add(selectedDaySchedule);
            Collections.sort(schedule);
        } else {
            selectedDaySchedule.addItem(scheduleItem);
        }
    }

    public static ArrayList<ScheduleDay> createScheduleDayListFromSchedule(List<ScheduleDay> scheduleDays){
        ArrayList<ScheduleDay> days = new ArrayList<ScheduleDay>();
        if(scheduleDays!=null && scheduleDays.size() > 0){

            for(ScheduleDay scheduleDay : scheduleDays){
                days.add(new ScheduleDay(scheduleDay.getDay()));
            }
        }
        return days;
    }

}
