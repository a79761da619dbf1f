/*
 * Shows a preview of a filled-in e-card (recipient, message, sender, card image or animated GIF,
 * optional video) and sends it. initialize() copies the intent extras into static form fields,
 * builds the screen, then calls getViewIds(), which fills the preview and starts either the web
 * view load or the image download. The send button saves the sender to preferences and opens
 * termsPopUp(). Accepting the dialog sets the ne/re/nl/tou flags and runs SendAsyncTask, which
 * posts everything with ViewAndSendActivity's shared recipient list, then opens ThanksActivity or
 * closes. The screen also carries the shared search box, side menu and a banner ad.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CategoryKeeperClass;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.GetCardSendDetailsDataClass;
import com.g123.activity.helper.HandleClickEventsForMenu;
import com.g123.activity.helper.HandlingClickEvents;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.ShareHelper;
import com.g123.activity.helper.SideMenuHelper;
import com.g123.util.Alert;
import com.g123.util.Constant;
import com.g123.util.ImgUtils;
import com.g123.webservice.ConnectionForPostData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serves as click listener for the preview, search and logo buttons and as key listener for the
 * search field. inflater, llbasemiddle, slidingMenu and img_logo are not declared here and come
 * from BaseActivity.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener,
		View.OnKeyListener {

	private boolean open = false;

	View menu, menu_right, app;

	Button btn_search, btn_cancel;

	WebView webView;

	EditText edit_search;

	ImageView cardImage;

	Button editEcard, sendEcard, playVideo;

	/**
	 * These form values are static and are overwritten on every initialize(). SendAsyncTask reads
	 * them when it posts, so they hold the values of the most recently created preview.
	 */
	private static String SENDER_NAME = "";

	private static String SENDER_EMAIL = "";

	private static String RECEIVER_NAME = "";

	private static String RECEIVER_EMAIL = "";

	private static String DELIVERY_DATE = "";

	private static String NOTIFY = "";

	private static String CARD_ID = "";

	private static String MESSAGE = "";

	/**
	 * A value containing ".gif" is shown in the web view. Any other value is downloaded as a
	 * bitmap by DownloadImage.
	 */
	private static String CARD_URL = "";

	/**
	 * An empty value makes the play button invisible. A value containing "youtube" is opened with
	 * ACTION_VIEW, and any other value goes to VideoPlayActivity.
	 */
	private static String VIDEO_URL = "";

	TextView text_to, text_message, text_from;

	/**
	 * Shared by both tasks and the web view client. Each task creates a new dialog in
	 * onPreExecute, so the field refers only to the latest one.
	 */
	Dialog customDialogProgress;

	/**
	 * Raw reply of the send request. It is written on the worker thread and parsed in
	 * onPostExecute, then reset to empty. It keeps its previous value when the post throws.
	 */
	static String response = "";

	HandleClickEventsForMenu handleClickEventsForMenu;

	ArrayList<GetCardSendDetailsDataClass> getCardSendDetailsArrList;

	CategoryKeeperClass categoryKeeperClass;

	LinearLayout layout_to_move;

	RelativeLayout rlpreview;

	/**
	 * Set back to true by maintainClickableState after a 500 ms delay.
	 */
	boolean clickable = true;

	HandlingClickEvents handlingClickEvents;

	private static String TITLE = "";

	SharedPreferences pref;

	SharedPreferences.Editor editor;

	/**
	 * ne, re, nl and tou hold "1" or "0". They are set from the notification_email,
	 * reminder_event, newsletter_offers and terms_of_use checkboxes when the dialog is accepted,
	 * then posted and passed on to ThanksActivity.
	 */
	String ne = "";

	String re = "";

	String nl = "";

	String tou = "";

	ScrollView mScrollView;

	AdView mAdView;

	/**
	 * Created in initialize(). stopADRefreshTask uses it to remove pending amazonADrefresher runs.
	 */
	private Handler amazonADHandler;

	/**
	 * Posts the card under a non-cancelable progress dialog, then routes the result. The strings
	 * given to execute() are never read; every value comes from the outer fields.
	 */
	private class SendAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			customDialogProgress = new Dialog(PreviewActivity.this,
					R.style.DialogTheme);
			customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialogProgress
					.setContentView(R.layout.layout_custom_dialog_progress);
			customDialogProgress.setCancelable(false);
			customDialogProgress.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				// Gives this pool thread a Looper. AsyncTask reuses threads, so a later prepare on
				// the same thread throws, and the catch only logs it.
				Looper.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// Sends the card fields, the selected country, the whole recipient list and the
				// four consent flags. On any exception, response keeps its old value and a
				// no-network toast is requested.
				response = ConnectionForPostData.postJson(CARD_ID,
						DELIVERY_DATE, NOTIFY,
						Constant.CountryListUtils.COUNTRY_ID_SELECTED,
						SENDER_NAME, SENDER_EMAIL, MESSAGE,
						ViewAndSendActivity.receiverDetailsArrList, ne, re, nl, tou,
						"https://api.cardsite.example/mobile_api/thank?devicetype=android");

			} catch (Exception e) {
				e.printStackTrace();
				showToast(getResources().getString(
						R.string.text_no_network_available));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Taken before the list is copied and cleared below, so the receiver label counts
			// every recipient.
			int sizeOfList = ViewAndSendActivity.receiverDetailsArrList.size();

			// Moves each recipient into receiverDetailsArrList_thanks before the source list is
			// cleared. The same array objects are added; they are not copied.
			ViewAndSendActivity.receiverDetailsArrList_thanks.clear();
			for (int i = 0; i < ViewAndSendActivity.receiverDetailsArrList.size(); i++) {
				String[] re = ViewAndSendActivity.receiverDetailsArrList.get(i);
				ViewAndSendActivity.receiverDetailsArrList_thanks.add(re);
			}

			// The first element of each recipient array is used as the name. Example: recipients "
			// Ann " and "Bob" give "Ann and Others"; a single " Ann " gives "Ann".
			String[] firstReceiver = ViewAndSendActivity.receiverDetailsArrList.get(0);
			String receiverNames = "";
			if (sizeOfList > 1) {
				receiverNames = firstReceiver[0].trim() + " and Others";

			} else {
				receiverNames = firstReceiver[0].trim();

			}

			customDialogProgress.dismiss();

			// Cleared on every outcome, so ViewAndSendActivity holds no recipients after this
			// send.
			ViewAndSendActivity.receiverDetailsArrList.clear();

			String errorStatus = "";
			String displayErrorMsg = "";
			String card_url = "";
			// Only the first parsed entry is used. The parser returns none when no reply came (the
			// no-network toast is shown): back to the form then, as on a refused card.
			getCardSendDetailsArrList = JsonParser
					.parseGetCardSendDetailsJson(response);
			if (getCardSendDetailsArrList.isEmpty()) {
				PreviewActivity.this.finish();
				ViewAndSendActivity.response_send_error = true;
				return;
			}

			errorStatus = getCardSendDetailsArrList.get(0).getError();
			displayErrorMsg = getCardSendDetailsArrList.get(0)
					.getDisplay_message();

			// On any status but "No" ("Yes", empty, missing or unexpected) the server message is
			// shown and this screen closes. The flag tells ViewAndSendActivity that the send failed.
			if (!errorStatus.equalsIgnoreCase("No")) {
				showToast(displayErrorMsg);
				PreviewActivity.this.finish();
				ViewAndSendActivity.response_send_error = true;
			} else {
				// The chosen country is cleared only after a successful send.
				Constant.CountryListUtils.COUNTRY_ID_SELECTED = "";
				card_url = getCardSendDetailsArrList.get(0).getCardurl();

				// Passes the server message, returned card URL, sender, combined receiver label,
				// previewed receiver email, image URL, card id, title, a fixed send type and the
				// consent flags.
				Intent i = new Intent(PreviewActivity.this,
						ThanksActivity.class);
				i.putExtra("DisplayMsg", displayErrorMsg);
				i.putExtra("cardUrl", card_url);
				i.putExtra("senderNameForThanks", SENDER_NAME);
				i.putExtra("senderEmailForThanks", SENDER_EMAIL);
				i.putExtra("receiverNameForThanks", receiverNames);
				i.putExtra("receiverEmailForThanks", RECEIVER_EMAIL);
				i.putExtra("cardImgUrlForThanks", CARD_URL);
				i.putExtra("cardIdForThanks", CARD_ID);
				i.putExtra("title", TITLE);
				i.putExtra("send_type", "email_");
				i.putExtra("ne", ne);
				i.putExtra("re", re);
				i.putExtra("nl", nl);
				i.putExtra("tou", tou);
				startActivity(i);

				PreviewActivity.this.finish();

			}
			// Reset so a later send never parses this reply.
			response = "";
		}

	}

	/**
	 * Downloads the bitmap for a non-GIF card URL under the progress dialog. It then shows the
	 * image and scrolls the preview 75 pixels down.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			customDialogProgress = new Dialog(PreviewActivity.this,
					R.style.DialogTheme);
			customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialogProgress
					.setContentView(R.layout.layout_custom_dialog_progress);
			customDialogProgress.setCancelable(false);
			customDialogProgress.show();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// params[0] is the CARD_URL passed by getViewIds.
			return ImgUtils.getBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			cardImage.setImageBitmap(result);
			customDialogProgress.dismiss();
			mScrollView.smoothScrollTo(0, 75);
		}

	}

	/**
	 * The 12-month status is checked only when the 3-month check returns false.
	 */
	Runnable amazonADrefresher = new Runnable() {

		@Override
		public void run() {
			if (!CommonHelper.return3MonthsPurchaseStatus(PreviewActivity.this)) {
				CommonHelper.return12MonthsPurchaseStatus(PreviewActivity.this);
			}
		}
	};

	/**
	 * Called from onPause. It does nothing until initialize() has created the handler.
	 */
	@Override
	void stopADRefreshTask() {
		if (amazonADHandler != null) {
			amazonADHandler.removeCallbacks(amazonADrefresher);
		}
	}

	/**
	 * Builds the screen inside the base layout. It registers on the shared activity stack, sets up
	 * the banner, copies the extras into the static fields, and wires search, share and side menu.
	 * getViewIds() runs last because it reads the fields set here.
	 */
	@Override
	public void initialize() {

		rlpreview = (RelativeLayout) inflater.inflate(R.layout.activity_preview,
				null);
		llbasemiddle.addView(rlpreview);

		CommonHelper.getInstance().addToActivityStack(this);

		CommonHelper.LAST_CATEGORY = -1;

		// The completion listener is empty. The ad request below is issued at once, without
		// waiting for initialization to finish.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		mAdView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The banner shows only when both purchase checks return false. Either purchase hides it,
		// and the listener below also hides it when a load fails.
		if (!CommonHelper.return3MonthsPurchaseStatus(PreviewActivity.this) &&
				!CommonHelper.return12MonthsPurchaseStatus(PreviewActivity.this))
			mAdView.setVisibility(View.VISIBLE);
		else
			mAdView.setVisibility(View.GONE);

		// Only onAdFailedToLoad adds behaviour; the other overrides just call super.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				PreviewActivity.this.mAdView.setVisibility(View.GONE);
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

		amazonADHandler = new Handler();

		// getStringExtra returns null for a missing key, and that null is stored as is.
		Intent intent = getIntent();
		SENDER_NAME = intent.getStringExtra("sender_name");
		SENDER_EMAIL = intent.getStringExtra("sender_email");

		RECEIVER_NAME = intent.getStringExtra("receiver_name");
		RECEIVER_EMAIL = intent.getStringExtra("receiver_email");

		DELIVERY_DATE = intent.getStringExtra("delivery_date");
		NOTIFY = intent.getStringExtra("notify");
		CARD_ID = intent.getStringExtra("card_id");
		CARD_URL = intent.getStringExtra("card_url_preview");
		VIDEO_URL = intent.getStringExtra("card_video_preview");
		MESSAGE = intent.getStringExtra("message");

		TITLE = intent.getStringExtra("title");

		handlingClickEvents = new HandlingClickEvents(this);

		edit_search = rlpreview.findViewById(R.id.edit_search);
		edit_search.setOnKeyListener(PreviewActivity.this);
		edit_search.setHint(Html.fromHtml("<small>Search ecards</small>"));
		btn_search = rlpreview.findViewById(R.id.btn_search);
		btn_cancel = rlpreview.findViewById(R.id.btn_cancel);
		btn_search.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// A failure here is only logged, and setup continues without it.
		try {
			categoryKeeperClass = new CategoryKeeperClass(PreviewActivity.this,
					handlingClickEvents);
		} catch (Exception e) {
			e.printStackTrace();
		}
		layout_to_move = rlpreview.findViewById(R.id.layout_to_move);

		((TextView) findViewById(R.id.header_txt)).setText("Preview");

		// app is the same view as layout_to_move. app and menu are given to ShareHelper and the
		// side-menu handlers together with slidingMenu.
		app = rlpreview.findViewById(R.id.layout_to_move);
		menu = rlpreview.findViewById(R.id.menu);
		new ShareHelper(PreviewActivity.this, CommonHelper.shareText,
				CommonHelper.shareUrl, CommonHelper.shareImage,
				app, menu, slidingMenu);
		menu_right = rlpreview.findViewById(R.id.menu_right);

		// initialize SIDE MENU Handlers
		handleClickEventsForMenu = new HandleClickEventsForMenu(
				PreviewActivity.this, app, menu, slidingMenu);

		// initialize SIDE MENU
		new SideMenuHelper(handleClickEventsForMenu, PreviewActivity.this);

		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// The clear button is visible only while the box holds any text, spaces included.
				if (edit_search.getText().toString().length() > 0) {
					btn_cancel.setVisibility(View.VISIBLE);
				} else {
					btn_cancel.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// On the keyboard search action, a non-blank query opens CategoryActivityNew in search
		// mode with the raw, untrimmed text as CategoryId. Blank input still consumes the action
		// but does nothing.
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					FlurryAgent.logEvent("Search Tap Go");

					if (edit_search.getText().toString().trim().length() > 0) {

						Intent intent = new Intent(PreviewActivity.this,
								CategoryActivityNew.class);
						intent.putExtra("CategoryId", edit_search.getText()
								.toString());
						intent.putExtra(
								"URL",
								"https://api.cardsite.example/mobile_api/search_subcats?devicetype=android");
						intent.putExtra("SEARCH", true);
						intent.putExtra("MENU_OPTION", false);
						edit_search.setText("");

						// Close every activity above the home screen before showing results
						CommonHelper cmnhelper = CommonHelper.getInstance();
						int size = cmnhelper.getActivityStack().size();

						// Runs size times and always looks at the current top. Each non-home entry
						// found there is removed and finished.
						for (int i = 0; i < size; i++) {
							Activity intermediatActivity = cmnhelper
									.getActivityStack().get(
											cmnhelper.getActivityStack().size() - 1);

							if (!(intermediatActivity instanceof HomeActivity)) {
								cmnhelper.getActivityStack().remove(
										cmnhelper.getActivityStack().size() - 1);
								intermediatActivity.finish();

							}
						}
						startActivity(intent);

					}
					return true;
				}

				return false;
			}
		});

		// Applies the shared background only when one has been stored.
		if (CommonHelper.bd != null)
			layout_to_move.setBackgroundDrawable(CommonHelper.bd);

		getViewIds();
	}

	/**
	 * Fills the preview from the static fields: the preferences editor, the buttons, and the
	 * recipient, message and sender text. It then sets the play button's visibility and starts the
	 * GIF or still-image load.
	 */
	private void getViewIds() {

		// Sender details are saved in this private preferences file when the send button is
		// pressed.
		pref = getApplicationContext()
				.getSharedPreferences("com.g123", MODE_PRIVATE);
		editor = pref.edit();

		editEcard = rlpreview.findViewById(R.id.EditEcard_PreviewScreen);
		editEcard.setOnClickListener(PreviewActivity.this);

		sendEcard = rlpreview.findViewById(R.id.SendEcard_PreviewScreen);
		sendEcard.setOnClickListener(PreviewActivity.this);

		playVideo = rlpreview.findViewById(R.id.PlayVideo_PreviewScreen);
		playVideo.setOnClickListener(PreviewActivity.this);

		cardImage = rlpreview.findViewById(R.id.CardImg_PreviewScreen);

		text_to = rlpreview.findViewById(R.id.Text_To_PreviewScreen);
		text_to.setText(RECEIVER_NAME);

		text_message = rlpreview.findViewById(R.id.Text_Message_PreviewScreen);
		text_message.setText(MESSAGE);

		text_from = rlpreview.findViewById(R.id.Text_From_PreviewScreen);
		text_from.setText(SENDER_NAME);

		// Uses INVISIBLE, so the button keeps its place in the layout.
		if (VIDEO_URL.equalsIgnoreCase("")) {
			playVideo.setVisibility(View.INVISIBLE);
		} else {
			playVideo.setVisibility(View.VISIBLE);
		}
		webView = rlpreview.findViewById(R.id.gifShowView);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled, and overview mode with a wide viewport fits the page to the view
		// width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		// When the page finishes, the placeholder image is hidden and any progress dialog still
		// showing is dismissed.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				cardImage.setVisibility(View.INVISIBLE);

				if (customDialogProgress != null) {

					if (customDialogProgress.isShowing()) {

						customDialogProgress.dismiss();

					}
				}

			}

		});

		mScrollView = (ScrollView) rlpreview
				.findViewById(R.id.ScrollView_PreviewScreen);

		// Substring test. Example: ".../card.gif" shows the loading placeholder and then loads the
		// web view, while ".../card.jpg" goes through DownloadImage.
		if (CARD_URL.contains(".gif")) {
			cardImage.setImageResource(R.drawable.card_loading_img);

			webView.loadUrl(CARD_URL);
		} else {
			new DownloadImage().execute(CARD_URL);
		}
	}

	/**
	 * Preview buttons are routed by view id in the switch. The search buttons and the logo are
	 * then checked by reference, and both checks run on every click.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.EditEcard_PreviewScreen:
				// Drops the last entry of the shared recipient list before returning to the form,
				// as onBackPressed does. The list must be non-empty, or remove throws.
				ViewAndSendActivity.receiverDetailsArrList
						.remove(ViewAndSendActivity.receiverDetailsArrList.size() - 1);
				finish();
				break;

			case R.id.SendEcard_PreviewScreen:
				// commit() writes synchronously before the dialog opens, so the sender is saved
				// even if the send is never accepted.
				editor.putString("sender_name", SENDER_NAME);
				editor.putString("sender_email", SENDER_EMAIL);
				editor.commit();
				termsPopUp();
				break;

			case R.id.PlayVideo_PreviewScreen:
				if (VIDEO_URL.equalsIgnoreCase("")) {
					Alert.display(PreviewActivity.this,
							"No Video Available Now");
				} else {
					// Any URL containing "youtube" goes to an external viewer, and other URLs play
					// in VideoPlayActivity.
					if (VIDEO_URL.contains("youtube")) {
						Intent aIntent = new Intent(Intent.ACTION_VIEW);
						aIntent.setData(Uri.parse(VIDEO_URL));
						startActivity(aIntent);
					} else {
						Intent video = new Intent(PreviewActivity.this,
								VideoPlayActivity.class);
						video.putExtra("video_url_viewnsend", VIDEO_URL);
						startActivity(video);
					}
				}

				break;

		}
		if (v == btn_cancel) {

			// Emptying the box also hides this button through the text watcher.
			edit_search.setText("");

		} else if (v == btn_search) {
			FlurryAgent.logEvent("Search Tap Go");
			if (edit_search.getText().toString().trim().length() > 0) {

				Intent intent = new Intent(PreviewActivity.this,
						CategoryActivityNew.class);
				intent.putExtra("CategoryId", edit_search.getText().toString());
				intent.putExtra(
						"URL",
						"https://api.cardsite.example/mobile_api/search_subcats?devicetype=android");
				intent.putExtra("SEARCH", true);
				intent.putExtra("MENU_OPTION", false);
				edit_search.setText("");

				CommonHelper cmnhelper = CommonHelper.getInstance();
				int size = cmnhelper.getActivityStack().size();

				for (int i = 0; i < size; i++) {
					Activity intermediatActivity = cmnhelper
							.getActivityStack().get(
									cmnhelper.getActivityStack().size() - 1);

					if (!(intermediatActivity instanceof HomeActivity)) {
						cmnhelper.getActivityStack().remove(
								cmnhelper.getActivityStack().size() - 1);
						intermediatActivity.finish();
					}
				}

				startActivity(intent);

			}

		}

		if (v == img_logo) {

			// The flag is cleared here, so further logo taps are ignored until it is set true
			// again. Every stacked activity is finished and removed, then the tab screen is
			// started by its action string.
			if (CommonHelper.imglogoClick) {
				CommonHelper.imglogoClick = false;

				CommonHelper cmnhelper = CommonHelper.getInstance();
				int size = cmnhelper.getActivityStack().size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						Activity intermediatActivity = cmnhelper
								.getActivityStack().get(
										cmnhelper.getActivityStack().size() - 1);
						intermediatActivity.finish();
						cmnhelper.getActivityStack().remove(
								cmnhelper.getActivityStack().size() - 1);
					}
				}

				startActivity(new Intent(
						"com.app.greetings123.activity.GreetingsTabActivity"));
				finish();
				System.gc();
				CommonHelper.maintainClickableStateForImagelogoclick();
			}

		}
	}

	/**
	 * Removes the last shared recipient, like the edit button. It expects a non-empty list.
	 */
	@Override
	public void onBackPressed() {

		ViewAndSendActivity.receiverDetailsArrList
				.remove(ViewAndSendActivity.receiverDetailsArrList.size() - 1);
		super.onBackPressed();

	}

	/**
	 * Each time the screen returns, it re-enables search and resets the shared menu-open flags.
	 * This is skipped until initialize() has set edit_search.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		FlurryAgent.logEvent("Preview Card");

		if (edit_search != null) {
			edit_search.setEnabled(true);
			CommonHelper.menuOut = false;
			CommonHelper.menuOutRight = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		stopADRefreshTask();

	}

	/**
	 * The loop always inspects the current top. Only top entries that are PreviewActivity
	 * instances are removed; once another activity is on top, the remaining passes change nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonHelper cmnhelper = CommonHelper.getInstance();
		int length = cmnhelper.getActivityStack().size();

		for (int i = 0; i < length; i++) {
			Activity intermediatActivity = cmnhelper.getActivityStack().get(
					cmnhelper.getActivityStack().size() - 1);
			if (intermediatActivity instanceof PreviewActivity) {

				cmnhelper.getActivityStack().remove(
						cmnhelper.getActivityStack().size() - 1);
			}
		}

	}

	/**
	 * Enter on key-down opens search results with the current text, even empty. Unlike the other
	 * search paths, it does not finish stacked activities.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			Intent intent = new Intent(PreviewActivity.this,
					CategoryActivityNew.class);
			intent.putExtra("CategoryId", edit_search.getText().toString());
			intent.putExtra(
					"URL",
					"https://api.cardsite.example/mobile_api/search_subcats?devicetype=android");
			intent.putExtra("SEARCH", true);
			intent.putExtra("MENU_OPTION", false);
			edit_search.setText("");
			startActivity(intent);
			return true;

		}
		return false;

	}

	/**
	 * The Handler binds to the calling thread's looper, so the flag is reset on that thread after
	 * 500 ms.
	 */
	public void maintainClickableState() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				clickable = true;

			}
		}, 500);
	}

	/**
	 * Only writes a debug log entry.
	 */
	@Override
	public void loadAdd() {

		Log.d("AD_SETTINGS", "Preview LoadAdd");
	}

	@Override
	public void show_dfp_ad() {
	}

	/**
	 * Builds the consent dialog. A recipient country found in CommonHelper.EUC shows the
	 * notification_email box and requires it plus terms. Any other country hides that box,
	 * pre-ticks reminder, newsletter and terms, and requires only terms.
	 */
	public void termsPopUp() {

		List<String> listNe = Arrays.asList(CommonHelper.EUC);
		List<String> listRep = Arrays.asList(CommonHelper.REMINDER_EXCLUDED_CATEGORIES);

		final String countryTy;

		// Compared in lower case with Locale.US. Example: a value "XY" is looked up as "xy".
		if (listNe.contains(CommonHelper.SEND_TO_SOMEONEELSE_COUNTRY.toLowerCase(Locale.US))) {
			countryTy = "EUC";
		} else {
			countryTy = "NONEUC";
		}

		final Dialog dialog = new Dialog(PreviewActivity.this,
				android.R.style.Animation_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				R.color.transparent_black_card_popup);
		dialog.setContentView(R.layout.termspopup);

		final CheckBox notification_email = dialog
				.findViewById(R.id.notification_email);
		final TextView ne_error = dialog.findViewById(R.id.ne_error);
		final CheckBox reminder_event = dialog.findViewById(R.id.reminder_event);

		final CheckBox newsletter_offers = dialog
				.findViewById(R.id.newsletter_offers);
		final CheckBox terms_of_use = dialog.findViewById(R.id.terms_of_use);
		final TextView tou_error = dialog.findViewById(R.id.tou_error);
		final TextView termsLink = dialog.findViewById(R.id.terms_of_use_link);
		final TextView privacyLink = dialog
				.findViewById(R.id.privacy_policy_link);

		Button accept = (Button) dialog.findViewById(R.id.accept);
		Button close = (Button) dialog.findViewById(R.id.close);

		if (listNe.contains(CommonHelper.SEND_TO_SOMEONEELSE_COUNTRY.toLowerCase(Locale.US))) {
			reminder_event.setText(R.string.reminder_event_casl_text);
			newsletter_offers.setText(R.string.newsletter_offers_casl_text);
		} else {
			notification_email.setVisibility(LinearLayout.GONE);
			reminder_event.setText(R.string.reminder_event_text);
			newsletter_offers.setText(R.string.newsletter_offers_text);
			reminder_event.setChecked(true);
			newsletter_offers.setChecked(true);
			terms_of_use.setChecked(true);
		}

		// Exact, case-sensitive match on the category name. A match unticks and hides the reminder
		// box, so re is sent as "0".
		if (listRep.contains(CommonHelper.catname)) {
			reminder_event.setChecked(false);
			reminder_event.setVisibility(LinearLayout.GONE);

		}

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		// Back dismisses the dialog. Returning false still lets default key handling run.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});

		// The terms error text stays visible only while terms are unticked.
		terms_of_use
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							tou_error.setVisibility(LinearLayout.GONE);
						} else
							tou_error.setVisibility(LinearLayout.VISIBLE);

					}
				});

		notification_email
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							ne_error.setVisibility(LinearLayout.GONE);
						} else
							ne_error.setVisibility(LinearLayout.VISIBLE);
					}
				});

		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Example: for a NONEUC country ne is "1" even though the box is hidden and
				// unticked. For an EUC country it follows the box.
				if (notification_email.isChecked()) {
					ne = "1";
				} else if (countryTy.equals("NONEUC")) {
					ne = "1";

				} else {
					ne = "0";
				}

				if (reminder_event.isChecked()) {
					re = "1";
				} else {
					re = "0";
				}

				if (newsletter_offers.isChecked()) {
					nl = "1";
				} else {
					nl = "0";
				}

				if (terms_of_use.isChecked()) {
					tou = "1";
				} else {
					tou = "0";
				}

				// for EUC countries

				if (countryTy.equals("EUC")) {
					// Sends only when both required boxes are ticked. Otherwise each unticked box
					// shows its error and the other's error is hidden.
					if (notification_email.isChecked()
							&& terms_of_use.isChecked()) {
						ne_error.setVisibility(LinearLayout.GONE);
						tou_error.setVisibility(LinearLayout.GONE);
						new SendAsyncTask().execute(ne, re, nl, tou);
					} else if (!notification_email.isChecked()
							&& !terms_of_use.isChecked()) {
						ne_error.setVisibility(LinearLayout.VISIBLE);
						tou_error.setVisibility(LinearLayout.VISIBLE);
					} else if (notification_email.isChecked()) {
						ne_error.setVisibility(LinearLayout.GONE);
						tou_error.setVisibility(LinearLayout.VISIBLE);
					} else {
						ne_error.setVisibility(LinearLayout.VISIBLE);
						tou_error.setVisibility(LinearLayout.GONE);
					}

				} else if (countryTy.equals("NONEUC")) {

					// Only terms of use is required here, and the notification error is kept
					// hidden.
					if (terms_of_use.isChecked()) {
						ne_error.setVisibility(LinearLayout.GONE);
						tou_error.setVisibility(LinearLayout.GONE);
						new SendAsyncTask().execute(ne, re, nl, tou);
					} else {
						ne_error.setVisibility(LinearLayout.GONE);
						tou_error.setVisibility(LinearLayout.VISIBLE);
					}

				}

			}
		});

		termsLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(PreviewActivity.this,
						WebViewActivity.class);
				// Uses the first entry of CommonHelper.arrlistgetExtra, which must be non-empty.
				// The privacy link below reads the same entry.
				i.putExtra("LOAD_URL", CommonHelper.arrlistgetExtra.get(0).getTerms());
				i.putExtra("LOAD_URL_FOR", "Terms of Use");

				startActivity(i);

			}
		});

		privacyLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(PreviewActivity.this,
						WebViewActivity.class);
				i.putExtra("LOAD_URL", CommonHelper.arrlistgetExtra.get(0).getPrivacyurl());
				i.putExtra("LOAD_URL_FOR", "Privacy Policy");

				startActivity(i);

			}
		});

		dialog.show();
	}

}
