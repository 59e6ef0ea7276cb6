/*
 * Shows the worked solutions for one textbook chapter. onCreate reads the subject, textbook and
 * chapter ids from the launching intent, then loads the chapter content either from the cache
 * manager or through a network request that answers in onAPIResponse. Once content arrives,
 * setUpData pulls the page list and initializeFragments installs a question fragment and a
 * question/exercise fragment. After that, a page spinner in the toolbar drives everything: each
 * selection rebuilds the question ViewPager (updatePager) and the sectioned question list
 * (arrangeQuestion). A right-side drawer is toggled through the shared isOpen flag.
 * setUpIcsSpinner and setUpDrawer need the layout inflated and, respectively, questionPageList
 * loaded and ncertQuestionFragment created before they run.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.adapters.NcertPagerAdapter;
import com.quavodor.school.modules.content.controller.fragments.FragmentLesson;
import com.quavodor.school.modules.content.controller.fragments.FragmentNcertQuestion;
import com.quavodor.school.modules.content.controller.fragments.FragmentQuestionAndExercise;
import com.quavodor.school.modules.content.model.data.ChapterNcertSolution;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.data.NcertQuestion;
import com.quavodor.school.modules.content.model.data.NcertQuestionGroup;
import com.quavodor.school.modules.content.model.data.NcertQuestionPage;
import com.quavodor.school.modules.content.model.data.SectionItem;
import com.quavodor.school.modules.content.model.listener.Group;
import com.quavodor.school.modules.content.model.manager.SolutionManager;
import com.quavodor.school.modules.content.model.parser.SolutionParser;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NcertSolutionActivity extends BaseActivity implements FragmentLesson.FragmentCallBackHandler, OnAPIResponseListener {

    /**
     * Pages of the loaded chapter, filled by setUpData; it stays null until content is loaded and
     * backs the toolbar spinner's adapter.
     */
    private List<NcertQuestionPage> questionPageList;
    private DrawerLayout mDrawerLayout;
    /**
     * Tracks the drawer state so openCloseDrawer and closeShutter know whether to open or close;
     * it is updated both by those methods and by the drawer toggle callbacks.
     */
    private boolean isOpen = false;
    public Spinner mIcsSpinner;
    private MenuItem menuItem;
    private FragmentNcertQuestion ncertQuestionFragment;
    private FragmentQuestionAndExercise questionAndExerciseFragment;
    private ChapterNcertSolution ncertSolutionContent;
    private List<NcertQuestion> ncertQuestionList;
    /**
     * Read once in onCreate from FileUtils; getMathJx hands fragments an empty string instead of
     * null.
     */
    private String mathJx;
    private int mSubjectId,mBoardGradeId,mCuricullumId;
    private int mTextbookId;
    private int mChapterId;
    /**
     * Page number requested by the caller; getIntentValues replaces a missing extra with "" so
     * later equalsIgnoreCase calls never see null.
     */
    private String pageNo;
    /**
     * -1 means no specific question was requested; only a search launch with a real id makes
     * updatePager jump to a question.
     */
    private int questionId;
    private ProgressBar mProgressBar;
    private Dialog mDialog;
    private TextView mSpinnerTv;
    private SubjectData currrentSub;
    private TextbookData currTextBook;
    private BroadcastReceiver broadcastReceiver;
    private boolean bReceiversRegistered = false;
    protected String TAG = "NcertSolutionActivity";
    /**
     * Shared with IcsAdapter: each getView/getDropDownView call sets it just before getCustomView
     * so that method knows which styling to apply.
     */
    boolean isDropDown = false;
    /**
     * True when the screen is opened from search; it enables page and question preselection and
     * suppresses the recent-studied entry.
     */
    boolean passed_from_search=false;
    private static final String NCERT_SOL_ACTIVITY_TAG = "ncert_sol_activity";

    public int getmSubjectId() {
        return mSubjectId;
    }

    public void setmSubjectId(int mSubjectId) {
        this.mSubjectId = mSubjectId;
    }

    public int getmTextbookId() {
        return mTextbookId;
    }

    public void setmTextbookId(int mTextbookId) {
        this.mTextbookId = mTextbookId;
    }

    public int getmChapterId() {
        return mChapterId;
    }

    public void setmChapterId(int mChapterId) {
        this.mChapterId = mChapterId;
    }

    
    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

        public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    
    public String getMathJx() {
        // Never returns null, so callers can concatenate or load it without a check.
        return mathJx!=null?mathJx:"";
    }

    @Override
    public void sendInternalPageView() {
        // Page-view tracking is tagged with the three ids read from the intent, so it is only
        // meaningful after getIntentValues has run.
        this.sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ncert_chapter_details")
                .setSubjectId(mSubjectId)
                .setTextBookId(mTextbookId)
                .setChapterId(mChapterId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // Keeps the display awake while the solutions are being read.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears the file manager's folder before any new content is fetched or cached for this
        // chapter.
        FileManager.getInstance().clearFolder();
        mathJx = FileUtils.getMathJaxFile(this);
        // Any exception during setup (missing extras, missing views) is logged and the activity is
        // closed instead of showing a half-built screen.
        try{
            // Must come first: loadContent and the analytics calls below depend on the ids this
            // fills in.
            getIntentValues();
            setContentView(R.layout.s_ncertsolution);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            CommonUtils.setProgressBarColor(this, mProgressBar);
            setUpActionBar();
            registerReceivers();
            loadContent();
        } catch (Exception ex) {
            MLog.e(NCERT_SOL_ACTIVITY_TAG, ex.getMessage());
            finish();
        }
    }

    /**
     * setUps spinner(contains Pages of NCERT chapter)
     */
    public void setUpIcsSpinner() {

        // Makes the spinner visible and fixes its width at 150dp, converted to pixels for the
        // current screen density.
        mIcsSpinner.setVisibility(View.VISIBLE);
        mIcsSpinner.getLayoutParams().width = CommonUtils.convertDpToPixel(150, this);
        try{
        if (null != questionPageList && questionPageList.size() > 0) {
            
            // The adapter is built on the same list object as questionPageList, so both see the
            // same pages.
            IcsAdapter adapter = new IcsAdapter(this, R.layout.drop_down_view, questionPageList,mIcsSpinner);

            mIcsSpinner.setAdapter(adapter);
            // Search launches preselect the matching page by comparing trimmed values without
            // regard to case; for example, pageNo " 12" matches an entry "12" at index 3, which
            // selects index 3 and shows "Page 12". If nothing matches, index 0 is used.
            if (passed_from_search == true && !pageNo.equalsIgnoreCase("")) {

                int spinnerPosition = 0;
                for (int i = 0; i < questionPageList.size(); i++) {
                    if (questionPageList.get(i).getPageNo().trim().equalsIgnoreCase(pageNo.trim())) {
                        spinnerPosition = i;
                        break;
                    }
                }
                // Selection is set without animation, and the item listener is attached only after
                // this call.
                mIcsSpinner.setSelection(spinnerPosition, false);
                mSpinnerTv.setText("Page " + questionPageList.get(spinnerPosition).getPageNo());


            }
            mIcsSpinner.setOnItemSelectedListener(mSpinnerClickListener);
        }
        } catch (Exception ex) {
            MLog.e(NCERT_SOL_ACTIVITY_TAG, ex.getMessage());
            finish();
        }
        try{
        // With a single page the dropdown arrow background is removed; a null page list throws
        // here and is caught, which finishes the activity.
        if(questionPageList.size() == 1){
            mIcsSpinner.setBackgroundResource(0);
        }
        } catch (Exception ex) {
            MLog.e(NCERT_SOL_ACTIVITY_TAG, ex.getMessage());
            finish();
        }

        // Every touch is logged to analytics; returning true for a one-page chapter consumes the
        // touch so the dropdown never opens.
        mIcsSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils.getCurrentPageType();
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(currentPageType.toString(), "Header_Center", "Page_Arrow_Tap"), NcertSolutionActivity.this);
                if (questionPageList.size() == 1) {
                    return true;
                }
                return false;

            }
        });

    }

    /**
     * Sets up the right-side question drawer
     */
    public void setUpDrawer() {
        // Drawer slides in from the END edge; the toggle callbacks disable the question fragment's
        // ncertparent while the drawer is open and re-enable it and call drawerReset on close, so
        // ncertQuestionFragment must already exist.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.s_ncertsolution_drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(NcertSolutionActivity.this,mDrawerLayout,R.drawable.ic_drawer,
                R.string.drawer_open,R.string.drawer_close){

            @Override
            public void onDrawerClosed(View drawerView) {
                CommonUtils.enableDisableViewGroup(getNcertQuestionFragmentInstance().ncertparent,true);
                isOpen=false;
                super.onDrawerClosed(drawerView);
                FragmentNcertQuestion ncertQuestionobj=getNcertQuestionFragmentInstance();
                MLog.e("DEBUG123-"+TAG, "NcertQuestionobj"+ncertQuestionobj);
                ncertQuestionobj.drawerReset();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isOpen=true;
                CommonUtils.enableDisableViewGroup(getNcertQuestionFragmentInstance().ncertparent,false);
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * The spinner starts hidden until setUpIcsSpinner fills it; tapping the text label forwards
     * the click so the label acts as the spinner's visible face.
     */
    private void setUpActionBar() {
        setupToolbar();
        View view = findViewById(R.id.rlActionBarView);
        mIcsSpinner = (Spinner) view.findViewById(R.id.ics_spinner);
        mIcsSpinner.setVisibility(View.GONE);
        mSpinnerTv = (TextView) view.findViewById(R.id.tvSpinnerText);
        mSpinnerTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mIcsSpinner.performClick();
            }
        });
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);// This code is to set contentInset to zero
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        // In switch mode the toolbar is restyled for offline use with an empty title.
        if (SharedPrefUtils.getSwitchMode()) {
            CommonUtils.setToolbarOfflineMode(this, "");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_subject_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Home behaves like the back button with analytics; right_dragger toggles the drawer; any
        // other item goes to the superclass.
        switch (itemId) {
            case android.R.id.home:
                backButtonClick();
                return true;

            case R.id.right_dragger:
                openCloseDrawer();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles by the isOpen flag rather than by asking the drawer, and does nothing at all before
     * setUpDrawer has assigned mDrawerLayout.
     */
    private void openCloseDrawer() {
        if (mDrawerLayout != null) {
            CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils.getCurrentPageType();
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(currentPageType.toString(), "Ncert_Question_Slider", "Header_More"), NcertSolutionActivity.this);
            if(!isOpen) {
                mDrawerLayout.openDrawer(Gravity.END);
                isOpen = true;
            }
            else{
                MLog.e("DEBUG123-"+TAG, "close");
                mDrawerLayout.closeDrawers();
                isOpen=false;
            }
        }
    }


    /**
     * Handles actionbar back button click
     */
    private void backButtonClick() {
        CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils.getCurrentPageType();
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(currentPageType.toString(), "Header_Back", "Header_Back"), NcertSolutionActivity.this);
        finish();
    }

    /**
     * fetches content
     * 1) checks in cachemanager for content and loads it
     * 2) sends a request to the server if not found on cache.
     */
    private void loadContent() {
        // Cached JSON is keyed by subject, textbook and chapter ids; a JSONException leaves
        // content null, and setUpData then falls back to the shared-preference copy.
        String configContent = QuavodorApplication.getInstance().getCacheManager().getNcertContent(this,mSubjectId,mTextbookId,mChapterId);
        if (!TextUtils.isEmpty(configContent)) {
            QuavodorContent content = null;
            try {
                content = new SolutionParser().parsedNcertTextbookSolData(configContent);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            QuavodorApplication.getInstance().setContent(content);
            setUpData();
            initializeFragments();
        } else {
            // Network path: the progress bar stays up until one of the three listener callbacks
            // hides it, and the parsed result arrives in onAPIResponse.
            showProgressBar(mProgressBar);
            putOfflineData();
            SolutionManager manager = new SolutionManager(
                    new SolutionParser(this,mSubjectId,
                            mTextbookId,
                            mChapterId), this);
            manager.fetchSolutionModuleDataFromNw(this,mTextbookId, mChapterId, "ncert_solutions_content_request");
        }

    }


    private void getIntentValues() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        // Extras are assumed to be present; if there are none, the calls below throw and onCreate
        // finishes the activity.
        passed_from_search = getIntent().getExtras().getBoolean("passed_from_search", false);
        questionId= getIntent().getIntExtra("questionId", -1);//random value for avoid any conflicts
        pageNo = getIntent().getStringExtra("pageNo");
        if(pageNo==null){
            pageNo ="";
        }
        
        mSubjectId = extras.getInt("subjectId", 0);
        mTextbookId = extras.getInt("textbookID", 0);
        // Missing ids default to 0 rather than failing.
        mChapterId = extras.getInt("chapter1d", 0);
        mBoardGradeId = extras.getInt("gradeId",0);
        mCuricullumId = extras.getInt("curriculumId",0);
        
        // A passed SubjectData overrides the subjectId extra read above, so the serialized object
        // wins when both are sent.
        if (intent.hasExtra("passedSubject")) {
            currrentSub = (SubjectData) extras.getSerializable("passedSubject");
            mSubjectId = currrentSub.getSubjectId();
        }
        if (intent.hasExtra("passedTextbook")) {
            currTextBook = (TextbookData) extras.getSerializable("passedTextbook");
        }
        // Only non-search opens are added to recents, with "Chapter", "NCERT Solutions" and a null
        // image used when those extras are absent.
        if (!passed_from_search) {
            markAsRecentStudied(extras.getString("title","Chapter"), extras.getString("subTitle","NCERT Solutions"), extras.getString("imageUrl",null));
        }

    }

    private void markAsRecentStudied(String title, String subTitle,
            String url) {
        // Builds a recent-type quick link pointing at this exact subject, textbook and chapter and
        // hands it to QuickLinkManager.
        QuickLinkData data = QuickLinkData.getNcertQuickLink(QuickLinkData.getRecentTypeInstance(), title, subTitle, url,mSubjectId, mTextbookId, mChapterId);
        new QuickLinkManager().addRecentQuickLinkData(data);
    }

    /**
     * reads the chapter solution content and its question pages
     */
    private void setUpData() {
        // Reads whatever content the application holds as a chapter solution; when that is null,
        // the copy stored in shared preferences is used and re-installed by getNcertSolutionObj.
        ncertSolutionContent = (ChapterNcertSolution) QuavodorApplication.getInstance().getContent();
        if(ncertSolutionContent==null){
            ncertSolutionContent = this.getNcertSolutionObj();
        }
        questionPageList = ncertSolutionContent.getQuestionPageList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() { 
        // Receivers are removed first, then the pager's drawables are unbound and the shared
        // content object's page list is cleared, before the superclass teardown.
        unregisterReceivers();
        System.gc();
                   if(getNcertQuestionFragmentInstance() != null){
                   CommonUtils.unbindDrawables(getNcertQuestionFragmentInstance().mPager);
                   } 
                  if(ncertSolutionContent!= null){
                      ncertSolutionContent.setQuestionPageList(null);
                   }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.registerGA(this, "NCERT_Solutions_Screen");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.UnregisterGA(this);
    }

    @Override
    protected void onResume() {
        // The page category is stored before super.onResume so every analytics event fired from
        // this screen reports the NCERT consumption page.
        SharedPrefUtils.putCurrentPageType(CommonConstants.CURRENT_PAGE_CATEGORY.NCERT_Consumption_Page);
        super.onResume();
    }

    private void unregisterReceivers(){
        // The flag and null check together make a second call a no-op; unregistering a receiver
        // that is not registered would throw IllegalArgumentException.
        if (bReceiversRegistered) {
            if(null!=broadcastReceiver){
                this.unregisterReceiver(broadcastReceiver);
                bReceiversRegistered = false;
                broadcastReceiver = null;
            }
        }
    }
    
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        // Marks the receiver as registered so onDestroy knows to remove it.
        this.bReceiversRegistered = true;
        // Listens for the app's logout broadcast.
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");  
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish(); // get rid of this activity when user logs out.
            }
        };
        this.registerReceiver(broadcastReceiver, intentFilter);
        
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // The progress bar is hidden for every response; a null response changes nothing else.
        hideProgressBar(mProgressBar);
        if (null != data) {
        QuavodorContent content = (QuavodorContent) data;
            // On success the content becomes the application-wide content, and it is written to
            // shared preferences only for users who are not valid offline users, then the screen
            // is built.
            if (data.isSucceeded()) {
                QuavodorApplication.getInstance().setContent(content);
                if(!OfflineUtils.isValidOfflineUser){
                    SharedPrefUtils.writeObject(content, this);
                }
                setUpData();
                initializeFragments();
            } else if (!TextUtils.isEmpty(content.getErrorMessage())) {
                handleErrors(content);
                finish();
            }
        }
    }

    private void handleErrors(QuavodorContent content) {
        CommonUtils.handleErrorCases(content,this);
    }

    /**
     * Fresh fragment instances replace whatever sits in both containers. commit is asynchronous,
     * so their views (mPager, ncertparent) are not available right after this returns.
     */
    private void initializeFragments() {
        if (null != ncertSolutionContent) {
            //This is dynamic fragment call
            ncertQuestionFragment = new FragmentNcertQuestion();
            questionAndExerciseFragment = new FragmentQuestionAndExercise();

            //---  replace fragment -- //
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment1,
                    ncertQuestionFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment2,
                    questionAndExerciseFragment).commit();

        }
    }
    
    @Override
    public void onInternalServerError(String internalServerErrorMessage,
            String requestTag) {
        // Server errors only hide the progress bar and show the message; the activity stays open.
        hideProgressBar(mProgressBar);
        Toast.makeText(this, internalServerErrorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAPIParsingException(JSONException parseException, String requestTag) {
        // A parse failure hides the progress bar and prints the trace, with no message to the
        // user.
        hideProgressBar(mProgressBar);
        parseException.printStackTrace();
    }

    @Override
    public void slideContent(int position) {
    }
    
    /**
     * To Display the NCERT pager content
     * it also sets th page no of spinner to format
     */
    public class IcsAdapter extends ArrayAdapter<NcertQuestionPage> {
        Context context;
        List<NcertQuestionPage> mpages;
        private Spinner icsSpinner;

        public IcsAdapter(Context contex, int layoutResourceId,
                List<NcertQuestionPage> pages,Spinner icsSpinner) {
            super(contex, layoutResourceId, pages);
            this.context = contex;
            this.mpages = pages;
            this.icsSpinner = icsSpinner;


        }

        /**
         * When the Spinner is expanded then showing the data in the drop
         * down view
         */
        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            // Dropdown rows pass type 0 and collapsed rows pass type 1 to getCustomView; the flag
            // is set first because getCustomView reads it.
            isDropDown = true;
            return getCustomView(position, convertView, parent, 0);
        }

        @Override
        public void setNotifyOnChange(boolean notifyOnChange) {
            super.setNotifyOnChange(notifyOnChange);
        }
        
        /**
         * Shows the selected page in the collapsed spinner
         */
        @Override
        public View getView(
                int position, View convertView, ViewGroup parent) {
            isDropDown = false;
            return getCustomView(position, convertView, parent, 1);
        }

        /**
         * Reuses convertView when the spinner supplies one and inflates drop_down_view otherwise.
         * type picks which TextView CommonUtils returns; dropdown rows get selection styling
         * relative to icsSpinner, while the collapsed view gets the default background.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent,int type) {
            
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                                R.layout.drop_down_view, parent, false);
            }
            TextView textView = CommonUtils.getTextView(type,convertView);


             String pages = mpages.get(position).getPageNo();
             MLog.e("DEBUG123-"+TAG, "pages "+pages);
             textView.setText("Page "+pages); 
             if(isDropDown){
                 CommonUtils.setSpinnerBAckgroundSelection(context, type, position, textView, convertView,icsSpinner);
             }else{
                 textView.setBackgroundColor(context.getResources().getColor(R.color.default_back)); 
                 convertView.setBackgroundColor(context.getResources().getColor(R.color.default_back));
             }


            return convertView;
        }

    }
    
    /**
     * A page change runs in this order: relabel the header, rebuild the pager for the new page,
     * rebuild the question list, then reset the drawer and the fragment's updatedpage to 0. Both
     * rebuild steps read the spinner's current selection.
     */
    private AdapterView.OnItemSelectedListener mSpinnerClickListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                int position, long itemId) {
            
            CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils.getCurrentPageType();
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(currentPageType.toString(), "Header_Center", "Page_Selected"), NcertSolutionActivity.this);
            NcertQuestionPage page= (NcertQuestionPage) mIcsSpinner.getSelectedItem();
            mSpinnerTv.setText("Page " + page.getPageNo());
            updatePager();
            arrangeQuestion();
            FragmentNcertQuestion ncertobj=getNcertQuestionFragmentInstance();
            ncertobj.drawerReset();
            ncertobj.updatedpage=0;
            
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            
        }
        
    };

    /**
     * Does the same page refresh as the spinner listener except relabeling; it is meant for search
     * launches, where the spinner was preselected without firing a selection.
     */
    public CallBack callBack = new CallBack() {

        @Override
        public void initializeQuesListFromSearch() {
            CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils.getCurrentPageType();
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(currentPageType.toString(), "Header_Center", "Page_Selected"), NcertSolutionActivity.this);
            updatePager();
            arrangeQuestion();
            getNcertQuestionFragmentInstance().drawerReset();
            getNcertQuestionFragmentInstance().updatedpage=0;
        }
    };
    
    /**
     * Random questions come first, then exercise questions. For example, 2 random and 3 exercise
     * questions give 5 entries, with the exercises at indices 2 to 4. The result is also stored
     * through setList, and an exception finishes the activity and returns whatever was collected.
     */
    private List<NcertQuestion> selectedPageQuestions(){
        List<NcertQuestion> questions = new ArrayList<NcertQuestion>();
        try{
        NcertQuestionPage page= (NcertQuestionPage) mIcsSpinner.getSelectedItem();
        List<NcertQuestion> randomquestions=page.getAllRandomQuestions();
        List<NcertQuestion> exerciseQuestions=page.getAllExerciseQuestions();
        if(randomquestions != null && randomquestions.size() > 0){
            questions.addAll(randomquestions);
        }
        if(exerciseQuestions != null && exerciseQuestions.size() > 0){
            questions.addAll(exerciseQuestions);
        }
            MLog.e("DEBUG123-"+TAG, "loaded List"+questions);
            this.setList(questions);
            int count=questions.size();
        } catch (Exception ex) {
            MLog.e(NCERT_SOL_ACTIVITY_TAG, ex.getMessage());
            finish();
        }
        return questions;
    }
    
    /**
     * Builds the pager adapter on first use; later calls swap in the new page's questions and jump
     * to the first one without animation.
     */
    public void updatePager(){
        try{
        MLog.e("DEBUG123-"+TAG, "pager called");
        ViewPager mPager=getNcertQuestionFragmentInstance().mPager;
        MLog.e("DEBUG123-"+TAG, "pager"+mPager);
        if(mPager!=null){
            NcertPagerAdapter pager= (NcertPagerAdapter) mPager.getAdapter();
            if(pager==null){
                mPager.setAdapter(new NcertPagerAdapter(this,selectedPageQuestions()));
                mPager.getAdapter().notifyDataSetChanged();
            }else{
                pager.setQuestionList(selectedPageQuestions());
                mPager.getAdapter().notifyDataSetChanged();
                mPager.setCurrentItem(0, false);
            }
            
            // For search launches, looks up the requested question id in the current page's list;
            // if no id matches, questionPosition stays -1 when passed to setCurrentItem.
            if(passed_from_search==true && questionId!= -1)
            {     
                int questionPosition=-1;
                List<NcertQuestion> qList =selectedPageQuestions();
                for(int i=0;i<qList.size();i++){
                    
                    if(qList.get(i).getQuesId() == questionId){
                        questionPosition = i;
                        break;
                    }
                }
                mPager.setCurrentItem(questionPosition);
            }
        }
        } catch (Exception ex) {
            MLog.e(NCERT_SOL_ACTIVITY_TAG, ex.getMessage());
            finish();
        }

    }

    /**
     * Update the question on drawer in ncert question screen
     */
    public void updatePreviousPager(){
        // Always installs a new adapter and jumps to the last question of the selected page; for
        // example, 5 questions put the pager on index 4. Only a NullPointerException is caught,
        // which shows a toast and finishes.
        try{
        ViewPager mPager=getNcertQuestionFragmentInstance().mPager;
        if(mPager!=null){
            MLog.e("DEBUG123-"+TAG, "hellotest"+selectedPageQuestions().size());
          mPager.setAdapter(new NcertPagerAdapter(this,selectedPageQuestions()));
          mPager.getAdapter().notifyDataSetChanged();
          mPager.setCurrentItem(selectedPageQuestions().size()-1,false);
        }
        } catch (NullPointerException e) {
            Toast.makeText(this, "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    /**
     * Holds the last list built by selectedPageQuestions, so getList reflects the most recent page
     * rebuild.
     */
    public void setList(List<NcertQuestion> questionList){
        this.ncertQuestionList=questionList;
    }
    
    public List<NcertQuestion> getList(){
        return this.ncertQuestionList;
    }
    /**
     *arrange and send the question to question Exercise fragment 
     */
    public void arrangeQuestion(){
        // Exercise groups become a SectionItem header followed by their questions. Any other group
        // is sent as a plain list, and the last such group wins. For example, a random group of 2
        // and exercise "Ex 1.1" with 3 give a sectioned list of 4 entries and a plain list of 2.
        try{
        ArrayList<Group> mSectionedQuestions = new ArrayList<Group>();
        NcertQuestionPage page= (NcertQuestionPage) mIcsSpinner.getSelectedItem();
        List<NcertQuestionGroup > groupList= page.getNcertQuestionGroups();
        List<NcertQuestion> otherQuestions=null;
        for(int i=0;i<groupList.size();i++)
        {
            if (groupList.get(i).getNcertQuestionType() == CommonConstants.NCERT_QUES_TYPE.EXERCISE_QUESTION) {
                mSectionedQuestions.add(new SectionItem(groupList.get(i).getExerciseName()));
                mSectionedQuestions.addAll(groupList.get(i).getNcertQuestions());

            } else {
                otherQuestions=groupList.get(i).getNcertQuestions();
                questionAndExerciseFragment.setQuestionList(this,otherQuestions);
            }

        }

        // Together with the check below, setSectioned is called exactly once, with either an empty
        // or a filled list.
        if(mSectionedQuestions.size()==0){
            questionAndExerciseFragment.setSectioned(this,mSectionedQuestions);

        }
        

        // Clears the plain question list when the page has no non-exercise group, so questions
        // from a previous page do not linger.
        if(otherQuestions == null || otherQuestions.size()== 0){
            questionAndExerciseFragment.setQuestionList(this,null); 
        }
        if(mSectionedQuestions.size()>0){
            questionAndExerciseFragment.setSectioned(this,mSectionedQuestions);

        }

        } catch (NullPointerException e) {
            Toast.makeText(this, "Sorry! Something went wrong. Please try again later.",Toast.LENGTH_LONG).show();
            finish();
        }


    }
    
    /**
     * Open/Close the drawer when user submits the solution
     */
    public void closeShutter(){
        // Same toggle as openCloseDrawer without the analytics event; it does nothing before
        // setUpDrawer has run.
        if (mDrawerLayout != null) {
            if(!isOpen) {
                mDrawerLayout.openDrawer(Gravity.END);
                isOpen = true;
            }
            else{
                mDrawerLayout.closeDrawers();
                isOpen=false;
            }
        }
        
    }

    @Override
    public void sendBackReturnIntent() {
        // Returns RESULT_OK with an empty intent to the caller and closes.
        setResult(Activity.RESULT_OK, new Intent()); 
        finish();
    }

    /**
     * interface that reloads the question list when opened from search
     */
    public interface CallBack {

        public void initializeQuesListFromSearch();
    }

    @Override
    public SubjectData getCurrSubject() {
        return currrentSub;
    }
    @Override
    public TextbookData getCurrentBook() {
        return currTextBook;
    }
    
    @Override
    public int getSubjectId(){
        return mSubjectId;
    }
     /**
      * Provide the current instance of ncert Question fragment
      * @return instance of ncert Question fragment
      */
    public FragmentNcertQuestion getNcertQuestionFragmentInstance() {
        // Null until initializeFragments has run, so callers such as the drawer callbacks and
        // updatePager depend on content having loaded.
        return ncertQuestionFragment;
    }
    
    /**
     * Recreates and returns the chapternecertSolution Object recreated from store shared Pref
     * @return ncertSolution Object
     */
    public ChapterNcertSolution getNcertSolutionObj(){
        // When nothing is stored and the user is not a valid offline user, a toast is shown and
        // the activity finishes, but null is still returned. Otherwise the stored object, even a
        // null one for offline users, becomes the application content.
        ChapterNcertSolution ncertSolutionObj = SharedPrefUtils.getChapterncertsolution(this.getApplicationContext());
        if(!OfflineUtils.isValidOfflineUser && ncertSolutionObj == null){
            Toast.makeText(this,"Sorry! Something went wrong. Please try again later.",Toast.LENGTH_LONG).show();
            finish();
        }else {
            QuavodorApplication.getInstance().setContent(ncertSolutionObj);
        }
        return ncertSolutionObj;
    }
    
    private void putOfflineData(){
        // Records the current subject, textbook, chapter, grade and curriculum ids for offline
        // use, with fixed empty and -1 trailing arguments.
        OfflineUtils.putOfflineData(mSubjectId, mTextbookId, mChapterId, mBoardGradeId, mCuricullumId, "", -1, -1);
    }

    public int getGradeId() {
        return mBoardGradeId;
    }

    public int getCurriculumId() {
        return mCuricullumId;
    }
    
    public boolean isFromSearch() {
        return passed_from_search;
    }

    @Override
    public List<String> getLessonNameList() {
        // This screen supplies no lesson names; callers get null.
        return null;
    }
}
