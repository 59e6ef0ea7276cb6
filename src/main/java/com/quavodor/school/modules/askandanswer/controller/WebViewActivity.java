/*
 * Shows a piece of HTML or a web page full screen, under a toolbar whose title comes from the
 * "webheaderdata" intent extra. onCreate reads the "webdata" extra, applies the WebView settings,
 * and then takes one of three paths. If the static CommonConstants.isUrlClick flag is set, the
 * extra is loaded as a URL. Otherwise, markup containing "<math" is wrapped in the MathJax
 * template, and any other markup is loaded as it is. The WebViewClient sends every link tap out as
 * an ACTION_VIEW intent and shows the progress bar from page start to page finish.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewActivity extends BaseActivity {


    private static final String TAG = null;
    private WebView webView;
    private Dialog dialog ;
    private String mathJx;
    private View actionBarView;
    private TextView headerText;
    // Sample markup with an image and a MathML equation
    String data = "<img alt=\"\" src=\"http://www.school.example/app/webroot/img/shared/content_ck_images/images/mathmlequation3457284795810769197.png\" style=\"width: 319px; height: 961px;\" /><math xmlns=\"http://www.w3.org/1998/Math/MathML\"><msub><mn>222</mn><mn>2222</mn></msub></math>";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // The template is read once per activity. It is only the prefix of the page; the suffix
        // added below closes a div, the body and the html element, so the template is expected to
        // leave those open.
        mathJx = FileUtils.getMathJaxFile(this);
        setContentView( R.layout.askandanswerdummy );
        ProgressBar progressBar= findViewById(R.id.progressBar);
        // MULTIPLY blends the primary colour into the spinner's existing drawable instead of
        // replacing it.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary), android.graphics.PorterDuff.Mode.MULTIPLY);
        // getExtras() is null when the intent carries no extras, so starting this activity without
        // them throws a NullPointerException here.
        initializeUi(getIntent().getExtras().getString("webheaderdata"));
        String webData = getIntent().getExtras().getString("webdata");
        webView = (WebView)findViewById( R.id.webdummy);
        setWbViewSettings(webView );
        // The flag is static and is read only at creation, so its value at launch decides between
        // a URL and inline markup.
        if(!CommonConstants.isUrlClick){
            MLog.e("DEBUG123-","mathjxcoding resolving issue");
            // The check is case sensitive: "<MATH" takes the plain branch and gets no MathJax
            // wrapping.
            if(webData.contains("<math"))
            {
                String content = null;
                try {
                    // The encoded copy only feeds the log message below. The WebView receives the
                    // raw markup.
                    content = URLEncoder.encode(webData,"utf-8").replaceAll("\\+"," ");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The string is the template prefix, then the markup, then the closing tags.
                String htmlData = mathJx + webData + "</div></body></html>";
                webView.loadDataWithBaseURL(null,htmlData,"text/html","UTF-8",null);
                MLog.e(TAG,"dfdfdfdfdon load finished"+ content);
            }
            else{
                try {
                    webView.loadDataWithBaseURL(null, webData, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            webView.loadUrl(  webData);
        }


        setWebViewClient();
    }
    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ana_web_view"));
    }

    public void initializeUi(String data) {
        setToolbar(data);
    }

    private void setToolbar(String content) {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(content);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow closes the screen directly and skips the WebView's history,
        // unlike the back key.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void  setWebViewClient()
    {
        webView.setWebViewClient( new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String queDetailsParsedData = AnAUtils.parseHtmlString(url);
                if(queDetailsParsedData!= null){
                    // For example, if parseHtmlString yields 123 for a URL ending in /q/123, the
                    // URL becomes one ending in /q?questionId=123&navigation=1. replace removes
                    // every "/123" in the URL, not just the last one.
                    uri = Uri.parse(url.replace("/"+queDetailsParsedData, "")+"?questionId="+queDetailsParsedData+"&navigation=1");
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
                return true;
            }
            // The progress call is guarded so that a failure while showing the bar cannot abort
            // page loading.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    showProgress( true );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showProgress( false );
            }
        });
    }

    private void setWbViewSettings(WebView wv){

        // JavaScript must stay enabled for the MathJax template to typeset the MathML.
        WebSettings webSettings = wv.getSettings();
        CommonUtils.setWebViewContentFontSize(webSettings,this);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.getLoadsImagesAutomatically();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort( false );
        webSettings.setLoadWithOverviewMode( true );
        webSettings.setRenderPriority( WebSettings.RenderPriority.HIGH );
        webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
        // The second setCacheMode call replaces the first, so cached content is used whenever it
        // is present, and the network is used only when it is not.
        webSettings.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );
        // Turning off both kinds of focus keeps the WebView from taking focus away from the
        // toolbar.
        wv.setFocusable( false );
        wv.setFocusableInTouchMode( false );
        wv.setScrollBarStyle( View.SCROLLBARS_INSIDE_INSET );
    }

    /**
     * Back first walks the WebView's history and closes the activity only when there is no page
     * left to return to.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {  if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
        webView.goBack();
        return true;
    }
        return super.onKeyDown( keyCode, event );
    }

    /**
     * The bar is looked up on each call, and the method does nothing if the layout has no view
     * with that id.
     */
    private void showProgress(boolean show) {
        View v = findViewById(R.id.progressBar);
        if (v == null) {
            return;
        }

        if (show) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }
}
