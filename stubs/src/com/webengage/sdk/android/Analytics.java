// Stand-in for WebEngage's Analytics (com.webengage.sdk.android.Analytics): keeps the current screen and the last events; no server.
package com.webengage.sdk.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Analytics {

    private static final int MAX_KEPT = 100;

    private final List<Event> events = new ArrayList<>();
    private String screenName;

    Analytics() {
    }

    public synchronized void screenNavigated(String screenName) {
        this.screenName = screenName;
    }

    public void track(String eventName) {
        track(eventName, Collections.<String, Object>emptyMap());
    }

    public synchronized void track(String eventName, Map<String, ? extends Object> attributes) {
        // The SDK sends events to its server; this stub sends none and keeps only the latest 100,
        // dropping the oldest.
        if (events.size() == MAX_KEPT) {
            events.remove(0);
        }
        events.add(new Event(eventName, attributes));
    }

    public synchronized String getScreenName() {
        return screenName;
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    /** One tracked event: its name and a copy of its attributes. */
    public static class Event {
        public final String name;
        public final Map<String, Object> attributes;

        Event(String name, Map<String, ? extends Object> attributes) {
            this.name = name;
            this.attributes = attributes == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(attributes);
        }

        @Override
        public String toString() {
            return name + attributes;
        }
    }
}
