/*
 * Draws a spinner of two concentric pairs of quarter arcs, the outer pair turning by degrees and
 * the inner pair by the same amount in reverse, both scaled by scaleFloat. createAnimation starts
 * two endless one-second ValueAnimators that write scaleFloat and degrees and call postInvalidate,
 * so draw reads fields the animator callbacks keep changing. Any exception thrown while drawing is
 * logged to Crashlytics instead of escaping.
 */
package org.calrilix.androidclient;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.crashlytics.android.Crashlytics;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class BallClipRotateMultipleIndicator extends BaseIndicatorController {

      
    /**
     * Scale factor for both arc pairs, starting at 1 so a draw before the animator runs is
     * unscaled.
     */
    float scaleFloat = 1f;
    /**
     * Rotation angle, 0 to 360, applied as is to the outer arcs and negated for the inner arcs.
     */
    float degrees;
    @Override
    public void draw(Canvas canvas, Paint paint) {

    try {



        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);

        // Half the bounds serves both as the centre to translate to and as the outer arc radius
        // before the inset.
        float circleWidth = getWidth() / 2;

        float circleHeight = getHeight() / 2;        

        // Saving and restoring returns the canvas to its untransformed state, so the inner arcs
        // get their own translate and the opposite rotation.
        canvas.save();
        canvas.translate(circleWidth,circleHeight);
        canvas.scale(scaleFloat, scaleFloat);
        canvas.rotate(degrees);

        float outerStartAngles[] = {135,-45};

        for (int j = 0; j < 2; j++) {
            float startAngle = outerStartAngles[j];
            // Inset 12 on every side, 90-degree sweeps from 135 and -45 give two opposite arcs,
            // 135 to 225 and -45 to 45.
            canvas.drawArc(new RectF(-circleWidth+12,-circleHeight+12,circleWidth-12,circleHeight-12), startAngle, 90, false, paint);
        }
        canvas.restore();

        canvas.translate(circleWidth,circleHeight);
        canvas.scale(scaleFloat, scaleFloat);
        canvas.rotate(-degrees);

        float innerStartAngles[] = {225,45};

        for (int j = 0; j < 2; j++) {
            float startAngle = innerStartAngles[j];
            // Inner bounds are the half sizes divided by 1.8, then inset 12: a half width of 50
            // gives about 27.8, so roughly 15.8 after the inset.
            canvas.drawArc(new RectF(-circleWidth/1.8f+12,-circleHeight/1.8f+12,circleWidth/1.8f-12,circleHeight/1.8f-12), startAngle, 90, false, paint);
        }



    } catch(Exception e) {
        Crashlytics.logException(e);
    }
    }

    @Override
    public List<Animator> createAnimation() {

        List<Animator> animators = new ArrayList<>();

        // Shrinks to 0.6 and back to 1 once per second, repeating forever.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f,
                0.6f, 1f);
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        scaleAnim.start();

        // One full turn per second; the 180 keyframe sits halfway.
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0,180,360);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        rotateAnim.start();

        // Both animators are already running when the list is returned.
        animators.add(scaleAnim);
        animators.add(rotateAnim);

        return animators;

    }

}
