/*
 * Shows a paged list of popular questions for a subject, optionally narrowed by chapter, plus a
 * button that opens the ask-question screen. Ids come from the fragment arguments or from
 * fetchChapterPopularQuestions, and fetchPopularQuestions either redisplays the cached list or
 * asks DashboardManager for a page, with this fragment as the listener. onAPIResponse appends each
 * page to mTotalQuesList, records the server total and refreshes the adapter. A downward scroll to
 * the last row requests the next page. The mIsFromPagination and mIsDataDownloading flags carry
 * paging state between the scroll listener, the fetch and the response or failure handlers.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.adapters.AskAndAnswerListAdapter;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesUserFilterData;
import com.quavodor.school.modules.dashboard.model.manager.DashboardManager;
import com.quavodor.school.modules.dashboard.model.parser.DashboardParser;
import com.quavodor.school.utils.CommonUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class FragmentAskAndAnswerList extends Fragment implements OnAPIResponseListener {

    /**
     * Holds every page received so far and is the list handed to the adapter; its size is used as
     * the offset for the next page.
     */
    private List<PopularQuesUserFilterData> mTotalQuesList = new ArrayList<>();
    private String mSubjectId;
    private RecyclerView questionRecyclerView;
    private AskAndAnswerListAdapter askAnsListAdapter;
    private ProgressBar mProgressBarAsknAns;
    private TextView tvNoQuestions;
    private LinearLayoutManager quesitonLayoutManager;
    /**
     * Set by the scroll listener so the next fetch goes to the network even when questions are
     * cached, and so setAskAndAnswerAdapter refreshes the existing adapter instead of creating
     * one.
     */
    private boolean mIsFromPagination = false;
    /**
     * Blocks further page requests from scrolling until the current one succeeds or fails.
     */
    private boolean mIsDataDownloading = false;
    /**
     * Page size sent with each request; with 10 per page, the third page is requested at offset
     * 20.
     */
    private int limit = 10;
    private int mOffSet = 0;
    /**
     * Total question count reported by the server; paging stops once the list's item count reaches
     * it.
     */
    private int mQuesTotalCount;
    private String mChapterId;
    private String mTextbookId;

    public FragmentAskAndAnswerList() {
    }

    /**
     * The keys "textbookID" and "chapter1d" must match, character for character, the keys read
     * back in onCreate and in the Ask button handler.
     */
    public static FragmentAskAndAnswerList newInstance(String subjectId, String textbookId, String chapterId) {
        FragmentAskAndAnswerList fragment = new FragmentAskAndAnswerList();
        Bundle args = new Bundle();
        args.putString("subjectId", subjectId);
        args.putString("textbookID", textbookId);
        args.putString("chapter1d", chapterId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSubjectId = getArguments().getString("subjectId");
            mChapterId = getArguments().getString("chapter1d");
            mTextbookId = getArguments().getString("textbookID");
            // A missing chapter or textbook id becomes "0" rather than staying null.
            if (mChapterId == null) {
                mChapterId = "0";
            }
            if (mTextbookId == null)
                mTextbookId = "0";
        }
    }

    /**
     * Stores the new ids, then goes through the shared fetch path without reattaching the adapter.
     */
    public void fetchChapterPopularQuestions(String subjectId, String textbookId, String chapterId) {
        this.mSubjectId = subjectId;
        this.mChapterId = chapterId;
        this.mTextbookId = textbookId;
        fetchPopularQuestions(false);
    }

    private void fetchPopularQuestions(boolean isAttachAdapter) {
        // If questions are already held and this is not a page request, the list is shown again
        // without a network call. Otherwise the progress bar appears and a page is requested, so
        // mProgressBarAsknAns must already be set by onCreateView.
        if (mTotalQuesList != null && mTotalQuesList.size() > 0 && !mIsFromPagination) {
            setAskAndAnswerAdapter(isAttachAdapter);
        } else {
            mProgressBarAsknAns.setVisibility(View.VISIBLE);
            DashboardManager dashboardManager = new DashboardManager(new DashboardParser(), this);
            // The "popular_questions" tag comes back as metaData and selects the branch in
            // onAPIResponse. The textbook id is not part of this request.
            dashboardManager.fetchPopularQues(mSubjectId, mChapterId, limit, mOffSet, "popular_questions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        questionRecyclerView = (RecyclerView) view.findViewById(R.id.rvQuestionsTab);
        tvNoQuestions = (TextView) view.findViewById(R.id.tvNoQuestions);
        mProgressBarAsknAns = (ProgressBar) view.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(getActivity(), mProgressBarAsknAns);
        quesitonLayoutManager = new LinearLayoutManager(getActivity());
        questionRecyclerView.setLayoutManager(quesitonLayoutManager);
        questionRecyclerView.addItemDecoration(new HeaderDecoration(getActivity(), questionRecyclerView, R.layout.subject_detail_views_header));
        addScrollListener();
        // Without a subject id nothing loads until fetchChapterPopularQuestions is called. When
        // the view is recreated with questions cached, passing true reattaches the existing
        // adapter to the new RecyclerView.
        if (mSubjectId != null) {
            fetchPopularQuestions(true);
        }
        Button faqFab = (Button) view.findViewById(R.id.fabButton);
        faqFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Ask Fab", "Ask And Answer"), getActivity());
                Bundle bundle = new Bundle();
                bundle.putString("subjectId", mSubjectId);
                // A subject-detail host receives only the subject id. Any other host is cast to
                // BaseActivity and also receives the chapter id.
                if (getActivity() instanceof ActivitySubjectDetail) {
                    ((ActivitySubjectDetail) getActivity()).openActivity(AskQuestionActivity.class, bundle);
                } else {
                    bundle.putString("chapter1d", mChapterId);
                    ((BaseActivity) getActivity()).openActivity(AskQuestionActivity.class, bundle);
                }
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records a screen view only when the page becomes visible, with a different screen name
        // for each of the two host activity types.
        if (isVisibleToUser) {
            if (getActivity() instanceof ActivitySubjectDetail) {
                WebEngage.get().analytics().screenNavigated("Subject_Popular_Questions");
                InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("subject_popular_questions"));
            } else if (getActivity() instanceof ChapterFeaturesActivity) {
                WebEngage.get().analytics().screenNavigated("Chapter_Popular_Question");
                InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("chapter_popular_questions"));
            }
        }
    }

    private void addScrollListener() {
        questionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger loading the next page.
                if (dy > 0) {
                    int visibleItemCount = quesitonLayoutManager.getChildCount();
                    int totalItemCount = quesitonLayoutManager.getItemCount();
                    int pastItemsCount = quesitonLayoutManager.findFirstVisibleItemPosition();
                    // For example, first visible position 5 with 5 rows on screen gives 10. With
                    // 10 items loaded and a server total of 25, that requests the next page.
                    int lastItem = pastItemsCount + visibleItemCount;
                    if (isDataDownloadReq(lastItem, totalItemCount)) {
                        mIsDataDownloading = true;
                        mIsFromPagination = true;
                        // The offset equals the number of questions already held, so each page
                        // continues where the previous one ended.
                        mOffSet = mTotalQuesList.size();
                        fetchPopularQuestions(false);
                    }
                }
            }
        });
    }

    private boolean isDataDownloadReq(int lastItem, int totalItemCount) {
        // Requiring an adapter means no page request happens before the first page is shown.
        return (askAnsListAdapter != null && lastItem == totalItemCount && !mIsDataDownloading && totalItemCount < mQuesTotalCount);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAPIResponse(AppData appData, String metaData) {
        // A null or unsuccessful response goes to handleErrors. A successful response whose data
        // is null changes nothing, so the progress bar stays visible.
        if (appData != null && appData.isSucceeded()) {
            if (appData.getData() != null) {
                switch (metaData) {
                    case "popular_questions":
                        PopularQuesData popularQuesData = (PopularQuesData) appData.getData();
                        List<PopularQuesUserFilterData> quesUserFilterDataList = popularQuesData.getQuesUserFilterDataList();
                        // Only the new page is sorted, using the natural order of
                        // PopularQuesUserFilterData, so the order holds within each page and not
                        // across pages.
                        Collections.sort(quesUserFilterDataList);
                        mTotalQuesList.addAll(quesUserFilterDataList);
                        mQuesTotalCount = popularQuesData.getTotalNoOfQuestions();
                        // On the first response this creates the adapter; on a page response it
                        // pushes the grown list to the existing adapter.
                        setAskAndAnswerAdapter(false);
                        mProgressBarAsknAns.setVisibility(View.GONE);
                        // The empty message depends on the whole accumulated list, not just the
                        // latest page.
                        if (mTotalQuesList.size() == 0) {
                            tvNoQuestions.setVisibility(View.VISIBLE);
                        } else {
                            tvNoQuestions.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        } else {
            handleErrors();
        }
    }

    private void setAskAndAnswerAdapter(boolean isAttachAdapter) {
        // The first load creates the adapter over mTotalQuesList itself. This branch leaves the
        // paging flags untouched.
        if (askAnsListAdapter == null && !mIsFromPagination) {
            askAnsListAdapter = new AskAndAnswerListAdapter(getActivity(), mTotalQuesList);
            questionRecyclerView.setAdapter(askAnsListAdapter);
        } else {
            if (askAnsListAdapter != null && mTotalQuesList != null) {
                if (mIsFromPagination) {
                    askAnsListAdapter.updatePopQuesDataList(mTotalQuesList);
                    askAnsListAdapter.notifyDataSetChanged();
                } else if (isAttachAdapter) {
                    questionRecyclerView.setAdapter(askAnsListAdapter);
                }
                // The flags are reset here only when an adapter exists. An error response goes to
                // handleErrors, which clears them as well.
                mIsDataDownloading = false;
                mIsFromPagination = false;
            }
        }
    }

    /**
     * A server error ends loading in the same way as a parse failure.
     */
    @Override
    public void onInternalServerError(String metaData, String data) {
        handleFailure();
    }

    @Override
    public void onAPIParsingException(JSONException e, String metaData) {
        handleFailure();
    }

    /**
     * Hides the progress bar and clears both paging flags, so a later scroll can request the same
     * page again with the unchanged offset.
     */
    private void handleFailure() {
        mProgressBarAsknAns.setVisibility(View.GONE);
        mIsDataDownloading = false;
        mIsFromPagination = false;
    }

    /**
     * Runs for null or unsuccessful responses and clears the same state as handleFailure.
     */
    private void handleErrors() {
        mProgressBarAsknAns.setVisibility(View.GONE);
        mIsDataDownloading = false;
        mIsFromPagination = false;
    }
}
