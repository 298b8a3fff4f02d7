/*
 * Morphs a Button between looks. morph cancels any running MorphingAnimation and takes the current
 * State as the start. It then either applies the target at once or runs a new animation whose
 * frames come back through apply. The state field is updated on every frame, which is what lets a
 * later morph start from wherever the last one stopped. Only the normal background animates, while
 * the pressed background and the text change at once.
 */
package com.jaldeza.apps.yaarri.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A button that morphs (MorphingAnimation) to the size, corner radius, colours and text of the
 * Params it is given. A new morph stops the running one where it is and goes on from there.
 */
public class MorphingButton extends Button {

    /** The look to morph to, built by chained calls after create(). */
    public static class Params {
        /**
         * Every field defaults to zero or null. A duration of zero or less morphs instantly.
         */
        private int duration;
        private int cornerRadius;
        private int width;
        private int height;
        private int color;
        private int colorPressed;
        private String text;
        private MorphingAnimation.Listener animationListener;

        private Params() {
        }

        public static Params create() {
            return new Params();
        }

        public Params duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Params cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Params width(int width) {
            this.width = width;
            return this;
        }

        public Params height(int height) {
            this.height = height;
            return this;
        }

        public Params color(int color) {
            this.color = color;
            return this;
        }

        public Params colorPressed(int colorPressed) {
            this.colorPressed = colorPressed;
            return this;
        }

        public Params text(String text) {
            this.text = text;
            return this;
        }

        public Params animationListener(MorphingAnimation.Listener animationListener) {
            this.animationListener = animationListener;
            return this;
        }
    }

    private final GradientDrawable normal = new GradientDrawable();
    private final GradientDrawable pressed = new GradientDrawable();
    /** The current look; null until the first morph. */
    private MorphingAnimation.State state;
    /**
     * The animation in progress, kept so that a new morph can cancel it.
     */
    private MorphingAnimation running;

    public MorphingButton(Context context) {
        super(context);
    }

    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void morph(Params params) {
        if (running != null) {
            running.cancel();
            running = null;
        }
        MorphingAnimation.State from = state;
        // On the first morph, the start is the view's present size with square corners. Its colour
        // is the background colour when that is a plain ColorDrawable, otherwise the target
        // colour.
        if (from == null) {
            Drawable background = getBackground();
            int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : params.color;
            from = new MorphingAnimation.State(getWidth(), getHeight(), 0, color);
            StateListDrawable states = new StateListDrawable();
            // The pressed entry must come first because a StateListDrawable uses the first
            // matching entry, and the empty state set matches every state.
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
            states.addState(new int[]{}, normal);
            setBackground(states);
        }
        pressed.setColor(params.colorPressed);
        pressed.setCornerRadius(params.cornerRadius);
        setText(params.text == null ? "" : params.text);

        MorphingAnimation.State to = new MorphingAnimation.State(params.width, params.height,
                params.cornerRadius, params.color);
        // On the instant path the listener is called synchronously, before morph returns.
        if (params.duration <= 0) {
            apply(to);
            if (params.animationListener != null) {
                params.animationListener.onAnimationEnd();
            }
            return;
        }
        // Sets the start frame right away. This matters on a first morph, because the new normal
        // drawable has no colour or radius until apply gives it one.
        apply(from);
        running = new MorphingAnimation(this, from, to, params.duration, params.animationListener);
        running.start();
    }

    /** Shows one frame of a morph. */
    void apply(MorphingAnimation.State frame) {
        state = frame;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // When the view has no layout params, only the colour and radius change and the size is
        // left alone.
        if (lp != null) {
            lp.width = frame.width;
            lp.height = frame.height;
            setLayoutParams(lp);
        }
        normal.setCornerRadius(frame.cornerRadius);
        normal.setColor(frame.color);
    }
}
