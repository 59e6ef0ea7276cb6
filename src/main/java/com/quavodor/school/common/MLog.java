package com.quavodor.school.common;

import android.util.Log;

import com.quavodor.school.application.QuavodorApplication;

/**
 * The app's log: messages are written only in a debuggable build.
 */
public class MLog {

    public static void d(String tag, String message) {
        if (isEnabled()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (isEnabled()) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (isEnabled()) {
            Log.i(tag, String.valueOf(message));
        }
    }

    /**
     * Off until the application has started and read its debuggable flag.
     */
    private static boolean isEnabled() {
        QuavodorApplication application = QuavodorApplication.getInstance();
        return application != null && application.getDebuggingStatus();
    }
}
