/*
 * Plays one video full screen from the "videoUrl" intent extra in a VideoView with a media
 * controller. Each request carries a fixed Referer header, sent through the header overload on
 * newer platforms and through a private field on older ones. A buffering dialog stays up until the
 * player is prepared. A playback error closes the dialog, finishes the activity and shows a toast.
 * onPause pauses playback, or stops it when the activity is finishing, and onClickRotate flips
 * between portrait and landscape.
 */
package com.quavodor.school.modules.onlinetution.controller;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SessionVideoActivity extends BaseActivity {

    private String TAG = SessionVideoActivity.class.getSimpleName();

    private VideoView videoView;
    private ProgressDialog dialog;

    /**
     * Read from the extras, with -1 when the key is absent.
     */
    private int sessionId;
    /**
     * Read from the intent, with -1 when the extra is absent.
     */
    private long studyTime = -1;


    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().
                getPageViewTrackingInstance("online_tuition_video"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // setContentView and even super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_video);
        // The dialog is cancelable, so the user can dismiss it before preparation ends; it is
        // shown at once and closed by onPrepared or onError.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Buffering....");
        dialog.show();
        videoView = (VideoView) findViewById(R.id.videoView);
        // Expects the launching intent to carry extras holding "videoUrl".
        Bundle b = getIntent().getExtras();
        String videoUrl = b.getString("videoUrl");
        sessionId = b.getInt("sessionId", -1);
        studyTime = getIntent().getLongExtra("studyTime",-1);
        MediaController vidControl = new MediaController(this);
        vidControl.setAnchorView(videoView);
        MLog.e(TAG, "path " + videoUrl);
        Uri video_url = Uri.parse(videoUrl);

        videoView.setMediaController(vidControl);
        // Header map passed with the media request; the only entry is the fixed Referer value.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer","http://www.videohost.example");
        // From API 21 the header overload of setVideoURI is public.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoView.setVideoURI(video_url, headers);
        }
        else {
            // Older VideoView has no header overload, so set the private headers field directly
            try {
                // setVideoURI sits inside the same try, so if the field lookup fails nothing is
                // set to play and the dialog stays up.
                Field header = VideoView.class.getDeclaredField("mHeaders");
                header.setAccessible(true);
                header.set(videoView, headers);
                videoView.setVideoURI(video_url);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Calling start before preparation makes VideoView record the request and begin once it is
        // ready; onPrepared also calls start.
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Close the progress bar and play the video
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                // Checked because the user may already have cancelled the cancelable dialog.
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        videoView
                .setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        SessionVideoActivity.this.finish();

                        Toast.makeText(SessionVideoActivity.this,
                                "Something went wrong..", Toast.LENGTH_LONG)
                                .show();
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call a completion listener.
                        return true;
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // When the activity is finishing, stopPlayback releases the player; otherwise it only
            // pauses, so playback can continue later.
            if (isFinishing()) {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog before the activity's window goes away, so the dialog is not left
        // attached to a destroyed window.
        if (dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests the opposite of the current orientation, so portrait asks for landscape and
     * landscape asks for portrait; any other orientation value changes nothing.
     */
    public void onClickRotate(View v) {
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:

        }
    }

}
