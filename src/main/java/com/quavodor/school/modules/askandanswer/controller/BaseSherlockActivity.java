package com.quavodor.school.modules.askandanswer.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quavodor.school.R;

/**
 * Base activity that finishes itself when the logout broadcast arrives, from onCreate until
 * onDestroy.
 */
public class BaseSherlockActivity extends AppCompatActivity {

	private BroadcastReceiver broadcastReceiver;
	private boolean bReceiversRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceivers();
	}

	private void registerReceivers() {
		// This is needed as if we try to unregister receiver that is not
		// registered,
		// then an exception is caused
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");
		// Set before registering so that unregisterReceivers knows there is something to remove.
		bReceiversRegistered = true;

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// messages handled here
				finish();
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}

	private void unregisterReceivers() {
		// Unregistering twice throws IllegalArgumentException. The flag and the null check make
		// repeat calls do nothing.
		if (bReceiversRegistered) {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
				bReceiversRegistered = false;
				broadcastReceiver = null;
			}
		}
	}

	/**
	 * Sets the content view and makes the back button in the given view
	 * finish this activity.
	 */
	public void onSetContentView(int layoutResId, View mContentView) {
		// The back button is looked up in mContentView, not in the layout just set. That view must
		// contain back_btn_rl, or the listener call fails.
		setContentView(layoutResId);
		RelativeLayout backBtnRl = (RelativeLayout) mContentView
				.findViewById(R.id.back_btn_rl);
		backBtnRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
