/*
 * Runs the launch screen. It starts crash reporting and the Facebook SDK, shows either a logo or
 * the stored user's profile, and then sends the user to the next screen. onCreate sends a version
 * check, and onResult either shows an update dialog or calls proceedAfterVersionCheck. That method
 * reads REGISTER_STAGE from the "Yaarri_Preferences" file. Stage 3 posts a home screen request
 * whose reply, back in onResult, picks the subscription or main screen; other stages wait
 * SPLASH_DISPLAY_LENGTH and then route. The isExitActivity flag, kept by the lifecycle callbacks,
 * stops dialogs from showing while the screen is paused or destroyed.
 */
package com.jaldeza.apps.yaarri;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.jaldeza.apps.yaarri.views.ProfileOptionsActivity;
import com.jaldeza.apps.yaarri.views.RippleBackground;
import com.jaldeza.apps.yaarri.views.TermsActivity;

import io.fabric.sdk.android.Fabric;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NetworkRequestClass is built with this activity as its listener, so every network reply arrives
 * in onResult, told apart by a response code string.
 */
public class SplashActivity extends AppCompatActivity implements VolleyResponse {

    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;
    RelativeLayout colorFrame;
    ImageView imageView1;

    private final int SPLASH_DISPLAY_LENGTH = 3000;
    SharedPreferences sharedPreferences;

    BroadcastReceiver broadcast_reciever;

    /**
     * Set to true only on the stage 3 path, just before the home screen request. onResult
     * navigates on that reply only when this is true.
     */
    private boolean isCountDownFinish;
    /**
     * Mirrored into the default shared preferences as "Yes" or "No" before the next screen opens.
     */
    private String isSubscribed = "No";
    AlarmManager alarmManager;
    NetworkRequestClass request;
    private Runnable runnable;
    /**
     * Static, so it outlives this activity instance. It holds the last raw home screen reply, or
     * "catch" when that reply could not be parsed.
     */
    public static String responseData = "";
    /**
     * Filled only in proceedAfterVersionCheck from the stored profile. It is empty until that
     * runs, and onStart sends whatever it holds.
     */
    private String mobileNumber = "";

