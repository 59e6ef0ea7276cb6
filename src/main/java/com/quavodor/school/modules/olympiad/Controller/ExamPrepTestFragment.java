/*
 * Lists the exam prep tests of the current course and shows this user's attempts on each row.
 * onCreateView asks TestManager for the list, and every reply comes back to onAPIResponse, which
 * tells the replies apart by tag. A list reply is followed by one stats request for all of its
 * tests, and the rows are drawn only after that stats reply arrives. When the adapter has marked a
 * row as opened, onResume asks for that one test's stats and redraws only that row. A locked row
 * calls askForPayment, and a successful purchase in onActivityResult reloads the whole list.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Intent;
import android.os.Bundle;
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
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.widgets.VerticalSpaceItemDecoration;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.purchase.AskForPaymentCallback;
import com.quavodor.school.modules.purchase.controller.MicroProductListActivity;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The exam prep tests of the current course: the live test series (category 6) or the pre-board
 * tests of one subject (category 9). The list, then this user's attempts at its tests, are loaded
 * before the rows are shown; a row opened from here is refreshed on return.
 */
public class ExamPrepTestFragment extends Fragment implements OnAPIResponseListener, AskForPaymentCallback {

    /**
     * Request code for the payment screen, so onActivityResult can tell its result apart from
     * others.
     */
    private static final int REQUEST_CODE_PAYMENT = 7707;

    private RecyclerView rvTests;
    private ProgressBar progressBar;
    private View emptyView;
    /**
     * The list shown by the adapter; it is replaced by a new list on each list reply and handed
     * over through setListData.
     */
    private ArrayList<TestListingData> testList = new ArrayList<>();
    private int testCategory;
    private String subjectId;
    /**
     * Row to redraw when the single-test stats reply arrives; it is copied from the adapter in
     * onResume because the adapter resets its own copy at once.
     */
    private int positionToRefresh = -1;

    /**
     * The category and subject id travel in the arguments so that they survive the fragment being
     * recreated; onCreate reads them back under the same keys.
     */
    public static ExamPrepTestFragment newInstance(int testCategory, String subjectId) {
        ExamPrepTestFragment fragment = new ExamPrepTestFragment();
        Bundle args = new Bundle();
        args.putInt(TestConstants.CONST_TEST_CATEGORY, testCategory);
        args.putString("subjectId", subjectId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance is used to supply the arguments.
     */
    public ExamPrepTestFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stored category this falls back to the prep tests category.
        testCategory = getArguments().getInt(TestConstants.CONST_TEST_CATEGORY, TestConstants.TEST_CATEGORY.TEST_PREP_TESTS);
        subjectId = getArguments().getString("subjectId", "");
        // Keeps subjectId non-null, so the list request and the parse in setAdapter always receive
        // a string.
        if (subjectId == null) {
            subjectId = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_list, container, false);
        rvTests = view.findViewById(R.id.list);
        rvTests.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvTests.addItemDecoration(new VerticalSpaceItemDecoration(15));
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        // The list is requested every time the view is created, so a recreated view loads fresh
        // data instead of reusing old rows.
        getTestList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        TestListAdapterNew adapter = (TestListAdapterNew) rvTests.getAdapter();
        // The adapter sets refresh when a row opens a test, its detail page or its report, so this
        // branch runs only on the first resume after coming back from one of those screens.
        if (adapter != null && adapter.refresh) {
            positionToRefresh = adapter.positionToRefresh;
            showProgress(true);
            String userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
            // Asks for the stats of only the opened test under the single-stats tag, so
            // onAPIResponse updates one row instead of rebuilding the list.
            new TestManager(new TestParser(), this).getTestUserStats(userId, "" + adapter.testIdToRefresh, TestConstants.REQUEST_TAG_GET_SINGLE_O_TEST_STATS);
            // Clearing the adapter's markers stops a later resume from requesting the same stats
            // again.
            adapter.refresh = false;
            adapter.positionToRefresh = -1;
            adapter.testIdToRefresh = -1;
        }
    }

    private void getTestList() {
        showProgress(true);
        // The reply arrives in onAPIResponse under GET_O_TEST_LIST_TAG, and that path continues to
        // getTestUserStats and then setAdapter.
        new TestManager(new TestParser(), this).getExamPrepTestList(testCategory,
                QuavodorApplication.getInstance().getCourseId(), subjectId, TestConstants.GET_O_TEST_LIST_TAG);
    }

    /**
     * Only tests of type "1" (MCQ) or "2" (written) have attempts; with none of them the list is
     * shown at once.
     */
    private void getTestUserStats() {
        ArrayList<String> testIds = new ArrayList<>();
        for (TestListingData test : testList) {
            if ("1".equals(test.getType()) || "2".equals(test.getType())) {
                testIds.add(test.getTestid());
            }
        }
        // The ids are joined into one request parameter. An empty result skips the stats request
        // and shows the rows without attempts.
        String ids = CommonUtils.mn_implode(testIds);
        if (ids.equals("")) {
            setAdapter();
        } else {
            String userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
            // The reply comes back under GET_O_TEST_STATS_TAG, and only then is the adapter
            // filled.
            new TestManager(new TestParser(), this).getTestUserStats(userId, ids, TestConstants.GET_O_TEST_STATS_TAG);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // On a failed or missing reply the spinner is hidden and BaseActivity handles the error.
        // The current rows stay as they were, and the chain of requests stops here.
        if (appData == null || !appData.isSucceeded()) {
            showProgress(false);
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).handleCommonErrors(appData);
            }
            return;
        }
        switch (tag) {
            case TestConstants.GET_O_TEST_LIST_TAG:
                ArrayList<TestListingData> tests = (ArrayList<TestListingData>) appData.getData();
                // A fresh list is used each time, so a reload after a purchase does not add
                // duplicates to the rows already shown.
                testList = new ArrayList<>();
                // A single entry that carries an error message stands for an empty or failed list.
                if (tests != null && !tests.isEmpty() && tests.get(0).getErrorMessage() == null) {
                    testList.addAll(tests);
                    getTestUserStats();
                } else {
                    setAdapter();
                }
                break;
            case TestConstants.GET_O_TEST_STATS_TAG:
                applyAttempts(appData);
                // This is the usual end of the loading chain: list, then stats, then the adapter.
                setAdapter();
                break;
            case TestConstants.REQUEST_TAG_GET_SINGLE_O_TEST_STATS:
                applyAttempts(appData);
                showProgress(false);
                // The position was recorded against the list that was showing when the row was
                // opened. The bounds check keeps notifyItemChanged within the list that is showing
                // now.
                if (rvTests.getAdapter() != null && positionToRefresh >= 0 && positionToRefresh < testList.size()) {
                    rvTests.getAdapter().notifyItemChanged(positionToRefresh);
                }
                break;
        }
    }

