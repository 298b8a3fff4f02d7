/*
 * startRippleAnimation adds RIPPLE_COUNT ring views to the layout and starts one AnimatorSet of
 * infinitely repeating scale and fade animators. The set is kept in a field, so a second call does
 * nothing. All rings share one Paint, and staggered start delays space them evenly through the
 * cycle.
 */
package com.jaldeza.apps.yaarri.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that, once startRippleAnimation is called, sends rings out from its centre
 * behind its children, one after another, growing and fading, over and over.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final int DURATION = 3000;
    private static final float MAX_SCALE = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private AnimatorSet animatorSet;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());
        paint.setColor(0x66FFFFFF);
    }

    public void startRippleAnimation() {
        if (animatorSet != null) {
            return;
        }
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleView ripple = new RippleView(getContext());
            // Each ring starts as a square twice the radius, 64dp across, and grows to six times
            // that, 384dp.
            LayoutParams lp = new LayoutParams((int) (2 * radius), (int) (2 * radius));
            lp.addRule(CENTER_IN_PARENT, TRUE);
            // Index 0 places the ring beneath the layout's existing children.
            addView(ripple, 0, lp);
            // With three rings over 3000 ms, the delays are 0, 1000 and 2000 ms.
            long delay = (long) i * DURATION / RIPPLE_COUNT;
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleX", 1f, MAX_SCALE), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleY", 1f, MAX_SCALE), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    private static Animator repeating(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(DURATION);
        return animator;
    }

    /** One ring: a filled circle the size of the view. */
    private class RippleView extends View {

        RippleView(Context context) {
            super(context);
            // Starting invisible keeps a delayed ring hidden until its fade animator begins at
            // full opacity.
            setAlpha(0f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        }
    }
}
