/*
 * Lays out a ViewPager narrower than itself and centred, with child clipping turned off on both so
 * neighbouring pages draw beside the current one. Touches that reach this container's own
 * onTouchEvent are shifted and forwarded to the pager, so a drag that starts beside the pager
 * still scrolls it.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Holds a narrower ViewPager whose side pages stay visible around the centred one; touches on
 * the side pages are passed to the pager.
 */
public class PagerContainer1 extends FrameLayout {

    private final ViewPager viewPager;
    private final Point center = new Point();
    private final Point initialTouch = new Point();

    public PagerContainer1(Context context) {
        this(context, null);
    }

    public PagerContainer1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        viewPager.setClipChildren(false);
        // 220 dp converted to pixels: at density 2.0 the pager is 440 px wide.
        int pageWidth = (int) (220 * getResources().getDisplayMetrics().density);
        addView(viewPager, new LayoutParams(pageWidth, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centre of this container, the point every forwarded gesture is moved to.
        center.set(w / 2, h / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position fixes one offset for the whole gesture, and the case falls
                // through so the down event is shifted as well.
                initialTouch.set((int) ev.getX(), (int) ev.getY());
                // fall through
            default:
                // With a 1080×600 container the centre is (540, 300). A down at (100, 320) shifts
                // every event by (440, −20), so a move to (160, 320) reaches the pager as (600,
                // 300), keeping the 60 px drag.
                ev.offsetLocation(center.x - initialTouch.x, center.y - initialTouch.y);
                break;
        }
        // The pager's return value tells the framework whether this container consumed the event.
        return viewPager.dispatchTouchEvent(ev);
    }
}
