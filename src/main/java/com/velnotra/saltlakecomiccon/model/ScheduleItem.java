/*
 * Represents one schedule entry, built from a map holding nested "Schedule" and "VenueLocation"
 * maps plus optional "Guest", "ScheduleTag" and "ScheduleCategory" lists. The constructor turns
 * date strings into Calendars and collects the guest ids, tags and category names. Items sort by a
 * start time read from a 12-hour string, and the match methods filter them by tag, location id or
 * category. The notification methods set or cancel an AlarmManager broadcast to
 * ScheduleItemNotificationReceiver, keyed by a number derived from the item ID. They need
 * alarmDate to be set, and scheduleNotifications also needs minutesToNotify set through its setter
 * first.
 */
package com.velnotra.saltlakecomiccon.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnotra.saltlakecomiccon.receivers.ScheduleItemNotificationReceiver;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScheduleItem implements Comparable<ScheduleItem> ,Serializable {
    private String title;
    private String ID;
    private String eventID;
    private String startTime;
    private String endTime;
    private String locationName;
    private String locationID;
    private double x;
    private double y;
    private String map_id;
    private List<String> guestList;
    private List<String> scheduleTags;
    private List<String> scheduleCategories;
    private String description;
    private int dayIndex;
    /**
     * Serves both as the base time for notifications and as the start bound in isInProgress.
     */
    private Calendar alarmDate;
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Starts at 0, and scheduleNotifications does nothing until a positive value is set.
     */
    private int minutesToNotify;
    /**
     * The start date as a three-letter month, a hyphen and a two-digit day, or "" when start_date
     * cannot be parsed.
     */
    private String startDateAsString;
    private String imagePath;
    private String imageName;
    private Boolean no_end_time;

    private static final int NOTIFICATION_OFFSET = 1000000000;

    private ScheduleItem() {}

    public ScheduleItem(Map<String, Object> data, int dayIndex, String eventID) {
        //extract out the inner objects for the schedule and venueLocation.
        this.dayIndex = dayIndex;
        this.eventID = eventID;
        // Both nested maps are required; if either is missing, the first get on it throws
        // NullPointerException.
        Map<String, ?> schedule = (Map<String, ?>)data.get("Schedule");
        Map<String, ?> venueLocation = (Map<String, ?>)data.get("VenueLocation");

        //Extract attributes from Maps
        this.ID = (String)schedule.get("id");
        this.title = (String)schedule.get("title");
        this.startTime = (String)schedule.get("start_time");
        Boolean noEndTime = (Boolean)schedule.get("no_end_time");
        // A true no_end_time blanks only the display string. endDate is still parsed from end_date
        // below.
        if(noEndTime != null && noEndTime){
            this.endTime = "";
        }else{
            this.endTime = (String)schedule.get("end_time");
        }
        // start_date is read twice: here with a date-only pattern for display, and below with a
        // date-time pattern. A date-time value also works here, because parse stops after the date
        // part.
        startDateAsString = getDateString((String)schedule.get("start_date"));

        //Convert dates from schedule item
        String startDateString = (String)schedule.get("start_date");
        String endDateString = (String)schedule.get("end_date");
        String alarmDateString = (String)schedule.get("alarm_date");


        //Set dates
        this.setStartDateFromString(startDateString);
        this.setEndDateFromString(endDateString);
        this.setAlarmDateFromString(alarmDateString);

        //Set location variables
        this.locationName = (String)venueLocation.get("name");
        this.locationID = (String)venueLocation.get("id");

        this.description = (String)schedule.get("description");
        //Add image props
        this.imagePath = (String)schedule.get("schedule_file_path");
        this.imageName = (String)schedule.get("schedule_file_name");

        this.x = Utils.doubleFromStringOrDouble(venueLocation.get("x"));
        this.y = Utils.doubleFromStringOrDouble(venueLocation.get("y"));

        this.map_id = (String)venueLocation.get("event_map_id");

        //Get guests
        this.guestList = new ArrayList<String>();
        List<Map<String, ?>> guestArray = (List<Map<String, ?>>)data.get("Guest");
        if (guestArray != null && guestArray.size() > 0) {
            for (Map<String, ?> guest : guestArray) {
                String guestID = (String)guest.get("id");
                this.guestList.add(guestID);
            }
        }

        List<Map<String, ?>> scheduleTagArray = (List<Map<String, ?>>)data.get("ScheduleTag");
        if(scheduleTagArray != null && scheduleTagArray.size() > 0)
        {
            this.scheduleTags = new ArrayList<>();
            for(Map<String, ?> scheduleTag : scheduleTagArray) {
                String tag = (String)scheduleTag.get("tag");
                // Null tags and repeats are dropped, and first-seen order is kept. The category
                // loop below does the same.
                if (tag != null && !this.scheduleTags.contains(tag)) {
                    this.scheduleTags.add(tag);
                }
            }
        }

        List<Map<String, ?>> scheduleCategoryArray = (List<Map<String, ?>>)data.get("ScheduleCategory");
        if(scheduleCategoryArray != null && scheduleCategoryArray.size() > 0)
        {
            this.scheduleCategories = new ArrayList<>();
            for(Map<String, ?> scheduleCategory : scheduleCategoryArray) {
                String category = (String)scheduleCategory.get("name");
                if (category != null && !this.scheduleCategories.contains(category)) {
                    this.scheduleCategories.add(category);
                }
            }
        }

        // Trimmed so the startsWith("12") checks in getStartTimeAsInt are not defeated by leading
        // spaces.
        if (startTime != null) {
            startTime = startTime.trim();
        }

    }

    private void setStartDateFromString(String startDateString) {
        if (startDateString != null) {
            //Convert string to date
            startDate = getCalendarFromDateString(startDateString);
        }
    }

    private void setEndDateFromString(String endDateString) {
        if (endDateString != null) {
            //Convert string to date
            endDate = getCalendarFromDateString(endDateString);
        }
    }

    private void setAlarmDateFromString(String alarmDateString) {
        if (alarmDateString != null) {
            //Convert string to date
            alarmDate = getCalendarFromDateString(alarmDateString);
        }
    }

    /**
     * Returns "" on any parse failure, including a null input, because the resulting exception is
     * caught.
     */
    private String getDateString(String dateString)
    {
        //Set up the string to be sent back.
        Calendar calendar = Calendar.getInstance();
        //Setup date formatter
        SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat outputFormatter = new SimpleDateFormat("MMM-dd", Locale.US);
        String calendarString = "";

        //Try to parse the date into a calendar
        try {
            calendar.setTime(inputFormatter.parse(dateString));
            calendarString = outputFormatter.format(calendar.getTime());
        }
        catch (Exception e) {
            //Do Nothing
        }

        return calendarString;
    }

    /**
     * On failure it returns a calendar set to the current moment, not null. Callers cannot tell an
     * unparsable string from "now". The device's default time zone applies.
     */
    private Calendar getCalendarFromDateString(String stringDate) {
        //Set up the date to be returned.
        Calendar calendar = Calendar.getInstance();
        //Setup date formatter
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        //Try to parse the date into a calendar
        try {
            calendar.setTime(formatter.parse(stringDate));
        }
        catch (Exception e) {
            //Do Nothing
        }
        return calendar;
    }

    /**
     * Ignores its argument and returns a calendar at the current moment.
     */
    private Calendar convertDateStringToCalendar(String dateString) {
        Calendar calendar = new GregorianCalendar();
        return calendar;
    }

    public String getFullImagePath() {
        // Returns path and name joined by '/'. Returns null when either part is null or blank.
        if (imageName != null && imagePath != null && !imageName.trim().equals("") && !imagePath.trim().equals("")) {
            return imagePath + '/' + imageName;
        }
        return null;
    }


    @Override
    public int compareTo(ScheduleItem another) {
        Integer intA = getStartTimeAsInt();
        Integer intB = another.getStartTimeAsInt();
        return intA.compareTo(intB);
    }

    /**
     * Turns a 12-hour time into an HHMM-style int. "2:30 pm" gives 230 + 1200 = 1430. "12:15 pm"
     * and "12 pm" get no offset and give 1215 and 1200; "12:30 am" gives 1230 - 1200 = 30. "10 pm"
     * is padded to 1000, plus 1200, giving 2200; "9 am" is padded to 900.
     */
    public int getStartTimeAsInt()
    {
        int offset = 0;
        // The "12" checks rely on the constructor's trim. A value passed through setStartTime is
        // not trimmed.
        if (startTime.toLowerCase().contains("pm") && !startTime.startsWith("12")) {
            offset = 1200;
        } else if (startTime.toLowerCase().contains("am") && startTime.startsWith("12")) {
            offset = -1200;
        }
        //Extract just digits
        String intString = this.startTime.replaceAll("[^\\d]", "");
        if (intString.length() == 1 || intString.length() == 2) {
            intString = intString + "00";
        }
        if (intString.length() > 10) {
            intString = intString.substring(0,11);
        }
        return Integer.parseInt(intString) + offset;
    }

    public boolean matchesScheduleTags(List<String> filterTags, String location)
    {
        // A null or "0" location means no location filter, and any shared tag is enough to match.
        if(location != null && !location.equals("0") && !location.equals(0))
        {
            Log.i("LOCATION NAME", "sHOULD NOT BE HERE");
            if(filterTags != null && this.scheduleTags != null && this.scheduleTags.size() > 0) {
                for (String tag : this.scheduleTags) {
                    // Location ids are compared as integers, so "07" matches "7". A non-numeric
                    // location or id throws NumberFormatException.
                    if(filterTags.contains(tag) && this.getLocationID() != null && Integer.parseInt(location) == Integer.parseInt(this.getLocationID()))
                    {
                        return true;
                    }
                }
            }
        }else {
            if (filterTags != null && this.scheduleTags != null && this.scheduleTags.size() > 0) {
                for (String tag : this.scheduleTags) {
                    if (filterTags.contains(tag)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean matchesScheduleLocation(String locationFilter)
    {
        // Same integer comparison of location ids as in matchesScheduleTags, with the same
        // NumberFormatException on non-numeric ids.
        if(locationFilter != null && locationFilter != "0" && this.getLocationID() != null && Integer.parseInt(locationFilter) == Integer.parseInt(this.getLocationID()))
        {
            return true;
        }
        return false;
    }

    public boolean matchesScheduleCategory(String categoryName) {
        if (this.scheduleCategories == null) {
            return false;
        }
        // An exact, case-sensitive match on category name. It is false when the item had no
        // categories.
        return this.scheduleCategories.contains(categoryName);
    }

    public void scheduleNotifications(Context context){
        //Checks if we should even bother with the notifications.
        Log.i("GROWTIXDEBUG","ScheduleItem-ScheduleNotifications");

        if(minutesToNotify > 0)
        {
            scheduleNotification(context, minutesToNotify);
        }
    }

    public void removeNotifications(Context context){
        removeNotification(context);
    }

    /**
     * The trigger time is alarmDate minus the given minutes; a null alarmDate throws at the clone.
     * For example, an alarm at 10:00 with 15 minutes gives 9:45. Asked at 9:50, that time has
     * passed, so the else branch fires the broadcast immediately.
     */
    public void scheduleNotification(Context context, int minutes)
    {
        Log.i("GROWTIXDEBUG","ALARM DATE: " + alarmDate);
        int notificationID = this.calculateNotificationID();
        Log.i("GROWTIXDEBUG", "notificationID: " + notificationID);
        if(notificationID != -1)
        {
            long millis = System.currentTimeMillis();
            Calendar now = Calendar.getInstance();

            // The calendar is cloned so that subtracting minutes does not shift the stored
            // alarmDate.
            Calendar alarmMinusMinutes = (Calendar)alarmDate.clone();
            alarmMinusMinutes.add(Calendar.MINUTE, (minutes * -1));

            if(alarmMinusMinutes.after(now))
            {
                Log.i("GROWTIXDEBUG","SCHEDULING NOTIFICATION");
                long calendarMillis = alarmMinusMinutes.getTimeInMillis();
                PendingIntent pi = getNotificationIntent(context, notificationID);
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // AlarmManager.set replaces any alarm already set for an equal PendingIntent, so
                // scheduling the same item again moves its alarm rather than adding a second one.
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendarMillis, pi);
            }
            else
            {
                Log.i("GROWTIXDEBUG","PAST NOTIFICATION");
                millis = System.currentTimeMillis();
                PendingIntent pi = getNotificationIntent(context, notificationID);
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pi);
            }
        }
    }

    private PendingIntent getNotificationIntent(Context context, int notificationID) {
        Intent intent = new Intent(context, ScheduleItemNotificationReceiver.class);
        intent.putExtra("scheduleItemID", this.ID);
        intent.putExtra("eventID", this.eventID);
        // The notification ID is the request code, which keeps each item's PendingIntent distinct.
        // With flags 0, an existing matching PendingIntent is returned with its original extras.
        return PendingIntent.getBroadcast(context, notificationID, intent, 0);
    }

    public void removeNotification(Context context)
    {
        int notificationID = this.calculateNotificationID();

        if(notificationID != -1)
        {
            // The PendingIntent is rebuilt with the same receiver and request code, so cancel
            // matches the one that scheduleNotification set.
            PendingIntent pi = getNotificationIntent(context, notificationID);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
        }
    }

    //Prefixes the zero-padded ID with "1" and parses it as an int; returns -1 on failure.
    public int calculateNotificationID() {
        try {
            // For example, ID "42" pads to "00042" and gives 100042. Longer ids are not cut: a
            // ten-digit ID gives eleven digits, which overflows int and returns -1, as does a null
            // or non-numeric ID.
            String idString = "1" + padStringWithZeroesToLength(ID,5);
            Log.i("GROWTIXDEBUG",idString);
            return Integer.parseInt(idString);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Adds zeros on the left. Strings already at or over the length come back unchanged.
     */
    private String padStringWithZeroesToLength(String idString, int length) {
        while (idString.length() < length) {
            idString = "0" + idString;
        }
        return idString;
    }

    public boolean isEnded() {
        // Needs endDate. If end_date could not be parsed, endDate holds the construction time, so
        // the item counts as ended from then on.
        if (System.currentTimeMillis() > endDate.getTimeInMillis()) {
            return true;
        }
        return false;
    }

    public boolean isInProgress() {
        long nowMillis = System.currentTimeMillis();
        // The in-progress window runs from alarmDate, not startDate, to endDate, and both bounds
        // are exclusive.
        long startMillis = alarmDate.getTimeInMillis();
        long endMillis = endDate.getTimeInMillis();
        if (nowMillis > startMillis && nowMillis < endMillis) {
            return true;
        }
        return false;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getID() {
        return this.ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLocationName() {
        return this.locationName;
    }

    public String getLocationID() {
        return this.locationID;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public double getX() {
        return this.x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return this.y;
    }

    public String getMapId() {
        return this.map_id;
    }

    public void setY(double y) {
        this.y = y;
    }

    public List<String> getGuestList() {
        return this.guestList;
    }

    public void setGuestList(List<String> guestList) {
        this.guestList = guestList;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public List<String> getScheduleCategories() {
        return this.scheduleCategories;
    }

    public void setScheduleCategories(List<String> scheduleCategories) {
        this.scheduleCategories = scheduleCategories;
    }

    /**
     * Null when the source had no tags; see the constructor.
     */
    public List<String> getScheduleTags() {
        return this.scheduleTags;
    }

    public void setScheduleTags(List<String> scheduleTags) {
        this.scheduleTags = scheduleTags;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getAlarmDate() {
        return alarmDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setAlarmDate(Calendar alarmDate) {
        this.alarmDate = alarmDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public int getMinutesToNotify() {
        return minutesToNotify;
    }

    public void setMinutesToNotify(int minutesToNotify) {
        this.minutesToNotify = minutesToNotify;
    }

    public String getDayFromStartDate()
    {
        // Uses the default locale, so English devices get short names like "Fri".
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        return sdf.format(startDate.getTime());
    }

    public String getEventID() {
        return eventID;
    }

    public String getStartDateString()
    {
        return this.startDateAsString;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public Calendar getStartDateForScheduleDay() {
        // Works on a clone, so startDate itself is not moved to midnight.
        Calendar cal = (Calendar) startDate.clone();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

}
