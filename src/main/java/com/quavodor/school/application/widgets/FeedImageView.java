package com.quavodor.school.application.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image view for images inside feed and question cards: it takes the full width it is
 * given and a height that keeps the image's proportions, but no more than the card's maximum
 * height (applyCustomMaxHeight).
 */
public class FeedImageView extends NetworkImageView {

    private int customMaxHeight = Integer.MAX_VALUE;

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applyCustomMaxHeight(int maxHeight) {
        customMaxHeight = maxHeight;
        requestLayout();
    }

    /**
     * A loaded image replaces the centred placeholder and is shown whole.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        setScaleType(ScaleType.FIT_CENTER);
        super.setImageBitmap(bm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        }
        setMeasuredDimension(width, Math.min(height, customMaxHeight));
    }
}
