/*
 * Shows the list of boards and hands the chosen one on, either back to the caller or forward in
 * sign-up. Boards come from AuthManager's stored list when it has entries. Otherwise a YOUR_BOARD
 * server request is sent, and its response fills the same adapter. BoardAdapter calls
 * boardSelected with the tapped item, and navigationFlow, read from the launch extras, decides
 * where the board id goes.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

public class SelectBoardActivity extends BaseActivity implements OnAPIResponseListener {

    private RecyclerView rvBoards;
    /**
     * 1 means return the chosen board as a result; 0 means continue sign-up to the grade screen.
     * Stays 1 only when the activity starts with no extras.
     */
    private int navigationFlow = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        initNavigationFlow();
        initViews();
        initToolbar();
        getBoardList();
        makeStatusBarDim();
        sendScreenView("Board Screen");
    }

    private void initNavigationFlow() {
        Bundle inBundle = getIntent().getExtras();
        if (inBundle != null) {
            // Bundle.getInt returns 0 for a missing key, so any extras bundle without flow_type
            // switches this screen to the sign-up flow.
            this.navigationFlow = inBundle.getInt(
                    "flow_type");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Signup_Board_Select");
    }

    /**
     * A null or empty stored list counts as missing and triggers the network request; the dialog
     * is hidden again in each response callback.
     */
    private void getBoardList() {
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        ArrayList<BoardData> list = authManager.getBoardList();
        if (null != list && list.size() > 0) {
            setAdapter(list);
        } else {
            showProgressDialog(this);
            authManager.pullBoardFromServer("YOUR_BOARD");
        }
    }

    private void setAdapter(ArrayList<BoardData> list) {
        BoardAdapter boardAdapter = new BoardAdapter(SelectBoardActivity.this,
                list);
        rvBoards.setAdapter(boardAdapter);
    }

    /**
     * Sets the layout, so it has to run before initToolbar, which looks up views inside it.
     */
    private void initViews() {
        setContentView(R.layout.activity_select_board);
        rvBoards = (RecyclerView) findViewById(R.id.rvBoards);
        rvBoards.setHasFixedSize(true);
        rvBoards.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("  YOUR BOARD");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView buttonLogin = (TextView) findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login shortcut starts the login screen with flow_type 0 and leaves this
                // screen open underneath.
                Bundle bundle = new Bundle();
                bundle.putInt("flow_type", 0);
                openActivity(NewLoginActivity.class, bundle);
            }
        });
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Select board"));
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

        hideProgressDialog();

        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "YOUR_BOARD":
                    ArrayList<BoardData> list = (ArrayList<BoardData>) appData.getData();
                    // An empty server list leaves the RecyclerView without an adapter, and no
                    // message is shown.
                    if (null != list && list.size() > 0) {
                        setAdapter(list);
                    }
                    break;
            }
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
        hideProgressDialog();
        showLongToast(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        hideProgressDialog();
        showLongToast(exception.getMessage());
    }

    /**
     * Flow 1 returns selectedBoardId with RESULT_OK and closes. Flow 0 opens SelectGradeActivity
     * with flow_type 0 and the board id, keeping this screen on the stack. Any other flow value
     * navigates nowhere, yet the analytics event with the board name is still sent. A null item
     * does nothing.
     */
    public void boardSelected(BoardData data) {
        if (data != null) {
            if (navigationFlow == 1) {
                Intent intent = new Intent();
                intent.putExtra("selectedBoardId", data.getBoardId());
                setResult(RESULT_OK, intent);
                finish();
            } else if (navigationFlow == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("flow_type", 0);
                bundle.putInt("selectedBoardId", data.getBoardId());
                openActivity(SelectGradeActivity.class, bundle);
            }
            sendGAEvents("Sign Up", "Board", data.getBoardName());
        }
    }
}
