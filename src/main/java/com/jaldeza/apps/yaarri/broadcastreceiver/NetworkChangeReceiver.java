/*
 * Checks for a network on each broadcast it receives. When a network is available, it starts
 * VisitProfileService if more than 30 minutes have passed since the LastHitTime saved in default
 * preferences. It then tells an optional NetworkListener that the device is online.
 */
package com.jaldeza.apps.yaarri.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.service.VisitProfileService;
import com.jaldeza.apps.yaarri.utils.MyUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    NetworkListener networkListener;

    boolean hitTimeFlag = false;

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {

            if (MyUtils.isNetworkAvailable(context)) {
                try {
                    long currentTime = System.currentTimeMillis();
                    // A missing LastHitTime reads as 0, so the first online broadcast always
                    // starts the service.
                    long hitTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("LastHitTime", 0);

                    // start the visit profile service at most every 30 minutes
                    if (hitTime + 1800000L < currentTime) {

                        // For example, with hitTime at 1,000,000 ms, currentTime must pass
                        // 2,800,000 ms before the service is started again.
                        Intent visitProfileIntent = new Intent(context, VisitProfileService.class);
                        context.startService(visitProfileIntent);
                        Log.e("Success", "hit time");

                    }
                    // The listener is called on every online broadcast, whatever the outcome of
                    // the 30-minute check.
                    if (networkListener != null)
                        networkListener.onNetworkOnline();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public interface NetworkListener {
        void onNetworkOnline();
    }
}
