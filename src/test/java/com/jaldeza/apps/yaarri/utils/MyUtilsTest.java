/*
 * Exercises MyUtils on the Robolectric application: blocking calls to BackendStandIn, date
 * helpers, JSON request bodies, reminder alarms, roaming state and permission requests. setUp
 * saves a user id and mobile number in Yaarri_Preferences, which the request builders read for
 * userID and mobileNumber. One test overwrites them with a user created on BackendStandIn. The
 * request-body test sorts each body's key=value pairs, so the comparison does not depend on JSON
 * key order.
 */
package com.jaldeza.apps.yaarri.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.service.AlarmReciever;
import com.jaldeza.apps.yaarri.testutil.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are stored before any test body runs.
        app.getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit()
                .putString("USER_ID", "u1").putString("MOBILE_NUMBER", "9000000001").commit();
    }

    @Test
    public void blockingCallsReachTheBackendOverTheAppTrustAndUploadProfileFiles() throws Exception {
        // BackendStandIn must be running and BouncyCastle registered before MyUtils opens its
        // connection.
        Backend.ensureStarted();
        JSONObject reply = new JSONObject(MyUtils.sendMobileNumber(app, "9876500077"));
        assertEquals("0000", reply.getString("responseCode"));
        // The OTP that BackendStandIn stored for the number shows the request arrived.
        assertNotNull(BackendStandIn.lastOtp("9876500077"));

        // The profile upload uses a fresh user created on BackendStandIn, which replaces u1 in the
        // preferences.
        String userId = BackendStandIn.createUser("9876500078");
        app.getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit()
                .putString("USER_ID", userId).putString("MOBILE_NUMBER", "9876500078").commit();
        File image = new File(app.getCacheDir(), "pic.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{1, 2, 3});
        out.close();
        String[] fields = {"Asha", "Female", "Goa", "Panaji", "1/2/1990", "", "Men", "Music,Travel,Food", "Hi",
                "Graduate", "Single", "", "", "Friendship", ""};
        JSONObject created = new JSONObject(MyUtils.postFile(app, fields, image.getPath(), "", "", "", "No", "No"));
        assertEquals("0000", created.getString("responseCode"));
        assertEquals("Asha", created.getJSONObject("profile").getString("userName"));
        // The stored picture URL is built from the user id, as getFile/<id>_image_ followed by
        // more text.
        assertTrue(created.getJSONObject("profile").getString("profilePic").contains("getFile/" + userId + "_image_"));
    }

    @Test
    public void getAgeCountsWholeYearsUpToTheBirthday() {
        // {birth y, m, d, today y, m, d, age}
        int[][] cases = {
                {2006, 5, 10, 2024, 5, 10, 18}, {2006, 5, 11, 2024, 5, 10, 17}, {2006, 6, 1, 2024, 5, 31, 17},
                {2004, 2, 29, 2022, 2, 28, 17}, {2004, 2, 29, 2022, 3, 1, 18}, {2004, 2, 29, 2024, 2, 29, 20},
        };
        // GregorianCalendar months start at 0, hence c[4] - 1. Someone born 2006-05-11 is 17 on
        // 2024-05-10, because the birthday is still a day away. A 29 February birth turns 18 on 1
        // March 2022, not on 28 February.
        for (int[] c : cases) {
            assertEquals(Arrays.toString(c), c[6], MyUtils.getAge(c[0], c[1], c[2], new GregorianCalendar(c[3], c[4] - 1, c[5])));
        }
        // The three-argument overload measures against the current date, so a birth exactly 18
        // years ago today must give 18.
        GregorianCalendar now = new GregorianCalendar();
        assertEquals(18, MyUtils.getAge(now.get(GregorianCalendar.YEAR) - 18, now.get(GregorianCalendar.MONTH) + 1,
                now.get(GregorianCalendar.DAY_OF_MONTH)));
    }

    @Test
    public void validteDateAcceptsOnlyDaysThatExistInThatMonth() {
        // 2000 is a leap year but 1900 is not, since a century year must divide by 400. A leading
        // zero in the month is accepted.
        assertTrue(MyUtils.validteDate("29", "2", "2000"));
        assertTrue(MyUtils.validteDate("29", "02", "2024"));
        assertTrue(MyUtils.validteDate("30", "4", "2020"));
        assertTrue(MyUtils.validteDate("31", "12", "1999"));
        assertFalse(MyUtils.validteDate("29", "2", "1900"));
        assertFalse(MyUtils.validteDate("29", "2", "2023"));
        assertFalse(MyUtils.validteDate("31", "4", "2020"));
        // Day 0, month 13 and an empty day all return false rather than throwing.
        assertFalse(MyUtils.validteDate("0", "1", "2020"));
        assertFalse(MyUtils.validteDate("1", "13", "2020"));
        assertFalse(MyUtils.validteDate("", "1", "2020"));
    }

    @Test
    public void eachRequestBodyCarriesTheContractKeys() throws Exception {
        // These static fields supply newFetchAroundMe's latitude and longitude.
        MyUtils.location_lat = 15.5;
        MyUtils.location_lng = 73.8;
        // Each case pairs a request body with its expected key=value pairs in sorted order, and u1
        // and 9000000001 come from setUp. newFetchProfileDetails puts the profile id under userID.
        // The two OTP builders take the mobile number from their argument, and getOfflineUserData
        // carries only the jid.
        Object[][] cases = {
                {MyUtils.newValidateOTP(app, "98", "1234"), "mobileNumber=98 otp=1234 userID=u1"},
                {MyUtils.validateFacebookOTP(app, "98", "+91"), "countryCode=+91 mobileNumber=98 userID=u1"},
                {MyUtils.newupdateGCM(app, new String[]{"tok"}), "gcmID=tok mobileNumber=9000000001 userID=u1"},
                {MyUtils.newFetchHomeScreenData(app, 2, "No"), "mobileNumber=9000000001 page=2 skipOption=No userID=u1"},
                {MyUtils.newFetchProfile(app, "p9"), "mobileNumber=9000000001 profileID=p9 type=Profile userID=u1"},
                {MyUtils.newFetchMatchingProfile(app, "p9", "GetAMatch"), "mobileNumber=9000000001 profileID=p9 type=GetAMatch userID=u1"},
                {MyUtils.newFetchProfileDetails(app, "p9"), "mobileNumber=9000000001 userID=p9"},
                {MyUtils.newSearchForKeyWord(app, "goa"), "keyword=goa mobileNumber=9000000001 userID=u1"},
                {MyUtils.newFetchAroundMe(app), "latitude=15.5 longitude=73.8 mobileNumber=9000000001 userID=u1"},
                {MyUtils.newFetchSettings(app), "mobileNumber=9000000001 userID=u1"},
                {MyUtils.newFetchInviteText(app), "mobileNumber=9000000001 userID=u1"},
                {MyUtils.newGetMyHistory(app), "mobileNumber=9000000001 userID=u1"},
                {MyUtils.newSaveSettings(app, new String[]{"1", "0"}), "mobileNumber=9000000001 settings=[\"1\",\"0\"] userID=u1"},
                {MyUtils.newBlockUser(app, "p9"), "action=BLOCK blockUserID=p9 mobileNumber=9000000001 userID=u1"},
                {MyUtils.newUnBlockUser(app, "p9"), "action=UNBLOCK blockUserID=p9 mobileNumber=9000000001 userID=u1"},
                {MyUtils.fetchAvtaars(app, "avtaar"), "mobileNumber=9000000001 type=avtaar userID=u1"},
                {MyUtils.favouriteFriend(app, "p9", "FAVOURITE"), "action=FAVOURITE favouriteUserID=p9 mobileNumber=9000000001 userID=u1"},
                {MyUtils.newPokeUser(app, "p9", "LIKE"), "action=LIKE mobileNumber=9000000001 pokeUserID=p9 userID=u1"},
                {MyUtils.newRateUser(app, "p9", 4), "mobileNumber=9000000001 rateUserID=p9 rating=4 userID=u1"},
                {MyUtils.getOfflineUserData("p9@chat"), "jid=p9@chat"},
        };
        // The pairs are collected in a TreeSet, which sorts them by string, for example latitude
        // before longitude before mobileNumber. So the order in which JSONObject keeps its keys
        // has no effect.
        for (Object[] c : cases) {
            JSONObject body = (JSONObject) c[0];
            TreeSet<String> pairs = new TreeSet<>();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                pairs.add(key + "=" + body.get(key));
            }
            assertEquals(c[1], String.join(" ", pairs));
        }
    }

    @Test
    public void reminderAlarmsBroadcastToAlarmRecieverDailyAndStopCancelsThem() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(alarmManager);
        String[] messages = {"one", "two"};
        // startReferAlarm is given no AlarmManager, yet its alarm lands in the same shadow, which
        // must then hold exactly three.
        MyUtils.startCreateProfileAlarm(app, alarmManager, messages, "com.jaldeza.apps.yaarri.CreateProfileActivity");
        MyUtils.startNoImageAlarm(app, alarmManager, messages, "com.jaldeza.apps.yaarri.EditProfileActivity");
        MyUtils.startReferAlarm(app, messages, "com.jaldeza.apps.yaarri.ReferFriendsActivity");
        assertEquals(3, shadow.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadow.getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmReciever.class.getName(), intent.getComponent().getClassName());
            assertArrayEquals(messages, intent.getStringArrayExtra("message"));
            assertTrue(intent.getStringExtra("\u00e4ctivityName").startsWith("com.jaldeza.apps.yaarri."));
        }

        // Stopping the create-profile and no-image alarms leaves only the refer alarm, so each
        // stop call cancels only its own alarm.
        MyUtils.stopCreateProfileAlarm(app, alarmManager);
        MyUtils.stopNoImageAlarm(app, alarmManager);
        assertEquals(1, shadow.getScheduledAlarms().size());
        assertEquals("com.jaldeza.apps.yaarri.ReferFriendsActivity",
                shadowOf(shadow.getScheduledAlarms().get(0).operation).getSavedIntent().getStringExtra("\u00e4ctivityName"));
    }

    @Test
    public void roamingCheckStoresRoamingStateAndOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setIsNetworkRoaming(true);
        shadowOf(telephonyManager).setNetworkOperatorName("Op One");
        MyUtils.getRomaingStatus(app);
        // Each default is the opposite of the expected value, so an assertion fails if the key was
        // never written. The later check reads with default true, so passing proves false was
        // stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isRoaming", false));
        assertEquals("Op One", PreferenceManager.getDefaultSharedPreferences(app).getString("operator_name", ""));

        shadowOf(telephonyManager).setIsNetworkRoaming(false);
        MyUtils.getRomaingStatus(app);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isRoaming", true));
    }

    @Test
    public void isRequestProvidedAsksOnlyForMissingPermissions() {
        // RECORD_AUDIO is granted and READ_EXTERNAL_STORAGE is not, so the call returns false and
        // asks, passing request code 1234 through.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(MyUtils.isRequestProvided(activity, permissions, 1234));
        assertEquals(1234, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A fresh activity has no earlier request on record, so a null last request proves nothing
        // was asked once every permission is granted.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(MyUtils.isRequestProvided(other, permissions, 1234));
        assertNull(shadowOf(other).getLastRequestedPermission());
    }
}
