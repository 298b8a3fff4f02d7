// Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android), which Maven
// Central does not serve. Analytics is an outside service: hits are written to the log, not sent.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker instance;

    private final Map<String, String> fields = new HashMap<>();

    private EasyTracker() {
    }

    /**
     * The context is ignored; no analytics.xml settings are read.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** Sets a field that every later hit carries. */
    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.d("EasyTracker", "hit " + hit);
    }
}
