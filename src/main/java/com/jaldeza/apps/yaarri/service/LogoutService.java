/*
 * Runs once per start on IntentService's worker thread, so the backend logout call can block
 * without freezing the screen. The stop broadcast always goes out first, whether or not a user is
 * stored.
 */
package com.jaldeza.apps.yaarri.service;

import android.app.IntentService;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.utils.MyUtils;

/**
 * Ends the previous session before a new phone number is registered (EnterPhoneNumberActivity starts
 * it on every submit): it stops the chat service, as the side menu's logout does, and tells the
 * backend that the user stored on this device, if any, logged out.
 */
public class LogoutService extends IntentService {

    public LogoutService() {
        super("LogoutService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendBroadcast(new Intent("com.action.STOP_SERVICE"));
        try {
            String userId = MyUtils.getUserid(this);
            // A null or empty id means no user is stored on this device, so no LOGOUT request is
            // made.
            if (userId != null && userId.length() > 0) {
                MyUtils.doLogin_Logout(this, "LOGOUT");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
