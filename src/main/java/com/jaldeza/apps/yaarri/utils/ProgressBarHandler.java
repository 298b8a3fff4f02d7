/*
 * Wraps one ProgressDialog, built once with its message, which show and hide then display and
 * dismiss.
 */
package com.jaldeza.apps.yaarri.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Non-cancelable spinner with a message, shown while NetworkRequestClass waits for a reply.
 */
public class ProgressBarHandler {

    private final ProgressDialog mDialog;

    public ProgressBarHandler(Context context, String message) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(false);
    }

    public void show() {
        mDialog.show();
    }

    public void hide() {
        // Dismissing only while showing makes hide do nothing when it is called before show or
        // twice in a row.
        if (mDialog.isShowing())
            mDialog.dismiss();
    }
}
