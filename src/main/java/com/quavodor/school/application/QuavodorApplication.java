/*
 * Holds process-wide session state, lazily loaded caches and shared networking for the whole app,
 * reachable from anywhere through getInstance once onCreate has run. onCreate records the
 * instance, wires crash reporting and the WebEngage SDK, opens the local SQLite database, prepares
 * the cache directories, loads the board and grade list, and pushes the logged-in profile to
 * Crashlytics and WebEngage. Many getters load their value on first use from deserialized beans,
 * shared preferences or managers and keep it in a field; the matching setters replace that value.
 * The class is also its own API listener for a two-step curriculum fetch whose result is written
 * to internal storage. It also provides one Volley queue over Apache HttpClient with a persistent
 * cookie store, a single low-priority background thread and a main-looper handler.
 */
package com.quavodor.school.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.MnActivityLifecycleCallbacks;
import com.quavodor.school.application.cookies.PersistentCookieStore;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.school.application.model.database.OfflineORMDatabaseHelper;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.ssl.TlsSniSocketFactory;
import com.quavodor.school.application.utilities.LruBitmapCache;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.application.webengage.InAppNotificationCallbacksImpl;
import com.quavodor.school.application.webengage.PushNotificationCallbacksImpl;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.SaveBoardGradeData;
import com.quavodor.school.dashboard.feed.ReadWriteObjects;
import com.quavodor.school.db.QuavodorDatabaseHelper;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.askandanswer.model.data.AnAChapterData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.challenge.model.data.SLOModel;
import com.quavodor.school.modules.content.model.data.CacheManager;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.nuu_mobile.model.data.NUUData;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.data.PurchaseConfig;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.search.model.data.Curriculum;
import com.quavodor.school.modules.user.model.data.ProductInfo;
import com.quavodor.school.modules.user.model.data.Theme;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.Channel;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.utils.Gender;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

/**
 * Implements OnAPIResponseListener so that AccountManager instances built with this as listener
 * deliver curriculum and grade results to onAPIResponse, onInternalServerError and
 * onAPIParsingException below.
 */
public class QuavodorApplication extends Application implements OnAPIResponseListener {

    /**
     * Log or request TAG
     */
    public static final String TAG = QuavodorApplication.class.getSimpleName();
    /**
     * Stays null until getRequestQueue first builds the queue, so getCooKie finds no cookie before
     * any request has been queued.
     */
    public PersistentCookieStore cookieStore;
    /**
     * Created at most once, inside the synchronized getTracker.
     */
    Tracker mTracker=null;

    private QuavodorDatabaseHelper databaseHelperInstance;
    private QuavodorContent content;

    /**
     * Starts as an empty list, so getChangeSubjectList returns an empty list rather than null
     * until a setter replaces it.
     */
    private List<SubjectData> subjectList = new ArrayList<SubjectData>();

    private Boolean isDebuggingEnabled = false;
    private AnAChapterData mChapterSelectedData;
    private ArrayList<SLOModel> mSloModelArrayList;
    /**
     * Global request queue for Volley
     */
    private RequestQueue mRequestQueue;
    /**
     * Used by addToRequestQueue as the Volley socket timeout in milliseconds (60000 ms = 60 s).
     */
    private int ONE_MINUTE = 60000;
    /**
     * Read through getCookieValue, which turns null into an empty string.
     */
    private String cookieValue;

    private FeedData feedData;
    /**
     * Defaults to 0 until a feed screen sets it.
     */
    private int aggregatedCardPosition;
    private FeedCardData sharedCardData;

    /**
     * Loads the bean stored under "microPayConfig" on first call. A null result or an IOException
     * both fall back to a new default PurchaseConfig, so once loaded the field is never null
     * unless setPurchaseConfig(null) clears it, which makes the next call load again.
     */
    public PurchaseConfig getPurchaseConfig() {
        if (purchaseConfig == null) {
            try {
                purchaseConfig = (PurchaseConfig) new AccountManager().getDeSerializedBeanObject(getApplicationContext(), "microPayConfig");
                if (purchaseConfig == null)
                    purchaseConfig = new PurchaseConfig();
            } catch (IOException e) {
                e.printStackTrace();
                purchaseConfig = new PurchaseConfig();
            }
        }
        return purchaseConfig;
    }

    public void setPurchaseConfig(PurchaseConfig purchaseConfig) {
        this.purchaseConfig = purchaseConfig;
    }

    private PurchaseConfig purchaseConfig;


