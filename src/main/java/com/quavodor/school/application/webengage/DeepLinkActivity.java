/*
 * Routes an incoming view intent to a screen chosen by the URI host, then finishes itself, showing
 * a loader animation while it works. handleDeepLinks checks the action and URI, and
 * redirectAccordingToUri switches on the host, reads query parameters or path segments into a
 * Bundle, and uses the login check to choose between the target screen and SplashActivity. The
 * chapter host is the one case that waits: it fills chapterScreenBundle, asks DeeplinkManager for
 * the chapter, and the OnAPIResponseListener callbacks later open the chapter screen or a fallback
 * and finish.
 */
package com.quavodor.school.application.webengage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.askandanswer.controller.AllCommentsActivity;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.activities.ViewSubscriptionActivity;
import com.quavodor.school.modules.live_class.freemium.controller.activities.LiveClassTeacherProfileDetailActivity;
import com.quavodor.school.modules.purchase.controller.MicroProductListActivity;
import com.quavodor.school.modules.purchase.controller.ProductDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DeepLinkActivity extends BaseActivity implements OnAPIResponseListener {

    private LottieAnimationView animationView;
    /**
     * Extras for the chapter screen, shared between the chapter branch of redirectAccordingToUri
     * and onAPIResponse; it must be filled before the chapter request is sent, because the
     * response only adds to it.
     */
    private Bundle chapterScreenBundle = new Bundle();
    public static final String COURSE_ID = "courseId";
    public static final String SUBJECT_ID = "subjectId";
    public static final String IS_DEEP_LINK_BUNDLE = "isDeepLinkBundle";
    public static final String IS_DEEP_LINK_BUNDLE_SPLASH = "isDeepLinkBundle_splash";

    /**
     * Host strings are matched exactly and case-sensitively by the switch in
     * redirectAccordingToUri; a host with no matching case opens nothing and does not finish the
     * activity.
     */
    public interface DEEP_LINK_HOSTS {
        String DASHBOARD = "dashboard";
        String SUBJECT_DETAIL_L2_SCREEN = "subject_detail_l2_screen";
        String CHAPTER_DETAIL_L2_SCREEN = "chapter_detail_l3_screen";
        String ANA_QUESTION_SCREEN = "question_detail";
        String PRODUCT = "product";
        String FUN_FACT = "funFact";
        String SCHOOLTALK = "schooltalk";
        String QUAVODOR = "www.schoolapp.example";
        String M_DOT_QUAVODOR = "m.schoolapp.example";
        String FREEMIUM_LIVE_CLASS = "freemium_live_class";
        String MN_DOMAIN = "www.schoolapp.example";
    }

    /**
     * Values compared with the first path segment of a web-host link.
     */
    public interface DEEP_LINK_PATH_PREFIX{
        String VIDEO = "video";
        String STUDENT = "student";
        String FREEMIUM_LIVE_CLASSES = "free-live-classes";
    }

    public static final String DEEP_LINK_ACTION = Intent.ACTION_VIEW;


    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().
                getPageViewTrackingInstance("DeepLink Screen"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        animationView = findViewById(R.id.animation_view);
        // The animation is only loaded here; onResume starts it once the activity is visible, and
        // onPause cancels it.
        animationView.setAnimation("lottie/loader_anim.json");
        handleDeepLinks();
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
    }

    /**
     * Acts only on ACTION_VIEW intents that carry a URI with a host; any other intent, or a URI
     * with no host, triggers no redirection.
     */
    private void handleDeepLinks() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals(DEEP_LINK_ACTION)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }
            String host = uri.getHost();
            if (host != null) {
                redirectAccordingToUri(uri, host);
            }
        }
    }

    /**
     * Each case checks login through a new AuthManager. A logged-out user is usually sent to
     * SplashActivity, but the question and comment cases, and the web hosts with a numeric
     * question id, still open their screen with the splash flag in the bundle. Apart from the
     * chapter case, each matched case calls finish right after starting the next activity.
     */
    private void redirectAccordingToUri(Uri uri, String host) {
        switch (host) {
            case DEEP_LINK_HOSTS.DASHBOARD:
                if (new AuthManager().isUserLoggedIn()) {
                    // The tab index comes from the tabIndex query parameter, with 0 passed to
                    // Utils.parseInt as the default.
                    int tabIndex = Utils.parseInt(uri.getQueryParameter("tabIndex"), 0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("current_tab_index", tabIndex);
                    openActivity(BottomTabParentActivity.class, bundle);
                } else {
                    openActivity(SplashActivity.class);
                }
                finish();
                break;
            case DEEP_LINK_HOSTS.SUBJECT_DETAIL_L2_SCREEN:
                if (new AuthManager().isUserLoggedIn()) {
                    String courseId = uri.getQueryParameter(COURSE_ID);
                    String subjectId = uri.getQueryParameter(SUBJECT_ID);
                    String feature = uri.getQueryParameter("feature");
                    // The query values are copied as read, so a missing parameter is stored as
                    // null under its key; the feature value travels as passedCurrentFeature.
                    Bundle deepLinkBundle = getDeepLinkBundle();
                    deepLinkBundle.putString("courseId", courseId);
                    deepLinkBundle.putString("subjectId", subjectId);
                    deepLinkBundle.putString("passedCurrentFeature", feature);
                    openActivity(ActivitySubjectDetail.class, deepLinkBundle);
                } else {
                    openActivity(SplashActivity.class);
                }
                finish();
                break;

            case DEEP_LINK_HOSTS.CHAPTER_DETAIL_L2_SCREEN:
                if (new AuthManager().isUserLoggedIn()) {
                    String boardId = uri.getQueryParameter("boardId");
                    String gradeId = uri.getQueryParameter("gradeId");
                    String subjectId = uri.getQueryParameter("subjectId");
                    String textbookId = uri.getQueryParameter("textbookId");
                    String chapterId = uri.getQueryParameter("chapterId");
                    String hasPopularQuestion = uri.getQueryParameter("hasPopularQuestion");
                    String feature = uri.getQueryParameter("feature");
                    // Replaces any earlier bundle with a fresh deep-link one, which onAPIResponse
                    // completes.
                    chapterScreenBundle = getDeepLinkBundle();
                    ArrayList<String> chapterFeatures = new ArrayList<>();
                    // Popular Questions is added only when hasPopularQuestion equals "1"; it stays
                    // first in the feature list because the response appends after it.
                    if (!TextUtils.isEmpty(hasPopularQuestion) && hasPopularQuestion.equals("1"))
                        chapterFeatures.add("Popular Questions");
                    chapterScreenBundle.putStringArrayList("chapterFeaturekey", chapterFeatures);
                    chapterScreenBundle.putString("subjectId", subjectId);
                    chapterScreenBundle.putString("textbookID", textbookId);
                    chapterScreenBundle.putString("chapter1d", chapterId);
                    chapterScreenBundle.putString("boardId", boardId);
                    chapterScreenBundle.putString("gradeId", gradeId);
                    chapterScreenBundle.putString("chapterFeature", feature);
                    // The activity is the listener, so the result returns to onAPIResponse or one
                    // of the error callbacks under the GET_CHAPTER_DATA tag; finish is deferred
                    // until then.
                    DeeplinkManager deeplinkManager = new DeeplinkManager(new DeeplinkParser(chapterId), this);
                    deeplinkManager.getChapterData("GET_CHAPTER_DATA", textbookId, chapterId);
                } else {
                    openActivity(SplashActivity.class);
                    finish();
                }
                break;

            case DEEP_LINK_HOSTS.QUAVODOR:
            case DEEP_LINK_HOSTS.M_DOT_QUAVODOR:
                // navigation defaults to -1 when absent; only then is the bundle flagged as a deep
                // link, otherwise it stays a plain empty Bundle.
                int navigation = Utils.parseInt(uri.getQueryParameter("navigation"), -1);
                String questionId = uri.getQueryParameter("questionId");
                Bundle bundle = new Bundle();
                if (navigation == -1) {
                    if (new AuthManager().isUserLoggedIn()) {
                        bundle = getDeepLinkBundle();
                    } else {
                        bundle = getDeepLinkBundleForSplash();
                    }
                }
                // Without a query parameter, the question id is taken from the last path part
                if(TextUtils.isEmpty(questionId)){
                    // Example: for a link whose string ends in /questions/4521 the text after the
                    // last slash is 4521, which passes the digit check below; a trailing slash
                    // yields an empty id.
                    int lastSlashIndex = uri.toString().lastIndexOf('/');
                    if (lastSlashIndex >= 0) {
                        questionId = uri.toString().substring(lastSlashIndex + 1, uri.toString().length());
                    }
                }
                // A non-numeric id, such as a path ending in free-live-classes/12_34_a_b_56, falls
                // through to the path dispatch when the user is logged in.
                if (!TextUtils.isEmpty(questionId) && TextUtils.isDigitsOnly(questionId)) {
                    bundle.putString("questionId", questionId);
                    openActivity(AnaQuestionDetailActivity.class, bundle);
                } else if (new AuthManager().isUserLoggedIn()) {
                    List<String> pathSegments = uri.getPathSegments();
                    if (pathSegments != null && !pathSegments.isEmpty()) {
                        String firstPart = pathSegments.get(0);
                        // Only the first path segment picks the handler; a logged-in link with any
                        // other first segment starts no screen before finish runs.
                        switch (firstPart) {
                            case DEEP_LINK_PATH_PREFIX.FREEMIUM_LIVE_CLASSES:
                                deepLinkFreemiumLiveClassUrl(pathSegments);
                                break;
                        }
                    }

                }else{
                    openActivity(SplashActivity.class);
                }
                finish();
                break;

            case DEEP_LINK_HOSTS.FREEMIUM_LIVE_CLASS:
                if (new AuthManager().isUserLoggedIn()) {
                    // This host uses snake_case parameter names, unlike the others; each id has 0
                    // passed to Utils.parseInt as the default.
                    String courseId = uri.getQueryParameter("course_id");
                    String subjectId = uri.getQueryParameter("subject_id");
                    String navigateClassId = uri.getQueryParameter("class_id");
                    int courseId1 = Utils.parseInt(courseId, 0);
                    int subjectId1 = Utils.parseInt(subjectId, 0);
                    int navigateClassId1 = Utils.parseInt(navigateClassId, 0);
                    openFreemiumClass(courseId1, subjectId1, navigateClassId1);
                } 
                else {
                    openActivity(SplashActivity.class);
                }
                finish();
                break;

            case DEEP_LINK_HOSTS.ANA_QUESTION_SCREEN:
                if (new AuthManager().isUserLoggedIn()) {
                    // The bundle and questionId variables declared in the web-host case are reused
                    // here, since all cases of the switch share one scope.
                    bundle = getDeepLinkBundle();
                } else {
                    bundle = getDeepLinkBundleForSplash();
                }
                questionId = uri.getQueryParameter("questionId");
                String isShare = uri.getQueryParameter("isShare");
                // Missing questionId or isShare parameters are stored as null.
                bundle.putString("questionId", questionId);
                bundle.putString("isShare", isShare);
                openActivity(AnaQuestionDetailActivity.class, bundle);
                finish();
                break;

            case DEEP_LINK_HOSTS.PRODUCT:
                if (new AuthManager().isUserLoggedIn()) {
                    handleProductScreensRedirection(uri);
                } else {
                    openActivity(SplashActivity.class);
                }
                finish();
                break;

            case DEEP_LINK_HOSTS.SCHOOLTALK:
                if (new AuthManager().isUserLoggedIn()) {
                    bundle = getDeepLinkBundle();
                } else {
                    bundle = getDeepLinkBundleForSplash();
                }
                String commentId = uri.getQueryParameter("commentId");
                // commentId is stored as an int, with -1 passed to Utils.parseInt as the default.
                bundle.putInt("commentId",Utils.parseInt(commentId,-1));
                openActivity(AllCommentsActivity.class, bundle);
                finish();
                break;
        }
    }

    /**
     * Reads the second path segment as underscore-separated ids and needs at least five parts,
     * taking the first as course, the second as subject and the fifth as class. Example:
     * 12_34_x_y_56 opens course 12, subject 34, class 56; 12_34, an empty segment or a missing one
     * shows the Invalid URL toast and opens nothing.
     */
    private void deepLinkFreemiumLiveClassUrl(List<String> pathSegments) {
        String freeLiveClassIds;
        if (pathSegments != null && pathSegments.size() >= 2) {
            freeLiveClassIds = pathSegments.get(1);

            if (!TextUtils.isEmpty(freeLiveClassIds)) {
                String[] liveClassIds = freeLiveClassIds.split("_");
                if (liveClassIds != null && liveClassIds.length >= 5) {
                    int courseId = Utils.parseInt(liveClassIds[0], 0);
                    int subjectId = Utils.parseInt(liveClassIds[1], 0);
                    int classId = Utils.parseInt(liveClassIds[4], 0);
                    openFreemiumClass(courseId, subjectId, classId);
                } else {
                    showLongToast("Invalid URL");
                }
            } else {
                showLongToast("Invalid URL");
            }
        } else {
            showLongToast("Invalid URL");
        }
    }

    /**
     * Opens the live class teacher profile screen with the three ids as int extras in a deep-link
     * bundle; both the freemium host and the web-host path use it.
     */
    private void openFreemiumClass(int courseId, int subjectId, int classId) {
        Bundle deepLinkBundle = getDeepLinkBundle();
        deepLinkBundle.putInt("classId", classId);
        deepLinkBundle.putInt("courseId", courseId);
        deepLinkBundle.putInt("subjectId", subjectId);
        openActivity(LiveClassTeacherProfileDetailActivity.class, deepLinkBundle);
    }

    /**
     * Only a successful GET_CHAPTER_DATA response is acted on: the data is cast to ChapterData,
     * feature names are appended to the list already in chapterScreenBundle, and name, image,
     * access and passed_from_search are added before ChapterFeaturesActivity opens and this
     * activity finishes. Null or failed data goes to the inherited handleCommonErrors.
     */
    @Override
    public void onAPIResponse(AppData data, String tag) {
        if (data != null && data.isSucceeded()) {
            switch (tag) {
                case "GET_CHAPTER_DATA":
                    ChapterData chapterData = (ChapterData) data;
                    ArrayList<String> chapterFeatures = chapterScreenBundle.getStringArrayList("chapterFeaturekey");
                    if (chapterFeatures == null)
                        chapterFeatures = new ArrayList<>();
                    // Feature order follows these checks: Study Material for any nonzero hasLp,
                    // TESTS only for hasChapterTest 1, Revision Notes for any nonzero value,
                    // Online Tuition only for 1. Example: hasLp 2, hasChapterTest 0,
                    // hasRevisionNotes 1 gives Study Material then Revision Notes, after any
                    // Popular Questions entry.
                    if (chapterData.getHasLp() != 0)
                        chapterFeatures.add("Study Material");
                    if (chapterData.getHasChapterTest() == 1) {
                        chapterFeatures.add("TESTS");
                    }
                    if (chapterData.getHasRevisionNotes() != 0)
                        chapterFeatures.add("Revision Notes");
                    if (chapterData.getHasOnlineTuition() == 1)
                        chapterFeatures.add("Online Tuition");
                    chapterScreenBundle.putStringArrayList("chapterFeaturekey", chapterFeatures);
                    chapterScreenBundle.putString("chapterNameKey", chapterData.getChapterName());
                    chapterScreenBundle.putString("chapterImageUrlKey", chapterData.getImageUrl());
                    chapterScreenBundle.putInt("hasAccess", chapterData.getHasAccess());
                    chapterScreenBundle.putBoolean("passed_from_search", true);
                    openActivity(ChapterFeaturesActivity.class, chapterScreenBundle);
                    finish();
                    break;
            }

        } else {
            handleCommonErrors(data);
        }

    }

    /**
     * On a server error for the chapter request, the user lands on BottomTabParentActivity when
     * logged in, or on SplashActivity otherwise, and this activity finishes.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        switch (tag) {
            case "GET_CHAPTER_DATA":
                if (new AuthManager().isUserLoggedIn()) {
                    openActivity(BottomTabParentActivity.class);
                } else {
                    openActivity(SplashActivity.class);
                }
                finish();
                break;
        }

    }

    /**
     * Same fallback as onInternalServerError, for a parse failure of the chapter request.
     */
    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        switch (tag) {
            case "GET_CHAPTER_DATA":
                if (new AuthManager().isUserLoggedIn()) {
                    openActivity(BottomTabParentActivity.class);
                } else {
                    openActivity(SplashActivity.class);
                }
                finish();
                break;
        }

    }

    /**
     * A missing or empty page parameter becomes dashboard, which, like any unmatched value,
     * reaches the default branch and opens BottomTabParentActivity without extras. The three named
     * pages get a deep-link bundle; Product_Details adds productId as an int, with 0 passed as the
     * default, and the imageUrl string.
     */
    private void handleProductScreensRedirection(Uri uri) {
        String screen = uri.getQueryParameter("page");
        if(TextUtils.isEmpty(screen)){
            screen = "dashboard";
        }
        switch (screen){
            case "Product_Category":
                Bundle bundle = getDeepLinkBundle();
                bundle.putBoolean("isOlympiadProductOnly",true);
                openActivity(MicroProductListActivity.class,bundle);
                break;

            case "Product_Details":
                String productId = uri.getQueryParameter("productId");
                String imageUrl = uri.getQueryParameter("imageUrl");
                bundle = getDeepLinkBundle();
                bundle.putInt("productId", Utils.parseInt(productId, 0));
                bundle.putString("imageUrl", imageUrl);
                openActivity(ProductDetailActivity.class, bundle);
                break;

            case "Profile_Upgrade_Subscription":
                bundle = getDeepLinkBundle();
                openActivity(ViewSubscriptionActivity.class, bundle);
                break;
            default:
                openActivity(BottomTabParentActivity.class,null);
        }
    }

    /**
     * Flags extras for a user who is not logged in under IS_DEEP_LINK_BUNDLE_SPLASH, the same key
     * the fun-fact notification sets.
     */
    private Bundle getDeepLinkBundleForSplash() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_DEEP_LINK_BUNDLE_SPLASH, true);
        return bundle;
    }
    /**
     * Flags extras under IS_DEEP_LINK_BUNDLE; each call returns a new Bundle, so callers can add
     * keys without affecting one another.
     */
    private Bundle getDeepLinkBundle(){
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_DEEP_LINK_BUNDLE, true);
        return bundle;
    }
}
