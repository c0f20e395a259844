package com.velnotra.saltlakecomiccon.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The schedule items of one day, kept in time order. Days sort by date.
 */
public class ScheduleDay implements Comparable<ScheduleDay> {

    private Calendar day;
    private List<ScheduleItem> items;

    /**
     * day is midnight of the day, as given by ScheduleItem.getStartDateForScheduleDay.
     */
    public ScheduleDay(Calendar day) {
        this.day = day;
        this.items = new ArrayList<ScheduleItem>();
    }

    public Calendar getDay() {
        return day;
    }

    public List<ScheduleItem> getItems() {
        return items;
    }

    /**
     * The list is re-sorted after each add; items with the same start time keep their order.
     */
    public void addItem(ScheduleItem item) {
        items.add(item);
        Collections.sort(items);
    }

    /**
     * Removes every item with the same ID as the given one.
     */
    public void removeItem(ScheduleItem item) {
        Iterator<ScheduleItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getID().equals(item.getID())) {
                iterator.remove();
            }
        }
    }

    /**
     * For example "Friday, September 7".
     */
    public String getDateAsString() {
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d", Locale.US);
        return formatter.format(day.getTime());
    }

    @Override
    public int compareTo(ScheduleDay another) {
        return day.compareTo(another.getDay());
    }
}
