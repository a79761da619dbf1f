/*
 * Shows a web page inside the shared base screen, with a banner ad that is hidden for subscribers
 * and a progress dialog that stays up until a page finishes loading. The page comes from the
 * launching intent in one of two ways. A direct address is loaded at once. A deep link is first
 * resolved by a worker thread through a web service, and then the handler loads the result on the
 * main thread. The close button and the logo leave the screen, while back first steps through the
 * page history.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.net.URLEncoder;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    Bundle bundle;
    /**
     * url is the address the WebView loads. In the deep-link path the worker thread writes it and
     * the handler reads it, after the thread has sent its message.
     */
    String url = "", header_text_value = "",deeplink_redirect_url = "";
    TextView header_txt;
    Dialog customDialogProgress;
    AdView mAdView;
    RelativeLayout rlwebview;
    private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    private WebView myWebView;

    /**
     * Adds this screen's layout to the base container inherited from BaseActivity, locks the
     * sliding menu and starts the page load. It then shows the progress dialog and requests the
     * banner ad.
     */
    public void initialize() {
        rlwebview = (RelativeLayout) inflater.inflate(R.layout.activity_webview, null);
        llbasemiddle.addView(rlwebview);

        // The sliding menu does not open by swiping.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        initHomeWidgets();

        // The dialog is created after the load has started. This still works because
        // onPageFinished is delivered on the main thread, which is busy running this method until
        // it returns.
        customDialogProgress = new Dialog(this, R.style.DialogTheme);
        customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
        // Cancelable, so back can dismiss the spinner while a slow page is still loading.
        customDialogProgress.setCancelable(true);
        customDialogProgress.show();

        mAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Either purchase status hides the banner. The ad request above has already been sent;
        // only the view is removed.
        if (CommonHelper.return3MonthsPurchaseStatus(WebViewActivity.this)
                || CommonHelper.return12MonthsPurchaseStatus(WebViewActivity.this)) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);

        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(loadAdError);
                // A failed request removes the banner's space, even for users who would otherwise
                // see ads.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks an ad.
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded for an ad.
                super.onAdImpression();
            }
        });
    }

    private void initHomeWidgets() {

        // The bundle is used without a null check below, so this screen must always be started
        // with extras.
        bundle = getIntent().getExtras();

        // The share button is repurposed as a close button with a cross image; onClick sends it
        // straight to back navigation.
        btn_share.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.btn_cross_selector));
        btn_menu.setVisibility(View.GONE);
        btn_share.setOnClickListener(this);
        header_txt = (TextView) findViewById(R.id.header_txt);
        myWebView = (WebView) rlwebview.findViewById(R.id.webView);
        final FrameLayout frameLayout = (FrameLayout) getWindow()
                .getDecorView().findViewById(android.R.id.content);
        myWebView.getSettings().setBuiltInZoomControls(false);

        myWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            public void onPageFinished(WebView view, String url1) {
                // After the first page, the dialog is no longer showing, so later navigations skip
                // the dismiss.
                if (customDialogProgress.isShowing()
                        && customDialogProgress != null) {
                    customDialogProgress.dismiss();
                }
            }

        });
        myWebView.getSettings().setJavaScriptEnabled(true);

        // DEEPLINK_URL takes precedence: when it is present, LOAD_URL is ignored.
        if (bundle.containsKey("DEEPLINK_URL")) {
            final String deeplink_uri = bundle.getString("DEEPLINK_URL");

            // The download and parsing run off the main thread. The WebView cannot be touched
            // here, so the resolved address is handed over through the handler.
            Thread thread = new Thread() {

                public void run() {
                    super.run();
                    // The deep link is URL-encoded because it is sent as one query parameter, and
                    // its own slashes, question marks and ampersands would otherwise split the
                    // request.
                    String url = "https://www.cardcorner.example/mobile_api/unknown_uri?device_type=phone&deeplink="
                            + URLEncoder.encode(deeplink_uri);
                    NetworkCalls networkCalls = new NetworkCalls(
                            WebViewActivity.this);
                    String str_deeplink_json = networkCalls
                            .downloadJsonFromUrl(url);

                    JsonParser parser = new JsonParser();
                    deeplink_redirect_url = parser.parseUnknownDLDetails(str_deeplink_json);
                    // The local url above shadows the field, so the outer instance is named
                    // explicitly to store the result where the handler reads it.
                    WebViewActivity.this.url = deeplink_redirect_url;
                    handler.sendEmptyMessage(0);
                }
            };

            thread.start();

        } else {
            // The header text stays empty unless LOAD_URL_FOR is supplied.
            url = bundle.getString("LOAD_URL");

            if (bundle.containsKey("LOAD_URL_FOR")) {
                header_text_value = bundle.getString("LOAD_URL_FOR");
            }
            header_txt.setText(header_text_value);
            myWebView.loadUrl(url);
        }
    }

    /**
     * Built with the default constructor on the main thread, so handleMessage runs there and may
     * use the WebView. The message contents are ignored; the message only signals that url is
     * ready.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            header_txt.setText("CardCorner");
            myWebView.loadUrl(url);
        }
    };

    @Override
    public void onClick(View v) {
        if (v == btn_share) {
            // Calls the base back handling directly, so close leaves the screen even when the
            // WebView has history to go back through.
            WebViewActivity.super.onBackPressed();
        }

        if (v == img_logo) {
            // The flag is cleared at once, so a second tap before the helper restores it does
            // nothing.
            if (CommonHelper.imglogoClick == true) {
                CommonHelper.imglogoClick = false;
                CommonHelper commonHelper = CommonHelper.getInstance();
                // The stack is emptied from the top. With three entries, it finishes and removes
                // index 2, then 1, then 0. The size is re-read on each pass because each removal
                // shrinks it.
                int length = commonHelper.getActivityStack().size();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        ((Activity) commonHelper.getActivityStack().get(
                                (commonHelper.getActivityStack().size() - 1)))
                                .finish();
                        commonHelper.getActivityStack().remove(
                                (commonHelper.getActivityStack().size() - 1));
                    }
                }
                // The tab screen is opened by its action string. This screen then finishes as
                // well.
                Intent i = new Intent(
                        "com.app.greetings123.activity.GreetingsTabActivity");
                startActivity(i);
                finish();
                Runtime.getRuntime().gc();
                CommonHelper.maintainClickableStateForImagelogoclick();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history only while the WebView has focus and has a page to return
        // to; otherwise the screen closes normally.
        if (myWebView.isFocused() && myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
