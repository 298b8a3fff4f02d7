package com.jaldeza.apps.yaarri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.testutil.Backend;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared set-up of the profile and list screen tests: users on an emptied backend stand-in, the
 * signed-in user's preferences, replies that arrive on the main looper, and the failures of the
 * hidden DBAdapter tables (db/DBReference's names stay hidden, so every query fails).
 */
public abstract class ListsTestSupport {

    /**
     * Shared by every subclass and test in the JVM, so no two users get the same number even
     * across threads. The start is 7000000000 plus a nano-time remainder below 900000000, which
     * keeps numbers at ten digits and spreads separate runs apart.
     */
    private static final AtomicLong MOBILES = new AtomicLong(7000000000L + (System.nanoTime() % 900000000L));
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyBackend() {
        Backend.ensureStarted();
        BackendStandIn.reset();
    }

    /** A user with a profile, named name plus a unique tag; returns {id, mobile, userName}. */
    protected static String[] user(String name, String... keyValues) {
        String mobile = String.valueOf(MOBILES.incrementAndGet());
        // The tag is the mobile from its seventh character on: mobile 7123456789 turns "Me" into
        // "Me6789". The caller's keyValues are appended after these defaults, so a key such as
        // "interest" is then sent twice and createUser decides which one counts.
        List<String> kv = new ArrayList<>(Arrays.asList("userName", name + mobile.substring(6), "gender", "F",
                "dateOfBirth", "01/01/1995", "state", "Maharashtra", "city", "Pune", "interest", "Sports,Cooking,Reading"));
        kv.addAll(Arrays.asList(keyValues));
        // The name is rebuilt with the same substring, so element 2 matches the userName that was
        // sent.
        return new String[]{BackendStandIn.createUser(mobile, kv.toArray(new String[0])), mobile, name + mobile.substring(6)};
    }

    /** Signs in as u: own id and number, profile from the server in USER_DATA, India. */
    protected void signIn(String[] u, String loginType) throws Exception {
        // commit writes synchronously, so the values are in place before the next activity is
        // built and before fetchProfile runs below.
        app.getSharedPreferences("Yaarri_Preferences", 0).edit().putString("USER_ID", u[0])
                .putString("MOBILE_NUMBER", u[1]).putString("COUNTRY", "India").commit();
        app.getSharedPreferences("Yaarri_Preferences", 0).edit()
                .putString("USER_DATA", MyUtils.fetchProfile(app, u[0])).commit();
        // LoginType goes to the default preferences, not Yaarri_Preferences; callers pass "Other"
        // or "Guest".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LoginType", loginType).commit();
    }

    /**
     * Runs step, which must end in the SQLiteException of a hidden table, thrown by DBAdapter's
     * dbMethod as called from caller ("Class.method").
     */
    protected static void failsOnHiddenTables(String dbMethod, String caller, ThrowingRunnable step) {
        StackTraceElement[] s = assertThrows(SQLiteException.class, step).getStackTrace();
        String where = "";
        // Starts at 1 so s[i - 1] exists, and stops at the first DBAdapter frame whose caller is
        // outside DBAdapter. For example, DBAdapter.getRecordExists above
        // ProfileViewActivity.liked gives "getRecordExists <- ProfileViewActivity.liked". Only the
        // thrown exception's own trace is read, not its causes. With no DBAdapter frame, where
        // stays empty and the assertion below fails.
        for (int i = 1; i < s.length && where.isEmpty(); i++) {
            if (s[i - 1].getClassName().equals(DBAdapter.class.getName()) && !s[i].getClassName().equals(DBAdapter.class.getName())) {
                where = s[i - 1].getMethodName() + " <- " + s[i].getClassName().substring(s[i].getClassName().lastIndexOf('.') + 1) + "." + s[i].getMethodName();
            }
        }
        assertEquals(dbMethod + " <- " + caller, where);
    }

    /** The activity as far as onCreate gets: it fails in DBAdapter's dbMethod called from caller. */
    protected static <T extends Activity> T failingAt(String dbMethod, String caller, Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // setup drives the lifecycle until onCreate throws; c.get() then returns the half-built
        // activity so tests can check what was filled before the failure.
        failsOnHiddenTables(dbMethod, caller, c::setup);
        return c.get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // Any exception from setup propagates and fails the test.
        return c.setup().get();
    }

    /** Runs the main looper until done is true (network replies come from other threads). */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Each round advances the paused main looper's clock by 10 ms, running what fell due, then
        // checks done, then sleeps 20 ms of real time so network threads can post their replies.
        // An exception from done ends the wait at once.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (Boolean.TRUE.equals(done.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** All text of the newest dialog, or "" when there is none. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /**
     * Depth-first, one line per TextView in child order. A TextView subclass such as a Button
     * counts as text and its children are not visited, and a leaf that is not a TextView adds
     * nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    protected static Callable<Boolean> dialogShows(String text) {
        // Rereads the newest dialog on every call, so it also sees dialogs shown after the
        // callable was made.
        return () -> dialogText().contains(text);
    }

    protected static Callable<Boolean> rows(ListView list, int atLeast) {
        // A null adapter counts as not yet loaded.
        return () -> list.getAdapter() != null && list.getAdapter().getCount() >= atLeast;
    }

    protected static Callable<Boolean> shown(View v) {
        return () -> v.getVisibility() == View.VISIBLE;
    }

    /** Waits for the request that put up the newest (progress) dialog. */
    protected static void waitForRequest() throws Exception {
        // The dialog is taken before waiting and must exist; with none showing, progress is null
        // and the first check throws.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** The server's reply to a POST made the way the screens make theirs. */
    protected String post(String endpoint, JSONObject body) throws Exception {
        String[] reply = new String[1];
        // The one-element array lets the callback hand the reply out; the wait below ends only on
        // a non-null reply, so a null reply times out.
        new NetworkRequestClass((r, code) -> reply[0] = r, app)
                .makeJsonPostRequest("https://" + MyUtils.BASE_URL + endpoint, false, body, "test");
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Row i of a list after a layout pass. */
    protected static View row(ViewGroup list, int i) {
        // A fresh list creates no row views until it is measured and laid out; 720 by 1280 gives
        // rows room. i counts laid-out children, not adapter positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(i);
    }

    protected static String text(Activity a, int id) {
        // The view is found in the activity and then again from itself, which findViewById allows
        // because it matches the view it is called on.
        return text(a.findViewById(id), id);
    }

    protected static String text(View v, int id) {
        // Throws ClassCastException when the id is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
