/*
 * A fragment that shows one page of the tabbed question-and-answer screen, identified by a page
 * index that create() stores in its arguments and onCreate reads back. onCreateView inflates the
 * page, tags its views and builds the AskandAnswerUtils that fills it; onResume and the event
 * callbacks then delegate to that helper. On attach, the fragment registers itself with a
 * BottomTabParentActivity host, so it can receive the touch, window-focus and new-intent events it
 * overrides from ViewEventListeners.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.utils.AskandAnswerUtils;
import com.quavodor.school.modules.askandanswer.utils.MyQandAUtils;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

public class AnATabFragment extends Fragment implements BottomTabParentActivity.ViewEventListeners {

	/**
	 * Page index taken from the "PageNumber" argument; it is passed to AskandAnswerUtils and used
	 * in the view tag.
	 */
	private int tabsFragmentIndex;
	private AQuery aQuery;

	/**
	 * Null until onCreateView runs; dispatchTouchEvent checks for null, while onResume and
	 * onNewIntent assume it is already set.
	 */
	private AskandAnswerUtils askandAnswerUtils;

	public AskandAnswerUtils getAskandAnswerUtils() {
		return askandAnswerUtils;
	}

	/**
	 * Keeps the page index in the arguments bundle because the framework restores that bundle when
	 * it re-creates the fragment.
	 */
	public static AnATabFragment create(int pageNumber) {

		AnATabFragment fragment = new AnATabFragment();
		Bundle args = new Bundle();
		args.putInt("PageNumber", pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs an empty public constructor to re-create the fragment.
	 */
	public AnATabFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments set by create(); without them getArguments() returns null and this line
		// throws.
		tabsFragmentIndex = getArguments().getInt("PageNumber");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.ana_tab_fragments, null, false);
		ViewGroup vTAB = (ViewGroup) v.findViewById(R.id.llContainer);
		// The container is tagged with this fragment and its first child with "fragment:" plus the
		// index, e.g. "fragment:2" for page 2, so the fragment and its page can be found from the
		// views.
		vTAB.setTag(this);
		vTAB.getChildAt(0).setTag("fragment:" + tabsFragmentIndex);
		initializeView(v);
		return v;
	}

	@Override
	public void onAttach(Context context) {		
		// Registration happens only when the host is a BottomTabParentActivity; under any other
		// host none of the listener callbacks are wired up.
		if(context instanceof BottomTabParentActivity){
			((BottomTabParentActivity) context).setOnFocusChangeLisetner(this);
		}
		super.onAttach(context);
	}

	private void initializeView(View view) {
		FragmentActivity parent = getActivity();
		// The view is made again when the page comes back, so the AQuery is bound to each new one.
		aQuery = new AQuery(view);
		// The helper receives the activity, the view-bound AQuery, the root view and the page
		// index, and gets the index again through setFragment.
		askandAnswerUtils = new AskandAnswerUtils(parent, aQuery, view, tabsFragmentIndex);
		askandAnswerUtils.setFragment(tabsFragmentIndex);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
		getActivity();
	}

	public void onResume() {
		super.onResume();
		// Refreshes the helper's list each time the page returns to the foreground.
		askandAnswerUtils.notifyAdapter();
	};

	/*
	* Cancels the question pop-up on any touch.
	* */
	public void dispatchTouchEvent(MotionEvent ev) {
		if (askandAnswerUtils != null) {
			MyQandAUtils myQandAUtilsObject = askandAnswerUtils.getMyQandAUtilsObject();
			if (myQandAUtilsObject != null) {
				myQandAUtilsObject.cancelPopUp();
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			// Regaining focus hides the top shadow view; losing focus leaves it as it is.
			aQuery.id(R.id.shadowViewTopId).gone();
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// An intent without extras leaves the current filter unchanged.
		if(intent.getExtras() == null){
			return;
		}
		MLog.e("DEBUG123-","Filter is removed or not intentsak value on intent value" + intent.getExtras().getString("ask"));
		String editable = null;
		// The "ask" extra becomes the filter text; when it is absent, null is passed, so the open
		// questions are filtered without text.
		try{
			editable = intent.getExtras().getString("ask");
		}catch(Exception ie){}

		if((editable!=null)){
			askandAnswerUtils.setFilteredOpenQuestions(intent,editable,null);
		}else{
			askandAnswerUtils.setFilteredOpenQuestions(intent,null,null);
		}
	}
}
