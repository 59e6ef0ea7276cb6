package com.quavodor.school.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text view that shrinks its text until it fits its width, never above the size last
 * set on it. Each time it changes its own size it tells the screen's listener, so a screen can
 * give a row of these views one common size.
 */
public class AutoFontFitTextView extends AppCompatTextView {

    public interface textSizeChangeListener {
        void setTextSize();
    }

    /**
     * One listener for all instances: the profile screen in front registers itself.
     */
    private static textSizeChangeListener listener;

    private float maxTextSize;
    private boolean fitting;

    public AutoFontFitTextView(Context context) {
        super(context);
        init();
    }

    public AutoFontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoFontFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMaxLines(1);
        maxTextSize = getTextSize();
    }

    public static void setTextSizeChangeListener(textSizeChangeListener textSizeChangeListener) {
        listener = textSizeChangeListener;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!fitting) {
            maxTextSize = getTextSize();
            refitText(getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(getWidth());
    }

    private void refitText(int viewWidth) {
        // Called from the TextView constructor too, before init has run.
        if (viewWidth <= 0 || maxTextSize <= 0) {
            return;
        }
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        String text = getText().toString();
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text) > availableWidth) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            fitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            fitting = false;
            if (listener != null) {
                listener.setTextSize();
            }
        }
    }
}
