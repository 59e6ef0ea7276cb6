/*
 * Shows the chapters of one textbook in a list and sends taps, long presses and textbook switches
 * to the matching chapter screens. After the view is built, setData takes a DataBundle from the
 * arguments or from a ChapterListActivity host, and passBundleValues copies its ids and works out
 * whether the test generator is on. getChapterList then reads chapters from local storage, or
 * first requests them from the server, and handleChapterData builds the adapter from local
 * storage. Long-pressed chapters arrive through tgButtonVisible as a shared selection map, which
 * startTest sends to the test screen and then clears. The snackbar hint is static, so every
 * instance shares it.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.activities.NcertSolutionActivity;
import com.quavodor.school.modules.content.controller.activities.PopularQuestionActivity;
import com.quavodor.school.modules.content.controller.activities.RevisionNoteActivity;
import com.quavodor.school.modules.content.controller.activities.StudyMaterialActivity;
import com.quavodor.school.modules.content.controller.activities.TextBookSolutionActivity;
import com.quavodor.school.modules.content.controller.adapters.ChapterDetailAdapter;
import com.quavodor.school.modules.content.controller.adapters.TextbookChapterListAdapter;
import com.quavodor.school.modules.content.controller.utils.MnAnimationUtils;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.content.widgets.VerticalSpaceItemDecoration;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements the listener for the account API call, the chapter row callbacks and the textbook
 * bottom sheet, so all of their callbacks land here and work on the fields below.
 */
public class FragmentChapterList extends Fragment implements OnAPIResponseListener, ChapterDetailAdapter.OnChapterDetailAdapterRowClick, TextbookChapterListAdapter.OnChapterListCallbacks, FragmentTextbookBottomSheet.OnTextbookSelectionListener {
    private String TAG = "FragmentChapterList";
    /**
     * Starts empty but is passed to Integer.parseInt by getChapterList, the click handlers and
     * onResume, so it must hold a numeric id before any of them runs.
     */
    private String mTextbookId = "";
    private String mSubjectId = "";
    private DataBundle mDataBundle;
    private boolean passedFromSearch = false;
    private String mHideInAskAns;
    private ArrayList<String> mChapterFeaturesList = new ArrayList<String>();
    private ChapterData mChapterData;
    private List<ChapterData> mChapters;
    private String mBoardId;
    private String mGradeId;
    private String mPassedCurrentFeature;
    private TextbookData mTextbookData;
    private String mChapterId;
    /**
     * Holds the selection map that the adapter passes in through tgButtonVisible; its size is
     * checked against the minimum of three chapters, and startTest clears this same map object.
     */
    private HashMap<String , Integer> chapter_selected ;
    /**
     * The adapter hands this map over together with the selection map; startTest clears it after a
     * test starts.
     */
    private HashMap<Integer, Boolean> testGeneratorMap;
    /**
     * Worked out in passBundleValues and given to the adapter; displaySnackbar checks it again
     * when the hint is about to show.
     */
    private boolean enableTgFeature;
    /**
     * Sent with the ChapterFeaturesActivity launch and matched in onActivityResult to tell that
     * screen's result apart.
     */
    public static final int CHAPTER_ACTIVITY_REQUEST_CODE = 2585;
    RecyclerView reclvChapterList;
    /**
     * Index of the last chapter opened, set by navigateToChapterDetail; onResume only acts on it
     * when it is above 0, and it is passed on as the "position" extra.
     */
    int position;
    private ProgressBar progressBar;
    /**
     * Static, so every instance shares one snackbar: initUi replaces it, onDestroyView clears it,
     * and getSnackBar gives other classes access to it.
     */
    private static Snackbar snackbar;
    /**
     * Index of the textbook currently shown, passed to the bottom sheet so it can mark it;
     * refreshChapterList updates it.
     */
    int selectedTextbookIndex = 0;


    /**
     * The arguments are non-null but empty, so setData reads only the "DataBundle" entry from
     * them; the caller must put that entry in for anything to load.
     */
    public static FragmentChapterList newInstance() {
        FragmentChapterList fragmentChapterList = new FragmentChapterList();
        Bundle args = new Bundle();
        fragmentChapterList.setArguments(args);
        return fragmentChapterList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * With arguments present, this replaces mDataBundle with the "DataBundle" entry even if that
     * entry is absent (null); without arguments it returns the cached field.
     */
    private DataBundle getDataBundle() {
        Bundle args = getArguments();

        if (args == null) return mDataBundle;

        mDataBundle = (DataBundle) args.getSerializable("DataBundle");

        return mDataBundle;
    }

    /**
     * Only has an effect when the fragment has no arguments and the host is not a
     * ChapterListActivity, because setData overwrites the field in every other case.
     */
    public void setDataBundle(DataBundle dataBundle) {
        mDataBundle = dataBundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_textbook_chapter_list, container, false);
        // Only views are set up here; chapter loading waits for onViewCreated, so the progress bar
        // and list already exist when data arrives.
        initUi(rootView);
        return rootView;
    }

