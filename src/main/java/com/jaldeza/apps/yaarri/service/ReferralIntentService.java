/*
 * Runs on IntentService's worker thread for each referrer intent that ReferrerCatcher hands over.
 * An intent with a null or empty referrer stores and uploads nothing, but it still releases the
 * wake lock.
 */
package com.jaldeza.apps.yaarri.service;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.broadcastreceiver.ReferrerCatcher;

/**
 * Receives the Play Store install referrer from ReferrerCatcher. It keeps the referrer in the default
 * preferences under "referrer" and reports the install through BigQueryUploadService as a launch
 * opened via that referrer. It then releases the wake lock ReferrerCatcher took.
 */
public class ReferralIntentService extends IntentService {

    public ReferralIntentService() {
        super("ReferralIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null && referrer.length() > 0) {
                // apply() writes asynchronously, so the upload service is started without waiting
                // for the preference to reach disk.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("referrer", referrer).apply();
                Intent upload = new Intent(this, BigQueryUploadService.class);
                // The extras follow the keys BigQueryUploadService reads; "clicked_monbile" is
                // spelled as the receiver expects.
                upload.putExtra("clicked_monbile", "");
                upload.putExtra("remarks", "INSTALL_REFERRER");
                upload.putExtra("opened_Via", referrer);
                startService(upload);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            // Sits in finally so the wake lock is released on every path, exceptions and an empty
            // referrer included. Skipping it would keep the device awake.
            ReferrerCatcher.completeWakefulIntent(intent);
        }
    }
}
