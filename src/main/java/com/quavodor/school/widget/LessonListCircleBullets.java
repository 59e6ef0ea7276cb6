/*
 * Draws one anti-aliased filled circle, centred in the view's padded area, in a colour that starts
 * light grey and is changed by setColor.
 */
package com.quavodor.school.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round bullet in front of a lesson in the lesson list, filled with the colour of the
 * lesson's progress.
 */
public class LessonListCircleBullets extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LessonListCircleBullets(Context context) {
        super(context);
        paint.setColor(Color.LTGRAY);
    }

    public LessonListCircleBullets(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.LTGRAY);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // Without invalidate, the old colour would stay until something else redraws the view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 40 by 30 inner area gives radius 15, centred 20 and 15 in from the padding,
        // so the circle fits the shorter side.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
    }
}
