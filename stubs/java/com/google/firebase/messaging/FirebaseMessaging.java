// Stand-in for the Firebase Cloud Messaging SDK (a hosted push service that can't be had here):
// topic subscriptions go nowhere, since no push service exists.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** No push service to subscribe with: nothing happens. */
    public void subscribeToTopic(String topic) {
    }
}
