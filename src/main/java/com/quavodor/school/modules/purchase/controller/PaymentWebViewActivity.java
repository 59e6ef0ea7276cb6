/*
 * Hosts a payment page in a WebView. The address comes from the "webUrl" intent extra, and every
 * link the page follows is loaded inside the same WebView. Reaching the payment-status address
 * ends the screen with result code 2, while the back key ends it with result code 1. The
 * WebViewClient shows and resets the progress bar when a page starts and hides it when the page
 * finishes. Between those points the WebChromeClient feeds progress into the bar through setValue,
 * and both clients copy the page title into the title field.
 */
package com.quavodor.school.modules.purchase.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;

public class PaymentWebViewActivity extends BaseActivity {
	private static final String TAG = "PaymentWebViewActivity";
	private WebView webView;
	private ProgressBar progress;
	private String title;
	private String webUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		webView = (WebView) findViewById(R.id.webView);
		webUrl = getIntent().getStringExtra("webUrl");
		MLog.e(TAG, "web url.." + webUrl);
		webView.setWebViewClient(new MyWebViewClient());
		// Progress arrives from 0 to 100 while a page loads; the stored title is replaced only
		// when the page reports a non-empty title that differs from it.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				PaymentWebViewActivity.this.setValue(progress);
				String newTitle = view.getTitle();
				if (!TextUtils.isEmpty(newTitle)) {
					if (PaymentWebViewActivity.this.title == null
							|| !PaymentWebViewActivity.this.title
									.equals(newTitle)) {
						PaymentWebViewActivity.this.title = newTitle;

					}
				}
				super.onProgressChanged(view, progress);
			}

		});
		progress = (ProgressBar) findViewById(R.id.progressBar);
		// The bar stays hidden until onPageStarted shows it, and the white SRC_IN filter recolors
		// its drawable.
		progress.setVisibility(View.GONE);
		progress.getProgressDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);

		webView.getSettings().setJavaScriptEnabled(true);
		// With no address there is nothing to load, so the activity finishes; setupToolbar still
		// runs afterwards because finish() only schedules the teardown.
		if (webUrl != null) {
			webView.clearCache(true);
			webView.loadUrl(webUrl);
		} else {
			showLongToast("Invalid webUrl");
			finish();
		}
		setupToolbar();
	}

	@Override
	protected void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.arrow_back);
		toolbar.setTitle("Payment");
		toolbar.setTitleTextColor(0xffffffff);
		// The arrow calls finish() directly, so unlike the back key it sets no result code.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	public void sendInternalPageView() {

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MLog.e(TAG, "url" + url);
			// the payment status page marks the end of the payment flow
			if (url.contains("shop.example/products/paymentStatus")) {
				// Result code 2 tells the caller the flow reached the status page, and returning
				// true stops that page from loading here.
				PaymentWebViewActivity.this.setResult(2);
				finish();
				return true;
			} else {
				// Loading the address by hand and returning true keeps navigation in this WebView,
				// and webUrl follows the latest address.
				view.loadUrl(url);
				webUrl = url;
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.GONE);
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
		Intent open_url = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));

		try {
			startActivity(open_url);
		} catch (Exception e) {

		}
	}

	public void setValue(int progress) {
		this.progress.setProgress(progress);
	}

	@Override
	public void onBackPressed() {
		// Result code 1 marks a flow left by the back key, distinct from code 2 at the status
		// page.
		setResult(1);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cache and history are cleared before destroy(), because the WebView must not be used
		// once destroy() has run.
		webView.clearCache(true);
		webView.clearHistory();
		webView.destroy();
		super.onDestroy();

	}
	
}