    /**
     * Asks PurchaseManager for the product of type 1. If that lookup returns null, the field stays
     * null and the lookup is repeated on the next call.
     */
    public MicroProduct getChapterMicroProduct() {
        if(chapterMicroProduct == null) {
            PurchaseManager purchaseManager = new PurchaseManager();
            chapterMicroProduct = purchaseManager.getMicroProductByType(1);
        }
        return chapterMicroProduct;
    }

    public void setChapterMicroProduct(MicroProduct chapterMicroProduct) {
        this.chapterMicroProduct = chapterMicroProduct;
    }

    private MicroProduct chapterMicroProduct;


    public Bundle getAdBundle() {
        return adBundle;
    }

    public void setAdBundle(Bundle adBundle) {
        this.adBundle = adBundle;
    }

    private Bundle adBundle;

    public FeedData getFeedData() {
        return feedData;
    }

    public void setFeedData(FeedData feedData) {
        this.feedData = feedData;
    }


    public int getAggregatedCardPosition() {
        return aggregatedCardPosition;
    }

    public void setAggregatedCardPosition(int aggregatedCardPosition) {
        this.aggregatedCardPosition = aggregatedCardPosition;
    }

    public FeedCardData getSharedCardData() {
        return sharedCardData;
    }

    public void setSharedCardData(FeedCardData sharedCardData) {
        this.sharedCardData = sharedCardData;
    }

    /**
     * Assigned as the first step after super.onCreate; before that, getInstance returns null.
     */
    private static QuavodorApplication sInstance;

    public static QuavodorApplication getInstance() {
        return sInstance;
    }

    private int isSessionPaid;

    private CacheManager cacheManager;

    /**
     * A simple LRU bitmap cache to store Bitmaps.
     */
    private LruBitmapCache mLruBitmapCache;

    /**
     * Holds the text of the asset OnlineIndex.html, read once in onCreate.
     */
    private String onlineMathJx;

    /**
     * Null until the asset fallback, the server response or the stored copy fills it in onCreate.
     */
    private List<Board> currentBoardList ;


    private FrameworkORMDatabaseHelper databaseHelper = null;

    private OfflineORMDatabaseHelper offlinedatabaseHelper = null;
    private ImageLoader mImageLoader;
    private Bitmap otheruserProfilePicBitmap;

    /**
     * Package-private; getMicroProductList treats both null and an empty list as "not loaded".
     */
    List<MicroProduct> microProductList;

    public Bitmap getUserProfilePicBitmap() {
        return userProfilePicBitmap;
    }

    public void setUserProfilePicBitmap(Bitmap userProfilePicBitmap) {
        this.userProfilePicBitmap = userProfilePicBitmap;
    }

    private Bitmap userProfilePicBitmap;
    private NUUData nuuOfferData;
    private NewProfileData newProfileData;

    ServerTimerHelper serverTimerHelper;
    /**
     * Created eagerly, so getOfflineData never returns null unless setOfflineData(null) is called.
     */
    private OfflineData offlineData = new OfflineData();
    ArrayList<Lesson> lessonArrayList = new ArrayList<>();

    /**
     * Keeps the caller's list object itself, so changes the caller makes to that list afterwards
     * show through getLessonArrayList.
     */
    public void updateLessonList(ArrayList<Lesson> lessonArrayList) {
        this.lessonArrayList = lessonArrayList;
    }
    public ArrayList<Lesson> getLessonArrayList() { return lessonArrayList;    }


