/*
 * Image view that is always as tall as it is wide and draws a small black anti-aliased dot over
 * its image. onMeasure copies the measured width into the height after the parent measures, and
 * onDraw paints the dot on top.
 */
package com.jaldeza.apps.yaarri.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); // MUST CALL THIS
		// Height takes the width, so a view measured 200 wide becomes 200 by 200; getMeasuredWidth
		// only has a value after super.onMeasure has run.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();
        p.setAntiAlias(true);
        // The radius-10 circle is centred on the bottom-right corner, so only its top-left quarter
        // falls inside the view.
        canvas.drawCircle(canvas.getWidth(),canvas.getHeight(), 10, p);
		
	}
}
