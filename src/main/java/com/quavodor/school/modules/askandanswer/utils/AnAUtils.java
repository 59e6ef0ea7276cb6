/*
 * Static helpers for the ask-and-answer screens. They read filter ids from intent extras, fill
 * question rows (user image, answer count, asked-in line, add-answer button), parse question
 * links, size and rotate picked images, and share question links. Static fields carry state
 * between a list screen and the question screen it opens. openQuestionDetailActivity records the
 * list, row position, question and attempt count. removeFlagedObject, called later with the list
 * view, then removes or updates that row and clears the state. addAnswerButtonClick likewise
 * stores its question so notify_List_Adapter_On_Add_Answer can raise that question's count by one.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.costum.android.widget.LoadMoreListView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.AskandAnswerActivity;
import com.quavodor.school.modules.askandanswer.controller.FilterParentAdapter;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AnAUtils {
	/**
	 * Row index recorded by openQuestionDetailActivity; -1 means nothing is pending, and
	 * removeFlagedObject does nothing while it is -1.
	 */
	public static int removeLocation = -1;
	public static final int ANSWER_LIMIT = 20;
	public static final int QUESTION_LIMIT = 15;
	public static final String SEARCH = "search";
	public static final String ASK_ANSWER_SCREEN_KEY = "ask_ans";
	/**
	 * List handed to openQuestionDetailActivity; removeFlagedObject removes the entry at
	 * removeLocation from it.
	 */
	private static List<AskandAnswerExpertQuestionList> list;
	/**
	 * Question last opened through openQuestionDetailActivity; its answer count can be overwritten
	 * from NUMBER_OF_ANSWERS in removeFlagedObject.
	 */
	private static InitListener initListener3;
	/**
	 * Question whose add-answer button was last clicked; notify_List_Adapter_On_Add_Answer
	 * dereferences it, so that call needs a prior click.
	 */
	private static InitListener initListener2;
	/**
	 * Answer count captured when setCommentTextData runs inside a QuestionScreenActivity; an empty
	 * string means there is no count to copy back.
	 */
	private static String NUMBER_OF_ANSWERS = "";
	/**
	 * Number of comma-separated entries in the opened question's in-app attempts; stays -1 until a
	 * non-null value has been parsed.
	 */
	private static int noOfInappAttempt = -1;
	/**
	 * Added to noOfInappAttempt in removeFlagedObject; a sum of 3 or more removes the row, e.g. 2
	 * attempts plus 1 gives 3.
	 */
	public static int questionScreenQuestionFlaged = -1;
	public static boolean isClosed = false;
	/**
	 * Fallback used by getMaxImageSize when the GL texture limit reads as 0.
	 */
	private static final int SIZE_DEFAULT = 1048;
	/**
	 * Upper cap on the texture limit, so large GL limits still yield at most this size.
	 */
	private static final int SIZE_LIMIT = 2096;

	/**
	 * Missing keys give 0. On the "search" path a non-numeric string makes parseInt throw
	 * NumberFormatException.
	 */
	public static FilterUtils setFilterData(int boardId, int gradeId,
			Intent intent, Context context, AQuery aQuery, String moduleStatus,
			int imageView, String tagFilter, int listResourceId,
			FilterParentAdapter filterAdapter, String subjectRcooseType) {
		// Switches the filter icon to its blue drawable before the filter is built.
		aQuery.id(imageView).image(R.drawable.filter_blue);
		int curiculumId;
		int gradeIdd;
		int subjectIdd ;
		int chapterIdd;
		Bundle bundle = intent.getExtras();
		// Search screens pass the ids as strings, other screens as ints, so the wrong getter would
		// return the default 0.
		if (subjectRcooseType != null
				&& subjectRcooseType.equalsIgnoreCase("search")) {
			curiculumId = Integer.parseInt(bundle.getString("boardId", "0"));
			gradeIdd = Integer.parseInt(bundle.getString("gradeId", "0"));
			subjectIdd = Integer.parseInt(bundle.getString("subjectId", "0"));
			chapterIdd = Integer.parseInt(bundle.getString("chapterId", "0"));
		} else {
			curiculumId = bundle.getInt("boardId", 0);
			gradeIdd = bundle.getInt("gradeId", 0);
			subjectIdd = bundle.getInt("subjectId", 0);
			chapterIdd = bundle.getInt("chapterId", 0);
		}
		// Order is board, grade, subject, chapter, the same order getBundle reads from its input
		// array.
		int array[] = { curiculumId, gradeIdd, subjectIdd, chapterIdd };
		System.out.println("curiculumId=Filter==" + curiculumId + "gradeId=="
				+ gradeIdd + "subjectid=" + subjectIdd + "chapterIdd=="
				+ chapterIdd);

		return new FilterUtils(context, aQuery, array,
				moduleStatus, filterAdapter, tagFilter, listResourceId);
	}

	/**
	 * onReceive casts its context to Activity, so the context registered here must be an Activity.
	 * The returned receiver is what the caller passes to unregisterReceiver.
	 */
	public static BroadcastReceiver registerReceivers(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.meritnaton.ACTION_FINISH");
		BroadcastReceiver finishListener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				((Activity) context).finish();
			}
		};
		context.registerReceiver(finishListener, intentFilter);
		return finishListener;
	}

	/**
	 * Broadcasts the same action that registerReceivers listens for, so every screen registered
	 * that way finishes.
	 */
	public static void sendBroadCast(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.meritnaton.ACTION_FINISH");
		context.sendBroadcast(intent);
	}

	/**
	 * A null or non-numeric string throws NumberFormatException.
	 */
	public static int convertStringToInt(String string) {
		return Integer.parseInt(string);
	}

	/**
	 * Only mode 2 shows the layout; modes 0, 1 and 3 hide it; any other value leaves it unchanged.
	 */
	public static void setViewVisibility(AQuery aQuery, int mode) {
		switch (mode) {
		case 0:
			aQuery.id(R.id.qaLayoutId).gone();
			break;
		case 1:
			aQuery.id(R.id.qaLayoutId).gone();
			break;
		case 3:
			aQuery.id(R.id.qaLayoutId).gone();
			break;
		case 2:
			aQuery.id(R.id.qaLayoutId).visible();
			break;
		default:
			break;
		}
	}

	public static void setUserImage(int imageView, AQuery aQuery,
			final AskandAnswerUserData askandAnswerUserData,
			final int position, final Context context) {
		// Loads with memory and file caching, no target width, and the default drawable as
		// fallback. The callback overrides AQuery's default, so it must set the bitmap itself.
		aQuery.id(imageView).image(
				askandAnswerUserData.getUserImageUrl(), true, true, 0,
				R.drawable.default_image, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv, Bitmap image, AjaxStatus status) {
						if(position == 0)
							MLog.d("DEBUG123-", "imageee_urll===" + url+"bitmap=="+image+"namee1=="+askandAnswerUserData.getUserFullName() );
						iv.setImageBitmap(image);
					}
				});
		aQuery.id(imageView).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The user id is narrowed to int for the profile lookup.
				ProfileUtils.goToOtherUsersProfile(context, (int) askandAnswerUserData.getId());
			}
		});
	}

	/**
	 * Each quote gets a backslash before it, each backslash is doubled, and newlines are dropped.
	 * For example, "it's" followed by a newline becomes it\'s, and a single \ becomes \\.
	 */
	public static String doubleEscapeTeX(String s) {
		String r = "";
		int i;
		for (i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\'')
				r += "\\";
			if (s.charAt(i) != '\n')
				r += s.charAt(i);
			if (s.charAt(i) == '\\')
				r += "\\";
		}
		return r;
	}

	public static String getUserId() {
		if (QuavodorApplication.getInstance().getNewProfileData() == null) {
			// "-1" stands in for the id when no profile is loaded.
			return "-1";
		}
		return String.valueOf(QuavodorApplication.getInstance()
				.getNewProfileData().getUserId());
	}

	/**
	 * The new count is the stored count plus one (see setAnswers). The list must have a header or
	 * footer, so its adapter is a HeaderViewListAdapter wrapping an ArrayAdapter; otherwise the
	 * cast fails.
	 */
	public static void notify_List_Adapter_On_Add_Answer(ListView listview) {
		initListener2.setNoOfAnswers(String.valueOf(setAnswers(initListener2)));
		((ArrayAdapter) ((HeaderViewListAdapter) listview.getAdapter())
				.getWrappedAdapter()).notifyDataSetChanged();
	}

	/**
	 * The footer view is kept in the list view's tag; with no tag this does nothing.
	 */
	public static void removeListFooterView(ListView listview) {
		if (listview.getTag() != null) {
			View view = (View) listview.getTag();
			view.setVisibility(View.GONE);
			listview.removeFooterView(view);
		}
	}

	/**
	 * Counterpart of removeListFooterView; it re-adds the same tagged view, so calls should
	 * alternate to avoid adding it twice.
	 */
	public static void addListFooterView(ListView listview) {
		if (listview.getTag() != null) {
			View view = (View) listview.getTag();
			view.setVisibility(View.VISIBLE);
			listview.addFooterView(view);
		}
	}

	/**
	 * Only one branch runs, in priority order: remove the row when attempts plus flags reach 3;
	 * else remove it when the screen was closed; else copy back a captured answer count. With both
	 * counters at -1 the sum is -2, so the first branch cannot fire.
	 */
	public static void removeFlagedObject(ListView listview) {
		if (list != null && initListener3 != null && removeLocation != -1) {
			MLog.d("DEBUG123-","question_screen__question_id___openQuestionDetailActivity==removeObjjjj__sizee=="+ list.size());
			if ((noOfInappAttempt + questionScreenQuestionFlaged >= 3)) {
				list.remove(removeLocation);
				((ArrayAdapter) ((HeaderViewListAdapter) listview.getAdapter())
						.getWrappedAdapter()).notifyDataSetChanged();
			} else if (isClosed) {
				isClosed = false;
				list.remove(removeLocation);
				((ArrayAdapter) ((HeaderViewListAdapter) listview.getAdapter())
						.getWrappedAdapter()).notifyDataSetChanged();
			} else if (!NUMBER_OF_ANSWERS.equalsIgnoreCase("")) {
				initListener3.setNoOfAnswers(NUMBER_OF_ANSWERS);
				((ArrayAdapter) ((HeaderViewListAdapter) listview.getAdapter())
						.getWrappedAdapter()).notifyDataSetChanged();
			}
			// The shared state is cleared whether or not a branch fired, so each opening is
			// handled once.
			list = null;
			initListener3 = null;
			removeLocation = -1;
			NUMBER_OF_ANSWERS = "";
			isClosed = false;
			questionScreenQuestionFlaged = -1;
		}
	}

	/**
	 * "a,b,c" gives 3 attempts and "a" gives 1. An empty string has no comma and also gives 1. A
	 * null value or "null" leaves the previous count in place.
	 */
	public static void openQuestionDetailActivity(Context context,
			InitListener initListener,
			List<AskandAnswerExpertQuestionList> mlist, int position) {
		String noOfInappAttempts = initListener.getNoOfInappAttempt();
		if (noOfInappAttempts != null
				&& !noOfInappAttempts.equalsIgnoreCase("null")) {
			if (noOfInappAttempts.contains(",")) {
				noOfInappAttempt = noOfInappAttempts.split(",").length;
			} else {
				noOfInappAttempt = 1;
			}
		}
		// These are stored before the screen opens so a later removeFlagedObject call can act on
		// this row.
		removeLocation = position;
		initListener3 = initListener;
		list = mlist;
		CommonUtils.openActivity(context, initListener.getId(),
				QuestionScreenActivity.class, false, null, 1);
	}

	/**
	 * Returns the stored count plus one, e.g. "5" gives 6. A null or unparsable count falls back
	 * to 1.
	 */
	public static int setAnswers(InitListener initListener) {
		int answers = 1;
		try {
			answers += Integer.parseInt(initListener.getNoOfAnswers());
		} catch (Exception e) {

			e.printStackTrace();
		}
		return answers;
	}

	public static void setQuestionDetailHeaderDividerView(AQuery aQuery,
			String AA_SCREEN) {

		// Only the question screen has this divider. It is hidden when the count label reads
		// NO_ANSWERS, because no answers follow the header.
		if (AA_SCREEN.equalsIgnoreCase("question_screen")) {
			String commentsCount = aQuery.id(R.id.commentId).getText()
					.toString();
			if (commentsCount != null) {
				if (commentsCount.equalsIgnoreCase(CommonConstants.NO_ANSWERS)) {
					aQuery.id(R.id.header_dividerView).gone();

				} else {
					aQuery.id(R.id.header_dividerView).visible();
				}
			}
		}

	}

	public static void setCommentTextData(
			AQuery aQuery,
			final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,
			final Context context, String screenName,
			final List<AskandAnswerExpertQuestionList> mList,
			final int position,
			final AskandAnswerUserData askandAnswerUserData) {
		aQuery.id(R.id.addanswerLayoutId).visible();
		// On the similar-questions screen the add-answer button's visibility and click handler are
		// left untouched.
		if (!screenName.equalsIgnoreCase("similar_questionss")) {
			if (screenName.equalsIgnoreCase("myQuestion")
					|| screenName.equalsIgnoreCase("filter_search")) {
				aQuery.id(R.id.addanswerButtonId).gone();
			} else {
				// Questions with expert seal "1" get no add-answer button.
				if (askandAnswerExpertQuestionData.getExpertSeal()
						.equalsIgnoreCase(String.valueOf(1))) {
					aQuery.id(R.id.addanswerButtonId).gone();
				} else {
					aQuery.id(R.id.addanswerButtonId).visible();
				}
			}
			addAnswerButtonClick(aQuery, askandAnswerExpertQuestionData,
					context, askandAnswerUserData);
		}

		String numberOfComments = null;
		try {
			int no_of_comments = Integer
					.parseInt(askandAnswerExpertQuestionData.getNoOfAnswers());
			// 1 gives "1 Answer", 3 gives "3 Answers". Zero, negative or unparsable counts, null
			// included, show NO_ANSWERS.
			if (no_of_comments > 0) {
				if (no_of_comments == 1) {
					numberOfComments = no_of_comments + " Answer";
				} else {
					numberOfComments = no_of_comments + " Answers";
				}

				aQuery.id(R.id.commentId).textColor(context
						.getResources().getColor(R.color.answers_none));

				// The count is broadcast only when it is positive.
				Intent broadCastIntent = new Intent();
				broadCastIntent.setAction("com.quavodor.noumberofComments");
				broadCastIntent.putExtra("numberOfComments", numberOfComments);
				context.sendBroadcast(broadCastIntent);

			} else {
				numberOfComments = CommonConstants.NO_ANSWERS;

				aQuery.id(R.id.commentId).textColor(
						context.getResources().getColor(R.color.answers_some));
			}
		} catch (NumberFormatException e) {
			numberOfComments = CommonConstants.NO_ANSWERS;
			aQuery.id(R.id.commentId).textColor(context
					.getResources().getColor(R.color.answers_some));
		}

		aQuery.id(R.id.commentId).text(numberOfComments);
		MLog.e("DEBUG123-",
				"number of comments" + aQuery.id(R.id.commentId).getText());
		// Inside the question screen the label colour is replaced, and the raw count is kept for
		// removeFlagedObject.
		if (context instanceof QuestionScreenActivity) {
			aQuery.id(R.id.commentId)
					.getTextView()
					.setTextColor(
							context.getResources().getColor(
									R.color.chapter_list_view_font));
			NUMBER_OF_ANSWERS = askandAnswerExpertQuestionData.getNoOfAnswers();
		}
		setQuestionDetailHeaderDividerView(aQuery, screenName);
		// Comparing the shown label covers both a zero count and a parse failure; no-answer rows
		// get no click handler.
		if (aQuery.id(R.id.commentId).getText().toString()
				.equalsIgnoreCase(CommonConstants.NO_ANSWERS)) {
			return;
		}
		// On the question screen the question is already open, so the label stays unclickable.
		if (!screenName.equalsIgnoreCase("question_screen")) {
			aQuery.id(R.id.commentId).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openQuestionDetailActivity(context,
							askandAnswerExpertQuestionData, mList, position);
				}
			});
		}
	}

	/**
	 * Thin wrapper that sends one analytics event built from the three strings.
	 */
	public static void setGAEvent(String category, String action, String lable,
			Context context) {
		AnalyticsHelper
				.trackGAEvent(
						new GAAnalytics(),
						new GAEvent(category, action, lable), context);
	}

	public static void addAnswerButtonClick(
			AQuery aQuery,
			final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,
			final Context context,
			final AskandAnswerUserData askandAnswerUserData) {
		aQuery.id(R.id.addanswerButtonId)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The analytics category depends on the hosting screen; other contexts
						// send no event.
						if (context instanceof AskandAnswerActivity) {
							AnalyticsHelper.trackGAEvent(
									new GAAnalytics(),
									new GAEvent(
											GAConstants.CATEGORY_ANA_OPEN_QUESTIONS,
											GAConstants.ACTION_ANA_FEED,
											GAConstants.LABEL_ANA_ADD_ANSWER),
									context);
						} else if (context instanceof QuestionScreenActivity) {
							setGAEvent(
									GAConstants.CATEGORY_ANA_QUESTION_SCREEN,
									GAConstants.ACTION_ANA_FEED,
									GAConstants.LABEL_ANA_ADD_ANSWER, context);
						}
						Bundle bundle = new Bundle();
						// Stored so notify_List_Adapter_On_Add_Answer can later raise this
						// question's count.
						initListener2=askandAnswerExpertQuestionData;
						bundle.putString("questionId_addanswer",
								askandAnswerExpertQuestionData.getId());
						bundle.putString("first_name",
								askandAnswerUserData.getFirstName());
						bundle.putString("last_name",
								askandAnswerUserData.getLastName());
						bundle.putString("question_data",
								askandAnswerExpertQuestionData.getHtml());
						// The "ask_ans" key, the same value as ASK_ANSWER_SCREEN_KEY, tells
						// AskQuestionActivity to act as an add-answer form.
						bundle.putString("ask_ans", "add_answer");
						CommonUtils.openActivity(context, "Add Answer",
								AskQuestionActivity.class, true, bundle, 2);
					}
				});
	}

	public static void setTextViewLinkClickListener(TextView tv, Context context) {
		// The context must be set before autoLink runs, since LinkUtils keeps it statically.
		LinkUtils.setContext(context);
		LinkUtils.autoLink(tv, null);
	}

	/**
	 * Only LoadMoreListView has a load-more state to end; other list views are left alone.
	 */
	public static void listLoadMoreComplete(ListView listView) {
		if (listView instanceof LoadMoreListView) {
			((LoadMoreListView) listView).onLoadMoreComplete();
		}

	}

	public static void setAskedTime(AQuery aQuery,
			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,
			String userNameString) {
		// The literal "null" is treated like a missing value here and below.
		if (userNameString != null && !userNameString.equalsIgnoreCase("null"))
			aQuery.id(R.id.question_user_name)
					.text(userNameString);

		String timeString = askandAnswerExpertQuestionData.getLastAsked();
		String subjectNameString = askandAnswerExpertQuestionData
				.getSubjectName();
		// The result is " asked in <subject>, <interval>". With neither value present it is just "
		// asked in ".
		StringBuilder timeData = new StringBuilder();
		timeData.append(" asked in ");
		if (subjectNameString != null
				&& !subjectNameString.equalsIgnoreCase("null"))
			timeData.append(subjectNameString + ", ");
		if (timeString != null && !timeString.equalsIgnoreCase("null"))
			timeData.append(CommonUtils.getAskedQuestionTimeInteval(timeString));

		if (timeData.toString() != null
				&& !timeData.toString().equalsIgnoreCase("null")) {
			aQuery.id(R.id.question_text_desc).text(timeData
					.toString());
		}

	}

	/**
	 * Returns the question id from a site link, or null for null input or any other kind of link.
	 */
	public static String parseHtmlString(String qUrl) {
		String questionId = null;
		if (qUrl != null) {
			String siteName = "https://www.learning-portal.example";

			String[] siteNameUrl = siteName.split("www.");
			String result = "";
			for (int i = 0; i < siteNameUrl.length; i++) {
				result += siteNameUrl[i];
			}
			if ((qUrl.contains("https://www.learning-portal.example/ask-answer") || (qUrl
					.contains(result + "/ask-answer")))) {
				// For ask-answer links the id is the text after the last slash; a trailing slash
				// yields "".
				int index = qUrl.lastIndexOf('/');
				if (index >= 0) {
					questionId = qUrl.substring(index + 1, qUrl.length());
				}
			} else if ((qUrl.contains("https://www.learning-portal.example/discuss/question") || (qUrl
					.contains(result + "/discuss/question")))) {
				String[] urlData = qUrl.split("/");
				if (urlData.length > 5) {
					questionId = urlData[5];
				}
			}
		}
		return questionId;

	}

	public static String getTruncatedUserName(String userNmae, String fName,
			String lName, int i) {
		String name = userNmae;
		// First name alone when only it is present and not "null"; first plus last when both are
		// non-null; otherwise the user name.
		if (fName != null && lName == null) {
			if (!fName.equalsIgnoreCase("null")) {
				name = fName;
			} else {
				name = userNmae;
			}

		} else if (fName != null) {
			name = fName + " " + lName;

		}
		// Overlong names fall back to the first name cut to i. For example, with i = 10,
		// "Alexander Hamilton" (18 chars) becomes "Alexander". A "null" first name gives "". A
		// null first name cuts userNmae, which must then be non-null.
		if (name.length() > i) {
			name = fName;
			if (name != null) {
				if (name.equalsIgnoreCase("null")
						|| name.equalsIgnoreCase(null)) {
					name = "";
				} else if (name.length() > i) {
					name = name.substring(0, i);
				}
			} else {
				name = userNmae;
				name = name.substring(0, i);
			}
		}
		return name;
	}

	public static String getAnswerData(AskandAnswerExpertAnswerData data,
			boolean isOriginalAnswer) {
		String original = null;
		if (isOriginalAnswer) {
			original = data.getHtmlOrg();
		} else {
			original = data.getHtml();
		}

		// The chosen html must be non-null. First, lines holding only spaces or tabs are removed;
		// then every whitespace run becomes one space. "<p>a</p>", blank line, "  <p>b</p>"
		// becomes "<p>a</p> <p>b</p>".
		String noBlankLines = original.replaceAll("(?m)^[ \t]*\r?\n", "");
		String allSpaceReplacedStr = noBlankLines.replaceAll("\\s+", " ");
		return allSpaceReplacedStr.trim();
	}

	public static Bundle getBundle(String[] boardsDataArray) {
		Bundle bundle = new Bundle();

		// Reads indices 0, 1, 3 and 4 and skips 2, so the array needs at least five numeric
		// entries.
		bundle.putInt("boardId", convertStringToInt(boardsDataArray[0]));
		bundle.putInt("gradeId", convertStringToInt(boardsDataArray[1]));
		bundle.putInt("subjectId", convertStringToInt(boardsDataArray[3]));
		bundle.putInt("chapterId", convertStringToInt(boardsDataArray[4]));

		return bundle;

	}

	/**
	 * Strips only trailing '\n' characters, e.g. "a\n\n" gives "a"; trailing spaces or '\r' stay.
	 * Null or empty input is returned as is.
	 */
	public static CharSequence noTrailingwhiteLines(CharSequence text) {

		if (text != null && text.length() > 0) {
			while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
				text = text.subSequence(0, text.length() - 1);
			}
		}
		return text;
	}

	public static int calculateBitmapSampleSize(Context context, Uri uri)
			throws IOException {
		InputStream is = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the dimensions, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		try {
			is = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			if (is != null)
				is.close();
		}

		int imageSize = getMaxImageSize();
		int scale = 1;
		// Doubles the scale until both sides fit. A 4000x3000 image with limit 2096 gives 2
		// (2000x1500). If decoding fails, both sides are -1 and the scale stays 1.
		while (options.outHeight / scale > imageSize
				|| options.outWidth / scale > imageSize) {
			scale <<= 1;
		}

		return scale;
	}

	/*
	 * Return the maximum size an image can have: the GL texture limit of the
	 * device, capped at SIZE_LIMIT, or SIZE_DEFAULT if the limit is unknown.
	 */
	private static int getMaxImageSize() {
		int textureLimit = getMaxTextureSize();
		if (textureLimit == 0) {
			return SIZE_DEFAULT;
		} else {
			// A limit of 4096 gives 2096; 2048 stays 2048.
			return Math.min(textureLimit, SIZE_LIMIT);
		}
	}

	/*
	 * Query the maximum GL texture size. The value is 0 when no OpenGL
	 * context is available.
	 */
	private static int getMaxTextureSize() {
		// The array starts at zero, and glGetIntegerv writes its result into element 0.
		int[] maxSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
		return maxSize[0];
	}

	public static Bitmap getRotatedBitmap(Bitmap image, Uri outPut) {
		ExifInterface ei;
		try {
			ei = new ExifInterface(getPath(outPut));
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			Log.d("EXIF", "Exif: " + orientation);
			Matrix matrix = new Matrix();
			// EXIF codes 6, 3 and 8 mean rotate 90, 180 and 270 degrees; any other code leaves the
			// matrix as identity.
			if (orientation == 6) {
				matrix.postRotate(90);
			} else if (orientation == 3) {
				matrix.postRotate(180);
			} else if (orientation == 8) {
				matrix.postRotate(270);
			}
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
					image.getHeight(), matrix, true);
		} catch (Exception e) {
		}
		return image;
	}

	/**
	 * Looks up the media store file path for the uri through the application context; returns null
	 * when the query gives no cursor.
	 */
	private static String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = QuavodorApplication
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(uri, projection, null, null,
						null);
		if (cursor == null)
			return null;
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			// Reads the first row; the cursor is closed in finally even if reading throws.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}

	public static void shareQuestionUrl(Activity mActivity, String urlString) {
		String baseUrl = "https://www.learning-portal.example";
		// Relative paths get the site prefix; links already on the site are kept.
		if (!urlString.contains(baseUrl)) {
			urlString = "https://www.learning-portal.example" + urlString;
		}
		String shareBody = "Hey! I found this question quite interesting. Check it out - "
				+ urlString;
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		sharingIntent.setType("text/plain");
		// A chooser lets the user pick which app receives the plain-text message.
		mActivity.startActivity(Intent.createChooser(sharingIntent,
				"Share with"));
	}
}
