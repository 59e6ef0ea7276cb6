/*
 * Shows the school's posts, fetched page by page from an offset through AskAnswerManager with this
 * fragment as listener. When adapter is null, the next reply rebuilds the list with the post-box
 * card at index 0 and makes a new adapter; otherwise it adds the posts after removing the null
 * loading row that scrolling appended. reload() resets the offset and adapter and marks every page
 * request still in flight as stale, and the same number of replies is then dropped as they arrive.
 * A report marks its post at once and waits in a queue, oldest first, until the server answers; a
 * failure undoes the mark. The posted receiver lives from onStart to onStop.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.school.modules.askandanswer.controller.AllCommentsActivity;
import com.quavodor.school.modules.askandanswer.controller.SchoolTalkAdapter;
import com.quavodor.school.modules.askandanswer.model.data.SchoolTalkCommentListData;
import com.quavodor.school.modules.askandanswer.model.data.SchoolTalkQuestionData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.feed.controller.PostToSchool;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The school talk tab: the post box first, then the school's posts, 15 a page, loaded on
 * scrolling. A post opens its comments; its flag reports it. Pull to refresh, or a new post
 * (SCHOOL_TALK_POSTED), reloads from the first page.
 */
public class SchoolTalkFragment extends Fragment implements OnAPIResponseListener, OnLoadMoreListener,
        SchoolTalkAdapter.ItemClickEvents {

    private static final String TAG_SCHOOL_TALK = "GET_SCHOOL_TALK";
    private static final String TAG_MARK_OFFENSIVE = "MARK_POST_OFFENSIVE";
    /**
     * A page with fewer than 15 posts ends paging. If the last page holds exactly 15, one more
     * request comes back empty before paging stops.
     */
    private static final int PAGE_SIZE = 15;

    private RecyclerView rvSchoolTalk;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private TextView tvEmpty;
    private SchoolTalkAdapter adapter;
    private final List<SchoolTalkQuestionData> questionList = new ArrayList<>();
    /**
     * The number of posts received since the last reload, sent as the start of the next page.
     */
    private int offset;
    private boolean hasMore = true;
    private BroadcastReceiver postedReceiver;
    /**
     * The page requests sent and not yet answered; reload copies this count into staleReplies.
     */
    private int pendingPages;
    /**
     * The number of upcoming page replies to drop. For example, with two pages in flight a pull to
     * refresh sets it to 2 and sends a third request; the first two replies to arrive are dropped
     * and the third one builds the list.
     */
    private int staleReplies;
    /**
     * Posts whose report is still waiting for an answer, oldest first. Each answer to
     * TAG_MARK_OFFENSIVE removes the head, so answers are matched to reports by order.
     */
    private final List<SchoolTalkQuestionData> reportingPosts = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_talk, container, false);
        rvSchoolTalk = view.findViewById(R.id.rvSchoolTalk);
        swipeRefreshLayout = view.findViewById(R.id.srlSchoolTalk);
        progressBar = view.findViewById(R.id.pbSchoolTalk);
        tvEmpty = view.findViewById(R.id.tvSchoolTalkEmpty);
        rvSchoolTalk.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The centre spinner is used only for the first load; a pull to refresh shows its own
        // indicator.
        progressBar.setVisibility(View.VISIBLE);
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        postedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reload();
            }
        };
        // The receiver is registered with the local broadcast manager, so it is active only while
        // the fragment is started.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(postedReceiver, new IntentFilter(PostToSchool.SCHOOL_TALK_POSTED));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (postedReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(postedReceiver);
            postedReceiver = null;
        }
    }

    private void reload() {
        // Clearing the adapter makes the next good reply rebuild the whole list instead of adding
        // to it; until then the old posts stay on screen.
        offset = 0;
        hasMore = true;
        staleReplies = pendingPages;
        adapter = null;
        loadPage();
    }

    private void loadPage() {
        // When offline, no request is counted. Any loading row is removed and the adapter is told
        // loading has ended, so scrolling can ask again later.
        if (!NetworkUtils.isConnected(getActivity())) {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            if (adapter != null) {
                removeLoadingRow();
                adapter.setLoaded();
            }
            Toast.makeText(getActivity(), "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The count goes up before the request is sent so that isStaleReply, which lowers it for
        // every page reply, keeps it balanced.
        pendingPages++;
        new AskAnswerManager(new AskAnswerParser(), this).getSchooltalkCommentList(TAG_SCHOOL_TALK, offset);
    }

    @Override
    public void onLoadMore() {
        // A null adapter means the first page is still loading; hasMore turns false after a short
        // page.
        if (adapter == null || !hasMore) {
            return;
        }
        // The null entry is the loading row, and removeLoadingRow only takes away a null at the
        // end of the list.
        questionList.add(null);
        adapter.notifyItemInserted(questionList.size() - 1);
        loadPage();
    }

    private void removeLoadingRow() {
        if (!questionList.isEmpty() && questionList.get(questionList.size() - 1) == null) {
            questionList.remove(questionList.size() - 1);
            // After the removal the size equals the index the row had, so this is the position
            // that was removed.
            adapter.notifyItemRemoved(questionList.size());
        }
    }

    private boolean isStaleReply() {
        // Called once for every page reply, good or bad, so pendingPages is lowered even when the
        // reply is dropped.
        pendingPages--;
        if (staleReplies > 0) {
            staleReplies--;
            return true;
        }
        return false;
    }

    private void revertReport() {
        if (reportingPosts.isEmpty()) {
            return;
        }
        // The head of the queue is taken as the report that failed. Setting the value back to ""
        // marks the post as not reported, so onMarkOffensive will accept a new report for it.
        reportingPosts.remove(0).setNoOfInAppAttempt("");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The stale check comes before isAdded so the counters stay right even after the fragment
        // is detached.
        if (TAG_SCHOOL_TALK.equals(tag) && isStaleReply()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (TAG_MARK_OFFENSIVE.equals(tag)) {
            if (appData != null && appData.isSucceeded()) {
                if (!reportingPosts.isEmpty()) {
                    reportingPosts.remove(0);
                }
                Toast.makeText(getActivity(), "Thanks, we will review this post.", Toast.LENGTH_SHORT).show();
            } else {
                revertReport();
                Toast.makeText(getActivity(), "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // A failed page keeps the list as it is; only the loading row goes and paging is unlocked.
        if (appData == null || !appData.isSucceeded() || appData.getData() == null) {
            if (adapter != null) {
                removeLoadingRow();
                adapter.setLoaded();
            }
            return;
        }
        SchoolTalkCommentListData data = (SchoolTalkCommentListData) appData.getData();
        // A null list counts as an empty page, which sets hasMore to false and leaves offset
        // unchanged.
        List<SchoolTalkQuestionData> page = data.getQuestionList() == null ? new ArrayList<SchoolTalkQuestionData>() : data.getQuestionList();
        // For example, a page of 15 sets hasMore true and offset 15; a following page of 7 sets
        // hasMore false and offset 22.
        hasMore = page.size() >= PAGE_SIZE;
        offset += page.size();
        if (adapter == null) {
            questionList.clear();
            // The post-box card sits at index 0 and is not a post, so the empty text shows while
            // the list holds one item or fewer.
            SchoolTalkQuestionData postCard = new SchoolTalkQuestionData();
            postCard.setCardType(SchoolTalkAdapter.POST_YOUR_QUESTION_CARD_VIEW);
            questionList.add(postCard);
            questionList.addAll(page);
            // A reload builds a new adapter, which adds its own paging listener.
            rvSchoolTalk.clearOnScrollListeners();
            // This adapter keeps the first page's data object, and later pages merge their user
            // data into it below.
            adapter = new SchoolTalkAdapter(getActivity(), data, questionList, rvSchoolTalk);
            adapter.setOnLoadMoreListener(this);
            adapter.setItemClickEvents(this);
            rvSchoolTalk.setAdapter(adapter);
        } else {
            removeLoadingRow();
            // The user data of the new page is merged into the adapter's copy; an entry with the
            // same key is replaced by the newer one.
            adapter.getCommentListData().getUserData().putAll(data.getUserData());
            questionList.addAll(page);
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
        tvEmpty.setVisibility(questionList.size() <= 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        if (TAG_SCHOOL_TALK.equals(tag) && isStaleReply()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (TAG_MARK_OFFENSIVE.equals(tag)) {
            // A failed report is undone here as well as in onAPIResponse.
            revertReport();
        }
        // Only a failed page request touches the loading row; a failed report leaves it alone.
        if (adapter != null && TAG_SCHOOL_TALK.equals(tag)) {
            removeLoadingRow();
            adapter.setLoaded();
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        onInternalServerError("Sorry! Something went wrong. Please try again later.", tag);
    }

    @Override
    public void openCommentActivity(SchoolTalkQuestionData schoolTalkQuestionData, int position) {
        Intent intent = new Intent(getActivity(), AllCommentsActivity.class);
        intent.putExtra("commentId", schoolTalkQuestionData.getId());
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Asks for a reason (codes 1 to 3 by the order of the options); the post's flag turns red at
     * once.
     */
    @Override
    public void onMarkOffensive(final SchoolTalkQuestionData schoolTalkQuestionData, final int position) {
        // A non-empty value means the post is already reported; submitting a report sets it to the
        // user's id.
        if (!schoolTalkQuestionData.getNoOfInAppAttempt().equals("")) {
            Toast.makeText(getActivity(), "You have already reported this post.", Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.mark_post_offensive, null);
        dialog.setContentView(dialogView);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        radioGroup.clearCheck();
        Button cancel = dialogView.findViewById(R.id.cancel_Btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button submit = dialogView.findViewById(R.id.submit_Btn);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the checked button's index among the group's children; with nothing
                // checked it is -1 and the user is asked to choose. The reason is sent as idx + 1,
                // so the second option sends "2".
                int idx = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
                if (idx < 0 || idx > 2) {
                    Toast.makeText(getActivity(), "Please select a reason.", Toast.LENGTH_SHORT).show();
                    return;
                }
                int userId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
                // The post is marked before the request is sent so its flag changes at once;
                // revertReport clears the mark if the request fails.
                schoolTalkQuestionData.setNoOfInAppAttempt(String.valueOf(userId));
                reportingPosts.add(schoolTalkQuestionData);
                adapter.notifyItemChanged(position);
                new AskAnswerManager(new AskAnswerParser(), SchoolTalkFragment.this).postMarkOffensive(TAG_MARK_OFFENSIVE,
                        String.valueOf(idx + 1), "", schoolTalkQuestionData.getId(), userId, "1");
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
