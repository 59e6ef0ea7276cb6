package com.quavodor.school.common;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.controller.CUtils;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;

public class VideoActivity extends BaseActivity {
	private VideoView videoView;
	private View actionBarView;
	private ActionBar mActionBar;
	protected static final String TAG = "VideoActivity";
	MediaController mediaController;
	private String path = null;
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flags are set before super.onCreate and
		// setContentView, because requestWindowFeature must be called before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_video);
		
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage("Buffering....");
		dialog.show();
		
		videoView = (VideoView) findViewById(R.id.videoView);
		path = getIntent().getExtras().getString("passedVideoPath");
		if(!TextUtils.isEmpty(path) && (path.contains("http://") || path.contains("https://"))){
			playVideo();
		} else if(OfflineUtils.validateUser()){
			dialog.setMessage("Processing....");
			new VideoLoaderTask().execute(path);
		}
	}

	private void playVideo() {
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		MLog.e("DEBUG123-VideoActivity", "path " + path);
		Uri uri = Uri.parse(path);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(uri);
		// start is called here and again in onPrepared; the prepared callback is also what
		// dismisses the buffering dialog on the streaming path.
		videoView.start();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Any playback error closes the player and shows a toast. Returning true marks the
				// error as handled, so MediaPlayer does not go on to call a completion listener.
				finish();
				Toast.makeText(VideoActivity.this, "Something went wrong..", Toast.LENGTH_LONG).show();
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		if (videoView != null) {
			// When the activity is finishing, playback is stopped outright; otherwise it is only
			// paused so it can resume.
			if (isFinishing()) {
				if (videoView.isPlaying()) {
					videoView.stopPlayback();
				}
			} else {
				if(videoView.isPlaying()){
					videoView.pause();
				}
			}
		}
		super.onPause();
	}

	@Override
	public void sendInternalPageView() {

	}

	@Override
	protected void onStop(){
		super.onStop();
		// Finishing in onStop means the player never survives in the background; leaving the
		// screen ends it and it must be relaunched.
		finish();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The dialog is dismissed here so its window does not outlive the activity.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Requests the opposite of the current orientation, portrait to landscape or landscape to
	 * portrait; an undefined orientation leaves it unchanged.
	 */
	public void onClickRotate(View v) {
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			default:
				break;
		}
	}

	private class VideoLoaderTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... param) {
			String filePath = param[0];
			// The result of dMf replaces path. A null or empty result ends the task early, and
			// onPostExecute then reports "Video not found".
			path = CUtils.getInstance().dMf(path, path);
			if(TextUtils.isEmpty(path)) {
				return null;
			}
			path = "file://" + path.replace(FileManager.FileType.MNPOC,"");
			path = path.replace(FileManager.FileType.MNPOC,""); 
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. The dialog is dismissed before either the toast or playVideo,
			// so offline playback starts without a buffering dialog.
			if( dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if(TextUtils.isEmpty(path)) {
				showShortToast("Video not found");
				finish();
				return;
			}
			playVideo();
		}
	}
	
}
