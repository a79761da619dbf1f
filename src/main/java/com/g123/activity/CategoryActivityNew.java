/*
 * Shows one card category as swipeable pages, with one action-bar tab per subcategory. In search
 * mode it instead shows the results of a text search, grouped into everyday and event sections.
 * onCreate reads the launch extras, sets up the action bar, the search box and a two-sided sliding
 * menu, and then starts getSubCategorylist. That method fetches and parses the subcategory list on
 * a worker thread into the static arraySubcategories map, then sends an empty message to handler,
 * which builds the pager adapter, the tabs and the left panel rows from that map on the main
 * thread. The tab listeners, the pager's page listener and onClick keep the selected tab, the
 * current page and the tab text colours in step, and a new search relaunches this class with
 * SEARCH set.
 */
package com.g123.activity;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.ImageLoader;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.activity.helper.ShareHelper;
import com.g123.util.Appconstants;
import com.g123.util.ImgUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the listener for its own action-bar tabs, for the search and cancel buttons, and for
 * every left-panel row that handler creates, so onClick tells them apart by view identity, then by
 * id or tag.
 */
public class CategoryActivityNew extends FragmentActivity implements
		TabListener, View.OnClickListener {

	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	private String[] tabs = {};
	/**
	 * Index of the tab added as selected. It stays 0 unless categoryId is one of the four top-card
	 * ids, in which case it becomes that id's position in topcards_subcatid, for example 2 for
	 * highest_rated.
	 */
	int startingTab = 0;
	/**
	 * Category to load. In search mode it holds the typed search text instead, which is sent
	 * URL-encoded as searchtext.
	 */
	public String categoryId = "";
	public String categoryIcon = "";
	public String category_name = "";
	public ImageLoader new_imageLoader;
	ImageView cat_logo;
	TextView cat_name;
	public Button btn_menu, btn_share;
	EditText edit_search;
	Button btn_search, btn_cancel;
	Bundle bundle;
	String url = "";
	/**
	 * Static, so one map is shared by every instance of this activity. The worker thread replaces
	 * or clears it, handler reads it, and a later search activity overwrites what an earlier one
	 * parsed. Keys read here include subcategories, general, events, error_results and the share
	 * fields.
	 */
	public static HashMap<String, Object> arraySubcategories = new HashMap<String, Object>();
	public SlidingMenu slidingMenu;
	public LinearLayout layout_facebook;
	public int height;
	public int width;
	public int req;
	/**
	 * True when the activity was launched as a search. It switches off tabs, changes the request
	 * URL, and changes how the parsed reply and left-panel clicks are handled.
	 */
	boolean search = false;
	boolean menuOptions = false;
	public boolean fromCardList = false;
	public boolean isMyWall = true;
	Dialog customDialogProgress;
	FirebaseAnalytics mFirebaseAnalytics;
	public PopupWindow popupWindow;
	ImageView ad_free_dot_image;

	/**
	 * Parallel lists in which the id at each index matches the display name at the same index.
	 * Both need at least four entries, because the top-card branch reads indexes 0 to 3.
	 */
	ArrayList<String> topcards_subcatid = new ArrayList<String>();
	ArrayList<String> topcards_subcatname = new ArrayList<String>();
	int card_view_counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.categorypager);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// getExtras returns null when the intent carries no extras, so every launcher must pass at
		// least one. Only URL is read without a containsKey check.
		bundle = getIntent().getExtras();
		if (bundle.containsKey("CategoryId"))
			categoryId = bundle.getString("CategoryId");
		if (bundle.containsKey("CATEGORY_NAME"))
			category_name = bundle.getString("CATEGORY_NAME");
		if (bundle.containsKey("CATEGORY_ICON"))
			categoryIcon = bundle.getString("CATEGORY_ICON");
		if (bundle.containsKey("SEARCH"))
			search = bundle.getBoolean("SEARCH");
		// Outside search, getSubCategorylist appends the category id to this URL to form the
		// request.
		url = bundle.getString("URL");

		topcards_subcatid.add("most_popular");
		topcards_subcatid.add("most_viewed");
		topcards_subcatid.add("highest_rated");
		topcards_subcatid.add("latest_additions");

		topcards_subcatname.add("Most Popular");
		topcards_subcatname.add("Most Viewed");
		topcards_subcatname.add("Highest Rated");
		topcards_subcatname.add("Latest Addition ecards");

		viewPager = (ViewPager) findViewById(R.id.pager);

		actionBar = getActionBar();
		// Tabs mode is set here. A search later switches the action bar back to standard mode from
		// the worker thread, so no tabs show.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar
				.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
						| ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setCustomView(R.layout.subcatlist_header);

		// Built before getSubCategorylist so the worker can show it at once, and so handler and
		// the error paths can dismiss it.
		customDialogProgress = new Dialog(CategoryActivityNew.this, R.style.DialogTheme);
		customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);

		// The worker's UI work and its handler message both go through this thread's queue, so
		// they run only after onCreate returns. By then the sliding menu and header views set up
		// below already exist.
		getSubCategorylist();

		((View) findViewById(android.R.id.home).getParent())
				.setVisibility(View.GONE);
		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// In search mode no tabs exist, so selecting a navigation item by page position is
			// skipped.
			@Override
			public void onPageSelected(int position) {
				// on changing the page
				// make respected tab selected
				if (!search) {
					actionBar.setSelectedNavigationItem(position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		View customView = actionBar.getCustomView();
		btn_menu = (Button) customView.findViewById(R.id.btn_menu);
		btn_share = (Button) customView.findViewById(R.id.btn_share);
		edit_search = (EditText) customView.findViewById(R.id.edit_search);
		btn_search = (Button) customView.findViewById(R.id.btn_search);
		btn_cancel = (Button) customView.findViewById(R.id.btn_cancel);
		ad_free_dot_image = (ImageView) customView
				.findViewById(R.id.ad_free_dot_image);
		// The dot that opens the purchase screen is hidden once either subscription status reports
		// true.
		if (CommonHelper.return3MonthsPurchaseStatus(CategoryActivityNew.this)
				|| CommonHelper
						.return12MonthsPurchaseStatus(CategoryActivityNew.this)) {
			ad_free_dot_image.setVisibility(View.GONE);
		} else {
			ad_free_dot_image.setVisibility(View.VISIBLE);
		}
		ad_free_dot_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(CategoryActivityNew.this,
						InAppBillingActivity.class);
				startActivity(in);
			}
		});

		new_imageLoader = new ImageLoader(this.getApplicationContext());
		cat_logo = (ImageView) customView.findViewById(R.id.cat_logo);
		cat_name = (TextView) customView.findViewById(R.id.cat_name);
		try {
			// Treats each char as one byte and decodes those bytes as UTF-8. This turns text whose
			// UTF-8 bytes were read as Latin-1 back into its characters; for example "Ã©" becomes
			// "é".
			category_name = new String(category_name.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// In search mode the header shows a fixed title, and the box is refilled with the search
		// text held in categoryId.
		if (search) {
			cat_name.setText("CardSite Search");
			edit_search.setText(categoryId);
		} else
			cat_name.setText(Html.fromHtml(category_name));
		// When no icon is given, the logo is hidden instead of loaded.
		if (!categoryIcon.equals("")) {
			new ImgUtils().getServerImage(this, cat_logo, categoryIcon, "full");
		} else {
			cat_logo.setVisibility(View.GONE);
		}

		btn_search.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// Creating The silding menu
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		height = displayMetrics.heightPixels;
		width = displayMetrics.widthPixels;
		Appconstants.DEVICE_HEIGHT = height;
		// The menu offset is 40 percent of the screen width, truncated; a 1080-pixel-wide screen
		// gives 432.
		req = (int) (width * 0.4);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		// TOUCHMODE_NONE means swipes on the content open neither menu; only btn_menu and
		// btn_share do.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowWidth(5);
		slidingMenu.setBehindOffset(req);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		// The right-hand secondary menu is fixed here. The left menu is set later by handler, once
		// the subcategory rows exist.
		slidingMenu.setSecondaryMenu(R.layout.menu_right);
		View view = slidingMenu.getSecondaryMenu();
		layout_facebook = (LinearLayout) view
				.findViewById(R.id.layout_facebook);
		layout_facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the Facebook row closes the menu, logs the tap to both analytics
				// services, then hands the posting to CommonHelper.
				isMyWall = true;
				slidingMenu.toggle();
				Bundle shareIconBundle = new Bundle();
				shareIconBundle.putString(FirebaseAnalytics.Param.ITEM_ID,
						"id");
				shareIconBundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
						"Tap  fb icon Android New Changes");
				shareIconBundle.putString(
						FirebaseAnalytics.Param.CONTENT_TYPE, "image");
				mFirebaseAnalytics.logEvent(
						FirebaseAnalytics.Event.SELECT_CONTENT,
						shareIconBundle);

				FlurryAgent.logEvent("Tap  fb icon");
				CommonHelper.getInstance().postToWallNew(
						CategoryActivityNew.this);
			}
		});

		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {

				// Opening the left menu only warns when offline; it does not close the menu.
				boolean isnetworkAvailable = new NetworkCalls(
						CategoryActivityNew.this).isNetworkAvalable();
				if (!isnetworkAvailable) {
					showToast(getResources().getString(
							R.string.text_no_network_available));
				}
			}
		});

		slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {

				boolean isnetworkAvailable = new NetworkCalls(
						CategoryActivityNew.this).isNetworkAvalable();
				if (isnetworkAvailable) {
					try {
						// Hides the keyboard when the share menu opens. getCurrentFocus returns
						// null when no view has focus, and the resulting NullPointerException is
						// ignored.
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					} catch (NullPointerException e) {

					}

				} else {
					showToast(getResources().getString(
							R.string.text_no_network_available));
				}
			}
		});

		btn_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.toggle();

			}
		});

		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.showSecondaryMenu();
			}
		});

		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Logs an analytics event on every change to the text, including the setText calls
				// this class makes itself.
				Bundle shareIconBundle = new Bundle();
				shareIconBundle.putString(FirebaseAnalytics.Param.ITEM_ID,
						"id");
				shareIconBundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
						"Enter search text Android New Changes");
				shareIconBundle.putString(
						FirebaseAnalytics.Param.CONTENT_TYPE, "image");
				mFirebaseAnalytics.logEvent(
						FirebaseAnalytics.Event.SELECT_CONTENT,
						shareIconBundle);

				// The cancel button shows only while the box holds text. INVISIBLE, unlike GONE,
				// keeps its space in the header.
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
		edit_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action is handled and consumed. Other actions
						// return false, so their default handling applies.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							Bundle shareIconBundle = new Bundle();
							shareIconBundle.putString(
									FirebaseAnalytics.Param.ITEM_ID, "id");
							shareIconBundle
									.putString(FirebaseAnalytics.Param.ITEM_NAME,
											"Search Tap Go Android New Changes");
							shareIconBundle.putString(
									FirebaseAnalytics.Param.CONTENT_TYPE,
									"image");
							mFirebaseAnalytics.logEvent(
									FirebaseAnalytics.Event.SELECT_CONTENT,
									shareIconBundle);

							FlurryAgent.logEvent("Search Tap Go");
							// Whitespace-only text starts nothing, though the search action is
							// still consumed.
							if (edit_search.getText().toString().trim()
									.length() > 0) {
								Intent i = new Intent(CategoryActivityNew.this,
										CategoryActivityNew.class);
								i.putExtra("CategoryId", edit_search.getText()
										.toString());
								i.putExtra(
										"URL",
										"https://api.cardsite.example/mobile_api/search_subcats?devicetype=android");
								i.putExtra("SEARCH", true);
								i.putExtra("MENU_OPTION", false);
								int size = CommonHelper.getInstance()
										.getActivityStack().size();
								// Runs once for each entry counted before the loop. Each pass
								// looks at the current top of CommonHelper's stack and, if it is
								// not a HomeActivity, pops and finishes it.
								for (int count = 0; count < size; count++) {
									Activity activity = CommonHelper
											.getInstance()
											.getActivityStack()
											.get(CommonHelper.getInstance()
													.getActivityStack().size() - 1);
									if (!(activity instanceof HomeActivity)) {
										CommonHelper
										.getInstance()
										.getActivityStack()
										.remove(CommonHelper
												.getInstance()
												.getActivityStack()
												.size() - 1);
										activity.finish();
									}
								}
								// The box is cleared before the new search activity starts, which
								// also hides btn_cancel through the text watcher.
								edit_search.setText("");
								startActivity(i);
							}
						} else
							return false;
						return true;
					}
				});
		edit_search.setHint(Html.fromHtml("<small>Search ecards</small>"));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * creates custom tab view for each tab
	 * */
	public View createTabCustomView(String tab_title, boolean selected) {
		LayoutInflater minflater = getLayoutInflater();
		RelativeLayout rl = (RelativeLayout) minflater.inflate(
				R.layout.actionbartext, null);
		// The colour is set before the title, so the returned layout already shows the selected or
		// unselected shade. The title goes through the same Latin-1 to UTF-8 step and is then
		// rendered as HTML.
		View tabTextView = setTextColor(rl, selected);
		try {
			tab_title = new String(tab_title.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		((TextView) tabTextView).setText(Html.fromHtml(tab_title));
		return rl;
	}

	/**
	 * change textview color for selection and no selection
	 * */
	public View setTabTextColor(Tab tab, boolean selected) {

		// Assumes the tab's custom view is the RelativeLayout made by createTabCustomView. That
		// same view is recoloured and returned.
		RelativeLayout tabTextView = (RelativeLayout) tab.getCustomView();
		setTextColor(tabTextView, selected);

		return tabTextView;
	}

	/**
	 * Selected text is white and unselected text is #B7C9E9. The given layout must contain
	 * custom_tab_textview.
	 */
	public TextView setTextColor(View rl, boolean selected) {
		TextView myTextView;
		myTextView = (TextView) rl.findViewById(R.id.custom_tab_textview);
		if (selected) {
			myTextView.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			myTextView.setTextColor(Color.parseColor("#B7C9E9"));

		}
		return myTextView;
	}

	public void showToastGreen(String message) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_green,
				(ViewGroup) findViewById(R.id.DateValidationToastLinear));

		TextView text = (TextView) layout
				.findViewById(R.id.DateValidationToastText);
		text.setText(message);
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity first; anything else is a left-panel row built by handler.
		if (v == btn_cancel) {
			edit_search.setText("");
		} else if (v == btn_search) {
			// Does the same as the keyboard search action in onCreate: it logs the tap and, for
			// non-blank text, finishes the non-home stacked activities and launches a new search.
			Bundle shareIconBundle = new Bundle();
			shareIconBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
			shareIconBundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
					"Search Tap Go Android New Changes");
			shareIconBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
					"image");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,
					shareIconBundle);

			FlurryAgent.logEvent("Search Tap Go");
			if (edit_search.getText().toString().trim().length() > 0) {
				Intent i = new Intent(CategoryActivityNew.this,
						CategoryActivityNew.class);
				i.putExtra("CategoryId", edit_search.getText().toString());
				i.putExtra("URL",
						"https://api.cardsite.example/mobile_api/search_subcats?devicetype=android");
				i.putExtra("SEARCH", true);
				i.putExtra("MENU_OPTION", false);
				int size = CommonHelper.getInstance().getActivityStack()
						.size();
				for (int count = 0; count < size; count++) {
					Activity activity = CommonHelper
							.getInstance()
							.getActivityStack()
							.get(CommonHelper.getInstance().getActivityStack()
									.size() - 1);
					if (!(activity instanceof HomeActivity)) {
						CommonHelper
						.getInstance()
						.getActivityStack()
						.remove(CommonHelper.getInstance()
								.getActivityStack().size() - 1);
						activity.finish();
					}
				}
				edit_search.setText("");
				startActivity(i);
			}

		} else {
			// Outside search, a row's id is its index in the subcategory list, which is also its
			// tab and page position. Tapping row 3 moves the pager to page 3, recolours tab 3 and
			// closes the menu.
			if (!search) {
				this.viewPager.setCurrentItem(v.getId());

				View mView = setTabTextColor(actionBar.getTabAt(v.getId()),
						true);
				actionBar.getSelectedTab().setCustomView(mView);

				slidingMenu.toggle();
			} else {
				// Search rows carry a tag of the form id--text; for the tag "17--Birthday" the id
				// is "17" and the text is "Birthday". A text that itself holds "--" keeps only the
				// part before it.
				String temp_tag = v.getTag().toString();
				String[] temp_arr = temp_tag.split("--");
				String sub_category_text = temp_arr[1];
				try {
					sub_category_text = new String(
							sub_category_text.getBytes("ISO-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				edit_search.setText(Html.fromHtml(sub_category_text));
				// The shared map's subcategories list is replaced by one entry for the tapped id,
				// marked searchbycat and carrying category_name as its text, so the pager shows
				// just that subcategory.
				ArrayList<HashMap<String, String>> temp_arry = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> hashMap_search = new HashMap<String, String>();
				hashMap_search.put("subcategoryid", temp_arr[0]);
				hashMap_search.put("subcategorytext", category_name);
				hashMap_search.put("totalcardscount", "");
				hashMap_search.put("searchbycat", "true");
				temp_arry.add(hashMap_search);

				arraySubcategories.put("subcategories", temp_arry);
				// handler then rebuilds the adapter and the left panel from the map, including the
				// general and events rows still held in it.
				handler.sendEmptyMessage(0);
				slidingMenu.toggle();
			}
		}

	}

	/**
	 * Created on the main thread with no Looper argument, so it is bound to the main looper and
	 * handleMessage runs on the UI thread whichever thread sends the message. The message content
	 * is ignored; everything is read from arraySubcategories.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// A new adapter is built on each message, so a later message replaces the pages
				// shown.
				mAdapter = new TabsPagerAdapter(getSupportFragmentManager(),
						arraySubcategories);
				viewPager.setAdapter(mAdapter);

				LayoutInflater leftInflater = getLayoutInflater();
				View leftPanel = leftInflater.inflate(
						R.layout.category_left_panel, null);
				final LinearLayout left_panel_container = (LinearLayout) leftPanel
						.findViewById(R.id.left_panel_container);

				LinearLayout layout_side_panel_text = (LinearLayout) leftPanel
						.findViewById(R.id.layout_side_panel_home);
				/**
				 * On click left panel logo then go to home page
				 * */
				layout_side_panel_text.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle shareIconBundle = new Bundle();
						shareIconBundle.putString(
								FirebaseAnalytics.Param.ITEM_ID, "id");
						shareIconBundle
								.putString(FirebaseAnalytics.Param.ITEM_NAME,
										"CardList Tap on logo Android New Changes");
						shareIconBundle.putString(
								FirebaseAnalytics.Param.CONTENT_TYPE, "image");
						mFirebaseAnalytics.logEvent(
								FirebaseAnalytics.Event.SELECT_CONTENT,
								shareIconBundle);

						// The static imglogoClick flag stops repeated taps: it is cleared before
						// the stack is torn down, and the click does nothing while the flag is
						// false.
						if (CommonHelper.imglogoClick) {
							CommonHelper.imglogoClick = false;
							CommonHelper commonHelper = CommonHelper
									.getInstance();

							int stackSize = commonHelper.getActivityStack()
									.size();
							// Unlike the search loop, this one finishes and pops every tracked
							// activity, home included, before starting the main screen through an
							// implicit intent.
							for (int i = 0; i < stackSize; i++) {
								Activity activity = commonHelper
										.getActivityStack().get(
												commonHelper.getActivityStack()
														.size() - 1);

								activity.finish();
								commonHelper.getActivityStack().remove(
										commonHelper.getActivityStack().size() - 1);
							}
							Intent mainIntent = new Intent(
									"com.app.greetings123.activity.GreetingsTabActivity");
							startActivity(mainIntent);
							CategoryActivityNew.this.finish();

							Runtime.getRuntime().gc();

							CommonHelper
									.maintainClickableStateForImagelogoclick();
						}

					}
				});

				LinearLayout laySetting = (LinearLayout) leftPanel
						.findViewById(R.id.layour_settings);

				/**
				 * On click settings from left menu then call setting activity
				 * */
				laySetting.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle shareIconBundle = new Bundle();
						shareIconBundle.putString(
								FirebaseAnalytics.Param.ITEM_ID, "id");
						shareIconBundle
								.putString(FirebaseAnalytics.Param.ITEM_NAME,
										"CardList Tap on logo Android New Changes");
						shareIconBundle.putString(
								FirebaseAnalytics.Param.CONTENT_TYPE, "image");
						mFirebaseAnalytics.logEvent(
								FirebaseAnalytics.Event.SELECT_CONTENT,
								shareIconBundle);

						Intent intent = new Intent(CategoryActivityNew.this,
								SettingsActivity.class);
						startActivity(intent);
					}
				});
				// add Complete list of sub categories
				ArrayList<HashMap<String, String>> subcategories_list_temp = (ArrayList<HashMap<String, String>>) arraySubcategories
						.get("subcategories");

				// creating shareHelper class item for facebook share
				if (arraySubcategories.containsKey("sharetext")) {
					// When sharetext is present, the reply must also hold shareurl, shareimgurl
					// and displaytitle. If any of them is missing, toString throws and the outer
					// catch skips the rest of this method.
					new ShareHelper(
							CategoryActivityNew.this,
							arraySubcategories.get("sharetext").toString(),
							arraySubcategories.get("shareurl").toString(),
							arraySubcategories.get("shareimgurl").toString(),
							slidingMenu);
					CommonHelper.shareImage = arraySubcategories
							.get("shareimgurl").toString();
					CommonHelper.shareText = arraySubcategories.get("sharetext")
							.toString();
					CommonHelper.shareUrl = arraySubcategories.get("shareurl")
							.toString();
					CommonHelper.shareName = arraySubcategories
							.get("displaytitle").toString();
				}

				// first check if there is any error key from server
				if (arraySubcategories.containsKey("error_results")) {
					// do nothing
				} else {
					// if it is a search layout
					if (search) {

						// In search mode the rows come from the general list rather than from
						// subcategories, under the Everyday Cards header built here.
						subcategories_list_temp = (ArrayList<HashMap<String, String>>) arraySubcategories
								.get("general");

						LinearLayout layout_general_card = new LinearLayout(
								CategoryActivityNew.this);
						layout_general_card.setBackgroundColor(Color
								.parseColor("#000000"));
						layout_general_card.setGravity(Gravity.CENTER_VERTICAL);
						TextView text_view_general_card = new TextView(
								CategoryActivityNew.this);
						LinearLayout.LayoutParams my_layout_params_general_card = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						my_layout_params_general_card.setMargins(20, 0, 40, 0);
						text_view_general_card
								.setLayoutParams(my_layout_params_general_card);
						text_view_general_card.setTextColor(Color
								.parseColor("#FFFFFF"));
						text_view_general_card.setTypeface(Typeface
								.createFromAsset(getAssets(), "Candara.ttf"));
						text_view_general_card.setText("Everyday Cards");
						// The size is in typographic points, a physical unit, not in scaled
						// pixels, so it does not follow the user's font-size setting.
						text_view_general_card.setTextSize(
								TypedValue.COMPLEX_UNIT_PT, 8);
						text_view_general_card.setPadding(0, 10, 0, 10);
						text_view_general_card.setTypeface(null, Typeface.BOLD);
						View view_general_card = new View(
								CategoryActivityNew.this);
						view_general_card
								.setBackgroundColor(Color.parseColor("#6C7999"));
						LinearLayout.LayoutParams params_view_general_card = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 4);
						params_view_general_card.setMargins(0, 0, 0, 0);
						view_general_card.setLayoutParams(params_view_general_card);
						layout_general_card.addView(text_view_general_card);
						left_panel_container.addView(layout_general_card);
						left_panel_container.addView(view_general_card);
					}

					// add all categories to left pannel
					for (int size = 0; size < subcategories_list_temp.size(); size++) {

						// Each row reads subcategorytext with toString, so an entry without that
						// key throws and ends the panel build.
						String subCategoryTitle = subcategories_list_temp.get(
								size).get("subcategorytext").toString();

						// Only the entry whose index equals startingTab starts selected; with
						// startingTab 1 the second tab is white and the rest are #B7C9E9.
						Boolean currentTab = size == startingTab;

						View customTabView = createTabCustomView(
								subCategoryTitle, currentTab);
						/**
						 * tab configurations
						 * */
						if (!search) {

							Tab tab = actionBar.newTab();
							tab.setCustomView(customTabView);
							tab.setTabListener(CategoryActivityNew.this);
							// Adding a tab with selected true fires onTabSelected, which moves the
							// pager to that tab's position.
							actionBar.addTab(tab, currentTab);
						}

						try {
							// createTabCustomView converts its own copy of the title, so this
							// conversion applies only to the panel row's text.
							subCategoryTitle = new String(
									subCategoryTitle.getBytes("ISO-8859-1"),
									"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						LinearLayout layout = new LinearLayout(
								CategoryActivityNew.this);
						layout.setBackgroundResource(R.drawable.layout_menu_backgroud);
						layout.setGravity(Gravity.CENTER_VERTICAL);
						// The id is the list index, which onClick uses as the tab and page
						// position outside search.
						layout.setId(size);
						// Only search rows need the id--text tag that onClick splits.
						if (search)
							layout.setTag(subcategories_list_temp.get(size).get("subcategoryid").toString()
									+ "--"
									+ subcategories_list_temp.get(size).get("subcategorytext").toString());
						TextView text_view = new TextView(
								CategoryActivityNew.this);
						LinearLayout.LayoutParams my_layout_params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						my_layout_params.setMargins(40, 0, 40, 0);
						text_view.setLayoutParams(my_layout_params);
						text_view.setTextColor(Color.parseColor("#FFFFFF"));
						text_view.setTypeface(Typeface.createFromAsset(
								getAssets(), "Candara.ttf"));
						text_view.setText(Html.fromHtml(subCategoryTitle));
						text_view.setPadding(0, 15, 0, 15);
						text_view.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
						View view = new View(CategoryActivityNew.this);
						view.setBackgroundColor(Color.parseColor("#6C7999"));
						LinearLayout.LayoutParams params_view = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 4);
						params_view.setMargins(40, 0, 40, 0);
						view.setLayoutParams(params_view);
						layout.addView(text_view);
						left_panel_container.addView(layout);
						left_panel_container.addView(view);

						layout.setOnClickListener(CategoryActivityNew.this);
					}

					// textview like general
					if (search) {
						LinearLayout layout_event_card = new LinearLayout(
								CategoryActivityNew.this);
						layout_event_card.setBackgroundColor(Color.parseColor("#000000"));
						layout_event_card.setGravity(Gravity.CENTER_VERTICAL);
						TextView textView = new TextView(
								CategoryActivityNew.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(20, 0, 40, 0);
						textView.setLayoutParams(params);
						textView.setTextColor(Color.parseColor("#FFFFFF"));
						textView.setTypeface(Typeface.createFromAsset(
								getAssets(), "Candara.ttf"));
						textView.setText("Events & Holiday Celebrations");
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
						textView.setPadding(0, 10, 0, 10);
						textView.setTypeface(null, Typeface.BOLD);
						View view_special_card = new View(
								CategoryActivityNew.this);
						view_special_card
								.setBackgroundColor(Color.parseColor("#6C7999"));
						LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 4);
						params_2.setMargins(0, 0, 0, 0);
						view_special_card.setLayoutParams(params_2);
						layout_event_card.addView(textView);
						left_panel_container.addView(layout_event_card);
						left_panel_container.addView(view_special_card);

						// populate occasions
						ArrayList<HashMap<String, String>> subcategories_list_temp_event = (ArrayList<HashMap<String, String>>) arraySubcategories
								.get("events");
						for (int size = 0; size < subcategories_list_temp_event
								.size(); size++) {
							String subCategoryTitle = subcategories_list_temp_event
									.get(size).get("subcategorytext")
									.toString();

							try {
								subCategoryTitle = new String(
										subCategoryTitle.getBytes("ISO-8859-1"),
										"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							LinearLayout layout = new LinearLayout(
									CategoryActivityNew.this);
							layout.setBackgroundResource(R.drawable.layout_menu_backgroud);
							layout.setGravity(Gravity.CENTER_VERTICAL);
							// These ids restart at 0 and can repeat the general rows' ids; in
							// search mode onClick reads only the tag.
							layout.setId(size);
							layout.setTag(subcategories_list_temp_event
									.get(size).get("subcategoryid").toString()
									+ "--"
									+ subcategories_list_temp_event.get(size)
											.get("subcategorytext").toString());
							TextView text_view = new TextView(
									CategoryActivityNew.this);

							// Creating layoutparam
							LinearLayout.LayoutParams my_layout_params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							my_layout_params.setMargins(40, 0, 40, 0);
							text_view.setLayoutParams(my_layout_params);
							text_view.setTextColor(Color.parseColor("#FFFFFF"));
							text_view.setTypeface(Typeface.createFromAsset(
									getAssets(), "Candara.ttf"));
							text_view.setText(Html.fromHtml(subCategoryTitle));
							text_view.setPadding(0, 15, 0, 15);
							text_view.setTextSize(TypedValue.COMPLEX_UNIT_PT,
									8);
							View view = new View(CategoryActivityNew.this);
							view.setBackgroundColor(Color.parseColor("#6C7999"));
							LinearLayout.LayoutParams params_view = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 4);
							params_view.setMargins(40, 0, 40, 0);
							view.setLayoutParams(params_view);
							layout.addView(text_view);
							left_panel_container.addView(layout);
							left_panel_container.addView(view);

							layout.setOnClickListener(CategoryActivityNew.this);
						}
					}

				}

				// Also reached when error_results is set, which leaves the left panel with only
				// its home and settings entries.
				slidingMenu.setMenu(leftPanel);
				// handleMessage already runs on the UI thread, so this runs at once, closing the
				// progress dialog only if it is still showing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (customDialogProgress != null
								&& customDialogProgress.isShowing()) {
							customDialogProgress.dismiss();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onTabReselected(Tab arg0, FragmentTransaction arg1) {
	}

	/**
	 * on tab is selected set tab text change color
	 * */
	@Override
	public void onTabSelected(Tab selectedTab, FragmentTransaction arg1) {
		// The pager follows the action bar's current selection, so a tab tap and a pager swipe end
		// on the same position.
		this.viewPager.setCurrentItem(actionBar.getSelectedTab().getPosition());
		View mView = setTabTextColor(selectedTab, true);
		selectedTab.setCustomView(mView);
	}

	/**
	 * on tab is unselected set tab text change color
	 * */
	@Override
	public void onTabUnselected(Tab selectedTab, FragmentTransaction arg1) {

		// The outgoing tab's text is recoloured to the unselected shade, and the recoloured view
		// is set back on the tab.
		View mView = setTabTextColor(selectedTab, false);
		selectedTab.setCustomView(mView);
		arg1.commit();
	}

	public void shareOnFacebook() {
	}

	/*******
	 * to get list of subcategories for the maincategory
	 *******/
	private void getSubCategorylist() {
		// Network work happens off the main thread. All calls that touch the UI are posted back.
		new Thread() {

			@Override
			public void run() {
				try {
					// Prepares a Looper for this worker thread so code run on it can find one. The
					// loop is never started, and an exception from preparing is printed and
					// ignored.
					Looper.prepare();
				} catch (Exception err) {
					err.printStackTrace();
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Showing a dialog must happen on the UI thread, so it is posted; the
						// network check below runs without waiting for it.
						customDialogProgress.show();

					}
				});

				// Offline, or a failed download: the wait closes and the user is told.
				Runnable noNetwork = new Runnable() {
					@Override
					public void run() {
						customDialogProgress.dismiss();
						showToast(getResources().getString(R.string.text_no_network_available));
					}
				};
				// When offline, no request is made and noNetwork runs.
				boolean isNetworkAvailable = new NetworkCalls(CategoryActivityNew.this)
						.isNetworkAvalable();
				if (isNetworkAvailable) {

					try {
						String subCategoriesUrl;
						// The category id is appended to the launch URL, which must already carry
						// a query string: a URL ending in ?devicetype=android with id 42 gives
						// ...?devicetype=android&categoryid=42.
						if (!search)
							subCategoriesUrl = url + "&categoryid="
									+ categoryId;
						else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
								}
							});
							// URLEncoder.encode without a charset uses the platform default; a
							// search for "happy birthday" is sent as searchtext=happy+birthday.
							subCategoriesUrl = "https://api.cardsite.example/mobile_api/search_subcats?devicetype=android&searchtext="
									+ URLEncoder.encode(categoryId);
						}

						String subCategoriesResponse;
						// The four top-card ids are not real categories, so a marker string stands
						// in for a first request. It matches the last check below and sends
						// control to the top-card branch.
						if (topcards_subcatid.contains(categoryId)) {
							subCategoriesResponse = "topcards_response";
						} else {
							subCategoriesResponse = new NetworkCalls(
									CategoryActivityNew.this)
									.downloadJsonFromUrl(subCategoriesUrl);
						}

						// Errors are recognised by substring anywhere in the reply, checked in
						// this order, rather than by parsing it.
						if (subCategoriesResponse.contains("No results")
								|| subCategoriesResponse
										.contains("Parameter searchtext missing")
								|| subCategoriesResponse
										.contains("Page number out of bound")
								|| subCategoriesResponse
										.contains("Internal error")
								|| subCategoriesResponse
										.contains("categoryid is a sub_category")
								|| subCategoriesResponse
										.contains("topcards_response")) {
							if (subCategoriesResponse
									.contains("topcards_response")) {
								// This branch still downloads the URL built above and keeps
								// whatever other keys the parser returns, but it replaces
								// subcategories with the four fixed top-card entries.
								subCategoriesResponse = new NetworkCalls(
										CategoryActivityNew.this)
										.downloadJsonFromUrl(subCategoriesUrl);

								arraySubcategories = new JsonParser()
										.parseGetSubcategories(subCategoriesResponse);
								ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < 4; i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									hashMap.put("subcategoryid",
											topcards_subcatid.get(i).toString());

									hashMap.put("subcategorytext",
											topcards_subcatname.get(i)
													.toString());
									hashMap.put("totalcardscount", "");
									arrayList.add(hashMap);
								}
								arraySubcategories.put("subcategories",
										arrayList);

								// startingTab becomes the index of the requested top card, for
								// example 3 for latest_additions, so that tab starts selected.
								startingTab = topcards_subcatid
										.indexOf(categoryId);
								handler.sendEmptyMessage(0);
							} else {
								if (customDialogProgress != null
										&& customDialogProgress.isShowing()) {
									customDialogProgress.dismiss();
								}
								// Clears the shared map before any error handling, so stale
								// entries from an earlier load do not reach handler.
								arraySubcategories.clear();
								if (subCategoriesResponse
										.contains("No results")) {
									// if search then show card list
									if (search) {
										// A search with no results still builds one page for the
										// search text, and error_results keeps handler from
										// filling the left panel.
										ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

										// Populate into hashmap
										HashMap<String, String> hashMap = new HashMap<String, String>();

										hashMap.put("subcategoryid", categoryId);

										// set key as categorytext and add it to
										// list
										hashMap.put("subcategorytext",
												category_name);
										hashMap.put("totalcardscount", "");
										arrayList.add(hashMap);
										// populating into arrayhashmap
										arraySubcategories.put("subcategories",
												arrayList);

										arraySubcategories.put("error_results",
												"yes");

										handler.sendEmptyMessage(0);
									} else {
										// Outside search, no results only shows a toast; handler
										// is not called, so no pages or tabs appear.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToast("No results");
											}
										});
									}
								} else if (subCategoriesResponse
										.contains("Parameter searchtext missing")) {
									// This error and the next two only show their message; no
									// pages are built.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToast("Parameter searchtext missing");
										}
									});
								} else if (subCategoriesResponse
										.contains("Page number out of bound")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToast("Page number out of bound");
										}
									});
								} else if (subCategoriesResponse
										.contains("Internal error")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToast("Internal error");
										}
									});
								} else if (subCategoriesResponse
										.contains("categoryid is a sub_category")) {
									// When the id is itself a subcategory, one page is built for
									// it directly, using the id and name from the launch extras.
									ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

									// Populate into hashmap
									HashMap<String, String> hashMap = new HashMap<String, String>();

									hashMap.put("subcategoryid", categoryId);

									// set key as categorytext and add it to
									// list
									hashMap.put("subcategorytext", category_name);
									hashMap.put("totalcardscount", "");
									arrayList.add(hashMap);
									// populating into arrayhashmap
									arraySubcategories.put("subcategories",
											arrayList);
									handler.sendEmptyMessage(0);
								}

							}
						} else {
							// Search replies go through the search parser. Their subcategories
							// list is then replaced by a single entry for the search text itself,
							// while the panel rows come from the parser's general and events
							// lists.
							if (!search)
								arraySubcategories = new JsonParser()
										.parseGetSubcategories(subCategoriesResponse);
							else {
								arraySubcategories = new JsonParser()
										.parseGetSubcategories_search(subCategoriesResponse);
								ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

								// Populate into hashmap
								HashMap<String, String> hashMap = new HashMap<String, String>();

								hashMap.put("subcategoryid", categoryId);

								// set key as categorytext and add it to list
								hashMap.put("subcategorytext", category_name);
								hashMap.put("totalcardscount", "");
								arrayList.add(hashMap);
								// populating into arrayhashmap
								arraySubcategories.put("subcategories",
										arrayList);
							}
							// A failed download ("") or an unreadable reply leaves the parser's
							// lists out; the catch below reports it.
							if (!arraySubcategories.containsKey(search ? "general" : "subcategories"))
								throw new Exception();
							handler.sendEmptyMessage(0);
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure in the request or in parsing, including the missing-key
						// check above, ends in the same offline message.
						runOnUiThread(noNetwork);
					}

				} else {
					runOnUiThread(noNetwork);
				}
			}

		}.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Flurry sessions start in onStart and end in onStop, so each visible period of this
		// screen counts as one session.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, CommonHelper.Flurry_API_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A page view is logged on every resume, including returns from other screens.
		FlurryAgent.logEvent("Category Page");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * To display toast message
	 * */
	public void showToast(String message) {

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent and then used as the toast's own view; the layout must contain
		// DateValidationToastText.
		View layout = inflater.inflate(R.layout.custom_toast,
				null);

		LinearLayout toastLayout = (LinearLayout) layout
				.findViewById(R.id.DateValidationToastLinear);

		TextView text = (TextView) layout
				.findViewById(R.id.DateValidationToastText);
		text.setText(message);
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}

}// Main Class
