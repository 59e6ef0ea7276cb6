/*
 * Shows the files from a test attempt and lets the user open an upload screen for that test.
 * onCreate reads the test id and testUserId extras, shows a progress dialog and requests the
 * user's test stats through TestManager. The result comes back to the OnAPIResponseListener
 * callbacks, which hide the dialog and bind the question history of a status-3 attempt into the
 * RecyclerView. The upload button starts PostToSchool with the current testUserId. Two broadcast
 * receivers are active only between onStart and onStop: one shows a toast and reloads the stats,
 * the other shows the progress dialog.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.feed.controller.PostToSchool;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class UploadAnswerActivity extends BaseActivity implements OnAPIResponseListener {


    RecyclerView rvFiles;
    Button btnUpload;
    /**
     * Starts as the intent extra and is replaced by the testUserId of each status-3 attempt found
     * in a stats response, so the upload button sends whatever value the latest response left.
     */
    int testUserId;
    /**
     * Both receivers are created again on every onStart and released in onStop.
     */
    private BroadcastReceiver broadcastReceiverPostCard, broadcastReceiverShowLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_answer_activity);
        rvFiles = (RecyclerView) findViewById(R.id.rvFiles);
        btnUpload = (Button) findViewById(R.id.btnUpload);
        // Falls back to 0 when the launching intent has no such extra.
        testUserId = getIntent().getIntExtra("testUserId", 0);
        rvFiles.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvFiles.setLayoutManager(llm);

        // The dialog shown by this request stays up until one of the three listener callbacks
        // hides it.
        getTestStats();

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(UploadAnswerActivity.this, PostToSchool.class);
                intent.putExtra("uploadAnswers", true);
                // The test id is read from the intent on each click, so a missing extra is passed
                // on as null.
                intent.putExtra("testId", getIntent().getStringExtra("testId"));
                intent.putExtra("testUserId", testUserId);
                startActivity(intent);
            }
        });

    }

    @Override
    public void sendInternalPageView() {

    }

    /**
     * Converts the user id to a String by concatenating it with an empty string, and passes this
     * activity as the listener. The tag must match the case in onAPIResponse, or the response is
     * ignored apart from hiding the dialog.
     */
    private void getTestStats() {
        showProgressDialog(this);
        String userId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
        TestManager testManager = new TestManager(new TestParser(), UploadAnswerActivity.this);
        testManager.getTestUserStats(userId, getIntent().getStringExtra("testId"), "get_o_test_stats_tag");

    }

    @Override
    protected void onStart() {
        super.onStart();
        broadcastReceiverPostCard = registerPostCardReceivers(UploadAnswerActivity.this);
        broadcastReceiverShowLoader = registerShowLoaderReceivers(UploadAnswerActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterpostCardReceivers(UploadAnswerActivity.this, broadcastReceiverPostCard);
        unRegisterShowLoaderReceivers(UploadAnswerActivity.this, broadcastReceiverShowLoader);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Hidden for every tag, before the response is checked.
        hideProgressDialog();
        switch (tag) {
            case "get_o_test_stats_tag":
                // A null or failed response leaves the list and testUserId as they were.
                if (appData != null && appData.isSucceeded()) {
                    handleSingleTestStatsResponse(appData);
                }
                break;

        }
    }

    private void handleSingleTestStatsResponse(AppData response) {
        if (response == null) {
            return;
        }
        // Unchecked cast that expects the parsed data to be a map from test id to that test's
        // attempts.
        HashMap<String, List<AttemptHistoryData>> data = (HashMap<String, List<AttemptHistoryData>>) response.getData();
        if (data != null && data.size() > 0) {
            List<AttemptHistoryData> stats = data.get(getIntent().getStringExtra("testId"));
            if (stats != null && stats.size() > 0) {

                // The loop does not stop at the first match. With statuses [3, 1, 3], the third
                // attempt sets testUserId and the adapter last. If no attempt has status 3, or its
                // question list is empty, the previous adapter stays in place.
                for (int i = 0; i < stats.size(); i++) {
                    // status 3 marks the attempt whose answers are shown for upload
                    if (stats.get(i).getStatus() == 3) {
                        testUserId = stats.get(i).getTestUserId();
                        List<QuestionHistoryData> testQuestionDataList = stats.get(i).getQuestionHistory();

                        if (testQuestionDataList != null) {
                            if (testQuestionDataList.size() > 0) {
                                RVAdapter adapter = new RVAdapter(testQuestionDataList, UploadAnswerActivity.this);
                                rvFiles.setAdapter(adapter);
                            }
                        }

                    }

                }
            }
        }

    }

    @Override
    public void onInternalServerError(String serverError, String tag) {
        // Server and parsing errors only dismiss the dialog, so the list keeps its earlier
        // contents.
        hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        hideProgressDialog();
    }


    public class RVAdapter extends RecyclerView.Adapter<RVAdapter.RVViewHolder> {
        List<QuestionHistoryData> testQuestionDataList;
        Context context;

        public RVAdapter(List<QuestionHistoryData> testQuestionDataList, Context context) {
            // Keeps the caller's list reference, and getItemCount reads its size on every call.
            this.testQuestionDataList = testQuestionDataList;
            this.context = context;
        }

        @Override
        public RVViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View rv = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.uploade_files_listview, viewGroup, false);

            return new RVViewHolder(rv);
        }

        @Override
        public void onBindViewHolder(RVViewHolder viewHolder, int i) {

            final QuestionHistoryData bean = testQuestionDataList.get(i);

            // Java string concatenation shows a null file as the text "null".
            viewHolder.tvImagename.setText("" + bean.getFile());

            viewHolder.rlRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return testQuestionDataList.size();
        }

        class RVViewHolder extends RecyclerView.ViewHolder {
            TextView tvImagename;
            ImageView ivTick;
            RelativeLayout rlRow;

            RVViewHolder(View itemView) {
                super(itemView);
                tvImagename = (TextView) itemView.findViewById(R.id.tvImagename);
                ivTick = (ImageView) itemView.findViewById(R.id.ivTick);
                rlRow = (RelativeLayout) itemView.findViewById(R.id.rlRow);
            }
        }

    }

    /**
     * Registered on this context for the card-posted action. Each broadcast shows a toast and
     * calls getTestStats again, which reopens the progress dialog and rebinds the list from a
     * fresh response.
     */
    public BroadcastReceiver registerPostCardReceivers(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavodor.school.CARD_POSTED");
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showShortToast("Uploaded Successfully");
                getTestStats();
            }
        };
        context.registerReceiver(br, intentFilter);
        return br;
    }

    /**
     * Must match an earlier registration, because Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void unRegisterpostCardReceivers(Context context, BroadcastReceiver reciever) {
        context.unregisterReceiver(reciever);
    }

    /**
     * Shows the progress dialog whenever the show-loader action arrives. Only the API callbacks of
     * this activity hide it again.
     */
    public BroadcastReceiver registerShowLoaderReceivers(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavodor.school.SHOW_POST_LOADER");
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showProgressDialog(UploadAnswerActivity.this);
            }
        };
        context.registerReceiver(br, intentFilter);
        return br;
    }

    public void unRegisterShowLoaderReceivers(Context context, BroadcastReceiver reciever) {
        context.unregisterReceiver(reciever);
    }
}
