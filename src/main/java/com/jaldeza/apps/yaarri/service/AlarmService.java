package com.jaldeza.apps.yaarri.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;

/**
 * Shows a notification with text from the "message" array extra. Tapping it opens the activity
 * named in "äctivityName".
 */
public class AlarmService extends IntentService {

    private NotificationManager alarmNotificationManager;
    String hour, minute;
    int count = 0;

    public AlarmService() {
        super("YAARI APP");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String message[] = intent.getExtras().getStringArray("message");
        String activityName = intent.getExtras().getString("äctivityName");
        // Activity names are matched by substring, in this order.
        if (activityName.contains("CreateProfile")) {
            SharedPreferences sharepre = getSharedPreferences(
                    "Yaarri_Preferences", Context.MODE_PRIVATE);
            // alarm_count rotates through the messages. With 3 messages, stored values 0, 1 and 2
            // show message[0], [1] and [2]. A stored 3 wraps to 0, shows message[0] and stores 1.
            int k = sharepre.getInt("alarm_count", 0);
            if (k >= message.length)
                k = 0;
            sendNotification(message[k], activityName);
            SharedPreferences preferences = getSharedPreferences(
                    "Yaarri_Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            k++;
            editor.putInt("alarm_count", k);
            editor.apply();
        } else if (activityName.contains("EditProfileActivity")) {
            SharedPreferences sharepref = getSharedPreferences(
                    "Yaarri_Preferences", Context.MODE_PRIVATE);
            // This counter is written back as 0 each time, so the branch shows message[0] unless
            // another writer stores a different value.
            int j = sharepref.getInt("no_image_alarm_count", 0);
            if (j >= message.length)
                j = 0;
            String msg = message[j];
            Log.d("message to show the day is", "-----" + msg);
            sendNotification(msg, activityName);
            SharedPreferences prefs = getSharedPreferences(
                    "Yaarri_Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("no_image_alarm_count", 0);
            edit.apply();
        } else {
            try {
                // An empty message array throws ArrayIndexOutOfBoundsException, which this catch
                // does not handle.
                sendNotification(message[0], activityName);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        // Releases the wake lock AlarmReciever took when it started this service.
        AlarmReciever.completeWakefulIntent(intent);
    }

    private void sendNotification(String message, String activityName) {
        try {
            // activityName must be a fully qualified class name. For an unknown name the error is
            // logged and no notification is shown.
            Class<?> cls = Class.forName(activityName);
            Intent intent = new Intent(this, cls);
            intent.putExtra("SHOW_MESSAGE", message);
            intent.putExtra("OPENED_VIA", "inAppNotification");
            intent.putExtra("noti", "1");
            alarmNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm share one PendingIntent,
            // whose extras are replaced by the latest message.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder alamNotificationBuilder = new NotificationCompat.Builder(
                    this);
            // The second setDefaults replaces the first, leaving only sound and lights.
            alamNotificationBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.notifi).setContentTitle("Yaarri")
                    .setContentText(message).setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
                    .setContentIntent(contentIntent);
            NotificationManager manager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // count is never changed in this class, so each notification replaces the previous
            // one.
            manager.notify(count, alamNotificationBuilder.build());
            Log.d("AlarmService", "Notification sent.");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }
}
