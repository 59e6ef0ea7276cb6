/*
 * Turns a list of trending search results into list rows, each showing a chapter name plus option
 * links (solutions, study material, tests, ask-and-answer) whose visibility comes from per-item
 * flags and the subject id. Tapping the chapter name expands or collapses the row's options.
 * Before any option listener is attached, setUpListeners finds the item's subject and textbook in
 * an application-wide subject list and builds a shared bundle. Each option listener turns itself
 * off for three seconds after a tap, then opens the matching screen through the hosting
 * BaseActivity. Loader, revision-note and purchase dialogs are also built here.
 */
package com.quavodor.school.modules.search.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.activities.NcertSolutionActivity;
import com.quavodor.school.modules.content.model.data.ChapterRevisionNote;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.search.model.data.TrendingData;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TrendingSearchAdapter extends BaseAdapter{

	private List<TrendingData> trendingSearchDataList;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Built once in the constructor, not cancellable by the user; showProgressDialog and
	 * hideProgressDialog both check it for null, and hide only dismisses it while it is showing.
	 */
	public Dialog contentLoaderWaitDialog;
	/**
	 * Counts the textbooks passed over before the matching one in setUpListeners; being a field,
	 * it keeps adding up across every row that is bound.
	 */
	int PASSED_POSITION = 0;
	boolean isTextbookSolution = false;
	/**
	 * Chooses which application-wide subject list setUpListeners searches: the board-change list
	 * when true, the search list otherwise.
	 */
	private boolean isBoardChange =false;
	ChapterRevisionNote chapRevNote;


	public TrendingSearchAdapter(Context context, List<TrendingData> trendingSearchDataList , boolean isBoardChange) {
		this.trendingSearchDataList = trendingSearchDataList;
		this.context = context;
		this.isBoardChange = isBoardChange;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initProgressDialog();  
	}

	private void initProgressDialog() {
		contentLoaderWaitDialog = new Dialog(context, R.style.CustomDialogTheme);
		contentLoaderWaitDialog.setContentView(R.layout.dialog_loader);
		contentLoaderWaitDialog.setCancelable(false);
	}

	private void showProgressDialog() {
		if (null != contentLoaderWaitDialog) {
			contentLoaderWaitDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (null != contentLoaderWaitDialog && contentLoaderWaitDialog.isShowing()) {
			contentLoaderWaitDialog.dismiss();
		}
	}

	@Override
	public int getCount() {
		return this.trendingSearchDataList.size();
	}

	@Override
	public TrendingData getItem(int position) {
		return trendingSearchDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row gets
		// its own holder, its own expand toggle starting collapsed, and its own listeners.
		View view = layoutInflater.inflate(R.layout.e_trending_search_item,null);
		TrendingSearchResultViewHolder holder = new TrendingSearchResultViewHolder(view);
		final TrendingData currTrendingSearchData = getItem(position);
		holder.searchResultItem.setText(currTrendingSearchData.getChapterName());


		// Each option is shown only when its flag is exactly 1; 0 or any other value such as 2
		// hides it.
		if(currTrendingSearchData.getHasNCRT() != 1)
			holder.textViewNcertSolution.setVisibility(View.GONE);
		else
			holder.textViewNcertSolution.setVisibility(View.VISIBLE);

		if(currTrendingSearchData.getHasStudyMaterial() != 1)
			holder.textViewStudyMaterial.setVisibility(View.GONE);
		else
			holder.textViewStudyMaterial.setVisibility(View.VISIBLE);

		if(currTrendingSearchData.getHasTest() != 1)
			holder.textViewTest.setVisibility(View.GONE);

		else
			holder.textViewTest.setVisibility(View.VISIBLE);


		// the ask-and-answer option is hidden for the subjects listed here
		String[] askAnswerHiddenSubjects = {"10","11","15","19","20","21","22","23","24","25","26","27","29","30","31","34","36","37"};
		// The subject id is compared case-insensitively against every entry; for example "15"
		// matches and hides the option, while "12" matches nothing and leaves it visible. A null
		// subject id would throw here.
		boolean askAnswerHidden = false;
		for(String subId:askAnswerHiddenSubjects){
			if(currTrendingSearchData.getSubjectId().equalsIgnoreCase(subId)){
				askAnswerHidden = true;
				break;
			}
		}
		if(askAnswerHidden){
			holder.textViewAskNAnswer.setVisibility(View.GONE);
		}
		else{
			holder.textViewAskNAnswer.setVisibility(View.VISIBLE);
		}


		// Listeners are attached last, after visibility is set, so even hidden options get a
		// listener when the subject lookup succeeds.
		setUpListeners(holder,currTrendingSearchData);
		return view;
	}



	private Bundle prepareBundle(TrendingData currTrendingSearchData, SubjectData selectedSubject, TextbookData selectedTextbook) {
		
		Bundle bundle = new Bundle();
		// Every id string must parse as a decimal integer; a null, empty or non-numeric value
		// throws NumberFormatException and stops the row from being bound.
		bundle.putInt("subjectId", Integer.valueOf(currTrendingSearchData.getSubjectId()));
		bundle.putInt("textbookID", Integer.valueOf(currTrendingSearchData.getTextBookId()));
		bundle.putInt("chapter1d", Integer.valueOf(currTrendingSearchData.getChapterId()));
		bundle.putString("passedChapterName", currTrendingSearchData.getChapterName());
		bundle.putSerializable("passedSubject", selectedSubject);
		bundle.putSerializable("passedTextbook", selectedTextbook);
		
		int curriculumnId = Integer.valueOf(currTrendingSearchData.getCurriculumnId());
		int gradeId = Integer.valueOf(currTrendingSearchData.getGradeId());
		// The item's grade id is mapped through CommonUtils using the curriculum id, so the bundle
		// carries the app-side grade rather than the raw one.
		int appGradeId = CommonUtils.getAppGradeId(curriculumnId, gradeId);
		bundle.putInt("gradeId", appGradeId);
		bundle.putInt("curriculumId", curriculumnId);
		
		return bundle;
	}

	private void setUpListeners( final TrendingSearchResultViewHolder holder,final TrendingData currTrendingSearchData) {

		List<SubjectData> subjectList = null;
		if(isBoardChange)
			subjectList = QuavodorApplication.getInstance()
				.getChangeSubjectList();
		else 
			subjectList = QuavodorApplication.getInstance()
			.getSubjectListForSearch();

		
		// Any of these early returns leaves the row's option links with no click listener, so
		// tapping them does nothing.
		if(null == subjectList)
			return;

		SubjectData selectedSubject = null;
		for(SubjectData subject : subjectList){
			// Integer.parseInt needs a numeric subject id; the first subject whose id equals it
			// wins.
			if(subject.getSubjectId() == Integer.parseInt(currTrendingSearchData.getSubjectId())){
				selectedSubject = subject;
				break;
			}
		}

		if(null == selectedSubject)
			return;
 
		List<TextbookData> textbookList = selectedSubject.getTextBookList();
		if(null == textbookList)
			return;

		// find the selected textbook
		TextbookData selectedTextbook = null;
		for(TextbookData currTextbook: textbookList){
			// Stops at the first textbook with a matching id; when none matches, selectedTextbook
			// stays null and is still put into the bundle as null.
			if(currTextbook.getTextbookId() == Integer.valueOf(currTrendingSearchData.getTextBookId())){
				selectedTextbook = currTextbook;
				break;
			}
			++PASSED_POSITION;
		}
		
		// get chapter ids for passed textbookId
		StudyModuleManager studyModuleManager = new StudyModuleManager();
		if(null != selectedTextbook){
			List<ChapterData> chapterDatas = studyModuleManager.getChapters(selectedTextbook.getTextbookId());
			
			for(ChapterData currChapter: chapterDatas){
				if(currChapter.getChapterId() == Integer.valueOf(currTrendingSearchData.getChapterId())){
					break;
				}
			}
		}

		// This one bundle is shared by the study-material and solution listeners, including their
		// re-created copies after the three-second pause.
		final Bundle bundle = prepareBundle(currTrendingSearchData, selectedSubject, selectedTextbook);

		if (holder == null) {
			return;
		}

		// The test and ask-and-answer listeners take no bundle; they build their extras from the
		// item alone at click time.
		holder.textViewStudyMaterial.setOnClickListener(studyMaterialListener(currTrendingSearchData, bundle, holder));
		holder.textViewNcertSolution.setOnClickListener(ncertClickListener(currTrendingSearchData,bundle,holder));
		holder.textViewAskNAnswer.setOnClickListener(askAnsClickListener(currTrendingSearchData,holder));
		holder.textViewTest.setOnClickListener(testClickListener(currTrendingSearchData,holder));
		
	}

	private View.OnClickListener testClickListener(
			final TrendingData currTrendingSearchData,
			final TrendingSearchResultViewHolder holder) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the listener first means taps during the next 3000 ms are ignored, so
				// one tap opens only one screen. The Handler is tied to the looper of the thread
				// that runs onClick, normally the main thread, so the restore runs there.
				holder.textViewTest.setOnClickListener(null);
				Handler viewHandler = new Handler();
				Runnable viewRunnable = new Runnable() {
					@Override
					public void run() {
						holder.textViewTest.setOnClickListener(testClickListener(currTrendingSearchData,holder));
					}
				};
				viewHandler.postDelayed(viewRunnable, 3000);
				// "CT" is passed on to ChapterListActivity as the feature to open.
				openChapterListAcitivity(currTrendingSearchData, "CT");
			}
		};
	}

	private View.OnClickListener askAnsClickListener(
			final TrendingData currTrendingSearchData,
			final TrendingSearchResultViewHolder holder) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.textViewAskNAnswer.setOnClickListener(null);
				Handler viewHandler = new Handler();
				Runnable viewRunnable = new Runnable() {
					@Override
					public void run() {
						holder.textViewAskNAnswer.setOnClickListener(askAnsClickListener(currTrendingSearchData,holder));
					}
				};
				viewHandler.postDelayed(viewRunnable, 3000);

				Bundle bundle = new Bundle();
				// Unlike prepareBundle, the ids here go out as strings, with the grade mapped
				// through CommonUtils first; the curriculum and grade ids must still be numeric or
				// the tap throws.
				int curriculumnId = Integer.valueOf(currTrendingSearchData.getCurriculumnId());
				int gradeId = Integer.valueOf(currTrendingSearchData.getGradeId());
				int appGradeId = CommonUtils.getAppGradeId(curriculumnId, gradeId);
				bundle.putString("boardId", Integer.toString(curriculumnId));
				bundle.putString("gradeId",Integer.toString(appGradeId) );
				bundle.putString("subjectId",currTrendingSearchData.getSubjectId());
				bundle.putString("chapterId",currTrendingSearchData.getChapterId());


				TextbookData textbookData = (TextbookData) bundle.getSerializable("passedTextbook");

				// The cast needs the adapter's context to be an Activity, otherwise the tap throws
				// ClassCastException.
				CommonUtils.openAskAndAnswerTab((Activity)context,  "0",
						bundle);
			}
		};
	}

	private View.OnClickListener ncertClickListener(final TrendingData currTrendingSearchData, final Bundle bundle, final TrendingSearchResultViewHolder holder) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.textViewNcertSolution.setOnClickListener(null);
				Handler viewHandler = new Handler();
				Runnable viewRunnable = new Runnable() {
					@Override
					public void run() {
						holder.textViewNcertSolution.setOnClickListener(ncertClickListener(currTrendingSearchData,bundle,holder));
					}
				};
				viewHandler.postDelayed(viewRunnable, 3000);

				TextbookData textbookData = (TextbookData) bundle.getSerializable("passedTextbook");

				// A chapter id goes straight to the solution screen; with only a textbook id the
				// chapter list opens with the "NCERT" feature; with neither, a short toast reports
				// that the content is not available.
				if(currTrendingSearchData.getChapterId()!=null&&!currTrendingSearchData.getChapterId().equals(""))
					openNcertAcitivity(currTrendingSearchData);
				else if(currTrendingSearchData.getTextBookId()!=null&&!currTrendingSearchData.getTextBookId().equals(""))
					openChapterListAcitivity(currTrendingSearchData, "NCERT");
				else
					Toast.makeText(context, context.getResources().getString(R.string.search_content_not_available), Toast.LENGTH_SHORT).show();
			}
		};
	}



	private void openNcertAcitivity(TrendingData currTrendingSearchData) {
		
		Bundle bundle = new Bundle();
		// Every id is parsed, so all five must be numeric; the grade id is passed raw here, not
		// mapped through CommonUtils.
		bundle.putInt("curriculumId", Integer.parseInt(currTrendingSearchData.getCurriculumnId()));
		bundle.putInt("gradeId", Integer.parseInt(currTrendingSearchData.getGradeId()));
		bundle.putInt("subjectId", Integer.parseInt(currTrendingSearchData.getSubjectId()));
		bundle.putInt("textbookID", Integer.parseInt(currTrendingSearchData.getTextBookId()));
		bundle.putInt("chapter1d", Integer.parseInt(currTrendingSearchData.getChapterId()));
		bundle.putBoolean("passed_from_search", true);
		
		((BaseActivity)context).openActivity(NcertSolutionActivity.class, bundle);
	}

	private void openStudyMaterialAcitivity(TrendingData currTrendingSearchData) {
		Bundle bundle = new Bundle();
		// A one-entry feature list is sent, so only study material is named for the opened
		// chapter.
		ArrayList<String> featureList= new ArrayList<String>();
		featureList.add("Study Material");
		bundle.putStringArrayList("chapterFeaturekey", featureList);
		bundle.putString("chapterNameKey", currTrendingSearchData.getChapterName());
		bundle.putString("chapterImageUrlKey", null);
		// String concatenation turns a null id into the text "null" rather than a null extra.
		bundle.putString("subjectId", ""+currTrendingSearchData.getSubjectId());
		bundle.putString("textbookID", ""+currTrendingSearchData.getTextBookId());
		bundle.putString("chapter1d", ""+currTrendingSearchData.getChapterId());
		bundle.putString("boardId", currTrendingSearchData.getCurriculumnId());
		bundle.putString("gradeId", currTrendingSearchData.getGradeId());
		bundle.putBoolean("passed_from_search", true);
		// Access is always sent as 1 from this path.
		bundle.putInt("hasAccess",1);
		((BaseActivity)context).openActivity(ChapterFeaturesActivity.class, bundle);
	}

	private void openChapterListAcitivity(TrendingData currTrendingSearchData,String currentFeature) {
		Bundle bundle = new Bundle();
		// Ids are passed as the raw strings from the item, so nulls stay null and nothing is
		// parsed.
		bundle.putString("boardId", currTrendingSearchData.getCurriculumnId());
		bundle.putString("gradeId", currTrendingSearchData.getGradeId());
		bundle.putString("subjectId", currTrendingSearchData.getSubjectId());
		bundle.putString("textbookID", currTrendingSearchData.getTextBookId());
		bundle.putString("chapter1d", currTrendingSearchData.getChapterId());
		bundle.putString("PASSED_TEXTBOOK_NAME", currTrendingSearchData.getTextBookName());
		bundle.putString("hideInAskAns", "1");
		// The feature code is added only when non-null and non-empty; the callers pass "CT",
		// "NCERT" or "SM".
		if(currentFeature!=null&&!currentFeature.equals("")){
			bundle.putString("passedCurrentFeature", currentFeature);
		}
		bundle.putBoolean("passed_from_search", true);
		((BaseActivity)context).openActivity(ChapterListActivity.class, bundle);
		
	}

	private View.OnClickListener studyMaterialListener(final TrendingData currTrendingSearchData, final Bundle bundle, final TrendingSearchResultViewHolder holder) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.textViewStudyMaterial.setOnClickListener(null);
				Handler viewHandler = new Handler();
				Runnable viewRunnable = new Runnable() {
					@Override
					public void run() {
						holder.textViewStudyMaterial.setOnClickListener(studyMaterialListener(currTrendingSearchData,bundle,holder));
					}
				};
				viewHandler.postDelayed(viewRunnable, 3000);

				// Same three-way choice as the solutions listener, but the textbook-only case
				// opens the chapter list with the "SM" feature.
				if(currTrendingSearchData.getChapterId()!=null&&!currTrendingSearchData.getChapterId().equals(""))
					openStudyMaterialAcitivity(currTrendingSearchData);
				else if(currTrendingSearchData.getTextBookId()!=null&&!currTrendingSearchData.getTextBookId().equals(""))
					openChapterListAcitivity(currTrendingSearchData, "SM");
				else
					Toast.makeText(context, context.getResources().getString(R.string.search_content_not_available), Toast.LENGTH_SHORT).show();
			}
		};
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private class TrendingSearchResultViewHolder {

		public TextView searchResultItem;
		public TextView textViewNcertSolution;
		public TextView textViewStudyMaterial;
		public TextView textViewTest;
		public TextView textViewAskNAnswer;
		public LinearLayout optionsContainer;

		public TrendingSearchResultViewHolder(View row) {
			searchResultItem = (TextView) row.findViewById(R.id.searchResultItem);

			textViewNcertSolution = (TextView) row.findViewById(R.id.textViewNcertSolution);
			textViewStudyMaterial = (TextView) row.findViewById(R.id.textViewStudyMaterial);
			textViewTest = (TextView) row.findViewById(R.id.textViewTest);
			textViewAskNAnswer = (TextView) row.findViewById(R.id.textViewAskNAnswer);
			optionsContainer = (LinearLayout) row.findViewById(R.id.sub_layout);

			// The anonymous listener holds its own flag, starting true, so the first tap shows the
			// options container, the second hides it, and so on for each row.
			searchResultItem.setOnClickListener(new View.OnClickListener() {

				boolean toggleFlag = true;

				@Override
				public void onClick(View v) {
					if(toggleFlag){
						optionsContainer.setVisibility(View.VISIBLE);
						toggleFlag = false;
					}
					else{
						optionsContainer.setVisibility(View.GONE);
						toggleFlag = true;
					}
				}
			});


		}
	}

	/**
	 * Builds a dialog that can be cancelled by back or an outside tap; Cancel only dismisses it,
	 * while OK opens the revision notes in a viewer.
	 */
	private void openDialog() {
		final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_pdf, null);
		Button okButton = (Button) view.findViewById(R.id.button_ok_pdf_dialog);
		Button cancelButton = (Button) view.findViewById(R.id.button_cancel_pdf_dialog);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The notes address is appended after the viewer's url parameter as is, without
				// encoding, and chapRevNote is read at click time, so it must already be set by
				// then.
				String URL = "http://docs.google.com/viewer?url=" + chapRevNote.getRevisionNotesHtml();
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The data is given the text/html type so the view intent can pick a matching app;
				// startActivity throws if none handles it.
				i.setDataAndType(Uri.parse(URL), "text/html");
				context.startActivity(i);
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	private void showPurchaseAlertDialog() {
		// Only an AppSearchActivity host gets the prompt; any other or null context returns before
		// any dialog is built.
		if (null == context || !(context instanceof AppSearchActivity)) {
			return;
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle("Locked!");
		alertDialogBuilder.setMessage("This content can be accessed only by Paid members");
		alertDialogBuilder.setPositiveButton("Become a Paid Member",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String url = "http://www.purchase-site.example/products/purchase?mncid=mobile_app_android";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				((Activity) context).startActivityForResult(intent, 99);
			}
		});

		alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Repeats the earlier host check, so only an AppSearchActivity context reaches the show
		// call.
		if (null != context && context instanceof AppSearchActivity) {
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
}
