/*
 * Runs Android CountDownTimers that show a remaining duration as hours, minutes and seconds. The
 * display is either three animated TextSwitchers or one TextView, and the class-end countdown has
 * no display at all. Every variant splits the millisecond duration the same way and shows the
 * starting value at once. It then recomputes on each one-second tick and posts the text to the UI
 * thread through the activity. The finish listeners are fields read only inside onFinish, so a
 * setter must run before the countdown ends to be notified. Each returned timer is already
 * started, and cancelling it is left to the caller.
 */
package com.quavodor.school.modules.dashboard;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;

public class CountDownTimerHelper {

    private BaseActivity activity;
    /**
     * Opaque ARGB gray for the TextViews that the switcher factory creates; the factory reads it
     * through getColor when each view is made, so a later change affects only views created
     * afterwards.
     */
    private int color = 0xff333333;
    private FinishUploadTimer finishUploadTimer;
    private FinishStartTimer finishStartTimer;
    private TimerFinishListener timerFinishListener;
    private LiveClassEndTimerFinishListener liveClassEndTimerFinishListener;

    public CountDownTimerHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The two setStartTimer overloads differ only by listener type: this one is called by
     * setTimerForTextView's finish with the class id, the FinishStartTimer one by setTimer's
     * finish.
     */
    public void setStartTimer(TimerFinishListener timerFinishListener) {
        this.timerFinishListener = timerFinishListener;
    }

    public void setLiveClassEndTimer(LiveClassEndTimerFinishListener liveClassEndTimerFinishListener) {
        this.liveClassEndTimerFinishListener = liveClassEndTimerFinishListener;
    }

    public void setUploadTimer(FinishUploadTimer uploadTimer) {
        this.finishUploadTimer = uploadTimer;
    }

    public void setStartTimer(FinishStartTimer startTimer) {
        this.finishStartTimer = startTimer;
    }

    /**
     * Sets up the slide animations first so that even the initial value is animated in, writes the
     * starting digits immediately instead of waiting a second for the first tick, then starts the
     * timer.
     */
    public CountDownTimer setTimer(long time, final TextSwitcher sec, final TextSwitcher minute, final TextSwitcher hour) {
        setTextViewAnimation(activity, hour);
        setTextViewAnimation(activity, minute);
        setTextViewAnimation(activity, sec);

        // Integer division drops partial seconds; for example 3725000 ms gives 3725 s, so secs =
        // 5, temp = 62, mins = 2 and hrs = 1.
        int secondsRemaining = (int) (time / 1000);
        int secs = secondsRemaining % 60;
        int temp = secondsRemaining / 60;
        int mins = temp % 60;
        int hrs = temp / 60;

        setTextWithAnimation(activity, hrs, hour);
        setTextWithAnimation(activity, mins, minute);
        setTextWithAnimation(activity, secs, sec);

        CountDownTimer timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long time) {

                int secondsRemaining = (int) (time / 1000);
                int secs = secondsRemaining % 60;
                int temp = secondsRemaining / 60;
                int mins = temp % 60;
                int hrs = temp / 60;

                // The hour switcher is rewritten only when minutes and seconds both read 59, just
                // after an hour has rolled over, and the minute switcher only when seconds wrap to
                // 59; e.g. 3599999 ms gives 59:59, refreshing all three, so unchanged digits don't
                // replay the slide animation.
                if (mins == 59 && secs == 59) {
                    setTextWithAnimation(activity, hrs, hour);
                }
                if (secs == 59) {
                    setTextWithAnimation(activity, mins, minute);
                }
                setTextWithAnimation(activity, secs, sec);
            }

