package com.jaldeza.apps.yaarri.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * IntentService handles queued intents one at a time on a single worker thread.
 */
public class GcmIntentService extends IntentService {

	String launch;

	private NotificationManager mNotificationManager;

	NotificationCompat.Builder builder;
	private static final String TAG = "GcmIntentService";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Only the extras are read; no notification is built here.
		intent.getExtras();
	}
}
