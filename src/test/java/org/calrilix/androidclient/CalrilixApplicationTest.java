/*
 * Checks that Robolectric's application is a CalrilixApplication whose startup initializes the
 * universal image loader. It also checks that getConfig builds a CalrilixConfiguration from the
 * default shared preferences, reading the status message, its history and the notification sound.
 */
package org.calrilix.androidclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.calrilix.androidclient.data.CalrilixConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalrilixApplicationTest {

    @Test
    public void theApplicationSetsUpImageLoading() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CalrilixApplication);
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void configReadsTheStatusHistoryTheChatPushWrites() {
        Application app = RuntimeEnvironment.getApplication();
        CalrilixConfiguration empty = CalrilixApplication.getConfig(app);
        // With no stored preferences the history is an empty array, not null.
        assertEquals(0, empty.statusMessageHistory.length);

        // commit writes synchronously, so the next getConfig call sees these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("status_message", "Busy")
                .putString("status_message_history", "Busy\u001eNot Available")
                .putString("notify_sound", "")
                .commit();
        CalrilixConfiguration conf = CalrilixApplication.getConfig(app);
        assertEquals("Busy", conf.statusMessage);
        assertArrayEquals(new String[]{"Busy", "Not Available"}, conf.statusMessageHistory);
        // An empty notify_sound string becomes Uri.EMPTY.
        assertEquals(Uri.EMPTY, conf.notifySound);
    }
}
