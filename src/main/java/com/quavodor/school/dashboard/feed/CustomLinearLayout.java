/*
 * Row container that watches for horizontal flings over itself and its children and reports a
 * leftward fling to a SwipeListener, along with the row values stored by setParameters. Touches
 * still reach the children through super.dispatchTouchEvent. Every event is also fed to a
 * GestureDetector, whose result becomes the return value. setParameters must run before any left
 * fling, because the listener is called without a null check.
 */
package com.quavodor.school.dashboard.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.quavodor.school.dashboard.feed.model.Card;

public class CustomLinearLayout extends LinearLayout implements View.OnTouchListener{
    int position;
    AQuery aQuery;
    Card card;
    FeedAdapter.ViewHolder viewHolder;
    private final GestureDetector gestureDetector;
    SwipeListener swipeListener;
    boolean condition=false;

    public interface SwipeListener {

        public void leftSwipe(final AQuery aQuery, final FeedAdapter.ViewHolder viewHolder, final Card card, final int position, final View v);

    }
    /**
     * Stores the values that are passed back unchanged to leftSwipe; a later call replaces them.
     */
    public  void setParameters(AQuery aQuery, FeedAdapter.ViewHolder viewHolder, Card card, int position,SwipeListener swipeListener){

        this.aQuery=aQuery;
        this.viewHolder=viewHolder;
        this.card=card;
        this.position=position;
        this.swipeListener=swipeListener;


    }
    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One detector is created per view and kept for its lifetime, with GestureListener
        // deciding what counts as a fling.
        gestureDetector = new GestureDetector(context, new GestureListener());

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Cleared on every event and set to true only when a left fling is detected during this
        // dispatch.
        condition=false;

        System.out.println("on____dispatchh event called__starttt");
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("on____dispatchh event called__downnn");
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {

            System.out.println("on____dispatchh event uppp");

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            System.out.println("on____dispatchh event moveeeee");


        }
        // Children still receive the event through super, even though the value returned below
        // comes from the detector.
        boolean value=super.dispatchTouchEvent(ev);

        System.out.println("on____dispatchh event__enddddddsssssss=="+value);
        // The gesture detector's result decides whether the event is consumed
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * Claims down and move events and leaves up and all other actions unconsumed whenever this
     * view is used as a touch listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("on____touchhh event called__downnn");
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            System.out.println("on____touchh event uppp");
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            System.out.println("on____touchh event moveeeee");
            return true;
        }

        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Both thresholds are in pixels: distance in pixels and velocity in pixels per second.
         */
        private static final int SWIPE_DISTANCE_THRESHOLD = 100;

        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
            float distanceX = endEvent.getX() - startEvent.getX();
            float distanceY = endEvent.getY() - startEvent.getY();

            // Horizontal movement must exceed vertical movement and pass both thresholds. For
            // example, a start x of 300, an end x of 150, a vertical change of 20 and a velocityX
            // of -800 give distanceX=-150, which is a left swipe. A 60-pixel drag fails the
            // distance test.
            if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                // A right fling is only logged, but it still returns true, so it counts as
                // consumed.
                if (distanceX > 0) {
                    System.out.println("on____dispatchh___swing___righttt");
                    }
                 else {
                    condition=true;
                    swipeListener.leftSwipe(aQuery,viewHolder,card,position,CustomLinearLayout.this);
                    System.out.println("on____dispatchh___swing___lefttttttt");

                    }
                return true;
            }
            return false;
        }

        /**
         * Returning true on down lets the detector keep tracking the gesture so onFling can fire
         * later. It also makes dispatchTouchEvent return true for every ACTION_DOWN.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }


}
