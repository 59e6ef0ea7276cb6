/*
 * Draws a square ring gauge and moves it smoothly between values. setProgressWithAnimation runs a
 * decelerating one-second animator whose updates go through setProgress, which clamps and redraws.
 * onDraw then paints the translucent track and the arc from the stored progress, and setColor
 * recolours both paints at once.
 */
package com.quavodor.school.application.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A ring showing a percentage (0 to 100): a faint full ring with the progress arc drawn over it
 * clockwise from the top, in the colour given by setColor.
 */
public class CircleProgressBar extends View {

    private static final long ANIMATION_DURATION = 1000;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();
    private float progress;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Converts a 4 dp stroke to pixels, for example 8 px at density 2.0.
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
        foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(Color.DKGRAY);
    }

    public void setColor(int color) {
        foregroundPaint.setColor(color);
        // The track is the same colour at a quarter of its opacity.
        backgroundPaint.setColor(Color.argb(Color.alpha(color) / 4, Color.red(color), Color.green(color), Color.blue(color)));
        invalidate();
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    private void setProgress(float progress) {
        // For example, -5 becomes 0 and 120 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Animates the arc from its current value to the given one.
     */
    public void setProgressWithAnimation(Float progress) {
        // Starts from the stored, already clamped value, so a new call continues from wherever the
        // arc is drawn now.
        ValueAnimator animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Forces a square using the smaller side, so 300 by 200 becomes 200 by 200.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the stroke inside the view: an 8 px stroke in a
        // 200 px view uses the oval 4 to 196.
        float inset = foregroundPaint.getStrokeWidth() / 2;
        rectF.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(rectF, backgroundPaint);
        // -90 degrees is the top of the ring; a progress of 50 sweeps 180 degrees clockwise,
        // ending at the bottom.
        canvas.drawArc(rectF, -90, 360 * progress / 100, false, foregroundPaint);
    }
}
