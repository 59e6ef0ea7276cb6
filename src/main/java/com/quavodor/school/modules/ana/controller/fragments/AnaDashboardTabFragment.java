/*
 * Shows one tab of a question-and-answer dashboard as a paged RecyclerView list, with the tab kind
 * fixed by the "AnATabType" argument. Each fetch advances a shared offset by 10 and sends a
 * request through AskAnswerManager with this fragment as listener. onAPIResponse maps the request
 * tag back to a tab kind and either replaces the list (offset 0) or swaps the trailing null loader
 * row for the new page; failures drop that row and step the offset back. The Latest tab also
 * caches its first page on disk and, for freemium users, adds a header card of upcoming live
 * classes that a broadcast receiver, registered in onCreate and unregistered in onDestroy, keeps
 * current. The filter and add-answer screens are started for a result, and their results come back
 * through onActivityResult.
 */
package com.quavodor.school.modules.ana.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.school.modules.ana.controller.activities.AnAFilterActivity;
import com.quavodor.school.modules.ana.controller.adapters.AnADashboardRecyclerViewAdapter;
import com.quavodor.school.modules.ana.model.data.AnAFilterData;
import com.quavodor.school.modules.ana.model.manager.AnAManager;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.live_class.LiveClassNotificationListener;
import com.quavodor.school.modules.live_class.freemium.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.school.modules.live_class.freemium.model.data.FreemiumLiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.data.LiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.manager.LiveClassManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the listener for API replies, for add-answer clicks raised by the adapter, and for
 * live-class notifications forwarded by the broadcast receiver.
 */
public class AnaDashboardTabFragment extends Fragment implements OnAPIResponseListener, AnADashboardRecyclerViewAdapter.AddAnswerClickListener, LiveClassNotificationListener {

    /**
     * Built in initRecyclerView during onCreateView; the tab listener, API callbacks and refresh
     * paths call it without a null check, except the live-class paths.
     */
    private AnADashboardRecyclerViewAdapter quesAdapter;
    /**
     * The list handed to the adapter when it is built; every change made here is followed by a
     * matching adapter notify call. A null entry is the load-more loader row.
     */
    private List<AskandAnswerExpertQuestionList> questionsList;
    private ProgressBar progressBar;
    /**
     * Shown while a filter is applied; toggled only after the filter screen returns a result.
     */
    private View filterIndicator;
    /**
     * Shown in place of the list when a first page comes back empty.
     */
    private TextView tvEmptyView;
    private RecyclerView recyclerViewQuesList;
    private SwipeRefreshLayout swipeRefreshLayout;
    // Advanced by the page size before each request, so the first request uses offset 0
    private int offset = -10;
    /**
     * Visible only on the MY_QNA tab, where its selected position chooses the questionStatus sent
     * with each request.
     */
    private TabLayout myQnATabLayout;
    private ImageView ivAnAFilter;
    /**
     * Sent to the filter screen and replaced by its result; when isFilterApplied is true, its
     * board and grade ids replace the logged-in user's in the Latest, Recommended and Expert
     * requests.
     */
    private AnAFilterData anAFilterData = new AnAFilterData();

    /**
     * The two request codes tell onActivityResult whether a result came from the filter screen or
     * from the add-answer screen.
     */
    private final int FILTER_REQUEST_CODE = 1987;
    private final int ADD_ANSWER_REQUEST_CODE = 1988;
    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;
    /**
     * Filled by getFreemiumLiveClasses, trimmed by onLiveClassEnd, and read each time the
     * live-class header card is built.
     */
    private List<FreemiumLiveClassData> upcomingSessionDataList = new ArrayList<>();

    /**
     * Positions of the tabs in myQnATabLayout; each maps to the questionStatus "myQuestion",
     * "myAnswer" or "myFollowup".
     */
    interface MY_QnA_TABS {
        int MY_QUESTIONS = 0;
        int MY_ANSWERS = 1;
        int MY_FOLLOWED_QUES = 2;
    }

    /**
     * Values stored under the "AnATabType" argument; onAPIResponse also uses them to label which
     * kind of data a reply carries.
     */
    private interface ANA_TAB_TYPE {
        int LATEST = 0;
        int RECOMMENDED = 1;
        int MY_QNA = 2;
        int EXPERT_ANSWERED = 3;
        String LATEST_CACHE_FILE = "ana_latest_questions_cache_file";
    }

