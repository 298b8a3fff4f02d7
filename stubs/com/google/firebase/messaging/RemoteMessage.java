// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), which Maven
// Central does not serve. It carries a data message: the key/value map the push server sent.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Takes the data map directly, unlike Firebase, whose public constructor takes a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Data messages carry no notification part, so this is always null. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
