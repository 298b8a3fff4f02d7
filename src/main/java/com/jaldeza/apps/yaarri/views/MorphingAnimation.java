/*
 * Interpolates between two button looks with a ValueAnimator running from 0 to 1. On each frame
 * the fraction blends width, height and radius linearly, and blends colour through ArgbEvaluator.
 * The blended State is pushed to the button's apply. The end listener fires when the animator
 * finishes, and cancel detaches it first.
 */
package com.jaldeza.apps.yaarri.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;

/**
 * Takes a MorphingButton from one size, corner radius and colour to another over a duration, one
 * frame at a time, then tells the listener it has ended.
 */
public class MorphingAnimation {

    public interface Listener {
        void onAnimationEnd();
    }

    /** One look of the button: its size, corner radius and colour. */
    static class State {
        final int width;
        final int height;
        final int cornerRadius;
        final int color;

        State(int width, int height, int cornerRadius, int color) {
            this.width = width;
            this.height = height;
            this.cornerRadius = cornerRadius;
            this.color = color;
        }
    }

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    MorphingAnimation(final MorphingButton button, final State from, final State to, int duration,
                      final Listener listener) {
        final ArgbEvaluator argb = new ArgbEvaluator();
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // For example, width 200 to 56 at fraction 0.5 gives round(200 + (-144) * 0.5) =
                // 128.
                button.apply(new State(
                        Math.round(from.width + (to.width - from.width) * f),
                        Math.round(from.height + (to.height - from.height) * f),
                        Math.round(from.cornerRadius + (to.cornerRadius - from.cornerRadius) * f),
                        (Integer) argb.evaluate(f, from.color, to.color)));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
    }

    void start() {
        animator.start();
    }

    /** Stops where it is, without telling the listener. */
    void cancel() {
        // ValueAnimator.cancel also delivers onAnimationEnd to its listeners. Removing them first
        // keeps the listener from treating a cancelled morph as finished.
        animator.removeAllListeners();
        animator.cancel();
    }
}
