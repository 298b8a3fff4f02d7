/*
 * Runs a phone-number login: it makes sure READ_PHONE_STATE is granted, launches the Account Kit
 * SMS verification screen, and once a token comes back it reads the verified number and posts it
 * to the RegisterValidateduser endpoint. The server reply comes back through onResult, which saves
 * registration fields in the "Yaarri_Preferences" store, keyed by the reply's responseCode, and
 * moves on to the next screen. Several branches also schedule registerWithFireBase, which one
 * minute later may upload a changed Firebase token to GCMUpdate. The GCMUpdate reply cancels that
 * scheduled task through the shared handler and registerRunnable, which exist only after
 * registerWithFireBase has run.
 */
package com.jaldeza.apps.yaarri.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.SkinManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaldeza.apps.yaarri.EnterPhoneNumberActivity;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SelectSubscriptionPlanActivity;
import com.jaldeza.apps.yaarri.firebase.MyFirebaseInstanceIDService;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import org.json.JSONObject;
import org.calrilix.androidclient.data.ChatProvider;

/**
 * Implements VolleyResponse so that NetworkRequestClass can deliver every server reply to
 * onResult, tagged with the response code passed when the request was made.
 */
public class FacebookLoginActivity extends Activity implements VolleyResponse {

    /**
     * Shared by the OTP verification in getAccount and the token upload in storeRegistrationId;
     * storeRegistrationId always replaces it with a new instance.
     */
    private NetworkRequestClass request;
    private Context mContext;


