package com.quavodor.school.modules.challenge.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.challenge.controller.adapters.LeaderBoardListAdapter;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardDataModel;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardUserDataModel;
import com.quavodor.school.modules.challenge.model.manager.LeaderBoardChallengerManager;
import com.quavodor.school.modules.challenge.model.parser.LeaderBoardChallengerParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * One tab of the leaderboard, chosen by mTabPos: school, city or country. It loads pages from the
 * server as the user scrolls down, appends each page to one list and ranks the whole list again
 * after every page.
 */
public class LeaderBoardFragment extends Fragment implements OnAPIResponseListener {
    private static final String TAB_POS = "tabPos";
    private static final String TAB_TITLE = "tabTitle";
    private static final int SCHOOL_TAB_POS = 0;
    private static final int CITY_TAB_POS = 1;
    private static final int COUNTRY_TAB_POS = 2;

    /**
     * Offset of the most recently requested page. Each scroll-triggered load sets it to the number
     * of rows loaded so far.
     */
    private int mOffSet = 0; // This variable tells the off set data
    private int mTabPos;
    private String mTabTitle;
    private View mProgressBar;
    private ListView mDataLv;
    private RelativeLayout mPaginationProgressRl;
    private Dialog mProgressDialog;
    private RelativeLayout rlConnectionLost;
    private ImageView mConnectionLostIv;
    private TextView mOopsTv;
    private TextView mNoDataTv;
    private LeaderBoardListAdapter mLeaderBoardListAdapter;
    private ArrayList<LeaderBoardUserDataModel> mLeaderBoardDataList;
    private LeaderBoardDataModel mLeaderBoardData;
    /**
     * Stops the scroll listener from sending a second request while one is in flight. It is set
     * before each pagination request and cleared when a page is processed or a server or parsing
     * error arrives.
     */
    private boolean mISDataDownlaoding = false;
    private boolean mHasDataDownloaded = false; // This is set to true once the first page of the tab is requested
    /**
     * Set by the first scroll-triggered load. While true, the full-screen progress bar is left
     * alone and only the footer progress row is shown.
     */
    private boolean isFromPagination = false;

    public LeaderBoardFragment() {
        // Required empty public constructor
    }

