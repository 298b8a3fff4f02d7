/*
 * Drives the app's background receivers and services under Robolectric. Reminder alarms are
 * scheduled through MyUtils, fired, handed to AlarmService and checked as posted notifications.
 * Boot, connectivity and install-referrer broadcasts are sent, and the services they start are
 * read back from the shadow application's start queue. The helpers started(), scheduled() and
 * remind() turn shadow state into short class names or notifications, so each test compares plain
 * values. Telemetry goes over the network to BackendStandIn, which must be started first.
 * Preferences and alarms written by one step are what the next step reads, so the order of calls
 * inside each test matters.
 */
package com.jaldeza.apps.yaarri.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.jaldeza.apps.yaarri.async.ProfileTempAsyncTask;
import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.testutil.Backend;
import com.jaldeza.apps.yaarri.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: reminder alarms, boot, telemetry, connectivity and install referrer. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Reminder texts passed as the alarm's message extra. The rotation test expects index i % 3 of
     * this array, so its length of three is built into that loop.
     */
    private static final String[] TEXTS = {"Complete your profile", "People are waiting", "Finish it today"};
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        // The device's notification sound, which AlarmReciever plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Drains every queued started-service intent, so a second call sees only services started
     * since the first. Each entry is the component's short class name, or the intent's action when
     * the intent names no component.
     */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName());
        return names;
    }

    /** Runs AlarmService for one alarm intent and returns the posted reminder. */
    private Notification remind(String screen) {
        // The extras are set directly rather than through MyUtils, so the screen name alone
        // decides the text. Reading notification id 0 returns what AlarmService last posted under
        // that id.
        Intent alarm = new Intent(app, AlarmReciever.class).putExtra("message", TEXTS).putExtra("\u00e4ctivityName", screen);
        Robolectric.buildIntentService(AlarmService.class, alarm).create().handleIntent();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void aCreateProfileAlarmPostsAReminderThatOpensTheScreen() {
        // Collects the shadow of every MediaPlayer created from here on, so the receiver's sound
        // player can be inspected after the alarm fires.
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MyUtils.startCreateProfileAlarm(app, alarms, TEXTS, "com.jaldeza.apps.yaarri.CreateProfileActivity");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // peekNextScheduledAlarm leaves the alarm in the list. The interval check shows the
        // reminder repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        shadowOf(alarms).fireAlarm(alarm);
        // Advancing the main looper by two seconds of simulated time lets the playback complete
        // and the player be released, which the END state records.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());

        // The receiver hands the alarm to AlarmService as a started service. The test then runs
        // that service itself with the same intent.
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(".service.AlarmService", toService.getComponent().getShortClassName());
        Robolectric.buildIntentService(AlarmService.class, toService).create().handleIntent();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(TEXTS[0], shadowOf(n).getContentText().toString());
        // Tapping the reminder opens the screen named in the alarm, carrying the shown text and
        // the inAppNotification source.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(".CreateProfileActivity", tap.getComponent().getShortClassName());
        assertEquals(TEXTS[0], tap.getStringExtra("SHOW_MESSAGE"));
        assertEquals("inAppNotification", tap.getStringExtra("OPENED_VIA"));
        // The latest wake lock taken during the flow must be released by now.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Without a playable sound the reminder still reaches the service.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new IOException());
        // The explicit component means only AlarmReciever gets this broadcast. It carries no
        // extras, and only the start of AlarmService is checked.
        app.sendBroadcast(new Intent(app, AlarmReciever.class));
        shadowOf(getMainLooper()).idle();
        assertEquals(".service.AlarmService", shadowOf(app).getNextStartedService().getComponent().getShortClassName());
    }

    @Test
    public void reminderTextsRotateOnlyForCreateProfile() {
        // Four create-profile reminders give TEXTS[0], [1], [2], then [0] again, so the rotation
        // wraps after the last text.
        String create = "com.jaldeza.apps.yaarri.CreateProfileActivity";
        for (int i = 0; i < 4; i++)
            assertEquals(TEXTS[i % 3], shadowOf(remind(create)).getContentText().toString());
        // Edit-profile reminders stay on the first text every time.
        for (int i = 0; i < 2; i++)
            assertEquals(TEXTS[0], shadowOf(remind("com.jaldeza.apps.yaarri.EditProfileActivity")).getContentText().toString());
        Notification refer = remind("com.jaldeza.apps.yaarri.ReferFriendsActivity");
        assertEquals(TEXTS[0], shadowOf(refer).getContentText().toString());
        // Refer reminders also carry noti=1 in their tap intent.
        assertEquals("1", shadowOf(refer.contentIntent).getSavedIntent().getStringExtra("noti"));
    }

    /**
     * Returns the short class names of the components each scheduled alarm's PendingIntent
     * targets, in the alarm manager's order, so two boots can be compared as lists.
     */
    private List<String> scheduled() {
        List<String> names = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
            names.add(shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName());
        return names;
    }

    @Test
    public void bootRearmsTheDailyNotificationTheCreateProfileReminderAndTheServices() {
        // Sent as a real broadcast so the manifest decides which receiver gets it; idling the main
        // looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        List<String> armed = scheduled();
        assertTrue(armed.toString(), armed.contains(".service.LocalNotificationService") && armed.contains(".service.AlarmReciever")
                && armed.contains(".service.InvokeOtherAPIService") && armed.contains(".service.GCMRegistrationService"));
        // Boot also records that the create-profile alarm was started, under create_profile_alarm.
        assertEquals("start", app.getSharedPreferences("Yaarri_Preferences", 0).getString("create_profile_alarm", ""));

        // The next boot re-arms them all: a reboot clears every alarm.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(a.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // Equal lists show the second boot schedules the same targets in the same order.
        assertEquals(armed, scheduled());
    }

    @Test
    public void telemetryGoesToTheLaunchInviteOrCallingEndpoint() throws Exception {
        Backend.ensureStarted();
        // Builds a ten-digit number starting with 9, new for each run. For example, nanoTime %
        // 899999999 = 5 gives 9100000005. Rows left in BackendStandIn from earlier runs are
        // filtered out below by this number.
        String mobile = "9" + (100000000L + System.nanoTime() % 899999999L);
        // Sends one upload per expected endpoint, with the launch one carrying opened_Via.
        // BigQueryUploadService picks the endpoint from these extras.
        Intent[] uploads = {
                new Intent().putExtra("clicked_monbile", mobile).putExtra("remarks", "SPLASH_SCREEN").putExtra("opened_Via", "manual"),
                new Intent().putExtra("clicked_monbile", mobile).putExtra("remarks", "Whatsapp"),
                new Intent().putExtra("clicked_monbile", mobile).putExtra("remarks", "RECENT_VISITORS").putExtra("opened_Via", "null")};
        for (Intent upload : uploads)
            Robolectric.buildIntentService(BigQueryUploadService.class, upload.setClass(app, BigQueryUploadService.class)).create().handleIntent();

        List<String> got = new ArrayList<>();
        // Polls every 20 ms for up to 20 seconds until three rows for this number show up, so slow
        // arrival at BackendStandIn does not fail the check early.
        for (long end = System.currentTimeMillis() + 20000; got.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            got = BackendStandIn.telemetry();
            got.removeIf(r -> !r.contains("\"NUM_CLICKED\":\"" + mobile + "\""));
        }
        // Natural order sorts by the endpoint prefix (appcallingdata, appinvitedata,
        // applaunchdata), which fixes the index each assertion reads.
        got.sort(null);
        assertEquals(3, got.size());
        assertTrue(got.get(0), got.get(0).startsWith("appcallingdata ") && got.get(0).contains("\"REMARKS\":\"RECENT_VISITORS\""));
        assertTrue(got.get(1), got.get(1).startsWith("appinvitedata ") && got.get(1).contains("\"REMARKS\":\"Whatsapp\""));
        assertTrue(got.get(2), got.get(2).startsWith("applaunchdata ") && got.get(2).contains("\"OPENVIA\":\"manual\""));
    }

    @Test
    public void aFailedProfileFetchKeepsTheSavedProfile() {
        // commit writes synchronously, so the saved profile is in place before the task's callback
        // runs.
        app.getSharedPreferences("Yaarri_Preferences", 0).edit().putString("USER_DATA", "{}").commit();
        // The anonymous subclass's initializer calls onPostExecute(null) directly, as for a fetch
        // that returned no result, without running doInBackground.
        new ProfileTempAsyncTask(app) {{ onPostExecute(null); }};
        assertEquals("{}", app.getSharedPreferences("Yaarri_Preferences", 0).getString("USER_DATA", null));
    }

    /**
     * Broadcasts a connectivity change, delivers it, and reports whether VisitProfileService was
     * among the services started. Because started() drains the queue, each call sees only its own
     * start.
     */
    private boolean connectivityStartsVisitService() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        return started().contains(".service.VisitProfileService");
    }

    @Test
    public void goingOnlineChecksVisitorsAtMostEvery30Minutes() {
        // With no LastHitTime saved yet, the first online event starts the visitor service.
        assertTrue(connectivityStartsVisitService());
        // The visitor service records the hit time the receiver reads.
        Robolectric.buildService(VisitProfileService.class).create().startCommand(0, 1);
        assertFalse(connectivityStartsVisitService());

        // A hit 29 minutes ago is inside the 30-minute window, so nothing starts. A hit 31 minutes
        // ago is outside it, so the service starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("LastHitTime", System.currentTimeMillis() - 29 * 60000L).commit();
        assertFalse(connectivityStartsVisitService());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("LastHitTime", System.currentTimeMillis() - 31 * 60000L).commit();
        assertTrue(connectivityStartsVisitService());

        // Without an active network the receiver starts nothing, even with LastHitTime 0, far
        // outside the window.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("LastHitTime", 0).commit();
        assertFalse(connectivityStartsVisitService());
    }

    @Test
    public void anInstallReferrerIsKeptAndReported() {
        // The broadcast is routed through the manifest, and the receiver forwards the referrer to
        // ReferralIntentService.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        shadowOf(getMainLooper()).idle();
        Intent referral = shadowOf(app).getNextStartedService();
        assertEquals(".service.ReferralIntentService", referral.getComponent().getShortClassName());
        Robolectric.buildIntentService(ReferralIntentService.class, referral).create().handleIntent();
        assertEquals("utm_source=friend", PreferenceManager.getDefaultSharedPreferences(app).getString("referrer", null));
        // ReferralIntentService starts one upload whose opened_Via is the referrer, and no further
        // service follows.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals("utm_source=friend", upload.getStringExtra("opened_Via"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
