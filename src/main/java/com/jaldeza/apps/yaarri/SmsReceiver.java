/*
 * Bridges the SMS Retriever broadcast to a SmsUpdater: onReceive filters by action, reads the
 * Status from the extras and passes the message on only when that status is SUCCESS.
 */
package com.jaldeza.apps.yaarri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever broadcast and hands the message text to the SmsUpdater it was made
 * for (VerifyOTPActivity registers it while it waits for the OTP).
 */
public class SmsReceiver extends BroadcastReceiver {

    private final SmsUpdater updater;

    public SmsReceiver(SmsUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stray intents or other actions are dropped before any extra is read.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // Missing extras give a null status, which the check below treats like a failure, so the
        // updater is not called for that intent.
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A timeout or any other status carries no message.
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            // The text is passed on as is; it is null if the extra is absent.
            updater.gotSms(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        }
    }
}
