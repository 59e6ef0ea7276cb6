/*
 * Draws a light full rim with a darker arc over it, whose sweep in degrees is the progress count.
 * incrementProgress and resetCount change the count under the object's lock and request a redraw
 * with postInvalidate, which works from any thread. onDraw reads the volatile count whenever the
 * frame is drawn on the UI thread.
 */
package com.quavodor.school.modules.user.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise one degree per incrementProgress(), up to a full circle. Progress may
 * be advanced from a background thread.
 */
public class ProfileProgressWheel extends View {

    private static final int FULL_CIRCLE = 360;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Degrees of arc shown, from 0 to 360. It is volatile so onDraw on the UI thread sees updates
     * made under the lock on other threads.
     */
    private volatile int progress;

    public ProfileProgressWheel(Context context) {
        this(context, null);
    }

    public ProfileProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 6dp stroke for both rings, converted to pixels by the screen density.
        float width = 6 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.DKGRAY);
    }

    public void setThemeColor(int color) {
        barPaint.setColor(color);
        postInvalidate();
    }

    public synchronized void incrementProgress() {
        // The count stays at a full circle however many more calls arrive.
        if (progress < FULL_CIRCLE) {
            progress++;
        }
        postInvalidate();
    }

    public synchronized void resetCount() {
        progress = 0;
        postInvalidate();
    }

    /**
     * 120dp across unless the layout sets a size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 120dp for wrap_content, shrinks it to an AT_MOST limit, and takes an
        // EXACTLY size as given.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets by half the stroke, because a stroke is centred on the oval's edge and would
        // otherwise be clipped at the view bounds.
        float inset = barPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, FULL_CIRCLE, false, rimPaint);
        // Starts at -90 degrees, which is twelve o'clock, and sweeps clockwise by progress
        // degrees, so 90 draws a quarter ring.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
