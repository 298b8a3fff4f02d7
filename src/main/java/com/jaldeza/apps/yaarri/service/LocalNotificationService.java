/*
 * Runs as a one-shot started service. Each start command either builds the reminder notification
 * or does nothing, and then the service stops itself for that start id. The unread count is read
 * from DBAdapter inside its own try block, so a database error still produces a reminder, just
 * with the plain text. The notification opens the launch activity in a new task and clears itself
 * when tapped.
 */
package com.jaldeza.apps.yaarri.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SplashActivity;
import com.jaldeza.apps.yaarri.db.DBAdapter;

/**
 * Local (not pushed) notifications.
 * <ul>
 * <li>Extra "flagNotification"="true": the daily reminder that RebootReceiver arms with a repeating
 * alarm. It invites the user back, with the count of unread notifications when there are any, and
 * opens SplashActivity, which routes by registration stage.</li>
 * <li>Extra "flagUpdateBadge"="true": sent by the chat service after it posts a message
 * notification. The launcher badge follows the posted notifications (there is no badge call in
 * the support library), so there is nothing more to do.</li>
 * </ul>
 */
public class LocalNotificationService extends Service {

    /**
     * These fixed ids make each reminder replace the previous one instead of stacking.
     * NOTIFICATION_ID also serves as the PendingIntent request code, and the class name is the
     * notify tag.
     */
    static final String CHANNEL_ID = "daily_reminder";
    static final int NOTIFICATION_ID = 5;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any start without this extra set to "true", a null intent included, falls straight
            // through to stopSelf without posting anything.
            if (intent != null && "true".equals(intent.getStringExtra("flagNotification"))) {
                showDailyNotification();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // stopSelf(startId) stops the service only when this is the latest start, so an
        // overlapping start is not cut short. START_NOT_STICKY keeps the system from recreating
        // the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showDailyNotification() {
        // Stays 0 when the database read fails, which selects the plain reminder text below.
        int unread = 0;
        try {
            DBAdapter dbAdapter = new DBAdapter(this);
            dbAdapter.openDatabase();
            unread = dbAdapter.getNotificationsCount();
            dbAdapter.closeDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // For example, unread 3 selects the plural form for 3 and formats 3 into it, while unread
        // 0 uses daily_reminder_text.
        String text = unread > 0 ? getResources().getQuantityString(R.plurals.daily_reminder_unread, unread, unread)
                : getString(R.string.daily_reminder_text);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward. Creating a channel that already exists
        // changes nothing, so repeating the call on every reminder has no effect beyond the first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.daily_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, SplashActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with this request code instead
        // of creating a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notifi)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // The badge number is attached only for a positive count, so nothing is shown when there
        // is nothing unread.
        if (unread > 0) {
            builder.setNumber(unread);
        }
        manager.notify(getClass().getSimpleName(), NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
