/*
 * JavaScript bridge for a WebView: its @JavascriptInterface methods let page script open a video
 * or an image in a native activity. Each tap is first logged as a GA event under the current page
 * category. It is then gated on network access or a valid offline user before the activity is
 * started. FLAG_ACTIVITY_NEW_TASK is added because the stored Context need not be an Activity. Ids
 * given to the five-argument constructor go into the analytics events; the one-argument
 * constructor leaves them at 0, and zero ids are left out of the WebEngage event.
 */
package com.quavodor.school.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

public class WebAppInterface {

	private Context mContext;
	int mSubjectId;
	int mTextBookId;
	int mChapterId;
	int sloId;

	public WebAppInterface(Context c) {
		mContext = c;
	}

	public WebAppInterface(Context c, int subjectId, int chapterId,
			int textBookId, int sloid) {
		this.mSubjectId = subjectId;
		this.mTextBookId = textBookId;
		this.mChapterId = chapterId;
		this.sloId = sloid;
		mContext = c;

	}

	/**
	 * Only a type equal to ".mp4", ignoring case, can play; every other type gets the flash toast.
	 */
	@JavascriptInterface
	public void showVideo(String vedioType, String videoContentPath) {
		CommonConstants.CURRENT_PAGE_CATEGORY mCurrentPageCategory = SharedPrefUtils
				.getCurrentPageType();
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(
				mCurrentPageCategory.toString(), "Content_Page",
				"Video Tap"), mContext);
		if (vedioType.equalsIgnoreCase(".mp4")) {
			// A valid offline user is let through even with no network, since VideoActivity can
			// play the file locally.
			if (OfflineUtils.isValidOfflineUser) {
				launchVideoActivity(videoContentPath);
			} else if(NetworkUtils.isConnected(mContext)){
				launchVideoActivity(videoContentPath);
			}else{
				Toast.makeText(
						mContext,
						"No Internet Access! Please check your network settings and try again.",
						Toast.LENGTH_LONG).show();	
			}
		} else {
			Toast.makeText(mContext, "Your device doesn't support flash videos",
					Toast.LENGTH_LONG).show();
		}
	}

	private void launchVideoActivity(String videoContentPath) {
		Bundle bundle = new Bundle();
		trackWebEngageEvent();
		Intent i = new Intent(mContext, VideoActivity.class);
		// The key must match the one VideoActivity reads. A String is Serializable, so getString
		// reads it back there.
		bundle.putSerializable("passedVideoPath", videoContentPath);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtras(bundle);
		mContext.startActivity(i);
		// Internal tracking is sent after the activity is started. It carries subject, textbook
		// and chapter ids but not the SLO id.
		InternalTrackingManager
				.getInstance()
				.sendInternalTracking(
						InternalTrackingManager
								.getInstance()
								.getOTypeSpecificTrackingInstance(
										"VIEW_VIDEO")
								.setSubjectId(mSubjectId)
								.setTextBookId(mTextBookId)
								.setChapterId(mChapterId));
	}

	private void trackWebEngageEvent() {
		// Builds the WebEngage payload. Course id, course name and grade id are always included;
		// the other ids only when set.
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("CourseId", QuavodorApplication.getInstance()
				.getCourseId());
		parameters
				.put("Course_Name", new AccountManager()
						.getCourseNameById(QuavodorApplication.getInstance()
								.getCourseId()));
		parameters.put("Grade_Id", QuavodorApplication.getInstance()
				.getLoggedInUserGradeId());
		// Zero counts as unset. For example, subject 0 with chapter 12 adds only "Chapter"=12.
		if (mSubjectId != 0) {
			parameters.put("SubjectId", mSubjectId);

		}
		if (mChapterId != 0) {
			parameters.put("Chapter", mChapterId);
		}
		if (mTextBookId != 0) {
			parameters.put("Textbook", mTextBookId);
		}
		if (sloId != 0) {
			parameters.put("Slo ID", sloId);
		}
		Utils.trackWebEngageEvent("Played a video", parameters);
	}

	/**
	 * Opens HtmlImageView with the tapped url under "passedimagePath". It is allowed when online
	 * or for a valid offline user; otherwise a no-internet toast is shown.
	 */
	@JavascriptInterface
	public void imagePath(String url) {
		CommonConstants.CURRENT_PAGE_CATEGORY mCurrentPageCategory = SharedPrefUtils
				.getCurrentPageType();
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(
				mCurrentPageCategory.toString(), "Content_Page",
				"Image Tap"), mContext);
		if (NetworkUtils.isConnected(mContext)
				|| OfflineUtils.isValidOfflineUser) {
			Intent intent = new Intent(mContext, HtmlImageView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("passedimagePath", url);
			mContext.startActivity(intent);

		} else {
			Toast.makeText(
					mContext,
					"No Internet Access! Please check your network settings and try again.",
					Toast.LENGTH_LONG).show();
		}

	}

}
