/*
 * Builds and shows the dialog in a single call. The context must be able to host a window, such as
 * an Activity.
 */
package com.jaldeza.apps.yaarri.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain alert with a title, a message and an OK button.
 */
public class AlertDialogManager {

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
