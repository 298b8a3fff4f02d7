/*
 * Classifies the active network in a fixed order: a missing or disconnected network first, then
 * non-mobile types, and finally the mobile subtype.
 */
package com.jaldeza.apps.yaarri.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells whether the active connection is fast enough for loading the home grid without a warning.
 */
public class Connectivity {

    /**
     * True when a connection is up and it is Wi-Fi or another non-mobile type, or a mobile link of
     * 3G speed or better. A 2G link (GPRS, EDGE, CDMA, 1xRTT, iDEN) or an unknown mobile subtype
     * counts as slow.
     */
    public static boolean isConnectedFast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // With no usable connection, the result is slow.
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Wi-Fi, Ethernet and any other non-mobile type count as fast whatever their real speed.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            // UMTS, HSPA, LTE and any subtype not listed above, newer ones included, land here and
            // count as fast.
            default:
                return true;
        }
    }
}
