/*
 * Stateless helpers: a test for blank text and a theme lookup of the action bar height.
 */
package com.jaldeza.apps.yaarri.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.jaldeza.apps.yaarri.R;

/**
 * Small static helpers used by screens and the push handler.
 */
public class Utils {

    /**
     * True for text that is not null and not blank.
     */
    public static boolean isNotNull(String text) {
        // Trimming first makes "   " count as empty, so it returns false.
        return text != null && text.trim().length() > 0;
    }

    /**
     * The height of the action bar in pixels, from the theme's actionBarSize.
     */
    public static int getToolbarHeight(Context context) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        // Falls back to 0 when the theme has no actionBarSize. The int cast drops any fractional
        // pixel.
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        // Recycling hands the TypedArray back for reuse, so it must not be read after this line.
        styledAttributes.recycle();
        return toolbarHeight;
    }
}
