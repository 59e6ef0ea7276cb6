/*
 * Shows a chapter's revision notes inside a fragment. When the view is created, it clears a
 * FileManager folder, loads a MathJax header, reads ids from its arguments and sets up a WebView.
 * It then either parses cached JSON for the chapter or asks StudyModuleManager for the content,
 * and the result comes back through onAPIResponse. Both paths put the parsed content in the
 * application's shared content slot, and setUpData copies it into chapRevNote.
 * showPdfDialogOrContent then either renders the HTML or reveals a PDF panel whose buttons open
 * the notes outside the app. Becoming visible records a recent quick link and sends Answers and
 * WebEngage analytics.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.controller.IBaseController;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.WebAppInterface;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.model.data.ChapterRevisionNote;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as an IBaseController, which supplies the initUi and getBundleData hooks and the mode
 * switches, and as the OnAPIResponseListener for the request tagged "fetch_rev_notes_data".
 */
public class FragmentChapterRevisionNotes extends Fragment implements
        IBaseController, OnAPIResponseListener {
    private BroadcastReceiver broadcastReceiver;
    private Dialog mDialog;
    FragmentActivity fragmentActivity;
    View rootView;
    private WebView webView;
    /**
     * Holds the HTML most recently given to the WebView; it is written only on the UI thread in
     * setUpRevNoteHtml.
     */
    private String data;
    private int mSubjectId;
    private int mGradeId;
    private int mTextBookId;
    private int mChapterId;
    private int mCuricullumId;
    private TextView mSpinnerTv;
    private boolean bReceiversRegistered = false;
    protected String TAG = "RevisionNoteActivity";
    private ArrayList<ChapterSlosData> mSloDataForChapter;
    private SubjectData mCurrentSub;
    private ArrayList<ChapterSlosData> mSlosDataList;
    /**
     * Header HTML placed before notes that contain MathML; setUpRevNoteHtml appends the closing
     * div, body and html tags after the notes.
     */
    private String mMathJx;
    private boolean first = false;
    private boolean isLoadSpinner = true;
    private LinearLayout lineDiv;
    private int recievedSpinnerPosition;
    private Handler handler;
    private ProgressBar mProgressBar;
    /**
     * Makes the network path call setUpSpinner only for the first successful response, then it is
     * cleared.
     */
    private boolean isFirstTimeActivityLoaded = true;
    public Spinner textbookSpinner;
    /**
     * Notes currently shown; set by setUpData and read by the rendering code and by the PDF panel
     * buttons, so setUpData must run before either.
     */
    private ChapterRevisionNote chapRevNote;

    /**
     * Besides storing the whole DataBundle, copies its feature flags into plain arguments so
     * markAsRecentStudied can rebuild a quick link; onlineTuitionCourseId is always 0 and subTitle
     * is always "Revision Notes".
     */
    public static FragmentChapterRevisionNotes newInstance(
            DataBundle passedContent) {
        FragmentChapterRevisionNotes fragmentChapterRevisionNotes = new FragmentChapterRevisionNotes();
        Bundle args = new Bundle();
        args.putSerializable("passedContent", passedContent);
        args.putInt("hasChapterTest", passedContent.getHasChapterTest());
        args.putInt("hasLp", passedContent.getHasLp());
        args.putInt("hasRevisionNotes", passedContent.getHasRevisionNotes());
        args.putInt("hasPopularQuestion", passedContent.getHasPopularQuestion());
        args.putInt("hasOnlineTuition", passedContent.getHasOnlineTuition());
        args.putInt("onlineTuitionCourseId", 0);
        args.putInt("hasPuzzle", passedContent.getHasPuzzles());
        args.putString("title", passedContent.getChapterName());
        args.putString("subTitle", "Revision Notes");
        args.putString("imageUrl", passedContent.getImageUrl());
        args.putBoolean("passedFromSearch",passedContent.isPassedFromSearch());
        fragmentChapterRevisionNotes.setArguments(args);
        return fragmentChapterRevisionNotes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * The order matters: fragmentActivity must be set before initMathJaxObj and initUi use it, and
     * getBundleData must fill the ids before loadContentData uses them as cache keys and request
     * parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentActivity = this.getActivity();
        rootView = inflater.inflate(R.layout.chapter_revision_notes_layout,
                container, false);
        // Clears the FileManager folder every time the view is built, before any content is
        // loaded.
        FileManager.getInstance().clearFolder();
        initMathJaxObj();
        getBundleData();
        initUi();
        loadContentData(isLoadSpinner);
        return rootView;
    }

    /**
     * Reads the arguments written by newInstance; the recent link and the analytics are sent again
     * each time the fragment becomes visible, not only the first time.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle args = getArguments();
        if (isVisibleToUser) {
            String title = args.getString("title", "Chapter");
            String subTitle = args.getString("subTitle", "Revision Notes");
            String imageUrl = args.getString("imageUrl", null);
            markAsRecentStudied(title, subTitle, imageUrl);
            sendInternalTracking();
            sendWebEngageTracking();
        }
    }
    /**
     * The ids come from getBundleData or markAsRecentStudied, so they are 0 if neither has parsed
     * the DataBundle yet.
     */
    private void sendWebEngageTracking() {
        Map<String,Object> map = new HashMap<>();
        map.put("CourseId", QuavodorApplication.getInstance().getCourseId());
        map.put("Course_Name", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
        map.put("Grade_Id", QuavodorApplication.getInstance().getLoggedInUserGradeId());
        map.put("SubjectId", mSubjectId);
        map.put("Chapter", mChapterId);
        Utils.trackWebEngageEvent("View Revision Notes",map);
        WebEngage.get().analytics().screenNavigated("Chapter_Revision_Notes");
    }
    private void sendInternalTracking() {

    }

    /**
     * Parses the ids again from the DataBundle because visibility can be reported before
     * onCreateView has run getBundleData. Nothing is recorded for content opened from search.
     */
    private void markAsRecentStudied(String title, String subTitle, String imageUrl) {
        Bundle args = getArguments();
        if (!args.getBoolean("passedFromSearch")) {
            int hasLp = args.getInt("hasLp");
            int hasChapterTest = args.getInt("hasChapterTest");
            int hasRevisionNotes = args.getInt("hasRevisionNotes");
            int hasPopularQuestion = args.getInt("hasPopularQuestion");
            int hasOnlineTuition = args.getInt("hasOnlineTuition");
            int onlineTuitionCourseId = args.getInt("onlineTuitionCourseId");
            DataBundle passedContent = (DataBundle) args.getSerializable("passedContent");
            if (passedContent != null) {
                // Integer.parseInt throws NumberFormatException if an id string is not numeric.
                mSubjectId = Integer.parseInt(passedContent.getSubjectId());
                mChapterId = Integer.parseInt(passedContent.getChapterId());
                mTextBookId = Integer.parseInt(passedContent.getTextbookId());
            }
            // Arguments without a puzzle flag count as having no puzzles.
            int hasPuzzle = args.getInt("hasPuzzle", 0);
            QuickLinkManager quickLinkManager=new QuickLinkManager();
            // The chapter title is passed in two argument positions of getRevisionNoteLink.
            quickLinkManager.addRecentQuickLinkData(QuickLinkData.getRevisionNoteLink(
                    QuickLinkData.getRecentTypeInstance(), title, subTitle,
                    imageUrl, title, hasLp, hasChapterTest, hasRevisionNotes, hasPopularQuestion,
                    hasOnlineTuition, onlineTuitionCourseId, mSubjectId, mTextBookId, mChapterId, hasPuzzle));
            // The chapter id is sent as a string for the content id and also as a numeric custom
            // attribute.
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(title)
                    .putContentType(subTitle)
                    .putContentId(mChapterId + "")
                    .putCustomAttribute("SubjectId", mSubjectId)
                    .putCustomAttribute("TextbookId", mTextBookId)
                    .putCustomAttribute("ChapterId", mChapterId)
            );

        }
    }

    /**
     * JavaScript is enabled so the MathJax header and the "Android" bridge can run in the page;
     * LOAD_NO_CACHE makes every load ignore the WebView's cache.
     */
    @Override
    public void initUi() {
        mProgressBar = ((ProgressBar) rootView.findViewById(R.id.progressBar));
        CommonUtils
                .setProgressBarColor(fragmentActivity, mProgressBar);
        webView = (WebView) rootView
                .findViewById(R.id.s_revnote_revisionnote_webview);
        WebSettings webSettings = webView.getSettings();
        CommonUtils.setWebViewContentFontSize(webSettings, fragmentActivity);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.getLoadsImagesAutomatically();
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Scripts in the loaded page reach the annotated methods of WebAppInterface through the
        // global name Android.
        webView.addJavascriptInterface(new WebAppInterface(fragmentActivity), "Android");
        webView.setWebViewClient(new RevisionNotesWebviewClient());
        // consume long clicks on the web view
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so the WebView's own long-press
                // handling does not start.
                return true;
            }
        });
        View openInBrowser = rootView.findViewById(R.id.tv_open_in_browser);
        // Shares mClickListener with the PDF panel's buttons, so this view opens the notes the
        // same way the panel's OK button does.
        openInBrowser.setOnClickListener(mClickListener);
    }
    /**
     * Its only added work is to dismiss mDialog, if it is showing, once a page has finished
     * loading.
     */
    public class RevisionNotesWebviewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Grade and board come from the logged-in profile and stay 0 when there is no profile; without
     * a DataBundle every id stays 0.
     */
    @Override
    public void getBundleData() {
        Bundle bundle = getArguments();
        DataBundle passedContent = null;
        if (bundle != null) {
            passedContent = (DataBundle) bundle.getSerializable("passedContent");
            if (null != passedContent) {
                first = true;
                mSubjectId = Integer.parseInt(passedContent.getSubjectId());
                mChapterId = Integer.parseInt(passedContent.getChapterId());
                mTextBookId = Integer.parseInt(passedContent.getTextbookId());
                NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                if (profileData != null) {
                    mGradeId = profileData.getGradeId();
                    mCuricullumId = profileData.getBoardId();
                }
            }
        }

    }

    /**
     * Needs fragmentActivity, so it runs only after onCreateView has set it.
     */
    private void initMathJaxObj() {
        mMathJx = FileUtils.getMathJaxFile(fragmentActivity);
    }

    /**
     * Takes one of three paths. An offline user always fetches through StudyModuleManager.
     * Otherwise cached JSON is parsed and shown right away, and if there is no cached JSON a fetch
     * is made. Before every fetch putOfflineData records the current ids. loadSpinner only affects
     * the cached path.
     */
    private void loadContentData(boolean loadSpinner) {
        ((BaseActivity) fragmentActivity).showProgressBar(mProgressBar);
        if (OfflineUtils.isValidOfflineUser) {
            putOfflineData();
            StudyModuleManager mModuleManager = new StudyModuleManager(
                    new StudyModuleParser(fragmentActivity, mSubjectId, mChapterId, mTextBookId), this);
            mModuleManager.fetchRevNotesContent(fragmentActivity, mChapterId, mSubjectId, mGradeId, mCuricullumId, mTextBookId, "fetch_rev_notes_data");
        } else {
            String Jsondata = QuavodorApplication.getInstance().getCacheManager().getRevNoteContent(fragmentActivity, mSubjectId, mTextBookId, mChapterId);
            if (!TextUtils.isEmpty(Jsondata)) {
                QuavodorContent content = null;
                StudyModuleParser parser = new StudyModuleParser();
                try {
                    // If parsing fails, the content is fetched again as if nothing were cached.
                    content = parser.parseRevNotesDataResponse(Jsondata);
                } catch (JSONException e) {
                    e.printStackTrace();
                    putOfflineData();
                    new StudyModuleManager(new StudyModuleParser(fragmentActivity, mSubjectId, mChapterId, mTextBookId), this)
                            .fetchRevNotesContent(fragmentActivity, mChapterId, mSubjectId, mGradeId, mCuricullumId, mTextBookId, "fetch_rev_notes_data");
                    return;
                }
                // setUpData reads the content back from the application, so it must be stored
                // there first.
                QuavodorApplication.getInstance().setContent(content);
                setUpData();
                if (loadSpinner) {
                    setUpSpinner();
                }
                showPdfDialogOrContent();
            } else {
                putOfflineData();
                StudyModuleManager mModuleManager = new StudyModuleManager(
                        new StudyModuleParser(fragmentActivity, mSubjectId, mChapterId, mTextBookId), this);
                mModuleManager.fetchRevNotesContent(fragmentActivity, mChapterId, mSubjectId, mGradeId, mCuricullumId, mTextBookId, "fetch_rev_notes_data");
            }
        }
    }

    /**
     * The new thread only posts back to the UI thread, so reading the notes and loading the
     * WebView both run on the main thread, which WebView calls need.
     */
    private void setUpRevNoteHtml() {
        new Thread(new Runnable() {
            public void run() {
                fragmentActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            data = chapRevNote.getHashedRevNoteHtml();
                        } catch (Exception e) {
                            // If the HTML cannot be read, the spinner is hidden and the WebView is
                            // left as it was.
                            e.printStackTrace();
                            ((BaseActivity) fragmentActivity).hideProgressBar(mProgressBar);
                            return;
                        }
                        // For example, "<p>x</p>" is loaded as it is, while notes with
                        // "<math>…</math>" become mMathJx, then the notes, then the closing tags.
                        if (data.contains("<math")) {
                            data = mMathJx + data + "</div></body></html>";
                        }
                        // With a null base URL, relative links in the HTML resolve against
                        // about:blank.
                        webView.loadDataWithBaseURL(null, data,
                                "text/html", "UTF-8", null);
                        ((BaseActivity) fragmentActivity).hideProgressBar(mProgressBar);
                    }
                });
            }
        }).start();
    }

    private void setUpSpinner() {

    }

    /**
     * The shared content must be a ChapterRevisionNote here. If the slot is empty, the copy saved
     * by SharedPrefUtils is used, and chapRevNote stays null if that is missing too.
     */
    private void setUpData() {
        chapRevNote = (ChapterRevisionNote) QuavodorApplication.getInstance().getContent();
        if (null == chapRevNote) {
            chapRevNote = getChapterRevisionNoteObj();
        }
    }

    /**
     * Puts a stored copy back into the application's content slot; when there is none, it shows a
     * toast and returns null.
     */
    public ChapterRevisionNote getChapterRevisionNoteObj() {
        ChapterRevisionNote chapRevNote = (ChapterRevisionNote) SharedPrefUtils.getChapterRevisionNote(fragmentActivity);
        if (null != chapRevNote) {
            QuavodorApplication.getInstance().setContent(chapRevNote);
        } else {
            Toast.makeText(fragmentActivity, "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
        }
        return chapRevNote;
    }

    /**
     * Handles the PDF panel's OK and cancel buttons and the open-in-browser view, and dismisses
     * mDialog after either open action.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_ok_pdf_dialog:
                case R.id.tv_open_in_browser:
                    String filePath = chapRevNote.getRevisionNotesHtml();
                    // A validated offline user with a path gets a local file opened in a PDF app.
                    // Everyone else, including a validated user whose path is empty, gets a Google
                    // Docs viewer link built from the path.
                    if (OfflineUtils.validateUser() && !TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        // If the file is missing, nothing is opened, but the dialog is still
                        // dismissed below.
                        if (file.exists()) {
                            Uri path = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "application/pdf");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(fragmentActivity,
                                        "No PDF Viewer Installed", Toast.LENGTH_SHORT)
                                        .show();
                            }
                            ((BaseActivity)fragmentActivity).hideProgressBar(mProgressBar);
                        }
                    } else {
                        // Uri.encode escapes the path so that, for example, its slashes and spaces
                        // survive as a single url query value.
                        String url = "http://docs.google.com/viewer?url=" + Uri.encode(filePath);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "text/html");
                        startActivity(intent);
                    }
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    break;
                case R.id.button_cancel_pdf_dialog:
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    break;

            }

        }
    };
    /**
     * Passes the current ids with fixed extra values ("" and two -1s) for OfflineUtils to keep
     * before a fetch.
     */
    private void putOfflineData() {
        OfflineUtils.putOfflineData(mSubjectId, mTextBookId, mChapterId, mGradeId, mCuricullumId, "", -1, -1);
    }

    /**
     * Hides both progress indicators before looking at the result. Failures go to the activity's
     * common error handling, and a null result shows a "no data" toast posted to the UI thread.
     * Any other request tag is ignored.
     */
    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        ((BaseActivity) fragmentActivity).hideProgressDialog();
        ((BaseActivity) fragmentActivity).hideProgressBar(mProgressBar);
        if (data != null) {
            if (data.isSucceeded()) {
                if (requestTag.equals("fetch_rev_notes_data")) {
                    QuavodorContent response = (QuavodorContent) data;
                    handleResponseOnSuccess(response);
                }
            } else {
                ((BaseActivity) fragmentActivity).handleCommonErrors(data);
            }
        } else {
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(fragmentActivity, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Only users who are not offline users get a copy written to SharedPrefUtils, and that copy is
     * the one getChapterRevisionNoteObj reads later.
     */
    private void handleResponseOnSuccess(QuavodorContent response) {
        QuavodorApplication.getInstance().setContent(response);
        if (!OfflineUtils.isValidOfflineUser) {
            SharedPrefUtils.writeObject(response, fragmentActivity);
        }
        setUpData();
        if (isFirstTimeActivityLoaded) {
            setUpSpinner();
            isFirstTimeActivityLoaded = false;
        }
        showPdfDialogOrContent();
    }

    /**
     * Only a type equal to "pdf" (case matters) shows the PDF panel. For example, null, "" or
     * "PDF" all render the HTML in the WebView.
     */
    private void showPdfDialogOrContent() {
        if(null == chapRevNote.getType() || chapRevNote.getType().length() == 0 || !chapRevNote.getType().equals("pdf")){
            setUpRevNoteHtml();
        }else {
            ((BaseActivity) fragmentActivity).hideProgressBar(mProgressBar);
            openDialog();
        }
    }

    private void openDialog() {
        showPdfView(true);
    }

    /**
     * Shows or hides the rl_dialog_pdf view inside this fragment's layout; no separate dialog
     * window is opened.
     */
    private void showPdfView(boolean show) {
        if (show) {
            rootView.findViewById(R.id.rl_dialog_pdf).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rl_dialog_pdf).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner and shows the server's message as a short toast.
     */
    @Override
    public void onInternalServerError(String msg, String title) {
        ((BaseActivity)fragmentActivity).hideProgressBar(mProgressBar);
        Toast.makeText(fragmentActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the spinner and shows the parse error's message as a short toast.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        ((BaseActivity)fragmentActivity).hideProgressBar(mProgressBar);
        Toast.makeText(fragmentActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Mode switches have no effect here; offline handling is decided once in loadContentData.
     */
    @Override
    public void switchToOfflineMode() {

    }

    @Override
    public void switchToOnlineMode() {

    }

    @Override
    public void switchUserMode() {

    }
}