    /**
     * The order matters. sInstance must be set before initWebEngageUser, which goes through
     * getInstance. The cache manager must exist before setUpUserDirectories. The database must be
     * open before anything reads it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;



        // Initialize the SDK before executing any other operations,
        Fabric.with(this, new Crashlytics());
        // Both lifecycle callbacks are registered here, before any activity is created, so they
        // see the first activity of the process.
        registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(QuavodorApplication.this));
        registerActivityLifecycleCallbacks(new MnActivityLifecycleCallbacks());
        // Passes the current Firebase instance token to WebEngage as the push registration id.
        WebEngage.get().setRegistrationID(FirebaseInstanceId.getInstance().getToken());
        WebEngage.registerPushNotificationCallback(new PushNotificationCallbacksImpl());
        WebEngage.registerInAppNotificationCallback(new InAppNotificationCallbacksImpl());
        MultiDex.install(this);
        serverTimerHelper = ServerTimerHelper.getInstance();
        serverTimerHelper.getCurrentTimeInMillis();

        // Forces the feed dashboard preference to true on every launch.
        SharedPrefUtils.putFeedDashboardChoice(true);

        // Read once and kept in memory; getOnlineMathJx hands out this same string.
        onlineMathJx = FileUtils.getAssetFileAsString(this,"OnlineIndex.html");;
        MLog.e("DEBUG123-","QuavoDor Application");

        // Initializing the database
         databaseHelperInstance = new QuavodorDatabaseHelper(this);
        // Opened here and closed in onTerminate. getSQLiteDatabase and deleteDb depend on this
        // helper being non-null between those two points.
        databaseHelperInstance.open();

        // Any exception while reading the flags leaves debugging reported as disabled.
        try {
            isDebuggingEnabled = isDebuggable();
        } catch (Exception e) {
            isDebuggingEnabled = false;
        }

        // getLoggedInUserId may load the profile through AuthManager and keep it in
        // newProfileData. Per-user directories are only created when that yields a real id rather
        // than -1.
        setCacheManager(new CacheManager());
        getCacheManager().createCache(getApplicationContext());
        if (getLoggedInUserId() != -1)
            getCacheManager().setUpUserDirectories(getLoggedInUserId());

        // There are three cases. If the data was never fetched, it is fetched now. If it was
        // fetched and a stored copy reads back non-null, that copy is used; the storage is read
        // twice for this. If it was fetched but the stored copy reads back null, currentBoardList
        // stays null.
        if (!SharedPrefUtils.isBoardGradeDataFetched()) {
         // Fetch grades and boards from the server, or from the asset file when offline.
            getBoardGradeData();
        } else if (SaveBoardGradeData.readBoardGradeData(this) != null) {
            // Reading a grade list from internal Storage
             setCurrentBoardList(SaveBoardGradeData.readBoardGradeData(this));
        }
		/*
		 * Building the custom FormValidation Rules
		 */
        FormValidatorBuilder.buildAppFormValidatorRulesFromNetwork(getApplicationContext());

        //Init DB
        getHelper();

