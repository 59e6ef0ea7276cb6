/*
 * Shows a free chapter unlock or, failing that, a prompt to become a paid member, in place of
 * locked content inside ChapterFeaturesActivity. The choice rests on the unlock count in
 * SharedPrefUtils and on whether the host supplies a DataBundle. An unlock request goes through
 * ContentManager with this fragment as its listener, and the response is matched against the
 * chapter id. On success the access is stored through StudyModuleManager and the host screen
 * restarts from its own intent with hasAccess set to 1.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quavodor.school.R;
import com.quavodor.school.application.constants.RequestTagConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;

import org.json.JSONException;

/**
 * Shown in place of a locked chapter feature. While free chapter unlocks are left, the chapter
 * can be unlocked here; the chapter screen then opens again with access. Otherwise it tells that
 * the content is for paid members.
 */
public class FragmentPaidContent extends Fragment implements OnAPIResponseListener {

    private TextView tvMessage;
    private Button btnAction;
    private ProgressBar progressBar;

    public static FragmentPaidContent newInstance() {
        FragmentPaidContent fragment = new FragmentPaidContent();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paid_content, container, false);
        tvMessage = (TextView) view.findViewById(R.id.tv_paid_content_message);
        btnAction = (Button) view.findViewById(R.id.btn_paid_content_action);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The spinner shows only while an unlock request is pending; each response callback hides
        // it again.
        progressBar.setVisibility(View.GONE);
        showState();
        return view;
    }

    private void showState() {
        int unlocksLeft = SharedPrefUtils.getChapterUnlockCount();
        // Without a ChapterFeaturesActivity host there are no subject, textbook and chapter ids to
        // send, so the paid-member message shows even when unlocks are left.
        if (unlocksLeft > 0 && getDataBundle() != null) {
            // With 1 unlock left the text reads "1 more chapter"; with 3 it reads "3 more
            // chapters".
            tvMessage.setText("This chapter is locked. You can unlock " + unlocksLeft + " more chapter"
                    + (unlocksLeft == 1 ? "" : "s") + " for free.");
            btnAction.setText("Unlock Chapter");
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unlockChapter();
                }
            });
        } else {
            tvMessage.setText("This content can be accessed only by Paid members.");
            btnAction.setText("Become a Paid Member");
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity may be gone by the time of the tap, and then no alert is shown.
                    FragmentActivity activity = getActivity();
                    if (activity != null)
                        CommonUtils.paidAlert(activity.getSupportFragmentManager());
                }
            });
        }
    }

    private DataBundle getDataBundle() {
        Activity activity = getActivity();
        return activity instanceof ChapterFeaturesActivity ? ((ChapterFeaturesActivity) activity).getDataBundle() : null;
    }

    private void unlockChapter() {
        DataBundle dataBundle = getDataBundle();
        if (dataBundle == null)
            return;
        // The button stays disabled until a listener callback enables it again, so a second
        // request can't start while one is pending.
        btnAction.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        new ContentManager(new ContentParser(), this).unlockChapter(RequestTagConstants.UNLOCK_CHAPTER_TAG,
                dataBundle.getSubjectId(), dataBundle.getTextbookId(), dataBundle.getChapterId());
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // A response that arrives after the fragment has left its activity is dropped, since the
        // toasts need the activity.
        if (getActivity() == null)
            return;
        progressBar.setVisibility(View.GONE);
        btnAction.setEnabled(true);
        // A null or failed result shows the server's error message, or a general one when there is
        // no result, and keeps the unlock offer.
        if (appData == null || !appData.isSucceeded()) {
            Toast.makeText(getActivity(), appData == null ? "Sorry! Something went wrong. Please try again later."
                    : appData.getErrorMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        DataBundle dataBundle = getDataBundle();
        int chapterId = Utils.parseInt(dataBundle.getChapterId(), 0);
        boolean unlocked = false;
        // The chapter counts as unlocked only if the response list holds a ChapterData with this
        // chapter's id; data of any other shape counts as not unlocked.
        if (appData.getData() instanceof List) {
            for (Object item : (List<?>) appData.getData()) {
                if (item instanceof ChapterData && ((ChapterData) item).getChapterId() == chapterId) {
                    unlocked = true;
                    break;
                }
            }
        }
        if (unlocked) {
            onChapterUnlocked(dataBundle, chapterId);
        } else {
            Toast.makeText(getActivity(), "This chapter could not be unlocked.", Toast.LENGTH_LONG).show();
            // Rebuilds the message and button from the current unlock count.
            showState();
        }
    }

    /**
     * Stores the access and opens the chapter screen again with it; the chapter list reloads on
     * the OK result.
     */
    private void onChapterUnlocked(DataBundle dataBundle, int chapterId) {
        // The textbook id text becomes an int with 0 as the default passed to Utils.parseInt, and
        // access 1 is recorded for the chapter.
        new StudyModuleManager().updateChapterAccess(Utils.parseInt(dataBundle.getTextbookId(), 0), chapterId, 1);
        Activity activity = getActivity();
        // The new intent copies the one that started the host screen, keeping its extras, and adds
        // hasAccess 1.
        Intent intent = new Intent(activity.getIntent());
        intent.putExtra("hasAccess", 1);
        // RESULT_OK is set before finish so the caller receives it; the new copy of the screen is
        // then started from the finishing activity.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        activity.startActivity(intent);
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        // Server errors reset the spinner and button like a failed response, so the user can try
        // again.
        if (getActivity() == null)
            return;
        progressBar.setVisibility(View.GONE);
        btnAction.setEnabled(true);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        // Parse failures show the general message rather than the exception's text.
        if (getActivity() == null)
            return;
        progressBar.setVisibility(View.GONE);
        btnAction.setEnabled(true);
        Toast.makeText(getActivity(), "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
    }
}
