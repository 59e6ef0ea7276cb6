package com.quavodor.school.modules.dashboard.model.data;

/**
 * The server clock as read from get_server_time; the server sends seconds since the epoch.
 */
public class ServerTimeData {

    private long timeInseconds;

    public ServerTimeData(long timeInseconds) {
        this.timeInseconds = timeInseconds;
    }

    public long getTimeInseconds() {
        return timeInseconds;
    }

    public long getTimeInMillis() {
        return timeInseconds * 1000L;
    }
}