            @Override
            public void onFinish() {
                // The upload listener takes precedence: when both are set, only
                // onUploadTimerFinish fires.
                if (finishUploadTimer != null) {
                    finishUploadTimer.onUploadTimerFinish();
                } else if (finishStartTimer != null) {
                    finishStartTimer.onStartTimerFinish();
                }

            }
        };
        timer.start();
        return timer;
    }

    /**
     * Pads to two digits, so 7 shows "07" and 42 shows "42"; negatives show "00" and values of 100
     * or more show in full. runOnUiThread runs the update at once when already on the UI thread
     * and otherwise posts it there.
     */
    private void setTextWithAnimation(BaseActivity activity, int time, final TextSwitcher timeSwitcher) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (time < 0) {
                    timeSwitcher.setText("00");
                } else if (time < 10) {
                    timeSwitcher.setText("0" + time);
                } else {
                    timeSwitcher.setText(time + "");
                }
            }
        });
    }

    /**
     * Shows the remaining time as one string: the first text uses "hh:mm:ss" with no spaces, while
     * each tick writes "hh: mm: ss" with a space after each colon. When the timer ends, the
     * TimerFinishListener gets the class id.
     */
    public CountDownTimer setTimerForTextView(long time, final TextView timeTextView, final int classId) {

        int secondsRemaining = (int) (time / 1000);
        int secs = secondsRemaining % 60;
        int temp = secondsRemaining / 60;
        int mins = temp % 60;
        int hrs = temp / 60;

        String hoursTxt = setText(activity, hrs, timeTextView);
        String minutesTxt = setText(activity, mins, timeTextView);
        String secondsTxt = setText(activity, secs, timeTextView);

        String timerString = hoursTxt + ":" + minutesTxt + ":" + secondsTxt;

        setTextViewData(activity, timerString, timeTextView);

        CountDownTimer timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long time) {

                int secondsRemaining = (int) (time / 1000);
                int secs = secondsRemaining % 60;
                int temp = secondsRemaining / 60;
                int mins = temp % 60;
                int hrs = temp / 60;

                String hoursTxt = setText(activity, hrs, timeTextView);
                String minutesTxt = setText(activity, mins, timeTextView);
                String secondsTxt = setText(activity, secs, timeTextView);

                String displayTime = hoursTxt + ": " + minutesTxt + ": " + secondsTxt;
                setTextViewData(activity, displayTime, timeTextView);

            }

            @Override
            public void onFinish() {

                if (timerFinishListener != null) {
                    timerFinishListener.onFinishTimer(classId);
                }
            }
        };
        timer.start();
        return timer;
    }

    private void setTextViewData(BaseActivity activity, String time, final TextView timeSwitcher) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                timeSwitcher.setText(time);
            }
        });
    }

    /**
     * Same padding rule as setTextWithAnimation but returns the string for the caller to join; for
     * example hrs 1, mins 2, secs 5 become "01", "02", "05".
     */
    private String setText(BaseActivity activity, int time, final TextView timeSwitcher) {
        if (time < 0) {
            return "00";
        } else if (time < 10) {
            return "0" + time;
        } else {
            return time + "";
        }
    }

    /**
     * Both animations move only vertically, in pixels, over 700 ms: new text slides up from 100 px
     * below, old text slides up 100 px out, and fill-after keeps the end positions.
     */
    private void setTextViewAnimation(final BaseActivity activity, TextSwitcher timerTextView) {
        Animation in = new TranslateAnimation(0, 0, 100, 0);
        in.setDuration(700);
        in.setFillAfter(true);

        timerTextView.setInAnimation(in);

        Animation out = new TranslateAnimation(0, 0, 0, -100);
        out.setDuration(700);
        out.setFillAfter(true);

        timerTextView.setOutAnimation(out);
        // The factory is installed only while the switcher has no children, because a ViewSwitcher
        // holds at most two views and setFactory adds both; this lets setTimer run again on the
        // same switchers.
        if (timerTextView.getChildCount() == 0) {
            timerTextView.removeAllViews();
            timerTextView.setFactory(new ViewSwitcher.ViewFactory() {

                public View makeView() {
                    TextView timerTextView = new TextView(activity);
                    timerTextView.setTextSize(18);
                    timerTextView.setTextColor(getColor());
                    return timerTextView;
                }
            });
        }
    }

    /**
     * Shows nothing: each tick only logs the remaining seconds with the class id, and the finish
     * tells the live-class-end listener the class id.
     */
    public CountDownTimer setClassEndTimerTic(long time, final int classId) {

        int secondsRemaining = (int) (time / 1000);
        int secs = secondsRemaining % 60;
        int temp = secondsRemaining / 60;
        int mins = temp % 60;
        int hrs = temp / 60;

        CountDownTimer timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long time) {

                int secondsRemaining = (int) (time / 1000);
                int secs = secondsRemaining % 60;
                int temp = secondsRemaining / 60;
                int mins = temp % 60;
                int hrs = temp / 60;

                MLog.d("onClassEnd", "secondsRemaining " + secondsRemaining + " classId " + classId);

            }

            @Override
            public void onFinish() {
                if (liveClassEndTimerFinishListener != null) {
                    liveClassEndTimerFinishListener.onClassEnd(classId);
                }

            }
        };
        timer.start();
        return timer;
    }

    public interface TimerFinishListener {
        void onFinishTimer(int classId);
    }

    public interface LiveClassEndTimerFinishListener {
        void onClassEnd(int classId);
    }

    public interface FinishUploadTimer {
        void onUploadTimerFinish();
    }

    public interface FinishStartTimer {
        void onStartTimerFinish();
    }

    /**
     * Read by the switcher factory when it creates each TextView.
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
