/*
 * Gives each asking screen two ways to close. In onCreate it registers a receiver that finishes
 * the activity when the finish action is broadcast. The up arrow also finishes it. The receiver is
 * unregistered in onDestroy, so one broadcast closes every asking screen that is still open.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import com.quavodor.school.modules.askandanswer.AnaBaseActivity;

/**
 * The screens of asking (AskQuestionActivity, AskquestionSelectActivity): each closes on the up
 * arrow and when a posted question sends the finish broadcast (AnAUtils.sendBroadCast).
 */
public abstract class AskFlowActivity extends AnaBaseActivity {

	private BroadcastReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(finishReceiver, new IntentFilter("com.meritnaton.ACTION_FINISH"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering means a second pass through onDestroy skips the
		// unregister call.
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
