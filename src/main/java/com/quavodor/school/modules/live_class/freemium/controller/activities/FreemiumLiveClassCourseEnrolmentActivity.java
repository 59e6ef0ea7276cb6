/*
 * Onboarding screen that offers free live classes for enrolment before the user continues into the
 * app. onCreate builds the views, then requests upcoming free classes. The async callback stores a
 * non-empty result and calls setData, which either lists one class per batch (only the ongoing
 * ones if any are running) or, when there are no classes, goes straight to proceed. proceed marks
 * live-class onboarding as done on the shared profile, saves it and hands navigation to
 * AppNavigationManager. The adapter reports back through showProceedBtn to show or hide the
 * proceed button.
 */
package com.quavodor.school.modules.live_class.freemium.controller.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.live_class.freemium.controller.adapters.CourseEnrolmentAdapter;
import com.quavodor.school.modules.live_class.freemium.model.data.FreemiumLiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.manager.LiveClassManager;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FreemiumLiveClassCourseEnrolmentActivity extends BaseActivity implements CourseEnrolmentAdapter.CallbackListener{
    private ProgressBar progressBar;
    /**
     * Starts empty rather than null and stays empty when the fetch returns nothing, which
     * setUpDataList treats as no classes.
     */
    private List<FreemiumLiveClassData> upcomingSessionDataList=new ArrayList<>();
    private RecyclerView rcvFreemiumLiveClass;
    private CourseEnrolmentAdapter courseEnrolmentAdapter;
    private TextView tvName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        getFreemiumLiveClasses();
    }

    private void initViews() {
        setContentView( R.layout.activity_freemium_live_class_course_selection);
        tvName = findViewById(R.id.tvName);
        rcvFreemiumLiveClass = findViewById(R.id.rcvFreemiumLiveClass);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        CommonUtils.setProgressBarPrimaryColor(FreemiumLiveClassCourseEnrolmentActivity.this, progressBar);
        LinearLayout gllGradeintView = findViewById(R.id.gllGradeintView);
        // Two fixed colours drawn diagonally by setGradient.
        setGradient(gllGradeintView, Color.parseColor("#005C61"), Color.parseColor("#009865"));

        // Only the first letter of the name is capitalised; for example "ab CD" becomes "ab cd"
        // and then "Ab cd". An empty name leaves the greeting as "Dear ,".
        String name = ProfileUtils.getNameStringInit().trim().toLowerCase();
        if(!TextUtils.isEmpty(name)){
            String firstName = name.substring(0, 1).toUpperCase();
            name = firstName + name.substring(1).toLowerCase();
        }
        tvName.setText("Dear "+name+",");
        tvName.setVisibility(View.VISIBLE);
    }

    private void setAdapter(List<FreemiumLiveClassData> upcomingSessionDataList) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rcvFreemiumLiveClass.setLayoutManager(layoutManager);
        rcvFreemiumLiveClass.setHasFixedSize(true);
        rcvFreemiumLiveClass.setItemAnimator(null);
        rcvFreemiumLiveClass.setNestedScrollingEnabled(false);

        courseEnrolmentAdapter = new CourseEnrolmentAdapter(this, upcomingSessionDataList);
        rcvFreemiumLiveClass.setAdapter(courseEnrolmentAdapter);
    }

    /**
     * Repeating startColor gives it the first two of three evenly spaced stops, so it fills the
     * first half of the bottom-left to top-right diagonal before blending into endColor.
     */
    private void setGradient(View view, int startColor, int endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
                startColor, startColor, endColor
        });
        view.setBackgroundDrawable(gradientDrawable);
    }

    private void setData() {
        // Runs once, from the fetch callback; proceed, reached inside setUpDataList, may show the
        // progress bar again after it is hidden here.
        hideProgressBar(progressBar);
        setUpDataList();
        findViewById(R.id.cvLiveClassFreemium).setVisibility(View.VISIBLE);
        findViewById(R.id.tvFree).setVisibility(View.VISIBLE);
        findViewById(R.id.tvSkip).setVisibility(View.VISIBLE);

    }
    private void getFreemiumLiveClasses() {
        showProgressBar(progressBar);
        LiveClassManager liveClassManager = new LiveClassManager();
        liveClassManager.getUpComingFreemiumClasses(upcomingSessionDataList ->{
            // A null or empty result leaves the previous list in place, so setUpDataList sees the
            // initial empty list and proceeds.
            if(upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty())
                this.upcomingSessionDataList = upcomingSessionDataList;
            hideProgressBar(progressBar);
            setData();
        });
    }

    private void setUpDataList() {
        if(upcomingSessionDataList==null||upcomingSessionDataList.isEmpty()){
            proceed();
            return;
        }
        // The field is replaced with the deduplicated list, so later reads see one class per
        // batch.
        upcomingSessionDataList = getUniqueClassPerBatch(upcomingSessionDataList);
        // Ongoing classes are shown alone; otherwise all unique classes are listed
        List<FreemiumLiveClassData> ongoingLiveClassDataList = checkForOngoingLiveClasses(upcomingSessionDataList);
        // Deduplication has already run, so at most one ongoing class per batch reaches the
        // adapter.
        if (!ongoingLiveClassDataList.isEmpty()) {
            findViewById(R.id.feed_topLayoutID).setVisibility(View.GONE);
            setAdapter(ongoingLiveClassDataList);
        } else {
            findViewById(R.id.feed_topLayoutID).setVisibility(View.VISIBLE);
            setAdapter(upcomingSessionDataList);
        }
    }

    /**
     * Keeps input order and asks LiveClassManager, item by item, whether the class is running now;
     * it returns an empty list, never null, when none are running.
     */
    private List<FreemiumLiveClassData> checkForOngoingLiveClasses(List<FreemiumLiveClassData> upcomingSessionDataList) {
        LiveClassManager liveClassManager = new LiveClassManager();
        List<FreemiumLiveClassData> liveClassDataList = new ArrayList<>();
        for(int i=0;i<upcomingSessionDataList.size();i++) {
            FreemiumLiveClassData liveClassData = upcomingSessionDataList.get(i);
            if (liveClassManager.isOnGoingClass(liveClassData)) {
                liveClassDataList.add(liveClassData);
            }
        }
        return liveClassDataList;
    }

    /**
     * Keeps the first class seen for each batch id, in first-seen order because of the
     * LinkedHashMap; for example, batch ids 7, 3, 7, 5 give the first 7, then 3, then 5. A null
     * input yields an empty list.
     */
    private List<FreemiumLiveClassData> getUniqueClassPerBatch(List<FreemiumLiveClassData> tempUpComingSessionDataList){
        List<FreemiumLiveClassData> upComingSessionDataList = new ArrayList<>();

        Map<Integer, FreemiumLiveClassData> hashMap = new LinkedHashMap<>();
        if(tempUpComingSessionDataList!=null){
            for(int i=0;i<tempUpComingSessionDataList.size();i++){
                FreemiumLiveClassData liveClassData = tempUpComingSessionDataList.get(i);
                // Checking for an existing entry instead of calling put directly keeps the
                // earliest class; put alone would keep the last one per batch.
                if(hashMap.get(liveClassData.getBatchId())==null){
                    hashMap.put(liveClassData.getBatchId(), liveClassData);
                }
            }

            for (Map.Entry<Integer, FreemiumLiveClassData> entry : hashMap.entrySet()) {
                upComingSessionDataList.add(entry.getValue());
            }
        }

        return upComingSessionDataList;
    }

    @Override
    public void sendInternalPageView() {

    }

    /**
     * Proceed and Skip lead to the same proceed path.
     */
    public void onClickView(View view) {
        if(view.getId() == R.id.tvProceed){
            proceed();
        }else if(view.getId() == R.id.tvSkip){
            proceed();
        }
    }

    private void proceed() {
        showProgressBar(progressBar);
        // INVISIBLE rather than GONE hides the list without changing the layout while navigation
        // starts.
        rcvFreemiumLiveClass.setVisibility(View.INVISIBLE);
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // The counter is set on the shared profile object before both the update and the
        // navigation call, so both receive the onboarded value 1.
        profileData.setNumberOfTimeLiveClassOnBoarded(1);
        AuthManager authManager = new AuthManager();
        authManager.updateUserProfile(profileData);
        AppNavigationManager appNavigationManager = new AppNavigationManager();
        appNavigationManager.navigate(FreemiumLiveClassCourseEnrolmentActivity.this, profileData);
    }


    @Override
    public void showProceedBtn(boolean show) {
        if(show){
            findViewById(R.id.tvProceed).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.tvProceed).setVisibility(View.GONE);
        }
    }
}
