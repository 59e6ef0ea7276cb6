/*
 * Keeps InternalTrackingManager's current screen set to the simple class name of the resumed
 * activity and clears it on pause, so events sent in between carry that name; the other callbacks
 * do nothing.
 */
package com.quavodor.school.application.analytics.mnAnalytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the internal tracking which screen is in front, so each event names the screen it was
 * sent from.
 */
public class MnActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        InternalTrackingManager.getInstance().setCurrentScreen(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The pausing activity passes its own name, so a screen that has already resumed and
        // replaced it is not cleared.
        InternalTrackingManager.getInstance().clearCurrentScreen(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
