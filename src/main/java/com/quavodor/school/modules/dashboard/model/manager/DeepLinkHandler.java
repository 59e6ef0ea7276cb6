/*
 * Routes a link passed in the activity's "deep_data" extra by splitting it on "/" and inspecting
 * its path segments. Segment 3 picks the area: ask-answer links open a tab of the ask-and-answer
 * screen or the search screen, and "uar" links clear the stored chapter data. For ask-answer
 * links, segment 4 chooses the screen, and segment 5, when present, can carry a question id or
 * "boardId-gradeId-subjectId-chapterId" chapter data. Every ask-and-answer tab opened here also
 * sets the bottom tab position to 1.
 */
package com.quavodor.school.modules.dashboard.model.manager;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.askandanswer.controller.SearchActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

public class DeepLinkHandler {
    /**
     * Nothing happens when the activity is null or the extra is missing.
     */
    public void checkdeeplink(FragmentActivity oActivity) {
        if (oActivity == null)
            return;
        String link = oActivity.getIntent().getStringExtra("deep_data");
        if (link != null) {
            link = link.replaceAll("/", "\\\\/");
            String[] deepLinkSplit = link.split("\\\\/");

            // The two checks are independent ifs. A segment cannot equal both values, so at most
            // one handler runs.
            if (deepLinkSplit.length > 3 && deepLinkSplit[3].equalsIgnoreCase("ask-answer")) {
                handleAnADeeplink(deepLinkSplit, oActivity);
            }
            if (deepLinkSplit.length > 3 && deepLinkSplit[3].equalsIgnoreCase("uar")) {
                handlePurchaseDeepLink();
            }
        }
    }

    /**
     * Deletes the stored chapter data and download status through a new AccountManager. No screen
     * is opened.
     */
    private void handlePurchaseDeepLink() {
        AccountManager accountManager = new AccountManager();
        accountManager.deleteChapterData();
        accountManager.deleteChapterDownloadStatus();
    }

    private void handleAnADeeplink(String[] deepLinkSplit, FragmentActivity oActivity) {
        // Links with fewer than five segments, or with an unrecognised segment 4, fall back to
        // type 3 with no chapter.
        if (deepLinkSplit.length >= 5) {
            if (deepLinkSplit[4].equalsIgnoreCase("expert-answers")) {
                // Chapter data is read only when segment 5 is the last segment. Any other length
                // opens the tab without a chapter.
                if (deepLinkSplit.length == 6) {
                    String chapterDataId = deepLinkSplit[5];
                    openAsknAnswerActivity(oActivity, chapterDataId, 3);
                } else {
                    openAsknAnswerActivity(oActivity, "", 3);
                }
            } else if (deepLinkSplit[4].equalsIgnoreCase("answers")) {
                if (deepLinkSplit.length == 6) {
                    String chapterDataId = deepLinkSplit[5];
                    openAsknAnswerActivity(oActivity, chapterDataId, 1);
                } else {
                    openAsknAnswerActivity(oActivity, "", 1);
                }
            } else if (deepLinkSplit[4].equalsIgnoreCase("question")) {
                Bundle oBundle = new Bundle();
                oBundle.putBoolean("OpenQuestionScreenActivity", true);
                // The question id is always the last segment. For example,
                // ".../ask-answer/question/123" gives "123". With exactly five segments, the last
                // segment is "question" itself.
                String questionID = deepLinkSplit[deepLinkSplit.length - 1];
                CommonUtils.openStudyTab(oActivity, questionID, oBundle);
            } else if (deepLinkSplit[4].equalsIgnoreCase("my-question-answer") || (deepLinkSplit[4].equalsIgnoreCase("my-question-answer#my-questions")) ||
                    deepLinkSplit[4].equalsIgnoreCase("my-question-answer#my-answers")) {
                // "my-question-answer" splits into one piece. The "#my-questions" and
                // "#my-answers" forms split into two.
                String sub[] = deepLinkSplit[4].split("#");
                if (sub.length == 1) {
                    openAsknAnswerActivity(oActivity, "", 2);
                }
                if (sub.length == 2) {
                    if (sub[1].equalsIgnoreCase("my-questions")) {
                        openAsknAnswerActivity(oActivity, "", 2);
                    }
                    if (sub[1].equalsIgnoreCase("my-answers")) {
                        // Opens the same type 2 tab as my-questions. The only difference is that
                        // the stored question-tab flag is set first.
                        SharedPrefUtils.putOpenQuestionTabstatus(true);
                        openAsknAnswerActivity(oActivity, "", 2);
                    }
                }
            } else if (deepLinkSplit[4].equalsIgnoreCase("my_followup")) {
                SharedPrefUtils.putOpenQuestionTabstatus(true);
                openAsknAnswerActivity(oActivity, "", 2);
            }else if(deepLinkSplit[4].equalsIgnoreCase("search")){
                // The search screen needs exactly six segments, with the question id in segment 5.
                // Any other length opens nothing.
                if(deepLinkSplit.length==6){
                    Intent searchIntent = new Intent(oActivity, SearchActivity.class);
                    Bundle Bundle = new Bundle();
                    Bundle.putString("questionId", deepLinkSplit[5]);
                    searchIntent.putExtras(Bundle);
                    oActivity.startActivity(searchIntent);
                }

            } else {
                openAsknAnswerActivity(oActivity, "", 3);
            }
        } else {
            openAsknAnswerActivity(oActivity, "", 3);
        }
    }

    // chapterData has the form "boardId-gradeId-subjectId-chapterId"
    private void openAsknAnswerActivity(FragmentActivity oActivity, String chapterData, int type) {
        // An empty string means no chapter. Text that does not split into at least four "-"
        // pieces is also treated as no chapter. With chapter data the tab argument is "0" and type
        // is not used.
        if (chapterData.split("-").length >= 4) {
            String data[] = chapterData.split("-");

            Bundle oBundle = new Bundle();
            oBundle.putString("boardId", data[0]);
            oBundle.putString("gradeId", data[1]);
            oBundle.putString("subjectId", data[2]);
            oBundle.putString("chapterId", data[3]);
            CommonUtils.openDeepLinkAskAndAnswerTab(oActivity, "0", oBundle);

        } else {
            CommonUtils.openDeepLinkAskAndAnswerTab(oActivity, type + "", null);
        }
        // Runs for both branches, so the bottom tab position becomes 1 whether or not chapter data
        // was found.
        CommonUtils.setBottomTabSelectedPos(1);
    }
}