	    //logging user data in crashliytics
        logUserInCrashlytics();
        //WebEngage initialization
          initWebEngageUser();

    }

    /**
     * logging user data in crashliytics
     */
    private void logUserInCrashlytics() {

        // Does nothing when no profile can be loaded. The values are sent with labels, so user 42
        // is reported as "userId : 42".
        NewProfileData userData = getNewProfileData();

        if (userData != null) {
            Crashlytics.setUserIdentifier("userId : " + userData.getUserId());
            Crashlytics.setUserEmail("Email : " + userData.getEmail() + " Mobile : " + userData.getMobileNumber());
            Crashlytics.setUserName("" + userData.getFullName());
        }
    }


    /** initilize the web engage user data which need to send to the webengage. */

    public void initWebEngageUser() {

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        User user = WebEngage.get().user();
        if (newProfileData != null) {
            user.login("" + newProfileData.getUserId());
            if (!TextUtils.isEmpty(newProfileData.getFirstName()))
                user.setFirstName(newProfileData.getFirstName());
            if (!TextUtils.isEmpty(newProfileData.getLastName()))
                user.setLastName(newProfileData.getLastName());
            if (!TextUtils.isEmpty(newProfileData.getEmail()))
                user.setEmail(newProfileData.getEmail());
            if (!TextUtils.isEmpty(newProfileData.getMobileNumber()))
                user.setPhoneNumber(newProfileData.getMobileNumber());
            String gender = newProfileData.getGender();
            if (!TextUtils.isEmpty(gender))
                user.setGender(gender.equalsIgnoreCase("M") ? Gender.MALE : gender.equalsIgnoreCase("F") ? Gender.FEMALE : Gender.OTHER);
            user.setAttribute("Board", newProfileData.getBoardId());
            user.setAttribute("City", newProfileData.getMnCityId());
            user.setAttribute("Class", newProfileData.getGradeId());
            user.setAttribute("Country", newProfileData.getMnCountryId());
            // Sent as a number, with 0 as the fallback passed to Utils.parseInt for a pin code it
            // cannot parse.
            user.setAttribute("PinCode_Int", Utils.parseInt(newProfileData.getPinCode(), 0));
            // Gives 2 for subscription status 1 and 1 otherwise, so together with the logged-out
            // branch the attribute takes the values 0, 1 or 2.
            user.setAttribute("IsPaid_Int", Utils.parseInt(getUserPaidKeyValue(newProfileData), 0));
            if (!TextUtils.isEmpty(newProfileData.getSchoolName()))
                user.setAttribute("School", newProfileData.getSchoolName());
            user.setAttribute("SchoolId", newProfileData.getSchoolId());
            // The SignUpDate attribute is set only when the created timestamp converts to a
            // non-null Date.
            Date dateTime = Utils.convertyyyyMMdd_HHMMSSintoDate(newProfileData.getCreated());
            if (dateTime != null)
                user.setAttribute("SignUpDate", dateTime);
            if (!TextUtils.isEmpty(newProfileData.getStateName()))
                user.setAttribute("State", newProfileData.getStateName());
            user.setAttribute("UserId", newProfileData.getUserId());
            user.setAttribute("UserType_Int", newProfileData.getUserType());
            // Any non-zero integer flag is sent as true.
            user.setAttribute("isMobileVerified", newProfileData.getIsMobileVerified() != 0);
            user.setAttribute("isEmailVerified", newProfileData.getIsEmailVerified() != 0);
            if (!TextUtils.isEmpty(newProfileData.getMotherMobileNumber()))
                user.setAttribute("motherPhone", newProfileData.getMotherMobileNumber());
            if (!TextUtils.isEmpty(newProfileData.getMotherEmail()))
                user.setAttribute("motherEmail", newProfileData.getMotherEmail());
            if (!TextUtils.isEmpty(newProfileData.getFatherMobileNumber()))
                user.setAttribute("fatherPhone", newProfileData.getFatherMobileNumber());
            if (!TextUtils.isEmpty(newProfileData.getFatherEmail()))
                user.setAttribute("fatherEmail", newProfileData.getFatherEmail());
            if (!TextUtils.isEmpty(newProfileData.getMotherName()))
                user.setAttribute("motherName", newProfileData.getMotherName());
            if (!TextUtils.isEmpty(newProfileData.getFatherName()))
                user.setAttribute("fatherName", newProfileData.getFatherName());
            // Purchased products are tracked only when AccountManager returns a non-null list.
            List<ProductInfo> productInfoList = new AccountManager().getPurchasedProductsList();
            if (productInfoList != null) {
                Utils.sendProductsWebEngageTracking(productInfoList);
            }
        } else {
            user.setAttribute("IsPaid_Int", 0);
        }
        // Both opt-ins are applied whether or not a profile was found.
        user.setOptIn(Channel.IN_APP, true);
        user.setOptIn(Channel.PUSH, true);
    }

    /**
     * Maps subscription status 1 to "2" and every other status to "1"; the string is then parsed
     * back to an int by the caller.
     */
    private String getUserPaidKeyValue(NewProfileData newProfileData) {

        if (newProfileData.getSubscriptionStatus() == 1) {
            return "2";
        }
        return "1";
    }


    /**
     * Reads the bean stored under "coupon" plus the user id, e.g. user 42 gives "coupon42" and no
     * user gives "coupon-1". After an IOException or a null result, the field stays null and the
     * read is retried on the next call.
     */
    public NUUData getNuuOfferData() {
        if(nuuOfferData==null){
            try {
                nuuOfferData = (NUUData) new AuthManager().getDeSerializedBeanObject(getApplicationContext(), "coupon" + getLoggedInUserId());
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return nuuOfferData;
    }

    public void setNuuOfferData(NUUData nuuOfferData) {
        this.nuuOfferData = nuuOfferData;
    }

    /**
     * API call to get the grade and board list from the server.
     */
    private void getBoardGradeData() {
        // When online, the request is asynchronous and the result arrives in onAPIResponse under
        // the tag "get_curriculum_ids". When offline, the asset file is parsed right away. A
        // JSONException is only logged and leaves the board list unset.
        if (Utils.isInternetConnected(this)) {
            AccountManager mAccountManager = new AccountManager(new UserApiParser() , this);
            mAccountManager.getCurriculumData("get_curriculum_ids");
        } else {
            try {
                fetchBoardGradeDataFromAssetFile();
            } catch (JSONException e) {
                MLog.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Loads the profile for AuthManager's logged-in id on first use. A null result is not cached,
     * so each later call tries again; deleteUser clears the field to force a fresh load.
     */
    public NewProfileData getNewProfileData() {
        if(newProfileData==null){
            AuthManager mAuth=new AuthManager();
            newProfileData=mAuth.getUserProfile(mAuth.getLoggedInUserId());
        }
        return newProfileData;
    }

    public int getLoggedInUserGradeId() {
        NewProfileData mData=getNewProfileData();
        // Returns -1 when there is no profile; the same sentinel is used for the board and user id
        // below.
        return mData !=null ? mData.getGradeId():-1;
    }

    public int getLoggedInUserBoardId() {
        NewProfileData mData=getNewProfileData();
        return mData !=null ? mData.getBoardId():-1;
    }
    public int getLoggedInUserId() {
        NewProfileData mData=getNewProfileData();
        return mData !=null ? mData.getUserId():-1;
    }

    public void setNewProfileData(NewProfileData newProfileData) {
        this.newProfileData = newProfileData;
    }

    /**
     * Reading the Grade and Board list from the asset file.
     *
     * Note: This is called when there is no internet or the API call fails.
     * @throws JSONException
     */
    private void fetchBoardGradeDataFromAssetFile() throws JSONException {
        // Stores the grade list built from the asset data and writes it to internal storage. The
        // fetched flag is not set on this path, so the next launch tries the server again. The
        // cast requires getCurrentBoardList to hold an ArrayList.
        CommonUtils.getBoardList(this);
        setCurrentBoardList(CommonUtils.getModifiedGradeList(this));
        SaveBoardGradeData.writeBoardGradeData(this, (ArrayList<Board>)getCurrentBoardList());
    }

    private List<SubjectData> subjectDataList;

    /**
     * When the field is null, asks AccountManager to set the application subject data for the
     * current course id, then returns whatever the field holds after that call. The result is null
     * if nothing assigned it.
     */
    public List<SubjectData> getSubjectDataList() {
        if(subjectDataList==null){
            AccountManager accountManager = new AccountManager();
            accountManager.setApplicationSubjectData(getCourseId());
        }

        return subjectDataList;
    }


    public void setSubjectDataList(List<SubjectData> subjectDataList) {
        this.subjectDataList = subjectDataList;
    }

    public AskandAnswerInitData getAskandAnswerInitData() {
        return askandAnswerInitData;
    }

    public void setAskandAnswerInitData(AskandAnswerInitData askandAnswerInitData) {
        this.askandAnswerInitData = askandAnswerInitData;
    }

    private AskandAnswerInitData askandAnswerInitData;
    private String courseId;
    /**
     * Cached after the first read from shared preferences; a null preference is read again on
     * every call.
     */
    public String getCourseId() {
        if(courseId==null) {
            courseId = SharedPrefUtils.getSelectedCourseId();
        }
        return courseId;
    }

    public void setCourseId(String courseId) {
        // The preference is written first and then the field, keeping the stored value and the
        // cached value the same.
        SharedPrefUtils.setSelectedCourseId(courseId);
        this.courseId = courseId;
    }

    private String defualtCourseId;
    /**
     * Works like getCourseId, but for the default course preference.
     */
    public String getDefaultCourseId() {
        if(defualtCourseId==null) {
            defualtCourseId = SharedPrefUtils.getDefaultCourseId();
        }
        return defualtCourseId;
    }

    public void setDefaultCourseId(String defualtCourseId) {
        SharedPrefUtils.setDefaultCourseId(defualtCourseId);
        this.defualtCourseId = defualtCourseId;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded from then on.
        MultiDex.install(this);
    }


    public List<SubjectData> getChangeSubjectList() {
        return subjectList;
    }

    public void setChangeSubjectList(List<SubjectData> subjectList) {
        this.subjectList = subjectList;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. The tracker is built
     * from R.xml.app_tracker, with the logger level set to 0 and advertising-id collection
     * enabled.
     */
    synchronized public  Tracker getTracker(){
        if(mTracker!=null)
            return mTracker;

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            mTracker = analytics.newTracker(R.xml.app_tracker);
            mTracker.enableAdvertisingIdCollection(true);

        return mTracker;
    }

    private List<Curriculum> foundation_user_curriculumList;

    public List<Curriculum> getFoundation_user_curriculumList() {
        if(foundation_user_curriculumList==null){
            try {
                AccountManager mAccountManager = new AccountManager();
                // Any exception is caught and printed, including a null AppData. In that case the
                // list stays null and the next call tries to deserialize "foundation" again.
                AppData mAppData = mAccountManager.getDeSerializedBeanObject(this , "foundation");
                foundation_user_curriculumList = (List<Curriculum>) mAppData.getData();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return foundation_user_curriculumList;

    }

    /**
     * Updates the field before persisting, so a failed save (an IOException, which is only
     * printed) still leaves the in-memory list set for this process.
     */
    public void setFoundation_user_curriculumList(List<Curriculum> foundation_user_curriculumList) {
        this.foundation_user_curriculumList = foundation_user_curriculumList;
        AppData mAppData = new AppData();
        mAppData.setData(foundation_user_curriculumList);
        try {
            AccountManager mAccountManager = new AccountManager();
            mAccountManager.saveSerializedBeanObject(this , "foundation" , mAppData);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    private List<SubjectData> subjectListForSearch;
    private HashMap<Integer , Theme> theme_list;

    public HashMap<Integer, Theme> getTheme_list() {
        return theme_list;
    }

    public void setTheme_list(HashMap<Integer, Theme> theme_list) {
        this.theme_list = theme_list;
    }

    public Bitmap getOtheruserProfilePicBitmap() {
        return otheruserProfilePicBitmap;
    }

    public void setOtheruserProfilePicBitmap(Bitmap otheruserProfilePicBitmap) {
        this.otheruserProfilePicBitmap = otheruserProfilePicBitmap;
    }
    /**
     * Scans the cookie store in order and returns the first cookie whose name matches the fixed
     * name, ignoring case. Returns null when the store has not been built yet or no cookie
     * matches.
     */
    public Cookie getCooKie()
	{
		 Cookie temp=null;
		 if(cookieStore!=null){
			 List<Cookie> cookies = cookieStore.getCookies();
			 Iterator<Cookie> itr = cookies.iterator();
			 while(itr.hasNext()){
			  temp=itr.next();
			  if(temp.getName().equalsIgnoreCase("MNATION")){
				  return temp;
			  }
			 }
		 }
		 return null;
	}
    public QuavodorContent getContent() {
        return content;
    }

    public String getOnlineMathJx() {
        return onlineMathJx;
    }

    public void setContent(QuavodorContent content) {
        this.content = content;
    }

    /**
     * Valid only while databaseHelperInstance is set, that is between onCreate and onTerminate.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return databaseHelperInstance.getDatabase();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MLog.e("DEBUG123-","onLowmemory device::::::::::");
    }

    public boolean getDebuggingStatus() {
        return isDebuggingEnabled;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public List<Board> getCurrentBoardList() {
        return currentBoardList;
    }

    public void setCurrentBoardList(List<Board> currentBoardList) {
        this.currentBoardList = currentBoardList;
    }

    private boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the installed application's flags.
        return ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public void deleteDb(){
        databaseHelperInstance.deleteLogoutData();
    }

    /**
     * Builds the queue once. Plain http uses port 80 and https uses port 443 through
     * TlsSniSocketFactory. The thread-safe connection manager lets Volley's several network
     * threads share one client. The first DefaultHttpClient only supplies the default parameters
     * for the second.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", new TlsSniSocketFactory(), 443));
            HttpParams httpParameters = httpClient.getParams();
            ThreadSafeClientConnManager con = new ThreadSafeClientConnManager(httpParameters,registry);
            httpClient = new DefaultHttpClient(con,httpParameters);

            // The cookie store is created here and nowhere else in this class, so cookies are only
            // kept for requests that go through this queue.
            cookieStore = new PersistentCookieStore(this);
            httpClient.setCookieStore(cookieStore);


            HttpClientStack httpClientStack = new HttpClientStack(httpClient);
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(),httpClientStack);
        }

        return mRequestQueue;
    }

    /**
     * Adds the specified request to the global queue, if tag is specified then
     * it is used else Default TAG is used.
     *
     * @param req
     * @param tag
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels every
        // untagged request.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // Allows one retry. With Volley's default backoff multiplier of 1, the retry's timeout
        // grows from 60000 ms to 120000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(ONE_MINUTE, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important
     * to specify a TAG so that the pending/ongoing requests can be cancelled.
     *
     */
    public void cancelPendingRequests(Object tag) {
        // Before the queue has been built there is nothing to cancel, and this check avoids
        // building it just to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Returns a new client on each call, with the same schemes and connection manager setup as the
     * queue but without the persistent cookie store.
     */
    public DefaultHttpClient getDefaultHttpClient(){
        DefaultHttpClient httpClient = new DefaultHttpClient();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", new TlsSniSocketFactory(), 443));
        HttpParams httpParameters = httpClient.getParams();
        ThreadSafeClientConnManager con = new ThreadSafeClientConnManager(httpParameters,registry);
        httpClient = new DefaultHttpClient(con,httpParameters);
        return httpClient;
    }


    /**
     * Delegates to the helper class's static getHelper with this context.
     */
    public FrameworkORMDatabaseHelper getHelper(){
        return FrameworkORMDatabaseHelper.getHelper(this);
    }

    public OfflineORMDatabaseHelper getOfflineHelper(){
        return OfflineORMDatabaseHelper.getHelper(this);
    }



    /**
     * Android runs onTerminate only in emulated process environments, so on devices this release
     * step does not run.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        if (offlinedatabaseHelper != null) {
            OpenHelperManager.releaseHelper();
            offlinedatabaseHelper = null;
        }

        // Closes the local database and nulls the helper, so getSQLiteDatabase and deleteDb must
        // not be called after this.
        databaseHelperInstance.close();
        databaseHelperInstance = null;

        MLog.e("DEBUG123-","App termminates");
    }


    public ImageLoader getImageLoader() {
        // Builds the request queue first so that mRequestQueue is non-null when the ImageLoader
        // captures it.
        getRequestQueue();
        if (mImageLoader == null) {
            // Called so that mLruBitmapCache is set before it is handed to the ImageLoader.
            getLruBitmapCache();
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    mLruBitmapCache);
        }

        return this.mImageLoader;
    }

    /**
     * Creates the bitmap cache on first use and returns the same instance afterwards.
     */
    public LruBitmapCache getLruBitmapCache() {
        if (mLruBitmapCache == null)
            mLruBitmapCache = new LruBitmapCache();
        return mLruBitmapCache;
    }


    /**
     * Full logout wipe. It resets the offline and product flags, clears the ORM tables and shared
     * preferences, removes logout data from the local database and the stored feed, marks every
     * profile logged out, and drops the cached profile so getNewProfileData reloads. It finishes
     * by clearing the install_referrer preferences.
     */
    public void deleteUser(){
        OfflineUtils.isValidOfflineUser=false;
        SharedPrefUtils.setProductActivated(false);
        SharedPrefUtils.setSimultaenousActivated(false);
        getHelper().clearAccountTable();
        getHelper().clearExceptAccount();
        getHelper().clearMicroProductTable();
        getHelper().clearProductDetailTable();
        SharedPrefUtils.removeSharedPref();
        SharedPrefUtils.otpSentOnce(false);

        // Goes through getInstance, which is this same object once onCreate has run.
        QuavodorApplication.getInstance().deleteDb();
        ReadWriteObjects.deleteFeed(this);
        AuthManager authMng = new AuthManager();
        authMng.updateAllProfileLoggedOut();
        getInstance().setNewProfileData(null);
        SharedPreferences preferences = getSharedPreferences("install_referrer", Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    public int getIsSessionPaid() {
        // Read from shared preferences on every call.
        return SharedPrefUtils.getIsCourseisPaid();
    }

    public void setIsSessionPaid(int isSessionPaid) {
        this.isSessionPaid = isSessionPaid;
    }


    public void setChapterObjAppliedOnFilter(AnAChapterData mChapterSelectedData) {
        this.mChapterSelectedData = mChapterSelectedData;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }

    public AnAChapterData getChapterSelectedData() {
        return mChapterSelectedData;
    }

    public void setSloModelList(ArrayList<SLOModel> sloModelArrayList) {
        this.mSloModelArrayList = sloModelArrayList;
    }

    public ArrayList<SLOModel> getSloModelArrayList() {
        return mSloModelArrayList;
    }

    /**
     * Returns an empty string instead of null so callers can use the value directly.
     */
    public String getCookieValue() {
        if(cookieValue != null) {
            return cookieValue;
        } else {
            return "";
        }
    }


    /**
     * Handles only responses that are non-null, carry data and report success; all other responses
     * are ignored here. The tag must be non-null, because switching on a null String throws
     * NullPointerException. Tags other than the two below are ignored.
     */
    @Override
    public void onAPIResponse(AppData data , String tag) {

        if (data != null && data.getData() != null && data.isSucceeded()) {

            switch (tag) {

                case "get_curriculum_ids":

                    if (data.getData() == null) {
                        return;
                    }
                    /*
                     * Getting the grade and board list object.
                     */

                    ArrayList<Board> board_list = (ArrayList<Board>) data.getData();
                    /*
                     *  Keeping the board list and requesting the grades for its boards.
                     */
                    setCurrentBoardList(board_list);
                    AccountManager mAccountManager = new AccountManager(new UserApiParser() , this);
                    // Starts the second request, whose response comes back to this same method
                    // under "grade_data_tag".
                    mAccountManager.getGradesData(getCommaSepCurrIds(board_list) , "grade_data_tag");
                    break;

                case "grade_data_tag":
                    if (data.getData() == null)
                        return;
                    // Only this path sets the fetched flag, so later launches read the stored copy
                    // instead of calling the server.
                    SaveBoardGradeData.writeBoardGradeData(this, (ArrayList<Board>) data.getData());
                    SharedPrefUtils.putBoardGradeDataFetched();
                    break;
            }
        }
    }

    /**
     * Joins the board ids with commas and no trailing comma, e.g. ids 3, 7 and 9 give "3,7,9". A
     * single board gives "5" and an empty list gives "".
     */
    public String getCommaSepCurrIds(List<Board> boardList) {

        String commaSepBoardIds = "";

        for (int i=0;i<boardList.size();i++) {

            if (i != boardList.size() - 1) {
                commaSepBoardIds += boardList.get(i).getId() + ",";
            } else {
                commaSepBoardIds = commaSepBoardIds + boardList.get(i).getId();
            }
        }
        return commaSepBoardIds;
    }

    /**
     * Whatever the tag, a server error falls back to building the board list from the asset file.
     */
    @Override
    public void onInternalServerError(String message , String tag) {
        MLog.e(TAG, message);

        try {
            fetchBoardGradeDataFromAssetFile();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        MLog.e(TAG, e.getMessage());

        try {
            fetchBoardGradeDataFromAssetFile();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    public OfflineData getOfflineData() {
        return offlineData;
    }

    public void setOfflineData(OfflineData offlineData) {
        this.offlineData = offlineData;
    }



    /**
     * False until a course sets it.
     */
    private boolean hasAnAInCourse;

    public void setHasAnAInCourse(boolean hasAnAInCourse) {
        this.hasAnAInCourse = hasAnAInCourse;
    }

    public boolean getHasAnAInCourse() {
        return hasAnAInCourse;
    }
    public void setSubjectListForSearch(List<SubjectData> subjectListForSearch){
        this.subjectListForSearch = subjectListForSearch ;
    }

    /**
     * Returns the cached list when it is non-null, even if empty. Otherwise it asks AccountManager
     * to set up the search subjects and checks the field again. If the field is still null or
     * empty, a new empty list is returned without being stored, so the next call asks again.
     */
    public List<SubjectData> getSubjectListForSearch(){
        if(this.subjectListForSearch != null){
            return this.subjectListForSearch ;
        }

        AccountManager accountManager = new AccountManager();
        accountManager.setSubjectsForSearch();
        if(this.subjectListForSearch == null || subjectListForSearch.size() == 0){
            return new ArrayList<SubjectData>() ;
        }

        return this.subjectListForSearch ;
    }

    /**
     * Reloads from PurchaseManager whenever the list is null or empty, so setting an empty list
     * through setMicroProducts causes a reload on the next call.
     */
    public List<MicroProduct> getMicroProductList(){
        if(this.microProductList == null || microProductList.size() == 0){
            PurchaseManager purchaseManager = new PurchaseManager();
            this.microProductList = purchaseManager.getProductList();
        }
        return this.microProductList ;
    }

    public void setMicroProducts(List<MicroProduct> microProducts){
        this.microProductList =  microProducts ;
    }


    // The Handler that gives access to the Looper thread associated with our UI thread.
    private final Handler handler = new Handler(Looper.getMainLooper());

    // The executor service for background thread.
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Create a low priority daemon thread to run the queued tasks
            final Thread executorThread = new Thread(runnable, "Background executor service");
            // Minimum priority keeps UI work ahead of these tasks, and being a daemon the thread
            // does not keep the process alive.
            executorThread.setPriority(Thread.MIN_PRIORITY);
            executorThread.setDaemon(true);
            return executorThread;
        }
    });

    /**
     * Queue a task to run in background thread. The thread gets created on a low priority (Hence Background).
     * @param runnable The task to run
     */
    public void runInBackground(final Runnable runnable){
        // The Future returned by submit is discarded. The wrapper catches any Exception and prints
        // the task's toString and stack trace to stderr so failures are visible. Errors that are
        // not Exceptions are not caught here.
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e){
                    System.err.println(runnable.toString());
                    System.err.println(getStackTrace(e));
                }
            }
        });
    }

    /**
     * Captures the printed stack trace of the exception into a String.
     */
    private static String getStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Run the mentioned runnable in the UI thread
     * @param runnable The runnable to run
     */
    public void runOnUiThread(Runnable runnable) {
        // Always posts to the queue, even when called on the main thread, so the task runs after
        // the current message instead of immediately.
        handler.post(runnable);
    }

    /**
     * Delay a UI thread task by given milliseconds
     * @param runnable The runnable to run
     */
    public void runOnUiThreadDelay(Runnable runnable, long milliseconds) {
        // Runs the task on the main thread after the given number of milliseconds.
        handler.postDelayed(runnable, milliseconds);
    }

    /**
     * Runs the same clearing steps as deleteUser, including clearAccountTable. It does not mark
     * profiles logged out, does not clear the cached profile and leaves the install_referrer
     * preferences in place.
     */
    public void removeAppContentExceptAccount(){
        OfflineUtils.isValidOfflineUser=false;
        SharedPrefUtils.setProductActivated(false);
        SharedPrefUtils.setSimultaenousActivated(false);
        getHelper().clearAccountTable();
        getHelper().clearExceptAccount();
        getHelper().clearMicroProductTable();
        getHelper().clearProductDetailTable();
        SharedPrefUtils.removeSharedPref();
        SharedPrefUtils.otpSentOnce(false);
        QuavodorApplication.getInstance().deleteDb();
        ReadWriteObjects.deleteFeed(this);
    }
}
