/*
 * Shows a test's pre-notes as an HTML page in a WebView, wrapped with scripts that call back into
 * the app and, when math markup is present, with MathJax text. onCreate sets up the layout and the
 * WebView, loads the MathJax text, reads the test from the intent, sets up the toolbar and then
 * builds the page. Each step relies on the ones before it. The page is built on a separate thread
 * and loaded on the UI thread, and the progress bar stays visible until the WebView reports the
 * page finished.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quavodor.school.R;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.WebAppInterface;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.Set;

public class TestRefresherActivity extends BaseActivity{



    private WebView webView;
    private ProgressBar progressbar;
    private String mMathJx;
    private TestListingData passedTestData;
    String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUi();

        initMathJaxObj();

        getIntentData();

        setupToolbar();

        setPreNoteHtml();
    }

    private void setPreNoteHtml() {
        // A missing test, whether from absent extras or a missing "testData" key, closes the
        // screen right away.
        if(passedTestData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            hideProgressbar();
            finish();
            return;
        }
        showProgressbar();
        data = passedTestData.getPreNotes();
        // Builds the HTML off the UI thread. The result is kept in the data field so the posted
        // load can read it.
        Thread refactor = new Thread(new Runnable() {
            @Override
            public void run() {
                data = getHashedHtml(passedTestData.getPreNotes());
                // Only content with math markup gets the MathJax text in front and closing div,
                // body and html tags after it.
                if (data.contains("<math")) {
                    data = mMathJx + data + "</div></body></html>";
                }
                // WebView calls must run on the UI thread, so the load is posted there.
                // onPageFinished then hides the progress bar.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                    }
                });
            }
        });
        refactor.start();
    }

    /**
     * Wraps the notes in an HTML page whose script functions forward video and image clicks to the
     * "Android" interface registered in initUi. The page is then passed through
     * CommonUtils.manipulateHtml as revision-notes content.
     */
    public String getHashedHtml(String data) {
        StringBuilder html = new StringBuilder();
        html.append("<html><head><title>Lesson</title><meta name='viewport' content='width=device-width'/></head><body>");
        html.append(data);
        html.append("</body>" +
                "<script type='text/javascript'> function Large(obj, extension, height, width, vidSrc, path,id){  Android.showVideo(extension,vidSrc);  } function imageClick(src){  Android.imagePath(src);  }" +
                "</script></html>");
        String manipulatedHtml = CommonUtils.manipulateHtml(html.toString(), CommonConstants.CONTENT_TYPE.REVISION_NOTES);
        // Logs the page as it was before manipulateHtml changed it.
        MLog.e("DEBUG123-", "after refactoring" + html.toString());
        return manipulatedHtml;
    }
    @Override
    public void initUi() {
        setContentView(R.layout.activity_test_refresher);
        progressbar =  findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(this,progressbar);
        webView = findViewById(R.id.s_revnote_revisionnote_webview);
        final WebSettings webSettings = webView.getSettings();
        CommonUtils.setWebViewContentFontSize(webSettings, this);
        // JavaScript must stay enabled, and the interface name must stay "Android", for the script
        // functions in getHashedHtml to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.getLoadsImagesAutomatically();
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.setWebViewClient(new PreNotesWebviewClient());
        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public void sendInternalPageView() {

    }

    public class PreNotesWebviewClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressbar();
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    private void initMathJaxObj() {
        mMathJx = FileUtils.getMathJaxFile(this);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        // The title falls back to empty when no test was passed; setPreNoteHtml then closes the
        // screen.
        toolbar.setTitle(passedTestData!=null ? passedTestData.getTestname() : "");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.arrow_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
        // In switch mode the toolbar uses the offline theme color.
        if(SharedPrefUtils.getSwitchMode()) {
            if (toolbar != null)
                toolbar.setBackgroundColor(ContextCompat.getColor(TestRefresherActivity.this, R.color.offline_color_theme));
        }
    }
    /**
     * Only the "testData" extra is read; other keys are ignored. With no extras at all,
     * passedTestData stays null.
     */
    private void getIntentData() {
        Bundle extra = getIntent().getExtras();

        if (extra == null) {
            return;
        }
        Set<String> keys = extra.keySet();
        for (String key : keys) {
            switch (key) {
                case "testData":
                    passedTestData = (TestListingData) extra.getSerializable("testData");
                    break;
            }
        }
    }
    private void showProgressbar() {
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressbar() {
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
    }


}
