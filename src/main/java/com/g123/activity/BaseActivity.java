/*
 * Abstract base screen that the app's activities extend. onCreate inflates the shared base layout,
 * binds its views, wires a two-sided sliding menu, the top-bar buttons, a settings popup and the
 * birthday and anniversary shortcuts, and logs taps to Firebase Analytics and Flurry. Subclasses
 * supply initialize(), which onCreate calls once the menus and layout_facebook exist. A Flurry
 * session is opened in onStart and closed in onStop, and onPause removes any queued ad-refresh
 * callback from the handler created in onCreate.
 */
package com.g123.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.NetworkCalls;
import com.g123.util.Appconstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;

public abstract class BaseActivity extends Activity implements OnClickListener {
    public LinearLayout llbasemiddle;
    private Handler amazonADHandler;
    public LinearLayout ad_viewcontainer1;
    public LinearLayout llbasebottom;
    /**
     * Screen height and width are in pixels. req is 40% of the width and serves as the sliding
     * menu's behind offset.
     */
    public int height, width, req;
    public Button btn_menu;
    public Button btn_share;
    public ImageView iv_back, iv_settings;
    public SlidingMenu slidingMenu;
    public LinearLayout layout_facebook;
    /**
     * Set to true just before posting to the wall from the Facebook item.
     */
    public boolean isMyWall = true;
    public boolean canPresentShareDialog;

    public ImageView img_logo;
    public RelativeLayout rltopl;
    public RelativeLayout rlbday, rlanvrsry;
    public LayoutInflater inflater;
    public PopupWindow popupWindow;
    FrameLayout FlashBarLayout;

    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        amazonADHandler = new Handler();
        // Binding has to follow setContentView(R.layout.base), because findViewById returns null
        // before the layout exists.
        initializeControls();

        inflater = getLayoutInflater();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // The height is published in a static field so other classes can read it without their own
        // display metrics.
        Appconstants.DEVICE_HEIGHT = height;

