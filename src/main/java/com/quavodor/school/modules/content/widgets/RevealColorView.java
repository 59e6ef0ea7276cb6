package com.quavodor.school.modules.content.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * A plain colour layer that can shrink away in a circle towards a point, used to close an
 * overlay with the colour of the button that closes it.
 */
public class RevealColorView extends View {

    public RevealColorView(Context context) {
        super(context);
    }

    public RevealColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the view with the colour, then shrinks it in a circle around (x, y), given in the
     * view's own coordinates, down to endRadius over the duration; the view is hidden at the end.
     */
    public void hide(int x, int y, int color, int endRadius, long duration,
            final Animator.AnimatorListener listener) {
        setBackgroundColor(color);
        setVisibility(View.VISIBLE);
        float startRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        Animator animator = ViewAnimationUtils.createCircularReveal(this, x, y, startRadius, endRadius);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.INVISIBLE);
                if (listener != null)
                    listener.onAnimationEnd(animation);
            }
        });
        animator.start();
    }
}
