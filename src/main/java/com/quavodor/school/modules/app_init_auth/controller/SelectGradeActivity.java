/*
 * Shows the list of grades and passes the chosen grade id back to the caller or on to
 * registration. Grades come from AuthManager's stored list when it has entries. Otherwise the
 * stored boards are joined into a comma-separated id string, and a YOUR_GRADE request is sent with
 * a parser built from those boards; its response fills the same adapter. With no stored boards the
 * screen shows a toast and closes. GradeAdapter calls gradeSelected, and navigationFlow together
 * with selectedBoardId from the launch extras decides the next step.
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
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

public class SelectGradeActivity extends BaseActivity implements OnAPIResponseListener {

    private RecyclerView rvGrade;
    /**
     * 1 returns the grade as a result; 0 continues sign-up to NewRegisterActivity.
     */
    private int navigationFlow = 1;
    /**
     * Forwarded to registration in flow 0; keeps its default of 1 only when the activity has no
     * extras at all.
     */
    private int selectedBoardId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        initNavigationFlow();
        initViews();
        initToolbar();
        getGradeList();
        makeStatusBarDim();
        sendScreenView("Grade Screen");
    }

    private void initNavigationFlow() {
        Bundle inBundle = getIntent().getExtras();
        if (inBundle != null) {
            // Bundle.getInt returns 0 for a missing key, so an extras bundle lacking either key
            // sets that field to 0 rather than keeping its default.
            this.navigationFlow = inBundle.getInt(
                    "flow_type");
            this.selectedBoardId = inBundle.getInt(
                    "selectedBoardId");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Signup_Grade_Select");
    }

    private void getGradeList() {
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        ArrayList<GradeData> list = authManager.getGradeList();
        if (null != list && list.size() > 0) {
            setAdapter(list);
        } else {
            showProgressDialog(this);
            // The grade request needs board ids, so only stored boards are used here; the progress
            // dialog shown just above is hidden on the path where there are none.
            ArrayList<BoardData> boardList = authManager.getBoardList();
            if (null != boardList && boardList.size() > 0) {
                AuthManager authManager1 = new AuthManager(new AuthParser(boardList), this);
                authManager1.pullGradeFromServer("YOUR_GRADE", getCommaSepCurrIds(boardList));
            } else {
                hideProgressDialog();
                showLongToast("Please select board first");
                finish();
            }
        }
    }

    /**
     * Joins board ids with commas and no trailing separator: ids 3, 5, 7 give "3,5,7", a single id
     * 4 gives "4", and an empty list gives an empty string.
     */
    public String getCommaSepCurrIds(ArrayList<BoardData> cList) {
        final StringBuilder rowBuilder = new StringBuilder();
        int cListSize = cList.size();
        for (int k = 0; k < cList.size(); ++k) {
            // Only the last element, at index size minus one, is appended without a comma.
            if (k != cListSize - 1) {
                rowBuilder.append(cList.get(k).getBoardId()).append(",");
            } else {
                rowBuilder.append(cList.get(k).getBoardId());
            }
        }
        return rowBuilder.toString();
    }

    private void setAdapter(ArrayList<GradeData> list) {
        GradeAdapter gradeAdapter = new GradeAdapter(SelectGradeActivity.this,
                list);
        rvGrade.setAdapter(gradeAdapter);
    }

    /**
     * Must run before initToolbar and getGradeList, which use the views it sets up.
     */
    private void initViews() {
        setContentView(R.layout.activity_select_grade);
        rvGrade = (RecyclerView) findViewById(R.id.rvGrade);
        rvGrade.setHasFixedSize(true);
        rvGrade.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("  YOUR GRADE");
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
                Bundle bundle = new Bundle();
                bundle.putInt("flow_type", 0);
                openActivity(NewLoginActivity.class, bundle);
            }
        });
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Select grade"));
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

        hideProgressDialog();

        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "YOUR_GRADE":
                    ArrayList<GradeData> list = (ArrayList<GradeData>) appData.getData();
                    // An empty grade list from the server leaves the list without an adapter and
                    // shows nothing.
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
     * Flow 1 returns selectedGradeId with RESULT_OK and finishes. Flow 0 opens registration with
     * both the grade id and the board id received from the board screen, without flow_type. Other
     * values navigate nowhere but still send the analytics event with the grade name.
     */
    public void gradeSelected(GradeData data) {
        if (data != null) {
            if (navigationFlow == 1) {
                Intent intent = new Intent();
                intent.putExtra("selectedGradeId", data.getGradeId());
                setResult(RESULT_OK, intent);
                finish();
            } else if (navigationFlow == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("selectedGradeId", data.getGradeId());
                bundle.putInt("selectedBoardId", selectedBoardId);
                openActivity(NewRegisterActivity.class, bundle);
            }
            sendGAEvents("Sign Up", "Grade", data.getGradeName());
        }
    }
}
