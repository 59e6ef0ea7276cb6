/*
 * Drives a WaveAnimView through ObjectAnimators that set its waveShiftRatio and waterLevelRatio
 * properties by name, so renaming those setters breaks the animation without a compile error.
 * start shows the wave and plays one shared AnimatorSet, built on the first start and reused after
 * that; cancel stops the set but leaves the wave shown at its last level.
 */
package com.quavodor.school.modules.challenge.controller.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the wave of a WaveAnimView: the waves roll without end while the water rises from empty to
 * full in about the four seconds the user has to cancel publishing a score.
 */
public class WaveHelper {

    private static final long WAVE_SHIFT_DURATION = 1000;
    private static final long WATER_LEVEL_DURATION = 3800;

    private final WaveAnimView waveView;
    private AnimatorSet animatorSet;

    public WaveHelper(WaveAnimView waveView) {
        this.waveView = waveView;
    }

    public void start() {
        waveView.setShowWave(true);
        if (animatorSet == null) {
            animatorSet = createAnimatorSet();
        }
        animatorSet.start();
    }

    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    private AnimatorSet createAnimatorSet() {
        List<Animator> animators = new ArrayList<>();

        ObjectAnimator waveShiftAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        // A shift of 1 adds 2π to every sine angle in drawWave, so the jump from 1 back to 0 on
        // each repeat cannot be seen.
        waveShiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnimator.setDuration(WAVE_SHIFT_DURATION);
        waveShiftAnimator.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnimator);

        // The level runs only once, from empty to full, and slows as it nears the top.
        ObjectAnimator waterLevelAnimator = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, 1f);
        waterLevelAnimator.setDuration(WATER_LEVEL_DURATION);
        waterLevelAnimator.setInterpolator(new DecelerateInterpolator());
        animators.add(waterLevelAnimator);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }
}
