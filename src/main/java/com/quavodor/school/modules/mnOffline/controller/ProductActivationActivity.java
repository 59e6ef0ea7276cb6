/*
 * Runs the offline product activation screen, starting when the user taps activate and ending on
 * the tabbed home screen or the profile-based navigation. onClickView finds the board/grade
 * content directory, checks the storage permission, then calls getProductivationKey, which
 * refreshes the stored data version and sends the activation request. Each server reply comes back
 * through onAPIResponse under its tag and starts the next request: activation, then course IDs,
 * then the full subject list, then opening BottomTabParentActivity. The fields hold state shared
 * between these callbacks, such as the fallback board/grade IDs, purchase dates and accumulated
 * grade errors.
 */
package com.quavodor.school.modules.mnOffline.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.mnOffline.model.data.BoardData;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.model.data.PurchaseDetailData;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ProductActivationActivity extends BaseActivity implements
        OnAPIResponseListener, BaseActivity.PermissionListener {

    private ProgressBar progressBar;
    private FileManager fileManager;
    /**
     * Set by onClickView and read again by onClickActivateScreen, so a stale or null value means
     * the activation branch is skipped in favour of the popup.
     */
    private String boardGradeDirPath;
    private AccountManager accountManager;
    /**
     * Filled only by the directory-name fallback in onClickView, and used by the popup's retry
     * button instead of the profile IDs.
     */
    private int boardId;
    private int gradeId;
    /**
     * Counts failed products inside activateProduct so that only the second and later failing
     * grades get a separator.
     */
    private int index;
    /**
     * Comma-separated list of grades whose activation failed; empty means the final toast reports
     * success.
     */
    private String activationErrorinGrade = "";
    /**
     * Maps product ID to grade number and is read when a product's activation code is "error".
     */
    private HashMap<String, Integer> productIdMap;
    /**
     * Maps product ID to purchase date, filled from the PRODUCT_PURCHASE_TAG reply and embedded in
     * each activation file.
     */
    private HashMap<String, String> productPurchaseDetailMap;
    private String termsAndCondition = "By activating, you agree to our Terms and Conditions";
    private TextView tvSppanle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("offline_product_activation"));
    }

    @Override
    public void initUi() {
        setContentView(R.layout.activity_offline_activate);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        tvSppanle = (TextView) findViewById(R.id.tvtermsAndCondition);
        fileManager = FileManager.getInstance();
        setSpannableStyle();

    }

    /**
     * Makes only the tail of the sentence a link. For this exact text, index 32 through the string
     * length of 52 covers the phrase, so changing the wording means recomputing startIndex or the
     * span lands on the wrong characters.
     */
    private void setSpannableStyle() {
        final SpannableString spannableString = new SpannableString(termsAndCondition);
        int textLength = termsAndCondition.length();
        // start of "Terms and Conditions"
        int startIndex = 32;
        spannableString.setSpan(new UnderlineSpan(), startIndex, textLength, 0);
        // The clickable span only fires because the movement method below is set. Without
        // LinkMovementMethod the text shows as underlined but ignores taps.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick( View widget ) {
                openLink();
            }
        };
        spannableString.setSpan(clickableSpan, startIndex, textLength, 0);

        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), startIndex, textLength, 0);
        //to remove background color when onclick event of link is applied
        tvSppanle.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvSppanle.setMovementMethod(LinkMovementMethod.getInstance());
        tvSppanle.setText(spannableString);
    }

    /**
     * Opens the terms page in whatever app handles ACTION_VIEW for the URL. Any exception from
     * startActivity, such as no matching handler, is caught and shown as a toast instead of
     * crashing the screen.
     */
    public void openLink() {
        String url = "https://www.learning-portal.example/htmls/termsandcondition";

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (Exception anfe) {
            showLongToast(
                    "Could not open Android market, please install the market app.");
        }

    }

    private void getProductPurchaseDetail() {
        int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
        int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
        getProductivationKey(boardId, gradeId);
    }

    /**
     * Rewrites the stored purchase record for this board/grade with the current offline data
     * version, keeping its product ID and key. If nothing is stored for that pair, no update
     * happens.
     */
    private void setOfflineDataVersion(int boardId, int gradeId) {
        String dataVersion = FileManager.getInstance().getOfflineDataDataVersion();
        PurchaseDetailData purchaseDetailData = new ProductManager().geProductsBoardGradeWise(boardId, gradeId);
        if (purchaseDetailData != null) {
            new ProductManager().updateOfflineProduct(boardId, gradeId, purchaseDetailData.getProductId(), purchaseDetailData.getAlohaKey(), dataVersion);
        }
    }

    /**
     * Entry point of the activation request, used after the directory check, from the popup retry
     * and after purchase details arrive. The version must be updated before
     * activateOfflineProducts reads version data to send.
     */
    private void getProductivationKey(int boardId, int gradeId) {
        showProgressbar();
        setOfflineDataVersion(boardId, gradeId);
        activateOfflineProducts(boardId, gradeId);
    }

    private void showProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressbar() {
        if (progressBar != null) {
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String apiName) {
        if (appData == null)
            return;
        try {
            if (appData.isSucceeded()) {
                switch (apiName) {
                    case "ACTIVATE_OFFLINE_PRODUCTS":
                        OfflineData offlineData = (OfflineData) appData;
                        // A succeeded reply can still carry an error message. It is toasted but
                        // does not stop the activated flag or the course-data request.
                        if (offlineData != null && !TextUtils.isEmpty(offlineData.getErrorMessage())) {
                            // Handler() uses the calling thread's looper, so the toast runs as a
                            // later message after this callback finishes rather than inline.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showLongToast(offlineData.getErrorMessage());
                                }
                            });
                        }
                        SharedPrefUtils.setProductActivated(true);
                        OfflineUtils.validateUser();
                        makeCourseDataCall();
                        break;
                    case "PRODUCT_ACTIVATION_TAG":
                        activateProduct(appData);
                        makeCourseDataCall();

                        break;
                    case "PRODUCT_PURCHASE_TAG":
                        // Stores product-to-purchase-date pairs before activating, so
                        // activateProduct can find each product's purchase date.
                        productPurchaseDetailMap = (HashMap<String, String>) appData.getData();
                        int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
                        int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
                        getProductivationKey(boardId, gradeId);
                        break;
                    case "BOARD_GRADE_COURSEID_API":
                        // An empty list is the default, so a reply with no data skips the course
                        // update but still moves on to the subject request.
                        List<CourseData> courseDataArrayList = new ArrayList<>();
                        if (appData != null && appData.getData() != null) {
                            courseDataArrayList = (List<CourseData>) appData.getData();
                            accountManager.createUpdateCourseData(courseDataArrayList);
                        }
                        getCompleteSubject();
                        break;
                    case "COMPLETE_SUBJECT_API":
                        // Recreated here because this reply may arrive on a path where
                        // makeCourseDataCall never ran, and setSubjectData needs the manager.
                        if (accountManager == null) {
                            accountManager = new AccountManager(new UserApiParser(), this);
                        }
                        OfflineUtils.validateUser();
                        accountManager.setSubjectData();
                        openActivity(BottomTabParentActivity.class, null);
                        // Finishing removes this screen from the back stack once the tab screen is
                        // opened.
                        finish();
                        break;
                }
            } else {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleCommonErrors(appData);
                    }
                });
                // On failure the chain still goes on. A failed product activation fetches
                // subjects, and a failed offline activation fetches course IDs, so the user still
                // reaches the subject data. Any other failed tag goes straight to profile
                // navigation.
                if (apiName.equals("PRODUCT_ACTIVATION_TAG")) {
                    getCompleteSubject();
                } else if (apiName.equals("ACTIVATE_OFFLINE_PRODUCTS")) {
                    makeCourseDataCall();
                } else {
                    navigateToDashboard();
                }
            }
        } catch (Exception e) {
            hideProgressbar();
            navigateToDashboard();
        }
        hideProgressbar();
    }

    /**
     * Sends the course-ID request for the current profile's board and grade. Its reply arrives as
     * BOARD_GRADE_COURSEID_API and leads on to getCompleteSubject.
     */
    private void makeCourseDataCall() {
        if (accountManager == null) {
            accountManager = new AccountManager(new UserApiParser(), this);
        }
        accountManager.doBoardGradeCourseIds("BOARD_GRADE_COURSEID_API", getAccountData().getBoardId(),
                getAccountData().getGradeId(), "");
    }

    private NewProfileData getAccountData() {
        return QuavodorApplication.getInstance().getNewProfileData();
    }

    /**
     * The manager is created before getCourseIds runs, because getCourseIds reads it directly. The
     * listing table is cleared before the subject request so that its reply starts from an empty
     * table.
     */
    private void getCompleteSubject() {
        if (accountManager == null) {
            accountManager = new AccountManager(new UserApiParser(), this);
        }
        QuavodorApplication.getInstance().getHelper().clearListingTable();
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        String courseList = getCourseIds();
        accountManager.doSubjectApiDataCall("COMPLETE_SUBJECT_API", profileData.getBoardId(),
                profileData.getGradeId(), courseList);
    }

    /**
     * Removes duplicate course IDs and keeps the order in which they first appear. For example,
     * IDs "c1", "c2", "c1" give "c1,c2". No courses gives an empty string.
     */
    private String getCourseIds() {
        List<CourseData> courseDataArrayList = accountManager.getCourseIdList();
        ArrayList<String> courseIdList = new ArrayList<String>();
        String courseList = "";
        if (courseDataArrayList.size() > 0) {
            for (CourseData courseData : courseDataArrayList) {
                if (!courseIdList.contains(courseData.getCourseId())) {
                    courseIdList.add(courseData.getCourseId());
                }
            }
            courseList = TextUtils.join(",", courseIdList);
        }
        return courseList;
    }

    /**
     * For each product in the reply, either records its grade as failed or writes an encrypted
     * activation file. Afterwards it marks the product as activated and validates the user
     * whatever the outcome.
     */
    private void activateProduct(AppData appData) {
        OfflineData offlineData = (OfflineData) appData;
        HashMap<String, String> productstatusMap = (HashMap<String, String>) offlineData.getData();
        if (productstatusMap != null && !productstatusMap.isEmpty()) {
            String macAddresmd5 = OfflineUtils.getMacAddressMd5();
            int userId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
            index = 0;
            for (String productId : productstatusMap.keySet()) {

                String activationCode = productstatusMap.get(productId);
                // Error entries build the grade list. Grade 13 is written as "11-commerce", so
                // failures for grades 9 and 13 give "9 , 11-commerce".
                if (activationCode.equalsIgnoreCase("error")) {
                    if (index == 0) {
                        int grade = productIdMap.get(productId); // getting grade from productmap
                        if (grade == 13) {
                            activationErrorinGrade = activationErrorinGrade + "11-commerce";
                        } else
                            activationErrorinGrade = activationErrorinGrade + grade;
                    } else {
                        int grade = productIdMap.get(productId); // getting grade from productmap
                        if (grade == 13) {
                            activationErrorinGrade = activationErrorinGrade + " , 11-commerce";
                        } else
                            activationErrorinGrade = activationErrorinGrade + " , " + grade;
                    }
                    index++;
                } else {
                    String purchaseDate = productPurchaseDetailMap.get(productId);
                    // The plain text joins activation code, MAC address, user ID and purchase date
                    // with the file type's delimiter. It is encrypted using the MD5 of the MAC
                    // address that was computed once before the loop.
                    byte[] alohaData = OfflineUtils.encrypt(activationCode + FileManager.FileType.SPLIT_DELEMETER + OfflineUtils.getMacAddress()
                            + FileManager.FileType.SPLIT_DELEMETER + userId + FileManager.FileType.SPLIT_DELEMETER + purchaseDate, macAddresmd5);
                    String rootDirPath = QuavodorApplication.getInstance().getApplicationContext().getFilesDir() + File.separator;
                    // One file per product in the app's internal files directory. For example,
                    // product ID 42 gives "aloha.md42".
                    String fileName = "aloha.md" + productId;
                    String filePath = rootDirPath + fileName;
                    File file = new File(filePath);
                    // A failure to create the file is only logged, and the write below is still
                    // attempted on the same path.
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fileManager.writeToProductFile(alohaData, filePath); // aloha file
                    MLog.d("activationCode", "" + activationCode);
                }
            }
        } else {
            showLongToast(offlineData.getMessage());
        }

        OfflineUtils.validateUser();
        SharedPrefUtils.setProductActivated(true);
        // The result toast is posted so it shows after the loop. A non-empty error list is also
        // recorded through setOfflineError with code 505.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String message = TextUtils.isEmpty(activationErrorinGrade) ? "Successfully Activated." : "Error in activating grade " + activationErrorinGrade;
                showLongToast(message);
                if (!TextUtils.isEmpty(activationErrorinGrade)) {
                    OfflineUtils.setOfflineError(505, activationErrorinGrade);
                }
            }
        });
    }

    /**
     * A null title or message leaves that part off the dialog, and a null button text becomes
     * "OK". The button dismisses the dialog and retries activation with the board/grade IDs taken
     * from the directory fallback.
     */
    public void showPopup(String message, String title, String btnTxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);
        builder.setPositiveButton(btnTxt == null ? "OK" : "" + btnTxt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getProductivationKey(boardId, gradeId);
            }
        });
        builder.show();
    }

    @Override
    public void onInternalServerError(String message, String exception) {
        showShortToast(Character.toUpperCase(message.charAt(0)) + message.substring(1));
        navigateToDashboard();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // Shows the exception text with its first letter capitalised, then leaves through
        // profile-based navigation.
        showShortToast(Character.toUpperCase(e.toString().charAt(0)) + e.toString().substring(1));
        navigateToDashboard();
    }

    /**
     * Lets AppNavigationManager pick the next screen from the current profile. It is the shared
     * exit for errors.
     */
    private void navigateToDashboard() {
        NewProfileData newProfileData = getAccountData();
        AppNavigationManager accountNavigationManager = new AppNavigationManager();
        accountNavigationManager.navigate(this, newProfileData);
    }

    /**
     * Checks whether the profile's board/grade directory exists. If it does not, the board and
     * grade IDs are taken from the first subdirectory of the content root before the permission
     * check.
     */
    public void onClickView(View view) {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        int gradeId = data.getGradeId();
        int boardId = data.getBoardId();

        boardGradeDirPath = fileManager.getBoardGradeDirPath(boardId, gradeId);
        boolean boardGradeDirExist = new File(boardGradeDirPath).exists();
        if (!boardGradeDirExist) {
            File fileRootDir = new File(fileManager.getRootDir().getPath());
            File filesList[] = fileRootDir.listFiles();
            for (int i = 0; filesList != null && i < filesList.length; i++) {
                if (filesList[i].isDirectory()) {
                    String dirName = filesList[i].getName();
                    System.out.println("Directory " + filesList[i].getName());
                    // board and grade ids are taken from the first content directory name
                    String detailsStr[] = dirName.split("_");
                    // The name must split on "_" into at least five parts, with parts 2 and 4
                    // numeric. Otherwise parsing throws, because nothing here catches it.
                    this.gradeId = Integer.parseInt(detailsStr[4]);
                    this.boardId = Integer.parseInt(detailsStr[2]);
                    break;
                }
            }
        }

        // Request code 2 is the one the permission callbacks below check for before going on.
        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 2, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        } else {
            onClickActivateScreen();
        }
    }

    /**
     * Rechecks the directory, because onClickView may have found it missing. A missing directory
     * shows a popup naming the grade found from the fallback, and an existing one starts
     * activation with the profile IDs.
     */
    private void onClickActivateScreen() {
        boolean boardGradeDirExist = false;
        if (boardGradeDirPath != null) {
            boardGradeDirExist = new File(boardGradeDirPath).exists();
        }
        if (!boardGradeDirExist) {
            String msgText = "You are currently not in class " + this.gradeId + ". Update your class to " + this.gradeId + " in order to view offline content.";
            showPopup(msgText, "Product Activation", "Ok, I will do it");
        } else {
            int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
            int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            getProductivationKey(boardId, gradeId);
        }
    }

    @Override
    public void permissionGranted(int requestCode) {
        if (requestCode == 2)
            onClickActivateScreen();
    }

    @Override
    public void permissionDenied(int requestCode) {
        if (requestCode == 2)
            onClickActivateScreen();
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        // Unlike the two callbacks above, this one does not check the request code before going
        // on.
        onClickActivateScreen();
    }

    /**
     * Sends every stored board version as JSON, keeping null fields and leaving HTML characters
     * unescaped, along with the version for the current board and grade. The reply comes back as
     * ACTIVATE_OFFLINE_PRODUCTS.
     */
    private void activateOfflineProducts(int boardId, int gradeId) {
        ArrayList<BoardData> boardDataVersions = FileManager.getInstance().getAllOfflineDataDataVersion();
        HashMap<BoardData, ArrayList<PurchaseDetailData>> boardGradeMap = new HashMap<>();

        String activationDetails = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(boardDataVersions);

        MLog.d("json", activationDetails);
        new UserManager(new UserApiParser(), this).activateOfflineProducts("ACTIVATE_OFFLINE_PRODUCTS", FileManager.getInstance().getOfflineDataDataVersionBoardGradeWise(boardId, gradeId), activationDetails);
    }

}
