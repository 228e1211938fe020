/*
 * Forwards a WebView's page start and page finish events to an optional page listener, and logs
 * starts, finishes and load errors through Log. In each callback the base client's handling runs
 * first. No URL is intercepted, so the WebView loads each link itself.
 */
package com.ug.sdk.common.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ug.sdk.common.log.Log;

/**
 * 用于拦截WebView事件
 */
public class SimpleWVClient extends WebViewClient {

	private final static String TAG = "SimpleWVClient";

	/**
	 * May be null; both notifying callbacks check it first, so a client built without a listener
	 * still logs.
	 */
	private IWebPageListener listener;

	public SimpleWVClient(IWebPageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		super.onPageFinished(view, url);
		Log.d(TAG, "----->onPageFinished");

		if (listener != null)
			listener.onPageFinished();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);
		Log.d(TAG, "----->onPageStarted:" + url);

		if (listener != null)
			listener.onPageStarted();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String msg,
			String url) {

		// Errors are only logged here; the listener is not told about them.
		super.onReceivedError(view, errorCode, msg, url);
		Log.d(TAG, "----->onReceivedError." + errorCode + ";msg:" + msg
				+ ";url:" + url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the URL itself instead of the app handling it.
		return false;
	}

}
