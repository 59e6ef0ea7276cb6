/*
 * Shows one tab of challenge sets in a two-column grid, merging the sets of the tab's SLO with the
 * user's per-set results fetched from the network. setArgs must run before the fragment is shown.
 * It puts the tab position and title into the arguments and keeps the set map and SLO id list in
 * fields, which loading, merging and starting a test all read through mSloIdsList.get(mTabPos).
 * LeaderBoardChallengerManager makes the request with this fragment as listener. onAPIResponse
 * merges the results into mChallengesDataList and hands that list to the adapter. Tapping an entry
 * whose test map id is null starts a test by matching its name; tapping any other entry opens a
 * search dialog.
 */
package com.quavodor.school.modules.challenge.controller.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.challenge.controller.adapters.UserChallengeAdapter;
import com.quavodor.school.modules.challenge.model.data.SetsModel;
import com.quavodor.school.modules.challenge.model.data.UserChallengesData;
import com.quavodor.school.modules.challenge.model.manager.LeaderBoardChallengerManager;
import com.quavodor.school.modules.challenge.model.parser.LeaderBoardChallengerParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.widget.RecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class UserChallengesFragment extends Fragment implements OnAPIResponseListener {

    /**
     * Merged list shown in the grid, with one entry per set of the current SLO in set order. Click
     * handlers index it by adapter position minus one.
     */
    private ArrayList<UserChallengesData> mChallengesDataList;
    /**
     * Raw per-set results from the last response that carried data. It is replaced only when a
     * response has data, so a later empty response merges against the earlier results.
     */
    private ArrayList<UserChallengesData> mUserChallengesDataList;
    private int mTabPos;
    private ArrayList<String> mSloIdsList;
    /**
     * Maps an SLO id to its sets. It is null when setArgs was not called, and setUpData then shows
     * a toast instead of loading.
     */
    private LinkedHashMap<String, ArrayList<SetsModel>> mTestMapDataAsPerSlo;
    private static final String TAB_POS_KEY = "tab_pos";
    private static final String TAB_TITLE_KEY = "tab_title";
    private String mTabTitle;
    private Dialog mProgressDialog;
    private RecyclerView dataChallengesRv;
    /**
     * Set after the first load in setUpData and cleared by startTest. onResume therefore skips the
     * load on first display but reloads after a test was started.
     */
    private boolean mHasDataDownloaded = false;
    private ProgressBar mProgressBar;
    private RelativeLayout rlConnectionLost;
    private UserChallengeAdapter mUserChallengeListAdapter;

    /**
     * Only the tab position and title go into the Bundle. The map and id list live only in fields,
     * so a fragment recreated by the framework through the empty constructor has them null.
     */
    public void setArgs(LinkedHashMap<String, ArrayList<SetsModel>> testMapDataAsPerSlo, ArrayList<String> sloIdsList, int tabPos, String tabTitle) {
        Bundle args = new Bundle();
        args.putInt(TAB_POS_KEY, tabPos);
        args.putString(TAB_TITLE_KEY, tabTitle);
        setArguments(args);
        mSloIdsList = sloIdsList;
        mTestMapDataAsPerSlo = testMapDataAsPerSlo;
    }


    public UserChallengesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mTabPos stays 0, so the first SLO id is used.
        if (getArguments() != null) {
            mTabPos = getArguments().getInt(TAB_POS_KEY);
            mTabTitle = getArguments().getString(TAB_TITLE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.user_challenges_fragment_new, null);

        dataChallengesRv = (RecyclerView) view.findViewById(R.id.rvUserChallengeScreen);
        rlConnectionLost = (RelativeLayout) view.findViewById(R.id.rlConnectionLost);
        rlConnectionLost.setVisibility(View.GONE);
        // The adapter starts empty and is filled only when a response arrives, through
        // notifyAbtUserChallengeData.
        mUserChallengeListAdapter = new UserChallengeAdapter(getActivity(), new ArrayList<UserChallengesData>());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        dataChallengesRv.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Header rows take both columns and other rows take one, giving two sets per row.
                return mUserChallengeListAdapter.isPositionHeader(position) ? 2 : 1;
            }
        });

        dataChallengesRv.setAdapter(mUserChallengeListAdapter);
        dataChallengesRv.addOnItemTouchListener(rvClickListener());

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Must run after mProgressBar is assigned, because loadDataFromNw makes the bar visible.
        setUpData();
        CommonUtils.setProgressBarColor(getActivity(), mProgressBar);

        return view;
    }

    private void setUpData() {

        if (!mHasDataDownloaded) {
            if (mTestMapDataAsPerSlo != null) {
                loadDataFromNw();
                mHasDataDownloaded = true;
            } else {
                Toast.makeText(getActivity(), "Servers not responding", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private RecyclerViewItemClickListener rvClickListener() {
        return new RecyclerViewItemClickListener(getActivity(), new RecyclerViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {

                // Position 0 is the header, so the data index is the position minus one; a tap at
                // position 3 reads entry 2.
                if (position == 0) { // don't listen to headers
                    return;
                }

                int positionToSend = position - 1;


                if (mChallengesDataList.get(positionToSend).getTestStcMapId() == null) {
                    handingToStartTest(positionToSend);
                } else {
                    showSearchDialog(positionToSend);
                }

                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("MY Challenges", "Body", "Set"), getActivity());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display setUpData has already set the flag, so this runs only after startTest
        // cleared it.
        if (!mHasDataDownloaded && mTestMapDataAsPerSlo != null) {
            loadDataFromNw();
        }
    }

    private void loadDataFromNw() {
        LeaderBoardChallengerManager mgr = new LeaderBoardChallengerManager(new LeaderBoardChallengerParser(), this);

        int userId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        // If the tab's SLO id has no entry in the map, no request is sent and the progress bar
        // stays hidden.
        ArrayList<SetsModel> currentSloData = mTestMapDataAsPerSlo.get(mSloIdsList.get(mTabPos));
        if (currentSloData != null) {
            String allTestIds = getCommaSeparatedTestIds(currentSloData);
            mProgressBar.setVisibility(View.VISIBLE);
            // The response comes back through onAPIResponse or one of the error callbacks, each
            // tagged with this string.
            mgr.getUserChallengesDataFromNw(allTestIds, userId, "user_challenge_topic_data_tag");
        }


    }

    /**
     * Joins the set ids in list order with commas and no trailing comma: ids 11, 12, 13 give
     * "11,12,13", and an empty list gives an empty string.
     */
    private String getCommaSeparatedTestIds(ArrayList<SetsModel> currentSloData) {
        int size = currentSloData.size();
        String allTestIds = "";
        for (int i = 0; i < size; i++) {
            SetsModel model = currentSloData.get(i);
            allTestIds = allTestIds + model.getTestStcMapId();
            if (i != size - 1) {
                allTestIds = allTestIds + ",";
            }
        }
        return allTestIds;
    }


    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            if (mChallengesDataList.get(position).getTestStcMapId() == null) {
                handingToStartTest(position);
            } else {
                showSearchDialog(position);
            }

            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("MY Challenges", "Body", "Set"), getActivity());

        }
    };

    /**
     * Opens the search dialog on the child fragment manager, passing the entry's test map id and
     * time left and tagging it with the dialog class's simple name.
     */
    private void showSearchDialog(int position) {
        String testStcMapId = mChallengesDataList.get(position).getTestStcMapId();
        if (testStcMapId != null) {
            int timeLeft = mChallengesDataList.get(position).getTimeLeft();
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();

            ChallengeSearchDialogFragment searchDialog = ChallengeSearchDialogFragment.newInstance(testStcMapId, timeLeft);
               searchDialog.show(fragmentManager, ChallengeSearchDialogFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onAPIResponse(AppData data, String apiTag) {

        // Whatever the outcome, the spinner and the connection-lost view are hidden and the list
        // is shown again.
        mProgressBar.setVisibility(View.GONE);
        dataChallengesRv.setVisibility(View.VISIBLE);
        rlConnectionLost.setVisibility(View.GONE);

        // A null response changes nothing more and shows no message.
        if (data != null) {
            if (data.isSucceeded()) {
                if (data.getData() != null && apiTag.equals("user_challenge_topic_data_tag")) {
                    handleResponseForServerData(data);
                } else {
                    handleResponseForServerData(data);
                }
            } else {
                // handle errors
                handleErrors(data);
            }
        }
    }

    private void handleErrors(AppData data) {
        Toast.makeText(getActivity(), data.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    private void handleResponseForServerData(AppData data) {
        if (data.getData() != null) {
            mUserChallengesDataList = (ArrayList<UserChallengesData>) data.getData();
        }


        // The merge runs even when this response had no data, so the grid always lists every set
        // of the tab.
        customizeDataList();
        if (mUserChallengeListAdapter != null) {
            mUserChallengeListAdapter.notifyAbtUserChallengeData(mChallengesDataList);
        }
    }

    /**
     * Builds mChallengesDataList in the order of the current SLO's sets. A server entry whose test
     * map id matches a set is reused and renamed to the set's name. When the last server entry is
     * checked with no match, a new entry with the set's name and win, loss and tie of -1 is added
     * instead. For example, with sets A, B, C and results only for B, the list becomes placeholder
     * A, server B, placeholder C. With no server results, every set becomes a placeholder.
     */
    private void customizeDataList() {
        ArrayList<SetsModel> currentSloData = mTestMapDataAsPerSlo.get(mSloIdsList.get(mTabPos));
        mChallengesDataList = new ArrayList<UserChallengesData>();

        for (int currentSloDataCount = 0; currentSloDataCount < currentSloData.size(); currentSloDataCount++) {

            UserChallengesData tempData = new UserChallengesData();

            if (mUserChallengesDataList != null && !mUserChallengesDataList.isEmpty()) {

                for (int userSpecificDataCount = 0; userSpecificDataCount < mUserChallengesDataList.size(); userSpecificDataCount++) {
                    if (mUserChallengesDataList.get(userSpecificDataCount).getTestStcMapId().equals(currentSloData.get(currentSloDataCount).getTestStcMapId())) {

                        mUserChallengesDataList.get(userSpecificDataCount).setName(currentSloData.get(currentSloDataCount).getName());

                        mChallengesDataList.add(mUserChallengesDataList.get(userSpecificDataCount));

                        break;

                    } else if (userSpecificDataCount == mUserChallengesDataList.size() - 1) {
                        tempData.setName(currentSloData.get(currentSloDataCount).getName());
                        tempData.setTotalWin(-1);
                        tempData.setTotalLoss(-1);
                        tempData.setmTotalTie(-1);
                        mChallengesDataList.add(tempData);
                    }
                }

            } else {
                tempData.setName(currentSloData.get(currentSloDataCount).getName());
                tempData.setTotalWin(-1);
                tempData.setTotalLoss(-1);
                tempData.setmTotalTie(-1);
                mChallengesDataList.add(tempData);
            }

        }
    }

    /**
     * A server error swaps the grid for the connection-lost view. The null checks cover a callback
     * arriving before the views exist.
     */
    @Override
    public void onInternalServerError(String msg, String apiTag) {
        mProgressBar.setVisibility(View.GONE);
        if (dataChallengesRv != null) {
            dataChallengesRv.setVisibility(View.GONE);
        }
        if (rlConnectionLost != null) {
            rlConnectionLost.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On a parsing error the spinner is hidden and the exception message is shown; the list keeps
     * its previous state.
     */
    @Override
    public void onAPIParsingException(JSONException e, String apiTag) {
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Finds the tapped entry's set by a case-insensitive name match and starts a test for it. The
     * loop does not stop at the first match, so every set with that name sends its own broadcast.
     */
    private void handingToStartTest(int position) {
        ArrayList<SetsModel> currentSloData = mTestMapDataAsPerSlo.get(mSloIdsList.get(mTabPos));
        int size = currentSloData.size();
        for (int i = 0; i < size; i++) {
            if (mChallengesDataList.get(position).getName().equalsIgnoreCase(currentSloData.get(i).getName())) {
                startTest(currentSloData.get(i).getTestStcMapId());
            }
        }
    }

    /**
     * Clearing the flag makes the next onResume reload the results. When the fragment is detached,
     * getActivity is null and no broadcast is sent.
     */
    private void startTest(String testStcMapId) {
        mHasDataDownloaded = false;
        FragmentActivity activity = getActivity();
        Intent intent = new Intent();
        intent.setAction("start_test_stc_map_id");
        intent.putExtra("testStcMapId", testStcMapId);
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
}
