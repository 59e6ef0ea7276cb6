/*
 * Draws a row of dots for a ViewPager and reports page changes to a listener. setViewPager
 * registers this view as the pager's page-change listener and reads its current item. onMeasure
 * and onDraw both size and place one dot per adapter page, filling the dot at currentPage. On each
 * selection the view redraws and passes the index along with the card position, AQuery and mongo
 * id it holds at that moment, so those setters must have run for the listener to receive them.
 */
package com.quavodor.school.dashboard.feed.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

/**
 * Dots under a feed card's pager, one per page, the current one filled. When the page changes it
 * tells its listener which card (position and first mongo id) it belongs to.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;
    private PageChangeListener pageChangeListener;
    private int cardPosition;
    private AQuery aQuery;
    private String mongoId;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius is 3 dp in pixels; at density 2 it is 6 px.
        radius = 3 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Outline width is 1 dp in pixels, e.g. 2 px at density 2.
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.GRAY);
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setCardPosition(int cardPosition) {
        this.cardPosition = cardPosition;
    }

    public void setaQuery(AQuery aQuery) {
        this.aQuery = aQuery;
    }

    public void setMongoId(String mongoId) {
        this.mongoId = mongoId;
    }

    /**
     * Starts on the pager's current page; a pager set again replaces the earlier one.
     */
    public void setViewPager(ViewPager pager) {
        // Unregistering from the old pager stops it from moving this indicator once a new pager is
        // set.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // The pager must be non-null, since it is dereferenced here.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // Layout is requested because the measured width depends on the new pager's page count.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width is count dots of diameter 2r plus count-1 gaps of 2r, plus padding and 1. With
        // count 3 and r 6 that gives 36 + 24 + 1 = 61. With count 0 the sum is -2r + 1, which is
        // negative, hence the clamp to 0 below.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Centres are 4r apart, one diameter plus one 2r gap, the same spacing onMeasure allows
        // for.
        float step = radius * 4;
        float total = (count - 1) * step;
        // Centres the row in the actual width. With count 3, r 6 and width 61, total is 48 and
        // startX is 6.5, giving centres at 6.5, 30.5 and 54.5.
        float startX = (getWidth() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * step;
            if (i == currentPage) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            } else {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.pageSelected(position, cardPosition, aQuery, mongoId);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface PageChangeListener {
        void pageSelected(int index, int cardPosition, AQuery aq, String mongoId);
    }
}
