/*
 * Shows one e-card page inside the inherited base layout. The URL from the
 * "cardUrl_ViewCardScreen" extra loads in a JavaScript-enabled WebView behind a progress dialog
 * that closes when the page finishes. A banner ad is requested, then hidden when either the
 * 3-month or the 12-month purchase status is true, or when loading fails. Tapping the logo
 * finishes every activity in the shared stack and opens the tabbed screen by action name. Each
 * resume logs a "View Ecard" analytics event.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class ViewEcardActivity extends BaseActivity implements View.OnClickListener {

    AdView mAdView;
    Dialog customDialogProgress;
    RelativeLayout rlviewcard;

    @Override
    public void initialize() {

        CommonHelper.LAST_CATEGORY = -1;
        // Builds the screen inside the inherited views by inflating the card layout into
        // llbasemiddle.
        rlviewcard = (RelativeLayout) inflater.inflate(
                R.layout.activity_viewcard, null);
        llbasemiddle.addView(rlviewcard);
        // Turns off swiping for the sliding menu and hides the inherited rltopl view on this
        // screen.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        rltopl.setVisibility(View.GONE);

        customDialogProgress = new Dialog(ViewEcardActivity.this,
                R.style.DialogTheme);
        customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
        // Cancelable, so back can close it while the page is still loading; the finished-page
        // callback then skips dismiss.
        customDialogProgress.setCancelable(true);
        customDialogProgress.show();

        String cardUrl = getIntent().getStringExtra(
                "cardUrl_ViewCardScreen");

        WebView webView = (WebView) rlviewcard
                .findViewById(R.id.WebView_ViewCardScreen);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire once per loaded page, including redirects, so the
                // isShowing check limits dismissal to the first call.
                if (customDialogProgress.isShowing() && customDialogProgress != null) {
                    customDialogProgress.dismiss();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(cardUrl);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        // The request goes out before the purchase check, so it is sent even when the banner is
        // then hidden.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Either purchase status hides the banner; with neither, it is shown and stays visible
        // unless loading fails.
        if (CommonHelper.return3MonthsPurchaseStatus(ViewEcardActivity.this) || CommonHelper.return12MonthsPurchaseStatus(ViewEcardActivity.this)) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                super.onAdFailedToLoad(i);
                // A failed load hides the empty banner; the other overrides only call super.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

        });

    }

    @Override
    public void onClick(View v) {
        if (v == img_logo) {
            // The shared flag is cleared first, so repeated taps are ignored while the stack is
            // being finished; this method does not set it back itself.
            if (CommonHelper.imglogoClick) {
                CommonHelper.imglogoClick = false;
                CommonHelper commonHelper = CommonHelper.getInstance();

                // The size is read once, and each pass finishes and removes the current top entry.
                // With three activities, indices 2, 1 and 0 are handled in that order and the
                // stack ends empty.
                int sizestack = commonHelper.getActivityStack().size();
                if (sizestack > 0) {
                    for (int i = 0; i < sizestack; i++) {
                        Activity activity = commonHelper
                                .getActivityStack()
                                .get(commonHelper.getActivityStack().size() - 1);
                        activity.finish();
                        commonHelper.getActivityStack().remove(
                                commonHelper.getActivityStack().size() - 1);
                    }
                }
                // The screen is opened by action string rather than by class, so some activity
                // must declare this action in the manifest, or startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(
                        "com.app.greetings123.activity.GreetingsTabActivity"));
                finish();
                Runtime.getRuntime().gc();
                CommonHelper.maintainClickableStateForImagelogoclick();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning to this screen from another one counts again.
        FlurryAgent.logEvent("View Ecard");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
