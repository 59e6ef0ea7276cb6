// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics): keeps the user keys and the last logged exceptions; no server.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {

    private static final int MAX_KEPT = 50;
    private static final List<Throwable> loggedExceptions = new ArrayList<>();
    private static String userIdentifier;
    private static String userEmail;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static synchronized void logException(Throwable throwable) {
        if (loggedExceptions.size() == MAX_KEPT) {
            loggedExceptions.remove(0);
        }
        loggedExceptions.add(throwable);
    }

    public static synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(loggedExceptions);
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    public static String getUserName() {
        return userName;
    }
}
