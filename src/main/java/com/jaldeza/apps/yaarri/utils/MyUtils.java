/*
 * Static helpers for the whole app: request bodies built around the stored own identity, blocking
 * HTTPS posts that return the reply text or null, dialogs, age and date checks, daily alarms,
 * permissions and device details. Every request builder goes through body. post and postProfile
 * encode that body, send opens the connection and reads the reply, and readAll drains and closes
 * each stream. The blocking calls do network work on the calling thread; on Android's main thread
 * that is refused, and send then returns null. location_lat and location_lng are shared state:
 * setGPSTracker writes them and newFetchAroundMe reads them.
 */
package com.jaldeza.apps.yaarri.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.jaldeza.apps.yaarri.CreateProfileActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.service.AlarmReciever;
import com.jaldeza.apps.yaarri.service.GCMRegistrationService;
import com.jaldeza.apps.yaarri.service.InvokeOtherAPIService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Shared statics: the backend address and request codes, the request bodies and the blocking
 * calls, dialogs, dates, reminder alarms, permissions and device details.
 */
public class MyUtils {

    private static final String TAG = "MyUtils";

    /**
     * Backend host, port and path, no scheme, ending in "/". Set by the system property
     * yaarri.backend.
     */
    public static final String BASE_URL = System.getProperty("yaarri.backend", "localhost:8443/WebService/api_v3/");
    /**
     * Both links share host and path with the API calls, so setting yaarri.backend moves them too.
     */
    public static final String T_AND_C_URL = "https://" + BASE_URL + "terms";
    public static final String PRIVACY_POLICY_URL = "https://" + BASE_URL + "privacy";
    public static final String FAVOURITES = "Favourite";

    /**
     * Handed to CryptoUtil.decrypt by db/DBReference.
     */
    public static final String key = "KEY_PLACEHOLDER";

    // Request codes, handed through NetworkRequestClass and compared back in onResult.
    public static final String RESPONSE_CODE_VERSION_CHECK = "RESPONSE_CODE_VERSION_CHECK";
    /**
     * Each value repeats its constant's name and is compared as a string, so a new code needs text
     * that differs from every other code, or onResult could not tell them apart.
     */
    public static final String RESPONSE_CODE_fetchHomeScreenData = "RESPONSE_CODE_fetchHomeScreenData";
    public static final String RESPONSE_CODE_GCMUPDATE = "RESPONSE_CODE_GCMUPDATE";
    public static final String RESPONSE_CODE_VERIFY_OTP = "RESPONSE_CODE_VERIFY_OTP";
    public static final String RESPONSE_CODE_FETCH_PROFILE = "RESPONSE_CODE_FETCH_PROFILE";
    public static final String RESPONSE_CODE_MY_HISTORY = "RESPONSE_CODE_MY_HISTORY";
    public static final String RESPONSE_CODE_FAVOURITE = "RESPONSE_CODE_FAVOURITE";
    public static final String RESPONSE_CODE_POKE = "RESPONSE_CODE_POKE";
    public static final String RESPONSE_CODE_RATE_USER = "RESPONSE_CODE_RATE_USER";
    public static final String RESPONSE_CODE_BLOCKUNBLOCKERUSER = "RESPONSE_CODE_BLOCKUNBLOCKERUSER";
    public static final String RESPONSE_CODE_OFFLINE_USER_STATUS = "RESPONSE_CODE_OFFLINE_USER_STATUS";
    public static final String SEARCH_RESULT = "SEARCH_RESULT";

    // Fixed request codes, so that each stop call cancels the PendingIntent its start made.
    private static final int CREATE_PROFILE_ALARM = 1001;
    /**
     * The three codes must stay distinct. PendingIntents with the same target and request code are
     * treated as one, so FLAG_UPDATE_CURRENT would overwrite the other alarm's extras and a stop
     * call would cancel both.
     */
    private static final int NO_IMAGE_ALARM = 1002;
    private static final int REFER_ALARM = 1003;

    /**
     * Last known position, filled by setGPSTracker.
     */
    public static double location_lat;
    /**
     * Both start at 0.0 and stay there until setGPSTracker finds a position, so newFetchAroundMe
     * sends 0,0 until then.
     */
    public static double location_lng;

    // ---- own identity ("Yaarri_Preferences") ----

