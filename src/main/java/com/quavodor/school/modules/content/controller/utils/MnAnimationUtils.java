package com.quavodor.school.modules.content.controller.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

/**
 * Slides the "generate test" button in from and out to the bottom of the screen. The second
 * button is a copy that plays the movement while the real one is hidden.
 */
public class MnAnimationUtils {

    private static final long DURATION = 300;

    /**
     * Shows the button: the copy slides up from below, then the button itself appears.
     */
    public static void slideUp(final Button button, final Button animView) {
        animView.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, heightOf(button, animView), 0);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new EndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animView.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
            }
        });
        animView.startAnimation(animation);
    }

    /**
     * Hides the button: it disappears at once while the copy slides down out of sight.
     */
    public static void slidedown(final Button button, final Button animView) {
        if (button.getVisibility() != View.VISIBLE)
            return;
        button.setVisibility(View.GONE);
        animView.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, heightOf(button, animView));
        animation.setDuration(DURATION);
        animation.setAnimationListener(new EndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animView.setVisibility(View.GONE);
            }
        });
        animView.startAnimation(animation);
    }

    private static float heightOf(Button button, Button animView) {
        return Math.max(button.getHeight(), animView.getHeight());
    }

    private abstract static class EndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
