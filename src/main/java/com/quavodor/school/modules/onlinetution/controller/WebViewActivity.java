/*
 * Shows the page named by the "webUrl" intent extra in a WebView with JavaScript and DOM storage
 * turned on, and finishes at once when no URL is given. Links are kept inside the same WebView,
 * and each one overwrites webUrl with the link's address. A progress bar appears when a page
 * starts loading, follows the Chrome client's progress and hides when the page finishes. The page
 * title is recorded in title as loading goes on. Back or the toolbar navigation button finishes
 * the activity, and onDestroy clears and destroys the WebView.
 */
package com.quavodor.school.modules.onlinetution.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";
    private ProgressBar progress;
    private WebView webView;
    /**
     * Starts as the intent extra and is replaced by each URL routed through
     * shouldOverrideUrlLoading, so it holds the most recent one.
     */
    private String webUrl;
    /**
     * Last non-empty page title seen during progress updates or at page finish.
     */
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.webView);
        webUrl = getIntent().getStringExtra("webUrl");
        MLog.e(TAG, "web url.." + webUrl);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setValue(newProgress);
                String webPageTitle = view.getTitle();
                // Replaces the stored title only when the new one is non-empty and differs from
                // it.
                if (!TextUtils.isEmpty(webPageTitle)
                        && (title == null || !title.equals(webPageTitle))) {
                    title = webPageTitle;
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Assigned before loadUrl is called further down, so the progress callbacks, which only
        // start once loading begins, find it set.
        progress = (ProgressBar) findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);
        // SRC_IN tints the drawable white while keeping its shape.
        progress.getProgressDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources load on secure pages, from API 21
            // on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        // Honours the page's viewport tag and starts zoomed out so the page width fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        if (webUrl != null) {
            // Clears the WebView cache, disk files included, before loading, so the first page is
            // fetched fresh.
            webView.clearCache(true);
            webView.loadUrl(webUrl);
        } else {
            // finish() does not return early, so setupToolbar below still runs on this path.
            showLongToast("Invalid webUrl");
            finish();
        }
        setupToolbar();
    }

    /**
     * Sends no page-view tracking for this screen.
     */
    @Override
    public void sendInternalPageView() {

    }

    @Override
    protected void setupToolbar() {
        Toolbar mToolbar;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Live Class");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.background_material_light));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MLog.e(TAG, "url" + url);
            view.loadUrl(url);
            WebViewActivity.this.webUrl = url;
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress.setVisibility(View.GONE);
            // Sets the bar to 100 as the page finishes; the bar is also hidden here and shown
            // again by the next onPageStarted.
            progress.setProgress(100);
            title = view.getTitle();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(0);

            super.onPageStarted(view, url, favicon);
        }
    }

    private void openWebUrlInBrowser() {
        // Opens the current webUrl with ACTION_VIEW; any failure, such as no app that can handle
        // the URI, is swallowed without a message.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            startActivity(i);
        } catch (Exception e) {
        }
    }

    public void setValue(int progress) {
        // this.progress refers to the bar, because the parameter has the same name.
        this.progress.setProgress(progress);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole screen instead of going back through the WebView's history, and
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the cache and history and then destroys the WebView before super.onDestroy; the
        // view must not be used after destroy.
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
        super.onDestroy();
    }
}
