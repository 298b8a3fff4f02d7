package SweetAlert;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning wheel (the platform's indeterminate spinner) whose bar takes the colour it is given.
 */
public class ProgressWheel extends ProgressBar {

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarColor(int barColor) {
        getIndeterminateDrawable().mutate().setColorFilter(barColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }
}