        // For example, a 1080 px wide screen gives 432, so 432 px of content stays visible beside
        // an open menu.
        req = (int) (width * 0.4);

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        // TOUCHMODE_NONE disables swiping, so the menus open only through btn_menu and btn_share.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setShadowWidth(5);
        slidingMenu.setBehindOffset(req);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.layout_options_menu);
        slidingMenu.setSecondaryMenu(R.layout.menu_right);
        // The Facebook item lives in the right-hand (secondary) menu, so it is looked up there
        // rather than in the activity layout.
        layout_facebook = (LinearLayout) slidingMenu.getSecondaryMenu().findViewById(R.id.layout_facebook);

        slidingMenu.setOnOpenListener(new OnOpenListener() {

            @Override
            public void onOpen() {
                // When no view has focus, getCurrentFocus() returns null, and the exception is
                // swallowed so opening the menu never crashes.
                try {
                    if (new NetworkCalls(BaseActivity.this).isNetworkAvalable()) {
                        InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } else
                        showToast(getResources().getString(R.string.text_no_network_available));
                } catch (Exception otherEX) {
                }

            }
        });

        slidingMenu.setSecondaryOnOpenListner(new OnOpenListener() {

            @Override
            public void onOpen() {

                try {
                    if (new NetworkCalls(BaseActivity.this).isNetworkAvalable()) {
                        InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } else
                        showToast(getResources().getString(R.string.text_no_network_available));
                } catch (Exception otherEX) {
                }
            }
        });

        // The ad container is bound a second time here. The click only logs a SELECT_CONTENT
        // analytics event.
        ad_viewcontainer1 = (LinearLayout) findViewById(R.id.ad_viewcontainer);
        ad_viewcontainer1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap on Ads Android New Changes");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });


        btn_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle() opens or closes the left (primary) menu, while btn_share below opens
                // the right one.
                slidingMenu.toggle();
            }
        });

        btn_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                slidingMenu.showSecondaryMenu();
            }
        });

        layout_facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                isMyWall = true;
                // The menu is closed before the analytics events are logged and CommonHelper posts
                // to the wall.
                slidingMenu.toggle();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap  fb icon Android New Changes");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                FlurryAgent.logEvent("Tap  fb icon");
                CommonHelper.getInstance().postToWallNew(BaseActivity.this);
            }
        });
        // initialize() runs before the settings, back, birthday and anniversary listeners are
        // attached, so any listener a subclass sets on those views here is replaced by the ones
        // below.
        initialize();


        iv_settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new popup is inflated on every tap; the local popupWindow shadows the field of
                // the same name, which stays unset.
                View container = inflater.inflate(R.layout.settings_popup, null);
                final PopupWindow popupWindow = new PopupWindow(container, LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // The popup takes no focus and dismisses on an outside touch. The background
                // drawable is what lets outside touches reach it on older platform versions.
                popupWindow.setFocusable(false);
                popupWindow.setOutsideTouchable(true);
                LinearLayout layout_set_bday_alarm = (LinearLayout) container.findViewById(R.id.layout_set_bday_alarm);
                LinearLayout layout_set_anversary_alarm = (LinearLayout) container.findViewById(R.id.layout_set_anvrsry_alarm);
                LinearLayout layout_sync_with_facebook = (LinearLayout) container.findViewById(R.id.layout_sync_with_facebook);

                // Each of the three items only dismisses the popup.
                layout_set_bday_alarm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popupWindow.dismiss();
                    }
                });

                layout_set_anversary_alarm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popupWindow.dismiss();
                    }
                });

                layout_sync_with_facebook.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popupWindow.dismiss();
                    }
                });

                // The y offset is the bottom bar's height plus the ad container's height, read at
                // tap time. For example, 120 px and 150 px place the popup 270 px above the
                // bottom-right corner.
                popupWindow.showAtLocation(llbasebottom, Gravity.BOTTOM | Gravity.RIGHT, 0, llbasebottom.getHeight() + ad_viewcontainer1.getHeight());
            }
        });

        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        rlbday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The "Check" extra tells FriendsDetailsListActivity which list to show; rlanvrsry
                // below passes "Anniversary".
                Intent birthday = new Intent(BaseActivity.this, FriendsDetailsListActivity.class);
                birthday.putExtra("Check", "Birthdays");
                startActivity(birthday);
            }
        });

        rlanvrsry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent anversary = new Intent(BaseActivity.this, FriendsDetailsListActivity.class);
                anversary.putExtra("Check", "Anniversary");
                startActivity(anversary);
            }
        });


    }

    public Handler getAmazonHandaler() {
        return amazonADHandler;
    }

    /**
     * Clears whatever views the ad container holds. Any exception is printed rather than thrown,
     * and the load is logged.
     */
    public void loadAdd() {


        try {


            ad_viewcontainer1.removeAllViews();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AD_SETTINGS", "Base Onloaded");
    }

    /**
     * The null check covers calls made before onCreate has created the handler.
     */
    void stopADRefreshTask() {
        if (amazonADHandler != null)
            amazonADHandler.removeCallbacks(amazonADrefresher);
    }

    Runnable amazonADrefresher = new Runnable() {

        public void run() {

            if (!(CommonHelper.return3MonthsPurchaseStatus(BaseActivity.this))) {
                if (!(CommonHelper.return12MonthsPurchaseStatus(BaseActivity.this))) {
                }
            }
        }
    };

    public void show_dfp_ad() {
        // Builds a native AdLoader with default options and starts a single request; neither the
        // loaded-ad nor the failure callback acts on the result.
        AdLoader adLoader = new AdLoader.Builder(this, "YOUR_AD_UNIT_ID")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void initializeControls() {

        llbasemiddle = findViewById(R.id.llbasemiddle);

        // The ad container is also bound here, so it is available before the click listener is
        // attached in onCreate.
        ad_viewcontainer1 = findViewById(R.id.ad_viewcontainer);
        llbasebottom = findViewById(R.id.llbasebottom);
        btn_menu = findViewById(R.id.btn_menu);
        img_logo = findViewById(R.id.img_logo);
        btn_share = findViewById(R.id.btn_share);
        rltopl = findViewById(R.id.top);
        iv_back = findViewById(R.id.iv_back);

        iv_settings = findViewById(R.id.iv_settings);
        rlbday = findViewById(R.id.rlbday);
        rlanvrsry = findViewById(R.id.rlanvrsry);

        FlashBarLayout = findViewById(R.id.FlashBarLayout);
        // The top bar routes its clicks to this activity's own onClick, which hides the keyboard.
        rltopl.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This pairs with onEndSession in onStop, so every visible period of the screen is one
        // Flurry session.
        FlurryAgent.onStartSession(this, CommonHelper.Flurry_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (new NetworkCalls(this).isNetworkAvalable()) {
            if (!(CommonHelper.return3MonthsPurchaseStatus(BaseActivity.this))) {
                if (!(CommonHelper.return12MonthsPurchaseStatus(BaseActivity.this))) {
                }
            }
        }
        // bringToFront raises the ad container above its sibling views in their shared parent.
        if (ad_viewcontainer1 != null) {
            ad_viewcontainer1.bringToFront();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Queued refresher runs are removed so nothing fires while the screen is paused.
        stopADRefreshTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Only taps on the top bar are handled. Using the decor view's token hides the keyboard
        // even when no view has focus.
        if (v == rltopl) {

            InputMethodManager inputManager = (InputMethodManager)
                    getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Called exactly once from onCreate after the menus are configured, so subclass code here can
     * use the bound views and slidingMenu.
     */
    abstract public void initialize();

    /**
     * Shows the custom_toast layout with the message as a long, centred toast. showToastGreen
     * below does the same with the green layout.
     */
    public void showToast(String msgToShow) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.DateValidationToastLinear));
        TextView DateValidationToastText = (TextView) layout.findViewById(R.id.DateValidationToastText);
        DateValidationToastText.setText(msgToShow);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    public void showToastGreen(String msgToShow) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_green, (ViewGroup) findViewById(R.id.DateValidationToastLinear));
        TextView DateValidationToastText = (TextView) layout.findViewById(R.id.DateValidationToastText);
        DateValidationToastText.setText(msgToShow);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    public void alertForAccessFacebook() {
    }

}
