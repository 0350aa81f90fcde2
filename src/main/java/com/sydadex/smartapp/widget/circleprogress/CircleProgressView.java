/*
 * A custom View that draws everything in onDraw from four Paints and one float value.
 * setValueAnimated posts to a main-looper Handler, which replaces any running ValueAnimator with a
 * new one starting from the current value. Each frame writes mValue and invalidates. The bar uses
 * the spin colour while an animator is running, so its colour depends on the animator state at
 * each draw. Every colour setter except setSpinBarColor redraws at once.
 */
package com.sydadex.smartapp.widget.circleprogress;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a faint rim, a bar whose sweep shows the value out of 100, and the value as
 * text with a "%" unit in the middle. setValueAnimated may be called from any thread; the
 * animation always runs on the main looper.
 */
public class CircleProgressView extends View {

    private static final float MAX_VALUE = 100f;

    /**
     * Bound to the main looper whatever thread built the view, so setValueAnimated touches
     * mAnimator and mValue only on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();

    private TimeInterpolator mValueInterpolator;
    private ValueAnimator mAnimator;
    private float mValue;
    private int mBarColor = Color.BLACK;
    /**
     * Colour of the bar while it moves towards a new value.
     */
    private int mSpinBarColor = Color.BLACK;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and scaled by density; 8 dp at density 2 is a 16 px stroke. attrs
        // is only passed to super, and no XML attributes are read.
        float density = getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(8 * density);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(8 * density);
        // A round cap adds half a stroke width past each end of the sweep.
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(32 * density);
        // Left-aligned because the unit is drawn starting at the right edge of the centred number.
        mUnitPaint.setTextAlign(Paint.Align.LEFT);
        mUnitPaint.setTextSize(14 * density);
    }

    public void setValueInterpolator(TimeInterpolator interpolator) {
        mValueInterpolator = interpolator;
    }

    /**
     * Animates from the shown value to the given one (clamped to 0..100) over the given time.
     */
    public void setValueAnimated(final float value, final long animationDuration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first stops two animators from writing mValue. The new animator
                // starts from wherever the old one stopped, so the ring does not jump.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                // Clamped to the range 0..100: 130 becomes 100 and −5 becomes 0.
                mAnimator = ValueAnimator.ofFloat(mValue, Math.max(0f, Math.min(MAX_VALUE, value)));
                mAnimator.setDuration(animationDuration);
                if (mValueInterpolator != null) {
                    mAnimator.setInterpolator(mValueInterpolator);
                }
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mValue = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                mAnimator.start();
            }
        });
    }

    /**
     * The bar takes the first colour given.
     */
    public void setBarColor(int... barColors) {
        // An empty argument list changes nothing, and any colours after the first are ignored.
        if (barColors.length > 0) {
            mBarColor = barColors[0];
            invalidate();
        }
    }

    public void setSpinBarColor(int color) {
        // Has no invalidate; it shows the next time the bar is drawn while an animator runs.
        mSpinBarColor = color;
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setUnitColor(int color) {
        mUnitPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        mRimPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets by half the stroke, since a stroke is centred on its path and would otherwise be
        // clipped at the edges.
        float half = mBarPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Example: width 300, height 200 and no padding give size 200, left (300 − 200) / 2 = 50
        // and top 0. With a 16 px stroke the bounds are 58, 8, 242, 192.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mCircleBounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);
        mBarPaint.setColor(mAnimator != null && mAnimator.isRunning() ? mSpinBarColor : mBarColor);
        // Starts at 12 o'clock (−90°) and sweeps clockwise; a value of 25 gives 90°.
        canvas.drawArc(mCircleBounds, -90, 360 * mValue / MAX_VALUE, false, mBarPaint);
        // The number is rounded, so 99.6 shows as 100.
        String text = String.valueOf(Math.round(mValue));
        // ascent is negative, so subtracting half of descent + ascent centres the glyphs on the
        // circle. Example: ascent −30 and descent 8 give centerY + 11.
        float baseline = mCircleBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(text, mCircleBounds.centerX(), baseline, mTextPaint);
        // x is the right edge of the centred number, and "%" shares its baseline.
        canvas.drawText("%", mCircleBounds.centerX() + mTextPaint.measureText(text) / 2, baseline, mUnitPaint);
    }
}
