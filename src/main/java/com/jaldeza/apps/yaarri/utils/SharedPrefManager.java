/*
 * Writes the login flag to the app's default SharedPreferences.
 */
package com.jaldeza.apps.yaarri.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the signed-in flag in the default preferences under "isLogin", the key the side menu's
 * logout sets back to false.
 */
public class SharedPrefManager {

    private final Context mContext;

    public SharedPrefManager(Context context) {
        mContext = context;
    }

    public void saveIsLoggedIn(Context context, boolean isLoggedIn) {
        // A non-null context argument is used first, and a null one falls back to the
        // constructor's context. apply writes in the background without blocking the caller.
        PreferenceManager.getDefaultSharedPreferences(context != null ? context : mContext).edit()
                .putBoolean("isLogin", isLoggedIn).apply();
    }
}
