/*
 * Sends screen views and events to both Google Analytics, through EasyTracker, and Firebase
 * Analytics, using static methods only. A screen view sets the tracker's screen name, sends an
 * app-view hit and then logs a Firebase view_item event. An event is logged to Firebase as
 * "ga_event" first and then sent to Google Analytics, with any exception caught and printed.
 */
package com.jaldeza.apps.yaarri.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackerData {
	
	
	Activity context;

	public static void setGAScreenName(Context mContext, String screenName){
		
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		// "&cd" is the screen-name field; setting it on the tracker keeps it for later hits as
		// well as this app view.
		easyTracker.set("&cd",screenName);
		easyTracker.send(MapBuilder.createAppView().build());

		//Firebase events
		setFirebaseScreenName(mContext, screenName);

	}

	public static void setFirebaseScreenName(Context mContext, String screenName){
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
		FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	}

	private static void firebaseEventFired(Context mContext, String category, String action, String label, long value){
		Bundle params = new Bundle();
		params.putString("Category", category);
		params.putString("Action", action);
		params.putString("Label", label);
		// A value of zero or below is left out of the Firebase params, but Google Analytics still
		// receives it.
		if(value > 0)
			params.putLong("Value", value);


		// The device's ANDROID_ID becomes the Firebase user id before each event.
		String android_id = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		FirebaseAnalytics.getInstance(mContext).setUserId(android_id);
		FirebaseAnalytics.getInstance(mContext).logEvent("ga_event", params);
	}

	public static void setGAEvent(Context mContext, String category, String action, String label, long value) {
		try {
			firebaseEventFired(mContext, category, action, label, value);

			EasyTracker.getInstance(mContext).send(MapBuilder.createEvent(category, action, // Event
					// action
					// (required)
					label, // Event label
					value) // Event value
					.build());
		}catch (Exception ex){
			ex.printStackTrace();
		}
		}

}
