/*
 * Draws a progress value from 0 to 100 as a pill-shaped bar. A full-width track is painted first,
 * then a fill whose width is proportional to progress, both with a corner radius of half the
 * height. setProgress clamps the value and redraws. onMeasure gives a 12dp default height. Only
 * the fill colour can be changed; the track colour is fixed.
 */
package com.quavodor.school.modules.challenge.controller.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar from 0 to 100 with round ends, drawn over a light track.
 */
public class RoundedEdgeProgressBar extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Kept within 0 to MAX by setProgress; it starts at 0, which draws only the track.
     */
    private int progress;

    public RoundedEdgeProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundedEdgeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedEdgeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setColor(Color.GRAY);
    }

    public void setPrimaryProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0; invalidate then schedules a redraw.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Without an exact height the bar is 12dp high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses this default under wrap_content, and an exact or smaller limit from the
        // parent wins over it.
        int defaultHeight = (int) (12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // A radius of half the drawable height turns the rectangle ends into semicircles.
        float radius = (bottom - top) / 2f;

        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        if (progress > 0) {
            // The bar is never narrower than its height, so its ends stay round.
            float progressRight = left + (right - left) * progress / MAX;
            // For example, a 200px track at progress 3 gives a 6px fill, which is raised to 12px
            // when the bar is 12px high.
            rect.set(left, top, Math.max(progressRight, left + 2 * radius), bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