    /**
     * Every other method reads the tab kind from this argument. A fragment built without this
     * factory has no arguments, so getAnAQuestionList sends no request.
     */
    public static AnaDashboardTabFragment newInstance(int anaTabType) {
        Bundle args = new Bundle();
        args.putInt("AnATabType", anaTabType);
        AnaDashboardTabFragment fragment = new AnaDashboardTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // initView creates the views and the adapter, including the cached Latest page, before the
        // tab listener is attached and the first fetch starts.
        View view = layoutInflater.inflate(R.layout.fragment_ana_dashboard_tab, viewGroup, false);
        initView(view);
        handleMyQnATabs();
        getAnAQuestionList(false);

        return view;
    }

    /**
     * Only for the MY_QNA tab: shows the sub-tabs, hides the filter button, and attaches a
     * listener that fetches the chosen status on each tab change.
     */
    private void handleMyQnATabs(){
        Bundle bundle = getArguments();
        if (bundle != null){
            int anATabType = bundle.getInt("AnATabType");
            if (anATabType == ANA_TAB_TYPE.MY_QNA){
                myQnATabLayout.setVisibility(View.VISIBLE);
                ivAnAFilter.setVisibility(View.GONE);
                myQnATabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        showProgressBar(true);
                        switch (tab.getPosition()) {
                            case MY_QnA_TABS.MY_QUESTIONS:
                                quesAdapter.setIsLoading();
                                getMyQuesAndAns("myQuestion");
                                break;

                            case MY_QnA_TABS.MY_ANSWERS:
                                quesAdapter.setIsLoading();
                                getMyQuesAndAns("myAnswer");
                                break;

                            case MY_QnA_TABS.MY_FOLLOWED_QUES:
                                quesAdapter.setIsLoading();
                                getMyQuesAndAns("myFollowup");
                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // Resets paging and empties the list, so the next fetch for the newly
                        // chosen tab starts at offset 0 and replaces the list rather than
                        // appending to it.
                        offset = -10;
                        questionsList.clear();
                        quesAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        }
    }

    /**
     * Routes a fetch to the request for this fragment's tab kind. Each request method advances
     * offset itself, so this must be called exactly once per page.
     */
    private void getAnAQuestionList(boolean isForLoadMore) {
        // The full progress bar is shown only for a first page or a refresh; load-more requests
        // rely on the loader row added in onLoadMore.
        showProgressBar(!isForLoadMore);
        Bundle bundle = getArguments();
        if (bundle != null) {
            int anAType = bundle.getInt("AnATabType");
            switch (anAType) {
                case ANA_TAB_TYPE.LATEST:
                    getLatestQuestions();
                    // Live classes are requested only on the Latest tab, next to the first page
                    // and each later page.
                    getFreemiumLiveClasses();
                    break;

                case ANA_TAB_TYPE.RECOMMENDED:
                    getRecommendedQuestions();
                    break;

                case ANA_TAB_TYPE.MY_QNA:
                    getMyQnA();
                    break;

                case ANA_TAB_TYPE.EXPERT_ANSWERED:
                    getExpertAnsweredQuestions();
                    break;

            }
        }
    }

    /**
     * Does not reset offset, so a load-more here continues paging the status of the currently
     * selected sub-tab.
     */
    private void getMyQnA() {
        switch (myQnATabLayout.getSelectedTabPosition()) {
            case MY_QnA_TABS.MY_QUESTIONS:
                getMyQuesAndAns("myQuestion");
                break;

            case MY_QnA_TABS.MY_ANSWERS:
                getMyQuesAndAns("myAnswer");
                break;

            case MY_QnA_TABS.MY_FOLLOWED_QUES:
                getMyQuesAndAns("myFollowup");
                break;
        }
    }

    private void getRecommendedQuestions() {
        // Worked example: the first call moves offset from -10 to 0; two load-mores send 10 and
        // then 20, each with limit 10.
        offset += 10;
        AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
        Bundle bundle = new Bundle();
        // An applied filter takes priority over the logged-in user's own board and grade.
        if (anAFilterData.isFilterApplied()) {
            bundle.putString("curriculumId", "" + anAFilterData.getSelectedBoardId());
            bundle.putString("gradeId", "" + anAFilterData.getSelectedGradeId());
        }else {
            bundle.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserBoardId()));
            bundle.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserGradeId()));
        }
        // The limit matches the offset step of 10, so each page begins right after the previous
        // one.
        bundle.putString("limit", String.valueOf(10));
        bundle.putString("offset", String.valueOf(offset));
        askAnswerManager.AsknAnswerRecommendedList("ASK_AND_ANSWER_RECOMMENDED_TAG", bundle, anAFilterData);
    }

    private void getMyQuesAndAns(String questionStatus) {
        offset += 10;
        // The status goes both to the parser and to the request bundle.
        AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(questionStatus), this);
        Bundle bundle = new Bundle();
        bundle.putString("questionStatus", String.valueOf(questionStatus));
        bundle.putString("limit", String.valueOf(10));
        bundle.putString("offset", String.valueOf(offset));
        // This tag is mapped back to MY_QNA in onAPIResponse.
        askAnswerManager.muQuestionAnswerData("MY_QUESTION_ANSWER_TAG", bundle);
    }

    /**
     * Same paging and filter rules as getRecommendedQuestions; its reply comes back tagged
     * "ASK_AND_ANSWER_TAG".
     */
    private void getExpertAnsweredQuestions() {
        offset += 10;
        AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
        Bundle bundle = new Bundle();
        if (anAFilterData.isFilterApplied()) {
            bundle.putString("curriculumId", "" + anAFilterData.getSelectedBoardId());
            bundle.putString("gradeId", "" + anAFilterData.getSelectedGradeId());
        } else {
            bundle.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserBoardId()));
            bundle.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserGradeId()));
        }
        bundle.putString("limit", String.valueOf(10));
        bundle.putString("offset", String.valueOf(offset));
        askAnswerManager.AskandAnswerQuestionList("ASK_AND_ANSWER_TAG", bundle, anAFilterData);
    }

    /**
     * Same paging and filter rules as the other list requests; its reply comes back tagged
     * "POST_OPEN_QUESTION_TAG".
     */
    private void getLatestQuestions() {
        offset += 10;
        AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
        Bundle bundle = new Bundle();
        bundle.putString("offset", String.valueOf(offset));
        bundle.putString("limit", String.valueOf(10));
        if (anAFilterData.isFilterApplied()) {
            bundle.putString("curriculumId", "" + anAFilterData.getSelectedBoardId());
            bundle.putString("gradeId", "" + anAFilterData.getSelectedGradeId());
        } else {
            bundle.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserBoardId()));
            bundle.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserGradeId()));
        }
        askAnswerManager.postOpenQuestionList("POST_OPEN_QUESTION_TAG", bundle, anAFilterData);
    }

    @Override
    public void onAPIResponse(AppData obj, String tag) {
        // The spinner and the swipe indicator are cleared on every reply, success or failure.
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        if (obj != null && obj.isSucceeded()) {
            // Stays -1 for an unknown tag, in which case the list is left untouched.
            int anADataType = -1;
            switch (tag) {
                case "POST_OPEN_QUESTION_TAG":
                    anADataType = ANA_TAB_TYPE.LATEST;
                    break;

                case "ASK_AND_ANSWER_RECOMMENDED_TAG":
                    anADataType = ANA_TAB_TYPE.RECOMMENDED;
                    break;

                case "MY_QUESTION_ANSWER_TAG":
                    anADataType = ANA_TAB_TYPE.MY_QNA;
                    break;

                case "ASK_AND_ANSWER_TAG":
                    anADataType = ANA_TAB_TYPE.EXPERT_ANSWERED;
                    break;
            }

            switch (anADataType) {
                case ANA_TAB_TYPE.LATEST:
                case ANA_TAB_TYPE.RECOMMENDED:
                case ANA_TAB_TYPE.MY_QNA:
                case ANA_TAB_TYPE.EXPERT_ANSWERED:
                    // All four list tags carry the same data type, so one cast and one merge path
                    // serve every tab.
                    AskandAnswerInitData askandAnswerInitData = (AskandAnswerInitData) obj;
                    addQuestionsInList(askandAnswerInitData);
                    break;
            }
        } else {
            // Only a load-more (offset above 0) has a loader row to remove. Example: a failed
            // request at offset 20 removes the row and returns offset to 10, so the next scroll
            // asks for 20 again. A failed first page leaves offset at 0.
            if (offset > 0) {
                removeLoadMoreLoader();
                offset -= 10;
            }

            // obj may be null on this path; it is passed on to the activity's common error
            // handling as it is.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleCommonErrors(obj);
            }
        }
    }

    /**
     * Recovers the same way as a failed reply in onAPIResponse, but also marks the adapter as
     * loaded even on a first page, and shows the server text in a toast.
     */
    @Override
    public void onInternalServerError(String s, String tag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        quesAdapter.setLoaded();
        if (offset > 0) {
            removeLoadMoreLoader();
            offset -= 10;
        }
        if(getActivity() != null)
            ((BaseActivity) getActivity()).showLongToast(s);
    }

    /**
     * Same recovery as onInternalServerError; the parse exception's message is shown in the toast.
     */
    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        quesAdapter.setLoaded();
        if (offset > 0) {
            removeLoadMoreLoader();
            offset -= 10;
        }
        if(getActivity() != null)
            ((BaseActivity) getActivity()).showLongToast(e.getMessage());
    }

    /**
     * Assumes the last item is the null loader row. On an empty list the remove call throws, and
     * the exception is caught and logged.
     */
    private void removeLoadMoreLoader() {
        try {
            questionsList.remove(questionsList.size() - 1);
            // After the removal the size equals the index the row held, so that index is the one
            // notified.
            quesAdapter.notifyItemRemoved(questionsList.size());
            quesAdapter.setLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offset 0 means a first page or a refresh, so the list is replaced; any other offset appends
     * after removing the loader row.
     */
    private void addQuestionsInList(AskandAnswerInitData askandAnswerInitData) {
        quesAdapter.setAnAInitData(askandAnswerInitData);
        if (offset == 0) {
            questionsList.clear();
            questionsList.addAll(askandAnswerInitData.getQuestionList());
            refreshViewOnListSizeChange();
            quesAdapter.notifyDataSetChanged();
            // Writes to disk only on the Latest tab; that check is made inside the method.
            cacheFirstLotOfQuestions(askandAnswerInitData);
        } else {
            // Removes the null loader row that onLoadMore added before requesting this page.
            questionsList.remove(questionsList.size() - 1);
            quesAdapter.notifyItemRemoved(questionsList.size());
            // Items are inserted and notified one at a time, so the adapter animates each new row.
            for (int i = 0; i < askandAnswerInitData.getQuestionList().size(); i++) {
                questionsList.add(askandAnswerInitData.getQuestionList().get(i));
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
            }
        }
        quesAdapter.setLoaded();
        // The live-class header is applied again after each page, because the list content has
        // changed.
        setTopHeaderCard();
    }

    /**
     * Wraps the first Latest page in an AppData and serializes it under LATEST_CACHE_FILE; a
     * failed write is logged and does not stop the list.
     */
    private void cacheFirstLotOfQuestions(AskandAnswerInitData askandAnswerInitData) {
        if (getActivity() != null)
            if (getArguments() != null && getArguments().getInt("AnATabType") == ANA_TAB_TYPE.LATEST) {
                try {
                    new AnAManager().saveSerializedBeanObject(getActivity(), ANA_TAB_TYPE.LATEST_CACHE_FILE,
                            new AppData().setData(askandAnswerInitData));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Exceptions are swallowed, so calls made before the views exist do not stop the caller.
     */
    private void showProgressBar(boolean show) {
        try {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        filterIndicator = view.findViewById(R.id.filterIndicator);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        if (getActivity() != null)
            swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_primary));
        recyclerViewQuesList = view.findViewById(R.id.rvQuestionsList);
        tvEmptyView = view.findViewById(R.id.empty_view);
        myQnATabLayout = view.findViewById(R.id.myQnATabs);
        ivAnAFilter = view.findViewById(R.id.ivAnAFilter);
        ivAnAFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), AnAFilterActivity.class);
                    // The current filter is sent along, so the filter screen opens with the
                    // choices already made.
                    intent.putExtra("anAFilterData", anAFilterData);
                    startActivityForResult(intent, FILTER_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
                    Utils.trackWebEngageEvent("Filter Fab");
                }
            }
        });
        // The list must exist before initRecyclerView, because the adapter is built with it.
        questionsList = new ArrayList<>();
        initRecyclerView();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadRecyclerView();
            }
        });
    }

    @Override
    public void onClickAddAnswer(Intent intent) {
        startActivityForResult(intent, ADD_ANSWER_REQUEST_CODE);
    }

    /**
     * Setting offset to -10 makes the next request use 0, so addQuestionsInList replaces the list.
     * Used by swipe-to-refresh and by an applied filter.
     */
    private void reloadRecyclerView() {
        offset = -10;
        quesAdapter.setIsLoading();
        getAnAQuestionList(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILTER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The filter is replaced before the reload, so the new request already uses
                    // the chosen board and grade.
                    anAFilterData = data.getParcelableExtra("anAFilterData");
                    reloadRecyclerView();
                    if (anAFilterData.isFilterApplied()) {
                        filterIndicator.setVisibility(View.VISIBLE);
                    } else {
                        filterIndicator.setVisibility(View.GONE);
                    }
                }
                break;

            case ADD_ANSWER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The answer screen returns the row position and the question id; only the
                    // position is used to update the row.
                    int position = data.getIntExtra("position", -1);
                    int questionId = data.getIntExtra("questionId", -1);
                    increaseAnswerCount(position, questionId);
                }
                break;
        }
    }

    /**
     * The count is kept as a string, so it is parsed, raised by one and written back as a string
     * before that single row is redrawn.
     */
    private void increaseAnswerCount(int position, int questionId) {
        if (questionsList != null && questionsList.size() > position) {
            int answerCount = Utils.parseInt(questionsList.get(position).getQuestion().getNoOfComments(), 0);
            answerCount += 1;
            questionsList.get(position).getQuestion().setNoOfComments(answerCount + "");
            quesAdapter.notifyItemChanged(position);
        }
    }

    private void initRecyclerView() {
        recyclerViewQuesList.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewQuesList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_devider));
        recyclerViewQuesList.addItemDecoration(dividerItemDecoration);
        AskandAnswerInitData askandAnswerInitData = null;
        // On the Latest tab the last cached page is shown right away, before the network reply
        // arrives.
        if (getArguments() != null && getArguments().getInt("AnATabType") == ANA_TAB_TYPE.LATEST) {
            askandAnswerInitData = readLastSavedLatestQuestionFromCache();
            if (askandAnswerInitData != null) {
                questionsList.clear();
                questionsList.addAll(askandAnswerInitData.getQuestionList());
            }
        }
        quesAdapter = new AnADashboardRecyclerViewAdapter(getActivity(), questionsList, recyclerViewQuesList, this);
        quesAdapter.setAnAInitData(askandAnswerInitData);
        recyclerViewQuesList.setAdapter(quesAdapter);
        quesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skipped while a swipe refresh runs, so a page append cannot mix with the list
                // reset.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                // A null item stands for the load-more loader row
                questionsList.add(null);
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
                getAnAQuestionList(true);
            }
        });
    }

    /**
     * Returns null when nothing was stored or an IOException occurs while reading.
     */
    private AskandAnswerInitData readLastSavedLatestQuestionFromCache() {
        AskandAnswerInitData askandAnswerInitData = null;
        try {
            AppData appData = new AnAManager().getDeSerializedBeanObject(getActivity(), ANA_TAB_TYPE.LATEST_CACHE_FILE);
            if (appData != null) {
                askandAnswerInitData = (AskandAnswerInitData) appData.getData();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return askandAnswerInitData;
    }

    /**
     * Called only when a first page replaces the list; appended pages do not change which view is
     * visible.
     */
    private void refreshViewOnListSizeChange() {
        if (questionsList.isEmpty()) {
            recyclerViewQuesList.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerViewQuesList.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Only freemium users request upcoming classes. The callback keeps the earlier list when the
     * new one is null or empty, then rebuilds the header.
     */
    private void getFreemiumLiveClasses() {
        if (!new LiveClassManager().isLiveClassFreemiumUser()) {
            return;
        }
        new LiveClassManager().getUpComingFreemiumClasses(upcomingSessionData -> {
            if (upcomingSessionData != null && !upcomingSessionData.isEmpty()) {
                upcomingSessionDataList = upcomingSessionData;
            }
            setTopHeaderCard();
        });
    }

    /**
     * A null card leaves the adapter's current header in place.
     */
    private void setTopHeaderCard() {
        AskandAnswerExpertQuestionList topHeaderCardData = getTopHeaderCardData();
        if ( topHeaderCardData != null ){
            quesAdapter.setTopHeaderData(topHeaderCardData);
        }
    }

    private AskandAnswerExpertQuestionList getTopHeaderCardData() {
        return getFreemiumLiveClassTopHeaderCardsData();
    }

    /**
     * Worked example: 8 upcoming sessions give the first 5 plus the footer, 6 items in all; 2
     * sessions give 3 items. No sessions give null.
     */
    private AskandAnswerExpertQuestionList getFreemiumLiveClassTopHeaderCardsData() {
        if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
            ArrayList firstFiveSessionDataList = new ArrayList<>();
            for (int index = 0; index < upcomingSessionDataList.size() && index < 5; index++) {
                firstFiveSessionDataList.add(upcomingSessionDataList.get(index));
            }
            if (!firstFiveSessionDataList.isEmpty()) {
                // Trailing "view all live classes" footer item
                firstFiveSessionDataList.add(new LiveClassData(7));
                AskandAnswerExpertQuestionList askandAnswerExpertQuestionList = new AskandAnswerExpertQuestionList();
                // refreshTopHeader looks for this same card type to find the header in the list.
                askandAnswerExpertQuestionList.seCardType(13);
                askandAnswerExpertQuestionList.setDashboardTopHeaderLiveClassItemArrayList(firstFiveSessionDataList);
                return askandAnswerExpertQuestionList;
            }
            return null;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so updates arrive for the whole life of
        // the fragment, not only while its view exists.
        registerReceiverForNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiverForNotification();
    }

    private void registerReceiverForNotification() {
        // Without a context no receiver is created; the field then stays null, and unregistering
        // skips it.
        if (getContext() == null)
            return;
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver()
                .addLiveClassNotificationListener(this);
        IntentFilter intentFilter = new IntentFilter("com.quavodor.homework.ACTION_UPDATE_LIVE_CLASS_CARD");
        getContext().registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter);
    }

    private void unRegisterReceiverForNotification() {
        if (getContext() == null)
            return;
        if (appNotificationBridgeBroadcastReceiver != null) {
            // The listener is detached before unregistering, so the receiver no longer holds this
            // fragment.
            appNotificationBridgeBroadcastReceiver.removeLiveClassNotificationListener(this);
            getContext().unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    @Override
    public void onLiveClassStart(Bundle bundle) {

    }

    /**
     * Refreshes the matching live-class item in the adapter. When the status equals "Watch
     * Recording", ignoring case, the class is also dropped from the upcoming list.
     */
    @Override
    public void onUpdateLiveClassCard(Bundle bundle) {
        if (bundle != null) {
            // The session arrives as a Serializable under "LiveClassData"; updates without it are
            // ignored.
            FreemiumLiveClassData sessionData = (FreemiumLiveClassData) bundle.getSerializable("LiveClassData");
            if (sessionData != null) {
                if (quesAdapter != null)
                    quesAdapter.refreshTopHeaderLiveClassData(sessionData);
                if (bundle.containsKey("liveClassStatus")) {
                    String liveClassStatus = bundle.getString("liveClassStatus");
                    if (!liveClassStatus.equalsIgnoreCase("Enter class") && liveClassStatus.equalsIgnoreCase("Watch Recording")) {
                        onLiveClassEnd(bundle, sessionData);
                    }
                }
            }
        }
    }

    /**
     * Removes only the first upcoming session with the same class id, then rebuilds the header
     * whether or not a match was found.
     */
    private void onLiveClassEnd(Bundle bundle, FreemiumLiveClassData sessionData) {
        if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
            for (int index = 0; index < upcomingSessionDataList.size(); index++) {
                FreemiumLiveClassData earlySessionData = upcomingSessionDataList.get(index);
                if (sessionData.getClassId() == earlySessionData.getClassId()) {
                    upcomingSessionDataList.remove(index);
                    break;
                }
            }
        }
        refreshTopHeader();
    }

    /**
     * Finds the live class header card (card type 13), which may sit at position 0 or 1. It is
     * removed and, when there is still session data, rebuilt from upcomingSessionDataList and put
     * back at the same position.
     */
    public void refreshTopHeader() {
        // Nothing is done while the adapter is empty.
        if (quesAdapter != null && quesAdapter.getItemCount() > 0) {
            int headerPos = -1;
            // The loop stops at the first match; null loader rows are skipped so that getCardType
            // is never called on them.
            for (int i = 0; i < questionsList.size() && headerPos == -1; i++) {
                if (questionsList.get(i) != null && Integer.valueOf(13).equals(questionsList.get(i).getCardType()))
                    headerPos = i;
            }
            if (headerPos == -1)
                return;
            questionsList.remove(headerPos);
            AskandAnswerExpertQuestionList topHeaderCardData = getTopHeaderCardData();
            if ( topHeaderCardData != null ) {
                questionsList.add(headerPos, topHeaderCardData);
                // The rebuilt card sits at the same index, so the row is notified as changed
                // rather than inserted.
                quesAdapter.notifyItemChanged(headerPos);
            } else {
                quesAdapter.notifyItemRemoved(headerPos);
            }
        }
    }
}
