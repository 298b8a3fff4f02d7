package com.jaldeza.apps.yaarri.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.service.LocalNotificationService;
import com.jaldeza.apps.yaarri.utils.MyUtils;

/**
 * Receiver to reschedule alarms and services on reboot
 */

public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // chat_count_flag defaults to true and is not cleared, so every boot re-arms the daily
            // alarm the reboot wiped.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("chat_count_flag", true)) {

                Intent serviceIntent = new Intent(context, LocalNotificationService.class);
                serviceIntent.putExtra("flagNotification", "true");
                // Request code 0 with an equal intent yields the same PendingIntent, so
                // setRepeating replaces the earlier alarm. Extras don't count toward equality.
                PendingIntent pintent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);

                AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC does not wake the device. The first run is now, then every 86,400,000 ms (24
                // hours).
                aManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, pintent);

            }
        } catch (
                Exception e) {
            Crashlytics.logException(e);
        }


        SharedPreferences pref = context.getSharedPreferences("Yaarri_Preferences", 0); // 0 - for private mode
        String alarmFlagString = pref.getString("create_profile_alarm", "");
        // An empty or missing value means the create-profile alarm was never started; "start" means
        // it was, and the reboot wiped it, so both arm it again. "start" is saved only after that
        // call returns.
        if (alarmFlagString.equalsIgnoreCase("") || alarmFlagString.equalsIgnoreCase("start")) {
            try {
                String[] days = context.getResources().getStringArray(R.array.create_profile);
                MyUtils.startCreateProfileAlarm(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), days, "com.jaldeza.apps.yaarri.CreateProfileActivity");
                pref = context.getSharedPreferences("Yaarri_Preferences", 0); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("create_profile_alarm", "start");
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        }



        try {
            // Errors here are swallowed so scheduleService below still runs.
            MyUtils.scheduleOtherAPIIntentService(context);
        } catch (Exception e) {

        }



        try {
            MyUtils.scheduleService(context);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
