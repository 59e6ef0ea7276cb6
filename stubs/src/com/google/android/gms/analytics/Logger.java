// Stand-in for Google Analytics' Logger (com.google.android.gms.analytics.Logger): keeps the log level.
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel;

    Logger() {
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
