/*
 * Binds a WebView and its progress bar from the activity's layout and keeps the bar in step with
 * loading. The bar is shown at 0 when a load or a page starts, moved by the Chrome client's
 * progress, and hidden at 100 or when the page finishes.
 */
package com.renmenia.children.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renmenia.children.R;

/**
 * 网页控件封装：布局中的R.id.web（WebView）和R.id.web_process（进度条）。
 * 链接在本控件内打开；加载中显示进度，加载完隐藏进度条。
 */
public class FramentWebView {
	private WebView webView;
	private ProgressBar progressBar;

	// parent: callers pass null, the views are in the activity's layout
	public FramentWebView(Activity activity, View parent) {
		webView = (WebView) activity.findViewById(R.id.web);
		progressBar = (ProgressBar) activity.findViewById(R.id.web_process);
		// WebChromeClient reports progress from 0 to 100, so the bar's range matches it.
		progressBar.setMax(100);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			// 站内跳转
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress(0);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					hideProgress();
				} else {
					showProgress(newProgress);
				}
			}
		});
	}

	private void showProgress(int progress) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(progress);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	// 加载网址，进度条随之显示
	public void loadUrl(String url) {
		// The bar is shown before loading begins, so it is visible even before the first callback
		// arrives.
		showProgress(0);
		webView.loadUrl(url);
	}
}
