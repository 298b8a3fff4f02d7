/*
 * Receives FCM data messages, reads fixed keys from the data map and routes them by
 * notification_code. Non-chat codes are saved to the local notification table through DBAdapter
 * and passed to sendNotification. That method picks a tap target from the code and the stored
 * register stage. It then posts a big-picture notification once an image URL loads, or otherwise a
 * heads-up notification through HeadUpNotification. Chat code "11" rewrites the default presence
 * prefs instead, after which XMPPService is started for every code and, for chat, the sender's
 * image and name are inserted into the roster provider.
 */
package com.jaldeza.apps.yaarri.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jaldeza.apps.yaarri.AroundMeActivity;
import com.jaldeza.apps.yaarri.EditProfileActivity;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.ReferFriendsActivity;
import com.jaldeza.apps.yaarri.SelectSubscriptionPlanActivity;
import com.jaldeza.apps.yaarri.SplashActivity;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.notification.HeadUpNotification;
import com.jaldeza.apps.yaarri.utils.Utils;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.calrilix.androidclient.CalrilixApplication;
import org.calrilix.androidclient.chat.ChatWindow;
import org.calrilix.androidclient.data.RosterProvider;
import org.calrilix.androidclient.data.CalrilixConfiguration;
import org.calrilix.androidclient.service.XMPPService;
import org.calrilix.androidclient.util.StatusMode;

/**
 * Handles FCM data messages. Codes other than chat ("11") are stored in the local notification
 * table and shown. The chat code rewrites the calrilix presence prefs and starts XMPPService, and it
 * shows a notification only if that start or the roster insert throws.
 */
public class MyFireBaseMessagingService extends FirebaseMessagingService {

