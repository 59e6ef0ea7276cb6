package com.quavodor.school.modules.user.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the lesson and concept pages. Its pages run scripts, so JavaScript is on.
 */
public class HelpWebView extends WebView {

    public HelpWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public HelpWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public HelpWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setJavaScriptEnabled(true);
    }
}