    /**
     * This is an instance method, so it needs an existing fragment. It returns a different, new
     * fragment and leaves this one unchanged.
     */
    public LeaderBoardFragment newInstance(int tabPos, String tabTitle) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POS, tabPos);
        args.putString(TAB_TITLE, tabTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this only before the fragment is added. The arguments are read in onCreate.
     */
    public void setArgs(int tabPos, String tabTitle) {
        Bundle args = new Bundle();
        args.putInt(TAB_POS, tabPos);
        args.putString(TAB_TITLE, tabTitle);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mTabPos stays 0, so the fragment acts as the school tab.
        if (getArguments() != null) {
            mTabPos = getArguments().getInt(TAB_POS);
            mTabTitle = getArguments().getString(TAB_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leaderboard_child, null);
        mDataLv = (ListView) view.findViewById(R.id.lv_leader_board_fragment);
        mPaginationProgressRl = (RelativeLayout) view.findViewById(R.id.rl_leader_board_frag_pagination_progress);
        mProgressBar = view.findViewById(R.id.progressBar);
        rlConnectionLost = (RelativeLayout) view.findViewById(R.id.rlConnectionLost);
        rlConnectionLost.setVisibility(View.GONE);
        mConnectionLostIv = (ImageView) rlConnectionLost.findViewById(R.id.ivLlConnectionLost);
        mOopsTv = (TextView) rlConnectionLost.findViewById(R.id.tvSorryLlConnectionLost);
        mNoDataTv = (TextView) rlConnectionLost.findViewById(R.id.tvBottomLlConnectionLost);

        // The adapter starts with its own empty list. The accumulated mLeaderBoardDataList is
        // handed to it after each page in processData.
        mLeaderBoardListAdapter = new LeaderBoardListAdapter(getActivity(), new ArrayList<LeaderBoardUserDataModel>());
        if (mLeaderBoardDataList == null) {
            mLeaderBoardDataList = new ArrayList<LeaderBoardUserDataModel>();
        }
        mDataLv.setAdapter(mLeaderBoardListAdapter);

        mDataLv.setOnScrollListener(scrollListener);
        mDataLv.setOnItemClickListener(mClickListener);

        setUpData();

        CommonUtils.setProgressBarColor(getActivity(), (ProgressBar) mProgressBar);
        return view;
    }
    private void setUpData() {
        // The flag keeps the first page from being requested again when the view is created again
        // for the same fragment instance.
        if (!mHasDataDownloaded) {
            loadDataFromNw(0);
            mHasDataDownloaded = true;
        } else {
            mLeaderBoardListAdapter.notifyUpdatedDataToAdapter(mLeaderBoardDataList);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The tag passed with each request must match the cases in onAPIResponse, or the response is
     * silently ignored. If mTabPos is not 0, 1 or 2, no request is sent and the progress bar stays
     * visible.
     */
    private void loadDataFromNw(int offSet) {
        mOffSet = offSet;
        int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
        LeaderBoardChallengerManager manager = new LeaderBoardChallengerManager(new LeaderBoardChallengerParser(), this, gradeId);
        if (!isFromPagination) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        switch (mTabPos) {
            case SCHOOL_TAB_POS:
                manager.fetchLeaderBoardDataForSchool(QuavodorApplication.getInstance().getNewProfileData().getSchoolId() + "", mOffSet, "school_tab_tag");
                break;

            case CITY_TAB_POS:
                manager.fetchLeaderBoardDataForCity(QuavodorApplication.getInstance().getNewProfileData().getSchoolCityId() + "", mOffSet, "city_tab_tag");
                break;

            case COUNTRY_TAB_POS:
                manager.fetchLeaderBoardDataForCountry(QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryId() + "", mOffSet, "country_tab_tag");
                break;
        }
    }

    @Override
    public void onAPIResponse(final AppData data, String tag) {
        if (!isFromPagination) {
            mProgressBar.setVisibility(View.GONE);
        }
        mDataLv.setVisibility(View.VISIBLE);
        rlConnectionLost.setVisibility(View.GONE);
        mPaginationProgressRl.setVisibility(View.GONE);
        mISDataDownlaoding = false;

        if (data != null) {
            if (data.isSucceeded()) {
                if (data.getData() != null) {
                    // Responses with any other tag are dropped without updating the list.
                    switch (tag) {
                        case "school_tab_tag":
                        case "city_tab_tag":
                        case "country_tab_tag":
                            processData(data);
                            break;
                        default:
                            break;
                    }
                } else {
                    // to handle NO Data condition show relative layout with opps message
                    rlConnectionLost.setVisibility(View.VISIBLE);
                    mConnectionLostIv.setVisibility(View.GONE);
                    // When detached from its activity, the panel is shown without its message
                    // texts, because the resources are unreachable.
                    if (getActivity() == null) {
                        return;
                    }
                    mOopsTv.setText(getActivity().getResources().getString(R.string.oops_msg));

                    switch (tag) {
                        case "school_tab_tag":
                            mNoDataTv.setText(getActivity().getResources().getString(R.string.no_data) + " " + "school");
                            break;

                        case "city_tab_tag":
                            mNoDataTv.setText(getActivity().getResources().getString(R.string.no_data) + " " + "city");
                            break;

                        case "country_tab_tag":
                            mNoDataTv.setText(getActivity().getResources().getString(R.string.no_data) + " " + "country");
                            break;
                    }

                    return;
                }
            } else {
                handleErrors(data);
            }
        }
    }

    /**
     * The new page is appended rather than replacing the list, so ranks are computed across all
     * pages loaded so far.
     */
    private void processData(AppData data) {
        mISDataDownlaoding = false;
        mLeaderBoardData = (LeaderBoardDataModel) data.getData();
        mLeaderBoardDataList.addAll(mLeaderBoardData.getUserDataModelList());

        processListToSetRank();

        mLeaderBoardListAdapter.notifyUpdatedDataToAdapter(mLeaderBoardDataList);

    }

    /**
     * Dense ranking in list order: only adjacent users with equal wins share a rank. For example,
     * wins 10, 10, 8, 5 give ranks 1, 1, 2, 3. Recomputing from the start keeps a tie that spans a
     * page boundary on one rank.
     */
    private void processListToSetRank() {
        if (mLeaderBoardDataList.isEmpty()) {
            return;
        }
        int rank = 1;
        LeaderBoardUserDataModel mLeaderBoardUserDataModel = mLeaderBoardDataList.get(0);
        mLeaderBoardUserDataModel.setRank(rank);

        // Users with equal wins share a rank
        for (int i = 1; i < mLeaderBoardDataList.size(); i++) {
            if (mLeaderBoardDataList.get(i).getTotalWin() == mLeaderBoardDataList.get(i - 1).getTotalWin()) {
                mLeaderBoardDataList.get(i).setRank(rank);
            } else {
                mLeaderBoardDataList.get(i).setRank(++rank);
            }
        }
    }

    private void handleErrors(AppData data) {
        if (null != getActivity()) {
            Toast.makeText(getActivity(), data.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The view fields are null-checked because they are only assigned in onCreateView.
     */
    @Override
    public void onInternalServerError(String reason, String tag) {
        if (!isFromPagination) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mDataLv != null) {
            mDataLv.setVisibility(View.GONE);
        }
        if (rlConnectionLost != null) {
            rlConnectionLost.setVisibility(View.VISIBLE);
        }
        if (mConnectionLostIv != null) {
            mConnectionLostIv.setVisibility(View.VISIBLE);
        }

        if (mOopsTv != null && getActivity() != null) {
            mOopsTv.setText(getActivity().getResources().getString(R.string.sorry));
        }

        if (mNoDataTv != null && getActivity() != null) {
            mNoDataTv.setText(getActivity().getResources().getString(R.string.we_are_unable_text));
        }
        if (mPaginationProgressRl != null) {
            mPaginationProgressRl.setVisibility(View.GONE);
        }
        // Clearing the flag lets the next scroll to the bottom retry the request.
        mISDataDownlaoding = false;
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        if (!isFromPagination) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mPaginationProgressRl != null) {
            mPaginationProgressRl.setVisibility(View.GONE);
        }
        mISDataDownlaoding = false;
        if (null != getActivity()) {
            Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
            if (mLeaderBoardDataList != null)
                ProfileUtils.goToOtherUsersProfile(getActivity(), Integer.parseInt(mLeaderBoardDataList.get(position).getUserId()));
        }
    };
    /**
     * Returns true only when the last visible row is the last loaded row, no request is in flight,
     * and fewer rows are loaded than the server total. It is always false before the first page
     * arrives, because mLeaderBoardData is still null. For example, with 20 rows loaded, a total
     * of 45, first visible row 12 and 8 rows visible, 12 + 8 = 20, so the next page loads.
     */
    private boolean downloadData(int totalItem, int lastCount) {
        int totalNoOfMsgCountOnServer;
        if (mLeaderBoardData != null) {
            totalNoOfMsgCountOnServer = mLeaderBoardData.getTotalCount();
        } else {
            return false;
        }
        if (lastCount == totalItem && !mISDataDownlaoding && totalItem < totalNoOfMsgCountOnServer) {
            return true;
        } else {
            return false;
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }


        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            // The AbsListView arguments are first visible item, visible item count and total item
            // count. Their sum gives the position just past the last visible row.
            if (downloadData(i2, i + i1)) {
                mPaginationProgressRl.setVisibility(View.VISIBLE);
                // The flag is set before the request so that the many onScroll calls of one fling
                // cannot queue duplicate pages.
                mISDataDownlaoding = true;
                // The next page starts after the rows loaded so far, so with pages of 20 offsets go
                // 20, 40, 60 and so on.
                mOffSet = mLeaderBoardDataList.size();
                isFromPagination = true;
                loadDataFromNw(mOffSet);
            }
        }
    };
}
