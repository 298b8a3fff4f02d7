/*
 * Drives MyFireBaseMessagingService and the instance-id services under Robolectric, then checks
 * what they leave behind: the heads-up notification and its tap intent, services started on the
 * application, preference writes, a roster row, and the token the backend holds. Each test builds
 * pushes with message() and hands them to a newly created service. Results are read from the
 * shadow NotificationManager, where every plain push is read back from tag HeadUp, id 0, so the
 * latest read sees the last push. Started services come off a queue in start order, so each test
 * must consume them in the order the code starts them. Paths that go over the network poll the
 * main looper for up to 20 seconds.
 */
package com.jaldeza.apps.yaarri.firebase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.service.GCMRegistrationService;
import com.jaldeza.apps.yaarri.testutil.Backend;
import com.jaldeza.apps.yaarri.utils.MyUtils;

import org.calrilix.androidclient.data.RosterProvider;
import org.calrilix.androidclient.service.XMPPService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: push messages, their tap routing, and the token upload. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; this named file is where the pushes and services in these tests
        // read USER_DATA, REGISTER_STAGE, USER_ID and FCM_ID.
        prefs = app.getSharedPreferences("Yaarri_Preferences", 0);
        // Stage 3 lets taps route to their own screens, and eachCodeRoutesTheTapToItsScreen lowers
        // it to 1 to see the splash fallback; commit() writes synchronously, so the value is in
        // place before any service reads it.
        prefs.edit().putInt("REGISTER_STAGE", 3).commit();
    }

    /**
     * Builds a data-only push that carries every key the service needs, then applies more as
     * key/value pairs: a null value removes the key and any other value adds or overwrites it. For
     * example, message("11", "title", null) yields a code-11 push without its title. A trailing
     * unpaired key is ignored because the loop needs i + 1 in range.
     */
    private static RemoteMessage message(String code, String... more) {
        Map<String, String> data = new HashMap<>();
        data.put("message", "Asha liked you");
        data.put("title", "Yaarri");
        data.put("userid", "1002");
        data.put("longDescription", "Say hello to Asha");
        data.put("notification_code", code);
        for (int i = 0; i + 1 < more.length; i += 2) {
            if (more[i + 1] == null) data.remove(more[i]);
            else data.put(more[i], more[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /**
     * Each call runs a new service instance through onCreate, so no instance state carries over
     * from one push to the next.
     */
    private MyFireBaseMessagingService service() {
        return Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
    }

    @Test
    public void aPushIsShownWithItsTapAndAChatPushStartsTheChatService() {
        service().onMessageReceived(message("4"));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("HeadUp", 0);
        assertEquals("Yaarri", shadowOf(shown).getContentTitle().toString());
        assertEquals(".views.ProfileViewActivity", target(shadowOf(shown.contentIntent).getSavedIntent()));
        // getNextStartedService removes the intent from the queue, so the code-4 XMPPService start
        // must be read here, before the code-11 push, or this assertion would see that push's
        // intent instead.
        assertEquals(XMPPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A code-11 push with a userName starts the chat service, sets the presence preferences
        // and stores the sender's name in the roster against userid 1002.
        service().onMessageReceived(message("11", "userName", "Asha"));
        Intent xmpp = shadowOf(app).getNextStartedService();
        assertEquals("org.calrilix.androidclient.XMPPSERVICE", xmpp.getAction());
        // The default of true makes this fail when the extra is absent, instead of passing by
        // default.
        assertFalse(xmpp.getBooleanExtra("create_account", true));
        SharedPreferences presence = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Not Available", presence.getString("status_message", null));
        assertEquals("available", presence.getString("status_mode", null));
        // The roster row is keyed by jid equal to the push's userid, and try-with-resources closes
        // the cursor.
        try (Cursor roster = app.getContentResolver().query(RosterProvider.PROFILE_IMAGES_URI, null, "jid = ?", new String[]{"1002"}, null)) {
            assertTrue(roster.moveToFirst());
            assertEquals("Asha", roster.getString(roster.getColumnIndexOrThrow("profile_name")));
        }
    }

    @Test
    public void aMessageWithoutARequiredKeyIsDropped() {
        // With title removed the push must have no effect at all: neither the service start nor
        // the presence write that a complete code-11 push makes.
        service().onMessageReceived(message("11", "title", null));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("status_message", null));
    }

    /** Hands a push with this code to the service and returns the tap intent of its heads-up notification. */
    private Intent tap(String code) {
        // Every push lands in tag HeadUp, id 0, so the notification read here is the one this call
        // just posted.
        service().onMessageReceived(message(code));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("HeadUp", 0);
        // A notification with no content intent (code 9) makes this return null instead of
        // throwing.
        return n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String target(Intent i) {
        // The short class name is relative to the package, giving for example
        // .views.ProfileViewActivity for a screen in the views subpackage.
        return i.getComponent().getShortClassName();
    }

    @Test
    public void eachCodeRoutesTheTapToItsScreen() {
        // Code 1 routes to profile editing only while USER_DATA is present, and the JSON {} is
        // enough for that.
        prefs.edit().putString("USER_DATA", "{}").commit();
        Intent edit = tap("1");
        assertEquals(".EditProfileActivity", target(edit));
        // The edit screen gets EDIT 1, and SHOW_MESSAGE carries the push's longDescription.
        assertEquals(1, edit.getIntExtra("EDIT", 0));
        assertEquals("Say hello to Asha", edit.getStringExtra("SHOW_MESSAGE"));
        assertEquals(".SelectSubscriptionPlanActivity", target(tap("2")));
        assertEquals(".MainActivity", target(tap("3")));
        Intent profile = tap("4");
        assertEquals(".views.ProfileViewActivity", target(profile));
        assertEquals("1002", profile.getStringExtra("PROFILE_ID"));
        assertEquals(".AroundMeActivity", target(tap("5")));
        Intent calls = tap("6");
        assertEquals(".MainActivity", target(calls));
        assertEquals("callHistoryFragment", calls.getStringExtra("FRAGMENT_NAME"));
        // Codes 7 and 8 are told apart only by an extra, not by the screen they open.
        assertEquals("1", tap("7").getStringExtra("noti"));
        assertEquals("notification", tap("8").getStringExtra("OPENED_VIA"));
        // Code 10 puts the app's store page in the intent's data.
        assertEquals("https://play.google.com/store/apps/details?id=com.jaldeza.apps.yaarri", tap("10").getDataString());
        // Code 9 posts a notification with no tap action.
        assertNull(tap("9"));

        // Taps fall back to SplashActivity without USER_DATA, and separately at REGISTER_STAGE 1.
        prefs.edit().remove("USER_DATA").commit();
        assertEquals(".SplashActivity", target(tap("1")));
        prefs.edit().putInt("REGISTER_STAGE", 1).commit();
        assertEquals(".SplashActivity", target(tap("4")));
    }

    @Test
    public void aNewPushKeepsThePreviousNotificationsTapAlive() {
        // The first tap intent is captured before a second, identical push replaces the
        // notification; it must stay uncanceled and be immutable.
        tap("4");
        PendingIntent first = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotification("HeadUp", 0).contentIntent;
        tap("4");
        assertFalse(shadowOf(first).isCanceled());
        assertTrue(shadowOf(first).isImmutable());
    }

    @Test
    public void anImagePushShowsABigPicture() throws Exception {
        // The image is served by the test backend, so the backend must be running first.
        Backend.ensureStarted();
        service().onMessageReceived(message("3", "image", "https://" + MyUtils.BASE_URL + "getFile/invite_background.png"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The picture loads asynchronously, so the loop idles the main looper every 10 ms until
        // some notification appears or 20 seconds pass.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        Notification big = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(big.extras.containsKey(Notification.EXTRA_PICTURE));
        // Code 3 still sends the tap to MainActivity when the push is shown as a big picture.
        assertEquals(".MainActivity", target(shadowOf(big.contentIntent).getSavedIntent()));

        // An image that cannot be loaded still shows the message, as a heads-up.
        service().onMessageReceived(message("3", "image", "https://" + MyUtils.BASE_URL + "getFile/missing.png"));
        // Polls the HeadUp slot the same way until the fallback notification appears.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(nm).getNotification("HeadUp", 0) == null && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Asha liked you", shadowOf(shadowOf(nm).getNotification("HeadUp", 0)).getContentText().toString());
    }

    @Test
    public void aRefreshedTokenIsStoredAndUploaded() throws Exception {
        Backend.ensureStarted();
        // A per-run mobile number, so createUser makes a fresh account on each run; for example, a
        // remainder of 23456789 gives 9123456789.
        String mobile = "9" + (100000000L + System.nanoTime() % 899999999L);
        String userId = BackendStandIn.createUser(mobile, "userName", "Ravi");
        // USER_ID and MOBILE_NUMBER name the account whose GCM id the upload must update.
        prefs.edit().putString("USER_ID", userId).putString("MOBILE_NUMBER", mobile).commit();

        // The instance-id client makes a token and sends INSTANCE_ID_EVENT, as the platform would.
        String token = FirebaseInstanceId.getInstance().getToken();
        // The event intent started by the instance-id client is replayed into
        // MyFirebaseInstanceIDService, and startCommand(0, 1) delivers it with flags 0 and start
        // id 1.
        Intent event = shadowOf(app).getNextStartedService();
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", event.getAction());
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);

        // FCM_ID is written while the event is being handled, but the upload reaches the backend
        // later, which is why the loop below polls for it.
        assertEquals(token, prefs.getString("FCM_ID", null));
        for (long end = System.currentTimeMillis() + 20000; !token.equals(gcmId(userId)) && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(token, gcmId(userId));

        // A token reset (after OTP sign-in) makes a new token and announces it.
        Robolectric.buildIntentService(MyFirebaseInstanceIDService.FetchNewRefreshToken.class).create().handleIntent();
        // handleIntent runs the intent service's work on the test thread, so the new event is
        // already queued when it is read here.
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", shadowOf(app).getNextStartedService().getAction());

        // Topic subscription: MyUtils starts GCMRegistrationService.
        MyUtils.registerWithFireBase(app);
        // registerWithFireBase only starts GCMRegistrationService, so the test runs that intent
        // itself and checks the topic subscription through the FirebaseMessaging log tag.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationService.class.getName(), register.getComponent().getClassName());
        Robolectric.buildIntentService(GCMRegistrationService.class, register).create().handleIntent();
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(l -> l.msg.equals("subscribeToTopic Yaarri")));
    }

    /** The GCM id the stand-in holds for a user (its store lives in the system class loader). */
    private static String gcmId(String userId) throws Exception {
        // Robolectric loads app classes through its own sandbox class loader, so the
        // BackendStandIn imported here is a separate copy with its own static store; loading the
        // class by name from the system class loader reaches the copy the running backend writes
        // to.
        Class<?> standIn = ClassLoader.getSystemClassLoader().loadClass("com.jaldeza.apps.yaarri.backend.BackendStandIn");
        Field store = standIn.getDeclaredField("store");
        store.setAccessible(true);
        Object s = store.get(null);
        Field accounts = s.getClass().getDeclaredField("accounts");
        accounts.setAccessible(true);
        // Walks the static store, then its accounts map keyed by user id, then that account's
        // gcmId; the caller keeps polling while the result differs from the token.
        Object account = ((Map<?, ?>) accounts.get(s)).get(userId);
        Field gcm = account.getClass().getDeclaredField("gcmId");
        gcm.setAccessible(true);
        return (String) gcm.get(account);
    }
}
