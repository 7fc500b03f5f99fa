/*
 * Opens the URL passed in the "value" extra inside a WebView, with JavaScript on and file access
 * off. The first load and every link the page follows both go through isWebUrl, so only http and
 * https addresses ever load. Back starts a new entry screen and finishes this one.
 */
package com.galnonia.seopageranker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NotificationActivity extends Activity {
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_another);
		webView = (WebView) findViewById(R.id.webView1);
		Intent notifyIntent = getIntent();
		String notifyUrl = notifyIntent.getStringExtra("value");
		startWebView(notifyUrl);
	}
	private void startWebView(String url){
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}
			@Override
			public void onLoadResource(WebView view, String url) {
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isWebUrl(url)) {
					view.loadUrl(url);
				}
				// Returning true consumes every navigation, so a link like "mailto:x" that fails
				// isWebUrl does nothing.
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		if (isWebUrl(url)) {
			webView.loadUrl(url);
		}
	}
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	@Override
	public void onBackPressed() {
		// This opens a fresh SEOEnterURLActivity instead of returning to whatever was below this
		// screen.
		Intent intent = new Intent(getApplicationContext(), SEOEnterURLActivity.class);
		startActivity(intent);
		finish();
	}
}
