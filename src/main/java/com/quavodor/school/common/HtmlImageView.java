/*
 * Shows one image full screen inside a WebView by wrapping the path from the launching intent in a
 * tiny HTML page. onCreate inflates the layout, sets up the toolbar, then builds the page and
 * loads it only for a valid offline user or when the network is connected. Otherwise the activity
 * finishes at once. The back key and the toolbar home arrow both close it.
 */
package com.quavodor.school.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.NetworkUtils;

public class HtmlImageView extends BaseActivity {

    private ActionBar mActionBar;
    private WebView mWebView;
    private String imageurl;
    private View actionBarView;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking( InternalTrackingManager
                .getInstance()
                .getPageViewTrackingInstance("image_in_fullscreen"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_htmlimage);
        setUpActionBar();

        // The extra is read without a null check, so a caller that omits it still reaches the
        // page-building step below.
        this.imageurl = getIntent().getStringExtra("passedimagePath");
        mWebView = (WebView) findViewById(R.id.e_htmlimage_image);
        // The path is HTML-escaped and pasted between single quotes, and a missing extra gives
        // src='null'.
        String data = "<!DOCTYPE html>" + "<html><body>"
                + "<img border=1 src=\'" + TextUtils.htmlEncode(String.valueOf(imageurl)) + "\'>" + "</body></html>";
        mWebView.getSettings().getLoadsImagesAutomatically();
        // Built-in zoom lets the user pinch-zoom the image inside the WebView.
        mWebView.getSettings().setBuiltInZoomControls(true);

        // Offline users skip the connectivity test, because the image path may point at content
        // stored on the device.
        if(OfflineUtils.isValidOfflineUser){
            mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
        else{
            if(NetworkUtils.isConnected(this)){
                mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            }
            else {
                // Online users with no connection get no page; the activity closes without showing
                // anything.
                finish();
            }
        }       
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity finishes and the event is still passed to the superclass, which may also
        // handle back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    };

    private void setUpActionBar() {
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        mWebView = null;
        super.onDestroy();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // Zero insets let the toolbar content start at the screen edge, with no default left gap.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The empty title leaves only the up arrow visible.
            actionBar.setTitle("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
