/*
 * Keeps only the application context of the context it is given, so holding one does not keep the
 * calling activity alive; it loads nothing itself.
 */
package com.jaldeza.apps.yaarri.utils;

import android.content.Context;

/**
 * The list screens' own image loader handle. BLockedListActivity and the chat Contacts list create
 * one per screen but load their pictures through Universal Image Loader and Picasso, so it only
 * keeps the application context.
 */
public class ImageLoader {

    private final Context mContext;

    public ImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }
}
