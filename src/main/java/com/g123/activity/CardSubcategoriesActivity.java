/*
 * Shows a category's subcategories as rows of swipeable card flippers, loaded page by page from a
 * JSON service, with search, a card preview dialog and favorites. initialize builds the page at
 * once, or, for a notification launch, only after LowerPaneldataTask has downloaded the category
 * list; notification launches also update birthday, anniversary and event badge counts from shared
 * preferences and the local database. downloadGetCardCategoriesJson fetches a page on a background
 * thread into arrGetCardList and then messages handler, which shows the result and calls
 * addDynamicViews to append one flipper per subcategory. Scrolling to the bottom requests the next
 * page while card_call and totalPageCount allow it. Tapping a card runs GetCardDetailsAsync, whose
 * dialog offers video playback, sending and adding to favorites.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CardsDataClass;
import com.g123.activity.helper.CategoryKeeperClass;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.GetCardDetailsDataClass;
import com.g123.activity.helper.GetCardListDataClass;
import com.g123.activity.helper.GetCategoriesDataClass;
import com.g123.activity.helper.HandleClickEventsForMenu;
import com.g123.activity.helper.HandlingClickEvents;
import com.g123.activity.helper.ImageLoader;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.activity.helper.ShareHelper;
import com.g123.activity.helper.SideMenuHelper;
import com.g123.activity.helper.SubcategoriesDataClass;
import com.g123.custominterfaces.ViewNSendCardInterface;
import com.g123.db.DBAdapter;
import com.g123.util.DateValidation;
import com.g123.util.ImgUtils;
import com.g123.util.VerticalScrollView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the search, cancel, header and background views, and as the
 * VerticalScrollView's listener so that scrolling to the bottom can drive paging.
 */
public class CardSubcategoriesActivity extends BaseActivity implements View.OnKeyListener, View.OnClickListener, ScrollViewListener {
	
