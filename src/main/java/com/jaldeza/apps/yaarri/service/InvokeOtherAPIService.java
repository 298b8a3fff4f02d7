package com.jaldeza.apps.yaarri.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Repeats the topic subscription and token request each time the service is created. This runs on
 * the main thread.
 */
public class InvokeOtherAPIService extends Service {

    private String failErrorCode = "fail";


    Context mContext;
    String TAG = InvokeOtherAPIService.class.getSimpleName();

    @Override
    public void onCreate() {
        mContext = this;
        Log.e("invokeOtherAPIService","------");


        FirebaseMessaging.getInstance().subscribeToTopic("Yaarri");
        FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
