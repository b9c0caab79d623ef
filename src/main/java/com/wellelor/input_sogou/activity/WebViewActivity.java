/*
 * Shows a web page in a WebView, taking the page title and URL from the starting intent's "title"
 * and "url" extras. A loading dialog is shown while pages load, links open inside the same view,
 * the back key walks back through the page history, and onDestroy takes the WebView down.
 */
package com.wellelor.input_sogou.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.view.LoadingDialog;

public class WebViewActivity extends BaseActivity {
	public WebView webView;
	public LoadingDialog loadingDialog;

	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		setContentView(R.layout.activity_webview);
		webView = findViewById(R.id.mWebView);
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBlockNetworkImage(false);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setDomStorageEnabled(true);
		String url = getIntent().getStringExtra("url");

		// WebView timers are global to the process and onDestroy pauses them, so they are resumed
		// here in case an earlier instance left them paused.
		webView.resumeTimers();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismissSafely();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A new loading dialog is created for each page start, and onPageFinished
				// dismisses it.
				// One dialog for the screen: a redirect starts another page before the first finishes.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(view.getContext());
				}
				loadingDialog.show();
			}

			// Every link is loaded in this same view, so navigation never leaves the activity.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the page history has an earlier entry, back goes to it; otherwise the key is
		// passed to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissSafely();
		}
		if (webView != null) {
			// The view is detached from its parent and its loading, clients and timers are stopped
			// before destroy is called.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearCache(true);
			webView.loadUrl("about:blank");
			webView.pauseTimers();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	/**
	 * Returns the URL of the entry just before the current one, or an empty string when the list
	 * is missing or empty or that entry is null.
	 */
	public final String getPreviousUrl() {
		WebBackForwardList list = webView.copyBackForwardList();
		if (list != null && list.getSize() != 0) {
			int currentIndex = list.getCurrentIndex();
			if (list.getSize() >= 1) {
				WebHistoryItem item = list.getItemAtIndex(currentIndex - 1);
				if (item != null) {
					return item.getUrl();
				}
				return "";
			}
			return "";
		}
		return "";

	}

}