    /**
     * Tags the Account Kit launch so that onActivityResult ignores results from any other request.
     */
    private static final int APP_REQUEST_CODE = 1235;
    private boolean disableBack = true;
    /**
     * Null until registerWithFireBase runs; onResult uses it to cancel the scheduled registration
     * when the GCMUpdate reply arrives.
     */
    private Handler handler;
    private Runnable registerRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the permission is missing, it is requested with code 1 and the flow continues in
        // onRequestPermissionsResult; otherwise the SMS flow starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            initAccountKitSmsFlow();
        }
        setContentView(R.layout.com_facebook_activity_layout);
        // Assigned after the flow is launched, but it is read only in callbacks that run later
        // (onActivityResult, the Account Kit callback and the runnable).
        mContext = FacebookLoginActivity.this;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without setting a result, even while the login flow is pending.
        finish();
    }

    /**
     * Builds the Account Kit configuration: phone login returning an access token, a themed skin,
     * phone-state reading, a default country code, and the country list passed to setSMSBlacklist.
     * The result returns to onActivityResult under APP_REQUEST_CODE.
     */
    public void initAccountKitSmsFlow() {
        SkinManager manager = new SkinManager(SkinManager.Skin.CONTEMPORARY,getResources().getColor(R.color.apptheme_color));
        String[] disableCountriesArr = {"AS", "AI", "AG", "BB", "BM", "VG", "CA", "KY", "DM", "DO", "GD", "GU", "JM", "MS", "MP", "PR", "KN", "VC",
                "SX", "LC", "BS", "TT", "TC", "VI", "EH", "YT", "GG", "IM", "JE", "BQ", "KZ"};
        Intent intent = new Intent(this, AccountKitActivity.class);

        AccountKitConfiguration.AccountKitConfigurationBuilder builder = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
        builder.setUIManager(manager);
        builder.setReadPhoneStateEnabled(true);
        builder.setDefaultCountryCode("+91");
        builder.setSMSBlacklist(disableCountriesArr);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, builder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent is ignored, so this screen stays open with nothing pending.
        if (requestCode == APP_REQUEST_CODE && data != null) { // confirm that this response matches your request
            // The cast assumes the extra under this key is present; loginResult is dereferenced
            // without a null check.
            final AccountKitLoginResult loginResult = (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result");
            // On error only a toast is shown; the activity is not finished, so the user is left on
            // this screen.
            if (loginResult.getError() != null) {
                Toast.makeText(FacebookLoginActivity.this, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_LONG).show();
            } else if (loginResult.wasCancelled()) {
                Toast.makeText(FacebookLoginActivity.this, "Login Cancelled", Toast.LENGTH_LONG).show();
                finish();
            } else if (loginResult.getAccessToken() != null) {
                try {
                    TrackerData.setGAEvent(FacebookLoginActivity.this,"ui_action","button_press","Facebook OTP Success",1L);
                    Intent bigquery =new Intent(FacebookLoginActivity.this,BigQueryUploadService.class);
                    bigquery.putExtra("clicked_monbile",MyUtils.getMobileNumber(mContext));
                    bigquery.putExtra("remarks","Facebook OTP Success");
                    startService(bigquery);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                // Called outside the try, so it runs even when the tracking calls throw.
                getAccount();
            }
        }
    }

    /**
     * Asks Account Kit for the verified account, strips the country code from its number, and
     * posts the number and code to the server; the reply goes to onResult under
     * RESPONSE_CODE_VERIFY_OTP.
     */
    private void getAccount() {
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                account.getId();
                PhoneNumber phoneNumber = account.getPhoneNumber();
                String phoneWithCountry = phoneNumber.toString();
                String countryCode = phoneNumber.getCountryCode();
                // Removes every '+' and then trims. If toString gave "+441234567890" and the
                // country code were "44", phone becomes "441234567890" here and "1234567890" after
                // the prefix check below.
                String phone = phoneWithCountry.replace("+", "").trim();

                // Only a leading country code is stripped; if the digits do not start with it, the
                // whole string is sent.
                if (phone.startsWith(countryCode)) {
                    phone = phone.substring(countryCode.length());
                }
                // When offline, a dialog is shown and no request is sent; the screen stays open
                // and there is no retry.
                if (!MyUtils.isNetworkAvailable(mContext)) {
                    MyUtils.showMsgDialog(FacebookLoginActivity.this, "We've lost our connection. Please check your internet.");
                } else {
                    // Both branches send the same request; the else branch first creates the
                    // request object on first use.
                    if(request!=null){
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "RegisterValidateduser", true,
                                    MyUtils.validateFacebookOTP(FacebookLoginActivity.this,phone,countryCode), MyUtils.RESPONSE_CODE_VERIFY_OTP);
                        }catch (Exception e){
                            Crashlytics.logException(e);
                        }
                    }else {
                        request = new NetworkRequestClass(FacebookLoginActivity.this,FacebookLoginActivity.this);
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "RegisterValidateduser", true,
                                    MyUtils.validateFacebookOTP(FacebookLoginActivity.this,phone, countryCode), MyUtils.RESPONSE_CODE_VERIFY_OTP);
                        }catch (Exception e){
                            Crashlytics.logException(e);
                        }
                    }
                }
            }

            @Override
            public void onError(final AccountKitError error) {
                // Only logged; no message or navigation follows, so the user stays on this screen.
                Log.e("AccountKit", error.toString());
            }
        });
    }

    @Override
    public void onResult(String result, String responseCode) {
        // Stops the delayed registration once the token upload has been answered; handler must
        // already have been set by registerWithFireBase.
        if (responseCode.equalsIgnoreCase(MyUtils.RESPONSE_CODE_GCMUPDATE)) {
            handler.removeCallbacks(registerRunnable);
        }
        if (responseCode == MyUtils.RESPONSE_CODE_VERIFY_OTP) {
            Log.e("Facebook Login Page is", "--OTP server result is--" + result);
            if (result != null) {
                try {
                    // The login time is written before parsing, so it is recorded even when the
                    // reply turns out to be malformed.
                    PreferenceManager.getDefaultSharedPreferences(FacebookLoginActivity.this).edit().putLong("logintime", System.currentTimeMillis()).commit();
                    JSONObject json1 = new JSONObject(result);
                    SharedPreferences myPrefs = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
                    String lastLoggedUser = myPrefs.getString("LAST_LOGIN_USER", "No Data");
                    // A missing LAST_LOGIN_USER reads as "No Data", which never matches a mobile
                    // number, so the first login always deletes all rows under
                    // ChatProvider.CONTENT_URI.
                    if (!lastLoggedUser.equalsIgnoreCase(json1.get("mobileNo").toString())) {
                        getContentResolver().delete(ChatProvider.CONTENT_URI, null, null);
                    }
                    // Runs for every parseable reply, including rejections, and is separate from
                    // this class's own registerWithFireBase.
                    MyUtils.registerWithFireBase(FacebookLoginActivity.this);
                    // Routing by responseCode: "0000" or "00" sets stage 1 and opens
                    // ProfileOptionsActivity, "300" sets stage 2 and opens subscription selection,
                    // "299" sets stage 1 without USER_ID, "298" sets stage 3 and opens
                    // MainActivity, and anything else shows responseMessage. equals matches only a
                    // JSON string value, so a numeric code falls to the last branch.
                    if (json1.get("responseCode").equals("0000") || json1.get("responseCode").equals("00")) {
                        // The delayed registration is scheduled before any field is read, so a
                        // missing key that throws below still leaves it pending.
                        registerWithFireBase();
                        SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                        editor.putInt("REGISTER_STAGE", 1);
                        editor.putString("USER_ID", json1.get("userID").toString());
                        editor.putString("MOBILE_NUMBER", json1.get("mobileNo").toString());
                        editor.putString("CIRCLE_CODE", json1.get("circleCode").toString());
                        editor.putString("COUNTRY", json1.get("country").toString());
                        // commit writes synchronously, so the next screen sees these values; if
                        // any json1.get above threw, nothing is committed and the catch dialog
                        // appears.
                        editor.commit();
                        // finish only schedules closing, so the startActivity call below still
                        // runs from this activity.
                        finish();
                        startActivity(new Intent(FacebookLoginActivity.this, ProfileOptionsActivity.class));
                    } else if (json1.get("responseCode").equals("300")) {
                        SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                        editor.putInt("REGISTER_STAGE", 2);
                        editor.putString("USER_ID", json1.get("userID").toString());
                        editor.putString("CIRCLE_CODE", json1.get("circleCode").toString());
                        editor.putString("MOBILE_NUMBER", json1.get("mobileNo").toString());
                        editor.putString("COUNTRY", json1.get("country").toString());
                        editor.commit();
                        registerWithFireBase();
                        finish();
                        startActivity(new Intent(this, SelectSubscriptionPlanActivity.class));
                    } else if (json1.get("responseCode").equals("299")) {
                        registerWithFireBase();
                        SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                        editor.putInt("REGISTER_STAGE", 1);
                        editor.putString("CIRCLE_CODE", json1.get("circleCode").toString());
                        editor.putString("MOBILE_NUMBER", json1.get("mobileNo").toString());
                        editor.putString("MESSAGE1", json1.get("message1").toString());
                        editor.putString("COUNTRY", json1.get("country").toString());
                        editor.commit();
                        finish();
                        startActivity(new Intent(this, ProfileOptionsActivity.class));
                    } else if (json1.get("responseCode").equals("298")) {
                        registerWithFireBase();
                        SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                        editor.putInt("REGISTER_STAGE", 3);
                        editor.putString("USER_ID", json1.get("userID").toString());
                        editor.putString("CIRCLE_CODE", json1.get("circleCode").toString());
                        editor.putString("MOBILE_NUMBER", json1.get("mobileNo").toString());
                        editor.putString("COUNTRY", json1.get("country").toString());
                        editor.commit();
                        finish();
                        Intent i = new Intent(this, MainActivity.class);
                        i.putExtra("MESSAGE1", json1.get("message1").toString());
                        startActivity(i);
                    } else {
                        // The dialog cannot be dismissed by back or an outside touch; its only
                        // exit is OK, which closes this screen and reopens phone number entry in a
                        // new task.
                        AlertDialog alertDialog = new AlertDialog.Builder(FacebookLoginActivity.this).create();
                        alertDialog.setTitle("Yaarri");
                        alertDialog.setMessage(json1.get("responseMessage").toString());
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                        Intent i=new Intent(FacebookLoginActivity.this, EnterPhoneNumberActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                });
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {

                            }
                        });
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    // Reached by a parse failure, a missing key or any other exception in the
                    // handling above; the dialog offers the same OK action.
                    disableBack = false;
                    try {
                        AlertDialog alertDialog = new AlertDialog.Builder(FacebookLoginActivity.this).create();
                        alertDialog.setTitle("Yaarri");
                        alertDialog.setMessage("Unable to process your request. Please try after some time");
                        // Unlike the dialog above, this one is not marked non-cancelable, so back
                        // dismisses it, runs the empty cancel listener and leaves this screen
                        // open.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                        Intent i=new Intent(FacebookLoginActivity.this, EnterPhoneNumberActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                });
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {

                            }
                        });
                        alertDialog.show();
                        e.printStackTrace();
                    }catch (Exception e1){
                        Crashlytics.logException(e1);
                    }

                }
            }
        }

    }

    /**
     * Schedules a single run, one minute later, that subscribes to the "Yaarri" topic, uploads the
     * Firebase token if it differs from the stored one, and starts the two token services. Each
     * call creates a new handler and runnable, replacing those from any earlier call.
     */
    public void registerWithFireBase() {
        handler = new Handler();
        registerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("Yaarri");
                    SharedPreferences prefs = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
                    // Both defaults are "old", so with nothing stored the first real token always
                    // counts as new. A stored "abc" and a token "ABC" count as the same because
                    // the comparison ignores case.
                    String oldId = prefs.getString("FCM_ID", prefs.getString("FCM_ID", "old"));
                    String registrationId = FirebaseInstanceId.getInstance().getToken();
                    if (registrationId != null && oldId != null && !oldId.equalsIgnoreCase(registrationId)) {
                        // Only a changed token is uploaded and then saved locally as FCM_ID; an
                        // unchanged or null token skips both steps.
                        storeRegistrationId(mContext, registrationId);
                        handler.removeCallbacks(registerRunnable);
                        SharedPreferences.Editor et = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                        et.putString("FCM_ID", registrationId);
                        et.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                // The token services are started on every run, whether or not the token changed;
                // an IllegalStateException from startService is ignored.
                try {
                    startService(new Intent(FacebookLoginActivity.this, MyFirebaseInstanceIDService.FetchNewRefreshToken.class));
                    startService(new Intent(FacebookLoginActivity.this, MyFirebaseInstanceIDService.ContCreateTokenService.class));
                } catch (IllegalStateException e) {
                }
            }
        };
        // 60000 ms is one minute; the runnable runs on the Looper of the thread that called this
        // method.
        handler.postDelayed(registerRunnable, 60000);
    }

    /**
     * Posts the token to GCMUpdate through a fresh NetworkRequestClass, tagged
     * RESPONSE_CODE_GCMUPDATE so that onResult cancels the scheduled registration when the reply
     * arrives. A null regId sends nothing, and every exception is swallowed or logged to
     * Crashlytics.
     */
    private void storeRegistrationId(Context context, String regId) {
        if (regId != null) {
            try {
                // newupdateGCM receives the token as a one-element array.
                String[] params = {regId};
                request = new NetworkRequestClass(FacebookLoginActivity.this,FacebookLoginActivity.this);
                if(request!=null) {
                    try {
                        request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "GCMUpdate", false, MyUtils.newupdateGCM(FacebookLoginActivity.this,params), MyUtils.RESPONSE_CODE_GCMUPDATE);
                    }catch (Exception e){
                        try {
                            Crashlytics.logException(e);
                        }catch (Exception e1){}
                    }
                }else{
                    try {
                        request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "GCMUpdate", false, MyUtils.newupdateGCM(FacebookLoginActivity.this,params), MyUtils.RESPONSE_CODE_GCMUPDATE);
                    }catch (Exception e){
                        try {
                            Crashlytics.logException(e);
                        }catch (Exception e1){}
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted=false;
        if (requestCode == 1) {

            boolean allowed = true;
            // An empty grantResults array, as when the request is interrupted, leaves allowed
            // true, so the loop below checks the real permission state instead.
            if(grantResults.length>0){
                for (int res : grantResults) {
                    if(res != PackageManager.PERMISSION_GRANTED){
                        allowed = false;
                        break;
                    }
                }
            }
            if (allowed){
                //user granted all permissions we can perform our task.
                for (String perms : permissions){
                    // Checks the actual state of each permission; if none is granted, isGranted
                    // stays false and no flow is launched.
                    if(ContextCompat.checkSelfPermission(this,perms) == PackageManager.PERMISSION_GRANTED) {
                        Log.e("allowed", perms);
                        isGranted=true;
                    }
                }

            }
            else{
                boolean neverAskAgain=false;
                for (String perms : permissions){
                    // A rationale means the user denied without choosing "never ask again", so the
                    // request is repeated at once and this method runs again with its answer.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this,perms)){
                        //denied
                        Log.e("denied", perms);
                        ActivityCompat.requestPermissions(FacebookLoginActivity.this,new String[] {Manifest.permission.READ_PHONE_STATE},1);
                    }else if(ContextCompat.checkSelfPermission(this,perms) == PackageManager.PERMISSION_GRANTED){
                        Log.e("allowed", perms);
                        isGranted=true;
                    }else{
                        // Neither a rationale nor a grant is taken to mean the permission is
                        // permanently denied.
                        Log.e("set to never ask again", perms);
                        neverAskAgain=true;
                    }
                }
                // isGranted is forced false so that the flow starts only from a dialog button, not
                // a second time below.
                if(neverAskAgain){
                    isGranted=false;
                    new AlertDialog.Builder(this)
                            .setTitle("Permissions Required")
                            .setMessage("You have forcefully denied some of the required permissions " +
                                    "for this action. Please open settings, go to permissions and allow them.")
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Starts the login flow before opening the app's settings
                                    // page, so both screens are launched; Cancel also starts the
                                    // flow without the permission.
                                    initAccountKitSmsFlow();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    initAccountKitSmsFlow();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
            // Reached on a grant or a confirmed grant; the flow starts once here.
            if (isGranted){
                initAccountKitSmsFlow();
            }

        }
    }

}