    /**
     * Picks where the DataBundle comes from: the arguments when present, otherwise the
     * ChapterListActivity host; in both cases passBundleValues then starts the load.
     */
    private void setData() {
        FragmentActivity fragmentActivity = getActivity();

        if (getArguments() != null) {
            passBundleValues(getDataBundle());
        } else {
            if (fragmentActivity != null) {
                if (fragmentActivity instanceof ChapterListActivity) {
                    mDataBundle = ((ChapterListActivity) fragmentActivity).getDataBundle();
                }
            }
            // When the host is neither kind, this uses whatever setDataBundle stored; a null
            // bundle makes passBundleValues return, so nothing loads.
            passBundleValues(mDataBundle);
        }
    }

    private void initUi(View rootView) {
        reclvChapterList = (RecyclerView) rootView.findViewById(R.id.reclvChapterList);
        // The FAB depends on the host's textbook list, so an ActivitySubjectDetail host must have
        // its subject data set before this view is created.
        showHideBookFab(rootView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The spinner shows straight away; hideProgressBar in handleChapterData or in one of the
        // API callbacks hides it again.
        showProgressBar();
        CommonUtils.setProgressBarColor(getActivity(), progressBar);
        CoordinatorLayout clayout = (CoordinatorLayout) rootView.findViewById(R.id.clayout);
        // The host must be a BaseActivity. The snackbar is only built here and stored in the
        // shared static field; displaySnackbar shows it later.
        snackbar = ((BaseActivity) getActivity()).showSnackBarLong(clayout, "LONG PRESS ON A CHAPTER TO SEE WHAT HAPPENS");
        setClickListeners(rootView);
    }

    /**
     * Page-view and screen tracking fire only when the page becomes visible inside an
     * ActivitySubjectDetail; other hosts send nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() instanceof ActivitySubjectDetail) {
                InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("study_chapter_listing"));
                WebEngage.get().analytics().screenNavigated("Subject_Chapter_Screen");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static field stops the delayed runnable in displaySnackbar and other users
        // of getSnackBar from showing a snackbar tied to the destroyed layout.
        snackbar = null;
    }

    private void showHideBookFab(View rootView) {
        ArrayList<TextbookData> mTextbookList = getTextbookList();
        View fabButton = rootView.findViewById(R.id.fabButton);

        // The switch button appears only for two or more textbooks; with one textbook, or with a
        // host that gives no list, there is nothing to switch to.
        if (mTextbookList != null && mTextbookList.size() > 1) {
            fabButton.setVisibility(View.VISIBLE);
        } else {
            fabButton.setVisibility(View.GONE);
        }
    }

    private void setClickListeners(View rootView) {
        rootView.findViewById(R.id.fabButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet gets the current index so it can mark the selection, and this fragment
                // is set as its listener, so a pick comes back through refreshChapterList.
                FragmentTextbookBottomSheet bottomSheetFragment = FragmentTextbookBottomSheet.newInstance(selectedTextbookIndex, getTextbookList());
                bottomSheetFragment.show(getActivity().getSupportFragmentManager(), "Dialog");
                bottomSheetFragment.setOnTextbookSelectionListener(FragmentChapterList.this);

                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Textbook Fab", "Textbook Fab", "Open Fab"), getActivity());
            }
        });

        ((Button)rootView.findViewById(R.id.btnGenerateTest)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A test needs at least three selected chapters: with 2 selected the user gets a
                // toast, with 3 startTest runs and then the event is logged.
                if (chapter_selected != null && chapter_selected.size() >= 3) {
                    startTest();
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Generate Test", "Chapter Long Press"), getActivity());
                } else {
                    ((BaseActivity) getActivity()).showShortToast("Select atleast 3 chapters to generate a test");
                }

            }
        });
    }
    /**
     * Returns a list only for an ActivitySubjectDetail host that has subject data, and null
     * otherwise. The cast requires the host's list to be an ArrayList at runtime.
     */
    private ArrayList<TextbookData> getTextbookList() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof ActivitySubjectDetail) {
            ActivitySubjectDetail activitySubjectDetail = (ActivitySubjectDetail) fragmentActivity;
            if (activitySubjectDetail.getSubjectData() != null) {
                return (ArrayList<TextbookData>) activitySubjectDetail.getSubjectData().getTextBookList();
            }
        }
        return null;
    }

    /**
     * Uses the download status of this one textbook to choose the path: downloaded chapters are
     * shown at once, otherwise a server call runs and handleChapterData waits for onAPIResponse.
     */
    public void getChapterList() {
        showProgressBar();
        AccountManager accountManager = new AccountManager();
        List<Integer> mremoveData = new ArrayList<>();
        // The status check takes a list of ids, so the single textbook id is wrapped in one; an
        // empty or non-numeric mTextbookId throws NumberFormatException here.
        mremoveData.add(Integer.parseInt(mTextbookId));
        if (accountManager.getChapterDownloadStatus(mremoveData)) {
            handleChapterData();
        } else {
            // This fragment is the listener, so the result arrives in onAPIResponse with the tag
            // passed below, which must match the case in its switch.
            AccountManager objAccountManager = new AccountManager(new UserApiParser(mTextbookId, mSubjectId), this);
            showProgressBar();
            objAccountManager.doSubjectData("chapter_call_tagSS", mTextbookId);
        }
    }

    /**
     * Always reads chapters from local storage, even after a server call, because onAPIResponse
     * passes no data here. It rebuilds the adapter, saves the list on the textbook, and may open a
     * chapter given by a deep link.
     */
    private void handleChapterData() {
        MLog.e("DEBUG123-" + TAG, "Regling chapter list");
        mChapters = new StudyModuleManager().getChapters(Integer.parseInt(mTextbookId));
        // getChapters must return a non-null list, because size() is called on it here without a
        // check.
        MLog.e("DEBUG123-", "ChapterList" + mChapters.size());
        setAdapter();

        // Saving the list on its TextbookData lets refreshChapterList switch back to this textbook
        // later without another load.
        updateChaptersInTextbook(mChapters);

        // When the bundle named a chapter, it opens at once; position is still the field's current
        // value, 0 on a first load.
        if (mChapterId != null && !mChapterId.trim().equalsIgnoreCase("")) {
            navigateToChapterDetail(getChapterIdForId(mChapterId), position);
        }
        hideProgressBar();
    }

    /**
     * Finds the textbook by the first chapter's textbook id, not by mTextbookId. An empty or null
     * list is not saved, so that textbook is loaded again the next time it is picked.
     */
    private void updateChaptersInTextbook(List<ChapterData> mChapters) {
        ArrayList<TextbookData> mTextbookList = getTextbookList();

        if (mTextbookList == null) return;

        if (mChapters == null || mChapters.size() == 0) return;

        int currentTextbookId = mChapters.get(0).getChapterTextbookId();

        for (TextbookData textbookData : mTextbookList) {
            if (currentTextbookId == textbookData.getTextbookId()) {
                textbookData.setChapterDataList(mChapters);
                break;
            }
        }
    }

    /**
     * Despite the name, returns the matching ChapterData, or null when the list is missing or has
     * no match; navigateToChapterDetail ignores a null chapter.
     */
    private ChapterData getChapterIdForId(String chapterId) {
        if (mChapters == null) return null;
        int intChapterId = Integer.parseInt(chapterId);
        for (ChapterData chapterData : mChapters) {
            if (chapterData.getChapterId() == intChapterId)
                return chapterData;
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here and not in onCreateView because showTgSnackBar needs getView() to be
        // non-null, and getView() only returns the view after onCreateView has returned.
        setData();

    }

    /**
     * The layout manager and decorations are added only when there is no adapter yet, so later
     * calls do not stack a second spacing or header decoration; the adapter itself is replaced
     * every time.
     */
    private void setAdapter() {
        if (reclvChapterList == null) return;
        if (reclvChapterList.getAdapter() == null) {
            reclvChapterList.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            reclvChapterList.setLayoutManager(linearLayoutManager);
            reclvChapterList.setItemAnimator(new DefaultItemAnimator());
            reclvChapterList.addItemDecoration(new VerticalSpaceItemDecoration(15));
            reclvChapterList.addItemDecoration(new HeaderDecoration(getActivity(), reclvChapterList, R.layout.view_header));
        }
        // Each new adapter gets the current feature and the test-generator flag, so changes from
        // passBundleValues show up on the next build.
        reclvChapterList.setAdapter(new TextbookChapterListAdapter(this, mChapters, getActivity(), mPassedCurrentFeature, enableTgFeature));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The spinner is hidden first so that it goes away on every path: a null response ends
     * silently, and a failure goes to the host's common error handling.
     */
    @Override
    public void onAPIResponse(AppData response, String strTag) {
        hideProgressBar();
        if (response == null)
            return;
        if (!response.isSucceeded()) {
            handleCommonErrors(response);
            return;
        }
        switch (strTag) {
            case "chapter_call_tagSS": {
                handleChapterData();
                break;
            }
        }
    }

    /**
     * Does nothing once the fragment is detached or when the host is not a BaseActivity.
     */
    public void handleCommonErrors(AppData response) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).handleCommonErrors(response);
        }
    }

    @Override
    public void onInternalServerError(String msg, String strTag) {
        // Returns before touching the spinner or toast when detached, because the toast needs the
        // host activity.
        if (getActivity() == null)
            return;
        hideProgressBar();
        ((BaseActivity) getActivity()).showShortToast(msg);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String strTag) {
        if (getActivity() == null)
            return;

        hideProgressBar();
        ((BaseActivity) getActivity()).showShortToast(ex.getMessage());
    }

    /**
     * Copies every id and flag from the bundle and then works out enableTgFeature; it ends by
     * calling getChapterList, so mTextbookId must be numeric by then.
     */
    private void passBundleValues(DataBundle dataBundle) {
        if (dataBundle == null)
            return;
        mSubjectId = dataBundle.getSubjectId();
        mTextbookId = dataBundle.getTextbookId();
        mBoardId = dataBundle.getBoardId();
        mGradeId = dataBundle.getGradeId();
        mHideInAskAns = dataBundle.getHideAskNAns();
        mPassedCurrentFeature = dataBundle.getmPassedCurrentFeature();
        passedFromSearch = dataBundle.isPassedFromSearch();
        mTextbookData = dataBundle.getTextbookData();
        mChapterId = dataBundle.getChapterId();
        // Starts true unless the feature is NCERT or TS: a null feature gives true, "CT" gives
        // true, "NCERT" gives false. The two checks below can only turn it off.
        enableTgFeature = (mPassedCurrentFeature == null) || (!mPassedCurrentFeature.equals("NCERT") && !mPassedCurrentFeature.equals("TS"));

        // A missing textbook, or one with a test-generator value of 0, turns the feature off.
        if (mTextbookData == null || mTextbookData.getHasTestGenerator() == 0)
            enableTgFeature = false;
        // Offline users with no connection cannot generate tests, so the feature is turned off.
        if(!NetworkUtils.isConnected(getActivity()) && OfflineUtils.isValidOfflineUser)
            enableTgFeature = false;

        // The long-press hint is started from here only inside ChapterListActivity; an
        // ActivitySubjectDetail host calls showTgSnackBar itself.
        if (enableTgFeature) if (getActivity() instanceof ChapterListActivity) showTgSnackBar();
        getChapterList();
    }

    public void showProgressBar() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * Offline users in switch mode get no hint. Inside ActivitySubjectDetail the host must already
     * have registered its chapter list fragment; in other hosts the layout must contain frml.
     */
    public void showTgSnackBar() {
        if(OfflineUtils.isValidOfflineUser){
            if (SharedPrefUtils.getSwitchMode()) return;
        }
        View view = getView();

        if (view == null) return;

        FrameLayout frml = (FrameLayout) view.findViewById(R.id.frml);
        if (getActivity() instanceof ActivitySubjectDetail) {

            ActivitySubjectDetail fragmentContainer =
                    ((ActivitySubjectDetail) getActivity());
            if (fragmentContainer.getChapterListFragment() == null) return;
            else {
                displaySnackbar();
            }
        } else {
            if (frml == null) return;
            else {
                displaySnackbar();
            }
        }
    }

    /**
     * The delay is posted on frml, so the layout must contain it. After 1000 ms the flag and the
     * stored "already shown" preference are checked again, so a hint already seen, or a feature
     * turned off meanwhile, shows nothing.
     */
    private void displaySnackbar() {
        View view = getView();
        if (view == null) return;

        FrameLayout frml = (FrameLayout) view.findViewById(R.id.frml);
        frml.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (enableTgFeature && !SharedPrefUtils.getIsTgShown(getActivity())) {
                    if (snackbar != null && !snackbar.isShown()) snackbar.show();
                }
            }
        }, 1000L);
    }

    /**
     * Dismisses the hint only when it is showing; a null snackbar after onDestroyView is skipped.
     */
    public void hideSnackbar() {
        if (getSnackBar() != null) {
            if (getSnackBar().isShown()) {
                getSnackBar().dismiss();
            }
        }
    }

    /**
     * Static so that other classes can reach the shared hint; it returns null after any instance's
     * view has been destroyed.
     */
    public static Snackbar getSnackBar() {
        return snackbar;
    }

    /**
     * The hint is dismissed first because a long press means the user has found the feature. The
     * maps are stored only while the view exists, so calls made after the view is gone keep the
     * old selection.
     */
    public void setTgButtonVisibility(boolean isTgShown, HashMap<String , Integer> chapter_selected, HashMap<Integer, Boolean> testGeneratorMap) {
        hideSnackbar();
        View view = getView();

        if (view == null) return;
        this.chapter_selected = chapter_selected;
        this.testGeneratorMap = testGeneratorMap;
        Button button = (Button) view.findViewById(R.id.btnGenerateTest);
        Button btnGenerateTestAnimView = (Button) view.findViewById(R.id.btnGenerateTestAnimView);

        // Slides the button up only when it is hidden, so further selections neither animate again
        // nor log again. It also records that the hint was seen, which stops displaySnackbar
        // showing it later.
        if (isTgShown) {
            if (button.getVisibility() == View.INVISIBLE || button.getVisibility() == View.GONE) {

                button.clearAnimation();
                MnAnimationUtils.slideUp(button, btnGenerateTestAnimView);

                SharedPrefUtils.putIsTgShown(getActivity(), true);
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Chapter Long Press", "Chapter Long Press"), getActivity());
            }
        } else {
            // Hides the button only when the selection is empty: deselecting one of two chapters
            // keeps it, deselecting the last one slides it down.
            if (chapter_selected != null && chapter_selected.size() == 0) {
                MnAnimationUtils.slidedown(button, btnGenerateTestAnimView);
            }
        }
    }

    /**
     * Opens the test screen with the selected chapters, logs the event, and then clears all
     * selection state so the list returns to normal.
     */
    private void startTest() {

        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Take Test", "Chapter Tap"), getActivity());
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("TEST_GENERATOR"));
        Intent intent = new Intent(getActivity(), TestInstructionActivity.class);
        // The selection map travels as a Serializable extra under this key; the maps are cleared
        // below, after this point.
        intent.putExtra("testId_key", chapter_selected);
        intent.putExtra("textbookID", Integer.parseInt(mTextbookId));
        intent.putExtra("subjectId", Integer.valueOf(mSubjectId));
        intent.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR);

        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        // Starts the test screen in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // The event properties come from the application's course and grade and from this
        // fragment's subject id.
        Map<String, Object> properties = new HashMap<>();
        properties.put("CourseId", QuavodorApplication.getInstance().getCourseId());
        properties.put("Course_Name", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
        properties.put("Grade_Id", QuavodorApplication.getInstance().getLoggedInUserGradeId());
        properties.put("SubjectId", mSubjectId);
        Utils.trackWebEngageEvent("Create Test", properties);

        // Clears the pressed flag on every chapter and empties the maps the adapter handed over.
        // Because they are the same objects, the adapter's own selection is cleared too.
        int size = (mChapters == null ? 0 : mChapters.size());
        for (int i = 0; i < size; i++) {
            mChapters.get(i).setPressed(false);
        }
        if (chapter_selected != null)
            chapter_selected.clear();
        if (testGeneratorMap != null )
            testGeneratorMap.clear();

        View view = getView();

        if (view == null) return;

        Button button = (Button) view.findViewById(R.id.btnGenerateTest);
        Button btnGenerateTestAnimView = (Button) view.findViewById(R.id.btnGenerateTestAnimView);
        MnAnimationUtils.slidedown(button, btnGenerateTestAnimView);
        if (reclvChapterList == null) return;
        // Redraws every row so the chapters lose their pressed state; an adapter must be set by
        // this point.
        reclvChapterList.getAdapter().notifyDataSetChanged();
    }

    /**
     * A null chapter is ignored. For NCERT or TS the host opens textbook solutions, which only
     * happens in ChapterListActivity; any other feature builds the chapter's feature list and
     * opens it.
     */
    public void navigateToChapterDetail(ChapterData chapter, int pos) {
        if (chapter != null) {
            position = pos;
            mChapterData = chapter;
            setChapterData(chapter);
            if (mPassedCurrentFeature != null && (mPassedCurrentFeature.equals("NCERT") || mPassedCurrentFeature.equals("TS"))) {
                FragmentActivity fragmentActivity = getActivity();
                if(fragmentActivity instanceof ChapterListActivity)
                    ((ChapterListActivity) fragmentActivity).startTextbookSolutionActivity();
            }else{
                int chapHasAccess = chapter.getHasAccess();
                openChapterFeatureInDetail(chapHasAccess);
            }
        }
    }

    /**
     * Saves the chosen chapter on whichever of the two host types is present, so that host can
     * read it later.
     */
    private void setChapterData(ChapterData chapterData) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof ChapterListActivity)
            ((ChapterListActivity) fragmentActivity).setCurrentChapterData(chapterData);
        else if (fragmentActivity instanceof ActivitySubjectDetail) {
            ((ActivitySubjectDetail) fragmentActivity).setCurrentChapterData(chapterData);
        }
    }

    @Override
    public void handleTestClicks(String testResponseType, String testNameId, int isTestBuySubscription) {

    }

    /**
     * An empty feature list shows a "No feature available" snackbar on frml instead of opening an
     * empty screen.
     */
    private void openChapterFeatureInDetail(int chapterHasAccess) {
        setChapterFeatures();
        if (mChapterFeaturesList != null && !mChapterFeaturesList.isEmpty())
            launchChapterFeaturesActivity(chapterHasAccess);
        else {
            View view = getView();
            if (view == null) return;
            FrameLayout frml = (FrameLayout) view.findViewById(R.id.frml);
            ((BaseActivity) getActivity()).showSnackBarLong(frml, "No feature available");
        }
    }

    /**
     * The list is cleared first so each chapter starts fresh, and the order of adds is the order
     * shown. Some flags count when they are non-zero, but tests, JEE/NEET and board papers only
     * count when they equal 1. For example, hasLp 1, revision notes 2, mHideInAskAns "0" and an
     * online user give Study Material, Popular Questions, Revision Notes.
     */
    private void setChapterFeatures() {
        mChapterFeaturesList.clear();
        if (mChapterData.getHasLp() != 0)
            mChapterFeaturesList.add("Study Material");
        if (mChapterData.getHasPuzzle() != 0)
            mChapterFeaturesList.add("Activities");
        // mHideInAskAns must be non-null here, so the bundle has to supply it.
        if (mHideInAskAns.equals("0") && !OfflineUtils.isValidOfflineUser)
            mChapterFeaturesList.add("Popular Questions");

        if (mChapterData.getHasChapterTest() == 1)
            mChapterFeaturesList.add("TESTS");
        if (mChapterData.getHasRevisionNotes() != 0)
            mChapterFeaturesList.add("Revision Notes");
        if (mChapterData.getHasSolvedPaperQuestion() == 1)
            mChapterFeaturesList.add("JEE/NEET Questions");
        if (mChapterData.getHasBoardPaperQuestion() == 1)
            mChapterFeaturesList.add("Board Paper Questions");
        if(new AccountManager().isCurrentCourseHasBookMarkFeature())
            mChapterFeaturesList.add("Bookmark");
        if(getActivity() instanceof ActivitySubjectDetail){
            // mDataBundle must be non-null here, which holds whenever setData loaded a bundle.
            if(mDataBundle.getHasOnlineTuition() == 1)
                mChapterFeaturesList.add("Online Tuition");
        }
    }

    /**
     * Looks up the detail fragment by its container id in the host, and returns null without a
     * host.
     */
    private FragmentChapterDetail getChapterDetailFragment(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) return null;
        FragmentChapterDetail frlmChapterDetail = (FragmentChapterDetail) fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.fragChapterDetail);
        return frlmChapterDetail;
    }

    /**
     * Only chapters with hasAccess equal to 1 open; any other value shows the paid alert instead.
     * The layout must contain the detail fragment, because its slide-down is called on it without
     * a null check.
     */
    @Override
    public void onStudyMaterialClick() {
        FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity == null) return;
        boolean isPaid = (mChapterData != null && mChapterData.getHasAccess() == 1);

        if (!isPaid) {
            CommonUtils.paidAlert(fragmentActivity.getSupportFragmentManager());
            return;
        }
        FragmentChapterDetail frlmChapterDetail = getChapterDetailFragment(fragmentActivity);
        frlmChapterDetail.animateChapterDetailSlidedown();
        Bundle bundle = new Bundle();
        bundle.putInt("chapter1d", mChapterData.getChapterId());
        bundle.putInt("textbookID", Integer.parseInt(mTextbookId));
        bundle.putInt("subjectId", Integer.parseInt(mSubjectId));
        bundle.putString("passedChapterName", mChapterData.getChapterName());
        bundle.putInt("gradeId", Integer.parseInt(mGradeId));
        bundle.putInt("boardId", Integer.parseInt(mBoardId));

        ((BaseActivity) fragmentActivity).openActivity(StudyMaterialActivity.class, bundle);
    }

    /**
     * Same access rule and slide-down as study material, but the full chapter list is also read
     * again from local storage, so the next screen gets every chapter of the textbook.
     */
    @Override
    public void onRevisionNotesClick() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) return;
        boolean isPaid = (mChapterData != null && mChapterData.getHasAccess() == 1);

        if (!isPaid) {
            CommonUtils.paidAlert(fragmentActivity.getSupportFragmentManager());
            return;
        }

        FragmentChapterDetail frlmChapterDetail = getChapterDetailFragment(fragmentActivity);

        frlmChapterDetail.animateChapterDetailSlidedown();
        List<ChapterData> chapters = new StudyModuleManager().getChapters(Integer.parseInt(mTextbookId));
        Bundle bundle = new Bundle();
        bundle.putInt("chapter1d", mChapterData.getChapterId());
        bundle.putInt("textbookID", Integer.parseInt(mTextbookId));
        bundle.putInt("subjectId", Integer.parseInt(mSubjectId));
        bundle.putInt("gradeId", Integer.parseInt(mGradeId));
        bundle.putInt("boardId", Integer.parseInt(mBoardId));
        // The list is stored as Serializable, so the list type that getChapters returns must be
        // serializable at runtime.
        bundle.putSerializable("passedPosition_list", (Serializable) chapters);
        ((BaseActivity) fragmentActivity).openActivity(RevisionNoteActivity.class, bundle);
    }

    /**
     * Needs the same access rule and detail fragment, then picks one of two screens based on
     * whether the textbook or the chapter has curriculum content.
     */
    @Override
    public void onTextbookSolutionsClick() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) return;
        boolean isPaid = (mChapterData != null && mChapterData.getHasAccess() == 1);
        int hasCurr;

        if (!isPaid) {
            CommonUtils.paidAlert(fragmentActivity.getSupportFragmentManager());
            return;
        }

        FragmentChapterDetail frlmChapterDetail = getChapterDetailFragment(fragmentActivity);
        frlmChapterDetail.animateChapterDetailSlidedown();

        Bundle bundle = new Bundle();
        bundle.putBoolean("passed_from_search", false);
        bundle.putString("passedChapterName", mChapterData.getChapterName());
        bundle.putInt("subjectId", Integer.parseInt(mSubjectId));
        bundle.putInt("chapter1d", mChapterData.getChapterId());
        bundle.putInt("gradeId", Integer.parseInt(mGradeId));
        bundle.putInt("boardId", Integer.parseInt(mBoardId));
        bundle.putInt("textbookID", Integer.parseInt(mTextbookId));
        bundle.putString("title", mChapterData.getChapterName());
        bundle.putString("imageUrl", mChapterData.getImageUrl());

        // For example, a textbook with hasCurr 0 and a chapter with no lessons or notes but a
        // chapter test of 1 still counts as 1 and opens the NCERT screen; only when all four are
        // zero does the textbook solution screen open.
        if ((mTextbookData != null && mTextbookData.getHasCurr() > 0) || mChapterData.getHasLp() > 0 || mChapterData.getHasRevisionNotes() > 0 || mChapterData.getHasChapterTest() > 0 ) {
            hasCurr = 1;
        } else {
            hasCurr = 0;
        }

        if (hasCurr == 1) {
            bundle.putString("subTitle", "NCERT Solutions");
            ((BaseActivity) fragmentActivity).openActivity(NcertSolutionActivity.class, bundle);
        } else {
            bundle.putString("subTitle", "Textbook Solutions");
            ((BaseActivity) fragmentActivity).openActivity(TextBookSolutionActivity.class, bundle);
        }
    }

    /**
     * Has no access check, unlike the other feature clicks, and passes its ids as strings;
     * mChapterData must already be set by a chapter tap.
     */
    @Override
    public void onPopularQuestionsClick() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) return;
        FragmentChapterDetail frlmChapterDetail = getChapterDetailFragment(fragmentActivity);
        frlmChapterDetail.animateChapterDetailSlidedown();
        Bundle bundle = new Bundle();
        bundle.putString("chapter1d", ""+mChapterData.getChapterId());
        bundle.putString("textbookID", mTextbookId);
        bundle.putString("subjectId", mSubjectId);
        ((BaseActivity) fragmentActivity).openActivity(PopularQuestionActivity.class, bundle);

    }


    /**
     * A successful return from ChapterFeaturesActivity reloads the chapters from local storage and
     * rebuilds the adapter, so any change made on that screen shows up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHAPTER_ACTIVITY_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                handleChapterData();
            }
        }
    }

    /**
     * Starts the feature screen for a result with CHAPTER_ACTIVITY_REQUEST_CODE, so
     * onActivityResult can reload afterwards.
     */
    private void launchChapterFeaturesActivity(int chapterHasAccess) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("chapterFeaturekey", mChapterFeaturesList);
        bundle.putString("chapterNameKey", mChapterData.getChapterName());
        bundle.putString("chapterImageUrlKey", mChapterData.getImageUrl());
        bundle.putString("subjectId", mSubjectId);
        bundle.putString("textbookID", mTextbookId);
        bundle.putString("chapter1d", ""+mChapterData.getChapterId());
        bundle.putString("boardId", mBoardId);
        bundle.putString("gradeId", mGradeId);
        bundle.putInt("hasAccess", chapterHasAccess);
        bundle.putString("passedCurrentFeature", mPassedCurrentFeature);
        bundle.putInt("position", position);
        bundle.putBoolean("passed_from_search", mDataBundle.isPassedFromSearch());
        // The quick-link extras are added only when the user came from search and the feature is
        // "CT", in any case; all other paths leave them out.
        if(passedFromSearch && !TextUtils.isEmpty(mPassedCurrentFeature) && mPassedCurrentFeature.equalsIgnoreCase("CT")) {
            bundle.putInt("openFromQuickLink", 1);
            bundle.putInt("contentType", 1);
        }

        Intent intent = new Intent(getActivity(), ChapterFeaturesActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, CHAPTER_ACTIVITY_REQUEST_CODE);
    }

    public interface TestType {
        String RETAKE = "RETAKE";
        String RESUME = "RESUME";
        String NO_FEATURE_AVAILABLE = "No feature available";
    }

    /**
     * Called by the adapter on a row tap and goes straight to navigateToChapterDetail.
     */
    @Override
    public void onNavigateToChapterDetail(ChapterData chapterData, int position) {
        navigateToChapterDetail(chapterData, position);
    }

    /**
     * Called by the adapter on each long-press change, passing its own selection maps along.
     */
    @Override
    public void tgButtonVisible(boolean isSelected, HashMap<String , Integer> chapter_selected, HashMap<Integer, Boolean> testGeneratorMap) {
        setTgButtonVisibility(isSelected, chapter_selected, testGeneratorMap);
    }

    /**
     * Called by the bottom sheet with the textbook the user picked. The generate-test button is
     * hidden first, then the cached chapters are shown, or a load starts when none are cached yet.
     */
    @Override
    public void refreshChapterList(TextbookData textbookData, int textbookIndex) {
        if (reclvChapterList == null)
            return;

        selectedTextbookIndex = textbookIndex;
        if(getActivity() instanceof ActivitySubjectDetail) {
            ((ActivitySubjectDetail) getActivity()).updateTabText(textbookData.getName());
        }

        showGenerateTestBtn(false);

        List<ChapterData> chapterDataList = textbookData.getChapterDataList();

        // A null list means this textbook was never loaded, so the id is switched first and
        // getChapterList then fetches it.
        if (chapterDataList == null) {
            resetCurrentDataForNewTextbook(textbookData);
            getChapterList();
        } else {
            // The textbook is reset before the adapter changes so that mTextbookId matches the
            // chapters shown. When no adapter exists yet, a new one is built with the test
            // generator off.
            resetCurrentDataForNewTextbook(textbookData);
            mChapters = chapterDataList;
            TextbookChapterListAdapter adapter = ((TextbookChapterListAdapter) reclvChapterList.getAdapter());
            if (adapter == null) {
                adapter = new TextbookChapterListAdapter(FragmentChapterList.this, chapterDataList, getActivity(), mPassedCurrentFeature, false);
                reclvChapterList.setAdapter(adapter);
            } else {
                adapter.setChapterData(chapterDataList, mPassedCurrentFeature, enableTgFeature);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE; setTgButtonVisibility treats both as hidden, so the next
     * long press slides the button up again.
     */
    private void showGenerateTestBtn(boolean show) {
        View view = getView();
        if (view == null) return;

        Button btnGenerateTest = (Button) view.findViewById(R.id.btnGenerateTest);

        if (show)
            btnGenerateTest.setVisibility(View.VISIBLE);
        else
            btnGenerateTest.setVisibility(View.GONE);
    }

    /*
        - Set the new textbook
     */
    private void resetCurrentDataForNewTextbook(TextbookData textbookData) {
        mTextbookData = textbookData;
        // Kept as a string because the other methods parse it again when they need it.
        mTextbookId = String.valueOf(mTextbookData.getTextbookId());
    }

    /**
     * After returning from a chapter, copies that chapter's access flag from local storage and
     * redraws only that row. For example, position 3 with five stored chapters copies index 3's
     * flag; position 0 is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (position > 0) {
            List<ChapterData> chapters = new StudyModuleManager().getChapters(Integer.parseInt(mTextbookId));
            if(chapters != null && chapters.size() > position) {
                ChapterData mOfflineChapterData = chapters.get(position);
                // mChapters must be non-null and in the same order as the stored list, because the
                // same index is used in both.
                mChapters.get(position).setHasAccess(mOfflineChapterData.getHasAccess());
                if (reclvChapterList.getAdapter() != null)
                    reclvChapterList.getAdapter().notifyItemChanged(position);
            }
        }
    }
}