    RippleBackground rippleBackground;
    FrameLayout color_frame_profile;
    ImageView  profileimg;
    /**
     * True while the activity is paused or destroyed. Both dialog methods skip show() while it is
     * true, so such a dialog is simply dropped.
     */
    private  boolean isExitActivity=true;
    TextView textlabel_name;
    private static final String HASH_TYPE = "SHA-256";
    /**
     * SHA-256 gives 32 bytes, and hash() keeps only the first 9 of them.
     */
    public static final int NUM_HASHED_BYTES = 9;
    /**
     * 9 bytes are 72 bits, which make 12 Base64 characters without padding; hash() cuts this to
     * 11.
     */
    public static final int NUM_BASE64_CHAR = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done first so that exceptions logged later in startup are reported.
        Fabric.with(this, new Crashlytics());
        isExitActivity=false;
        // On Lollipop and later the layout is drawn behind a transparent status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
        // The returned hash is not kept here.
        printKeyHash(SplashActivity.this);
        setContentView(R.layout.splash_screen);
        colorFrame = (RelativeLayout) findViewById(R.id.color_frame);
        // Decoding the large background drawable can run out of memory. After a gc, a plain color
        // is used instead so the screen still shows.
        try{
            colorFrame.setBackgroundResource(R.drawable.background);
        }catch (OutOfMemoryError oom) {
            System.gc();
            colorFrame.setBackgroundResource(R.color.pinkColor);
        }
        // Same fallback for the second background view.
        try{
            findViewById(R.id.background_rr).setBackgroundResource(R.drawable.background);
        }catch (OutOfMemoryError oom) {
            System.gc();
            findViewById(R.id.background_rr).setBackgroundResource(R.color.pinkColor);
        }


        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        request = new NetworkRequestClass(this, this);
        rippleBackground=(RippleBackground)findViewById(R.id.content);
        color_frame_profile=(FrameLayout)findViewById(R.id.color_frame_profile);

        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        anim.setDuration(3000);
        colorFrame.startAnimation(anim);
        colorFrame.setVisibility(View.VISIBLE);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        profileimg=(ImageView) findViewById(R.id.profileimg);
        textlabel_name=(TextView)findViewById(R.id.textlabel_name);
        // Nothing else in startup runs until the version reply reaches onResult.
        requestVersionCheck();
    }

    /**
     * Picks which splash layout to show and then where to go next. It runs only after the version
     * check passes or the user dismisses a non-forced update dialog.
     */
    private void proceedAfterVersionCheck(){
        MyUtils.getRomaingStatus(this);
        MyUtils.registerWithFireBase(this);

        SharedPreferences preferences = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
        // A missing key reads as 0, so a fresh install goes to TermsActivity after the delay.
        int registerStage = preferences.getInt("REGISTER_STAGE", 0);

        String profile_data = preferences.getString("USER_DATA", null);
        JSONObject jobj_data=null;

        // Any parse failure is logged and leaves jobj_data null, which selects the plain logo
        // layout.
        try {
             jobj_data = new JSONObject(profile_data).getJSONObject("profile");
        }catch (Exception ex){
            Crashlytics.logException(ex);
        }
        // The profile layout needs a non-empty USER_DATA string that holds a "profile" object.
        if(profile_data!=null && !profile_data.equalsIgnoreCase("") && jobj_data!=null) {
            //Show with profile details of the active user
            color_frame_profile.setVisibility(View.VISIBLE);
            colorFrame.setVisibility(View.GONE);

            try{
                mobileNumber=jobj_data.getString("mobileNumber");
                // The comparison is case-sensitive: "F" gives the female cartoon, while "f" or any
                // other value gives the male one.
                int  default_image= jobj_data.getString("gender").equals("F") ? R.drawable.cartoon : R.drawable.cartoon_male;
                // An empty profilePic shows the gender default picture.
                if(jobj_data.getString("profilePic").length()>0)
                {
                    if( preferences.contains("IMAGE_TYPE") )
                    {
                        // An IMAGE_TYPE of "Default" in any case forces the default picture even
                        // when a URL is stored.
                        if(   preferences.getString("IMAGE_TYPE","" ).equalsIgnoreCase("Default") )
                        {
                            profileimg.setImageResource(default_image);
                        }else
                        {
                            try{
                                // The default picture stands in while loading, on failure and for
                                // an empty URI. RGB_565 stores 2 bytes per pixel instead of 4 for
                                // ARGB_8888.
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageForEmptyUri(default_image)
                                        .showImageOnFail(default_image)
                                        .showImageOnLoading(default_image)
                                        .cacheOnDisk(true)
                                        .cacheInMemory(true)
                                        .considerExifParams(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .build();
                                ImageLoader.getInstance().displayImage(jobj_data.getString("profilePic"), profileimg, options );
                            }
                            catch(Exception ex){}
                        }
                    }else
                    {
                        // When no IMAGE_TYPE has been saved, the picture loads the same way as the
                        // non-default case.
                        try{
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .showImageForEmptyUri(default_image)
                                    .showImageOnFail(default_image)
                                    .showImageOnLoading(default_image)
                                    .cacheOnDisk(true)
                                    .cacheInMemory(true)
                                    .considerExifParams(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .build();
                            ImageLoader.getInstance().displayImage(jobj_data.getString("profilePic"), profileimg, options);
                        }
                        catch(Exception ex){}
                    }
                }else
                {
                    profileimg.setImageResource(default_image);
                }

                rippleBackground.startRippleAnimation();
                 // Upper-cases only the first letter, so "asha" becomes "Asha". An empty name
                 // throws in substring, and the catch below leaves the label unset.
                 textlabel_name.setText( jobj_data.getString("userName").substring(0, 1).toUpperCase()
                        +jobj_data.getString("userName").substring(1));

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
            //Show plane Yaarri Logo screen
             color_frame_profile.setVisibility(View.GONE);
            colorFrame.setVisibility(View.VISIBLE);
        }

        // Stage 3 goes through the server instead of the timer.
        if (registerStage == 3) {
            // Set before the request so that onResult acts on the reply.
            isCountDownFinish = true;
            if (MyUtils.isNetworkAvailable(SplashActivity.this)) {
                if (request != null) {
                    //Hit Service here
                    try {
                        // commit writes synchronously, so "No" is stored before the request body
                        // is built on the next line.
                        SharedPreferences.Editor subscriptioneditor = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                        subscriptioneditor.putString("skipOption", "No");
                        subscriptioneditor.commit();

                        // The reply comes back to onResult under
                        // RESPONSE_CODE_fetchHomeScreenData.
                        request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "HomeScreen", false,
                                MyUtils.newFetchHomeScreenData(SplashActivity.this,0,"No"),
                                MyUtils.RESPONSE_CODE_fetchHomeScreenData);
                    }catch ( Exception ex){
                        Crashlytics.logException(ex);
                    }
                }
            }else{
                try {
                    // The dialog's OK button finishes the activity.
                    showAlert_dialogue("We've lost our connection. Please check your internet.", true, SplashActivity.this);
                }catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        } else {
            // The Handler posts to the main thread, so the routing below runs there after
            // SPLASH_DISPLAY_LENGTH.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    SharedPreferences preferences = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
                    // The stage is read again, so the value stored when the delay ends decides the
                    // route.
                    int registerStage = preferences.getInt("REGISTER_STAGE", 0);
                    if (registerStage == 0) {
                        // Both branches open TermsActivity. On Lollipop and later a receiver is
                        // registered first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                // Finishes this activity when a "finish_activity" broadcast
                                // arrives. onDestroy unregisters it.
                                broadcast_reciever = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, android.content.Intent intent) {
                                        if (intent.getAction().equals("finish_activity")) {
                                            finish();
                                        }
                                    }
                                };
                                registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            Intent intent = new Intent(SplashActivity.this, TermsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // Finishing removes the splash from the back stack, so Back does not
                            // return to it. The same holds for each branch below.
                            finish();
                        } else {
                            Intent intent = new Intent(SplashActivity.this, TermsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                    // Stage 1 opens profile options and stage 2 opens plan selection.
                    if (registerStage == 1) {
                        Intent intent = new Intent(SplashActivity.this, ProfileOptionsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    if (registerStage == 2) {
                        Intent intent = new Intent(SplashActivity.this, SelectSubscriptionPlanActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    // On this timer path stage 3 stores isSubscribed as "Yes" without asking the
                    // server.
                    if (registerStage == 3) {
                        isSubscribed = "Yes";

                        sharedPreferences.edit().putString("isSubscribed", isSubscribed).apply();
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }
    /**
     * Sends the installed versionName as "currentVersion". If the package lookup fails, nothing is
     * sent and onResult gets no version reply.
     */
    private void requestVersionCheck(){
        try {
            JSONObject jObj_versionCheck = new JSONObject();
            String mainVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            jObj_versionCheck.put("currentVersion",mainVersion);

            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Version", true, jObj_versionCheck, MyUtils.RESPONSE_CODE_VERSION_CHECK);
        } catch (PackageManager.NameNotFoundException e) {

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every start, including returns from other screens. Each time it records the screen
     * name and starts the upload service.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            TrackerData.setGAScreenName(SplashActivity.this, "Splash screen.");


            Intent serviceintent = new Intent(SplashActivity.this, BigQueryUploadService.class);
            serviceintent.putExtra("clicked_monbile", mobileNumber);
            serviceintent.putExtra("remarks", "SPLASH_SCREEN");
            serviceintent.putExtra("opened_Via", "manual");
            startService(serviceintent);
        }catch (IllegalStateException e){
            Crashlytics.logException(e);
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns true only on SUCCESS. A resolvable error shows Play services' own dialog; any other
     * error finishes the activity.
     */
    private boolean checkPlayServices(int requestCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.e("Splash Activity", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the Base64 of the SHA-1 digest of the signing certificate, or null if the lookup
     * fails. Base64.DEFAULT ends the text with a newline.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            // key is overwritten on each pass, so with several signatures the last one's hash is
            // returned.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }

        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        }

        catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        }

        catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }

    @Override
    protected void onDestroy() {
        // Only the Lollipop-and-later stage 0 path registers the receiver, so the null check
        // covers every other path.
        super.onDestroy();
        try{

            if (broadcast_reciever != null) {
                unregisterReceiver(broadcast_reciever);
            }
            Runtime.getRuntime().gc();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        // Blocks any dialog that a late network reply would otherwise try to show.
        isExitActivity=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with onResume, this keeps the flag false only while the activity is in the
        // foreground.
        isExitActivity=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isExitActivity=false;
    }

    /**
     * Dispatches each reply by its response code. Every exception is logged, so a malformed reply
     * does not crash the splash.
     */
    @Override
    public void onResult(String result, String responsecode)  {
        try {
            if (responsecode.equalsIgnoreCase(MyUtils.RESPONSE_CODE_GCMUPDATE)) {
                // Nothing to do for the GCM update response
            }
            if (responsecode.equalsIgnoreCase(MyUtils.RESPONSE_CODE_VERSION_CHECK)){
                JSONObject versionResponse = new JSONObject(result);

                // A missing flag counts as false, so startup goes on with no dialog.
                boolean  isVersionUpdate=(versionResponse.optBoolean("isUpdateAvailable", false));

                if(isVersionUpdate){
                    // isForceUpdate (false when absent) decides whether the dialog also offers a
                    // button to continue.
                    showAlert_dialogue(""+versionResponse.optString("message"),"Ok",versionResponse.optBoolean("isForceUpdate", false),SplashActivity.this);

                }else{
                    proceedAfterVersionCheck();
                }
            }
            if (responsecode == MyUtils.RESPONSE_CODE_fetchHomeScreenData) {

                    // The raw reply is stored even when isCountDownFinish is false.
                    if (result != null) {
                        responseData = result;
                    }


                if (result != null && isCountDownFinish) {
                    try {
                        // optString returns "" for a missing key. In that case the status is not
                        // "false", so the user is treated as subscribed and sent to MainActivity.
                        if (new JSONObject(result).optString("subscriptionStatus").equalsIgnoreCase("false")) {

                            Intent intent = new Intent(SplashActivity.this, SelectSubscriptionPlanActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            isSubscribed = "No";
                            sharedPreferences.edit().putString("isSubscribed", isSubscribed).apply();
                            finish();
                            // The return stops the code from falling through to MainActivity.
                            return;
                        }
                        isSubscribed = "Yes";
                        sharedPreferences.edit().putString("isSubscribed", isSubscribed).apply();
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        try {
                            // On a parse failure the splash stays open with responseData set to
                            // "catch".
                            responseData = "catch";
                            Crashlytics.logException(e);
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                        }
                    }
                }
            }

            // A "-111" code shows a generic error dialog, and its OK button ends the activity.
            if (responsecode == "-111") {
                showAlert_dialogue("Something went wrong, Please try again.",true , SplashActivity.this);
            }
        }
        catch (Exception e)
        {
            try {
                Crashlytics.logException(e);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }


    }


    public void showAlert_dialogue(String message, boolean iscancelable, Context cntxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cntxt);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish();
                        return;

                    }
                });

        builder.setCancelable(iscancelable);
        if (!isExitActivity)
        builder.show();

    }
    /**
     * Update dialog that can never be dismissed by Back or by touching outside it. A non-forced
     * update adds a continue button that resumes startup; "Update" is always offered.
     */
    public void showAlert_dialogue(String message,String buttonText, boolean isForce , Context cntxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cntxt);
        builder.setMessage(message);
        builder.setCancelable(false);
        if(!isForce) {
            builder.setPositiveButton(buttonText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            proceedAfterVersionCheck();
                            return;
                        }
                    });
        }
        builder.setNegativeButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The splash closes first, and the store listing for this package opens when
                // MyUtils.isPackageInstalled reports it.
                finish();
                if (MyUtils.isPackageInstalled(getPackageName(), getPackageManager()))
                    launchPlayStoreWithUri("http://play.google.com/store/apps/details?id=" + getPackageName());
            }
        });

        builder.setCancelable(false);
        if (!isExitActivity)
            builder.show();

    }
    /**
     * The intent is limited to the store app's package. If no activity matches, the exception is
     * swallowed and nothing opens.
     */
    private void launchPlayStoreWithUri(String urlPlayStore) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlPlayStore));
        intent.setPackage("com.android.vending");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) { /* Do Nothing */ }
    }

    /**
     * Returns one 11-character code per signing certificate, skipping any null hash. The list is
     * empty if the package lookup fails.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<String>();

        try {
            // Get all package Signatures for the current package
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;

            // For each Signature create a compatibility hash
            for (Signature signature : signatures) {
                String hash = hash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(VolleyLog.TAG,
                    "Unable to find package to obtain hash.", e);
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        // Hashes "<packageName> <signature chars>" joined by a single space, encoded as UTF-8.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));

            // Keeps only the first 9 of the 32 digest bytes.
            byte[] hashSignature = Arrays.copyOfRange(
                    messageDigest.digest(), 0, NUM_HASHED_BYTES);

            // base64 of hashed signature
            String base64Hash = Base64.encodeToString(hashSignature,
                    Base64.NO_PADDING | Base64.NO_WRAP);
            base64Hash = base64Hash.substring(0, NUM_BASE64_CHAR);

            Log.v(VolleyLog.TAG+"sms_sample_test",
                    String.format("pkg: %s -- hash: %s", packageName, base64Hash));
            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            Log.v(VolleyLog.TAG+"sms_sample_test", "hash:NoSuchAlgorithm", e);
        }
        // null is returned only when SHA-256 is unavailable.
        return null;
    }

}
