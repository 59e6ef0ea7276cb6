/*
 * Static helpers for the challenge module: toasts and two dialogs, mapping API error codes to
 * messages and session clearing, and a grade-to-textbook-id mapping used for grade comparisons.
 * They also cover lookups over TestStatsModel lists, building a stored notification record from
 * push data, and clearing notifications. The class holds no state. Several helpers read the
 * current profile from QuavodorApplication, and both unread-count helpers create a new
 * ChallengeNotificationDaoManager on each call.
 */
package com.quavodor.school.modules.challenge.controller.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.challenge.controller.activities.QuestionnaireActivity;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.challenge.model.parser.ParseUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ChallengeUtility {
    public static void showToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    public static void showNoNetworkToast(Activity activity) {
        showToast(activity, "Please check you internet connection");
    }

    /**
     * Tapping No only dismisses. Tapping Yes first asks a QuestionnaireActivity to call its
     * finish-test API; for any other activity it just dismisses.
     */
    public static void showExitTestDialog(final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        // The window background is made transparent so that only the dialog layout's own drawing
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_challenge_test_exit_dialog);
        dialog.setCancelable(true);

        View btnNo = dialog.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View btnYes = dialog.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity instanceof QuestionnaireActivity) {
                    ((QuestionnaireActivity) activity).callFinishTestAPIOnUserCancelAction();
                }
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * When data or activity is missing, only a toast is shown: msg if it is non-blank, otherwise a
     * generic message, using the application context when activity is null. Otherwise the error
     * code picks the message. Session failure, session out, login from another device and user not
     * logged in also clear the session. Disconnected, not paid and unknown codes do not.
     */
    public static void handleChallengeModuleCommonErrors(String msg, AppData data, Activity activity) {
        if (data == null || activity == null) {
            Context context = activity != null ? activity : QuavodorApplication.getInstance();
            if (msg != null && !msg.trim().equals("")) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Something went wrong! Please try again later", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        boolean shouldClearSession = true;
        if (data.getErrorCode() == CommonConstants.API_CALL_RESULT.DISCONNECTED.getCode()) {
            ChallengeUtility.showNoNetworkToast(activity);
            shouldClearSession = false;
        } else if (data.getErrorCode() == CommonConstants.API_CALL_RESULT.SESSION_FAILURE.getCode()) {
            ChallengeUtility.showToast(activity, activity.getResources().getString(R.string.session_expire_msg));
        } else if (data.getErrorCode() == CommonConstants.API_CALL_RESULT.SESSION_OUT.getCode()) {
            ChallengeUtility.showToast(activity, activity.getResources().getString(R.string.session_out_err_msg));
        } else if (data.getErrorCode() == CommonConstants.API_CALL_RESULT.NOT_PAID_MEMBER.getCode()) {
            shouldClearSession = false;
            ChallengeUtility.showToast(activity, activity.getResources().getString(R.string.paid_member_msg));
        } else if (data.getErrorCode() == CommonConstants.API_CALL_RESULT.LOGIN_FROM_ANOTHER_DEVICE.getCode()) {
            ChallengeUtility.showToast(activity, activity.getResources().getString(R.string.session_out_err_msg));
        } else if (data.getErrorCode() == CommonConstants.API_CALL_RESULT.USER_NOT_LOGGED_IN.getCode()) {
            ChallengeUtility.showToast(activity, data.getErrorMessage());
        } else {
            shouldClearSession = false;
        }

        // The session is cleared only through a BaseActivity, by passing it a fresh AppData with
        // code 10002. Other activities get just the toast.
        if (shouldClearSession && activity instanceof BaseActivity) {
            AppData tempData = new AppData();
            tempData.setErrorCode(10002);
            ((BaseActivity) activity).handleCommonErrors(tempData);
        }
    }


    /**
     * Grades 6 to 8 map to 2007, grades 9 and 10 map to 2005, and any other grade, such as 5 or
     * 11, maps to 0. Two grades compare as equal when they fall in the same band.
     */
    public static int getUserTextBookId(int gradeId) {
        int textBookId = 0;
        if (gradeId >= 6 && gradeId <= 8) {
            textBookId = Integer.parseInt("2007");
        } else if (gradeId == 9 || gradeId == 10) {
            textBookId = Integer.parseInt("2005");
        }
        return textBookId;
    }

    /**
     * Copies the push fields one to one. Created and modified both get the current epoch
     * milliseconds as a string, and the user id comes from the current profile rather than from
     * the push.
     */
    public static NotificationData getNotificationDataFromPushData(PushNotificationData pushNotData) {

        NotificationData notData = new NotificationData();
        notData.setTestStcMapId(pushNotData.getTestStcMapId());
        notData.setCreated(System.currentTimeMillis() + "");

        notData.setModified(notData.getCreated());
        notData.setNotificationId(pushNotData.getMessageId());
        notData.setNotificationReadStatus(pushNotData
                .getNotificationReadStatus());
        notData.setNotificationText(pushNotData.getMessage());
        notData.setNotifiedByUserId(pushNotData.getSenderUserId());
        notData.setNotificationType(pushNotData.getNotificationType());
        notData.setNotifiedByUserTextBookId(pushNotData.getTextBookId());
        notData.setMNotificationType(pushNotData.getMNotificationType());
        notData.setNotifiedByUserSloId(pushNotData.getSloId());
        notData.setTestId(pushNotData.getTestId());

        String currentUserId = QuavodorApplication.getInstance()
                .getNewProfileData().getUserId() + "";
        notData.setUserId(currentUserId);

        return notData;
    }

    /**
     * Compares the textbook id derived from the current user's grade with the given one. A user
     * outside both bands derives 0, so only an id of 0 matches.
     */
    public static boolean areGradesSame(int userTextBookId) {
        int gradeByTextBookId = ChallengeUtility.getUserTextBookId(QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        return gradeByTextBookId == userTextBookId;
    }

    /**
     * True only when the two grades fall in different bands: 8 to 9 gives 2007 against 2005 and
     * returns true, while 6 to 7 returns false.
     */
    public static boolean isCohortChanged(NewProfileData baseProfileData, int gradeId) {
        int gradeByTextBookId = ChallengeUtility.getUserTextBookId(baseProfileData.getGradeId());
        return gradeByTextBookId != ChallengeUtility.getUserTextBookId(gradeId);
    }

    /**
     * Returns the first model whose trimmed id equals the trimmed testId. It returns null for a
     * blank id, a null list or no match.
     */
    public static TestStatsModel getTestModelForId(String testId, ArrayList<TestStatsModel> list) {
        if (testId == null || testId.trim().equals("")) {
            return null;
        }

        if (list == null) {
            return null;
        }

        Iterator<TestStatsModel> itr = list.iterator();
        while (itr.hasNext()) {
            TestStatsModel model = itr.next();
            if (model.getTestStcMapId().trim().equals(testId.trim())) {
                return model;
            }
        }

        return null;
    }

    /**
     * Ids are returned in list order; a null list returns null and an empty list returns an empty
     * array.
     */
    public static String[] getTestIdArray(ArrayList<TestStatsModel> list) {
        if (list == null) {
            return null;
        }
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            TestStatsModel model = list.get(i);
            array[i] = model.getTestStcMapId();
        }
        return array;
    }

    /**
     * Builds a new list of the models whose attempted flag is 1, keeping their order; the input
     * list is not changed.
     */
    public static ArrayList<TestStatsModel> getAttemptedTests(ArrayList<TestStatsModel> list) {
        if (list == null) {
            return null;
        }

        ArrayList<TestStatsModel> attemptedTestsList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TestStatsModel model = list.get(i);
            if (list.get(i).getIsAttempted() == 1) {
                attemptedTestsList.add(model);
            }
        }
        return attemptedTestsList;
    }

    /**
     * Counts the unattempted tests that share the given model's SLO id, compared
     * case-insensitively. A second one sets the flag to 0 and stops the loop, and exactly one sets
     * it to 1. If none are unattempted, the flag is left unchanged. For example, unattempted t1
     * and t2 in the same SLO give 0, and only t1 unattempted gives 1.
     */
    public static void setLastSetFlag(TestStatsModel testModelForId, ArrayList<TestStatsModel> testsInfo) {
        if (testsInfo == null || testModelForId == null) {
            return;
        }
        String sloId = testModelForId.getSloId();
        int countSloTests = 0;
        for (TestStatsModel testStatsModel : testsInfo) {
            if (!testStatsModel.getSloId().equalsIgnoreCase(sloId)) {
                continue;
            }
            if (testStatsModel.getIsAttempted() == 0)
                countSloTests++;
            if (countSloTests > 1) {
                testModelForId.setIsLastSet(0);
                break;
            }
        }
        if (countSloTests == 1)
            testModelForId.setIsLastSet(1);
    }

    /**
     * NotificationManager.cancelAll removes every notification this app has posted, not only
     * challenge ones.
     */
    public static void clearChallengeNotificationTray(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public static void clearNotificationFromTrayById(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * True only when exactly one notification is unread; zero or several give false.
     */
    public static boolean isSingleNotification() {
        ChallengeNotificationDaoManager challnDaoMgr = new ChallengeNotificationDaoManager();
        int noOfUnreadNotifications = challnDaoMgr.getUnReadNotificationsCount();
        if (noOfUnreadNotifications == 1)
            return true;
        return false;
    }

    public static int getUnreadNotificationsCount() {
        ChallengeNotificationDaoManager challnDaoMgr = new ChallengeNotificationDaoManager();
        return challnDaoMgr.getUnReadNotificationsCount();
    }

    /**
     * Reads message and code from the nested "error" object into a new AppData. Only a null object
     * returns null.
     */
    public static AppData getErrorData(JSONObject object) {
        if (object == null) {
            return null;
        }
        JSONObject errorObject = ParseUtil.getJsonObjectFromJsonObjectAtKey(object, "error");
        AppData data = new AppData();
        data.setErrorMessage(ParseUtil.getStringFromJsonObjectAtKey(errorObject, "message"));
        data.setErrorCode(ParseUtil.getIntFromJsonObjectAtKey(errorObject, "code"));
        return data;
    }

    /**
     * Returns false unless the push's open page is one of the two accepted values, compared
     * case-insensitively. It then returns true only when the running questionnaire's test id
     * equals the push's test map id.
     */
    public static boolean isNotifiedTestRunning(PushNotificationData pushNotData) {

        String openPage = pushNotData.getOpenPage();
        if (!openPage.equalsIgnoreCase("CH") && !openPage.equalsIgnoreCase("CHR")) {
            return false;
        }

        if (QuestionnaireActivity.getCurrentTestId().equals(pushNotData.getTestStcMapId())) {
            return true;
        }
        return false;
    }

    /**
     * Only the first model whose id matches case-insensitively decides the result, through its
     * attempted flag. Later duplicates are ignored, and no match gives false.
     */
    public static boolean hasUserPlayedTheChallenge(String testId, ArrayList<TestStatsModel> testsInfo) {
        if (testsInfo == null) {
            return false;
        }
        Iterator<TestStatsModel> itr = testsInfo.iterator();
        while (itr.hasNext()) {
            TestStatsModel testModel = itr.next();
            if (testModel.getTestStcMapId().equalsIgnoreCase(testId)) {
                if (testModel.getIsAttempted() == 1) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * The close image dismisses the dialog, and because it is finally cancelable, back or an
     * outside tap dismiss it as well.
     */
    public static void showFinishTopicDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fragment_topic_finish_dialog);

        dialog.setCancelable(true);
        View btnNo = dialog.findViewById(R.id.img_close);
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
