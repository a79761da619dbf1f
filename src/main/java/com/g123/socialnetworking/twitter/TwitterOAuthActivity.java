/*
 * Shows an authorization page in a WebView, loading the URL from the intent extra "oauthurl", and
 * closes itself once navigation reaches the callback prefix. Before closing, it leaves that full
 * callback URL in TwitterExampleActivity.returnurl for the caller to read.
 */
package com.g123.socialnetworking.twitter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.g123.R;

public class TwitterOAuthActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tumblroauth);
        WebView webview = (WebView) findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
		MyExtendedWebView myWebViewClient = new MyExtendedWebView();
		myWebViewClient.activity=this;
		webview.setWebViewClient(myWebViewClient);
		webview.loadUrl(getIntent().getStringExtra("oauthurl") );
		
    }
	private class MyExtendedWebView extends WebViewClient {
		public TwitterOAuthActivity activity = null;
		/**
		 * Both hooks test for the callback prefix: this one matches it anywhere in the URL,
		 * onPageStarted only at the start. Any other link is loaded into the same view, and
		 * returning true keeps it from opening outside the app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("URL L: " + url);
			
			if (url.indexOf("http://appcallback.com") != -1) {
				TwitterExampleActivity.returnurl = url;
				activity.finish();
				
			} else {
				view.loadUrl(url);
			}
			return true;
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.startsWith("http://appcallback.com")) {
				TwitterExampleActivity.returnurl = url;
				activity.finish();
				
			} 
		}
	}
}
