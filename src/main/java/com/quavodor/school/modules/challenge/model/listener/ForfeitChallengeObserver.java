package com.quavodor.school.modules.challenge.model.listener;

import java.util.ArrayList;

/**
 * Tells the screen of a running challenge that it has to be given up, e.g. because the user opened
 * a challenge notification meanwhile.
 */
public class ForfeitChallengeObserver {

    public interface OnForfeitChallengeListener {
        void onForfeitChallenge(Object data);
    }

    private static ForfeitChallengeObserver sharedInstance;

    private final ArrayList<OnForfeitChallengeListener> listeners = new ArrayList<>();

    private ForfeitChallengeObserver() {
    }

    public static synchronized ForfeitChallengeObserver getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ForfeitChallengeObserver();
        }
        return sharedInstance;
    }

    public void addListener(OnForfeitChallengeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnForfeitChallengeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls every registered listener with data; a listener may remove itself while being called.
     */
    public void raiseNotification(Object data) {
        for (OnForfeitChallengeListener listener : new ArrayList<>(listeners)) {
            listener.onForfeitChallenge(data);
        }
    }
}
