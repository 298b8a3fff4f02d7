// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which Maven Central does not serve.
// Crash reporting is an outside service: this stand-in only writes what the app reports to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
