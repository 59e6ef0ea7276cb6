/*
 * Shows a dialog-styled list of textbooks and their chapters for a subject passed in the launching
 * intent, and returns the tapped row to the caller. onCreate reads the extras and calls
 * getChapterData, which gathers the textbooks; fetchChapters then builds the flat row list and
 * either posts to the handler to bind the ChapterSelector adapter or, when the first textbook has
 * no chapters, asks the server through loadChapters. A successful reply re-enters fetchChapters
 * through onAPIResponse. A loader that cannot be cancelled stays up until one of these paths
 * dismisses it, and a logout broadcast closes the screen.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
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

public class ChapterDialogActivity extends BaseActivity implements OnAPIResponseListener {

	private final String TAG = "DEBUG123-ChapterDialogActivity";

	private ListView lv;

	/**
	 * Flat rows for the adapter: index 0 is a placeholder, then each textbook that has chapters
	 * adds a header row (isTextBook true) followed by its chapter rows. For textbooks A with 2
	 * chapters, B with 0 and C with 1, the list is placeholder, A, A1, A2, C, C1, which is 6 rows.
	 */
	private ArrayList<AnAChapterData> askAnswerChapterList;
	private SubjectData subject;


	/**
	 * Messages carry no data, so askAnswerChapterList must be complete before sendEmptyMessage is
	 * called; the handler only dismisses the loader and binds the list.
	 */
	private Handler handler;
	/**
	 * Set by registerReceivers and cleared on unregistering, so onDestroy unregisters the receiver
	 * at most once.
	 */
	private boolean bReceiversRegistered = false;
	private int boardId;
	private int gradeId;
	/**
	 * True when chapters come from StudyModuleManager by textbook id, false when they are read
	 * from each TextbookData. It is decided once for the first textbook and reused in the loop, so
	 * every textbook uses the same source.
	 */
	private boolean isTextbookDataSetInChapterObj = false;
	private BroadcastReceiver broadcastReceiver;
	private Dialog mDialog;
	private Dialog loginLoaderWaitDialog;
	/**
	 * The subject's textbooks, with textbook solutions appended unless the screen was opened from
	 * expert answers. Index 0 decides whether rows are built now or fetched.
	 */
	private List<TextbookData> listTextbook;

	private boolean isFromExpertAns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.CustomDialogTheme);
		setContentView(R.layout.dialog_askandanswer_select);
		initlizeUi();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loginLoaderWaitDialog.dismiss();
				lv.setAdapter(new ChapterSelector(ChapterDialogActivity.this,askAnswerChapterList));
			}
		};
		// The loader is created in initlizeUi, so it has to be shown after that call. It cannot be
		// cancelled, and it closes through the handler, when there are no textbooks, or when
		// chapters cannot be loaded.
		loginLoaderWaitDialog.show();
		// getExtras() is used without a null check, so the launching intent is expected to carry a
		// SubjectData under "passedSubject". Board and grade default to 0 when absent.
		subject = (SubjectData) getIntent().getExtras().getSerializable("passedSubject");
		boardId = getIntent().getIntExtra("Board_Id", 0);
		gradeId = getIntent().getIntExtra("Grade_Id", 0);
		isFromExpertAns = getIntent().getBooleanExtra("isFromExpertAns",false);
		getChapterData(subject);
		registerReceivers();
	}

	@Override
	public void sendInternalPageView() {
		// Page views of this screen are tracked under "choose_chapter".
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("choose_chapter"));
	}

	private void registerReceivers() {

		IntentFilter intentFilter = new IntentFilter();
		// Receiving a logout broadcast dismisses the loader before finishing, so the dialog is not
		// left showing over a finishing activity.
		intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");
		bReceiversRegistered = true;

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				loginLoaderWaitDialog.dismiss();
				finish();
			}
		};

		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Builds the same handler as onCreate. fetchChapters calls it only if handler is still null.
	 */
	public void handleMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				loginLoaderWaitDialog.dismiss();
				lv.setAdapter(new ChapterSelector(ChapterDialogActivity.this,askAnswerChapterList));
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}

	private void unregisterReceivers() {
		if(bReceiversRegistered && null != broadcastReceiver){
			unregisterReceiver(broadcastReceiver);
			bReceiversRegistered = false;
			broadcastReceiver = null;
		}
	}

	public void onClickEditIcon1(View view) {
		finish();
	}

	@SuppressWarnings("deprecation")
	private void initlizeUi() {

		setupToolbar();

		lv = (ListView) findViewById(R.id.dialog_askandanswer_listview);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The row at that position is returned as it is, so tapping the placeholder at
				// index 0 returns chapter id 0 and textbook id 0.
				bundle.putSerializable("askanswer_chapter_intent", (Serializable) askAnswerChapterList.get(position));

				intent.putExtras(bundle);
				MLog.e(TAG, "textBookB name"+askAnswerChapterList.get(position).getTextbookId());

				MLog.e(TAG, "clicked chapter name"+askAnswerChapterList.get(position).getChapterName());

				// The caller receives result code 20001 with the chosen row under
				// "askanswer_chapter_intent".
				setResult(20001,intent);
				finish();
			}
		});

		loginLoaderWaitDialog = new Dialog(this, R.style.CustomDialogTheme);
		loginLoaderWaitDialog.setContentView(R.layout.loader);
		// Because it cannot be cancelled, back presses do not close it; only the dismiss calls in
		// this class do.
		loginLoaderWaitDialog.setCancelable(false);
	}


	@Override
	protected void setupToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
		// Zero insets let the title start at the toolbar's edge.
		toolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			String title = getResources().getString(R.string.question_select_chapter);
			actionBar.setTitle(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	private void getChapterData(SubjectData subjectDataObj) {
		askAnswerChapterList = new ArrayList<AnAChapterData>();
		listTextbook = subjectDataObj.getTextBookList();
		// Solutions are added with addAll to the list that getTextBookList returned, and not to a
		// separate list.
		if(!isFromExpertAns) {
			if (subjectDataObj.getTextBookSolutions() != null)
				listTextbook.addAll(subjectDataObj.getTextBookSolutions());
		}
		fetchChapters(subjectDataObj);

	}
	private void fetchChapters(SubjectData subjectDataObj){
		// With no textbooks the adapter is never set, so the list stays empty once the loader
		// closes.
		if(listTextbook.size() == 0){
			loginLoaderWaitDialog.dismiss();
			return;
		}
		List<ChapterData> chapterList;
		// For the app's own board and grade, chapters come from the study module store
		if(boardId==CommonUtils.getAppBoardId() &&
				gradeId==CommonUtils.getAppGradeId(CommonUtils.getAppBoardId(), QuavodorApplication.getInstance().getNewProfileData().getGradeId())){
			StudyModuleManager studyModuleManager = new StudyModuleManager();
			chapterList = studyModuleManager.getChapters(listTextbook.get(0).getTextbookId());
			isTextbookDataSetInChapterObj = true;
		}else{
			chapterList = listTextbook.get(0).getChapterDataList();
			isTextbookDataSetInChapterObj = false;
		}
		// Only the first textbook's chapters decide between building rows now and fetching from
		// the server. Once it has chapters, later textbooks with none are skipped in the loop and
		// do not trigger a fetch.
		if(chapterList.size() != 0 ){
			for(int i=0; i< listTextbook.size();i++){
				if(isTextbookDataSetInChapterObj){
					StudyModuleManager studyModuleManager = new StudyModuleManager();
					chapterList = studyModuleManager.getChapters(listTextbook.get(i).getTextbookId());
				}else{
					chapterList = listTextbook.get(i).getChapterDataList();
				}
				// Textbooks without chapters add no header row, so every header is followed by at
				// least one chapter row.
				if(chapterList.size() != 0){
					AnAChapterData b = new AnAChapterData();
					b.setTextBook(true);
					b.setTextBookName(listTextbook.get(i).getName());
					b.setTextbookId(listTextbook.get(i).getTextbookId());
					askAnswerChapterList.add(b);
					for(ChapterData cd : chapterList){
						AnAChapterData c = new AnAChapterData();
						c.setTextBook(false);
						c.setChapterId(cd.getChapterId());
						c.setChapterName(cd.getChapterName());
						c.setTextbookId(listTextbook.get(i).getTextbookId());
						askAnswerChapterList.add(c);
					}
				}
			}

			// The placeholder is inserted at index 0 after the loop, so it comes before every
			// header. Its ids are 0.
			AnAChapterData b = new AnAChapterData();
			b.setChapterName("Select Chapters");
			b.setChapterId(0);
			b.setTextbookId(0);
			b.setTextBook(false);
			askAnswerChapterList.add(0, b);

			// onCreate sets handler before this runs. The null check covers any path where it has
			// not been set yet.
			if(null == handler){
				handleMessage();
			}
			handler.sendEmptyMessage(0);
		}else{
			loadChapters(subjectDataObj);
		}
	}

	/**
	 * If the chapters for this subject's textbooks are already downloaded, there is nothing more
	 * to show and the loader is closed. Otherwise they are requested from the server, and a successful reply comes back
	 * through onAPIResponse.
	 */
	private void loadChapters(SubjectData subjectDataObj){
		AccountManager am = new AccountManager();
		// Ids are collected twice: as a comma-joined string for the request and as a list for the
		// download-status check.
		List<TextbookData> textBooksList = am.getTextBookListsBySubjectid(subjectDataObj.getSubjectId());
		String textBookIds = "";
		List<Integer> textBookIdsList = new ArrayList<Integer>();
		for(TextbookData t : textBooksList) {
			textBookIds += t.getTextbookId() + ",";
			textBookIdsList.add(t.getTextbookId());
		}
		if(am.getChapterDownloadStatus(textBookIdsList)) {
			loginLoaderWaitDialog.dismiss();
		}else{
			am = new AccountManager(new UserApiParser(), ChapterDialogActivity.this);

			// Drops the trailing comma left by the loop, for example "12,15," becomes "12,15".
			String str = textBookIds.trim().substring(0, textBookIds.length() - 1);
			str = str.trim();
			MLog.e("DEBUG123-","textBookIds"+str);
			am.doSubjectData("chapter_call_tagSS", str);
		}
	}

	@Override
	public void onInternalServerError(String msg, String apiType) {
		// Server errors and parsing failures only close the loader. The list is left as it was,
		// and no retry is made.
		loginLoaderWaitDialog.dismiss();
	}

	@Override
	public void onAPIParsingException(JSONException e, String apiType) {
		loginLoaderWaitDialog.dismiss();
	}

	@Override
	public void onAPIResponse(AppData data, String apiType) {
		// Only a successful reply to this request rebuilds the list. Other replies close the
		// loader.
		if(apiType.equals("chapter_call_tagSS") &&
				data != null &&
				data.isSucceeded() ){
			fetchChapters(subject);
		} else {
			loginLoaderWaitDialog.dismiss();
		}
	}

	/**
	 * Renders askAnswerChapterList rows. Textbook rows show only the textbook name, and chapter
	 * and placeholder rows show only the chapter name.
	 */
	class ChapterSelector extends BaseAdapter{

		private List<AnAChapterData> values;
		private Context context;

		public ChapterSelector(Context context, List<AnAChapterData> values){
			this.context = context;
			this.values = values;
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads askAnswerChapterList directly, so this position value and
			// the item id of 0 are not relied on there.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row and ignores convertView, so every row starts from the
			// layout defaults before its visibility is set.
			View v = inflater.inflate(R.layout.e_askanswer_spinner, arg2, false);
			TextView chapternametxt = (TextView) v.findViewById(R.id.e_askanswer_spinner_adapter_txt);
			TextView textBookName = (TextView) v.findViewById(R.id.e_askanswer_spinner_textbook_adapter_txt);
			View separator = v.findViewById(R.id.row_separator);
			separator.setVisibility(View.GONE);

			if(values.get(position).isTextBook()){
				textBookName.setVisibility(View.VISIBLE);
				chapternametxt.setVisibility(View.GONE);
				textBookName.setText(values.get(position).getTextBookName());
				// Setting a click listener, even a null one, makes the view clickable. The header
				// row then handles its own taps, so the ListView's item-click listener does not
				// fire for textbook headers.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);
			}else{
				textBookName.setVisibility(View.GONE);
				chapternametxt.setVisibility(View.VISIBLE);
				chapternametxt.setText(values.get(position).getChapterName());
			}
			return v;
		}

	}
}
