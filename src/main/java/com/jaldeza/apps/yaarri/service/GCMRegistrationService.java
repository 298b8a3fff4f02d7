package com.jaldeza.apps.yaarri.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;

/**
 * Subscribes this install to the "Yaarri" topic. The token is requested only so that one gets
 * generated; its value is discarded.
 */
public class GCMRegistrationService extends IntentService {

    NetworkRequestClass request;
    private String regid = null;
    private String SENDER_ID = "YOUR_SENDER_ID";

    public GCMRegistrationService() {
        super("GCMRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            Log.e("on handle intent","-----GCMREGISTRATIONSERVICE-----------");
            FirebaseMessaging.getInstance().subscribeToTopic("Yaarri");
            FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            // Failures are only printed, and the intent is not retried.
            e.printStackTrace();
        }

    }

}
