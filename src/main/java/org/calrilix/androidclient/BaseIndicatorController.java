/*
 * Holds the view an indicator draws into and forwards size queries and redraw requests to it;
 * setTarget must come before getWidth, getHeight or postInvalidate, which all use the target.
 */
package org.calrilix.androidclient;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.nineoldandroids.animation.Animator;

import java.util.List;

/**
 * Base of a loading indicator drawn into a target view: the subclass draws one frame in draw() and
 * starts the animators that move it in createAnimation(), which redraw through postInvalidate().
 */
public abstract class BaseIndicatorController {

    private View target;

    public void setTarget(View target) {
        this.target = target;
    }

    public int getWidth() {
        return target.getWidth();
    }

    public int getHeight() {
        return target.getHeight();
    }

    public void postInvalidate() {
        // postInvalidate lets animator callbacks on any thread ask the target for a new frame.
        target.postInvalidate();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimation();
}
