// Stand-in for AVLoadingIndicatorView (com.wang.avi.AVLoadingIndicatorView), which Maven Central does
// not serve. It is the platform's indeterminate spinner, shown and hidden by show() and hide().
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Acts at once; the library's show() and hide() wait out short delays before changing
     * visibility.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
