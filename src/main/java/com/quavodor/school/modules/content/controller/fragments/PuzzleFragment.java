/*
 * Loads a chapter's puzzles through two chained requests and shows them in a grid, or shows a text
 * message instead. onCreateView reads chapterId from the arguments, and a value of 0 shows an
 * error without sending any request. Otherwise getSloIdsInChapter asks StudyModuleManager for the
 * chapter's SLO ids with the tag "fetch_slos_ids". onAPIResponse routes on that tag, handing the
 * ids to getPuzzleListFromServer, which sends a second request tagged "fetch_slos_puzzles"; that
 * reply is drawn by renderRecyclerView. This fragment listens for both requests, so the tag
 * strings in the requests and in the switch must stay equal. The host must be a BaseActivity,
 * which shows the progress bar before each request and hides it in the callbacks while attached.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.adapters.PuzzleRecyclerViewAdapter;
import com.quavodor.school.modules.content.model.data.PuzzleData;
import com.quavodor.school.modules.content.model.data.PuzzleItemData;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;

import java.util.List;

import org.json.JSONException;

public class PuzzleFragment extends Fragment implements OnAPIResponseListener {

    private RecyclerView rvPuzzles;
    private TextView tvErrorMessage;
    private int chapterId;
    private ProgressBar mProgressBar;
    /**
     * Each item spans SPAN_COUNT / 2 = 2 of these 4 columns, giving two puzzles per row.
     */
    int SPAN_COUNT = 4;

    public static PuzzleFragment getInstance(String chapterIdText, int hasAccess) {
        // The chapter id is stored under the "chapterId" key. A value of 0 is treated as invalid
        // in onCreateView.
        int chapterId = Utils.parseInt(chapterIdText, 0);
        final Bundle extras = new Bundle();
        extras.putInt("chapterId", chapterId);
        // hasAccess is not checked here; it is passed unchanged to the adapter in
        // renderRecyclerView.
        extras.putInt("hasAccess", hasAccess);
        PuzzleFragment puzzleFragment = new PuzzleFragment();
        puzzleFragment.setArguments(extras);
        return puzzleFragment;
    }

    /**
     * A null message is ignored and leaves the views as they were. Otherwise the grid is hidden
     * and replaced by the text.
     */
    private void showErrorMessage(final String errorMessage) {
        if (errorMessage != null) {
            tvErrorMessage.setVisibility(View.VISIBLE);
            rvPuzzles.setVisibility(View.GONE);
            tvErrorMessage.setText(errorMessage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_puzzle, container, false);
        Bundle extras = getArguments();
        // getInt returns 0 for a missing key, which leads to the same invalid-chapter message
        // below.
        chapterId = extras.getInt("chapterId");
        // Views must be bound before the chapter check, since showErrorMessage uses tvErrorMessage
        // and rvPuzzles.
        initViews(view);
        if (chapterId == 0) {
            showErrorMessage("Invalid Chapter Id");
            return view;
        }
        getSloIdsInChapter(chapterId);
        return view;
    }

    private void getSloIdsInChapter(int chapterID) {
        ((BaseActivity) getActivity()).showProgressBar(mProgressBar);
        StudyModuleManager manager = new StudyModuleManager(new StudyModuleParser(), this);
        manager.fetchSloIdsOfTheChapter(chapterID, "fetch_slos_ids");
    }

    private void initViews(View view) {
        tvErrorMessage = view.findViewById(R.id.tvMessage);
        rvPuzzles = view.findViewById(R.id.rvPuzzles);
        rvPuzzles.setNestedScrollingEnabled(true);
        rvPuzzles.setHasFixedSize(true);
        GridLayoutManager layoutManager = initializeLayoutManager();
        rvPuzzles.setLayoutManager(layoutManager);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    private GridLayoutManager initializeLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        // The same span size is returned for every position, so five puzzles lay out as rows of 2,
        // 2 and 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return SPAN_COUNT / 2;
            }
        });
        return gridLayoutManager;
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // A reply can arrive after the fragment has left its activity, so the activity is checked
        // before the progress bar is hidden.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressBar(mProgressBar);
        }
        if (data != null && data.isSucceeded()) {
            switch (tag) {
                case "fetch_slos_ids":
                    Object object = data.getData();
                    // A successful reply with null data ends here: the progress bar is hidden but
                    // no list or message is shown.
                    if (data.getData() != null) {
                        getPuzzleListFromServer((List<Integer>) object);
                    }
                    break;
                case "fetch_slos_puzzles":
                    // For this tag, the reply object itself is the PuzzleData, not its getData()
                    // payload.
                    PuzzleData puzzleData = (PuzzleData) data;
                    renderRecyclerView(puzzleData);
            }
        } else {
            // A server error message takes priority over the activity's generic error handling.
            // The generic path also receives a null reply.
            if (data != null && data.getErrorMessage() != null) {
                showErrorMessage(data.getErrorMessage());
            } else if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleCommonErrors(data);
            }
        }
    }

    private void renderRecyclerView(PuzzleData puzzleData) {
        List<PuzzleItemData> puzzleListItemDataList = puzzleData.getPuzzleListItemDataList();
        // An empty or missing puzzle list shows the same message as an empty id list.
        if (puzzleListItemDataList != null && puzzleListItemDataList.size() > 0) {
            PuzzleRecyclerViewAdapter adapter = new PuzzleRecyclerViewAdapter(getActivity(), puzzleData, chapterId, getArguments().getInt("hasAccess"));
            rvPuzzles.setAdapter(adapter);
        } else {
            showErrorMessage("No Test Available");
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideProgressBar(mProgressBar);
        ((BaseActivity) getActivity()).showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException je, String tag) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideProgressBar(mProgressBar);
        ((BaseActivity) getActivity()).showLongToast(je.getMessage());
    }

    private void getPuzzleListFromServer(List<Integer> slopIds) {
        if (slopIds != null && slopIds.size() > 0) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showProgressBar(mProgressBar);
            }
            // The ids are sent as one comma-separated string; for example, [12, 15, 20] becomes
            // "12,15,20".
            String ids = TextUtils.join(",", slopIds);
            StudyModuleManager manager = new StudyModuleManager(new StudyModuleParser(), this);
            manager.fetchPuzzlesForChapterAndSlos(chapterId, ids, "fetch_slos_puzzles");
        } else {
            // An empty or null id list shows a message without a second request.
            showErrorMessage("No Test Available");
        }
    }
}
