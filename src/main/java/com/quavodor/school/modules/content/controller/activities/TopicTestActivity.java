/*
 * Runs a topic test for the lesson passed in the intent. It shows a progress dialog and requests
 * the questions under the "topic_test" feature. When the response has questions, it builds a pager
 * that cannot be swiped, with one fragment per question, and a right-hand drawer listing Q1..Qn.
 * The previous and next buttons and taps on the drawer all move the pager and mark the target
 * question skipped. The drawer colours questions green when attempted, orange when skipped and
 * gray otherwise. mPager and questions_list stay null until that response arrives, which is why
 * onClick returns early before it. Submit opens TopicTestReportActivity with the same extras.
 * Server or parsing errors hide the dialog, show a toast and close the screen.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.viewpager.widget.PagerAdapter;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.controller.fragments.FragmentTopicTestPager;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.data.TopicTestDrawerList;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.content.widgets.NonSwipeableViewPager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TopicTestActivity extends BaseActivity implements View.OnClickListener, OnAPIResponseListener {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Set only by the drawer toggle's open and close callbacks; the menu toggle reads it to choose
	 * between opening and closing.
	 */
	private boolean drawerOpen = false;
	private NonSwipeableViewPager mPager;
	private PagerAdapter mPagerAdapter;
	int currentapiVersion ;	

	public Lesson currentLesson;
	public int passedSubject;
	public int passedChapterId;
	public int passedTextBookId;
	/**
	 * One entry per fetched question, in pager order; its indexes match the pager positions.
	 */
	public List<TopicTestDrawerList> questions_list;

	private ImageButton previous;
	private ImageButton next;
	private TextView btn_submit;
	
	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("take_topic_test"));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_topic_test);

		currentapiVersion =  Build.VERSION.SDK_INT;
	    
		// A required extra: getTopicTestOfCurrentSlo reads its lesson id at once, so a missing
		// lesson fails here.
		currentLesson = (Lesson) getIntent().getSerializableExtra("passedSubject");
		passedSubject = getIntent().getIntExtra("subjectId", 0);
		passedTextBookId = getIntent().getIntExtra("textbookID", 0);
		passedChapterId = getIntent().getIntExtra("chapter1d", 0);
		// Runs after all extras are read, because putOfflineData passes the subject, textbook,
		// chapter and lesson ids.
		getTopicTestOfCurrentSlo(currentLesson.getLessonId());
		
		this.previous=(ImageButton)this.findViewById(R.id.f_back_btn);
		this.next =(ImageButton)this.findViewById(R.id.f_forward_btn);
		this.btn_submit=(TextView)this.findViewById(R.id.submit_btn);
		
		this.previous.setOnClickListener(this);
		this.next.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		setDrawerHandling();
		setupToolbar();
		// Only position 0 is usable before questions arrive, because every other position reads
		// questions_list.size().
		setAlphaColor(0);
		setToolbarColor();
	}

	private void getTopicTestOfCurrentSlo(int lessonId) {
	
		showProgressDialog(this);
		putOfflineData();
		new StudyModuleManager(new StudyModuleParser(), this).fetchTopicTest(lessonId, "topic_test");
	}

	/**
	 * put the data of topic test for offline module
	 */
	private void putOfflineData() {
		NewProfileData newProfilePreferenceData = QuavodorApplication.getInstance().getNewProfileData();
		// A topic test records an empty feature and testId -1; the grade and board come from the
		// profile rather than the intent.
		OfflineUtils.putOfflineData(
				passedSubject, //subjectId
				passedTextBookId, //textbookId
				passedChapterId,//chapterId
                newProfilePreferenceData.getGradeId(), // gradeId
                newProfilePreferenceData.getBoardId(), // boardId
				"",// Feature
				currentLesson.getLessonId(),// topicId
                -1//testId
				);
	}


	@Override
	protected void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
		toolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("Topic Test");
		}
		if(SharedPrefUtils.getSwitchMode()){
			// In offline mode the toolbar is restyled after the action bar is set up, with the
			// same title.
			CommonUtils.setToolbarOfflineMode(this, "Topic Test");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Dims whichever arrow cannot move further. With 5 questions, position 0 dims previous,
	 * position 4 dims next, and positions 1 to 3 leave both opaque. With a single question,
	 * position 0 takes the first branch, so next stays opaque. Alpha is changed only above API
	 * level HONEYCOMB.
	 */
	private void setAlphaColor(int itemPosition){
		if(itemPosition==0){
			if(currentapiVersion > Build.VERSION_CODES.HONEYCOMB){
				previous.setAlpha(0.4f);
				next.setAlpha(1.0f);
			}
		}else if(itemPosition==questions_list.size()-1){
			if(currentapiVersion > Build.VERSION_CODES.HONEYCOMB){
				next.setAlpha(0.4f);
				previous.setAlpha(1.0f);
			}
		}else{
			if(currentapiVersion > Build.VERSION_CODES.HONEYCOMB){
				previous.setAlpha(1.0f);
				next.setAlpha(1.0f);
			}
		}

	}

	private void setUpDrawerData() {
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		questions_list = new ArrayList<>();

		// The loop counts from 1 so the labels are 1-based; for 3 questions it makes Q1, Q2 and Q3
		// at indexes 0, 1 and 2.
		for(int i=1;i<=currentLesson.getFlashTestQuestions().size();i++){
			TopicTestDrawerList list = new TopicTestDrawerList();
			list.setQuesNo("Q" + i);
			questions_list.add(list);
		}
		setQuestionList(questions_list);
		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}
	/**
	 * Drawer list adapter; getItem and getItemId both return the position itself.
	 */
	private class QuestionListAdapter extends BaseAdapter{

		private List<TopicTestDrawerList> questions;

		public void setUpdatedListData(List<TopicTestDrawerList> listData) {
			this.questions = listData; 
		}

		public QuestionListAdapter(List<TopicTestDrawerList> questions) {
			this.questions = questions;
		}

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = null;
			View child = convertView;
			if (child == null) {
				inflater = (LayoutInflater) TopicTestActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				// Inflates a row only when there is no recycled view to reuse.
				child = inflater.inflate(R.layout.question_drawer_list_item,null);
			}
			TextView text_header = (TextView) child
					.findViewById(R.id.text_header);
			TextView text_child = (TextView) child.findViewById(R.id.text_child);
			RelativeLayout layout_sec = (RelativeLayout) child.findViewById(R.id.layout_sec);
			ImageView ivFlag = (ImageView) child.findViewById(R.id.flag);
			View tvOption = child.findViewById(R.id.option);
			// The option view's background must be a GradientDrawable, because its fill colour is
			// set directly for each row.
			GradientDrawable shape =  (GradientDrawable)tvOption.getBackground();

			// Attempted wins over skipped, so an attempted question stays green even after it has
			// been skipped.
			if(questions.get(position).isAttempted()){
				shape.setColor(getResources().getColor(R.color.green));
			}else if(questions.get(position).isSkipped()){
				shape.setColor(getResources().getColor(R.color.orange));
			}else{
				shape.setColor(getResources().getColor(R.color.gray));
			}

			text_child.setText(questions.get(position).getQuesNo());
			ivFlag.setVisibility(View.INVISIBLE);
			return child;
		}
	}
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Refreshes the drawer and marks the tapped question skipped before moving the pager
			// to it.
			setAlphaColor(position);
			mDrawerLayout.closeDrawer(Gravity.END);
			setQuestionList(questions_list);
			questions_list.get(position).setSkipped(true);
			mPager.setCurrentItem(position);
		}
	}
	/**
	 * Method to handle Drawer interaction
	 */
	private void setDrawerHandling(){
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
		// Wraps the drawer listener so that drawerOpen follows the settled state; the options menu
		// uses it instead of querying the layout.
		mDrawerToggle = new ActionBarDrawerToggle(
				this, 
				mDrawerLayout, 
				R.drawable.ic_drawer, 
				R.string.drawer_open, 
				R.string.drawer_close
				) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				drawerOpen = false;
				super.onDrawerClosed(view);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				drawerOpen = true;
				super.onDrawerOpened(drawerView);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_subject_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// This item toggles the right drawer; the home button closes the activity.
		case R.id.right_dragger:
			if(!drawerOpen){
				mDrawerLayout.openDrawer(Gravity.END);
			}else{
				mDrawerLayout.closeDrawer(Gravity.END);
			}
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onClick(View v) {

		if(mPager == null){
			return ;
		}

		// Each arrow first checks its bound. For example, at index 2 of 5, next dims nothing,
		// marks index 3 skipped and shows page 3. At the last index it does nothing.
		if(v.equals(previous)){
			if(mPager.getCurrentItem()!=0){
				setAlphaColor(mPager.getCurrentItem()-1);
				setQuestionList(questions_list);
				questions_list.get(mPager.getCurrentItem()-1).setSkipped(true);
				mPager.setCurrentItem(mPager.getCurrentItem()-1);
			}
		}
		if(v.equals(next)){
			if(mPager.getCurrentItem()!=questions_list.size()-1){
				setAlphaColor(mPager.getCurrentItem()+1);
				setQuestionList(questions_list);
				questions_list.get(mPager.getCurrentItem()+1).setSkipped(true);
				mPager.setCurrentItem(mPager.getCurrentItem()+1);
			}
		}
		if(v.equals(btn_submit)){
			// Forwards the lesson and the three ids under the same keys that onCreate reads.
			// finish then removes this screen, so going back skips it.
			Intent i = new Intent(this,TopicTestReportActivity.class);


			Bundle bundle = new Bundle();

	        bundle.putSerializable("passedSubject", currentLesson);
	        bundle.putInt("chapter1d", passedChapterId);
	        bundle.putInt("textbookID", passedTextBookId);
	        bundle.putInt("subjectId", passedSubject);
	        
	        i.putExtras(bundle);
	        
			openActivity(i);
			finish();
		}
	}

	/**
	 * A null or empty list is ignored. The first call has no adapter yet, so it marks question 0
	 * skipped (the page shown first) and creates the adapter. Later calls swap in the list and
	 * notify the adapter.
	 */
	public void setQuestionList(List<TopicTestDrawerList> question){
		if(question!=null && question.size()>0){
			QuestionListAdapter adapter = (QuestionListAdapter) mDrawerList.getAdapter();
			if(adapter!=null){
				adapter.setUpdatedListData(question);
				adapter.notifyDataSetChanged();
			}else{
				questions_list.get(0).setSkipped(true);
				mDrawerList.setAdapter(new QuestionListAdapter(question));
			}

		}
	}

	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is created from its position alone; the fragment is handed no question
			// data here.
			return FragmentTopicTestPager.create(position);
		}
		@Override
		public int getCount() {
			// The count comes from the lesson, so setFlashTestQuestions must run before the
			// adapter is attached.
			return currentLesson.getFlashTestQuestions().size();
		}
	}


	@Override
	public void onAPIResponse(AppData appData, String feature) {
		hideProgressDialog();

		switch(feature){
		case "topic_test":
			// A null or failed response only hides the dialog, and the pager is not built.
			if(appData != null && appData.isSucceeded()){
				List questions = (ArrayList) appData.getData();
				// An empty list closes the screen after a toast, so a test with no questions never
				// shows.
				if(questions.size() == 0){
				    this.showShortToast("No Questions Available.");
					finish();
				}else{
					currentLesson.setFlashTestQuestions(questions);
					currentLesson.setTopicTestsFetched(1);
					mPager = (NonSwipeableViewPager) findViewById(R.id.f_topic_test_page_view_pager);
					// With swiping disabled, only the arrows and the drawer move between
					// questions.
					mPager.setPagingEnabled(false);
					mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
					mPager.setAdapter(mPagerAdapter);
					// Keeps up to 5 pages on each side of the current one alive, so answers on
					// nearby pages keep their views.
					mPager.setOffscreenPageLimit(5);
					setUpDrawerData();
				}
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onInternalServerError(String message,String feature) {
		hideProgressDialog();
		// The empty-string prefix makes a null message display as the text "null" rather than
		// fail.
		showLongToast("" + message);
		finish();
	}

	@Override
	public void onAPIParsingException(JSONException jsonException,String feature) {
		hideProgressDialog();
		// Shows the parser's message only when an exception object is present; the screen closes
		// either way.
		if(jsonException != null){
		    this.showLongToast("" + jsonException.getMessage());
		}
		finish();
	}


}
