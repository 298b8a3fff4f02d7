/*
 * Draws a progress gauge. setMax, setProgress and setProgressText store their values and call
 * invalidate, and onDraw works out the square arc bounds from the current size and padding on
 * every draw. Progress is always clamped to 0..max, so the filled sweep never goes past the full
 * arc.
 */
package com.jaldeza.apps.yaarri.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An open arc (gap at the bottom) whose filled part is progress out of max, with a text in the
 * middle. The OTP screen shows its countdown in it.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 280f;
    /**
     * 270 minus 140 gives 130 degrees. Canvas angles run clockwise from three o'clock, so the arc
     * starts at lower left and ends at 50 degrees, which leaves an 80-degree gap centred at the
     * bottom.
     */
    private static final float START_ANGLE = 270f - ARC_ANGLE / 2f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float strokeWidth;

    private int max = 100;
    private int progress = 0;
    private String progressText = "";

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                getResources().getDisplayMetrics()));
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            // Re-clamps the stored progress against the new max, so progress 90 becomes 60 when
            // max drops to 60.
            setProgress(progress);
        }
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText == null ? "" : progressText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Insetting by half the stroke width keeps the round-capped stroke inside the square
        // instead of clipping at its edges.
        float inset = strokeWidth / 2f;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        arcPaint.setColor(0x55FFFFFF);
        canvas.drawArc(arcBounds, START_ANGLE, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(Color.WHITE);
        // The sweep is proportional to progress: with max 60 and progress 15 it is 280 * 15 / 60 =
        // 70 degrees.
        canvas.drawArc(arcBounds, START_ANGLE, ARC_ANGLE * progress / max, false, arcPaint);

        // Ascent is negative and descent is positive, so subtracting their half-sum moves the
        // baseline down until the text is centred vertically.
        float baseline = arcBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progressText, arcBounds.centerX(), baseline, textPaint);
    }
}
