/*
 * Turns a fired reminder alarm into a visible notification. It reads the item and event IDs from
 * the intent extras, looks the item up in that event's DataStore, and asks the application to show
 * the item's title with its start time and place.
 */
package com.velnotra.saltlakecomiccon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

/**
 * Receives the reminder alarm set by ScheduleItem.scheduleNotification and posts the item's
 * notification.
 */
public class ScheduleItemNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String scheduleItemID = intent.getStringExtra("scheduleItemID");
        String eventID = intent.getStringExtra("eventID");

        // The lookup uses the event ID carried by the alarm, not the currently selected event.
        ScheduleItem item = DataStore.getInstance(context, eventID).findScheduleItemByID(scheduleItemID);
        // An item that cannot be found gives no notification, only a log line.
        if (item == null) {
            Log.i("GROWTIXDEBUG", "NO ITEM FOR NOTIFICATION " + scheduleItemID);
            return;
        }

        // The notification text reads "Starts at <start time> in <location name>".
        String text = "Starts at " + item.getStartTime() + " in " + item.getLocationName();
        ((MainApplication) context.getApplicationContext()).showNotification(item.getTitle(), text);
    }
}
