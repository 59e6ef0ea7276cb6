/*
 * Shows a test's name and duration, taken from the serialized TestListingData passed under
 * "syllabusdata", in the syllabus layout's text fields.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.quavodor.school.R;
import com.quavodor.school.modules.olympiad.model.TestListingData;

public class SyllabusActivity extends Activity {

	private EditText testname;
	private EditText duration;
	private EditText chaptername;
	private TestListingData testinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.s_syllabus_screen);	
		Bundle bundle = new Bundle();
		// The extras must be present and hold "syllabusdata"; otherwise the calls below fail on
		// null.
		bundle = getIntent().getExtras();
		testinfo = (TestListingData)bundle.getSerializable("syllabusdata");
		
		testname = (EditText)findViewById(R.id.edit_testname);
		duration = (EditText)findViewById(R.id.edit_duration);
		chaptername = (EditText)findViewById(R.id.edit_chaptername);
		
		testname.setText(testinfo.getTestname());
		duration.setText(testinfo.getDuration());
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onResume() {		
		super.onResume();
	}

}