    /**
     * Also used as the group key (setGroup) of the big-picture notifications, so those posted by
     * this service are grouped together.
     */
    private static final String TAG = "MyFirebaseMsgService";
    private NotificationManager mNotificationManager;
    /**
     * Compared with the notification_code value of each message; chat messages skip the
     * notification table and get their tap target under request code 42 instead of 45.
     */
    public static final String NOTIFICATION_CODE_CHAT = "11";
    /**
     * Channel id used only on API 26 and above, and only for the big-picture notifications built
     * in the image listener below.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    /**
     * If any of message, title, userid, longDescription or notification_code is missing, get()
     * returns null and toString() throws. The outer catch then prints the trace, so nothing is
     * stored, started or shown for that message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData().size() > 0) {

            Log.e("*******", "Message data payload: " + remoteMessage.getData());

        }

        if (remoteMessage.getNotification() != null) {
            Log.e("******88888888", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        try {
            String msg = remoteMessage.getData().get("message").toString();
            String title = remoteMessage.getData().get("title").toString();
            String image = "";
            String imageIcon = "";
            // image and imageIcon are optional keys; a missing key leaves "" in place, and an
            // empty image later selects the heads-up path in sendNotification.
            try {
                image = (remoteMessage.getData().get("image") != null) ? remoteMessage.getData().get("image").toString() : "";
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
            try {
                imageIcon = (remoteMessage.getData().get("imageIcon") != null) ? remoteMessage.getData().get("imageIcon").toString() : "";
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
            String userid = (remoteMessage.getData().get("userid").toString().length() > 0) ? remoteMessage.getData().get("userid").toString() : "";
            // userName is optional: containsKey guards the lookup, and a missing or empty value
            // yields "", which leaves the chat title unchanged below.
            String userName = (remoteMessage.getData().containsKey("userName") && remoteMessage.getData().get("userName").toString().length() > 0) ? remoteMessage.getData().get("userName").toString() : "";
            String longDescription = remoteMessage.getData().get("longDescription").toString();
            String notificationCode = remoteMessage.getData().get("notification_code").toString();

            // The row is stamped with the current epoch milliseconds as a decimal string, and the
            // database is opened just for this one insert and closed again.
            if (!notificationCode.equalsIgnoreCase(NOTIFICATION_CODE_CHAT)) {
                DBAdapter dbAdapter = new DBAdapter(MyFireBaseMessagingService.this);

                dbAdapter.openDatabase();
                dbAdapter.insertNotification(imageIcon, notificationCode, msg, title, longDescription, userid, System.currentTimeMillis() + "");
                dbAdapter.closeDatabase();
            }
            // For chat only, a message that contains the fixed image-file path is shown as "New
            // Attachment". The title becomes R.string.notification_message formatted with userName
            // when Utils.isNotNull accepts it.
            if (notificationCode.equals(NOTIFICATION_CODE_CHAT)) {
                if (msg.contains("https://files.example/webservice/api_v3/getFile/file/image/"))
                    msg = "New Attachment";
                if (Utils.isNotNull(userName))
                    title = getString(R.string.notification_message, userName);
            }
            // Non-chat codes are notified here, before XMPPService is started; chat codes are
            // notified only from the catch below.
            if (!notificationCode.equalsIgnoreCase(NOTIFICATION_CODE_CHAT))
                sendNotification(image, imageIcon, msg, title, userid, longDescription, notificationCode);
            else {
                // Chat writes the calrilix presence prefs directly. commit() is synchronous, so the
                // values are on disk before XMPPService is started below.
                SharedPreferences.Editor prefsPrivate = PreferenceManager.getDefaultSharedPreferences(this).edit();

                // conf is read before the commit, so statusMessage and statusMessageHistory are
                // the values from before this message.
                CalrilixConfiguration conf = CalrilixApplication.getConfig(this);
                prefsPrivate.putString("status_mode", StatusMode.available.toString());

                if (!"Not Available".equals(conf.statusMessage)) {
                    List<String> statusMessageHistory = new ArrayList<>(Arrays.asList(conf.statusMessageHistory));
                    if (!statusMessageHistory.contains("Not Available")) statusMessageHistory.add("Not Available");
                    prefsPrivate.putString("status_message_history", TextUtils.join("\u001e", statusMessageHistory));
                }

                // These three keys are written whatever the current status, so each chat push sets
                // the message to "Not Available" and turns off enableGroups and foregroundService.
                prefsPrivate.putString("status_message", "Not Available");
                prefsPrivate.putBoolean("enableGroups", false);
                prefsPrivate.putBoolean("foregroundService", false);
                prefsPrivate.commit();
            }
            // Runs for every notification code, not just chat; create_account false is passed to
            // XMPPService with the explicit action string.
            try {
                Intent intent = new Intent(MyFireBaseMessagingService.this, XMPPService.class);
                intent.setAction("org.calrilix.androidclient.XMPPSERVICE");
                intent.putExtra("create_account", false);
                startService(intent);

                // The roster row is keyed by the bare userid, while the chat tap intent in
                // sendNotification uses userid with the chat domain appended.
                if (notificationCode.equalsIgnoreCase(NOTIFICATION_CODE_CHAT)) {
                    ContentValues cv = new ContentValues();
                    cv.put("jid", userid);
                    cv.put("profile_image", imageIcon);
                    cv.put("profile_name", userName);
                    getContentResolver().insert(RosterProvider.PROFILE_IMAGES_URI, cv);
                }

            } catch (Exception c) {
                // Only chat falls back to a notification here, because non-chat codes were already
                // notified above; an exception for a non-chat code is dropped.
                if (notificationCode.equalsIgnoreCase(NOTIFICATION_CODE_CHAT))
                    sendNotification(image, imageIcon, msg, title, userid, longDescription, notificationCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Create and show a notification for the received message.
    private void sendNotification(final String image, final String imageIcon, final String msg, final String title, String userid, String longDescription, String notificationCode) {
        // msg, title, image, imageIcon and contentIntent must be final because the image-load
        // listener reads them later, after this method has returned.
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefsPrivate = getSharedPreferences(
                "Yaarri_Preferences", Context.MODE_PRIVATE);
        final PendingIntent contentIntent;
        // REGISTER_STAGE defaults to 0 when absent, so before stage 2 is stored every code, chat
        // included, taps through to SplashActivity in the outer else.
        int registerStage = prefsPrivate.getInt("REGISTER_STAGE", 0);
        Log.e("Long Description is", "---" + longDescription);
        Log.e("Notification id is", "---" + notificationCode);
        // Codes "1" to "8", "10" and chat each get a target. Any other code leaves contentIntent
        // null, so the notification opens nothing when tapped. PendingIntent identity ignores
        // extras, so targets with the same class and request code 45 (MainActivity for 3, 6 and 8)
        // resolve to one PendingIntent, whose extras FLAG_UPDATE_CURRENT sets to the latest ones.
        if (registerStage >= 2) {
            if (notificationCode.equals("1")) {
                // Code "1" opens EditProfileActivity only when USER_DATA is stored; without it the
                // tap goes to SplashActivity, still under request code 45.
                String UserData = prefsPrivate.getString("USER_DATA",
                        null);
                if (UserData != null) {
                    contentIntent = PendingIntent
                            .getActivity(
                                    MyFireBaseMessagingService.this,
                                    45,
                                    new Intent(
                                            MyFireBaseMessagingService.this,
                                            EditProfileActivity.class)
                                            .putExtra("SHOW_MESSAGE",
                                                    longDescription).putExtra("EDIT", 1).putExtra("OPENED_VIA", "notification"),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(
                            MyFireBaseMessagingService.this, 45,
                            new Intent(MyFireBaseMessagingService.this,
                                    SplashActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
            } else if (notificationCode.equals("2")) {
                contentIntent = PendingIntent
                        .getActivity(
                                MyFireBaseMessagingService.this,
                                45,
                                new Intent(MyFireBaseMessagingService.this,
                                        SelectSubscriptionPlanActivity.class)
                                        .putExtra("SHOW_MESSAGE",
                                                longDescription).putExtra("EDIT", 1).putExtra("OPENED_VIA", "notification"),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            } else if (notificationCode.equals("3")) {
                contentIntent = PendingIntent.getActivity(
                        MyFireBaseMessagingService.this,
                        45,
                        new Intent(MyFireBaseMessagingService.this,
                                MainActivity.class).putExtra("OPENED_VIA", "notification"),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            } else if (notificationCode.equals(NOTIFICATION_CODE_CHAT)) {
                // Example: userid "123" gives "123" followed by the fixed chat domain. That JID is
                // also the intent data, and data does count toward PendingIntent identity, so each
                // chat peer gets its own PendingIntent under request code 42.
                String JabberID = userid + "@chat.example";
                Intent chatIntent = new Intent(MyFireBaseMessagingService.this, YaarriChatContainer.class)
                        .setData(Uri.parse(JabberID));
                chatIntent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, JabberID);
                chatIntent.putExtra("FROM_CHAT_NOTIFICATION", true);
                // FLAG_ACTIVITY_NEW_TASK is set with setFlags, which replaces any flags already on
                // the intent rather than adding to them.
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contentIntent = PendingIntent.getActivity(
                        MyFireBaseMessagingService.this,
                        42,
                        chatIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            } else if (notificationCode.equals("4")) {
                // Code "4" passes the sender's userid as PROFILE_ID, plus FROM_NOTIFICATION "1",
                // so the profile view opens for that user.
                contentIntent = PendingIntent
                        .getActivity(
                                MyFireBaseMessagingService.this,
                                45,
                                new Intent(MyFireBaseMessagingService.this,
                                        ProfileViewActivity.class).putExtra(
                                        "PROFILE_ID", userid).putExtra(
                                        "FROM_NOTIFICATION", "1").putExtra("OPENED_VIA", "notification").putExtra(
                                        "SHOW_MESSAGE", longDescription).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (notificationCode.equals("10")) {
                // ACTION_VIEW with the store listing URI lets whatever app handles that URI open
                // it.
                Intent intentopen = new Intent(Intent.ACTION_VIEW);
                intentopen.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jaldeza.apps.yaarri"));
                intentopen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Code "10" opens the store listing with request code 0.
                contentIntent = PendingIntent.getActivity(MyFireBaseMessagingService.this, 0,
                        intentopen, PendingIntent.FLAG_IMMUTABLE);
            } else if (notificationCode.equals("5")) {
                contentIntent = PendingIntent
                        .getActivity(
                                MyFireBaseMessagingService.this,
                                45,
                                new Intent(MyFireBaseMessagingService.this,
                                        AroundMeActivity.class).putExtra(
                                        "SHOW_MESSAGE", longDescription).putExtra("OPENED_VIA", "notification").putExtra(
                                        "EDIT", 1),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (notificationCode.equals("6")) {
                // Only code 6 adds FRAGMENT_NAME. Because codes 3, 6 and 8 share one
                // PendingIntent, tapping an older code-3 notification after a code-6 one has
                // arrived opens MainActivity with callHistoryFragment.
                contentIntent = PendingIntent
                        .getActivity(
                                MyFireBaseMessagingService.this,
                                45,
                                new Intent(MyFireBaseMessagingService.this,
                                        MainActivity.class).putExtra(
                                        "SHOW_MESSAGE", longDescription).putExtra("OPENED_VIA", "notification").putExtra("FRAGMENT_NAME", "callHistoryFragment"),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (notificationCode.equals("7")) {
                // Code "7" adds noti "1" beside the common SHOW_MESSAGE and OPENED_VIA extras.
                contentIntent = PendingIntent
                        .getActivity(
                                MyFireBaseMessagingService.this,
                                45,
                                new Intent(MyFireBaseMessagingService.this,
                                        ReferFriendsActivity.class).putExtra("noti", "1").putExtra(
                                        "SHOW_MESSAGE", longDescription).putExtra("OPENED_VIA", "notification"),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (notificationCode.equals("8")) {
                contentIntent = PendingIntent.getActivity(
                        MyFireBaseMessagingService.this,
                        45,
                        new Intent(MyFireBaseMessagingService.this,
                                MainActivity.class).putExtra(
                                "SHOW_MESSAGE", longDescription).putExtra("OPENED_VIA", "notification"),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            } else {
                // contentIntent is final, so every branch must assign it exactly once; null is
                // passed on to both posting paths below.
                contentIntent = null;
            }
        } else {
            // Below register stage 2 the code is not looked at, and every notification opens
            // SplashActivity.
            contentIntent = PendingIntent.getActivity(
                    MyFireBaseMessagingService.this,
                    45,
                    new Intent(MyFireBaseMessagingService.this,
                            SplashActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // With an image URL, the notification is posted only after the async load finishes, and a
        // null bitmap posts nothing; if the load fails, the heads-up helper shows imageIcon
        // instead, as it does without an image.
        if (!image.equals("")) {

            // cacheOnDisk keeps the downloaded image on disk, so a repeated URL can be served from
            // the cache.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).build();
            // loadImage is asynchronous: sendNotification returns at once, and posting happens in
            // one of the listener callbacks.
            ImageLoader.getInstance().loadImage(image, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {

                            if (loadedImage != null) {
                                // send notification
                                NotificationManager nm = (NotificationManager)
                                        getSystemService(Context.NOTIFICATION_SERVICE);
                                // The builder is created without a channel id; setChannelId is
                                // added below only on API 26 and above.
                                NotificationCompat.Builder nb = new NotificationCompat.Builder(MyFireBaseMessagingService.this)
                                        .setContentTitle(title)
                                        .setContentText(msg)
                                        .setSmallIcon(R.drawable.notifi)
                                        .setGroup(TAG)
                                        .setPriority(Notification.PRIORITY_MAX)
                                        .setStyle(new NotificationCompat.BigPictureStyle()
                                                .bigPicture(loadedImage)
                                                .setSummaryText(msg));
                                // The default notification sound is set on the notification
                                // itself, and auto-cancel removes it when it is tapped.
                                nb.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                                nb.setAutoCancel(true);
                                // This replaces the PRIORITY_MAX set above, so from Jelly Bean on
                                // the notification carries PRIORITY_HIGH, and only older versions
                                // keep MAX.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    nb.setPriority(Notification.PRIORITY_HIGH);
                                }
                                nb.setContentIntent(contentIntent);
                                //create notification channel
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // The channel is built each time a notification is posted.
                                    // Once a channel with this id exists, later calls do not
                                    // change its importance, lights or vibration, so changing
                                    // these values affects only new installs.
                                    int importance = NotificationManager.IMPORTANCE_HIGH;
                                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                                            "Yaari",
                                            importance);
                                    mChannel.enableLights(true);
                                    mChannel.setLightColor(Color.RED);
                                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH); //Required for heads-up
                                    mChannel.enableVibration(true);
                                    // Vibration pattern values alternate off and on durations in
                                    // milliseconds, starting with a 100 ms wait.
                                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                    nb.setChannelId(NOTIFICATION_CHANNEL_ID);
                                    nm.createNotificationChannel(mChannel);
                                }
                                // The id is the current time truncated to int (its low 32 bits,
                                // possibly negative). Notifications posted in different
                                // milliseconds get different ids and so stack instead of replacing
                                // each other.
                                nm.notify((int) System.currentTimeMillis(), nb.build());

                            }

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed load still posts a notification, through the heads-up path
                            // with imageIcon and the same tap target.
                            HeadUpNotification.notify(MyFireBaseMessagingService.this, imageIcon, title, msg, 2, contentIntent);
                        }

                    });
        } else {
            // show heads up notification
            HeadUpNotification.notify(this, imageIcon, title, msg, 2, contentIntent);
        }
    }
}
