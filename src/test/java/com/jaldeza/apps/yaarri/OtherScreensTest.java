package com.jaldeza.apps.yaarri;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.testutil.Backend;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.views.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: refer friends, settings, notification settings, contact us, about us, web pages, inbox. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    private Application app;
    private String mobile;

    @Before
    public void setUp() {
        Backend.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // "9" plus a value from 100000000 to 999999998 gives a ten-digit number starting with 9;
        // basing it on nano time keeps users from separate tests and runs apart.
        mobile = "9" + (100000000L + System.nanoTime() % 899999999L);
        // Only a name and gender are given, so the profile has no state, city or interests.
        String userId = BackendStandIn.createUser(mobile, "userName", "Asha", "gender", "F");
        app.getSharedPreferences("Yaarri_Preferences", 0).edit().putString("USER_ID", userId)
                .putString("MOBILE_NUMBER", mobile).putInt("REGISTER_STAGE", 3).commit();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before idling, so an already-true condition returns without
        // turning the looper. idle runs the tasks due now without moving the clock, and the 10 ms
        // real sleep lets network threads finish.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On timeout this fails with no message.
        assertTrue(done.getAsBoolean());
    }

    /** True if the step throws from DBAdapter, whose table and column names are hidden. */
    private static boolean failsInHiddenNameStore(Runnable step) {
        try {
            step.run();
            return false;
        } catch (Throwable t) {
            // Walks the whole cause chain, since the DBAdapter frame may sit in a wrapped cause.
            // Matching on the name suffix avoids loading DBAdapter here.
            for (Throwable c = t; c != null; c = c.getCause())
                for (StackTraceElement e : c.getStackTrace())
                    if (e.getClassName().endsWith("db.DBAdapter")) return true;
            // Anything thrown outside DBAdapter is rethrown as itself. This compiles without a
            // throws clause because a Runnable body can throw only unchecked throwables.
            throw t;
        }
    }

    @Test
    public void settingsAndInboxStopAtTheStoreWhoseNamesAreHidden() {
        // DBReference's names decode to null: the notification count and list queries throw in onCreate.
        assertTrue(failsInHiddenNameStore(() -> Robolectric.buildActivity(SettingsActivity.class).setup()));
        assertTrue(failsInHiddenNameStore(() -> Robolectric.buildActivity(GCMNotificationsListActivity.class).setup()));
    }

    private ActivityController<ReferFriendsActivity> createReferFriends() throws InterruptedException {
        // Stops at start, because resume would reach the failing unread-count query. Creation must
        // show a dialog: if none exists, getLatestDialog returns null and the wait throws.
        ActivityController<ReferFriendsActivity> c = Robolectric.buildActivity(ReferFriendsActivity.class).create().start();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    @Test
    public void referFriendsFetchesTheInviteAndSharesItButStopsAtTheHiddenNameStore() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // With a package of that name installed, the share intent aimed at it resolves and is
        // recorded as started.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ActivityController<ReferFriendsActivity> c = createReferFriends();
        ReferFriendsActivity a = c.get();
        a.findViewById(R.id.referviawhatsapp).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey! I am on Yaarri"));
        // onResume counts unread notifications for the (always hidden) badge: that query throws.
        assertTrue(failsInHiddenNameStore(c::resume));
    }

    @Test
    public void shareViaAMissingWhatsAppFallsBackToAToast() throws Exception {
        ReferFriendsActivity a = createReferFriends().get();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the click with no such package installed takes the toast path.
        shadowOf(app).checkActivities(true);
        // Clears services started earlier, so the two reads below see only the two taps' reports,
        // in tap order.
        shadowOf(app).clearStartedServices();
        a.findViewById(R.id.referviawhatsapp).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        // The app's own chat home takes ACTION_SEND text/plain, so "other apps" always finds one.
        a.findViewById(R.id.referviaotherapps).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
        // Each tap is still reported to telemetry.
        assertEquals("Whatsapp", shadowOf(app).getNextStartedService().getStringExtra("remarks"));
        assertEquals("otherApps", shadowOf(app).getNextStartedService().getStringExtra("remarks"));
    }

    @Test
    public void settingsContentLinksToNotificationSettingsBlockedUsersAndAboutUs() {
        // SettingsFragment is hosted in a plain FragmentActivity because SettingsActivity itself
        // fails in onCreate; commitNow makes its views findable right away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();
        int[] rows = {R.id.pushNotificationSettings, R.id.blockedUsers, R.id.aboutUs};
        Class<?>[] targets = {NotificationsActivity.class, BLockedListActivity.class, AboutUsActivity.class};
        // Rows and targets are paired by index, and each click's intent is taken before the next
        // click.
        for (int i = 0; i < rows.length; i++) {
            host.findViewById(rows[i]).performClick();
            assertEquals(targets[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static void layout(View v) {
        // 2000 px of height is enough for all five setting rows to exist as children, which
        // checked and tap read by index.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    private ActivityController<NotificationsActivity> openNotificationSettings() throws InterruptedException {
        ActivityController<NotificationsActivity> c = Robolectric.buildActivity(NotificationsActivity.class).setup();
        ListView list = c.get().findViewById(R.id.setting_pushnotificationlist);
        // The adapter is set only once the settings arrive from the server, so the list is empty
        // until then.
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        return c;
    }

    private static boolean checked(NotificationsActivity a, int row) {
        ListView list = a.findViewById(R.id.setting_pushnotificationlist);
        ImageView box = list.getChildAt(row).findViewById(R.id.cbicon);
        // The check state is read from the drawable resource the row's icon was built from: the
        // check drawable means on.
        return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.cbchk_white;
    }

    private static void tap(NotificationsActivity a, int row) {
        ListView list = a.findViewById(R.id.setting_pushnotificationlist);
        list.getChildAt(row).findViewById(R.id.container).performClick();
        // Laid out again so the rows are rebound and checked reads the state after the click.
        layout(list);
    }

    @Test
    public void notificationSettingsLoadFromMySettingAndSaveOnBack() throws Exception {
        NotificationsActivity a = openNotificationSettings().get();
        ListView list = a.findViewById(R.id.setting_pushnotificationlist);
        // Five children, one per notification setting, all laid out within the 2000 px height.
        assertEquals(5, list.getChildCount());
        assertEquals("Notify me when my friend has liked my profile.",
                ((TextView) list.getChildAt(2).findViewById(R.id.notification_title)).getText().toString());
        assertTrue(checked(a, 0));

        // Row 0 starts on; turning it off and pressing back sends the change, and reopening reads
        // the saved settings back from the server, so row 0 is off and row 1 is unchanged.
        tap(a, 0);
        a.onBackPressed();
        waitFor(() -> "Settings updated successfully".equals(ShadowToast.getTextOfLatestToast()));

        NotificationsActivity again = openNotificationSettings().get();
        assertTrue(!checked(again, 0) && checked(again, 1));
    }

    @Test
    public void settingsTogglesAndBackSavesOnlyChangesWhileOnline() throws Exception {
        NotificationsActivity a = openNotificationSettings().get();
        tap(a, 1);
        // A second tap restores the first state, so the toggle is symmetric.
        assertTrue(!checked(a, 1));
        tap(a, 1);
        assertTrue(checked(a, 1));

        // No tap: back sends nothing.
        NotificationsActivity untouched = openNotificationSettings().get();
        int toasts = ShadowToast.shownToastCount();
        untouched.onBackPressed();
        // 300 ms of real time plus an idle gives any save request time to answer; an unchanged
        // toast count means none was sent.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Offline at back: the change is dropped with a toast.
        NotificationsActivity offline = openNotificationSettings().get();
        tap(offline, 3);
        // With no active network, the connectivity check at back fails; the toast is shown
        // synchronously, so no wait is needed.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        offline.onBackPressed();
        assertEquals("We've lost our connection. Please check your internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactUsMailsTheMessageOrSaysWhyNot() {
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // An empty message stops at the toast and starts nothing.
        a.findViewById(R.id.contactSendButton).performClick();
        assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.contactMessage)).setText("The app logs me out");
        a.findViewById(R.id.contactSendButton).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + a.getString(R.string.contact_us_email), mail.getDataString());
        assertEquals("The app logs me out", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The screen finishes once the mail intent is started.
        assertTrue(a.isFinishing());

        // No mail app: the screen stays with a toast.
        ContactUsActivity noMail = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // With unresolvable intents throwing, the mailto intent finds no handler and the screen
        // shows the toast instead.
        shadowOf(app).checkActivities(true);
        ((EditText) noMail.findViewById(R.id.contactMessage)).setText("Hello");
        noMail.findViewById(R.id.contactSendButton).performClick();
        assertEquals("No application found to perform this action", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensFeedbackTermsAndPrivacy() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Version 1.0\n\u00a9 2017 Yaarri", ((TextView) a.findViewById(R.id.version)).getText().toString());

        a.findViewById(R.id.sendFeedbackTextView).performClick();
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback screen is started with NEW_TASK set.
        assertTrue((feedback.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        a.findViewById(R.id.openSourceTextView).performClick();
        // openSourceTextView opens the terms URL and privacyTextView the privacy URL, each as the
        // intent's data.
        assertEquals(MyUtils.T_AND_C_URL, shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.privacyTextView).performClick();
        assertEquals(MyUtils.PRIVACY_POLICY_URL, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void webPageLoadsItsUrlAndReportsTheLaunch() throws Exception {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("PAGE_TITLE", "TERMS & CONDITIONS").putExtra("URL", MyUtils.T_AND_C_URL)).setup().get();
        WebView web = a.findViewById(R.id.webview);
        assertEquals("TERMS & CONDITIONS", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(MyUtils.T_AND_C_URL, shadowOf(web).getLastLoadedUrl());
        // The WebView stays hidden until the page finishes; calling the client's onPageFinished
        // directly ends the load, which shows the page and hides the spinner.
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, MyUtils.T_AND_C_URL);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());

        Intent upload = shadowOf(a).getNextStartedService();
        assertEquals(BigQueryUploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(BigQueryUploadService.class, upload).create().handleIntent();
        waitFor(() -> telemetryFor(mobile).size() == 1);
        String record = telemetryFor(mobile).get(0);
        // The launch is recorded with the remark "Offers Screen" and open-via "manual", whatever
        // page was shown.
        assertTrue(record, record.startsWith("applaunchdata ") && record.contains("\"REMARKS\":\"Offers Screen\"")
                && record.contains("\"OPENVIA\":\"manual\""));
    }

    static List<String> telemetryFor(String mobile) {
        List<String> all = BackendStandIn.telemetry();
        // Keeps only records whose NUM_CLICKED is this mobile, so records left by other tests'
        // users are ignored.
        all.removeIf(r -> !r.contains("\"NUM_CLICKED\":\"" + mobile + "\""));
        return all;
    }
}