	RelativeLayout l_searchbox;
	RelativeLayout llCardSubcategories;
	RelativeLayout layout_to_move;
	public ImageView CardImage_ViewNSendScreen;
	VerticalScrollView scrollView;
	/**
	 * Holds the parsed result of the latest page request. The handler reads only element 0, which
	 * carries the share data, the total page count and that page's subcategories. The download
	 * thread replaces it on success and clears it on each error.
	 */
	ArrayList<GetCardListDataClass> arrGetCardList;
	CategoryKeeperClass categoryKeeperClass;
	HandlingClickEvents handlingClickEvents;
	Dialog customDialogProgress;
	/**
	 * Category id while browsing. Once a search runs it holds the search text instead, which the
	 * download URL-encodes as searchtext. An empty value skips the cached thumbnail lookup.
	 */
	String categoryId = "";
	String categoryIcon = "";
	/**
	 * 1-based page to request next. Only page 1 shows the progress dialog, and every new search
	 * resets it to 1. totalPageCount is parsed from the first item of each reply and caps paging.
	 */
	int pageNumber = 1;
	int totalPageCount = 0;
	private boolean open = false;
	View menu;
	View app;
	View menu_right;
	FirebaseAnalytics mFirebaseAnalytics;
	boolean menuOut = false;
	boolean menuOutRight = false;
	boolean clickable = true;
	HandleClickEventsForMenu handleClickEventsForMenu;
	public ImageLoader new_imageLoader;
	ImageView img_logo_category;
	TextView txt_sub_category_name;
	EditText edit_search;
	Button btn_search, btn_cancel;
	Bundle bundle;
	/**
	 * search and menuOptions pick the request form. search wins. Otherwise, menuOptions false
	 * appends the category id and page number to url, and menuOptions true fetches url unchanged,
	 * which also blocks scroll paging.
	 */
	boolean search = false;
	boolean menuOptions = false;
	String url = "";
	String CategoryName = "";
    String URL = "";
    /**
     * When set, a "No results" reply keeps this screen and clears the search box instead of going
     * back. The handler resets it after every reply.
     */
    public boolean fromCardList = false;

	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		// Only prints a message; nothing is released and the activity keeps running.
		System.out.println(" ---- Warning - Low Memory Splash CardSubcategory Activity - Quitting ---");

	}

	@Override
	public void onTrimMemory(int level) {
		System.out.println(" ---- Warning - Low Memory Splash CardSubcategory Activity - Quitting ---");
	}

	@Override
	public void initialize() {
		try {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			new_imageLoader = new ImageLoader(getApplicationContext());
			// Inflated with a null parent and added into the base layout's middle area, so every
			// later findViewById on llCardSubcategories searches this page.
			llCardSubcategories = (RelativeLayout) inflater.inflate(R.layout.activity_card_subcategory, null);
			llbasemiddle.addView(llCardSubcategories);
			// Registers on the shared activity stack that search, the logo and Back walk in order
			// to finish screens.
			CommonHelper.getInstance().addToActivityStack(this);
			slidingMenu.setTouchModeAbove(0);
			layout_to_move = (RelativeLayout) llCardSubcategories.findViewById(R.id.layout_to_move);
			// Reuses a shared background drawable when one has been set; otherwise the layout
			// keeps its own background.
			if (CommonHelper.bd != null) {
				layout_to_move.setBackgroundDrawable(CommonHelper.bd);
			}
			bundle = getIntent().getExtras();
			if (!bundle.containsKey("CALLEDFROMNOTIFICATION")) {
				initializeHomeWidgets();
				downloadGetCardCategoriesJson();
				// Returning here limits the badge code below to notification launches.
				return;
			} else {
				FlashBarLayout.setVisibility(View.VISIBLE);
				if (mFirebaseAnalytics != null) {
					Bundle log = new Bundle();
					log.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
					log.putString(FirebaseAnalytics.Param.ITEM_NAME, "push_notification Android New Changes");
					log.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, log);
					FlurryAgent.logEvent("push_notification");
				}
				NetworkCalls networkCalls = new NetworkCalls(CardSubcategoriesActivity.this);
				// When offline, the flash bar is hidden and a toast is shown. On this path only
				// the task's onPostExecute builds the page widgets, so without a network they are
				// never built.
				if (networkCalls.isNetworkAvalable()) {
					new LowerPaneldataTask().execute();
				} else {
					FlashBarLayout.setVisibility(View.GONE);
					showToast(getResources().getString(R.string.text_no_network_available));
				}
			}
			// Birthday and anniversary notifications carry a serialized HashMap. The FB_ID is
			// recorded once in a JSON array in preferences under birthday_click or
			// anniversary_click. The badge on tab 1 or 2 is then recomputed as today's count minus
			// the number of recorded clicks.
			if (bundle.containsKey("bdayvalues")) {
				String clickedIds = "";
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor prefsEditor = prefs.edit();
				String bday_click = prefs.getString("birthday_click", "[]");
				String anvrsry_click = prefs.getString("anniversary_click", "[]");
				HashMap bdayvalues = (HashMap) getIntent().getSerializableExtra("bdayvalues");
				// A missing type or FB_ID key throws here, outside the inner try, so the outer
				// catch shows the "No result Found" toast.
				String typestr = bdayvalues.get("type").toString();
				String FB_ID = bdayvalues.get("FB_ID").toString();
				// Any type other than "birth_" is handled as an anniversary.
				if (typestr.equals("birth_")) clickedIds = bday_click;
				else clickedIds = anvrsry_click;
				// The membership test is a substring match on the JSON text, so an id contained
				// inside another stored id also counts as already clicked.
				if (clickedIds.contains(FB_ID)) {} else {
					try {
						int barpos = 0;
						Cursor cursor_bday;
						// The id is appended and committed before the count query, so this click
						// is already subtracted from the new badge value.
						JSONArray myjsonarray = new JSONArray(clickedIds);
						myjsonarray.put(FB_ID);
						if (typestr.equals("birth_")) {
							prefsEditor.putString("birthday_click", myjsonarray.toString());
							barpos = 1;
						} else {
							prefsEditor.putString("anniversary_click", myjsonarray.toString());
							barpos = 2;
						}
						prefsEditor.commit();
						Calendar now = Calendar.getInstance();
						int month = now.get(Calendar.MONTH);
						int day = now.get(Calendar.DAY_OF_MONTH);
						// Builds the zero-padded MM/dd key for today. For example, month index 2
						// and day 3 give "03/03".
						String monthstr = "" + (month + 1);
						String daystr = "" + day;
						if ((month + 1) < 10) {
							monthstr = "0" + monthstr;
						}
						if (day < 10) {
							daystr = "0" + daystr;
						}
						String date = monthstr + "/" + daystr;
						DBAdapter dataBaseAdapter = new DBAdapter(CardSubcategoriesActivity.this);
						dataBaseAdapter.open();
						if (typestr.equals("birth_")) {
							cursor_bday = dataBaseAdapter.getTodaysBday(date);
						} else {
							cursor_bday = dataBaseAdapter.getTodaysAnnvrsry(date);
						}
						int noofbdays = 0;
						// Each row overwrites noofbdays, so only the last row's first column
						// counts. For example, a stored count of 5 with 2 recorded clicks gives 3.
						while (cursor_bday.moveToNext()) {
							noofbdays = (Integer.parseInt(cursor_bday.getString(0)) - myjsonarray.length());
						}
						// Reaches into GreetingsTabActivity's static tabHost. If that is null the
						// exception is caught and printed, and the badge keeps its previous value.
						View tabWidget = GreetingsTabActivity.tabHost.getTabWidget().getChildAt(barpos);
						TextView noOfBdays = (TextView) tabWidget.findViewById(R.id.bubblenoofbdays);
						// A zero or negative result hides the bubble but still writes the number
						// into it.
						if (noofbdays > 0) {
							noOfBdays.setVisibility(View.VISIBLE);
							noOfBdays.setText("" + noofbdays);
						} else {
							noOfBdays.setVisibility(View.GONE);
							noOfBdays.setText("" + noofbdays);
						}
						dataBaseAdapter.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Event notifications carry row_id. They follow the same pattern as above, keyed by
			// event_noti_click, with the count taken over events dated today, yesterday and the
			// day before, and the badge on tab 4.
			if (bundle.containsKey("row_id")) {
				String row_id = bundle.getString("row_id");
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor prefsEditor = prefs.edit();
				// The "[]" default makes the first click start from an empty JSON array.
				String event_noti_click = prefs.getString("event_noti_click", "[]");
				DBAdapter dataBaseAdapter = new DBAdapter(CardSubcategoriesActivity.this);
				dataBaseAdapter.open();
				// The DB is opened before the check and closed after it.
				if (event_noti_click.contains("" + row_id)) {} else {
					try {
						Cursor cursor_bday;
						JSONArray myjsonarray = new JSONArray(event_noti_click);
						myjsonarray.put("" + row_id);
						prefsEditor.putString("event_noti_click", myjsonarray.toString());
						prefsEditor.commit();
						Calendar c = Calendar.getInstance();
						// Produces yyyy-MM-dd strings. Each add of -1 moves the same Calendar back
						// one more day, so month and year boundaries are handled by Calendar.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						String formattedDate = df.format(c.getTime());
						c.add(Calendar.DATE, -1);
						String yesterdayDate = df.format(c.getTime());
						c.add(Calendar.DATE, -1);
						String beforeyesterdayDate = df.format(c.getTime());
						cursor_bday=dataBaseAdapter.getAllEventsNotis(formattedDate,yesterdayDate,beforeyesterdayDate);
						int noofbdays = 0;
						while (cursor_bday.moveToNext()) {
							noofbdays = (Integer.parseInt(cursor_bday.getString(0)) - myjsonarray.length());
						}
						cursor_bday.close();
						View tabWidget = GreetingsTabActivity.tabHost.getTabWidget().getChildAt(4);
						TextView noOfBdays = (TextView) tabWidget.findViewById(R.id.bubblenoofbdays);
						if (noofbdays > 0) {
							noOfBdays.setVisibility(View.VISIBLE);
							noOfBdays.setText("" + noofbdays);
						} else {
							noOfBdays.setVisibility(View.GONE);
							noOfBdays.setText("" + noofbdays);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dataBaseAdapter.close();
			}
		} catch (Exception e) {
			showToast("No result Found");
			System.out.println("I got Here Cardsubcategories memory error!" + e.getMessage());
		}
	}

	/**
	 * Runs only on notification launches. It refreshes the category list into the shared
	 * CommonHelper store off the main thread, then builds the page and starts the first card
	 * download on the main thread.
	 */
	class LowerPaneldataTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			String url = "https://www.cards.example/mobile_api/get_categories?devicetype=android";
			NetworkCalls networkCalls = new NetworkCalls(CardSubcategoriesActivity.this);
			String json = networkCalls.downloadJsonFromUrl(url);
			arrListgetCategories = new JsonParser().getCategoreiesDetails(json);
			CommonHelper.setArrayListgetCategoriesDataClasses(arrListgetCategories);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is normally not yet created at this point, since
			// initializeHomeWidgets creates it next; the null check keeps that case from failing.
			if (customDialogProgress != null && customDialogProgress.isShowing()) {
				customDialogProgress.dismiss();
			}
			// Order matters: initializeHomeWidgets creates the dialog, views, list and edit_search
			// that the download and the calls below use.
			initializeHomeWidgets();
			downloadGetCardCategoriesJson();
			Bundle log = new Bundle();
			log.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
			log.putString(FirebaseAnalytics.Param.ITEM_NAME, "Category Page Android New Changes");
			log.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
			// Logs the same category-page events that onResume skips for notification launches.
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, log);
			FlurryAgent.logEvent("Category Page");
			edit_search.setEnabled(true);
			CommonHelper.menuOut = false;
			CommonHelper.menuOutRight = false;
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the launch extras into fields, wires the header, search box and progress dialog, and
	 * for birthday launches replaces the header with a contact panel. It must run before any
	 * download, because the thread and the handler use the dialog, scrollView and list it creates.
	 * The scroll view starts invisible and the handler shows it once a page arrives.
	 */
	private void initializeHomeWidgets() {
		bundle = getIntent().getExtras();
		scrollView = (VerticalScrollView) llCardSubcategories.findViewById(R.id.scrollView);
		scrollView.setVisibility(View.INVISIBLE);
		scrollView.setScrollViewListener(this);
		btn_search = (Button) llCardSubcategories.findViewById(R.id.btn_search);
		btn_cancel = (Button) llCardSubcategories.findViewById(R.id.btn_cancel);
		btn_search.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		if (bundle.containsKey("CategoryId")) categoryId = bundle.getString("CategoryId");
		if (bundle.containsKey("CATEGORY_ICON")) categoryIcon = bundle.getString("CATEGORY_ICON");
		// URL, MENU_OPTION and SEARCH are read without containsKey; absent keys give null, false
		// and false.
		url = bundle.getString("URL");
		menuOptions = bundle.getBoolean("MENU_OPTION");
		search = bundle.getBoolean("SEARCH");
		img_logo_category = (ImageView) llCardSubcategories.findViewById(R.id.img_logo_category);
		txt_sub_category_name = (TextView) llCardSubcategories.findViewById(R.id.txt_sub_category_name);
		// Menu launches hide the category icon. Other launches tag the icon view with its URL and
		// load it through ImageLoader, and an empty URL leaves the image as laid out.
		if (menuOptions) {
			img_logo_category.setVisibility(View.GONE);
		} else {
			img_logo_category.setVisibility(View.VISIBLE);
			img_logo_category.setTag(categoryIcon);
			if (!categoryIcon.equals("")) new_imageLoader.DisplayImage(categoryIcon, img_logo_category);
		}
		if (bundle.containsKey("CATEGORY_NAME")) CategoryName = bundle.getString("CATEGORY_NAME");
		// Only the key's presence matters, not its value.
		if (bundle.containsKey("FROMCARDLIST")) fromCardList = true;
		txt_sub_category_name.setText(CategoryName);
		txt_sub_category_name.setOnClickListener(this);
		// Birthday launches hide the search box and header and show a contact panel filled from
		// the serialized map: the name, the age being turned with the date, and a photo.
		if (bundle.containsKey("bdayvalues")) {
			l_searchbox = (RelativeLayout) llCardSubcategories.findViewById(R.id.searchbox);
			l_searchbox.setVisibility(View.INVISIBLE);
			img_logo_category.setVisibility(View.INVISIBLE);
			txt_sub_category_name.setVisibility(View.INVISIBLE);
			// These lookups use the activity's findViewById rather than llCardSubcategories, so
			// they search every view attached to the window.
			LinearLayout ll_bday_client = (LinearLayout) findViewById(R.id.receiver_panel_bday);
			ll_bday_client.setVisibility(View.VISIBLE);
			ll_bday_client.bringToFront();
			ImageView contacts_photo = (ImageView) findViewById(R.id.contacts_photo);
			TextView contacts_name = (TextView) findViewById(R.id.contacts_name);
			TextView contacts_phone = (TextView) findViewById(R.id.contacts_birthday);
			LinearLayout cntact_list_row = (LinearLayout) findViewById(R.id.cntact_list_row);
			TextView rem_days = (TextView) findViewById(R.id.remaining_days);
			rem_days.setVisibility(View.GONE);
			HashMap bdayvalues = (HashMap) getIntent().getSerializableExtra("bdayvalues");
			contacts_name.setText(bdayvalues.get("name").toString());
			String age = bdayvalues.get("age_turning").toString();
			// If date formatting fails, the line keeps its layout text. The remain_d checks below
			// may still overwrite it.
			try {
				String dispdate = DateValidation.bday_show_format_without_day(bdayvalues.get("birthday").toString());
				String dispStr = age + " on " + dispdate;
				contacts_phone.setText(dispStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String remd = bdayvalues.get("remain_d").toString();
			// "Today" replaces the date text with the age, for example "30 Today". An empty
			// remain_d keeps the date text.
			if (remd.equals("Today")) {
				remd = age + " Today";
				contacts_phone.setText(remd);
			} else if (remd.equals("")) {} else {
				// remain_d is expected as "<word> <days>". 364 days means the day was yesterday
				// (as the contact list row says) and 1 means tomorrow, while other values keep the
				// date text set above.
				int rem_days_today = Integer.parseInt(remd.split(" ")[1]);
				if (rem_days_today == 364) {
					remd = age + " Yesterday";
					contacts_phone.setText(remd);
				} else if (rem_days_today == 1) {
					remd = age + " Tomorrow";
					contacts_phone.setText(remd);
				}
			}
			// A "fb" source loads picture_url unless it is empty. Any other non-empty source uses
			// a stored Bitmap if one is present. Every remaining case gets the default profile
			// drawable, set as the background.
			if (bdayvalues.get("source").toString().equals("fb")) {
				if (!bdayvalues.get("picture_url").toString().equals("")) {
					new_imageLoader.DisplayImage(bdayvalues.get("picture_url").toString(), contacts_photo);
				} else {
					contacts_photo.setBackgroundResource(R.drawable.def_profile);
				}
			} else if (!bdayvalues.get("source").toString().equals("") && bdayvalues.get("picture_bmap") != null) {
				contacts_photo.setImageBitmap((Bitmap) bdayvalues.get("picture_bmap"));
			} else {
				contacts_photo.setBackgroundResource(R.drawable.def_profile);
			}
		}
		// A cached thumbnail for this category on external storage, if present, replaces the icon.
		// inSampleSize 2 decodes at half width and height, so 200x200 becomes 100x100, a quarter
		// of the pixels.
		if (!categoryId.equals("")) {
			if (new File(Environment.getExternalStorageDirectory() + "/.123Greetings/thumnail/" + categoryId + ".png").exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inSampleSize = 2;
				Bitmap bitmap;
				bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/.123Greetings/thumnail/" + categoryId + ".png", options);
				img_logo_category.setImageBitmap(bitmap);
			}
		}
		// A fresh empty list, so the handler never sees null even before the first reply.
		arrGetCardList = new ArrayList<GetCardListDataClass>();
		// Non-cancelable progress dialog shared by the page downloads and the handler.
		// GetCardDetailsAsync later replaces this field with its own dialog.
		customDialogProgress = new Dialog(CardSubcategoriesActivity.this, R.style.DialogTheme);
		customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
		customDialogProgress.setCancelable(false);
		
		app = llCardSubcategories.findViewById(R.id.layout_to_move);
		menu = llCardSubcategories.findViewById(R.id.menu);
		menu_right = llCardSubcategories.findViewById(R.id.menu_right);
		handlingClickEvents = new HandlingClickEvents(this, true);
		handleClickEventsForMenu = new HandleClickEventsForMenu(this, app, menu, true, slidingMenu);
		// A failure building CategoryKeeperClass is only printed, so the rest of the page still
		// initializes.
		try {
			categoryKeeperClass = new CategoryKeeperClass(this, handlingClickEvents);
		} catch (Exception e7) {
			e7.printStackTrace();
		}
		
		new SideMenuHelper(handleClickEventsForMenu, this);
		
		edit_search = (EditText) llCardSubcategories.findViewById(R.id.edit_search);
		// Logs an analytics event on every text change and shows the cancel button only while the
		// box holds text.
		edit_search.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Bundle log = new Bundle();
				log.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
				log.putString(FirebaseAnalytics.Param.ITEM_NAME, "Enter search text Android New Changes");
				log.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, log);
				if (edit_search.getText().toString().length() > 0) {
					btn_cancel.setVisibility(View.VISIBLE);
				} else {
					btn_cancel.setVisibility(View.INVISIBLE);
				}
			}
		});
		// The keyboard's search action runs the same steps as btn_search, except that it does not
		// trim, so text made only of spaces still searches.
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Bundle log = new Bundle();
					log.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
					log.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search Tap Go Android New Changes");
					log.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, log);
					FlurryAgent.logEvent("Search Tap Go");
					if (edit_search.getText().toString().length() > 0) {
						scrollView.setVisibility(View.INVISIBLE);
						// The search text goes into categoryId, and the download encodes it as
						// searchtext.
						categoryId = edit_search.getText().toString();
						// url is set here, but the download builds the search URL itself whenever
						// search is true.
						url = "https://www.cards.example/mobile_api/search_subcats?devicetype=android";
						search = true;
						menuOptions = false;
						fromCardList = true;
						CommonHelper commonHelper = CommonHelper.getInstance();
						int localArrayListSize = commonHelper.getActivityStack().size();
						Activity localActivity = null;
						// Pops screens that are neither home nor a subcategory screen off the top
						// of the shared stack, finishing each one. Each pass looks at the current
						// top, so removal stops at the first kept screen: for [home, this, X] only
						// X is finished.
						for (int i = 0; i < localArrayListSize; i++) {
							localActivity = commonHelper.getActivityStack().get(commonHelper.getActivityStack().size() - 1);
							if (!(localActivity instanceof HomeActivity) && !(localActivity instanceof CardSubcategoriesActivity)) {
								commonHelper.getActivityStack().remove(commonHelper.getActivityStack().size() - 1);
								localActivity.finish();
							}
						}
						// Resetting to page 1 makes the download show its progress dialog and lets
						// addDynamicViews clear the old rows.
						pageNumber = 1;
						findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
						downloadGetCardCategoriesJson();
					}
					// Returning true consumes the search action even when the box is empty.
					return true;
				}
				return false;
			}
		});
		// For a search launch, categoryId is the search text, so it prefills the box.
		if (search) {
			edit_search.setText(categoryId);
		}
		edit_search.setHint(Html.fromHtml("<small>Search ecards</small>"));
		layout_to_move.setOnClickListener(this);
	}

	/**
	 * Fetches one page on a new thread and reports to handler: with no payload on success, or with
	 * "No results" or "Others" on failure. Page 1 shows the progress dialog first; later pages
	 * rely on the loading panel.
	 */
	private void downloadGetCardCategoriesJson() {
		if (pageNumber == 1) {
			customDialogProgress.show();
		}
		
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String json = "";
					NetworkCalls networkCalls = new NetworkCalls(CardSubcategoriesActivity.this);
					// There are three request forms. Search sends the URL-encoded text and the
					// page number to the search endpoint. Browsing appends categoryid and
					// pagenumber to url from the extras. Menu launches fetch url unchanged. For
					// example, searching "happy day" on page 2 sends
					// searchtext=happy+day&pagenumber=2.
					if (search) {
						json = networkCalls.downloadJsonFromUrl("https://www.cards.example/mobile_api/search_subcats?devicetype=android" + "&searchtext=" + URLEncoder.encode(categoryId) + "&pagenumber=" + Integer.toString(pageNumber));
					} else if (!menuOptions) {
                        json = networkCalls.downloadJsonFromUrl(url + "&categoryid=" + categoryId + "&pagenumber=" + Integer.toString(pageNumber));
                    } else {
                        json = networkCalls.downloadJsonFromUrl(url);
                    }
                    // The server reports errors as plain text instead of JSON. Each error reply
                    // clears the list, which still holds the previous page, so the handler reports
                    // it. A "No results" reply shows the empty case. Any other known error is
                    // reported as "Others", which the handler treats as a network failure.
                    if (json.contains("No results") || json.contains("Parameter searchtext missing") || json.contains("Page number out of bound") || json.contains("Internal error")) {
                        if (json.contains("No results")) {
                            arrGetCardList.clear();
                            handler.sendMessage(handler.obtainMessage(0, "No results"));
                        } else {
                            arrGetCardList.clear();
                            handler.sendMessage(handler.obtainMessage(0, "Others"));
                        }
                    } else {
                        // The reply is parsed as a JSON object only here, so text that is neither
                        // a known error nor JSON throws and lands in the catch below.
                        final JSONObject json_ob = new JSONObject(json);
                        // For notification launches, the header title and icon come from the
                        // reply's displaytitle and categoryicon when present. They are posted with
                        // runOnUiThread because views must not be changed from this thread.
                        if (bundle.containsKey("CALLEDFROMNOTIFICATION")) {
                            if (json_ob.has("displaytitle"))
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            txt_sub_category_name.setText(json_ob.getString("displaytitle"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            if (json_ob.has("categoryicon"))
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Birthday launches keep the icon hidden even when the
                                            // reply carries one.
                                            if (!bundle.containsKey("bdayvalues")) {
                                                img_logo_category.setVisibility(View.VISIBLE);
                                                img_logo_category.setTag(json_ob.getString("categoryicon"));
                                                new_imageLoader.DisplayImage(json_ob.getString("categoryicon"), img_logo_category);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        }
                        // The list field is replaced on this background thread before the handler
                        // reads it on the main thread.
                        arrGetCardList = new JsonParser().parseGetCardListJson(json);
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or network exception is reported as "Others", with the previous
                    // page cleared, as a known error is. The dialog's dismiss is posted to its thread.
                    customDialogProgress.dismiss();
                    arrGetCardList.clear();
                    handler.sendMessage(handler.obtainMessage(0, "Others"));
                }
            }
        }.start();
	}

    private void setButtonImage() {}

	/**
	 * Created while the activity is constructed, so it is bound to the main looper and runs there.
	 * A non-empty list means a page arrived; otherwise msg.obj names the error.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			customDialogProgress.dismiss();
			if (arrGetCardList.size() > 0) {
				scrollView.setVisibility(View.VISIBLE);
				// The first item's share fields feed a ShareHelper and the static CommonHelper
				// share fields, and they are refreshed on every page.
				new ShareHelper(CardSubcategoriesActivity.this, arrGetCardList.get(0).getShareText(), arrGetCardList.get(0).getShareurl(), arrGetCardList.get(0).getShareimgurl(), app, menu, slidingMenu);
				CommonHelper.shareImage = arrGetCardList.get(0).getShareimgurl();
				CommonHelper.shareText = arrGetCardList.get(0).getShareText();
				CommonHelper.shareUrl = arrGetCardList.get(0).getShareurl();
				CommonHelper.shareName = arrGetCardList.get(0).getDisplaytitle();
				// totalPageCount is parsed from text. With a single page, the loading panel is
				// hidden at once because no further page will load.
				totalPageCount = Integer.parseInt(arrGetCardList.get(0).getTotalpagecount());
				if (totalPageCount == 1)
					findViewById(R.id.loadingPanel).setVisibility(View.GONE);
				setButtonImage();
				// Search results take their header title from the reply and drop the category
				// icon.
				if (search) {
					txt_sub_category_name.setText(arrGetCardList.get(0).getDisplaytitle());
					img_logo_category.setVisibility(View.GONE);
				}

				// Appends this page's rows; on a search's first page it clears the old rows first.
				addDynamicViews();
			} else {
				String str = (String) msg.obj;
				try {
					// "No results" goes back unless the search started on this screen or the
					// launch had FROMCARDLIST; in that case the old list stays visible and the box
					// is cleared.
					if (str != null && str.equalsIgnoreCase("No results")) {
						if (customDialogProgress != null && customDialogProgress.isShowing()) {
							customDialogProgress.dismiss();
						}
						showToast("No result Found");
						if (! fromCardList)
							onBackPressed();
						else {
							scrollView.setVisibility(View.VISIBLE);
							edit_search.setText("");
							btn_cancel.setVisibility(View.GONE);
							// The kept list no longer matches the failed query, so scrolling it loads no page.
							card_call = false;
						}
					} else {
						// Any other error, a null obj, or a successful reply that parsed to an
						// empty list shows the no-network toast and goes back.
						if (customDialogProgress != null && customDialogProgress.isShowing()) {
							customDialogProgress.dismiss();
						}
						showToast(getResources().getString(R.string.text_no_network_available));
						onBackPressed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					customDialogProgress.dismiss();
					showToast(getResources().getString(R.string.text_no_network_available));
				}
			}
            // Reset after every reply; only a new search started here sets it again.
            fromCardList = false;
			FlashBarLayout.setVisibility(View.GONE);
		}

		
	};

	/**
	 * Takes eight card strings in a fixed order: id, URL, description, icon, sent count, title,
	 * position and views. It fetches the card's details in the background and stores them in
	 * CommonHelper. It then shows a preview dialog with the large image, an optional video, and
	 * send, close and favorite buttons.
	 */
	private class GetCardDetailsAsync extends AsyncTask<String, Void, Void> {
		private ArrayList<GetCardDetailsDataClass> GetcardDetailsArrList;
		String cardId = "";
		String cardUrl = "";
		String cardDescription = "";
		String cardIcon = "";
		String cardsend = "";
		String card_title = "";
		String video_url = "";
		String cardLargeImageUrl = "";
		boolean replay = false;
		String cardPos = "";
		String cardviews = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Replaces the shared progress dialog field, so later dismiss calls from the
				// handler, the video and the image loader act on this new dialog.
				customDialogProgress = new Dialog(CardSubcategoriesActivity.this, R.style.DialogTheme);
				customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
				customDialogProgress.setCancelable(false);
				customDialogProgress.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		@Override
		protected Void doInBackground(String... params) {
			cardId = params[0];
			cardUrl = params[1];
			cardDescription = params[2];
			cardIcon = params[3];
			cardsend = params[4];
			card_title = params[5];
			cardPos = params[6];
			cardviews = params[7];
			try {
				// AsyncTask worker threads are pooled, and Looper.prepare throws on a thread that
				// already has a looper, so a second run on the same thread only prints that
				// failure.
				Looper.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String url = "https://www.cards.example/mobile_api/get_card_details?devicetype=android&cardid=" + cardId;
				String json = "";
				NetworkCalls networkCalls = new NetworkCalls(CardSubcategoriesActivity.this);
				json = networkCalls.downloadJsonFromUrl(url);
				// Only the first detail item is used, for the preview video URL and the large
				// image. On any failure both stay empty strings.
				GetcardDetailsArrList = JsonParser.parseGetCardDetailsJson(json);
				CommonHelper.setCardDetails(GetcardDetailsArrList);
				video_url = GetcardDetailsArrList.get(0).getCardmoviepreviewurl();
				cardLargeImageUrl = GetcardDetailsArrList.get(0).getCardlargeimage();
			} catch (Exception e) {
				e.printStackTrace();
				showToast(getResources().getString(R.string.text_no_network_available));
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			customDialogProgress.dismiss();
			// A full-screen translucent dialog, built fresh on each card tap. The preview image
			// view is kept in a field so that ShowCardViewDialog can fill it after loading.
			final Dialog dialog = new Dialog(CardSubcategoriesActivity.this, android.R.style.Theme_Translucent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.category_video_play);
			final VideoView videoView = (VideoView) dialog.findViewById(R.id.VideoView);
			LinearLayout videolayout = (LinearLayout) dialog.findViewById(R.id.main_video_layout);
			final Button play_video = (Button) dialog.findViewById(R.id.VideoPlay_ViewNSendScreen);
			TextView CardTitle = (TextView) dialog.findViewById(R.id.CardTitle_video);
			CardImage_ViewNSendScreen = (ImageView) dialog.findViewById(R.id.CardImage_ViewNSend);
			LinearLayout close = (LinearLayout) dialog.findViewById(R.id.close_layout);
			close.bringToFront();
			CardTitle.setText(Html.fromHtml(card_title));
			videoView.setVisibility(View.INVISIBLE);
			videolayout.setBackgroundColor(Color.parseColor("#F4F4F2"));
			Button send_this_card = (Button) dialog.findViewById(R.id.send_this_card);
			Button close_this_card = (Button) dialog.findViewById(R.id.close);
			final Uri uri = Uri.parse(video_url);
			// With no video URL the play button is hidden, so the playback paths below cannot be
			// started from it.
			if (video_url.equals("")) play_video.setVisibility(View.INVISIBLE);
			// Playback starts only after preparation. replay then makes later play taps seek back
			// to the start instead of reloading.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					customDialogProgress.dismiss();
					videoView.setBackgroundColor(Color.TRANSPARENT);
					videoView.start();
					replay = true;
				}
			});
			// The play button, hidden during playback, returns when the video ends.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					play_video.setVisibility(View.VISIBLE);
				}
			});
			// Stops playback and opens the send screen with this card's extras. Search results
			// send an empty category name, and birthday launches pass the contact map along. Here
			// position is the string form of the index, unlike the int that SendCardDetails puts.
			send_this_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					videoView.stopPlayback();
					if (search) CategoryName = "";
					Intent viewAndSend = new Intent(CardSubcategoriesActivity.this, ViewAndSendActivity.class);
					viewAndSend.putExtra("cardId", cardId);
					viewAndSend.putExtra("cardUrl", cardUrl);
					viewAndSend.putExtra("position", cardPos);
					viewAndSend.putExtra("description", cardDescription);
					viewAndSend.putExtra("icon", cardIcon);
					viewAndSend.putExtra("Cat_name", CategoryName);
					if (bundle.containsKey("bdayvalues")) {
						viewAndSend.putExtra("bdayvalues", (HashMap<String, String>) getIntent().getSerializableExtra("bdayvalues"));
					}
					startActivity(viewAndSend);
					dialog.dismiss();
				}
			});
			// Keeps the card in the Favorites tab; the tab's bubble shows until the tab is opened.
			Button add_favorite = (Button) dialog.findViewById(R.id.add_favorite);
			// A -1 row id from the insert is reported as a duplicate; any other id resets
			// fav_bubble_checked to "no". The activity's current CategoryName and categoryId are
			// stored with the card, so after a search categoryId holds the search text.
			add_favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBAdapter db = new DBAdapter(CardSubcategoriesActivity.this);
					db.open();
					long row = db.insertFavorite(cardId, cardIcon, cardDescription, cardsend, card_title, cardviews, CategoryName, categoryId);
					db.close();
					if (row == -1) {
						showToast("This card is already in your favorites.");
					} else {
						SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						prefsEditor.putString("fav_bubble_checked", "no");
						prefsEditor.commit();
						showToastGreen("Added to your favorites.");
					}
				}
			});
			close_this_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					videoView.stopPlayback();
					dialog.dismiss();
				}
			});
			play_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Links containing "youtube" open in an external viewer. Other videos play in
					// the dialog: the first tap loads the URI, and later taps seek to 0.
					if (video_url.contains("youtube")) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse(video_url));
						Log.e("youtube url", video_url);
						startActivity(intent);
					} else {
						play_video.setVisibility(View.INVISIBLE);
						if (replay) {
							videoView.seekTo(0);
						} else {
							// The progress dialog stays up until onPrepared dismisses it.
							customDialogProgress.show();
							CardImage_ViewNSendScreen.setVisibility(View.INVISIBLE);
							videoView.setVisibility(View.VISIBLE);
							videoView.setBackgroundColor(Color.BLACK);
							videoView.setVideoURI(uri);
						}
					}
				}
			});
			// Consumes every key; Back also stops playback and closes the dialog.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						videoView.stopPlayback();
						dialog.dismiss();
					}
					return true;
				}
			});
			dialog.show();
			// The large image loads after the dialog is shown, and the image view keeps its layout
			// content until it arrives.
			new ShowCardViewDialog().execute(cardLargeImageUrl);
		}
	}

	/**
	 * Loads a bitmap from the given URL off the main thread, puts it in the preview image view and
	 * dismisses the current progress dialog.
	 */
	private class ShowCardViewDialog extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... arg0) {
			return ImgUtils.getBitmap(arg0[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			customDialogProgress.dismiss();
			CardImage_ViewNSendScreen.setImageBitmap(result);
		}
	}

	/**
	 * A plain message box whose Ok button only closes it.
	 */
	public void showDialog(String messagevalue) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messagevalue);
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Sets clickable back to true 500 ms after the call, on the calling thread's looper.
	 */
	public void maintainClickableState() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickable = true;
			}
		}, 500);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Reports an Enter key-down as handled, so that key is consumed wherever this listener is
		// attached.
		return (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER);
	}

	public void onClick(View v) {
		// The logo acts only while CommonHelper.imglogoClick allows it. It finishes every tracked
		// screen, opens the tab home through its action string and finishes this screen. The flag
		// is cleared first, so repeated taps are ignored until CommonHelper resets it.
		if (v == img_logo) {
			if (CommonHelper.imglogoClick) {
				CommonHelper.imglogoClick = false;
				CommonHelper commonHelper = CommonHelper.getInstance();
				int localArrayListSize = commonHelper.getActivityStack().size();
				if (localArrayListSize > 0) {
					// Unlike the search loop, this empties the whole stack, taking the top entry
					// on each pass.
					for (int i = 0; i < localArrayListSize; i++) {
						Activity localActivity = commonHelper.getActivityStack().get(commonHelper.getActivityStack().size() - 1);
						localActivity.finish();
						commonHelper.getActivityStack().remove(commonHelper.getActivityStack().size() - 1);
					}
				}
				Intent i = new Intent("com.app.greetings123.activity.GreetingsTabActivity");
				startActivity(i);
				finish();
				Runtime.getRuntime().gc();
				CommonHelper.maintainClickableStateForImagelogoclick();
			}
		} else if (v == btn_cancel) {
			edit_search.setText("");
		} else if (v == btn_search) {
			FlurryAgent.logEvent("Search Tap Go");
			// Search requires text that is not blank after trimming, then repeats the keyboard
			// action's steps.
			if (edit_search.getText().toString().trim().length()>0){
				if (edit_search.getText().toString().length() > 0) {
					scrollView.setVisibility(View.INVISIBLE);
					categoryId = edit_search.getText().toString();
					url = "https://www.cards.example/mobile_api/search_subcats?devicetype=android";
					search = true;
					menuOptions = false;
					fromCardList = true;
					CommonHelper commonHelper = CommonHelper.getInstance();
					int localArrayListSize = commonHelper.getActivityStack().size();
					for (int i = 0; i < localArrayListSize; i++) {
						Activity localActivity = commonHelper.getActivityStack().get(commonHelper.getActivityStack().size() - 1);
						if (!(localActivity instanceof HomeActivity) && !(localActivity instanceof CardSubcategoriesActivity)) {
							commonHelper.getActivityStack().remove(commonHelper.getActivityStack().size() - 1);
							localActivity.finish();
						}
					}
					pageNumber = 1;
					findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
					downloadGetCardCategoriesJson();
				}
			}
		} else if (v == layout_to_move) {
			// Taps on the page background, the top layout or the header only hide the soft
			// keyboard.
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} else if (v == rltopl) {
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} else if (v == txt_sub_category_name) {
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * On each resume, logs the category-page events and resets search and menu state. Notification
	 * launches skip this, because LowerPaneldataTask does it after its download.
	 */
	protected void onResume() {
        super.onResume();
        try {
            bundle = getIntent().getExtras();
            if (!bundle.containsKey("CALLEDFROMNOTIFICATION")) {
                Bundle log = new Bundle();
                log.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
                log.putString(FirebaseAnalytics.Param.ITEM_NAME, "Category Page Android New Changes");
                log.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, log);
                FlurryAgent.logEvent("Category Page");
                edit_search.setEnabled(true);
                CommonHelper.menuOut = false;
                CommonHelper.menuOutRight = false;
            }
        } catch (Exception e) {
            showToast("No result Found");
            System.out.println("Cardsubcategories memory error!");

        }
    }
    
    /**
     * Converts dp to pixels by the screen density, truncating the result: 10 dp at density 2.75
     * gives 27 px.
     */
    public int getPx(int dimensionDp) {
    	float density = getResources().getDisplayMetrics().density;
    	return (int) (dimensionDp * density);
    }

	
	/**
	 * Finishes tracked screens from the top down to the nearest home screen; with no home screen
	 * in the stack it finishes them all, including this one. A notification launch with no home
	 * screen opens the tab home with calledFromSplash set instead of calling super. Trace for
	 * [home, A, this]: this and A are finished, and home is kept.
	 */
	@Override
	public void onBackPressed() {
		boolean fromNotification = false;
		if (bundle != null) {
			if (bundle.containsKey("CALLEDFROMNOTIFICATION")) {
				fromNotification = true;
			}
		}
		CommonHelper commonHelper = CommonHelper.getInstance();
		int localArrayListSize = commonHelper.getActivityStack().size();
		Activity localActivity = null;
		boolean greetingsthere = false;
		for (int i = 0; i < localArrayListSize; i++) {
			localActivity = commonHelper.getActivityStack().get(commonHelper.getActivityStack().size() - 1);
			if (localActivity instanceof HomeActivity) {
				greetingsthere = true;
			} else {
				commonHelper.getActivityStack().remove(commonHelper.getActivityStack().size() - 1);
				localActivity.finish();
			}
		}
		if (fromNotification) {
			if (greetingsthere) {
				super.onBackPressed();
			} else {
				CommonHelper.calledFromSplash = true;
				Intent i = new Intent("com.app.greetings123.activity.GreetingsTabActivity");
				startActivity(i);
			}
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onScrollChanged(VerticalScrollView scv, int x, int y, int oldx, int oldy) {
		// The bottom is reached when the last child's bottom equals the scroll offset plus the
		// view height. For example, a content bottom of 3000 and a height of 800 trigger at
		// scrollY 2200.
		if ((scv.getChildAt(scv.getChildCount() - 1).getBottom() - (scv.getHeight() + scv.getScrollY())) == 0) {
			// The next page loads only if one remains, the launch is not a menu launch, and
			// card_call is set. Clearing card_call first keeps repeated scroll events from
			// requesting the same page twice before addDynamicViews sets it again.
			if (totalPageCount > pageNumber) {
				if (!menuOptions && card_call) {
					card_call = false;
					pageNumber += 1;
					downloadGetCardCategoriesJson();
				}
			} else {
				findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts false, so no paging happens before the first page arrives. It is cleared when a
	 * next-page request goes out, or when a failed search keeps the old list.
	 */
	boolean card_call = false;

	public interface getPositionClicked {
		public void getPosition(int value, String Icon);
	}

	/**
	 * Opens the send screen directly, without the detail dialog, passing position as an int and
	 * otherwise the same extras as the dialog's send button.
	 */
	public class SendCardDetails implements ViewNSendCardInterface {
		public void showViewNSend(String cardId, String cardUrl, int position, String description, String icon) {
			if (search) CategoryName = "";
			Intent viewAndSend = new Intent(CardSubcategoriesActivity.this, ViewAndSendActivity.class);
			viewAndSend.putExtra("cardId", cardId);
			viewAndSend.putExtra("cardUrl", cardUrl);
			viewAndSend.putExtra("position", position);
			viewAndSend.putExtra("description", description);
			viewAndSend.putExtra("icon", icon);
			viewAndSend.putExtra("Cat_name", CategoryName);
			if (bundle.containsKey("bdayvalues")) {
				viewAndSend.putExtra("bdayvalues", (HashMap<String, String>) getIntent().getSerializableExtra("bdayvalues"));
			}
			startActivity(viewAndSend);
		}
	}

	/**
	 * Filled by LowerPaneldataTask, which also hands it to CommonHelper.
	 */
	ArrayList<GetCategoriesDataClass> arrListgetCategories = new ArrayList<GetCategoriesDataClass>();
	/**
	 * Parallel to flippers: entry i handles touches on flipper i, so the two lists grow together.
	 */
	ArrayList<android.view.GestureDetector> gestureDetector = new ArrayList<>();
	/**
	 * Appends one row per subcategory of the first parsed item: a ViewFlipper holding one inflated
	 * view per card, wrapped in an arrow layout, with swipe, tap and arrow handlers. flippers and
	 * gestureDetector keep growing across pages, and new indices continue from the current size.
	 */
	private void addDynamicViews() {
		final LinearLayout ll_dynamic_container = (LinearLayout) llCardSubcategories.findViewById(R.id.ll_dynamic_view_container);
		// Only a search's first page clears the container. The flipper and detector lists are not
		// cleared, so index numbering continues past the removed rows.
		if (search && ll_dynamic_container.getChildCount() > 0 && pageNumber == 1) {
			ll_dynamic_container.removeAllViews();
		}
		ArrayList<SubcategoriesDataClass> SubcategoriesDataClassList = arrGetCardList.get(0).getArrayListSubcategoriesDataClass();
		// For example, with 4 flippers already and 3 new subcategories, flipperIndex runs from 4
		// to 6 and subCategoryIndex from 0 to 2.
		int tempIndex = flippers.size();
		flipperIndex = tempIndex;
		int listSize = tempIndex + SubcategoriesDataClassList.size();
		while (flipperIndex < listSize) {
			
			flippers.add(new ViewFlipper(this));
			int subCategoryIndex = flipperIndex - tempIndex;
			final int thisFlipperIndex = flipperIndex;
			ArrayList<CardsDataClass> arrayListCardDataClass = SubcategoriesDataClassList.get(subCategoryIndex).getArrayListCardDataClass();
			for (int cardIndex = 0; cardIndex < arrayListCardDataClass.size(); cardIndex++) {
				CardsDataClass cardsDataClass = arrayListCardDataClass.get(cardIndex);
				
				
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = vi.inflate(R.layout.adapter_view_flow_cardlist, null);
				
				TextView txt_sub_category_name = (TextView) v.findViewById(R.id.txt_subcategory);
				TextView txt_cardTitle = (TextView) v.findViewById(R.id.txt_cardTitle);
				TextView txt_cardDesc = (TextView) v.findViewById(R.id.txt_cardDesc);
				TextView txt_Viewsleft = (TextView) v.findViewById(R.id.txt_Viewsleft);
				TextView txtviewRight = (TextView) v.findViewById(R.id.txt_view_right);
				ImageView cardImage = (ImageView) v.findViewById(R.id.card_image);
				Button btnViewRight = (Button) v.findViewById(R.id.btn_viewsend);
				RelativeLayout layout_lower = (RelativeLayout) v.findViewById(R.id.layout_lower);
				
				// The lower panel background depends on how many cards the subcategory has and on
				// the card's position. Counts 1 to 4 have one drawable per position. Five or more
				// use five drawables, and every card from the fifth on shares the last one.
				if (arrayListCardDataClass.size() == 1) {
					if (cardIndex == 0) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_1_1));
					}
				} else if (arrayListCardDataClass.size() == 2) {
					if (cardIndex == 0) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_1_2));
					} else if (cardIndex == 1) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_2_2));
					}
				} else if (arrayListCardDataClass.size() == 3) {
					if (cardIndex == 0) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_1_3));
					} else if (cardIndex == 1) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_2_3));
					} else if (cardIndex == 2) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_3_3));
					}
				} else if (arrayListCardDataClass.size() == 4) {
					if (cardIndex == 0) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_1_4));
					} else if (cardIndex == 1) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_2_4));
					} else if (cardIndex == 2) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_3_4));
					} else if (cardIndex == 3) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_4_4));
					}
				} else if (arrayListCardDataClass.size() >= 5) {
					if (cardIndex == 0) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_1_5));
					} else if (cardIndex == 1) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg2_1_5));
					} else if (cardIndex == 2) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg3_1_5));
					} else if (cardIndex == 3) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg4_1_5));
					} else if (cardIndex >= 4) {
						layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg5_1_5));
					}
				}
				txt_sub_category_name.setText(Html.fromHtml(SubcategoriesDataClassList.get(subCategoryIndex).getSubcategorytext()));
				String str = null;
				try {
					// Takes the title's characters as ISO-8859-1 bytes and reads them back as
					// UTF-8, which restores UTF-8 text that was decoded as Latin-1 and leaves
					// ASCII unchanged. On an encoding exception the raw title is used.
					str = new String(cardsDataClass.getCardtitle().getBytes("ISO-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					str = cardsDataClass.getCardtitle();
					e1.printStackTrace();
				}
				txt_cardTitle.setText(Html.fromHtml(str));
				String descStr = null;
				try {
					// The description goes through the same re-decoding as the title.
					descStr = new String(cardsDataClass.getCarddesc().getBytes("ISO-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					descStr = cardsDataClass.getCarddesc();
					e1.printStackTrace();
				}
				txt_cardDesc.setText(Html.fromHtml(descStr));
				txtviewRight.setText(cardsDataClass.getCardsent() + " Sent");
				txtviewRight.setTypeface(Typeface.createFromAsset(this.getAssets(), "MerriweatherSans-Light.ttf"));
				txt_Viewsleft.setText(cardsDataClass.getCardviews() + " Views");
				txt_Viewsleft.setTypeface(Typeface.createFromAsset(this.getAssets(), "MerriweatherSans-Light.ttf"));
				cardImage.setTag(cardsDataClass.getCardicon());
				
				btnViewRight.setTypeface(Typeface.createFromAsset(this.getAssets(), "MerriweatherSans-Light.ttf"));
				final String cardId = cardsDataClass.getCardid();
				final int cardPos = cardIndex;
				// cardUrl and cardIcon both hold the icon URL. The click listener captures these
				// finals and passes them to GetCardDetailsAsync in its parameter order.
				final String cardUrl = cardsDataClass.getCardicon();
				final String cardDescription = cardsDataClass.getCarddesc();
				final String cardIcon = cardsDataClass.getCardicon();
				final String cardsend = cardsDataClass.getCardsent();
				final String card_title = cardsDataClass.getCardtitle();
				final String cardviews = cardsDataClass.getCardviews();
				btnViewRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						GetCardDetailsAsync getCardDetailsAsync = new GetCardDetailsAsync();
						getCardDetailsAsync.execute(new String[] { cardId, cardUrl, cardDescription, cardIcon, cardsend, card_title, "" + cardPos, cardviews });
					}
				});
				new_imageLoader.DisplayImage(cardsDataClass.getCardicon(), cardImage);
				// flipperIndex is the index of the flipper added at the start of this pass, so
				// each card lands in its own subcategory's flipper.
				flippers.get(flipperIndex).addView(v);
			}
			View viewGroupLayout = LayoutInflater.from(this).inflate(R.layout.cardlistarrow, null);
			Button leftArrow = (Button) viewGroupLayout.findViewById(R.id.arrow_left);
			Button rightArrow = (Button) viewGroupLayout.findViewById(R.id.arrow_right);
			LinearLayout linear = (LinearLayout) viewGroupLayout.findViewById(R.id.cards_panel);
			linear.addView(flippers.get(flipperIndex));
			ll_dynamic_container.addView(viewGroupLayout);
			
			// Each row gets its own GestureDetector. A horizontal fling longer than sensitivity
			// (10 px) shows the next card when the finger moves left and the previous card when it
			// moves right; shorter flings are not handled.
			gestureDetector.add(new GestureDetector(CardSubcategoriesActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    if (e1.getX() - e2.getX() > sensitivity) {
                        flippers.get(thisFlipperIndex).setInAnimation(AnimationUtils.loadAnimation(CardSubcategoriesActivity.this, R.anim.left_in));
                        flippers.get(thisFlipperIndex).setOutAnimation(AnimationUtils.loadAnimation(CardSubcategoriesActivity.this, R.anim.left_out));
                        flippers.get(thisFlipperIndex).showNext();
                        return true;
                    } else if (e2.getX() - e1.getX() > sensitivity) {
                        flippers.get(thisFlipperIndex).setInAnimation(AnimationUtils.loadAnimation(CardSubcategoriesActivity.this, R.anim.right_in));
                        flippers.get(thisFlipperIndex).setOutAnimation(AnimationUtils.loadAnimation(CardSubcategoriesActivity.this, R.anim.right_out));
                        flippers.get(thisFlipperIndex).showPrevious();
                        return true;
                    }
                    return false;
                }

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// A tap on the visible card triggers its view-and-send button
					RelativeLayout rl_boxPanel = (RelativeLayout) ((LinearLayout) flippers.get(thisFlipperIndex).getCurrentView()).getChildAt(0);
					// The child indices 0, 4 and 2 follow the structure of the card layout; if
					// that layout changes, these casts or lookups fail.
					LinearLayout ll_viewNsend = (LinearLayout) rl_boxPanel.getChildAt(4);
					Button btn_View = (Button) ll_viewNsend.getChildAt(2);
					btn_View.performClick();
					return super.onSingleTapConfirmed(e);
				}
			}));
			// lastFlipperIndex equals thisFlipperIndex. The listener passes every event to the
			// matching detector and returns true, so the flipper consumes all touches.
			final int lastFlipperIndex = flipperIndex;
			flippers.get(flipperIndex).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					gestureDetector.get(lastFlipperIndex).onTouchEvent(motionEvent);
					return true;
				}
			});
			// The arrows mirror the flings: left shows the previous card and right the next, with
			// ViewFlipper wrapping around at either end.
			leftArrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					flippers.get(thisFlipperIndex).setInAnimation(AnimationUtils.loadAnimation(CardSubcategoriesActivity.this, R.anim.right_in));
					flippers.get(thisFlipperIndex).setOutAnimation(AnimationUtils.loadAnimation(CardSubcategoriesActivity.this, R.anim.right_out));
					flippers.get(thisFlipperIndex).showPrevious();
					
				}
			});
			rightArrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					flippers.get(thisFlipperIndex).setInAnimation(AnimationUtils.loadAnimation(CardSubcategoriesActivity.this, R.anim.left_in));
					flippers.get(thisFlipperIndex).setOutAnimation(AnimationUtils.loadAnimation(CardSubcategoriesActivity.this, R.anim.left_out));
					flippers.get(thisFlipperIndex).showNext();
					
				}
			});
			// Paging is enabled again after a row is added; a page with no subcategories leaves
			// card_call as it was.
			card_call = true;
			flipperIndex++;
		}
		
	}
	
	/**
	 * One flipper per subcategory row across all loaded pages. flipperIndex is addDynamicViews'
	 * working index, and sensitivity is the minimum horizontal fling distance in pixels.
	 */
	ArrayList<ViewFlipper> flippers = new ArrayList<ViewFlipper>();
	int flipperIndex = 0;
	float sensitivity = 10;
}
