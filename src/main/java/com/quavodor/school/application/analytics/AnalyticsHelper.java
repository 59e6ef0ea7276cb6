package com.quavodor.school.application.analytics;

import android.app.Activity;
import android.content.Context;

import com.quavodor.school.application.QuavodorApplication;

import java.lang.ref.WeakReference;

/**
 * Entry points the screens use for Google Analytics: a screen is registered while visible
 * (onStart/onStop) and events are sent as the user acts.
 */
public class AnalyticsHelper {

    private static WeakReference<Activity> currentScreen;

    public static void trackGAEvent(GAAnalytics analytics, GAEvent event, Context context) {
        // Nothing is sent before the application exists or without an event.
        if (analytics == null || event == null || QuavodorApplication.getInstance() == null)
            return;
        analytics.sendEvent(event);
    }

    public static void registerGA(Activity activity, String screenName) {
        if (activity == null || QuavodorApplication.getInstance() == null)
            return;
        currentScreen = new WeakReference<>(activity);
        new GAAnalytics().sendScreenView(screenName);
    }

    public static void UnregisterGA(Activity activity) {
        if (activity == null || QuavodorApplication.getInstance() == null)
            return;
        if (currentScreen == null || currentScreen.get() != activity)
            return;
        currentScreen = null;
        new GAAnalytics().clearScreen();
    }
}
