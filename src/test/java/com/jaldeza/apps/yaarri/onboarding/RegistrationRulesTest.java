/*
 * Checks the rules of registration against BackendStandIn: number validation and connectivity, OTP
 * entry and its countdown, routing of OTP replies by response code, splash routing by the stored
 * stage, and the version check. Screens are built directly from hand-made intents; where the
 * backend cannot produce a case, the test calls the screen's onResult with a reply it writes
 * itself. Versions are reset after each test, so a changed version cannot leak into the others.
 */
package com.jaldeza.apps.yaarri.onboarding;

import static android.os.Looper.getMainLooper;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.dialog;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.open;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.started;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.toast;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.waitFor;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.yp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jaldeza.apps.yaarri.EnterPhoneNumberActivity;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SelectSubscriptionPlanActivity;
import com.jaldeza.apps.yaarri.SplashActivity;
import com.jaldeza.apps.yaarri.VerifyOTPActivity;
import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.testutil.Backend;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.views.ProfileOptionsActivity;
import com.jaldeza.apps.yaarri.views.TermsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The rules of registration: phone number and OTP checks, OTP reply routes, splash routes, version check. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {

    /**
     * The application context, used for building intents, reading resources and reaching shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.ensureStarted();
    }

    @After
    public void tearDown() {
        // versionCheckOffersOrForcesTheUpdate changes the versions; this puts both back to 1.0
        // after every test.
        BackendStandIn.setVersions("1.0", "1.0");
    }

    @Test
    public void phoneNumberMustBeTenCharactersAndOnline() {
        EnterPhoneNumberActivity phone = open(EnterPhoneNumberActivity.class, null);
        EditText field = phone.findViewById(R.id.phonenumber_fld);
        View proceed = phone.findViewById(R.id.circularButton2);
        proceed.performClick();
        assertEquals("Please enter mobile number.", toast());
        // Nine and eleven characters are both rejected locally, with no request sent.
        for (String bad : new String[]{"910000000", "91000000011"}) {
            field.setText(bad);
            proceed.performClick();
            assertEquals("Please enter valid mobile number.", toast());
        }
        assertEquals("", yp().getString("MOBILE_NUMBER", ""));
        // Rejected input stores no number and starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Ten characters with a space inside pass the app's check; the server refuses the number,
        // and the field can be corrected.
        field.setText("91000 0005");
        proceed.performClick();
        waitFor(() -> dialog().contains("valid 10 digit"), false);
        // After the server's refusal the field and the button are enabled again, so the number can
        // be corrected.
        assertTrue(field.isEnabled());
        assertTrue(proceed.isEnabled());

        // With no active network the check happens before any request, so the dialog is asserted
        // without waiting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        proceed.performClick();
        assertEquals(app.getString(R.string.no_internet_message), dialog());
    }

    /**
     * Sending the number first makes the backend issue the code; the extras match what phone entry
     * puts on its intent.
     */
    private Intent otpIntent(String mobile, String inputType) throws Exception {
        MyUtils.sendMobileNumber(app, mobile);
        return new Intent(app, VerifyOTPActivity.class).putExtra("PHONE_NUMBER", mobile)
                .putExtra("OTP_TIMEOUT", 60).putExtra("INPUT_TYPE", inputType);
    }

    private VerifyOTPActivity otpScreen(String mobile, String inputType) throws Exception {
        return open(VerifyOTPActivity.class, otpIntent(mobile, inputType));
    }

    private static void submit(VerifyOTPActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.otp_fld)).setText(code);
        otp.findViewById(R.id.submitbtn).performClick();
    }

    @Test
    public void otpEntryChecksTheCodeAndTheCountdownEnd() throws Exception {
        VerifyOTPActivity otp = otpScreen("9100000011", "1");
        submit(otp, "");
        assertEquals("Please enter OTP", toast());

        String right = BackendStandIn.lastOtp("9100000011");
        // A code that surely differs from the right one: if the right code is "1111", "2222" goes
        // instead.
        submit(otp, right.equals("1111") ? "2222" : "1111");
        waitFor(() -> dialog().contains("not correct"), false);
        assertEquals("Yaarri", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // OK on the error dialog empties the OTP field for a fresh try.
        Onboard.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", ((EditText) otp.findViewById(R.id.otp_fld)).getText().toString());

        // An SMS without the "code." form sends nothing.
        otp.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS,
                new Status(CommonStatusCodes.SUCCESS)).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "no code here FA+9qCX9VSu"));
        shadowOf(getMainLooper()).idle();
        assertEquals(right, BackendStandIn.lastOtp("9100000011"));

        // Input type 1: when the countdown ends, manual entry shows.
        assertEquals(View.GONE, otp.findViewById(R.id.manual_layout).getVisibility());
        // 61 s of fake time passes the 60 s OTP_TIMEOUT countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.manual_layout).getVisibility());
        assertEquals("Please enter OTP", ((TextView) otp.findViewById(R.id.message_text)).getText().toString());
        // The right code typed by hand, for a new number, leads to the sign-up options.
        submit(otp, right);
        started(ProfileOptionsActivity.class, false);

        // Any other input type goes back to phone entry.
        otpScreen("9100000012", "0");
        // With input type "0" the end of the countdown sends the user back to phone entry rather
        // than showing manual entry.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        started(EnterPhoneNumberActivity.class, false);
    }

    @Test
    public void otpRepliesRouteByResponseCode() throws Exception {
        // 300: a profile and no subscription.
        String unpaid = BackendStandIn.createUser("9100000013", "userName", "Dev");
        ActivityController<VerifyOTPActivity> screen = Robolectric.buildActivity(VerifyOTPActivity.class,
                otpIntent("9100000013", "0")).setup();
        // This user has a profile but has not paid, so the reply routes to the plan screen at
        // stage 2.
        submit(screen.get(), BackendStandIn.lastOtp("9100000013"));
        started(SelectSubscriptionPlanActivity.class, false);
        assertEquals(2, yp().getInt("REGISTER_STAGE", 0));
        assertEquals(unpaid, yp().getString("USER_ID", ""));
        // The countdown dies with the screen: no phone entry pops up later.
        screen.pause().stop().destroy();
        // 61 s of fake time after destroy would be past the countdown had it still been running.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Every started intent is drained and checked, not only the first.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertFalse(i.getComponent() != null && i.getComponent().getClassName().equals(EnterPhoneNumberActivity.class.getName()));

        // 298: a paid profile.
        String paid = BackendStandIn.createUser("9100000014", "userName", "Noor");
        // A paid user gets reply code 298: the main screen, stage 3 and a welcome with the stored
        // name.
        BackendStandIn.markPaid(paid);
        submit(otpScreen("9100000014", "1"), BackendStandIn.lastOtp("9100000014"));
        Intent main = started(MainActivity.class, false);
        assertEquals("Welcome back, Noor!", main.getStringExtra("MESSAGE1"));
        assertEquals(3, yp().getInt("REGISTER_STAGE", 0));
        assertEquals(paid, yp().getString("USER_ID", ""));

        // 299 (the stand-in never sends it): stage 1 with the server's message.
        VerifyOTPActivity otp = otpScreen("9100000015", "1");
        // onResult takes the reply text and the request code, just as a network reply would
        // deliver them.
        otp.onResult(new JSONObject().put("responseCode", "299").put("circleCode", "IN").put("message1", "Hello again")
                .toString(), MyUtils.RESPONSE_CODE_VERIFY_OTP);
        started(ProfileOptionsActivity.class, false);
        assertEquals(1, yp().getInt("REGISTER_STAGE", 0));
        // The server's message1 is kept under MESSAGE1.
        assertEquals("Hello again", yp().getString("MESSAGE1", ""));

        // An unreadable reply offers the way back to phone entry.
        otp.onResult("<html>", MyUtils.RESPONSE_CODE_VERIFY_OTP);
        // A reply that is not JSON brings up the generic error dialog.
        assertEquals("Unable to process your request. Please try after some time", dialog());
        Onboard.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        started(EnterPhoneNumberActivity.class, false);
    }

    @Test
    public void splashRoutesByRegisterStageAndSubscription() {
        yp().edit().putInt("REGISTER_STAGE", 1).commit();
        open(SplashActivity.class, null);
        // clock true lets the splash's timed steps run; stage 1 leads to the sign-up options.
        started(ProfileOptionsActivity.class, true);
        yp().edit().putInt("REGISTER_STAGE", 2).commit();
        open(SplashActivity.class, null);
        started(SelectSubscriptionPlanActivity.class, true);

        // Stage 3 asks the server; a returning user's profile shows meanwhile.
        String id = BackendStandIn.createUser("9100000016", "userName", "anu", "gender", "F");
        // USER_DATA holds a stored profile, so the splash can show the returning user while it
        // waits for the server.
        yp().edit().putInt("REGISTER_STAGE", 3).putString("USER_ID", id).putString("MOBILE_NUMBER", "9100000016")
                .putString("USER_DATA", "{\"profile\":{\"mobileNumber\":\"9100000016\",\"gender\":\"F\",\"profilePic\":\"\",\"userName\":\"anu\"}}").commit();
        SplashActivity splash = open(SplashActivity.class, null);
        started(SelectSubscriptionPlanActivity.class, false);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.color_frame_profile).getVisibility());
        // The stored lowercase name is shown with a capital first letter.
        assertEquals("Anu", ((TextView) splash.findViewById(R.id.textlabel_name)).getText().toString());
        // An unpaid stage-3 user goes to the plan screen with isSubscribed set to "No".
        assertEquals("No", PreferenceManager.getDefaultSharedPreferences(app).getString("isSubscribed", ""));

        BackendStandIn.markPaid(id);
        open(SplashActivity.class, null);
        // Once paid, the same stage 3 leads to the main screen and isSubscribed "Yes".
        started(MainActivity.class, false);
        assertEquals("Yes", PreferenceManager.getDefaultSharedPreferences(app).getString("isSubscribed", ""));
    }

    @Test
    public void versionCheckOffersOrForcesTheUpdate() {
        // With versions 2.0 and 1.0 the update is only offered; with both at 2.0 below, it is
        // required.
        BackendStandIn.setVersions("2.0", "1.0");
        SplashActivity splash = open(SplashActivity.class, null);
        waitFor(() -> dialog().contains("2.0"), false);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ok", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        Onboard.press(offer, AlertDialog.BUTTON_POSITIVE);
        // Accepting the offer carries on with onboarding: the terms screen starts and the splash
        // finishes.
        started(TermsActivity.class, true);
        assertTrue(splash.isFinishing());

        BackendStandIn.setVersions("2.0", "2.0");
        splash = open(SplashActivity.class, null);
        waitFor(() -> dialog().contains("required"), false);
        AlertDialog force = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update hides the positive button, so the negative one is the only way out.
        assertEquals(View.GONE, force.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        Onboard.press(force, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        Intent store = shadowOf(app).getNextStartedActivity();
        // The negative button opens the Play Store app on the listing for this app's package.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four more seconds of fake time start nothing, so the splash does not carry on after a
        // forced update.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
