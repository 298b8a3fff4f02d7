/*
 * Draws a like toggle as a heart-shaped Path and shows the liked flag as a filled or outlined
 * shape in one of two colours. A tap flips the flag, redraws, shrinks the view to 70% and animates
 * it back to full size in 250 ms, then reports the new state to the OnLikeListener if one is set.
 * setLiked changes only the flag and the drawing, with no animation and no callback. onSizeChanged
 * rebuilds the heart in a unit square and maps it into a square centred in the view, and onDraw
 * only picks the style and colour.
 */
package like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A like toggle drawn as its IconType (a heart): filled when liked, outlined when not. A tap flips
 * it, bounces it and calls liked or unLiked on its OnLikeListener; setLiked only changes what it
 * shows.
 */
public class LikeButton extends View {

    private static final int LIKED_COLOR = 0xFFE91E63;
    private static final int UNLIKED_COLOR = 0xFFBDBDBD;

    /**
     * One paint serves both states; its stroke width is also the inset that keeps the outline
     * inside the view.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path icon = new Path();
    private final IconType iconType = IconType.Heart;
    private boolean liked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2 dp converted to pixels, so on a density-3 screen it is 6 px.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The internal listener goes to the superclass; View keeps one click listener, so a
        // caller's later setOnClickListener replaces the toggle behaviour.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the callback, so liked and unLiked already see the new
                // state.
                liked = !liked;
                invalidate();
                // The bounce starts from 0.7 scale; animate() then grows both axes back to 1.
                setScaleX(0.7f);
                setScaleY(0.7f);
                animate().scaleX(1f).scaleY(1f).setDuration(250);
                if (likeListener != null) {
                    if (liked) {
                        likeListener.liked(LikeButton.this);
                    } else {
                        likeListener.unLiked(LikeButton.this);
                    }
                }
            }
        });
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 40 dp square; resolveSize keeps an exact spec and caps it under an
        // at-most spec.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt from unit coordinates on every size change, so earlier transforms
        // never compound.
        unitIcon(icon);
        float inset = paint.getStrokeWidth();
        // Example: w = h = 120 px, no padding, 6 px stroke gives side 120 - 12 = 108, and the
        // translate below is (120 - 108) / 2 = 6 on each axis.
        float side = Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        Matrix matrix = new Matrix();
        matrix.setScale(side, side);
        matrix.postTranslate((w - side) / 2f, (h - side) / 2f);
        icon.transform(matrix);
    }

    /** The icon's outline in a 1 by 1 square. The callers and layouts only use the heart. */
    private void unitIcon(Path path) {
        path.reset();
        if (iconType == IconType.Heart) {
            // Four cubic curves run from the top notch at (0.5, 0.3) round the left lobe to the
            // tip at (0.5, 0.95) and back up the right lobe.
            path.moveTo(0.5f, 0.3f);
            path.cubicTo(0.5f, 0.05f, 0f, 0.05f, 0f, 0.35f);
            path.cubicTo(0f, 0.6f, 0.3f, 0.75f, 0.5f, 0.95f);
            path.cubicTo(0.7f, 0.75f, 1f, 0.6f, 1f, 0.35f);
            path.cubicTo(1f, 0.05f, 0.5f, 0.05f, 0.5f, 0.3f);
            path.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colour and style are set on every draw because the paint is shared by both states.
        paint.setColor(liked ? LIKED_COLOR : UNLIKED_COLOR);
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(icon, paint);
    }
}
