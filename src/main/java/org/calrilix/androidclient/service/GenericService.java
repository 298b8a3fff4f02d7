/*
 * Turns incoming chat messages into Android notifications and is the shared base for the app's
 * services. On creation it sets up the wake lock, vibrator, notification manager and a reusable
 * chat intent. notifyClient either only toasts and rings, or, holding the wake lock, builds a
 * notification through setNotification, adds LED, sound and vibration, and posts it under a
 * per-sender id. Names and pictures come from the roster provider's profile table. When none are
 * cached, requestUserData fetches them over the network, stores them and posts a head-up
 * notification from the response callback.
 */
package org.calrilix.androidclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.notification.HeadUpNotification;
import com.jaldeza.apps.yaarri.service.LocalNotificationService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.calrilix.androidclient.CalrilixApplication;
import org.calrilix.androidclient.chat.ChatWindow;
import org.calrilix.androidclient.data.RosterProvider;
import org.calrilix.androidclient.data.CalrilixConfiguration;

/**
 * Helper class for Services, to maintain the same code for all Service implementations.
 */
public abstract class GenericService extends Service {

    private static final String TAG = "calrilix.Service";
    /**
     * Longest first-line slice, in characters, that the ticker text shows before " [...]" is
     * added.
     */
    private static final int MAX_TICKER_MSG_LEN = 45;
    private static final String APP_NAME = "calrilix";
    private NotificationManager mNotificationMGR;
    private Vibrator mVibrator;

    // manage notification ids and notification counts for each user
    private Map<String, Integer> notificationCount;
    /**
     * Sender to notification id, so later messages from one sender replace that sender's
     * notification rather than adding new ones.
     */
    private Map<String, Integer> notificationId;
    /**
     * Pre-incremented before use, so the first sender gets id 3.
     */
    private int lastNotificationId;

    protected PowerManager.WakeLock mWakeLock;
    protected CalrilixConfiguration mConfig;

    protected static int SERVICE_NOTIFICATION = 1;
    /**
     * Built by setNotification and read by notifyClient right after it; set to null when the
     * head-up path has already shown the message.
     */
    private Notification mNotification;
    /**
     * One intent shared by every notification; its data and extras are overwritten for each
     * message before a PendingIntent is made from it.
     */
    private Intent mNotificationIntent;

    public GenericService() {
        lastNotificationId = 2;
        notificationCount = new HashMap<>(2);
        notificationId = new HashMap<>(2);
    }

    /**
     * Everything notifyClient relies on is created here: config, wake lock, vibrator and
     * notification manager.
     */
    public void onCreate() {
        logInfo("called onCreate()");
        super.onCreate();
        mConfig = CalrilixApplication.getConfig(this);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
        addNotificationMGR();
    }

    public void onDestroy() {
        logInfo("called onDestroy()");
        super.onDestroy();
    }

