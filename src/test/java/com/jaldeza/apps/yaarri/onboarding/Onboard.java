/*
 * Collects the steps the onboarding tests share, all run from the test thread against
 * Robolectric's main looper. waitFor is the core: it runs queued main-looper tasks, optionally
 * moving the fake clock, and polls a condition for up to 20 s of real time, so replies that come
 * back from BackendStandIn on other threads get delivered. started drains the application's queue
 * of started activities through waitFor, and next hands the matching intent to open. register goes
 * through the app's own registration and OTP requests and stores the returned id in the same
 * preferences file that yp reads.
 */
package com.jaldeza.apps.yaarri.onboarding;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the onboarding tests: waiting on the stand-in, following started screens. */
final class Onboard {

    private Onboard() {
    }

    /** Runs the main looper until cond holds; clock advances the fake clock 100 ms a round. */
    static void waitFor(BooleanSupplier cond, boolean clock) {
        // The 20000 ms bound is wall-clock time, not looper time; with clock true each round also
        // moves the fake clock 100 ms, so a 3 s delay takes about 30 rounds.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            if (clock) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            else shadowOf(getMainLooper()).idle();
            // The condition is tested only after the looper has run, so tasks posted by a reply
            // are seen in the same round.
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than letting the loop spin on.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    private static Intent found;

    /** Waits for a screen of class cls to be started (others started meanwhile are dropped). */
    static Intent started(Class<?> cls, boolean clock) {
        found = null;
        waitFor(() -> {
            // Intents are taken off the queue until one names cls; any taken before it are lost,
            // and the loop stops at the match, so later intents stay queued for the next call.
            for (Intent i; found == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
            return found != null;
        }, clock);
        return found;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the screen through create, start and resume; a null intent opens it as a
        // plain launch would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T next(Class<T> cls, boolean clock) {
        return open(cls, started(cls, clock));
    }

    static SharedPreferences yp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
    }

    /** Message of the latest android.app.AlertDialog still showing, or "". */
    static String dialog() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" rather than null when nothing is showing, so callers can use contains directly.
        return d == null || !d.isShowing() || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    /** Clicks a dialog button; dialogs hand the click to their listener through the main looper. */
    static void press(android.app.Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers a number with the stand-in as the app does (Registration, OTPValidation) and stores the ids. */
    static String register(String mobile) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // This must come first: it is what makes BackendStandIn issue the OTP that lastOtp reads.
        MyUtils.sendMobileNumber(ctx, mobile);
        // A one-element array, so the reply callback in the lambda can write to it.
        final String[] reply = new String[1];
        new NetworkRequestClass((text, code) -> reply[0] = text, ctx).makeJsonPostRequest("https://" + MyUtils.BASE_URL
                + "OTPValidation", false, MyUtils.newValidateOTP(ctx, mobile, BackendStandIn.lastOtp(mobile)), "otp");
        waitFor(() -> reply[0] != null, false);
        String id = new JSONObject(reply[0]).getString("userID");
        // commit writes synchronously, so the ids are stored before any screen reads them.
        yp().edit().putString("USER_ID", id).putString("MOBILE_NUMBER", mobile).commit();
        return id;
    }
}
