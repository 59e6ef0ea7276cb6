/*
 * Shows a test's syllabus as a pop-up screen, filling the name, duration, chapter, curriculum,
 * textbook and subject fields from string extras. The header shows the test name followed by "-
 * Syllabus", and the cancel view closes the screen. A logout broadcast also closes it, and every
 * resume sends a "test_syllabus" page-view tracking event.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.utils.CommonUtils;

public class SyllabusPopUpActivity extends AppCompatActivity {
	
	private BroadcastReceiver broadcastReceiver;
	private boolean bReceiversRegistered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		initialiseUI();
		registerReceivers();
	}
	
	private void initialiseUI() {
		setContentView(R.layout.s_syllabus_screen);
		String testname = getIntent().getStringExtra("testname");
		String duration = getIntent().getStringExtra("text_duration");
		String chaptername=getIntent().getStringExtra("text_chaptername");
		// The curriculum name is read under the key "text_curriculumnae".
		String curriculumname=getIntent().getStringExtra("text_curriculumnae");
		String textbookname=getIntent().getStringExtra("text_textbookname");
		String subjectname=getIntent().getStringExtra("text_subjectname");
		
		TextView headertext=(TextView)findViewById(R.id.name);
		TextView test_name = (TextView)findViewById(R.id.edit_testname);		
		TextView test_duration = (TextView)findViewById(R.id.edit_duration);
		TextView test_chaptername=(TextView)findViewById(R.id.edit_chaptername);
		TextView test_curriculumname=(TextView)findViewById(R.id.edit_curriculumname);
		TextView test_subjectname=(TextView)findViewById(R.id.edit_subjectname);
		TextView test_textbookname=(TextView)findViewById(R.id.edit_textbookname);
		View cancelset=(TextView)findViewById(R.id.cancel);
		
		
        
        test_name.setText(testname);
        // A missing test name makes the concatenation render "null- Syllabus".
        headertext.setText(testname+"- Syllabus");
        test_duration.setText(duration);
        test_chaptername.setText(chaptername);
        test_curriculumname.setText(curriculumname);
        test_textbookname.setText(textbookname);
        test_subjectname.setText(subjectname);
       
        cancelset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SyllabusPopUpActivity.this.finish();
			}
		});
        // Offline users get a grey header background.
        if(CommonUtils.isUserOffline()){
            findViewById(R.id.relatve_header).setBackgroundColor(Color.parseColor("#888888"));
        }
	}
	
	

	// Logout code
	
	private void unregisterReceivers() {
		// Guarded by the flag so a second call does nothing once the receiver has been
		// unregistered.
		if (bReceiversRegistered && broadcastReceiver  != null) {
			unregisterReceiver(broadcastReceiver);
			bReceiversRegistered = false;
			broadcastReceiver = null;
		}
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Runs on every resume, so returning to this screen sends another page view.
		InternalTrackingManager internalTrackingManager = InternalTrackingManager.getInstance();
		internalTrackingManager.sendInternalTracking(internalTrackingManager.getPageViewTrackingInstance("test_syllabus"));

	}
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		// Marked registered before the receiver is created and registered, so onDestroy will
		// unregister it.
		bReceiversRegistered = true;
		intentFilter
				.addAction("com.meritnaton.ACTION_LOGOUT");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				SyllabusPopUpActivity.this.finish();

			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		// Unregisters the logout receiver after the superclass teardown.
		super.onDestroy();
		unregisterReceivers();
		System.gc();

	}
	

}
