/*
 * Keeps an app-wide estimate of server time. A lazily created singleton starts from the device
 * clock and adds one second each second on a java.util.Timer thread. Once a server-time request
 * succeeds, the server's value replaces the counter. getCurrentTimeInMillis keeps sending that
 * request on each call until one succeeds. The success handler stores the value, tells the most
 * recently passed listener, then restarts the ticking so the next increment comes a full second
 * later.
 */
package com.quavodor.school.modules.dashboard;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.dashboard.model.data.ServerTimeData;
import com.quavodor.school.modules.dashboard.model.manager.DashboardManager;
import com.quavodor.school.modules.dashboard.model.parser.DashboardParser;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ServerTimerHelper implements OnAPIResponseListener {
    /**
     * Volatile so callers on other threads see the timer thread's increments; increments and the
     * server write both lock the instance.
     */
    private volatile long currentTimeInMillis = System.currentTimeMillis();
    private static ServerTimerHelper serverTimerHelper;
    private boolean isTimeFetchedFromServer = false;
    private Timer timer;
    private TimerTask timerTask;
    private OnServerTimeSyncListener onServerTimeSyncListener;

    private ServerTimerHelper() {
        // This task never runs: initTimer cancels it and schedules a new one.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                currentTimeInMillis = currentTimeInMillis + 1000;
            }
        };
        currentTimeInMillis = System.currentTimeMillis();
        isTimeFetchedFromServer = false;
        initTimer();
    }

    private void initTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (ServerTimerHelper.this) {
                    currentTimeInMillis = currentTimeInMillis + 1000;
                }
            }
        };
        // Fixed-rate from one second on, so the value advances in whole-second steps and reads
        // between ticks lag by up to just under a second.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Clearing the flag makes the next read request server time again; ticking resumes only
        // when that request succeeds, since only the success handler calls initTimer.
        isTimeFetchedFromServer = false;
    }

    public static ServerTimerHelper getInstance() {
        if (null == serverTimerHelper) {
            serverTimerHelper = new ServerTimerHelper();
        }
        return serverTimerHelper;
    }

    public long getCurrentTimeInMillis() {
        return getCurrentTimeInMillis(null);
    }

    /**
     * Each call replaces the stored listener, including with null through the no-argument form, so
     * only the last caller is notified. The value is returned immediately without waiting for the
     * server.
     */
    public long getCurrentTimeInMillis(OnServerTimeSyncListener onServerTimeSyncListener) {
        this.onServerTimeSyncListener = onServerTimeSyncListener;
        if (!isTimeFetchedFromServer) {
            DashboardManager manager = new DashboardManager(new DashboardParser(), this);
            manager.getCurrentTimeFromServer("get_server_time");
        }
        return currentTimeInMillis;
    }

    @Override
    public void onAPIResponse(AppData data, String method) {
        // Failures and other method names are ignored, as are the empty error callbacks below,
        // leaving the flag false so the next read retries.
        if (data != null && data.isSucceeded())
        {
            switch (method) {
                case "get_server_time":
                    ServerTimeData serverTimeData = (ServerTimeData) data.getData();
                    isTimeFetchedFromServer = true;
                    synchronized (this) {
                        currentTimeInMillis = serverTimeData.getTimeInMillis();
                    }
                    if (onServerTimeSyncListener != null) {
                        onServerTimeSyncListener.onTimeSync(currentTimeInMillis);
                    }
                    initTimer();
                    break;
            }
        }
    }

    @Override
    public void onInternalServerError(String errorCode, String method) {

    }

    @Override
    public void onAPIParsingException(JSONException exception, String method) {

    }

    public interface OnServerTimeSyncListener{
        public void onTimeSync(long timeInMillis);
    }
}
