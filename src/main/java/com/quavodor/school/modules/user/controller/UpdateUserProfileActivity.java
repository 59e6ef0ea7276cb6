/*
 * Hides the activity title on creation. beginYourTask, a View click handler, runs a simulated task
 * on a background thread that counts progress to 100 in 100 ms steps. Each value goes to the
 * progress bar through a main-thread Handler, and a toast shows at the end. mTaskRunning blocks a
 * second run until the final posted runnable clears it.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;

public class UpdateUserProfileActivity extends ProfileBaseActivity {


	private ListView mList;

	private ProfileUpdateSchoolListViewAdapter mAdapter;

	private final String[] mSettingItems = { "Account Settings",
	"Privacy Settings" };

	private ProgressBar progressBar;
	private int progressStatus = 0;

	/**
	 * Created during construction on the main thread, so the runnables posted to it update views
	 * on the UI thread.
	 */
	private Handler myHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ProfileUtils.removeActivityTitle(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Static, so the counter is shared by every instance of this activity.
	 */
	private static int myProgress;
	private boolean mTaskRunning;
	public void beginYourTask(View view) {
		if (mTaskRunning) {
			return;
		}
		mTaskRunning = true;
		myProgress = 0;
		progressBar = (ProgressBar) findViewById(R.id.myProgress);
		progressBar.setMax(100);
		Runnable mySertice = new Runnable() {
			public void run() {
				// Each pass sleeps 100 ms and adds one, so reaching 100 takes about ten seconds.
				while (progressStatus < 100) {
					progressStatus = performTask();
					myHandler.post(new Runnable() {
						public void run() {
							progressBar.setProgress(progressStatus);
						}
					});
				}
				myHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), "Task Completed",
								Toast.LENGTH_SHORT).show();
						// Both counters are reset before the flag is cleared, so the next run
						// starts from 0.
						progressStatus = 0;
						myProgress = 0;
						mTaskRunning = false;
					}
				});
			}

			private int performTask() {
				try {
					
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Pre-increment returns the new value, so the first call turns 0 into 1.
				return ++myProgress;
			}
		};
		new Thread(mySertice).start();
	}
}
