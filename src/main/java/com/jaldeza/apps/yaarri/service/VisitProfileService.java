/*
 * The work of this started service ends in an asynchronous callback. onStartCommand stamps the
 * time and sends the request through NetworkRequestClass, with the service itself as the listener.
 * onResult then compares the visitor count with the one saved last time and stops the service.
 * State between runs lives only in the default preferences under LastHitTime and LastVisitorCount,
 * since the service object holds nothing past a single request.
 */
package com.jaldeza.apps.yaarri.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.jaldeza.apps.yaarri.views.RecentVisitorsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks who viewed the user's profile. NetworkChangeReceiver starts it when the device comes
 * online, at most every 30 minutes: the service records the time in the default preferences under
 * "LastHitTime", the key the receiver reads. It asks the backend for the visitors (POST
 * VisitProfileDetails, as RecentVisitorsActivity does) and, when there are more than last time,
 * posts a notification that opens RecentVisitorsActivity.
 */
public class VisitProfileService extends Service implements VolleyResponse {

    /**
     * Tags the request so onResult ignores replies meant for other requests. Any other code still
     * reaches the finally block and stops the service.
     */
    static final String REQUEST_CODE = "visit_profile_result";
    static final String CHANNEL_ID = "profile_visitors";
    private static final int NOTIFICATION_ID = 7;

    /**
     * Remembered so the callback can stop the service for the latest start, because onResult
     * receives no start id.
     */
    private int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The time is stamped before the request, so a run with no stored user, or one whose
        // request fails, still counts as a hit for NetworkChangeReceiver's check.
        prefs.edit().putLong("LastHitTime", System.currentTimeMillis()).apply();
        try {
            String userId = MyUtils.getUserid(this);
            if (userId != null && userId.length() > 0) {
                new NetworkRequestClass(this, this).makeJsonPostRequest("https://" + MyUtils.BASE_URL + "VisitProfileDetails",
                        false, MyUtils.newFetchProfileDetails(this, userId), REQUEST_CODE);
                // Returns without stopping, because the service must stay alive until onResult
                // arrives.
                return START_NOT_STICKY;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Reached when no user id is stored or building the request threw. Nothing will call back
        // in that case, so the service stops now.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onResult(String result, String requestCode) throws JSONException {
        try {
            if (REQUEST_CODE.equals(requestCode)) {
                JSONObject reply = new JSONObject(result);
                // Both "0000" and "00" count as success. Any other code leaves LastVisitorCount
                // unchanged and posts nothing.
                if (reply.optString("responseCode").equals("0000") || reply.optString("responseCode").equals("00")) {
                    JSONArray list = reply.optJSONArray("featuredProfileList");
                    // A missing featuredProfileList counts as zero visitors.
                    int visitors = list == null ? 0 : list.length();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // For example, with 3 stored and a reply listing 5, the notification reports 5
                    // and 5 is saved. A later reply of 2 posts nothing but saves 2, so a following
                    // reply of 3 notifies again.
                    if (visitors > prefs.getInt("LastVisitorCount", 0)) {
                        showNotification(visitors);
                    }
                    prefs.edit().putInt("LastVisitorCount", visitors).apply();
                }
            }
        } finally {
            // Runs even when parsing throws, so a bad reply still ends the service. The
            // JSONException then propagates to the caller.
            stopSelf(lastStartId);
        }
    }

    private void showNotification(int visitors) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.profile_visitors_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, RecentVisitorsActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notifi)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getResources().getQuantityString(R.plurals.profile_visitors_text, visitors, visitors))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // The fixed tag and id mean a newer visitor notification replaces the older one instead of
        // adding a second.
        manager.notify(getClass().getSimpleName(), NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
