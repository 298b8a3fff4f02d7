/*
 * Runs each onboarding path end to end under Robolectric against BackendStandIn: launch through
 * the terms, phone and OTP, Account Kit, the sign-up options, Google and Facebook, profile
 * creation and plan payment. Each test opens a screen, acts on its views, then waits for the
 * intent of the screen that should follow and checks what the step stored. Where a flow hands off
 * to an outside activity for a result (Account Kit, Google, Facebook, gallery, cropper, payment
 * page), the test takes the started intent and feeds back a result it builds itself.
 * REGISTER_STAGE in yp() ties the steps together: 1 once the number is verified, 2 once a profile
 * exists but is unpaid, 3 once paid.
 */
package com.jaldeza.apps.yaarri.onboarding;

import static android.os.Looper.getMainLooper;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.next;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.open;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.register;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.started;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.waitFor;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.yp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.facebook.FacebookActivity;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jaldeza.apps.yaarri.ContactUsActivity;
import com.jaldeza.apps.yaarri.CreateProfileActivity;
import com.jaldeza.apps.yaarri.CropImage;
import com.jaldeza.apps.yaarri.EnterPhoneNumberActivity;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SelectSubscriptionPlanActivity;
import com.jaldeza.apps.yaarri.SplashActivity;
import com.jaldeza.apps.yaarri.UsageTermsConditionActivity;
import com.jaldeza.apps.yaarri.VerifyOTPActivity;
import com.jaldeza.apps.yaarri.WebViewForResult;
import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.testutil.Backend;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.views.FacebookLoginActivity;
import com.jaldeza.apps.yaarri.views.ProfileOptionsActivity;
import com.jaldeza.apps.yaarri.views.TermsActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/** One test per onboarding job, through the screens as the manifest and the code join them. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so the backend is up before any screen sends a request.
        Backend.ensureStarted();
        // Granted up front, so the screens' checks for the phone state, microphone and storage
        // permissions pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void launchShowsTheTermsThenTheUsageTermsThenPhoneEntry() {
        open(SplashActivity.class, null);
        // clock true lets timed posts from the splash run, adding 100 ms of fake time each round.
        TermsActivity terms = next(TermsActivity.class, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.agreeButton).getVisibility());

        terms.findViewById(R.id.agreeButton).performClick();
        // The acceptance goes to the default shared preferences, not to the file yp() reads.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(terms).getBoolean("accepted_terms", false));
        // The usage terms screen is opened from its started intent, and its button leads on to
        // phone entry.
        next(UsageTermsConditionActivity.class, false).findViewById(R.id.Iunderstand).performClick();
        next(EnterPhoneNumberActivity.class, false);

        // Once accepted, the terms screen passes straight on to phone entry.
        open(TermsActivity.class, null);
        started(EnterPhoneNumberActivity.class, false);
    }

    @Test
    public void phoneNumberAndAutoReadOtpLeadToTheSignUpOptions() {
        EnterPhoneNumberActivity phone = open(EnterPhoneNumberActivity.class, null);
        ((EditText) phone.findViewById(R.id.phonenumber_fld)).setText("9100000001");
        phone.findViewById(R.id.circularButton2).performClick();

        // The number goes to the backend before the OTP screen starts, so lastOtp has a code
        // below.
        Intent toOtp = started(VerifyOTPActivity.class, false);
        assertEquals("9100000001", toOtp.getStringExtra("PHONE_NUMBER"));
        // 60 and input type "1" are the values phone entry passes; input type 1 brings up manual
        // entry when the countdown ends.
        assertEquals(60, toOtp.getIntExtra("OTP_TIMEOUT", 0));
        assertEquals("1", toOtp.getStringExtra("INPUT_TYPE"));
        VerifyOTPActivity otp = open(VerifyOTPActivity.class, toOtp);

        // The SMS Retriever broadcast: the message ends with the 11-character app hash.
        otp.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your Yaarri OTP is: " + BackendStandIn.lastOtp("9100000001") + ". FA+9qCX9VSu"));
        // No button is pressed: the broadcast alone gets the code submitted, and a verified new
        // number opens the sign-up options.
        started(ProfileOptionsActivity.class, false);
        assertEquals(1, yp().getInt("REGISTER_STAGE", 0));
        assertEquals(BackendStandIn.userId("9100000001"), yp().getString("USER_ID", ""));
        // CIRCLE_CODE comes from the server's OTP reply.
        assertEquals("IN", yp().getString("CIRCLE_CODE", ""));
    }

    @Test
    public void accountKitLoginRegistersTheVerifiedNumber() throws Exception {
        FacebookLoginActivity login = open(FacebookLoginActivity.class, null);
        // Creating the login screen already starts Account Kit for a result.
        ShadowActivity.IntentForResult flow = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), flow.intent.getComponent().getClassName());
        assertNotNull(flow.intent.getParcelableExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION));

        // The result extra is a cancelled login result, so the screen shows the cancel toast and
        // finishes.
        shadowOf(login).receiveResult(flow.intent, Activity.RESULT_CANCELED, new Intent().putExtra("account_kit_log_in_result", result(true)));
        assertEquals("Login Cancelled", Onboard.toast());
        assertTrue(login.isFinishing());

        // Account Kit's account look-up is Facebook's; the test plays its answer, the number +91 9100000002.
        login = open(FacebookLoginActivity.class, null);
        // The screen itself is the reply listener, so the answer reaches its onResult under
        // RESPONSE_CODE_VERIFY_OTP; the number goes as the national part plus the country code
        // "91".
        new NetworkRequestClass(login, login).makeJsonPostRequest("https://" + MyUtils.BASE_URL + "RegisterValidateduser", true,
                MyUtils.validateFacebookOTP(login, "9100000002", "91"), MyUtils.RESPONSE_CODE_VERIFY_OTP);
        started(ProfileOptionsActivity.class, false);
        // COUNTRY is written by the screen from the reply, giving "India" for country code 91.
        assertEquals("India", yp().getString("COUNTRY", ""));
        assertEquals("9100000002", yp().getString("MOBILE_NUMBER", ""));
        assertEquals(1, yp().getInt("REGISTER_STAGE", 0));

        // A number with an unpaid profile goes to the plan screen.
        BackendStandIn.createUser("9100000005", "userName", "Ravi");
        new NetworkRequestClass(login, login).makeJsonPostRequest("https://" + MyUtils.BASE_URL + "RegisterValidateduser", true,
                MyUtils.validateFacebookOTP(login, "9100000005", "91"), MyUtils.RESPONSE_CODE_VERIFY_OTP);
        started(SelectSubscriptionPlanActivity.class, false);
        assertEquals(2, yp().getInt("REGISTER_STAGE", 0));
    }

    /**
     * Only wasCancelled matters to the login screen here; the other getters return null or zero,
     * and parcelling writes nothing.
     */
    private static AccountKitLoginResult result(final boolean cancelled) {
        return new AccountKitLoginResult() {
            public AccessToken getAccessToken() { return null; }
            public String getAuthorizationCode() { return null; }
            public AccountKitError getError() { return null; }
            public String getFinalAuthorizationState() { return null; }
            public long getTokenRefreshIntervalInSeconds() { return 0; }
            public boolean wasCancelled() { return cancelled; }
            public int describeContents() { return 0; }
            public void writeToParcel(android.os.Parcel dest, int flags) { }
        };
    }

    @Test
    public void signUpOptionsLeadToTheirScreens() throws Exception {
        // Each option gets its own fresh screen, since every click starts another screen.
        ProfileOptionsActivity options = open(ProfileOptionsActivity.class, null);
        options.findViewById(R.id.CreateProfileButton).performClick();
        started(CreateProfileActivity.class, false);

        open(ProfileOptionsActivity.class, null).findViewById(R.id.profile_skip_id).performClick();
        started(MainActivity.class, false);
        // Skip records the login type as Guest before the main screen.
        assertEquals("Guest", PreferenceManager.getDefaultSharedPreferences(options).getString("LoginType", ""));

        open(ProfileOptionsActivity.class, null).findViewById(R.id.facingIssue).performClick();
        started(ContactUsActivity.class, false);

        // Google: the test plays the account Google sign-in returns.
        options = open(ProfileOptionsActivity.class, null);
        options.findViewById(R.id.google_login).performClick();
        ShadowActivity.IntentForResult google = shadowOf(options).getNextStartedActivityForResult();
        // 9001 is the request code the options screen uses for Google sign-in.
        assertEquals(9001, google.requestCode);
        // The account is made by GoogleSignInAccount's own static JSON factory, found by its
        // signature; the expiry Long.MAX_VALUE / 2000, about 4.6e15, stays at half of
        // Long.MAX_VALUE even when multiplied by 1000.
        GoogleSignInAccount account = (GoogleSignInAccount) GoogleSignInAccount.class.getMethod(jsonFactory(), String.class)
                .invoke(null, new JSONObject().put("id", "g1").put("email", "asha@example.com").put("displayName", "Asha Rao")
                        .put("photoUrl", "https://example.com/a.jpg").put("expirationTime", Long.MAX_VALUE / 2000)
                        .put("obfuscatedIdentifier", "o1").put("grantedScopes", new org.json.JSONArray()).toString());
        // The account and status travel under the keys the sign-in result is read from.
        shadowOf(options).receiveResult(google.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        Intent create = started(CreateProfileActivity.class, false);
        // The profile screen starts with NEW_TASK and CLEAR_TASK, so the options screen is dropped
        // from the task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, create.getFlags());
        assertEquals("Asha Rao", PreferenceManager.getDefaultSharedPreferences(options).getString("name", ""));
        assertEquals("Yes", PreferenceManager.getDefaultSharedPreferences(options).getString("loginViaGoogle", ""));
    }

    @Test
    public void facebookSignInFillsCreateProfileAndACancelShowsTheMessage() {
        // The test plays the provider: it hands back the user it signed in.
        ProfileOptionsActivity options = open(ProfileOptionsActivity.class, null);
        // The Facebook button starts FacebookActivity for a result.
        options.findViewById(R.id.facebookButton).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // These extras are the user fields the options screen reads from a successful result.
        shadowOf(options).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent().putExtra("id", "fb7")
                .putExtra("first_name", "Ravi").putExtra("last_name", "Kumar").putExtra("email", "ravi@example.com")
                .putExtra("gender", "male").putExtra("picture", "https://example.com/ravi.jpg"));
        started(CreateProfileActivity.class, false);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(options);
        assertEquals("Ravi Kumar", prefs.getString("name", ""));
        assertEquals("ravi@example.com", prefs.getString("email", ""));
        assertEquals("male", prefs.getString("gender", ""));
        // The picture address is stored under "link".
        assertEquals("https://example.com/ravi.jpg", prefs.getString("link", ""));
        assertEquals("Yes", prefs.getString("loginViaFacebook", ""));
        // On success the options screen finishes.
        assertTrue(options.isFinishing());

        options = open(ProfileOptionsActivity.class, null);
        options.findViewById(R.id.facebookButton).performClick();
        facebook = shadowOf(options).getNextStartedActivityForResult();
        // A cancel comes back with no data at all.
        shadowOf(options).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        // The message dialog uses its own layout: its text is the first child of the box that also
        // holds the OK button.
        ViewGroup box = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).getParent();
        assertEquals(options.getString(R.string.onboarding_no_network), ((android.widget.TextView) box.getChildAt(0)).getText().toString());
        // After a cancel the options screen stays open for another try.
        assertFalse(options.isFinishing());
    }

    /** GoogleSignInAccount's static factory from its JSON form (obfuscated name). */
    private static String jsonFactory() {
        // Scans the public methods for a static one taking a single String and returning the
        // account; the first match wins.
        for (java.lang.reflect.Method m : GoogleSignInAccount.class.getMethods())
            if (java.lang.reflect.Modifier.isStatic(m.getModifiers()) && m.getReturnType() == GoogleSignInAccount.class
                    && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == String.class) return m.getName();
        throw new AssertionError("no factory");
    }

    @Test
    public void createProfileWithPhotoVoiceAndCityUploadsAndOpensThePlanScreen() throws Exception {
        // Registering first gives the profile upload a user id.
        String id = register("9100000003");
        // With COUNTRY set to India, state 21 should turn out to be Maharashtra, which is checked
        // below.
        yp().edit().putString("COUNTRY", "India").commit();
        // The controller is kept so that the screen's lifecycle can be ended at the end of the
        // test.
        ActivityController<CreateProfileActivity> screen = Robolectric.buildActivity(CreateProfileActivity.class).setup();
        CreateProfileActivity create = screen.get();
        ((EditText) create.findViewById(R.id.nameFld)).setText("Meera");
        select(create, R.id.genderSpinner, 2);
        pickStateAndCity(create, 21);
        ((EditText) create.findViewById(R.id.dobDay)).setText("15");
        ((EditText) create.findViewById(R.id.dobMonth)).setText("06");
        ((EditText) create.findViewById(R.id.dobyear)).setText("1995");
        // Both are spinners; workeducation at position 1 is saved as "Student".
        select(create, R.id.aboutFld, 1);
        select(create, R.id.workeducation, 1);
        ViewGroup tags = (TagFlowLayout) create.findViewById(R.id.id_flowlayout);
        // The first three tags; the saved interests list them in this order, joined by commas.
        for (int i = 0; i < 3; i++) tags.getChildAt(i).performClick();

        // Photo from the gallery, through CropImage.
        create.findViewById(R.id.imgProfile).performClick();
        // Item 0 of the photo dialog is the gallery choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // A real 120 by 80 PNG in the cache dir gives the cropper an image it can decode.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing back the gallery result makes the profile screen start CropImage for a result.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        CropImage cropper = open(CropImage.class, crop.intent);
        // The cropper reports the path of the cropped file under CROPPED_IMAGE, and that file must
        // not be empty.
        assertTrue(new File(shadowOf(cropper).getResultIntent().getStringExtra("CROPPED_IMAGE")).length() > 0);
        // The cropper's own code and data are handed on as the profile screen's result.
        shadowOf(create).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // Voice: record, the microphone's clip lands in the recorder's file, stop.
        create.findViewById(R.id.recordvoicebtncontainer).performClick();
        // Three bytes go to the recorder's output path by hand, so there is a clip when stop is
        // pressed.
        File clip = new File(Environment.getExternalStorageDirectory(), "yaarri/.profile_audio/voice.3gp");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3});
        }
        create.findViewById(R.id.stoprecordbtncontainer).performClick();
        assertEquals("Audio recorded successfully", Onboard.toast());

        // Saving uploads the photo and voice and the profile, then opens the plan screen.
        create.findViewById(R.id.savebtn).performClick();
        started(SelectSubscriptionPlanActivity.class, false);
        assertEquals(2, yp().getInt("REGISTER_STAGE", 0));
        // USER_DATA holds the server's reply, with the saved fields under "profile".
        JSONObject profile = new JSONObject(yp().getString("USER_DATA", "{}")).getJSONObject("profile");
        assertEquals("Meera", profile.getString("userName"));
        assertEquals("Maharashtra", profile.getString("state"));
        // The city is compared with the spinner's own item, because the city list comes from the
        // server.
        assertEquals(((Spinner) create.findViewById(R.id.citySpinner)).getItemAtPosition(1), profile.getString("city"));
        assertEquals("Student", profile.getString("workEdu"));
        assertEquals("Sports,Movies & Music,Friends & Parties", profile.getString("interest"));
        assertEquals(id, yp().getString("USER_ID", ""));
        // Uploaded files come back as addresses with "getFile/" in them.
        assertTrue(profile.getString("profilePic").contains("getFile/"));
        assertTrue(profile.getString("voiceURL").contains("getFile/"));
        // Runs the rest of the lifecycle, so the screen's teardown runs inside the test.
        screen.pause().stop().destroy();
    }

    /** Picks a state, waits for its cities (every city request done) and picks the first city. */
    static void pickStateAndCity(Activity activity, int state) {
        select(activity, R.id.statesSpinner, state);
        // A count above 1 means cities have arrived next to entry 0; waiting until no shown dialog
        // is still showing lets every city request end, so a late reply cannot refill the list
        // after the pick.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.citySpinner)).getCount() > 1
                && ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing), false);
        select(activity, R.id.citySpinner, 1);
    }

    static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Spinner selection listeners fire through the main looper, so idling runs them before the
        // caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void planIsPaidThroughThePaymentPageAndTheGateHoldsUntilTheServerSaysPaid() throws Exception {
        // A user with a profile who has not paid, so the plan screen is the right place for them.
        String id = BackendStandIn.createUser("9100000004", "userName", "Kiran", "gender", "M");
        yp().edit().putString("USER_ID", id).putString("MOBILE_NUMBER", "9100000004").commit();
        SelectSubscriptionPlanActivity plan = open(SelectSubscriptionPlanActivity.class, null);
        ListView plans = plan.findViewById(R.id.planList);
        plans.performItemClick(plans.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult pay = shadowOf(plan).getNextStartedActivityForResult();
        // Row position 0 becomes plan=1 in the payment address, so plans are counted from 1.
        assertEquals("https://" + MyUtils.BASE_URL + "Subscribe?userID=" + id + "&plan=1", pay.intent.getStringExtra("PAY_URL"));

        // Unpaid: the payment page says so, OK closes it without a result, the gate stays.
        WebViewForResult web = open(WebViewForResult.class, pay.intent);
        // The payment screen loads PAY_URL into its web view itself.
        assertEquals(pay.intent.getStringExtra("PAY_URL"), shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
        playPage(web.findViewById(R.id.webView1), pay.intent.getStringExtra("PAY_URL"));
        // The unpaid page leads to a dialog that contains the page's "stays unpaid" text.
        assertTrue(Onboard.dialog().contains("stays unpaid"));
        Onboard.press(ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        // OK finishes the page without RESULT_OK, so the plan screen stays and REGISTER_STAGE is
        // unchanged.
        assertTrue(web.isFinishing());
        shadowOf(plan).receiveResult(pay.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertFalse(plan.isFinishing());

        // Paid (the test's own call): the page closes as done, the server says paid, the main screen opens.
        BackendStandIn.markPaid(id);
        plans.performItemClick(plans.getChildAt(1), 1, 1);
        pay = shadowOf(plan).getNextStartedActivityForResult();
        web = open(WebViewForResult.class, pay.intent);
        playPage(web.findViewById(R.id.webView1), pay.intent.getStringExtra("PAY_URL"));
        // A finished page for a paid user ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        shadowOf(plan).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        // After RESULT_OK the plan screen gets "paid" from the server and only then opens the main
        // screen, at stage 3 with isSubscribed "Yes".
        started(MainActivity.class, false);
        assertEquals(3, yp().getInt("REGISTER_STAGE", 0));
        assertEquals("Yes", PreferenceManager.getDefaultSharedPreferences(plan).getString("isSubscribed", ""));
    }

    /**
     * Plays the web engine, which the web view here lacks: fetches the page through the app's
     * truststore and finishes loading it. Robolectric's web view gives the last loaded address as
     * the page title, so the page's title is loaded as that address.
     */
    private static void playPage(WebView view, String url) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        // The same SSL socket factory the app's requests use, so the backend's certificate is
        // accepted in the same way.
        c.setSSLSocketFactory(new NetworkRequestClass(null, view.getContext()).newSslSocketFactory());
        // The "\\A" delimiter makes the whole stream one token, so next returns the full page.
        String page = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // 7 is the length of "<title>", so "<title>done</title>" yields "done", which becomes the
        // view's last loaded address and so its title.
        view.loadUrl(page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>")));
        // The app's own client gets the finish callback with the real payment address, as the web
        // engine would send it.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }
}
