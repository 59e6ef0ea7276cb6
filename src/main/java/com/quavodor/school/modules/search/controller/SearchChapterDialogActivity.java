/*
 * Shows the chapters of the subject passed in the intent as a dialog-styled list and returns the
 * tapped entry to the caller. onCreate reads the subject, board and grade extras, then
 * getChapterData and fetchChapters build askAnswerChapterlist from the local database or from the
 * textbook objects. If the first textbook has no chapters, loadChapters either re-enters
 * fetchChapters or asks the server, whose reply re-enters it through onAPIResponse. A Handler
 * message then dismisses the loader and attaches a ChapterSelector, and the registered logout
 * broadcast closes the activity.
 */
package com.quavodor.school.modules.search.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.askandanswer.model.data.AnAChapterData;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SearchChapterDialogActivity extends Activity implements
OnAPIResponseListener {
	
	
	private int boardId;
	
	private final String TAG = "DEBUG123-ChapterDialogActivity";

	private boolean isBoardGradeChangeSearch;
	private int gradeId;

	private ListView lv;

	private List<TextbookData> listTextbook;

	private Handler handler;

	 List<ChapterData> chapterList;

	private Dialog loginLoaderWaitDialog;

	private ArrayList<AnAChapterData> askAnswerChapterlist;

	private List<AnAChapterData> askanswerchapterList;

	private SubjectData	subject;

	private BroadcastReceiver broadcastReceiver;
	private boolean bReceiversRegistered = false;
	/**
	 * Set before the first loadChapters call so the re-entry from loadChapters or onAPIResponse
	 * cannot trigger another load; a list that is still empty after that is built with no chapter
	 * rows.
	 */
	private boolean chaptersLoadAttempted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.CustomDialogTheme);
		setContentView(R.layout.dialog_askandanswer_select);
		// Must run before the loader is shown and the handler fires, because it creates
		// loginLoaderWaitDialog and finds lv.
		initlizeUi();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loginLoaderWaitDialog.dismiss();
				lv.setAdapter(new ChapterSelector(
						SearchChapterDialogActivity.this, askAnswerChapterlist));
			};
		};
		// The loader cannot be cancelled and is dismissed in the handler, which runs after
		// fetchChapters has built the list, or when the chapter request fails.
		loginLoaderWaitDialog.show();
		// The intent must carry a "passedSubject" extra, since getChapterData calls methods on it
		// without a check.
		subject = (SubjectData) getIntent().getExtras().getSerializable("passedSubject");
		isBoardGradeChangeSearch = getIntent().getBooleanExtra("OtherBoardGradeSearch", false);
		// Board and grade default to 0 when absent; fetchChapters compares them with the app's own
		// board and grade to pick the chapter source.
		boardId = getIntent().getIntExtra("Board_Id", 0);
		
		gradeId = getIntent().getIntExtra("Grade_Id", 0);
		getChapterData(subject);
		registerReceivers();
	}
	
	/**
	 * The flag is set here so that unregisterReceivers in onDestroy unregisters exactly this
	 * receiver once.
	 */
	private void registerReceivers() {
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.meritnaton.ACTION_LOGOUT");		
		bReceiversRegistered = true;
		broadcastReceiver = new  BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				loginLoaderWaitDialog.dismiss();
				SearchChapterDialogActivity.this.finish();				
			}
		};
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Builds the same list-attaching handler as onCreate; fetchChapters calls this only when
	 * handler is still null.
	 */
	public void handleMessage() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loginLoaderWaitDialog.dismiss();
				lv.setAdapter(new ChapterSelector(
						SearchChapterDialogActivity.this, askAnswerChapterlist));

			};
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}
	
	/**
	 * Both checks keep a repeated call from unregistering the receiver twice.
	 */
	private void unregisterReceivers() {
		if (bReceiversRegistered) {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
				bReceiversRegistered = false;
				broadcastReceiver = null;
			}
		}
	}
	public void onClickEditIcon1(View v) {
		this.finish();
	}

	private void initlizeUi() {
		lv = (ListView) findViewById(R.id.dialog_askandanswer_listview);

		// The position indexes askAnswerChapterlist, the same list the adapter shows, so position
		// 0 returns the "Select Chapters" placeholder and header positions return textbook
		// entries; the result code is 20001.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();

				Bundle passChapterBundle = new Bundle();
				passChapterBundle
						.putSerializable(
								"askanswer_chapter_intent",
								(Serializable) askAnswerChapterlist
										.get(position));
				intent.putExtras(passChapterBundle);
				MLog.e(TAG, "textBookB name" + askAnswerChapterlist.get(position).getTextbookId());
				MLog.e(TAG, "clicked chapter name" + askAnswerChapterlist.get(position).getChapterName());
				setResult(20001, intent);
				finish();
			}
		});

		// Not cancelable, so it closes only through the handler, the failure callbacks or the
		// logout receiver.
		loginLoaderWaitDialog = new Dialog(this, R.style.CustomDialogTheme);
		loginLoaderWaitDialog.setContentView(R.layout.loader);
		loginLoaderWaitDialog.setCancelable(false);
	}

	/**
	 * Resets the list on each call; the subject's textbook list must hold at least one entry
	 * because fetchChapters reads index 0.
	 */
	private void getChapterData(SubjectData subject) {
		askAnswerChapterlist = new ArrayList<AnAChapterData>();
		listTextbook = subject.getTextBookList();
		fetchChapters(subject);
	}

	private void fetchChapters(SubjectData subject) {
		boolean chapterFromDatabase = false;
		final List<ChapterData> chapters;

		// chapters come from the local database only for the app's own board and grade
		if ((boardId == CommonUtils.getAppBoardId()) && (gradeId == CommonUtils.getAppGradeId(
				CommonUtils.getAppBoardId(), QuavodorApplication
						.getInstance().getNewProfileData().getGradeId()))) {
			chapterFromDatabase = true;
			// Only the first textbook's chapters decide whether a load is needed, even when later
			// textbooks differ.
			chapters = new StudyModuleManager().getChapters(listTextbook.get(0)
					.getTextbookId());
		} else {
			chapters = listTextbook.get(0).getChapterDataList();
		}

		// An empty list from the first textbook triggers loadChapters once. That either re-enters
		// fetchChapters, when the download status is set, or requests chapters from the server,
		// whose success re-enters it through onAPIResponse.
		if (chapters.size() == 0 && !chaptersLoadAttempted) {
			chaptersLoadAttempted = true;
			loadChapters(subject);
			return;
		}

		// Each textbook adds a header entry followed by its chapters, each chapter tagged with the
		// first textbook's subject id as textbook id. Example: two textbooks with 3 and 2 chapters
		// give 1+3+1+2 = 7 entries, then 8 after the placeholder insert below.
		for (int iCount = 0; iCount < listTextbook.size(); iCount++) {
			final AnAChapterData TextBookData = new AnAChapterData();
			TextBookData.setTextBook(true);
			TextBookData.setTextBookName(listTextbook.get(iCount).getName());
			TextBookData.setTextbookId(listTextbook.get(iCount)
					.getTextbookId());
			askAnswerChapterlist.add(TextBookData);
			// The database path queries StudyModuleManager again for every textbook, not only the
			// first.
			if (chapterFromDatabase) {
				List<ChapterData> listChapterdata = new ArrayList<ChapterData>();
				listChapterdata = new StudyModuleManager()
						.getChapters(listTextbook.get(iCount).getTextbookId());
				for (ChapterData iterator : listChapterdata) {
					final AnAChapterData chapter = new AnAChapterData();
					chapter.setTextBook(false);
					chapter.setChapterId(iterator.getChapterId());
					chapter.setChapterName(iterator.getChapterName());
					chapter.setTextbookId(listTextbook.get(0).getSubjectId());
					askAnswerChapterlist.add(chapter);
				}

			} else {
				List<ChapterData> listChapterdata = new ArrayList<ChapterData>();
				listChapterdata = listTextbook.get(iCount)
						.getChapterDataList();

				for (ChapterData iterator : listChapterdata) {
					final AnAChapterData chapter = new AnAChapterData();
					chapter.setTextBook(false);

					chapter.setChapterId(iterator.getChapterId());

					chapter.setChapterName(iterator.getChapterName());
					chapter.setTextbookId(listTextbook.get(0).getSubjectId());

					askAnswerChapterlist.add(chapter);

				}
			}
		}

		// Inserted at index 0 after the loop; it is not a textbook entry, so the adapter draws it
		// as a chapter row.
		final AnAChapterData TextBookData = new AnAChapterData();
		TextBookData.setTextBook(false);
		TextBookData.setChapterName("Select Chapters");
		TextBookData.setChapterId(0);
		TextBookData.setTextbookId(0);
		askAnswerChapterlist.add(0, TextBookData);

		if (handler == null) {
			handleMessage();
		}
		// The handler was created on the main thread in onCreate, so the dismiss and adapter
		// attach run there even when this is reached from a callback.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Builds a comma-joined id string from the textbooks AccountManager holds for the subject;
	 * when their chapters are marked downloaded it re-enters fetchChapters, otherwise it requests
	 * them from the server.
	 */
	private void loadChapters(final SubjectData subject) {
		final String chapterService = "chapter_call_tagSS";
		final AccountManager accountObj = new AccountManager();
		String textbookListString = "";
		List<TextbookData> listTextbooks = new ArrayList<TextbookData>();

		listTextbooks = accountObj.getTextBookListsBySubjectid(subject.getSubjectId());
		List<Integer> textbookIdList = new ArrayList<Integer>();

		for (TextbookData iterateText : listTextbooks) {
			textbookListString = textbookListString + iterateText.getTextbookId()
					+ ",";
			textbookIdList.add(iterateText.getTextbookId());
		}

		boolean chapterDownloaded = accountObj
				.getChapterDownloadStatus(textbookIdList);
		if (chapterDownloaded) {
			fetchChapters(subject);
		} else {
			AccountManager accountManagerObj = new AccountManager(
					new UserApiParser(), this);
			// Drops the trailing comma, e.g. ids 12 and 15 give "12,15," and then "12,15".
			final String textBookIds = textbookListString.trim().substring(0,
					(textbookListString.length() - 1)).trim();
			MLog.e("DEBUG123-", "textBookIds"+textBookIds);
			// The manager was built with this activity as listener, so the reply arrives in
			// onAPIResponse with the chapterService tag.
			accountManagerObj.doSubjectData(chapterService, textBookIds);
		}
	}

	@Override
	public void onAPIResponse(AppData response, String tag) {
		// The tag must match the chapterService value used in loadChapters. A failed or null
		// response dismisses the loader.
		if (tag.equals("chapter_call_tagSS")) {
			if (response != null && response.isSucceeded()) {
				fetchChapters(subject);
			} else {
				loginLoaderWaitDialog.dismiss();
			}
		}

	}

	/**
	 * Adapter over askAnswerChapterlist that inflates a fresh row on every call. Header entries
	 * show the textbook name field and others the chapter name field; the separator is always
	 * hidden.
	 */
	class ChapterSelector extends BaseAdapter {

		private List<AnAChapterData> values;
		private Context context;

		public ChapterSelector(Context context, List<AnAChapterData> values) {
			super();
			this.context = context;
			this.values = values;
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.e_askanswer_spinner,
					parent, false);
			TextView chapterText = (TextView) convertView
					.findViewById(R.id.e_askanswer_spinner_adapter_txt);
			TextView textBookText = (TextView) convertView
					.findViewById(R.id.e_askanswer_spinner_textbook_adapter_txt);
			View separator = convertView.findViewById(R.id.row_separator);
			separator.setVisibility(View.GONE);

			if (values.get(position).isTextBook()) {
				textBookText.setVisibility(View.VISIBLE);
				chapterText.setVisibility(View.GONE);
				 textBookText.setText(values.get(position).getTextBookName());
				 convertView.setOnClickListener(null);
				 convertView.setOnLongClickListener(null);
				 convertView.setLongClickable(false);
			} else {
				textBookText.setVisibility(View.GONE);
				chapterText.setVisibility(View.VISIBLE);
				chapterText.setText(values.get(position).getChapterName());
			}
			return convertView;
		}

	}
	/**
	 * Parsing and server errors dismiss the loader.
	 */
	@Override
	public void onAPIParsingException(JSONException ex, String tag) {
		loginLoaderWaitDialog.dismiss();
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		loginLoaderWaitDialog.dismiss();
	}
}
