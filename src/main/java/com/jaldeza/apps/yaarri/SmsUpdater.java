package com.jaldeza.apps.yaarri;

import android.telephony.SmsMessage;

/**
 * An interface for sms receivers in the program
 * 
 */
public interface SmsUpdater {
	/**
	 * A receiver gets either the message text or the parsed SmsMessage array.
	 */
	public void gotSms(String sms);
	public void gotSms(SmsMessage[] sms);

}