    /**
     * The stats map is keyed by test id; tests without an entry keep their attempts.
     */
    private void applyAttempts(AppData appData) {
        // When the data is not a map, including null, every test keeps the attempts it already
        // has.
        if (!(appData.getData() instanceof HashMap)) {
            return;
        }
        HashMap<String, List<AttemptHistoryData>> statsMap = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
        for (TestListingData test : testList) {
            if (statsMap.containsKey(test.getTestid())) {
                // With the single-test request the map holds one id, so only that test's attempts
                // are replaced.
                test.setAttemptsList(statsMap.get(test.getTestid()));
            }
        }
    }

    private void setAdapter() {
        showProgress(false);
        // A reply can arrive after the view or the activity is gone; in that case there is nothing
        // to fill.
        if (getActivity() == null || rvTests == null) {
            return;
        }
        TestListAdapterNew adapter = (TestListAdapterNew) rvTests.getAdapter();
        if (adapter == null) {
            // The first fill creates the adapter with the subject id parsed to an int (0 when it
            // cannot be parsed) and this fragment as its payment callback. Later fills reuse the
            // adapter, which keeps its refresh markers.
            rvTests.setAdapter(new TestListAdapterNew(getActivity(), testList, Utils.parseInt(subjectId, 0), testCategory, this));
        } else {
            adapter.setListData(testList);
            adapter.notifyDataSetChanged();
        }
        // An empty list shows the empty view in place of the list.
        emptyView.setVisibility(testList.isEmpty() ? View.VISIBLE : View.GONE);
        rvTests.setVisibility(testList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void askForPayment(Bundle bundle) {
        Intent intent = new Intent(getActivity(), MicroProductListActivity.class);
        intent.putExtras(bundle);
        // Started from the fragment so that the result comes back to this fragment's
        // onActivityResult under REQUEST_CODE_PAYMENT.
        startActivityForResult(intent, REQUEST_CODE_PAYMENT, null);
    }

    /**
     * A paid purchase (3) reloads the list so the bought tests unlock; a failed one (4) shows the
     * failure dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests are ignored, and so are results when the host is not a
        // BaseActivity, which provides the payment dialogs.
        if (requestCode != REQUEST_CODE_PAYMENT || !(getActivity() instanceof BaseActivity)) {
            return;
        }
        if (resultCode == 3) {
            ((BaseActivity) getActivity()).showPaymentDialog(1);
            // Reloading runs the whole chain again: list, then stats, then rows.
            getTestList();
        } else if (resultCode == 4) {
            ((BaseActivity) getActivity()).showPaymentDialog(2);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Server and parsing errors hide the spinner and only show a toast; the list is not
        // redrawn.
        showProgress(false);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLongToast(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        showProgress(false);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLongToast(e.getMessage());
        }
    }
}
