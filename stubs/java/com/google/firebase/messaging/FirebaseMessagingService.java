// Stand-in for the Firebase Cloud Messaging service base class (a hosted push service that can't
// be had here): a plain Service whose onMessageReceived hook subclasses override; nothing
// delivers messages but a caller (e.g. a test) handing one in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each incoming message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
