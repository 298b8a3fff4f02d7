/*
 * Draws DOT_COUNT dots evenly spaced across the view's width and redraws every STEP_MS. The lit
 * dot is worked out from the uptime clock on each draw rather than stored, so it moves one place
 * per step and wraps after the last.
 */
package com.jaldeza.apps.yaarri.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots in which one at a time is lit, the lit dot moving along the row while it is shown.
 */
public class DotsProgressBar extends View {

    private static final int DOT_COUNT = 5;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotsProgressBar(Context context) {
        super(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) DOT_COUNT;
        // A quarter of the smaller of slot width and height, so each dot's diameter is half its
        // slot and dots never touch.
        float radius = Math.min(step, getHeight()) / 4f;
        // Uptime is cut into 300 ms steps, then taken modulo 5: at uptime 1,900 ms the step is 6,
        // so dot 1 is lit.
        int lit = (int) (SystemClock.uptimeMillis() / STEP_MS % DOT_COUNT);
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(i == lit ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
        // Each draw schedules the next one, which keeps the animation going with no timer or
        // thread of its own.
        postInvalidateDelayed(STEP_MS);
    }
}
