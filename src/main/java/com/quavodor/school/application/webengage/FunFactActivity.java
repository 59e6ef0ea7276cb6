/*
 * Shows a fun fact opened from a push notification: an optional image loaded through the
 * application's shared image loader and an HTML body rendered in a WebView, both read from intent
 * extras.
 */
package com.quavodor.school.application.webengage;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;

public class FunFactActivity extends BaseActivity {

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().
                getPageViewTrackingInstance("Fun Fact Screen"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_fact);
        NetworkImageView ivFunFactImage = (NetworkImageView) findViewById(R.id.ivFunFactImage);
        WebView wvFunFactHtml = (WebView) findViewById(R.id.wvFunFactHtml);
        // JavaScript is enabled, and the no-cache mode means any network loads the page makes skip
        // the cache.
        wvFunFactHtml.getSettings().setJavaScriptEnabled(true);
        wvFunFactHtml.getSettings().setDefaultTextEncodingName("utf-8");
        wvFunFactHtml.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvFunFactHtml.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        String funFact = getIntent().getStringExtra("funFact");
        // The image view is hidden when there is no imageUrl extra, so the layout collapses around
        // the text.
        if (imageUrl != null) {
            ivFunFactImage.setVisibility(View.VISIBLE);
            ivFunFactImage.setImageUrl(imageUrl,
                    QuavodorApplication.getInstance().getImageLoader());
        } else {
            ivFunFactImage.setVisibility(View.GONE);
        }
        if (funFact != null) {
            // With a null base URL the HTML is loaded as UTF-8 data; without a funFact extra the
            // WebView stays empty.
            wvFunFactHtml.loadDataWithBaseURL(null, funFact, "text/html", "UTF-8", null);
        }
    }
}
