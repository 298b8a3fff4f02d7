/*
 * Copies the chat settings out of the preferences once, in the constructor, giving each field its
 * default when the key is missing. Later preference changes do not reach an existing object;
 * callers get a fresh one through CalrilixApplication.getConfig.
 */
package org.calrilix.androidclient.data;

import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

/**
 * The chat settings, read from the default shared preferences when it is made.
 */
public class CalrilixConfiguration {

    /** Separates the entries of "status_message_history". */
    public static final String HISTORY_SEPARATOR = "\u001e";

    /** "status_mode": the user's presence mode, a StatusMode name; "available" by default. */
    public String statusMode;
    /** "status_message": the user's presence text. */
    public String statusMessage;
    /** "status_message_history": earlier presence texts, never null. */
    public String[] statusMessageHistory;
    /** "notify_sound": the message sound, Uri.EMPTY for none; the system notification sound by default. */
    public Uri notifySound;
    /** "vibra_notify": "SYSTEM" (the default), "ALWAYS" or "NEVER". */
    public String vibraNotify;
    /** "ticker": show the first line of a message as the ticker; true by default. */
    public boolean ticker;
    /** "led_notify": blink the LED for a message; true by default. */
    public boolean isLEDNotify;

    public CalrilixConfiguration(SharedPreferences prefs) {
        statusMode = prefs.getString("status_mode", "available");
        statusMessage = prefs.getString("status_message", "");
        String history = prefs.getString("status_message_history", "");
        // An empty string gives an empty array because "".split returns one empty entry; split
        // also drops trailing empty entries.
        statusMessageHistory = history.length() == 0 ? new String[0] : history.split(HISTORY_SEPARATOR);
        String sound = prefs.getString("notify_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        // A stored empty string means no sound and becomes Uri.EMPTY; a missing key falls back to
        // the system default notification sound.
        notifySound = sound.length() == 0 ? Uri.EMPTY : Uri.parse(sound);
        vibraNotify = prefs.getString("vibra_notify", "SYSTEM");
        ticker = prefs.getBoolean("ticker", true);
        isLEDNotify = prefs.getBoolean("led_notify", true);
    }
}
