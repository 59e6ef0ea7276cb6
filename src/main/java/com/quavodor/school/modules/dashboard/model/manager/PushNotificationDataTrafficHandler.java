/*
 * Turns a push notification's data into a screen to open. startIntentWithPushData first compares
 * the push's board and grade with the app's. On a match it dispatches by open-page code: "LT"
 * starts a test, the challenge codes go through challengePushNotificationHandling, "ASK_A" goes to
 * an empty handler, and any other code is only logged against the subject list. On a mismatch,
 * challenge pushes can still proceed when their textbook id matches the one chosen from the user's
 * grade. Challenge handling checks the grade again, forfeits any running challenge, starts the
 * target activity and then sends a local broadcast so listeners can refresh.
 */
package com.quavodor.school.modules.dashboard.model.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.common.MLog;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.challenge.controller.activities.ChallengeNotificationActivity;
import com.quavodor.school.modules.challenge.controller.activities.ScoreActivity;
import com.quavodor.school.modules.challenge.controller.activities.TimerActivity;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.listener.ForfeitChallengeObserver;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushNotificationDataTrafficHandler {

    /**
     * Used as part of the log tag in featurePushNotificationHandling.
     */
    private final String TAG = "PushNotificationDataTrafficHandler";

    /**
     * A null push, or one without an open page, is ignored. When the push's board and grade equal
     * the app's, it is routed by open page. Otherwise only challenge pushes for the user's class
     * textbook are handled.
     */
    public void startIntentWithPushData(FragmentActivity oActivity, PushNotificationData pushData, ArrayList < SubjectData > subjectList) {

        if (pushData == null || pushData.getOpenPage() == null)
            return;

        int currId = CommonUtils.getAppBoardId();
        // The comparison grade comes from CommonUtils, given the app board id and the profile
        // grade. It is not the raw profile grade.
        int gradeId = CommonUtils.getAppGradeId(currId, QuavodorApplication.getInstance().getNewProfileData().getGradeId());

        // Board and grade must both match exactly for routing by open page.
        if ( pushData.getCurrId() == currId && pushData.getGradeId() == gradeId) {
            String pushType = pushData.getOpenPage();
            // "LT" is matched case-sensitively, while the challenge codes below ignore case.
            if (pushType.equals("LT")) {
                testPushNotificationhandling(oActivity, pushData);
            } else if (pushType.equals("ASK_A")) {
                AskandanswerPushNotificationhandling();
            } else if (pushType.equalsIgnoreCase("CH") || pushType.equalsIgnoreCase("CHR") || pushType.equalsIgnoreCase("CHW") || pushType.equalsIgnoreCase("CHL") || pushType.equalsIgnoreCase("CHT")) {
                challengePushNotificationHandling(oActivity, pushType, pushData);
            } else {
                featurePushNotificationHandling(pushData, subjectList);
            }
        }else if( pushData != null ){
            // textbook id of the challenge matching the user's class
            int textBookId = Integer.parseInt("2005");

            int appGrade = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            // Grades 6 to 8 expect textbook 2007. Every other grade keeps 2005, so grade 11, for
            // example, expects 2005.
            if ( appGrade >= 6 && appGrade <= 8 ) {
                textBookId = Integer.parseInt("2007");
            }

            if ( pushData.getTextBookId() != textBookId ){
                return;
            }

            String pushType = pushData.getOpenPage();
            // Only challenge codes continue. Any other open page on this path is dropped.
            if( pushType.equalsIgnoreCase("CH") || pushType.equalsIgnoreCase("CHR") ||
                    pushType.equalsIgnoreCase("CHW") || pushType.equalsIgnoreCase("CHL") ||
                   pushType.equalsIgnoreCase("CHT")  ) {
                challengePushNotificationHandling(oActivity, pushType, pushData);
            }
        }
    }

    private void challengePushNotificationHandling(FragmentActivity oActivity, String openPage, PushNotificationData pushData) {
        // The notification data is built before the grade check, but it is only used once that
        // check passes.
        NotificationData mNotificationData = ChallengeUtility.getNotificationDataFromPushData(pushData);
        ChallengeNotificationDaoManager persistenceManager = new ChallengeNotificationDaoManager();
        // When the textbooks differ, a toast is shown inside the check and no activity starts.
        if (isNotificaitonGradeDifferent(pushData, oActivity)) {
            return;
        }
        // Raises the forfeit observer with null before any new challenge screen opens.
        notifyToCancelRunningTest();
        Intent mIntent = new Intent();
        // push_data is attached to the intent in every branch. The branches below add their own
        // target class and extras.
        mIntent.putExtra("push_data", pushData);
        boolean isSingleNotification =  ChallengeUtility.isSingleNotification();
        // Upper-casing with Locale.ROOT lets "chr" match "CHR" whatever the device locale is.
        switch (openPage.toUpperCase(Locale.ROOT)) {
            case "CH":
            case "CHR":
                // A single notification opens the timer directly, but only when the device is
                // online. Otherwise the notification list opens. The stored notification is
                // deleted only on the direct path.
                if (isSingleNotification && NetworkUtils.isConnected(oActivity)) {
                    persistenceManager.deleteNotificationData(mNotificationData.getNotificationId() + "");
                    mIntent.setClass(oActivity, TimerActivity.class);
                    mIntent.putExtra("testStcMapId", pushData.getTestStcMapId());
                    mIntent.putExtra("test_id", pushData.getTestId());
                    mIntent.putExtra(NotificationData.class.getSimpleName(), (Parcelable) mNotificationData);
                    mIntent.putExtra("is_from_push", true);
                    mIntent.putExtra("is_from_notificaiton", true);
                } else {
                    startChallengeNotificationActivity(oActivity, mIntent, mNotificationData);
                }
                break;
            case "CHW":
            case "CHL":
            case "CHT":
                // Result codes open the score screen for a single notification without checking
                // connectivity.
                if (isSingleNotification) {
                    persistenceManager.deleteNotificationData(mNotificationData.getNotificationId() + "");
                    mIntent.setClass(oActivity, ScoreActivity.class);
                    mIntent.putExtra("is_from_push", true);
                    mIntent.putExtra("is_from_notificaiton", true);
                    mIntent.putExtra(NotificationData.class.getSimpleName(), (Parcelable) mNotificationData);
                } else {
                    startChallengeNotificationActivity(oActivity, mIntent, mNotificationData);
                }
                break;
            case "CHTI":
            case "CHTO":
                // CHTI and CHTO open the main tab activity for a single notification, and the
                // notification list otherwise.
                if (isSingleNotification) {
                    persistenceManager.deleteNotificationData(mNotificationData.getNotificationId() + "");
                    mIntent.setClass(oActivity, BottomTabParentActivity.class);
                } else {
                    mIntent.setClass(oActivity, ChallengeNotificationActivity.class);
                }
                break;

        }
        // The broadcast is sent after the activity starts.
        oActivity.startActivity(mIntent);
        notifyToUpdateUI(oActivity);
    }

    private void notifyToUpdateUI(FragmentActivity mContext) {
        // A local broadcast is seen only by receivers registered for this action within the app's
        // process.
        Intent i = new Intent();
        i.setAction("app_reopened_through_noitfication");
        i.putExtra("message", "app_reopened_through_noitfication");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
    }

    /**
     * The null argument is passed straight to the observer's raiseNotification.
     */
    private void notifyToCancelRunningTest() {
        ForfeitChallengeObserver.getSharedInstance().raiseNotification(null);
    }

    /**
     * Only fills in the class and extras on the caller's intent. The caller starts it.
     */
    private void startChallengeNotificationActivity(FragmentActivity oActivity, Intent mIntent, NotificationData mNotificationData) {
        mIntent.setClass(oActivity, ChallengeNotificationActivity.class);
        mIntent.putExtra("is_from_push", true);
        mIntent.putExtra(NotificationData.class.getSimpleName(), (Parcelable) mNotificationData);
    }

    private boolean isNotificaitonGradeDifferent(PushNotificationData pushData, FragmentActivity mActivity) {
        // Grades 6 to 8 expect textbook 2007 and grades 9 to 10 expect 2005. Any other grade keeps
        // 0 with an empty message, so a push with a nonzero textbook id is rejected for it.
        int textBookId = 0;
        int appGrade = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
        String message = "";
        if ( appGrade >= 6 && appGrade <= 8 ) {
            textBookId = Integer.parseInt("2007");
            message = " 6 - 8";
        }else if ( appGrade == 9 || appGrade == 10 ) {
            textBookId = Integer.parseInt("2005");
            message = " 9 - 10";

        }
        if (pushData.getTextBookId() != textBookId) {
            // The message holds the range that contains the user's grade. For example, grade 7
            // shows "Oops, this challenge is for Class 6 - 8".
            ProfileUtils.showToast(mActivity, "Oops, this challenge is for Class" + message);
            return true;
        }
        return false;
    }

    // chapterData has the form "boardId-gradeId-subjectId-chapterId"
    private void openAsknAnswerActivity(FragmentActivity oActivity, String chapterData, int type) {
        // Non-empty chapter data must split into at least four "-" pieces, or the indexing below
        // throws.
        if (!chapterData.equalsIgnoreCase("")) {

            String data[] = chapterData.split("-");

            Bundle oBundle = new Bundle();
            oBundle.putString("boardId", data[0]);
            oBundle.putString("gradeId", data[1]);
            oBundle.putString("subjectId", data[2]);
            oBundle.putString("chapterId", data[3]);
            // With chapter data the tab argument is type. Without it the tab argument is "0", and
            // type is not used.
            CommonUtils.openAskAndAnswerTab(oActivity, type + "", oBundle);
        } else {
            CommonUtils.openAskAndAnswerTab(oActivity, "0", null);
        }
    }

    private void AskandanswerPushNotificationhandling() {

    }

    /**
     * Only logs the push's ids and scans subjectList for the first subject whose id matches,
     * stopping there. The list must not be null.
     */
    private void featurePushNotificationHandling(PushNotificationData pushData,
                                                 List < SubjectData > subjectList) {
        MLog.e("DEBUG123-"+TAG , "pushData curr push"+ pushData.getCurrId() );
        MLog.e("DEBUG123-"+TAG , "pushData curr "+QuavodorApplication.getInstance().getNewProfileData().getBoardId() );
        MLog.e("DEBUG123-"+TAG , "pushData grade push"+ pushData.getGradeId() );
        MLog.e("DEBUG123-"+TAG , "pushData curr "+QuavodorApplication.getInstance().getNewProfileData().getBoardId() );
        MLog.e("DEBUG123-"+TAG , "pushData"+ pushData.getSubjectId() );
        int passedSubjectId = pushData.getSubjectId();
        for (SubjectData subject : subjectList) {
            if ( subject.getSubjectId() == passedSubjectId ) {
                MLog.e("DEBUG123-" , "subject gotten");
                MLog.e("DEBUG123-" , "matchSubject" + subject.getName() );
                break;
            }
        }
    }

    /**
     * Opens the test instructions screen with category 3, feature "2" and the test id as a string.
     * The int subject id is stored boxed as a Serializable, and the activity is started with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void testPushNotificationhandling(FragmentActivity oActivity, PushNotificationData pushData) {
        Intent intent = new Intent(oActivity, TestInstructionActivity.class);
        intent.putExtra("test_category", 3);
        intent.putExtra("testId", pushData.getTestId() + "");
        intent.putExtra("TestFeature", "2");
        Bundle oBundle = new Bundle();
        oBundle.putSerializable("passedSubject", pushData.getSubjectId() );
        intent.putExtras(oBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        oActivity.startActivity(intent);
    }


}
