/*
 * A WebView that both constructors set up the same way, whether it is built in code or inflated
 * from a layout.
 */
package com.welvatro.hm_FrameWork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for the app's pages: scripts on, and links open in the view itself.
 */
public class HemaWebView extends WebView {

	public HemaWebView(Context context) {
		super(context);
		init();
	}

	public HemaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, a followed link is handed to another app; the default client
		// keeps it loading in this view.
		setWebViewClient(new WebViewClient());
	}
}
