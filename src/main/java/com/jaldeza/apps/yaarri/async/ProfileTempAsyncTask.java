/*
 * Fetches the current user's profile on a background thread. Back on the main thread, it saves the
 * response under USER_DATA in Yaarri_Preferences and broadcasts COPA_RESULT through
 * LocalBroadcastManager so that registered receivers can reload it. The broadcast is sent whether
 * the fetch succeeded or failed.
 */
package com.jaldeza.apps.yaarri.async;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.utils.MyUtils;

public class ProfileTempAsyncTask extends AsyncTask<String, Void, String> {
    /**
     * These are the action and extra key of the local broadcast; receivers must register for this
     * exact action with LocalBroadcastManager.
     */
    public static final String COPA_RESULT = "com.controlj.copame.backend.COPAService.REQUEST_PROCESSED";
    public static final String COPA_MESSAGE = "com.controlj.copame.backend.COPAService.COPA_MSG";
    private Context context;
    private LocalBroadcastManager broadcaster;

    public ProfileTempAsyncTask(Context context) {
        this.context = context;
        broadcaster  = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected String doInBackground(String... strings) {

        // Stays null if getUserid or fetchProfile throws, and onPostExecute treats null as a
        // failed fetch.
        String responseMsg = null;

        try {
            // The task's arguments are not read; the user id comes from MyUtils.
            String userID = MyUtils.getUserid(context);
            responseMsg = MyUtils.fetchProfile(context, userID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseMsg;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);


        SharedPreferences settingsAdd = context.getSharedPreferences("Yaarri_Preferences", 0); // 0 - for private mode
        SharedPreferences.Editor editor = settingsAdd.edit();
        // A null response (failed fetch) keeps the previously saved profile.
        if (s != null)
            editor.putString("USER_DATA", s);
        // commit writes synchronously, so the profile is stored before the broadcast below tells
        // receivers to read it.
        editor.commit();

        Intent i = new Intent("PROFILEUPDATE");
        try {
            // Request succeeded, tell the activity
            sendResult("hi");

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void sendResult(String message) {
        Intent intent = new Intent(COPA_RESULT);
        // A null message still sends the broadcast, just without the COPA_MESSAGE extra.
        if(message != null)
            intent.putExtra(COPA_MESSAGE, message);
        broadcaster.sendBroadcast(intent);
    }
}
