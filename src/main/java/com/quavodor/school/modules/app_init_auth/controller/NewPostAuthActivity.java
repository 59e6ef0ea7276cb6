/*
 * Runs a fixed chain of API requests after sign-in, then opens the dashboard. Each request passes
 * this activity as listener, and onAPIResponse starts the next step by the tag of the reply. The
 * order is profile, micro products, purchased products, purchase order search, board-grade course
 * ids, course map, missing courses when needed, and then the full subject list. The
 * missingCourseIds string and list are shared state: prepareCourseData rebuilds them, then
 * makeSubjectData and getSubjects read them. A server or parsing error swaps the loader for a
 * retry view, and onClickView restarts the whole chain from getData.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.mnOffline.model.data.ProductAccessData;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewPostAuthActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Used when no "REQUEST_TAG" extra is passed; getData starts loading only for this value or
     * "profile".
     */
    private String requestTag = "NEW_USER_PROFILE_TAG";

    /**
     * Always begins with a comma so it can be joined straight onto another course-id string;
     * missing ids 5 and 7 give ",5,7".
     */
    private String missingCourseIds = ",";
    /**
     * Cleared on each prepareCourseData; its size decides whether the missing-course request runs.
     */
    ArrayList<String> missingCourseIdsList=new ArrayList<>();

    private RelativeLayout rlNoResultFound;
    private LottieAnimationView animationView;
    private TextView btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post_auth);
        animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/loader_anim.json");
        btnRetry = findViewById(R.id.btnRetry);
        rlNoResultFound = findViewById(R.id.rlNoResultFound);
        makeStatusBarDim();
        getIntentValues();
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
        // Re-enabled on each resume, after onClickView has disabled it.
        btnRetry.setClickable(true);
    }

    @Override
    public void sendInternalPageView() {
        InternalTrackingManager internalTrackingManager = InternalTrackingManager.getInstance();
        sendInternalTracking(internalTrackingManager.getPageViewTrackingInstance("Pre Dashboard"));
    }

    private void getIntentValues() {
        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
            return;
        requestTag = bundle.getString("REQUEST_TAG", "NEW_USER_PROFILE_TAG");
    }

    private void getData() {
        // The bottom tab resets to position 0 before every load, retries included.
        CommonUtils.setBottomTabSelectedPos(0);
        // Any other request tag starts no request, and the loader keeps playing.
        switch (requestTag){
            case "NEW_USER_PROFILE_TAG":
            case "profile":
                getProfileData();
                break;
        }
    }

    private void getProfileData() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        // The reply comes back tagged "NEW_USER_PROFILE_TAG", which starts the chain in
        // onAPIResponse.
        authManager.getUserProfileData("NEW_USER_PROFILE_TAG", profileData.getUserId());
    }

    private void getPurchaseOrderHistory() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        AccountManager manager = new AccountManager(new UserApiParser(), this);
        manager.doPurchaseApiOrderSearch("PURCHASE_ORDER_SEARCH_API", newProfileData.getUserId() + "");
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if(appData != null && appData.isSucceeded()){
            // Each success case fires the next request, so the steps run strictly one after
            // another; a failed reply at any step stops the chain in handleCommonErrors.
            switch (tag){
                case "NEW_USER_PROFILE_TAG":
                    PurchaseManager manager = new PurchaseManager(new PurchaseParser(), this);
                    manager.getAllMicroProducts("GET_ALL_MICRO_PRODUCTS");
                    break;
                case "GET_ALL_MICRO_PRODUCTS":
                    AccountManager accountManager = new AccountManager(new UserApiParser(), this);
                    accountManager.getPurchaseProduct("get_purchase_product_list",
                            "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    break;
                case "get_purchase_product_list":
                    getPurchaseOrderHistory();
                    break;
                case "PURCHASE_ORDER_SEARCH_API":
                    AccountManager manager1 = new AccountManager();
                    manager1.syncMobileConfig(null);
                    // Purchase order details are saved on the profile before the course id request
                    // goes out.
                    handlePurchaseOrderData(appData);
                    getCourseData();
                    break;
                case "BOARD_GRADE_COURSEID_API":
                    // Courses are stored first so getBoardGradeCourseMapData can fall back to them
                    // when no paid course ids exist.
                    getSubjectsData(appData);
                    getBoardGradeCourseMapData();
                    break;
                case "BOARD_GRADE_COURSEID_MISSING_API":
                    if (appData.getData() != null) {
                        AccountManager accountManager2 = new AccountManager();
                        // Null data adds nothing, but the subject request still goes out.
                        accountManager2.addMissingCourseData((List<CourseData>) appData.getData());
                    }
                    getSubjects();
                    break;
                case "BOARD_GRADE_COURSEID_MAP_API":
                    makeSubjectData();
                    break;
                case "COMPLETE_SUBJECT_API":
                    handleSubjectsData();
                    navigateToDashboard();
                    // Finishing after navigation keeps Back from returning to this loader.
                    finish();
                    break;

            }
        }else{
            handleCommonErrors(appData);
        }
    }

    private void prepareCourseData() {
        missingCourseIdsList.clear();
        missingCourseIds = ",";
        // Grades up to 10 skip the missing-course check: the list stays empty, missingCourseIds
        // stays ",", and makeSubjectData goes straight to getSubjects.
        if (QuavodorApplication.getInstance().getNewProfileData().getGradeId() <= 10) return;
        AccountManager manager = new AccountManager();
        HashMap<String, CourseData> courseDataHashMap = new HashMap<String, CourseData>();
        ArrayList<CourseData> courseData = (ArrayList<CourseData>) manager.getCourseIdList();
        courseDataHashMap.clear();
        for (CourseData c : courseData) {
            // Keys are course id strings; a repeated id keeps only the last CourseData.
            courseDataHashMap.put(c.getCourseId(), c);
        }
        checkForMissingCourse(courseDataHashMap);
    }

    private void checkForMissingCourse(HashMap<String, CourseData> courseDataHashMap) {
        ProductManager productManager = new ProductManager();
        List<ProductAccessData> productAccessList=productManager.getProductAccessList();
        for(ProductAccessData data:productAccessList){
            // The product's course id is turned into a string to match the map keys; each id not
            // found is recorded, repeats included.
            CourseData courseData = courseDataHashMap.get(data.getCourseId() + "");
            if (courseData == null) {
                missingCourseIdsList.add(data.getCourseId()+"" );
            }
        }
        if(missingCourseIdsList.size()>0){
            // A list of 5 and 7 turns ",", into ",5,7".
            missingCourseIds=missingCourseIds+ TextUtils.join(",", missingCourseIdsList);
        }
    }

    private void handleSubjectsData() {
        AccountManager accountManager = new AccountManager(new UserApiParser(), this);
        accountManager.setSubjectData();
    }

    private void navigateToDashboard() {
        OfflineUtils.validateUser();
        AppNavigationManager manager = new AppNavigationManager();
        manager.navigate(this, QuavodorApplication.getInstance().getNewProfileData());
    }

    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        hideProgressDialog();
        showLongToast(errorMessage);
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        rlNoResultFound.setVisibility(View.VISIBLE);
        btnRetry.setClickable(true);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        hideProgressDialog();
        showLongToast(exception.getMessage());
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        rlNoResultFound.setVisibility(View.VISIBLE);
        btnRetry.setClickable(true);
    }

    private void getSubjectsData(AppData appData) {
        List<CourseData> list = new ArrayList<CourseData>();
        if (appData.getData() != null) {
            // The server's course list is written through createUpdateCourseData; null data stores
            // nothing.
            List<CourseData> courseData = (List<CourseData>) appData.getData();
            AccountManager manager = new AccountManager();
            manager.createUpdateCourseData(courseData);
        }
    }

    private void makeSubjectData(){
        prepareCourseData();
        // When ids are missing, the subject request waits for the missing-course reply, which
        // calls getSubjects.
        if(missingCourseIdsList.size()>0){
            getMissingCoursesData();
        }else {
            getSubjects();
        }
    }

    private void getSubjects() {
        // The listing table is cleared before the subject request.
        QuavodorApplication.getInstance().getHelper().clearListingTable();
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        String courseId = getCourseIds();
        AccountManager manager = new AccountManager(new UserApiParser(), this);
        // Stored ids "1,2" and missing ",5,7" give "1,2,5,7"; with nothing missing the result is
        // "1,2,".
        courseId=courseId+missingCourseIds;
        manager.doSubjectApiDataCall("COMPLETE_SUBJECT_API",
                data.getBoardId(), data.getGradeId(), courseId);
    }

    private void getMissingCoursesData(){
        AccountManager manager = new AccountManager(new UserApiParser(), this);
        // Sent with its leading comma, e.g. ",5,7".
        manager.getCourseIds("BOARD_GRADE_COURSEID_MISSING_API", missingCourseIds);
    }

    private String getCourseIds() {
        AccountManager manager = new AccountManager();
        List<CourseData> list = manager.getCourseIdList();
        String courseId = "";
        ArrayList<String> courseIdsList=new ArrayList<>();
        // An empty stored list returns an empty string.
        if (list.size() > 0) {
            // skip duplicate course ids
            for (CourseData d : list) {
                // Keeps the first occurrence of each id in its order; ids 3, 4, 3 give "3,4".
                if(!courseIdsList.contains(d.getCourseId())){
                    courseIdsList.add(d.getCourseId());
                }
            }
            courseId=TextUtils.join(",", courseIdsList);
        }
        return courseId;
    }


    private void handlePurchaseOrderData(AppData appData) {
        String courseNForPurchaseHistory = "";
        if (appData.getData() != null) {
            JSONArray array = (JSONArray) appData.getData();
            AccountManager manager = new AccountManager();
            // Stays empty when the reply has no data, and the empty value still overwrites the
            // profile's stored details.
            courseNForPurchaseHistory = manager.getBoardGradeCourseIdDetails(array);
        }
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        data.setFoundationCourseDetails(courseNForPurchaseHistory);
        AuthManager authManager = new AuthManager();
        authManager.updateUserProfile(data);
    }

    private void getCourseData(){
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        AccountManager manager = new AccountManager(new UserApiParser(), this);
        manager.doBoardGradeCourseIds("BOARD_GRADE_COURSEID_API",
                data.getBoardId(), data.getGradeId(), "");
    }

    private void getBoardGradeCourseMapData(){
        ProductManager productManager = new ProductManager();
        String courseIds = productManager.getAllPaidCourseIds();
        // Paid course ids come first; when there are none, every stored course id is sent instead.
        if(TextUtils.isEmpty(courseIds)) courseIds = getCourseIds();
        AccountManager accountManager = new AccountManager(new UserApiParser(), this);
        accountManager.getBoardGradeCourseMap("BOARD_GRADE_COURSEID_MAP_API", courseIds);
    }

    public void onClickView(View view) {
        animationView.playAnimation();
        animationView.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);
        rlNoResultFound.setVisibility(View.GONE);
        // Disabled against repeat taps until an error callback or onResume enables it again;
        // getData then reruns the chain from the profile step.
        btnRetry.setClickable(false);
        getData();
    }
}
