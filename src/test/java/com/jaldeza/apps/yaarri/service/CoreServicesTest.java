/*
 * Checks the boot, connectivity and install-referrer paths by calling RebootReceiver,
 * NetworkChangeReceiver and ReferrerCatcher's onReceive directly, without going through
 * broadcasts. Each test then runs the service the receiver armed or started, using Robolectric's
 * service controllers. It checks what that service leaves behind: a posted notification, a saved
 * preference or a further started service.
 */
package com.jaldeza.apps.yaarri.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SplashActivity;
import com.jaldeza.apps.yaarri.broadcastreceiver.NetworkChangeReceiver;
import com.jaldeza.apps.yaarri.broadcastreceiver.RebootReceiver;
import com.jaldeza.apps.yaarri.broadcastreceiver.ReferrerCatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootArmsTheDailyReminderWhichOpensTheApp() {
        new RebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Boot arms several alarms, so the daily reminder is found by scanning them all for one
        // targeting LocalNotificationService. Entries with no PendingIntent are skipped.
        Intent daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent saved = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (saved != null && saved.getComponent() != null
                    && LocalNotificationService.class.getName().equals(saved.getComponent().getClassName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                daily = saved;
            }
        }
        assertNotNull(daily);
        // Runs the service with the alarm's own saved intent, as the alarm would deliver it.
        Robolectric.buildService(LocalNotificationService.class, daily).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the tag LocalNotificationService and by
        // NOTIFICATION_ID, so the service must post it under that tag.
        Notification n = shadowOf(nm).getNotification("LocalNotificationService", LocalNotificationService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.daily_reminder_text), shadowOf(n).getContentText().toString());
        // Tapping the reminder opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void visitorCheckRunsAtMostEveryHalfHour() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        new NetworkChangeReceiver().onReceive(app, change);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VisitProfileService.class.getName(), started.getComponent().getClassName());

        // No user is registered yet: the service records the time and stops without a request.
        VisitProfileService service = Robolectric.buildService(VisitProfileService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // LastHitTime is written even though no request is sent, and that value is what blocks the
        // next start.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("LastHitTime", 0) > 0);

        // A second change right afterwards finds LastHitTime inside the half-hour window, so the
        // start queue stays empty.
        new NetworkChangeReceiver().onReceive(app, change);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void installReferrerIsKeptAndReported() {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=invite");
        new ReferrerCatcher().onReceive(app, install);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReferralIntentService.class.getName(), started.getComponent().getClassName());

        // handleIntent runs the intent service's work synchronously on the test thread.
        Robolectric.buildIntentService(ReferralIntentService.class, started).create().handleIntent();

        assertEquals("utm_source=invite", PreferenceManager.getDefaultSharedPreferences(app).getString("referrer", null));
        // The referrer reaches BigQueryUploadService as its opened_Via extra.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(BigQueryUploadService.class.getName(), upload.getComponent().getClassName());
        assertEquals("utm_source=invite", upload.getStringExtra("opened_Via"));
    }
}
