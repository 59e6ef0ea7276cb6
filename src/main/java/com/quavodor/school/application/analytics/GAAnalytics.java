package com.quavodor.school.application.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavodor.school.application.QuavodorApplication;

/**
 * Sends events and screen views through the application's Google Analytics tracker.
 */
public class GAAnalytics {

    public void sendEvent(GAEvent event) {
        Tracker tracker = QuavodorApplication.getInstance().getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getAction())
                .setLabel(event.getLabel())
                .build());
    }

    public void sendScreenView(String screenName) {
        Tracker tracker = QuavodorApplication.getInstance().getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /** Later hits carry no screen name until the next screen view. */
    public void clearScreen() {
        QuavodorApplication.getInstance().getTracker().setScreenName(null);
    }
}