    /**
     * START_STICKY asks the system to restart the service after it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        logInfo("called onStartCommand()");
        return START_STICKY;
    }

    // adds the notification manager
    private void addNotificationMGR() {
        mNotificationMGR = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationIntent = new Intent(this, YaarriChatContainer.class);
    }



    /**
     * Strips the domain, so "alice@host" is looked up as "alice", and scans every row of the
     * profile table. The last matching row's profile_name wins. With no match or no rows it
     * returns the local part. Any exception, including a null cursor failing on moveToFirst,
     * yields "".
     */
    private String getProfileNameForJID(String jid) {

        if (jid.contains("@")) {
            jid = jid.substring(0, jid.indexOf("@"));
        }

        Cursor cursor = null;
        String[] projection = {"profile_name", "jid"};
        try {
            cursor = getContentResolver().query(RosterProvider.PROFILE_IMAGES_URI, projection, null, null, null);

            if (cursor.moveToFirst()) {
                String profileName = jid;
                do {
                    String jidNo = cursor.getString(cursor.getColumnIndex("jid"));
                    // Rows match the local part exactly; a later matching row overrides an earlier one.
                    if (jidNo.equals(jid)) {
                        profileName = cursor.getString(cursor.getColumnIndex("profile_name"));
                    }
                } while (cursor.moveToNext());
                jid = profileName;
            }

        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return jid;

    }


    /**
     * Same scan as getProfileNameForJID but for profile_image. Callers treat a result equal to the
     * local part as "no picture cached".
     */
    private String getProfilePicForJID(String jid) {

        if (jid.contains("@")) {
            jid = jid.substring(0, jid.indexOf("@"));
        }

        Cursor cursor = null;
        String[] projection = {"profile_image", "jid"};
        try {
            cursor = getContentResolver().query(RosterProvider.PROFILE_IMAGES_URI, projection, null, null, null);

            if (cursor.moveToFirst()) {
                String profileImage = jid;
                do {
                    String jidNo = cursor.getString(cursor.getColumnIndex("jid"));
                    if (jidNo.equals(jid)) {
                        profileImage = cursor.getString(cursor.getColumnIndex("profile_image"));
                    }
                } while (cursor.moveToNext());
                jid = profileImage;
            }

        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return jid;

    }


    /**
     * Notify the user for new chat message. Both jabberID and userName is needed.
     * If quiet is true, don't play a sound.
     *
     * @param showNotification whether to show an icon notification
     */
    protected void notifyClient(String from, String userName, String message, boolean showNotification, boolean quiet, boolean isError) {
        // Without a shown notification, only errors are toasted. The configured sound still plays
        // unless quiet is set or the sound is Uri.EMPTY, and a NullPointerException from a missing
        // sound or ringtone is ignored.
        if (!showNotification) {
            if (isError)
                shortToastNotify(getString(R.string.notification_error) + " " + message);
            try {
                if (!quiet && !Uri.EMPTY.equals(mConfig.notifySound))
                    RingtoneManager.getRingtone(getApplicationContext(), mConfig.notifySound).play();
            } catch (NullPointerException e) { }
            return;
        }
        // Keeps the CPU awake while the notification is built and posted. It is released when this
        // method leaves, on every path.
        mWakeLock.acquire();
        // notificationCount gains entries in setNotification and loses them only through
        // resetNotificationCounter, so quiet holds until the counter is reset.
        try {
            // play a sound anyway if there is no pending notification for this contact
            if (quiet && !notificationCount.containsKey(from))
                quiet = false;

            // Sticker messages are shown as a generic attachment text rather than the raw URL.
            if (message.contains(ChatWindow.STICKER_URL)) {
                message = "New Attachment";
            }

            Log.d("Generic Service message", "----" + message);
            setNotification(from, userName, StringEscapeUtils.unescapeJava(message), isError);
            // The finally block still releases the wake lock on this early return.
            if (mNotification == null)
                return;
            setLEDNotification();
            if (!quiet)
                mNotification.sound = mConfig.notifySound;

            // Example: sender A gets 3 and then B gets 4. A's next message reuses 3, so notify
            // replaces A's earlier notification.
            int notificationID = notificationId.containsKey(from) ? notificationId.get(from) : ++lastNotificationId;
            notificationId.put(from, notificationID);

            // "SYSTEM" adds the default vibration to the notification itself. "ALWAYS" instead
            // vibrates the device directly for 400 ms after posting.
            if (!quiet && "SYSTEM".equals(mConfig.vibraNotify))
                mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            try {
                // An IllegalArgumentException from notify is swallowed, so the vibration below
                // still runs.
                mNotificationMGR.notify(notificationID, mNotification);
            } catch (IllegalArgumentException e) {
            }
            if (!quiet && "ALWAYS".equals(mConfig.vibraNotify))
                mVibrator.vibrate(400);
        } finally {
            mWakeLock.release();
        }
    }

    /**
     * Builds and shows the notification
     */
    private void setNotification(String jbID, String contactName, String message, boolean errorMessage) {
        // The count rises on every call, including calls that end in the head-up path below.
        int count = notificationCount.containsKey(jbID) ? notificationCount.get(jbID) : 0;
        notificationCount.put(jbID, ++count);
        String tickerText = message;
        String contentText = message;
        String title;
        // The fallback is the raw JID. A JID with "@" then takes the head-up branch.
        if (contactName == null || contactName.length() == 0) {
            contactName = jbID;
        }
        // A name with "@" means no display name is known. requestUserData posts the head-up
        // notification itself, and this method returns with no mNotification, so notifyClient
        // posts nothing more.
        if (contactName.contains("@")) {
            tickerText = getString(R.string.notification_anonymous_message);
            requestUserData(contactName, message);
            mNotification = null;
            return;
        } else {
            title = getString(R.string.notification_message, contactName);
        }
        // Error messages replace the title and ticker, and keep the contact name in the body text.
        if (errorMessage) {
            title = getString(R.string.notification_error);
            tickerText = title;
            contentText = contactName + ": " + message;
        } else if (mConfig.ticker) {
            // use the first line of the message, cut to MAX_TICKER_MSG_LEN, as the ticker text
            int newLine = message.indexOf('\n');
            newLine = newLine < 0 ? 0 : newLine;
            // Examples: "hi\nthere" gives 2, so the ticker is "Title:\nhi [...]". A 100-character
            // message with no newline goes from -1 to 0 to 45, so it shows the first 45 characters
            // plus " [...]". "hello" stays at 0 and is shown whole.
            newLine = newLine > MAX_TICKER_MSG_LEN || message.length() > MAX_TICKER_MSG_LEN ? MAX_TICKER_MSG_LEN : newLine;
            tickerText = title + ":\n" + (newLine > 0 ? message.substring(0, newLine) + " [...]" : message);
        } else
            tickerText = getString(R.string.notification_anonymous_message);

        mNotification = new Notification(R.drawable.notification_icon, tickerText, System.currentTimeMillis());

        Uri chatURI = Uri.parse(jbID);
        mNotificationIntent.setData(chatURI);
        mNotificationIntent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, jbID);
        mNotificationIntent.putExtra("FROM_CHAT_NOTIFICATION", true);
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 42 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so
        // the one posted carries the current extras.
        PendingIntent mContentIntent = PendingIntent.getActivity(this, 42, mNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        String profileImage = getProfilePicForJID(jbID);

        // True when no picture is cached, because the lookup then returns the local part
        // ("bob@host" contains "bob"). It is also true after a lookup error, because every string
        // contains "". Both cases hand off to requestUserData.
        if (jbID.contains(profileImage)) {
            requestUserData(jbID, contentText);
        } else {
            // Unlike requestUserData, this call uses the title and body built above, which may be
            // error text.
            HeadUpNotification.notify(GenericService.this,
                    profileImage, title, contentText, 2, mContentIntent);
        }

        // Asks LocalNotificationService to refresh the badge. Any failure to start it is ignored.
        try {
            Intent flagUpdateBadgeIntent = new Intent(GenericService.this, LocalNotificationService.class);
            flagUpdateBadgeIntent.putExtra("flagUpdateBadge", "true");
            startService(flagUpdateBadgeIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Posts a head-up notification immediately if a picture is cached for the local part.
     * Otherwise it posts from a network callback after storing the fetched name and picture.
     */
    protected void requestUserData(final String jbID, final String mesage) {
        // jidParts[0] is the local part. A JID without "@" yields itself.
        final String[] jidParts = jbID.split("@");

        String profileImage = getProfilePicForJID(jidParts[0]);

        // A picture different from the local part means a real cached row exists.
        if (MyUtils.isNotNull(profileImage) && !profileImage.equalsIgnoreCase(jidParts[0])) {
            String title = getString(R.string.notification_message, getProfileNameForJID(jidParts[0]));
            Uri chatURI = Uri.parse(jidParts[0]);
            mNotificationIntent.setData(chatURI);
            mNotificationIntent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, jidParts[0]);
            mNotificationIntent.putExtra("FROM_CHAT_NOTIFICATION", true);
            mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent mContentIntent =
                    PendingIntent.getActivity(this, 42, mNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            HeadUpNotification.notify(GenericService.this,
                    profileImage, title, mesage, 2, mContentIntent);
        } else {
            NetworkRequestClass nrc = new NetworkRequestClass(new VolleyResponse() {
                @Override
                public void onResult(String json, String network) throws JSONException {
                    // A JSONException from malformed JSON leaves this method before anything is
                    // stored or shown. optString yields "" for missing keys, so empty values can
                    // be stored.
                    JSONObject jsonObject = new JSONObject(json);

                    String username = jsonObject.optString("name");
                    String profilePicUrl = jsonObject.optString("profileImage");
                    Uri chatURI = Uri.parse(jidParts[0]);
                    ContentValues cv = new ContentValues();
                    cv.put("jid", jidParts[0]);
                    cv.put("profile_image", profilePicUrl);
                    cv.put("profile_name", username);
                    // The row is inserted before the picture is read back with the same lookup at
                    // the next getProfilePicForJID call.
                    getContentResolver().insert(RosterProvider.PROFILE_IMAGES_URI, cv);

                    mNotificationIntent.setData(chatURI);
                    mNotificationIntent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, jidParts[0]);
                    mNotificationIntent.putExtra("FROM_CHAT_NOTIFICATION", true);
                    mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent mContentIntent =
                            PendingIntent.getActivity(GenericService.this, 42, mNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    String profileImgUrl = getProfilePicForJID(jidParts[0]);
                    String title = getString(R.string.notification_message, username);
                    HeadUpNotification.notify(GenericService.this,
                            profileImgUrl, title, mesage, 2, mContentIntent);

                }
            }, this);

            try {
                // If the request cannot be sent, the failure is logged to Crashlytics and no
                // notification is shown for this message.
                nrc.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "offlinechatuserdetail",
                        false, MyUtils.getOfflineUserData(jidParts[0]), MyUtils.RESPONSE_CODE_OFFLINE_USER_STATUS);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

    }

    /**
     * Builds the LED notification
     */
    private void setLEDNotification() {
        // When enabled, the LED blinks magenta, on for 300 ms and off for 1000 ms.
        if (mConfig.isLEDNotify) {
            mNotification.ledARGB = Color.MAGENTA;
            mNotification.ledOnMS = 300;
            mNotification.ledOffMS = 1000;
            mNotification.flags = mNotification.flags | Notification.FLAG_SHOW_LIGHTS;
        }
    }

    protected void shortToastNotify(String message) {
        Toast.makeText(GenericService.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Walks to the innermost cause and toasts that cause's message.
     */
    protected void shortToastNotify(Throwable e) {
        e.printStackTrace();
        while (e.getCause() != null)
            e = e.getCause();
        shortToastNotify(e.getMessage());
    }

    /**
     * Removing the count makes the next message from this JID play sound even when quiet is
     * requested.
     */
    public void resetNotificationCounter(String JID) {
        notificationCount.remove(JID);
    }

    protected void logError(String msg) {
        Log.e(TAG, msg);
    }

    protected void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Cancels only the posted notification. The id mapping stays, so the next message from this
     * JID reuses the same id.
     */
    public void clearNotification(String contactJid) {
        if (notificationId.containsKey(contactJid)) {
            int notifyID = notificationId.get(contactJid);
            mNotificationMGR.cancel(notifyID);
        }
    }
}
