/*
 * Shows an OAuth authorization page in a JavaScript-enabled WebView, loading the URL passed as the
 * "oauthurl" extra. Its client keeps every navigation inside the view until a URL containing
 * "greetings123" appears. It then stores that URL in TumblrExampleActivity.returnurl and closes
 * this screen.
 */
package com.g123.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.g123.R;

public class TumblrOAuthActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tumblroauth);
        WebView webview = (WebView) findViewById(R.id.webView);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);

        MyExtendedWebView myclient = new MyExtendedWebView();
        // Set before the client is attached, so finish has a target when the callback URL arrives.
        myclient.activity = this;
        webview.setWebViewClient(myclient);

        String url = getIntent().getStringExtra("oauthurl");

        webview.loadUrl(url);
    }

    private class MyExtendedWebView extends WebViewClient {
        public TumblrOAuthActivity activity = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the OAuth callback URL hands the result back and closes this screen
            if (url.indexOf("greetings123") != -1) {
                TumblrExampleActivity.returnurl = url;
                activity.finish();
            } else {
                view.loadUrl(url);
            }

            // Returning true tells the WebView that this method handled the navigation itself, in
            // both branches.
            return true;
        }
    }
}
