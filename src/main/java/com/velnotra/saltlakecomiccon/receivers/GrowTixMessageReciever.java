/*
 * Turns each incoming Firebase push that carries a notification into an on-screen alert by
 * starting ShowPushActivity with the notification body.
 */
package com.velnotra.saltlakecomiccon.receivers;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velnotra.saltlakecomiccon.activities.ShowPushActivity;

public class GrowTixMessageReciever extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification, so there is no alert to show.
        if (remoteMessage.getNotification() == null) { return; }
        Intent i = new Intent(this, ShowPushActivity.class);
        i.putExtra("alert",remoteMessage.getNotification().getBody());
        // A service is not an activity, so Android requires the new-task flag to start an activity
        // from here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(i);
        Log.d("TICKETSDEBUG", "From: " + remoteMessage.getFrom());
    }
}
