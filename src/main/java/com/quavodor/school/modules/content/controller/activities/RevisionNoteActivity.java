/*
 * Shows one chapter's revision notes and lets the user switch chapter from a spinner in the action
 * bar. loadContentData takes the notes from the cache, or asks StudyModuleManager for them and
 * gets the result back in onAPIResponse. Either way the result is stored as the application-wide
 * content, and setUpData reads it into chapRevNote. showPdfDialogOrContent then renders the HTML
 * in the WebView, adding a MathJax prefix when it holds <math. For type "pdf" it instead opens a
 * local file in a PDF viewer for offline users, or shows a dialog for online users. A
 * "com.meritnaton.ACTION_LOGOUT" broadcast closes the screen.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.FeatureTabViewCallbackHandler;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.WebAppInterface;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.controller.adapters.RevisionNoteAdapter;
import com.quavodor.school.modules.content.model.data.ChapterRevisionNote;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Registers itself as the spinner's selection listener and as the OnAPIResponseListener it passes
 * to StudyModuleManager. updateFragmentView, from the feature-tab callback, returns RESULT_OK and
 * closes.
 */
public class RevisionNoteActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener, FeatureTabViewCallbackHandler,
        OnAPIResponseListener {

    private WebView webView;
    /**
     * Set when the receiver is registered, so unregisterReceivers acts only once and only if
     * registerReceivers ran.
     */
    private boolean bReceiversRegistered = false;
    private BroadcastReceiver broadcastReceiver;
    /**
     * The note on screen. It comes from the application content, or from the SharedPrefUtils copy
     * in getChapterRevisionNoteObj, and stays null if both are missing.
     */
    private ChapterRevisionNote chapRevNote;

    protected String TAG = "RevisionNoteActivity";

    /**
     * HTML prefix from FileUtils.getMathJaxFile, loaded once in onCreate and reused for every
     * chapter whose notes contain <math.
     */
    private String mMathJx;

    private Dialog mDialog;
    /**
     * recievedSpinnerPosition is the index in mUpdatedChapList of the chapter matching mChapterId.
     * It stays 0 when no entry matches, so the spinner then shows the first chapter.
     */
    private int mSubjectId, mChapterId,mGradeId,mCuricullumId, recievedSpinnerPosition, mTextBookId;
    public Spinner textbookSpinner;
    /**
     * Set true in getIntentValues so the first onItemSelected, raised by the initial setSelection,
     * only sets the label and does not reload the chapter.
     */
    private boolean first = false;
    private ProgressBar mProgressBar;
    private ArrayList<ChapterSlosData> mSlosDataList;
    private ArrayList<ChapterSlosData> mSloDataForChapter;
    private String data;
    private LinearLayout lineDiv;
    /**
     * Cleared when the user picks another chapter. loadContentData reads its own parameter of the
     * same name, not this field.
     */
    private boolean isLoadSpinner = true;
    private Handler handler;
    private TextView mSpinnerTv;
    private SubjectData mCurrentSub;
    private List<ChapterData> mUpdatedChapList;
    /**
     * Lets the network path build the spinner only on the first successful response; later chapter
     * switches keep the existing spinner.
     */
    private boolean isFirstTimeActivityLoaded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: intent IDs must be read before loadContentData uses them.
        // initializeUi sets the content view that setupToolbar and setUpActionBar search.
        // setUpActionBar assigns textbookSpinner, which setUpSpinner may use synchronously inside
        // loadContentData on the cache path.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears the FileManager folder on entry; onBackPressed clears it again on leaving.
        FileManager.getInstance().clearFolder();
        initMathJaxObj();
        registerReceivers();
        getIntentValues();
        initializeUi();
        setupToolbar();
        setUpActionBar();
        loadContentData(isLoadSpinner);

    }

    private void initMathJaxObj() {
        mMathJx = FileUtils.getMathJaxFile(RevisionNoteActivity.this);
    }

    /**
     * Prefers the content that loadContentData or handleResponseOnSuccess just stored in the
     * application. Otherwise it falls back to SharedPrefUtils, which finishes the activity and
     * leaves chapRevNote null when nothing is saved.
     */
    private void setUpData() {
        chapRevNote = ((ChapterRevisionNote) QuavodorApplication
                .getInstance().getContent());
        if (chapRevNote == null) {
            chapRevNote = getChapterRevisionNoteObj();
        }
    }

    /**
     * Used only for "pdf" notes when the user is online and not an offline user. Both buttons
     * dismiss the dialog and finish the activity.
     */
    private void openDialog() {
        mDialog = new Dialog(RevisionNoteActivity.this,
                R.style.CustomDialogTheme);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_pdf, null);
        RelativeLayout rlDialogMain = (RelativeLayout) view
                .findViewById(R.id.rl_dialog_pdf);
        rlDialogMain.setVisibility(View.VISIBLE);
        Button openInBrowser = (Button) view
                .findViewById(R.id.tv_open_in_browser);
        openInBrowser.setOnClickListener(mClickListener);
        Button okBtn = (Button) view.findViewById(R.id.button_ok_pdf_dialog);
        okBtn.setOnClickListener(mClickListener);

        mDialog.setContentView(view);
        mDialog.show();
    }

    private android.view.View.OnClickListener mClickListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_open_in_browser:
                    // Wraps the URI-encoded note source as a query parameter of a document-viewer
                    // URL and opens it with ACTION_VIEW as text/html.
                    String url = "http://docs.google.com/viewer?url="
                            + Uri.encode(chapRevNote.getRevisionNotesHtml());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "text/html");

                    // If no app can take the intent, a toast explains why; the dialog is still
                    // dismissed and the activity still finishes.
                    try {
                        RevisionNoteActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(RevisionNoteActivity.this, "No Browser Installed", Toast.LENGTH_SHORT).show();
                    }
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();
                    finish();
                    break;
                case R.id.button_ok_pdf_dialog:
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    finish();
                    break;
            }

        }
    };

    private void getIntentValues() {
        // Assumes the launching intent carries extras. Missing integer extras read as 0, and the
        // keys are matched exactly as written, including "chapter1d".
        Bundle bundle = getIntent().getExtras();
        first = true;
        mSubjectId = bundle.getInt("subjectId", 0);
        mChapterId = bundle.getInt("chapter1d", 0);
        mTextBookId = bundle.getInt("textbookID", 0);
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // Without a profile, grade and curriculum IDs stay 0 for the fetch and for putOfflineData.
        if (profileData != null) {
        	 mGradeId = profileData.getGradeId();
        	 mCuricullumId = profileData.getBoardId();	
		}
        // setUpSpinner iterates and indexes this list without a null check, so the caller must
        // pass it under "passedPosition_list".
        mUpdatedChapList = (ArrayList<ChapterData>) bundle
                .getSerializable("passedPosition_list");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void unregisterReceivers() {
        if (bReceiversRegistered && broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy. The HTML on chapRevNote is cleared too; that object
        // is the one held by the application content, so the clearing is seen outside this
        // activity.
        unregisterReceivers();
        super.onDestroy();
        webView = null;
        data = null;
        if (chapRevNote != null)
            chapRevNote.setRevisionNotesHtml(null);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FileManager.getInstance().clearFolder();
    }

    @Override
    protected void onStart() {
        super.onStart();
        /******************* Google Analytics code ********************/
        AnalyticsHelper.registerGA(RevisionNoteActivity.this,
                "Revision_Notes_Screen");
    }

    @Override
    protected void onStop() {
        super.onStop();
        /******************* Google Analytics code ********************/
        AnalyticsHelper.UnregisterGA(RevisionNoteActivity.this);
    }

    private void registerReceivers() {
        IntentFilter broadcastFilter = new IntentFilter();
        // The flag is set before registration so unregisterReceivers, called from onDestroy, knows
        // to remove this receiver.
        bReceiversRegistered = true;

        broadcastFilter.addAction("com.meritnaton.ACTION_LOGOUT");

        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with the logout action closes this screen, whatever its extras.
                finish();
            }
        };
        registerReceiver(broadcastReceiver, broadcastFilter);
    }

    public void initializeUi() {
        View view = View.inflate(RevisionNoteActivity.this,
                R.layout.s_revisionnote, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(RevisionNoteActivity.this,
                mProgressBar);
        // The progress bar is coloured before the view is attached; loadContentData shows it right
        // after onCreate's setup.
        setContentView(view);

        webView = (WebView) view
                .findViewById(R.id.s_revnote_revisionnote_webview);
        WebSettings s = webView.getSettings();
        CommonUtils.setWebViewContentFontSize(s, RevisionNoteActivity.this);

        // JavaScript is needed for the page scripts, such as the MathJax prefix, and for the
        // WebAppInterface exposed below under the name "Android".
        s.setJavaScriptEnabled(true);

        s.setDefaultTextEncodingName("utf-8");
        s.getLoadsImagesAutomatically();
        s.setUseWideViewPort(false);
        s.setLoadWithOverviewMode(true);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes each load ignore WebView's cache, so a chapter switch renders
        // freshly.
        s.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

        Object obj = new WebAppInterface(RevisionNoteActivity.this);
        webView.addJavascriptInterface(obj, "Android");

        RevisionNotesWebviewClient webViewClient = new RevisionNotesWebviewClient();
        webView.setWebViewClient(webViewClient);
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press, so WebView's default long-press
                // handling, such as text selection, does not run.
                return true;
            }
        });

    }

    /**
     * Closes the dialog, if one is showing, once a page has finished loading.
     */
    public class RevisionNotesWebviewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    private void setUpRevNoteHtml() {
        // The thread only posts a runnable to the UI thread, so reading the note and calling
        // loadDataWithBaseURL both happen on the main thread, as WebView calls require.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An exception here is only logged. If the result is null, the
                            // progress bar is hidden and the WebView keeps what it showed before.
                            data = chapRevNote.getHashedRevNoteHtml();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (data == null) {
                            hideProgressBar(mProgressBar);
                            return;
                        }
                        // Example: "<p>a<math>…</math></p>" becomes mMathJx + that text +
                        // "</div></body></html>". Notes without <math are loaded unchanged.
                        if (data.contains("<math")) {
                            data = mMathJx + data + "</div></body></html>";
                        }
                        // A null base URL makes WebView use about:blank, so relative references in
                        // the notes have no site to resolve against.
                        webView.loadDataWithBaseURL(null, data, "text/html",
                                "UTF-8", null);
                        hideProgressBar(mProgressBar);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * This method handles API response.
     *
     * @param appData
     * @param REQUEST_TAG
     */
    public void onAPIResponse(AppData appData, String REQUEST_TAG) {
        hideProgressDialog();

        if (appData != null) {

            // The cast runs before any success check, so every response delivered here must be a
            // QuavodorContent.
            QuavodorContent apiResponse = (QuavodorContent) appData;
            // Only successes, or failures of "fetch_rev_notes_data" that carry an error message,
            // go on. Any other non-null response goes to handleCommonErrors, and the activity
            // stays open.
            if (appData.isSucceeded() || (REQUEST_TAG.equals("fetch_rev_notes_data")
                    && !TextUtils.isEmpty(apiResponse.getErrorMessage()))) {

                if (REQUEST_TAG.equals("fetch_rev_notes_data")) {
                    if (appData.isSucceeded()) {
                        handleResponseOnSuccess(apiResponse);
                    } else if (!TextUtils
                            .isEmpty(apiResponse
                                    .getErrorMessage())) {

                        hideProgressBar(mProgressBar);
                        String msg = apiResponse
                                .getErrorMessage();
                        // Example: a failed fetch with error code 11055 and message "m" shows "m"
                        // and finishes. Any other code goes to handleErrors and then finishes.
                        if (!TextUtils.isEmpty(msg) && (apiResponse
                                .getErrorCode() == 11055)) {
                            Toast.makeText(
                                    RevisionNoteActivity.this,
                                    msg, Toast.LENGTH_SHORT)
                                    .show();

                            finish();
                            return;
                        }
                        handleErrors(apiResponse);
                        finish();
                    }
                }
            } else {

                handleCommonErrors((appData));
            }

        } else {
            hideProgressBar(mProgressBar);
            // The toast is posted with runOnUiThread, so it works whichever thread delivers this
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RevisionNoteActivity.this,
                            getResources().getString(R.string.no_data_found),
                            Toast.LENGTH_SHORT).show();
                }
            });
            finish();
        }
    }

    private void loadContentData(boolean isLoadSpinner) {
        showProgressBar(mProgressBar);
        // Offline users always fetch through StudyModuleManager. Others first try the cache keyed
        // by subject, textbook and chapter, and fetch only when nothing is cached.
        if (OfflineUtils.isValidOfflineUser) {
            // Records the current subject, textbook, chapter, grade and curriculum IDs before each
            // fetch.
            putOfflineData();
            StudyModuleManager studyModuleManager = new StudyModuleManager(
                    new StudyModuleParser(RevisionNoteActivity.this,
                            mSubjectId, mChapterId,mTextBookId), RevisionNoteActivity.this);
            studyModuleManager
                    .fetchRevNotesContent(
                            RevisionNoteActivity.this,
                            mChapterId,
                            mSubjectId,mGradeId,mCuricullumId,mTextBookId,
                            "fetch_rev_notes_data");
        } else {
            String revisionNoteContent = QuavodorApplication.getInstance()
                    .getCacheManager()
                    .getRevNoteContent(this, mSubjectId, mTextBookId, mChapterId);
            if (!TextUtils.isEmpty(revisionNoteContent)) {
                QuavodorContent data = null;
                StudyModuleParser studyModuleParser = new StudyModuleParser();
                try {
                    // A parse failure leaves data null, so setContent(null) makes setUpData fall
                    // back to the SharedPrefUtils copy.
                    data = studyModuleParser.parseRevNotesDataResponse(revisionNoteContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                QuavodorApplication.getInstance().setContent(data);
                /** Method calling for RevisionNote Activity using object **/
                setUpData();
                if (isLoadSpinner) {
                    setUpSpinner();
                }
                // chapRevNote is null only when that fallback also failed, and the activity is
                // then already finishing.
                if (chapRevNote != null) {
                    showPdfDialogOrContent();
                }
            } else {
                putOfflineData();
                StudyModuleManager studyModuleManager = new StudyModuleManager(
                        new StudyModuleParser(RevisionNoteActivity.this,
                                mSubjectId, mChapterId,mTextBookId), RevisionNoteActivity.this);
                studyModuleManager
                        .fetchRevNotesContent(
                                RevisionNoteActivity.this,
                                mChapterId,
                                mSubjectId,mGradeId,mCuricullumId, mTextBookId,
                                "fetch_rev_notes_data");
            }
        }
    }

    private void putOfflineData() {
        OfflineUtils.putOfflineData(mSubjectId, mTextBookId, mChapterId, mGradeId,
				mCuricullumId, "", -1, -1);
    }

    /*
     * This Method handles success response for api Call
     */
    private void handleResponseOnSuccess(QuavodorContent data) {
        // Stores the response as application content. For non-offline users it is also saved
        // through SharedPrefUtils, where getChapterRevisionNoteObj looks for a ChapterRevisionNote
        // as its fallback.
        QuavodorApplication.getInstance().setContent(data);
        if (!OfflineUtils.isValidOfflineUser) {
            SharedPrefUtils.writeObject(data, RevisionNoteActivity.this);

        }
        /** Method calling for RevisionNote Activity using object **/
        setUpData();
        if (isFirstTimeActivityLoaded) {
            setUpSpinner();
            isFirstTimeActivityLoaded = false;
        }
        showPdfDialogOrContent();
    }

    private void showPdfDialogOrContent() {

        // Requires a non-null chapRevNote. Only the exact lowercase type "pdf" takes the document
        // branch; a null, empty or other type is rendered as HTML.
        if ((chapRevNote.getType() != null)
                && (chapRevNote.getType().length() != 0) && chapRevNote.getType().equals("pdf")) {

            hideProgressBar(mProgressBar);

            // Not an offline user and no network: a toast is shown and the activity stays with an
            // empty page.
            if (!OfflineUtils.isValidOfflineUser && !NetworkUtils.isConnected(this)) {
                Toast.makeText(RevisionNoteActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
            } else if (OfflineUtils.isValidOfflineUser) {
                // For offline users the note's source string is used as a local file path. If it
                // exists, it opens in a PDF viewer and this screen finishes; otherwise an error
                // toast is shown. The progress bar is hidden in each outcome.
                showProgressBar(mProgressBar);
                String source = chapRevNote.getRevisionNotesHtml();
                File file = new File(source);
                if (file.exists()) {
                    Uri path = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    try {
                        RevisionNoteActivity.this.startActivity(intent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(RevisionNoteActivity.this, "No PDF Viewer Installed", Toast.LENGTH_SHORT).show();
                    }
                    hideProgressBar(mProgressBar);
                } else {
                    hideProgressBar(mProgressBar);
                    Toast.makeText(RevisionNoteActivity.this,
                            "Sorry! Something went wrong. Please try again later.",
                            Toast.LENGTH_LONG).show();
                }

            } else openDialog();

        } else {
            setUpRevNoteHtml();

        }
    }

    /**
     * Server and parsing failures only hide the progress bar and show the message; the activity
     * stays open.
     */
    @Override
    public void onInternalServerError(String message, String requestTag) {

        hideProgressBar(mProgressBar);
        Toast.makeText(RevisionNoteActivity.this, message, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {

        hideProgressBar(mProgressBar);
        Toast.makeText(RevisionNoteActivity.this, e.getMessage(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * This method will handle common as well as content manager spcific errors
     * cases
     *
     * @param appInitData
     */
    private void handleErrors(QuavodorContent appInitData) {
        // check for invalid credentials
        if (appInitData
                .getErrorCode() == 10002) {
            CommonUtils.handleErrorCases(appInitData,
                    RevisionNoteActivity.this);
        }

        // A NOT_PAID_MEMBER result only shows the paid-member toast. The next branch casts to
        // ChapterRevisionNote and compares the message exactly with "Data array is empty"; any
        // other error also goes to handleErrorCases.
        if (appInitData.getContentCallResult().getCode() == CommonConstants.API_CALL_RESULT.NOT_PAID_MEMBER
                .getCode()) {
            freeMember();
        } else if (((ChapterRevisionNote) appInitData).getErrorMessage().equals(
                "Data array is empty")) {
            finish();
            Toast.makeText(
                    RevisionNoteActivity.this,
                    getResources().getString(R.string.no_data_found),
                    Toast.LENGTH_SHORT).show();
        } else {
            CommonUtils.handleErrorCases(appInitData,
                    this);
        }

    }

    public void freeMember() {
        Toast.makeText(RevisionNoteActivity.this,
                getResources().getString(R.string.paid_member_msg),
                Toast.LENGTH_SHORT).show();

    }

    /**
     * The chapter SLO list is only stored here and returned by getSloDataForChapter; nothing else
     * in this activity reads it.
     */
    public void setSloDataForChapter(
            ArrayList<ChapterSlosData> mSloDataForChapter) {
        this.mSloDataForChapter = mSloDataForChapter;
    }

    public List<ChapterSlosData> getSloDataForChapter() {
        return mSloDataForChapter;
    }

    private void setUpSpinner() {
        // The spinner stays hidden from setUpActionBar until the first content is ready.
        textbookSpinner.setVisibility(View.VISIBLE);

        RevisionNoteAdapter adapter = new RevisionNoteAdapter(
                RevisionNoteActivity.this, R.layout.drop_down_view,
                mUpdatedChapList, getLayoutInflater(), textbookSpinner);
        textbookSpinner.setAdapter(adapter);

        textbookSpinner.getSelectedItemPosition();

        textbookSpinner.setOnItemSelectedListener(this);

        // Example: chapters with IDs [5, 9] and mChapterId 9 give position 1, and the label shows
        // chapter 9's name.
        for (ChapterData data : mUpdatedChapList) {
            if (data.getChapterId() == mChapterId) {
                recievedSpinnerPosition = mUpdatedChapList.indexOf(data);
                mSpinnerTv.setText(data.getChapterName());
                break;
            }
        }
        // The selection callback raised here is the one absorbed by the first flag in
        // onItemSelected.
        textbookSpinner.setSelection(recievedSpinnerPosition);

        // With a single chapter, the dropdown background is removed, and the touch listener below
        // consumes touches so the list cannot open.
        if (mUpdatedChapList.size() == 1) {
            textbookSpinner.setBackgroundResource(0);
        }

        textbookSpinner.setOnTouchListener(new Spinner.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Disable onTouch
                return mUpdatedChapList.size() == 1;
            }
        });

    }

    /**
     * The title is hidden; the chapter label in the action bar serves as the heading, and the home
     * button is shown as up.
     */
    @Override
    protected void setupToolbar() {
        Toolbar myToolbar = findViewById(R.id.tlbSearch);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Finds the spinner and its label inside the action bar layout. Tapping the label opens the
     * spinner through performClick.
     */
    private void setUpActionBar() {
        View v = findViewById(R.id.rlActionBarView);

        textbookSpinner = (Spinner) v.findViewById(R.id.ics_spinner);
        textbookSpinner.setVisibility(View.GONE);

        mSpinnerTv = (TextView) v
                .findViewById(R.id.tvSpinnerText);

        mSpinnerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textbookSpinner.performClick();
            }
        });

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {

            // Up in the toolbar logs a "Header_Back" analytics event before finishing; the system
            // back key instead clears the FileManager folder.
            case android.R.id.home:
                backButtonClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void backButtonClick() {
        AnalyticsHelper.trackGAEvent(
                new GAAnalytics(),
                new GAEvent("Revision_Note_Consumption_Page",
                        "Header_Back",
                        "Header_Back"), this);
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View parent,
                               int position, long id) {
        // Reads the spinner's current position rather than the position argument; both refer to
        // mUpdatedChapList.
        ChapterData chapter = mUpdatedChapList.get(textbookSpinner
                .getSelectedItemPosition());

        if (!first) {

            // Only chapters with hasAccess 1 reload. Offline users switch without a network check;
            // others need a connection, and otherwise see a toast and keep the current chapter.
            if (chapter.getHasAccess() == 1) {
                MLog.e(TAG, "calling");
                if (OfflineUtils.isValidOfflineUser) {
                    mChapterId = chapter.getChapterId();
                    mSpinnerTv.setText(chapter.getChapterName());
                    // loadContentData(false) reloads the notes for the new mChapterId without
                    // rebuilding the spinner.
                    isLoadSpinner = false;
                    loadContentData(false);
                    return;
                }

                if (NetworkUtils.isConnected(RevisionNoteActivity.this)) {
                    mChapterId = chapter.getChapterId();
                    mSpinnerTv.setText(chapter.getChapterName());

                    isLoadSpinner = false;
                    loadContentData(false);
                } else
                    Toast.makeText(
                            RevisionNoteActivity.this,
                            "No Internet Access! Please check your network settings and try again.",
                            Toast.LENGTH_LONG).show();

            } else {
                // For a chapter without access, any open dialog is closed and a paid alert is
                // shown. mChapterId and the label keep the previous chapter.
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                CommonUtils.paidAlert(getSupportFragmentManager());
            }
        } else {
            mSpinnerTv.setText(chapter.getChapterName());
            first = false;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> lastSpinner) {
    }

    public void sendBackReturnIntent() {
        // The result intent carries no extras; RESULT_OK alone tells the caller the view should
        // refresh.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void updateFragmentView() {
        sendBackReturnIntent();
    }

    public ChapterRevisionNote getChapterRevisionNoteObj() {

        // The fallback when no application content is set. On success the note is also stored as
        // application content; on failure a toast is shown, the activity finishes, and null is
        // returned.
        ChapterRevisionNote chapterRevisionNote = (ChapterRevisionNote) SharedPrefUtils
                .getChapterRevisionNote(this);
        if (chapterRevisionNote == null) {
            Toast.makeText(RevisionNoteActivity.this,
                    "Sorry! Something went wrong. Please try again later.",
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            QuavodorApplication.getInstance().setContent(
                    chapterRevisionNote);
        }
        return chapterRevisionNote;
    }


    @Override
    public void sendInternalPageView() {
    }
}
