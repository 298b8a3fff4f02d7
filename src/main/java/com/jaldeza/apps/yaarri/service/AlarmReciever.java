package com.jaldeza.apps.yaarri.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.crashlytics.android.Crashlytics;

/**
 * Plays the default notification sound, then passes the intent to AlarmService while holding a
 * wake lock.
 */
public class AlarmReciever extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (notificationSound == null) {
                notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            // create() returns null when the sound cannot be played; AlarmService is then started
            // without the sound.
            MediaPlayer mp = MediaPlayer.create(context, notificationSound);
            if (mp != null) {
                mp.start();
                mp.setLooping(false);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.stop();
                        mp.release();
                    }
                });
            }

            // Explicitly specify that AlarmService will handle the intent.
            ComponentName comp = new ComponentName(context.getPackageName(),
                    AlarmService.class.getName());
            // This writes each value back under its own key. Both keys, including the spelling
            // with "ä", must match the ones AlarmService reads.
            intent.putExtra("message", intent.getStringArrayExtra("message"));
            intent.putExtra("äctivityName", intent.getStringExtra("äctivityName"));

            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(Activity.RESULT_OK);
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }
}
