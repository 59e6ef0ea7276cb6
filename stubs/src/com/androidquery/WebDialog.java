// Stand-in for android-query's WebDialog (com.androidquery.WebDialog, not in 0.25.9): a dialog whose WebView loads the given URL.
package com.androidquery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebDialog extends Dialog {

    private final String url;
    private final WebViewClient client;

    public WebDialog(Context context, String url, WebViewClient client) {
        super(context);
        this.url = url;
        this.client = client;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client != null ? client : new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }
}
