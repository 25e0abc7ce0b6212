/*
 * Shows a puzzle resource's source web page in an in-app WebView with JavaScript enabled.
 */
package com.melvozo.miaosi.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvozo.miaosi.R;

/**
 * 拼图资源的来源网页，地址来自 "resource_source_url"。
 */
public class PuzzleWebView extends BaseActivity {
	private WebView webView_puzzle;
	private String url;

	@Override
	protected void onCreate() {
		notUseLoading();
		setTittleText("详情");
		setContentLayout(R.layout.puzzle_webview);
		webView_puzzle = (WebView) findViewById(R.id.webView_puzzle);
		webView_puzzle.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view instead of leaving the app.
		webView_puzzle.setWebViewClient(new WebViewClient());
		// Loads whatever url holds at this point; getdata fills it from the intent extra.
		webView_puzzle.loadUrl(url);
	}

	@Override
	protected void getdata() {
		// Null when the extra was not supplied.
		url = getIntent().getStringExtra("resource_source_url");
	}

}