    public static String getUserid(Context ctx) {
        // A missing value comes back as "", never null, so body always has a string to put.
        return ctx.getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).getString("USER_ID", "");
    }

    public static String getMobileNumber(Context ctx) {
        return ctx.getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).getString("MOBILE_NUMBER", "");
    }

    public static String getCircleCode(Context ctx) {
        return ctx.getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).getString("CIRCLE_CODE", "");
    }

    // ---- request bodies ----

    /**
     * Every body with a context carries the own userID and mobileNumber; the pairs given are put
     * after them, so a pair can replace either.
     */
    private static JSONObject body(Context ctx, Object... keysAndValues) throws JSONException {
        JSONObject body = new JSONObject();
        // A null context, used only by getOfflineUserData, leaves both identity fields out.
        if (ctx != null) {
            body.put("userID", getUserid(ctx));
            body.put("mobileNumber", getMobileNumber(ctx));
        }
        // Arguments are read as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. A later
        // key replaces an earlier one, so body(ctx, "userID", id) sends id, not the stored id. As
        // JSONObject.put does, a null value removes its key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    public static JSONObject newValidateOTP(Context ctx, String phone, String otp) throws JSONException {
        // mobileNumber here is the number being verified, which replaces the stored one.
        return body(ctx, "mobileNumber", phone, "otp", otp);
    }

    public static JSONObject validateFacebookOTP(Context ctx, String phone, String countryCode) throws JSONException {
        return body(ctx, "mobileNumber", phone, "countryCode", countryCode);
    }

    public static JSONObject newupdateGCM(Context ctx, String[] regIds) throws JSONException {
        // Only the first registration id is sent; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return body(ctx, "gcmID", regIds[0]);
    }

    public static JSONObject newFetchHomeScreenData(Context ctx, int page, String skipOption) throws JSONException {
        // page goes out as a JSON number. A null skipOption drops the key instead of sending null.
        return body(ctx, "page", page, "skipOption", skipOption);
    }

    public static JSONObject newFetchProfile(Context ctx, String id) throws JSONException {
        return body(ctx, "profileID", id, "type", "Profile");
    }

    public static JSONObject newFetchMatchingProfile(Context ctx, String id, String type) throws JSONException {
        return body(ctx, "profileID", id, "type", type);
    }

    public static JSONObject newFetchProfileDetails(Context ctx, String id) throws JSONException {
        // userID here is the other user's id, replacing the own id that body put first.
        return body(ctx, "userID", id);
    }

    public static JSONObject newSearchForKeyWord(Context ctx, String keyword) throws JSONException {
        return body(ctx, "keyword", keyword);
    }

    public static JSONObject newFetchAroundMe(Context ctx) throws JSONException {
        // Reads the shared fields at call time, so it sends whatever setGPSTracker last stored.
        return body(ctx, "latitude", location_lat, "longitude", location_lng);
    }

    public static JSONObject newFetchSettings(Context ctx) throws JSONException {
        return body(ctx);
    }

    public static JSONObject newSaveSettings(Context ctx, String[] flags) throws JSONException {
        // Flags become a JSON array in the order given; positions carry the meaning.
        return body(ctx, "settings", new JSONArray(Arrays.asList(flags)));
    }

    public static JSONObject newBlockUser(Context ctx, String id) throws JSONException {
        return body(ctx, "blockUserID", id, "action", "BLOCK");
    }

    public static JSONObject newUnBlockUser(Context ctx, String id) throws JSONException {
        return body(ctx, "blockUserID", id, "action", "UNBLOCK");
    }

    public static JSONObject newFetchInviteText(Context ctx) throws JSONException {
        return body(ctx);
    }

    public static JSONObject fetchAvtaars(Context ctx, String type) throws JSONException {
        return body(ctx, "type", type);
    }

    public static JSONObject newGetMyHistory(Context ctx) throws JSONException {
        return body(ctx);
    }

    public static JSONObject favouriteFriend(Context ctx, String id, String action) throws JSONException {
        return body(ctx, "favouriteUserID", id, "action", action);
    }

    public static JSONObject newPokeUser(Context ctx, String id, String action) throws JSONException {
        return body(ctx, "pokeUserID", id, "action", action);
    }

    public static JSONObject newRateUser(Context ctx, String id, int rating) throws JSONException {
        return body(ctx, "rateUserID", id, "rating", rating);
    }

    public static JSONObject getOfflineUserData(String jid) throws JSONException {
        // With no context, the body holds only jid.
        return body(null, "jid", jid);
    }

    // ---- blocking calls: the reply text, or null on failure ----

    public static String sendMobileNumber(Context ctx, String mobile) throws JSONException {
        // The mobile passed in replaces the stored number, which matters before registration has
        // saved one.
        return post(ctx, "Registration", body(ctx, "mobileNumber", mobile));
    }

    public static String fetchHomeScreenData(Context ctx, int page) throws JSONException {
        // skipOption comes from the preferences and is left out of the body when it was never
        // stored.
        String skipOption = ctx.getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).getString("skipOption", null);
        return post(ctx, "HomeScreen", newFetchHomeScreenData(ctx, page, skipOption));
    }

    public static String fetchStarProfilesData(Context ctx, int page) throws JSONException {
        return post(ctx, "StarProfiles", body(ctx, "page", page));
    }

    public static String fetchProfile(Context ctx, String id) throws JSONException {
        return post(ctx, "Profile", newFetchProfile(ctx, id));
    }

    public static String fetchSettings(Context ctx) throws JSONException {
        return post(ctx, "MySetting", newFetchSettings(ctx));
    }

    public static String saveSettings(Context ctx, String[] flags) throws JSONException {
        return post(ctx, "SaveAccountSetting", newSaveSettings(ctx, flags));
    }

    public static String unBlockUser(Context ctx, String id) throws JSONException {
        return post(ctx, "BlockUnblockUser", newUnBlockUser(ctx, id));
    }

    public static String fetchInviteText(Context ctx) throws JSONException {
        return post(ctx, "GetInvite", newFetchInviteText(ctx));
    }

    public static String fetchAvtarsList(Context ctx) throws JSONException {
        return post(ctx, "Caricatures", fetchAvtaars(ctx, "avtaar"));
    }

    public static String fetchMyAccount(Context ctx) throws JSONException {
        return post(ctx, "MyAccount", body(ctx));
    }

    public static String rateUser(Context ctx, String id, int rating) throws JSONException {
        return post(ctx, "Rating", newRateUser(ctx, id, rating));
    }

    public static String getCities(Context ctx, String state) throws JSONException {
        return post(ctx, "Cities", body(ctx, "state", state));
    }

    public static String doLogin_Logout(Context ctx, String action) throws JSONException {
        return post(ctx, "LoginLogout", body(ctx, "action", action));
    }

    /**
     * fields go as a JSON array in the order given (see CreateProfileActivity's args).
     */
    public static String postFile(Context ctx, String[] fields, String imgPath, String audioPath, String profileLink,
                                  String caricatureImg, String fbScreenName, String googleScreenName) throws JSONException {
        // A null profileLink, caricatureImg or screen name drops that key from the body.
        return postProfile(ctx, "CreateProfile", body(ctx, "fields", new JSONArray(Arrays.asList(fields)),
                "profileLink", profileLink, "caricatureImg", caricatureImg,
                "loginViaFacebook", fbScreenName, "loginViaGoogle", googleScreenName), imgPath, audioPath);
    }

    /**
     * fields go as a JSON array in the order given (see EditProfileActivity's params).
     */
    public static String updateProfile(Context ctx, String[] fields, String imgPath, String audioPath,
                                       String loginViaFacebook, String loginViaGoogle) throws JSONException {
        return postProfile(ctx, "UpdateProfile", body(ctx, "fields", new JSONArray(Arrays.asList(fields)),
                "loginViaFacebook", loginViaFacebook, "loginViaGoogle", loginViaGoogle), imgPath, audioPath);
    }

    private static String post(Context ctx, String endpoint, JSONObject body) {
        try {
            // Only the encoding's IOException is caught here, because send catches its own
            // failures; together every failure ends as null.
            return send(ctx, endpoint, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, endpoint, e);
            return null;
        }
    }

    /**
     * multipart/form-data: part "data" holds the JSON, parts "image" and "audio" the files that
     * exist at the given paths.
     */
    private static String postProfile(Context ctx, String endpoint, JSONObject data, String imgPath, String audioPath) {
        // The boundary starts each part, closes the body with a trailing "--", and is named in the
        // Content-Type passed to send.
        String boundary = "yaarri" + System.currentTimeMillis();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            part(out, boundary, "name=\"data\"\r\nContent-Type: application/json; charset=utf-8", data.toString().getBytes("UTF-8"));
            String[][] files = {{"image", imgPath}, {"audio", audioPath}};
            for (String[] file : files) {
                // A null, empty or non-file path skips its part, so a request may carry the data
                // part alone.
                if (isNotNull(file[1]) && new File(file[1]).isFile()) {
                    // The file is read whole into memory, and readAll closes the FileInputStream
                    // opened inline here.
                    part(out, boundary, "name=\"" + file[0] + "\"; filename=\"" + new File(file[1]).getName()
                            + "\"\r\nContent-Type: application/octet-stream", readAll(new FileInputStream(file[1])));
                }
            }
            // The closing delimiter must come after every part; the server reads the parts up to
            // this marker.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            return send(ctx, endpoint, "multipart/form-data; boundary=" + boundary, out.toByteArray());
        } catch (IOException e) {
            Log.e(TAG, endpoint, e);
            return null;
        }
    }

    private static void part(OutputStream out, String boundary, String header, byte[] content) throws IOException {
        // A part is the delimiter line, then Content-Disposition continued by the header (which
        // may add its own Content-Type line), a blank line, the content, and a CRLF before the
        // next delimiter.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + header + "\r\n\r\n").getBytes("UTF-8"));
        out.write(content);
        out.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * POST to "https://" + BASE_URL + endpoint, trusting what NetworkRequestClass trusts (the
     * keystore R.raw.yaarri); like it, falls back to the default trust when that cannot be built.
     */
    private static String send(Context ctx, String endpoint, String contentType, byte[] content) {
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL("https://" + BASE_URL + endpoint).openConnection();
            // The NetworkRequestClass is built only for its socket factory. A null factory leaves
            // the connection on the platform's default trust.
            SSLSocketFactory factory = new NetworkRequestClass(null, ctx).newSslSocketFactory();
            if (factory != null) {
                connection.setSSLSocketFactory(factory);
            }
            // Two minutes each to connect and to read.
            connection.setConnectTimeout(120 * 1000);
            connection.setReadTimeout(120 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Writing and closing the body sends the request. getResponseCode then waits for the
            // reply.
            OutputStream out = connection.getOutputStream();
            out.write(content);
            out.close();
            // Any status other than 200, including other 2xx codes, gives null without reading the
            // reply.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, endpoint, e);
            return null;
        } finally {
            // Runs on every path, including the early null return, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; each chunk of up to 8 KiB is copied as read.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails, which callers rely on because they
            // pass streams opened inline.
            in.close();
        }
    }

    // ---- local profile picture ----

    /**
     * A file under the app's picture folder on external storage, e.g. getImage("/profile_pic.jpg").
     */
    public static File getImage(String relativePath) {
        // relativePath must begin with "/", otherwise the name runs into the folder name: "a.jpg"
        // would give "Yaarria.jpg".
        return new File(Environment.getExternalStorageDirectory(), "Yaarri" + relativePath);
    }

    public static boolean checkifImageExists(String name) {
        // Only .jpg names are checked: name "profile_pic" tests Yaarri/profile_pic.jpg.
        return getImage("/" + name + ".jpg").exists();
    }

    /**
     * Saves the social profile picture at url as profile_pic.jpg, on a background thread.
     */
    public static void downloadFile(final String url, Context ctx) {
        // A null or empty url returns at once, and no thread is started.
        if (!isNotNull(url)) {
            return;
        }
        // The method returns before the download starts, so callers cannot tell when or whether
        // the file was written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = getImage("/profile_pic.jpg");
                    // Creates the Yaarri folder if it is missing, so the first save does not fail.
                    file.getParentFile().mkdirs();
                    // The whole picture is downloaded before the file is opened, so a failed
                    // download leaves an earlier profile_pic.jpg untouched.
                    byte[] picture = readAll(new URL(url).openStream());
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(picture);
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "downloadFile", e);
                }
            }
        }).start();
    }

    // ---- dialogs ----

    public static void showMsgDialog(Context ctx, String message) {
        // The title is always the app name; only the message varies.
        showErrorAlert(ctx, ctx.getString(R.string.app_name), message, "OK");
    }

    public static void showInternetNotworking(Context ctx, String message, String button) {
        showErrorAlert(ctx, ctx.getString(R.string.app_name), message, button);
    }

    public static void showErrorAlert(Context ctx, String title, String message, String button) {
        // A null listener means the button only dismisses the dialog.
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }

    /**
     * The button closes the dialog and finishes the activity.
     */
    public static void showMsgDialogExitActivity(final Activity activity, String message, String button) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).create();
        // Touching outside does not close it, but the back key still can, leaving the activity
        // open.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Asks a guest to create a profile; the positive button opens CreateProfileActivity.
     */
    public static void CreateProfilePopup(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                .setMessage("Please create your profile to use this feature.")
                .setPositiveButton("Create Profile", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes after the click, and the current activity stays
                        // beneath the new one.
                        activity.startActivity(new Intent(activity, CreateProfileActivity.class));
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    public static ProgressDialog startLoading(Context ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage("Please Wait");
        // Back cannot close it, so only stopLoading removes it; every path that starts loading
        // must reach stopLoading.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void stopLoading(ProgressDialog dialog) {
        // Accepts null and an already closed dialog, so every exit path may call it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // ---- dates ----

    public static String GetDateTime() {
        // Day, short month name and year, with the month name in the device's locale.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date());
    }

    /**
     * Whole years from the birth date (month 1-12) to today.
     */
    public static int getAge(int year, int month, int day) {
        return getAge(year, month, day, Calendar.getInstance());
    }

    static int getAge(int year, int month, int day, Calendar today) {
        int age = today.get(Calendar.YEAR) - year;
        // Calendar.MONTH counts from 0, hence +1 to match the 1-12 argument.
        int thisMonth = today.get(Calendar.MONTH) + 1;
        // Subtract a year until the birthday has come. Born on day 15 of month 6 in year Y, on day
        // 14 of month 6 of year Y+34: 34 minus 1 gives 33; on day 15 it stays 34.
        if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /**
     * True if the day exists in that month (1-12) of that year.
     */
    public static boolean validteDate(String day, String month, String year) {
        try {
            // Spaces around a number are trimmed. A non-number returns false, but a null argument
            // throws NullPointerException, which is not caught.
            int d = Integer.parseInt(day.trim());
            int m = Integer.parseInt(month.trim());
            int y = Integer.parseInt(year.trim());
            // The month's actual length is the upper bound, so day 31 of month 4 fails, and day 29
            // of month 2 passes only in leap years. The year itself is not range checked.
            return m >= 1 && m <= 12 && d >= 1
                    && d <= new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- reminder alarms (service/AlarmReciever, then AlarmService) ----

    public static void startCreateProfileAlarm(Context ctx, AlarmManager alarmManager, String[] messages, String activityName) {
        startAlarm(ctx, alarmManager, CREATE_PROFILE_ALARM, messages, activityName);
    }

    public static void startNoImageAlarm(Context ctx, AlarmManager alarmManager, String[] messages, String activityName) {
        startAlarm(ctx, alarmManager, NO_IMAGE_ALARM, messages, activityName);
    }

    public static void startReferAlarm(Context ctx, String[] messages, String activityName) {
        // Unlike the other starters, it looks up the AlarmManager itself.
        startAlarm(ctx, (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE), REFER_ALARM, messages, activityName);
    }

    public static void stopCreateProfileAlarm(Context ctx, AlarmManager alarmManager) {
        // Cancel matches on request code and target class, not extras, so a fresh Intent without
        // messages finds the alarm that startCreateProfileAlarm set.
        alarmManager.cancel(alarmIntent(ctx, CREATE_PROFILE_ALARM, new Intent(ctx, AlarmReciever.class)));
    }

    public static void stopNoImageAlarm(Context ctx, AlarmManager alarmManager) {
        alarmManager.cancel(alarmIntent(ctx, NO_IMAGE_ALARM, new Intent(ctx, AlarmReciever.class)));
    }

    /**
     * A daily reminder, first one a day from now. AlarmService reads the extras "message" (the
     * texts) and "äctivityName" (the screen the notification opens).
     */
    private static void startAlarm(Context ctx, AlarmManager alarmManager, int requestCode, String[] messages, String activityName) {
        Intent intent = new Intent(ctx, AlarmReciever.class);
        intent.putExtra("message", messages);
        // The escape writes the key's first letter as an a-umlaut, matching AlarmService's key
        // exactly; a plain "a" would be a different key.
        intent.putExtra("\u00e4ctivityName", activityName);
        // RTC_WAKEUP wakes the device. Inexact repeating lets the system batch and shift
        // deliveries, so the daily time can drift.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarmIntent(ctx, requestCode, intent));
    }

    private static PendingIntent alarmIntent(Context ctx, int requestCode, Intent intent) {
        // FLAG_UPDATE_CURRENT gives a matching existing PendingIntent the new extras. Setting an
        // alarm with it replaces the earlier one, so a repeated start updates the texts instead of
        // adding an alarm.
        return PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // ---- Firebase topic and background services ----

    public static void registerWithFireBase(Context ctx) {
        // Starts the registration service once, now; scheduleService repeats it daily.
        ctx.startService(new Intent(ctx, GCMRegistrationService.class));
    }

    public static void scheduleOtherAPIIntentService(Context ctx) {
        scheduleDaily(ctx, InvokeOtherAPIService.class);
    }

    public static void scheduleService(Context ctx) {
        scheduleDaily(ctx, GCMRegistrationService.class);
    }

    private static void scheduleDaily(Context ctx, Class<?> service) {
        // Both services use request code 0, and their different target classes keep the
        // PendingIntents apart. Rescheduling one service replaces its alarm. RTC does not wake the
        // device, and the first run is due at once.
        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, new Intent(ctx, service), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    // ---- permissions, network, location ----

    /**
     * True if every permission is granted; otherwise asks for them and returns false.
     */
    public static boolean isRequestProvided(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // At the first missing permission the whole array is requested, and the answer
                // arrives later in the activity's onRequestPermissionsResult with requestCode. An
                // empty array returns true.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as unavailable. Connected says nothing about reaching the
        // backend.
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0: only whether the package exists is checked.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fills location_lat/location_lng from the last known position of the enabled providers.
     */
    public static void setGPSTracker(Activity activity) {
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked. Each later provider with a fix overwrites the
            // earlier one, so the last in list order wins, not the newest fix.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    location_lat = location.getLatitude();
                    location_lng = location.getLongitude();
                }
            }
        } catch (SecurityException e) {
            // Without location permission, both fields keep their previous values.
            Log.e(TAG, "setGPSTracker", e);
        }
    }

    /**
     * Stores the roaming state ("isRoaming") and the network operator's name ("operator_name",
     * which the telemetry upload sends) in the default preferences.
     */
    public static void getRomaingStatus(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // apply saves in the background; readers in this process see the values at once.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean("isRoaming", telephonyManager.isNetworkRoaming())
                .putString("operator_name", telephonyManager.getNetworkOperatorName()).apply();
    }

    public static boolean isNotNull(String text) {
        // True for non-null, non-empty text; a string of spaces counts as present.
        return !TextUtils.isEmpty(text);
    }

    public static String getStringFromResource(Context ctx, int resId) {
        return ctx.getString(resId);
    }

    // ---- device details for the telemetry upload ----

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context ctx) {
        try {
            // Returns 0 if the app's own package cannot be found.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The first Google account's name, or "".
     */
    public static String getEmail(Context ctx) {
        try {
            Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
            // Without permission to read accounts, the catch gives "".
            return accounts.length > 0 ? accounts[0].name : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMEI(Context ctx) {
        try {
            String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // Both a null id and a missing permission give "".
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMCC(Context ctx) {
        String operator = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        // The operator string is the 3-digit MCC followed by the MNC, so "12345" gives "123" here
        // and "45" in getMNC. Three characters or fewer give "".
        return operator != null && operator.length() > 3 ? operator.substring(0, 3) : "";
    }

    public static String getMNC(Context ctx) {
        String operator = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }

    public static String getCellId(Context ctx) {
        GsmCellLocation cell = gsmCell(ctx);
        return cell == null ? "" : String.valueOf(cell.getCid());
    }

    public static String getLac(Context ctx) {
        GsmCellLocation cell = gsmCell(ctx);
        return cell == null ? "" : String.valueOf(cell.getLac());
    }

    private static GsmCellLocation gsmCell(Context ctx) {
        try {
            Object cell = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
            // A non-GSM or absent cell, or a missing permission, gives null, which getCellId and
            // getLac turn into "".
            return cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
