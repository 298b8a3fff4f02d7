// Stand-in for Google Analytics v3's CampaignTrackingReceiver (com.google.analytics.tracking.android),
// which Maven Central does not serve. Campaign tracking is an outside service: the referrer is logged.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTracking", "referrer " + intent.getStringExtra("referrer"));
    }
}
