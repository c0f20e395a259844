package com.velnotra.saltlakecomiccon.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class Utils {

    // The reminder choices and the minutes before the start that each stands for.
    private static final String[] REMINDER_TIMES = {
            "5 Minutes Before",
            "10 Minutes Before",
            "15 Minutes Before",
            "30 Minutes Before",
            "1 Hour Before"
    };
    private static final int[] REMINDER_MINUTES = {5, 10, 15, 30, 60};

    /**
     * Strings are parsed ("12.5" gives 12.5), numbers converted; null and blank strings give 0.
     */
    public static double doubleFromStringOrDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String && !((String) value).trim().equals("")) {
            return Double.parseDouble(((String) value).trim());
        }
        return 0;
    }

    /**
     * The reminder choices offered when an item is added to my schedule.
     */
    public static ArrayList<String> getReminderTimes() {
        return new ArrayList<String>(Arrays.asList(REMINDER_TIMES));
    }

    /**
     * The minutes before the start for one of getReminderTimes(), e.g. "1 Hour Before" gives 60.
     * Anything else gives 0, which schedules no reminder.
     */
    public static int reminderTimeToMinutes(String reminderTime) {
        for (int i = 0; i < REMINDER_TIMES.length; i++) {
            if (REMINDER_TIMES[i].equals(reminderTime)) {
                return REMINDER_MINUTES[i];
            }
        }
        return 0;
    }
}
