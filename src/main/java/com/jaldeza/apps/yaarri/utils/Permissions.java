/*
 * Reports whether runtime permissions are already granted. Each method asks ContextCompat and
 * compares the answer with PERMISSION_GRANTED, and nothing is cached, so every call reflects the
 * grants as they are at that moment.
 */
package com.jaldeza.apps.yaarri.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks. They only check; the callers request what is missing.
 */
public class Permissions {

    /**
     * True when both external storage permissions (read and write) are granted.
     */
    public static boolean checkIfAlreadyhavePermission(Context context) {
        // Both permissions are required, so a user who granted read but not write gets false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when CALL_PHONE is granted.
     */
    public static boolean checkIfAlreadyhaveCallPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }
}
