/*
 * Receives install referrer broadcasts and logs the referrer extra. It starts
 * ReferralIntentService wakefully with the same intent, then passes that intent to the analytics
 * CampaignTrackingReceiver.
 */
package com.jaldeza.apps.yaarri.broadcastreceiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.jaldeza.apps.yaarri.service.ReferralIntentService;

public class ReferrerCatcher extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // An explicit component is required; the wakeful start holds a wake lock until the service
        // calls completeWakefulIntent.
        ComponentName comp = new ComponentName(context.getPackageName(), ReferralIntentService.class.getName());


        Log.i("Yaarii","refferal = s"+intent.getStringExtra("referrer"));

        try {
            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, intent.setComponent(comp));
            // setComponent changed the intent in place, so the analytics receiver gets it with the
            // service component already set.
            new CampaignTrackingReceiver().onReceive(context, intent);
        }catch(Exception e){

        }


    }
}
