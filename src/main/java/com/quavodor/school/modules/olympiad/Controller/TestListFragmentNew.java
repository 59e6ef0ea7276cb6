/*
 * Fragment that lists tests for one subject, course, category and feature string, adding the
 * user's attempt stats to each test before showing it. Loading is a chain of requests routed
 * through onAPIResponse by tag: the listing request, then a stats request for tests of type "1" or
 * "2", then binding the adapter. On resume, when the adapter has flagged a row, a single-test
 * stats request refreshes only that row. The fragment is also the adapter's payment callback: it
 * opens a product list screen and reacts to its result code with a dialog followed by a delayed
 * reload or dismissal.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.content.widgets.VerticalSpaceItemDecoration;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.purchase.AskForPaymentCallback;
import com.quavodor.school.modules.purchase.controller.MicroProductListActivity;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TestListFragmentNew extends Fragment implements OnAPIResponseListener, AskForPaymentCallback{

    RecyclerView lvQuestionList;
    /**
     * Filled by the listing response and changed in place by both stats handlers, which write
     * attempt lists into its items; the same list is handed to the adapter.
     */
    ArrayList<TestListingData> mcqTestsList;
    int courseId;
    String subjectName = "Math";
    String testFeature = "3,5";
    int subjectId = 1;
    private View mView;
    private ProgressBar progressBar;
    /**
     * Copied from the adapter in onResume because the adapter's own value is reset to -1 straight
     * after the request is sent; the single-test stats handler reads this copy when the response
     * arrives.
     */
    private int positionToRefresh;
    /**
     * Set to -1 in onCreate when the argument is absent; passed to both the listing request and
     * the adapter.
     */
    private int testCategory;

    /**
     * The subject keys are only written when mSubjectData is non-null; otherwise onCreate reads a
     * null subjectName and a subjectId of 0, since those are Bundle's defaults for missing keys.
     */
    public static TestListFragmentNew newInstance(int courseId, String testFeature, int testCategory, SubjectData mSubjectData) {
        TestListFragmentNew fragment = new TestListFragmentNew();
        Bundle args = new Bundle();

        if (mSubjectData != null){
            args.putString("subjectName", mSubjectData.getName());
            args.putInt("subjectId", mSubjectData.getSubjectId());
        }

        args.putInt("courseId", courseId);
        args.putString("testFeature", testFeature);
        args.putInt("test_category", testCategory);
        fragment.setArguments(args);
        return fragment;
    }

    public TestListFragmentNew() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        subjectName = args.getString("subjectName");
        subjectId = args.getInt("subjectId");
        courseId = args.getInt("courseId");
        // Missing arguments fall back to "0" and -1, replacing the field initialisers above.
        testFeature = args.getString("testFeature", "0");
        testCategory = args.getInt("test_category", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_question_list, container, false);

        lvQuestionList = mView.findViewById(R.id.list);
        lvQuestionList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The spacing and header decorations are added once per view creation, before any adapter
        // exists, so a later adapter swap keeps them.
        lvQuestionList.addItemDecoration(new VerticalSpaceItemDecoration(15));
        lvQuestionList.addItemDecoration(new HeaderDecoration(getActivity(), lvQuestionList, R.layout.view_header));

        progressBar = mView.findViewById(R.id.progressBar);
        // Starts the request chain; the progress bar must already be assigned because getTestList
        // shows it.
        getTestList();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when an adapter is bound and its refresh flag is set; the flag, position and
        // test id are the adapter's public fields.
        if (lvQuestionList.getAdapter() != null && ((TestListAdapterNew) lvQuestionList.getAdapter()) != null && ((TestListAdapterNew) lvQuestionList.getAdapter()).refresh) {
            progressBar.setVisibility(View.VISIBLE);
            positionToRefresh = ((TestListAdapterNew) lvQuestionList.getAdapter()).positionToRefresh;
            int testToRefresh = ((TestListAdapterNew) lvQuestionList.getAdapter()).testIdToRefresh;
            String userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();

            // Fetch fresh stats only for the test flagged by the adapter, then clear the flag
            TestManager testManager = new TestManager(new TestParser(), this);
            testManager.getTestStatsforSingleTest(userId, testToRefresh, "request_tag_get_single_o_test_stats");
            ((TestListAdapterNew) lvQuestionList.getAdapter()).refresh = false;
            ((TestListAdapterNew) lvQuestionList.getAdapter()).positionToRefresh = -1;
            ((TestListAdapterNew) lvQuestionList.getAdapter()).testIdToRefresh = -1;
        }
    }

    private void getTestList() {
        progressBar.setVisibility(View.VISIBLE);
        TestManager testManager = new TestManager(new TestParser(), this);
        testManager.getTestList(testCategory, String.valueOf(subjectId), String.valueOf(courseId), testFeature, "get_o_test_list_tag");
    }

    @Override
    public void onAPIResponse(AppData mData, String mTag) {
        // A null or unsuccessful response goes to the else branch, which hands the error to the
        // host activity when it is a BaseActivity and always hides the progress bar.
        if (mData != null && mData.isSucceeded()) {
            switch (mTag) {
                case "get_o_test_list_tag":
                    handleTestListingResponse(mData);
                    break;
                case "get_o_test_stats_tag":
                    handleTestStatsResponse(mData);
                    break;
                case "request_tag_get_single_o_test_stats":
                    handleSingleTestStatsResponse(mData);
                    break;
            }
        } else {
            FragmentActivity mActivity = getActivity();
            if (null != mActivity && mActivity instanceof BaseActivity) {
                ((BaseActivity) mActivity).handleCommonErrors(mData);
            }
            hideProgressbar();
        }
    }

    private void handleTestListingResponse(AppData mData) {
        mcqTestsList = (ArrayList<TestListingData>) mData.getData();
        // The result counts as empty when the list is null, has no items, or its first item
        // carries an error message; in each case the empty view is shown and no stats request is
        // made.
        if ((null != mcqTestsList && mcqTestsList.size() > 0) && mcqTestsList.get(0).getErrorMessage() == null) {
            getTestUserStats();
        } else {
            hideProgressbar();
            setEmptyView(null, mView, lvQuestionList);
        }
    }

    private void handleTestStatsResponse(AppData mData) {
        // The progress bar is hidden here, but MCQTestdataSuccessfull hides it again after
        // binding.
        progressBar.setVisibility(View.GONE);
        if (mData == null) {
            return;
        }
        // The map is keyed by test id string; a test with no entry keeps whatever attempts list it
        // already had.
        HashMap mTestStatsMap = (HashMap) mData.getData();
        for (int k = 0; k < mcqTestsList.size(); k++) {
            String testId = mcqTestsList.get(k).getTestid();
            if (mTestStatsMap.containsKey(testId)) {
                mcqTestsList.get(k).setAttemptsList((List) mTestStatsMap.get(testId));
            }
        }
        MCQTestdataSuccessfull();
    }

    // Refresh for Single test based on updated test stats
    private void handleSingleTestStatsResponse(AppData mData) {
        progressBar.setVisibility(View.GONE);
        if (mData == null) {
            return;
        }
        HashMap mTestStatsMap = (HashMap) mData.getData();

        for (int k = 0; k < mcqTestsList.size(); k++) {
            String testId = mcqTestsList.get(k).getTestid();
            if (mTestStatsMap.containsKey(testId)) {
                mcqTestsList.get(k).setAttemptsList((List) mTestStatsMap.get(testId));
            }
        }
        // Only the flagged row is copied into the adapter's list and redrawn. For example, with
        // positionToRefresh 2, item 2 of mcqTestsList replaces item 2 of the adapter's list, and
        // only row 2 is rebound.
        List<TestListingData> updatedList = ((TestListAdapterNew) lvQuestionList.getAdapter()).getmTestList();
        updatedList.set(positionToRefresh, mcqTestsList.get(positionToRefresh));
        ((TestListAdapterNew) lvQuestionList.getAdapter()).setListData(updatedList);
        ((TestListAdapterNew) lvQuestionList.getAdapter()).notifyItemChanged(positionToRefresh);
    }

    @Override
    public void askForPayment(Bundle bundle) {
        Intent microProductListActivity = new Intent(getActivity(), MicroProductListActivity.class);
        microProductListActivity.putExtras(bundle);
        // Request code 7707 is the only one onActivityResult passes on to handlePaymentResponse.
        startActivityForResult(microProductListActivity, 7707, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7707)
            handlePaymentResponse(resultCode, data);
    }

    private void handlePaymentResponse(int resultCode, Intent mData) {
        // Only result codes 3 and 4 cause a response; every other code, including a cancelled
        // screen, is ignored.
        switch (resultCode) {
            case 3:
                if (null != getActivity()) {
                    ((OlympiadActivity) getActivity()).showPaymentDialog(1);
                    // After 2000 ms on the main thread the host activity is restarted;
                    // reloadActivity checks getActivity again because the fragment may have been
                    // detached during the delay.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadActivity();
                        }
                    }, 2000);
                }
                break;
            case 4:
                if (null != getActivity()) {
                    ((BaseActivity) getActivity()).showPaymentDialog(2);
                    // After 2000 ms the dialog is hidden only if the fragment is still attached;
                    // nothing is reloaded in this case.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getActivity()) {
                                ((BaseActivity) getActivity()).hidePaymentDialog();
                            }
                        }
                    }, 2000);
                }
                break;
            default:
                break;
        }
    }

    private void reloadActivity(){
        if ( null != getActivity()) {
            OlympiadActivity parentActivity = (OlympiadActivity)getActivity();
            // The host is reopened with its own launch extras and then finished. When it has no
            // extras, the dialog is hidden and the current activity is left as it is.
            Bundle bundle = parentActivity.getIntent().getExtras();
            parentActivity.hidePaymentDialog();
            if(null != bundle) {
                parentActivity.openActivity(OlympiadActivity.class, bundle);
                parentActivity.finish();
            }
        }
    }

    /**
     * Collects ids only for tests whose type is "1" or "2". For example, tests of types "1", "3"
     * and "2" give the first and third ids, which are joined into one string for a single request.
     */
    private void getTestUserStats() {
        ArrayList<String> testIds = new ArrayList<>();
        for (int i = 0; i < mcqTestsList.size(); i++) {
            if (mcqTestsList.get(i).getType().equals("1") || mcqTestsList.get(i).getType().equals("2"))
                testIds.add(mcqTestsList.get(i).getTestid());
        }
        String testid = CommonUtils.mn_implode(testIds);
        // When the joined string is empty, there is nothing to fetch stats for, so the list is
        // bound straight away without a stats request.
        if (testid.equals("")) {
            MCQTestdataSuccessfull();
        } else {
            String userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
            TestManager testManager = new TestManager(new TestParser(), this);
            testManager.getTestUserStats(userId, testid, "get_o_test_stats_tag");
        }
    }

    /**
     * The end of both loading paths, reached either from the stats response or when no test needs
     * stats; it binds mcqTestsList and hides the progress bar.
     */
    private void MCQTestdataSuccessfull() {
        List<TestListingData> TestList = new ArrayList<>();
        TestList.addAll(mcqTestsList);
        setTestListAdapter();
        hideProgressbar();
    }

    @Override
    public void onInternalServerError(String s, String s1) {
        // When the fragment is detached it returns early, so the toast is skipped and the progress
        // bar keeps its current state.
        if (getActivity() == null) return;
        ((BaseActivity)getActivity()).showLongToast(s);
        hideProgressbar();
    }

    @Override
    public void onAPIParsingException(JSONException e, String s) {
        if (getActivity() == null) return;
        ((BaseActivity)getActivity()).showLongToast(e.getMessage());
        hideProgressbar();
    }

    private void setTestListAdapter() {
        // Guards against a response that arrives before a view has been created.
        if (mView == null) {
            return;
        }
        TestListAdapterNew lvAdapter = (TestListAdapterNew) lvQuestionList.getAdapter();
        // An existing adapter gets the new list and a full redraw, and the empty view is toggled
        // to match. The first binding creates the adapter with this fragment as its payment
        // callback and does not toggle the empty view.
        if (lvAdapter != null) {
            lvAdapter.setListData(mcqTestsList);
            lvAdapter.notifyDataSetChanged();
            setEmptyView(mcqTestsList, mView, lvQuestionList);
        } else {
            SubjectData mSubjectData = new SubjectData();
            mSubjectData.setName(subjectName);
            mSubjectData.setSubjectId(subjectId);
            lvAdapter = new TestListAdapterNew(getActivity(), mcqTestsList, mSubjectData.getSubjectId(),this.testCategory, this);
            lvQuestionList.setAdapter(lvAdapter);
        }
    }

    private void setEmptyView(List<TestListingData> data, View view, RecyclerView rv){
        View emptyView = view.findViewById(R.id.empty_view);

        // A null or empty list hides the RecyclerView and shows the layout's empty_view; otherwise
        // the reverse.
        if (data == null || data.isEmpty()){
            rv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void hideProgressbar() {
        // progressBar is only assigned in onCreateView, so a callback that arrives before then
        // would find it null.
        if ( progressBar != null ) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
