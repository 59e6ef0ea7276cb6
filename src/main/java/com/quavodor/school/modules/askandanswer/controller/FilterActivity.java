package com.quavodor.school.modules.askandanswer.controller;

import android.content.Intent;
import android.os.Bundle;

import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.ana.controller.activities.AnAFilterActivity;
import com.quavodor.school.modules.ana.model.data.AnAFilterData;

/**
 * The question filter of the ask-and-answer list and search screens. The choosing is done by
 * AnAFilterActivity; this screen hands its choice back as the int extras "boardId", "gradeId",
 * "subjectId" and "chapterId" with RESULT_OK. A filter that was reset or left comes back as
 * RESULT_CANCELED with no data.
 */
public class FilterActivity extends BaseActivity {

	private static final int REQUEST_FILTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, AnAFilterActivity.class), REQUEST_FILTER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_FILTER) {
			return;
		}
		AnAFilterData filterData = data != null ? (AnAFilterData) data.getParcelableExtra("anAFilterData") : null;
		if (resultCode == RESULT_OK && filterData != null && filterData.isFilterApplied()) {
			Intent result = new Intent();
			result.putExtra("boardId", filterData.getSelectedBoardId());
			result.putExtra("gradeId", filterData.getSelectedGradeId());
			result.putExtra("subjectId", filterData.getSelectedSubjectId());
			result.putExtra("chapterId", filterData.getSelectedChapterId());
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ana_filter"));
	}
}
