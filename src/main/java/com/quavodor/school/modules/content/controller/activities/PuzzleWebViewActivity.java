/*
 * Shows a puzzle in a full-screen web view by merging the intent's "puzzleData" text into a local
 * HTML frame. onCreate checks for the puzzle text and the app's external files folder, configures
 * the web view, and then either builds and loads the page or, when the puzzle library is absent,
 * hands its extras to AssetDownloadActivity and closes. The page is made by reading
 * puzzles_lib/puzzle_frame.html, replacing the placeholder with the puzzle text, writing the
 * result to puzzles_lib/puzzle_<chapterId>.html and loading that file. Going back deletes the
 * generated file.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PuzzleWebViewActivity extends BaseActivity {

    private ImageView ivCloseButton;
    private WebView puzzleWebView;
    private String sdCardPath;
    private String puzzleData;
    /**
     * Literal text in the frame file that the puzzle text replaces.
     */
    private String placeHolderExp = "mn_puzzle_place_holder";
    /**
     * Prefix of the generated page name; with chapterId 12 the page is puzzle_12.html.
     */
    private final String filename = "puzzle_";
    /**
     * Read from the "chapterId" extra with a default of 0, so screens opened without that extra
     * all write puzzle_0.html.
     */
    int chapterId = 0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_puzzle_web_view);

        findViewById(R.id.ivCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PuzzleWebViewActivity.this.finish();
            }
        });

        chapterId = getIntent().getIntExtra("chapterId", 0);
        puzzleData = getIntent().getStringExtra("puzzleData");
        // Without puzzle text there is nothing to merge into the frame, so the screen closes at
        // once.
        if (puzzleData == null) {
            showLongToast("Invalid puzzle");
            finish();
            return;
        }
        // getExternalFilesDir can return null when shared storage is unavailable. In that case
        // sdCardPath stays null and the screen closes, since every file path below is built from
        // it.
        File externalFile = getExternalFilesDir(null);
        if (externalFile != null) {
            sdCardPath = externalFile.getAbsolutePath();
        }
        if (sdCardPath == null) {
            showLongToast("Something went wrong, check sd card");
            finish();
            return;
        }
        initWebView();
        if (isPuzzleLibDownloaded())
            setDataInWebView();
        else {

            // The original extras are nested under "puzzleBundle" for AssetDownloadActivity, and
            // this screen then finishes.
            Bundle b = new Bundle();
            b.putBundle("puzzleBundle", getIntent().getExtras());
            openActivity(AssetDownloadActivity.class, b);
            finish();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the puzzle library download request, success or not, closes this screen.
        switch (requestCode) {
            case AssetDownloadActivity.REQUEST_CODE_PUZZLE_LIB_DOWNLOAD:
                switch (resultCode) {
                    case RESULT_OK:
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
                break;
        }
    }

    private boolean isPuzzleLibDownloaded() {
        // Refreshes sdCardPath; when the lookup returns null, the value set in onCreate is kept.
        File externalFile = getExternalFilesDir(null);
        if (externalFile != null) {
            sdCardPath = externalFile.getAbsolutePath();
        }

        File puzzleLibImg = new File(sdCardPath + "/puzzles_lib/img");
        return puzzleLibImg.exists();
    }

    private void setDataInWebView() {
        String url = createPuzzleHtml();
        // A null or empty result means no page was written, so nothing is loaded.
        if(TextUtils.isEmpty(url)) return;
        puzzleWebView.loadUrl("file://" + url);
    }

    private String createPuzzleHtml() {
        String puzzleFramePath = sdCardPath + "/puzzles_lib/puzzle_frame.html";

        File puzzleFrameFile = new File(puzzleFramePath);
        if (puzzleFrameFile.exists()) {
            String puzzleFrameStr = readFileContent(puzzleFrameFile);
            if (TextUtils.isEmpty(puzzleFrameStr)) return null;
            // String.replace swaps every occurrence of the placeholder, not just the first.
            String updatedString = puzzleFrameStr.replace(placeHolderExp, puzzleData);

            FileManager fileManager = FileManager.getInstance();
            String newFileName = filename + chapterId + ".html";
            // The page is written into the same puzzles_lib folder as the frame, so any relative
            // paths in the frame resolve against that folder.
            return fileManager.writeContentToFile(updatedString, sdCardPath + "/puzzles_lib/", newFileName);

        }
        // A missing frame file yields null, which setDataInWebView treats as nothing to show.
        return null;
    }


    /**
     * Reads a UTF-8 text file line by line, joins the lines with "\n" and trims the result, which
     * drops leading and trailing blank lines. On a read error, the lines read so far are returned.
     */
    private String readFileContent(File f) {
        BufferedReader reader = null;
        StringBuilder sbContent = new StringBuilder();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(f), "UTF-8"));

            String strLine;
            while ((strLine = reader.readLine()) != null) {

                sbContent.append(strLine).append("\n");

            }
        } catch (IOException e) {
            // return whatever was read so far
        } finally {
            // The reader is closed whether reading finished or failed, and a close failure does
            // not change the result.
            try {
                if (null != reader)
                    reader.close();
            } catch (IOException e) {
                // ignore close failure
            }

        }
        return sbContent.toString().trim();
    }

    private void initWebView() {
        puzzleWebView = (WebView) findViewById(R.id.puzzleWebView);
        puzzleWebView.setWebViewClient(new WebClient());
        puzzleWebView.setBackgroundColor(Color.parseColor("#000000"));

        WebSettings settings = puzzleWebView.getSettings();
        puzzleWebView.freeMemory();
        settings.setDefaultTextEncodingName("utf-8");

        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.getLoadsImagesAutomatically();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they have expired and goes to
        // the network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        puzzleWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Every console message from the page, not only errors, is both logged and passed
                // to showPopupMessage with "error" and "OK".
                Log.d("puzzle", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                String message = cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId();
                showPopupMessage(message,"error","OK");
                return super.onConsoleMessage(cm);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Rebuilds the path createPuzzleHtml wrote to, for example puzzles_lib/puzzle_12.html for
        // chapter 12, so the generated page is removed when the user leaves.
        String filePath = sdCardPath + "/puzzles_lib/";
        String fileName = filename + chapterId + ".html";


        File fileToDelete = new File(filePath, fileName);
        if(fileToDelete.exists()) {
            if (fileToDelete.delete()) {
                MLog.d("puzzle", filename + chapterId + ".html file deleted");
            } else {
                MLog.d("puzzle", "No file deleted");
            }
        }else{
            MLog.d("puzzle", "No file deleted, " + filename + chapterId + ".html file does not exist");
        }

        super.onBackPressed();
    }

    @Override
    public void sendInternalPageView() {
        // Reports a page view named "Puzzle Screen" through the shared tracking manager.
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance
                ("Puzzle Screen"));
    }

    /**
     * Two overloads cover both error callbacks: one takes a request object and the other takes a
     * URL string. Each turns its URL into a Uri and hands it to handleError.
     */
    public class WebClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Uri requestUri = request.getUrl();
            handleError(view, error.getErrorCode(), error.getDescription().toString(), requestUri);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            Uri requestUri = Uri.parse(failingUrl);
            handleError(view, errorCode, description, requestUri);
        }

        private void handleError(WebView view, int errorCode, String description, Uri failingUrl) {
            failingUrl.getHost();
            failingUrl.getScheme();
        }
    }
}
