// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging), which
// Maven Central does not serve. Push delivery is an outside service: topic subscriptions are logged.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Only logs the topic; Firebase itself subscribes the app instance to the topic on its
        // servers.
        Log.d("FirebaseMessaging", "subscribeToTopic " + topic);
    }
}
