/*
 * Drives three collapsible sections on the host activity's layout: everyday occasions, events and
 * holidays, and a sponsored block. The constructor looks up the views by id and registers this
 * object for header clicks; the second constructor also opens every section. Opening a list
 * section inflates rows in batches from the first entry of CommonHelper's category data. The
 * fields i and j are cursors that must equal the number of rows in their container, and each batch
 * ends with a "View More" row that removes itself and asks for four more. Row clicks go to
 * handlingClickEvents.getPosition, gated by CommonHelper.categoryClick.
 */
package com.g123.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.CardSubcategoriesActivity;
import com.g123.activity.HomeActivity;

import java.io.File;
import java.util.ArrayList;

public class CategoryKeeperClass implements OnClickListener {

	/**
	 * Containers inside the host activity's layout; the two sponsored containers are shown
	 * alternately, one when expanded and the other when collapsed.
	 */
	LinearLayout ll_dynamic_for_fb_ad, ll_dynamic_for_Event_occation,
			ll_dynamic_for_Event_holiday, ll_dynamic_for_fb_ad1;
	Bitmap bitmap;
	RelativeLayout layout_header_fb_ad, layout_header_occation,
			layout_header_holiday;
	Animation animSideDown;
	/**
	 * Expanded state of each section, flipped by onClick and by the all-open constructor.
	 */
	boolean isHolidayexpanded = false, isEventexpanded = false,
			isFBAdexpanded = false;
	/**
	 * i and j are the next row index for occasions and holidays and must equal the child count of
	 * their container, because addDynamicViews reads the new row back with getChildAt(cursor). The
	 * counts are how many rows to show, including the "View More" slot; a first batch of 5 means
	 * four data rows plus "View More".
	 */
	int i = 0, j = 0, countforEvent = 5, countForHoliday = 5;
	/**
	 * While true, the last row of a batch is "View More" rather than data; cleared once the final
	 * batch is added.
	 */
	boolean showViewMoreForOccation = true, showViewMoreForEvents = true;
	ImageView img_view_control_occation, img_view_control_holiday, img_view_control_fbad,
			img_shadow_bottom_events, img_shadow_bottom_occation,
			img_shadow_bottom_ad;
	Activity activity;
	CategoryKeeperClass categoryKeeperClass;
	TextView txt_header_sponsored, txt_header_occation,
			txt_header_holiday;
	HandlingClickEvents handlingClickEvents;
	private ImageLoader imageLoader;
	ArrayList<EventAndHolyDay> arrayListEventAndHolyDays;
	ArrayList<EverydayOccasionDataclass> arrEverydayOccasionDataclasses;

	int postions;

	/**
	 * Reads both lists from the first category entry, so CommonHelper's category data must already
	 * hold at least one entry; all three sections start collapsed.
	 */
	public CategoryKeeperClass(Activity activity, HandlingClickEvents handlingClickEvents) throws Exception {
		this.activity = activity;
		this.handlingClickEvents = handlingClickEvents;
		imageLoader = new ImageLoader(activity);
		arrayListEventAndHolyDays = CommonHelper
				.getArrayListgetCategoriesDataClasses()
				.get(0)
				.getArrayListEventAndHolyDays();
		arrEverydayOccasionDataclasses = CommonHelper
				.getArrayListgetCategoriesDataClasses().get(0)
				.getArrayListEverydayOccasionDataclass();
		initializeWidgets();
	}
	
	/**
	 * Same setup as the first constructor, but every section starts expanded; isall is not read,
	 * so choosing this overload is what opens the sections.
	 */
	public CategoryKeeperClass(Activity activity, HandlingClickEvents handlingClickEvents , boolean isall) throws Exception {
		this.activity = activity;
		this.handlingClickEvents = handlingClickEvents;
		imageLoader = new ImageLoader(activity);
		arrayListEventAndHolyDays = CommonHelper
				.getArrayListgetCategoriesDataClasses()
				.get(0)
				.getArrayListEventAndHolyDays();
		arrEverydayOccasionDataclasses = CommonHelper
				.getArrayListgetCategoriesDataClasses().get(0)
				.getArrayListEverydayOccasionDataclass();
		initializeWidgets();

		//add everday occasion data
		isEventexpanded = true;
		// Sets the same state onClick would set on expanding, then fills the first batch of
		// occasions.
		img_view_control_occation.setImageDrawable(activity.getResources()
				.getDrawable(R.drawable.btn_minus_selector));
		img_shadow_bottom_occation.setVisibility(View.VISIBLE);
		addDynamicViewsForEvent();
		
		//add holyday data
		isHolidayexpanded = true;
		img_shadow_bottom_events.setVisibility(View.VISIBLE);
		img_view_control_holiday.setImageDrawable(activity.getResources()
				.getDrawable(R.drawable.btn_minus_selector));
		addDynamicViewsForHoliday();
		
		//add fb-ad
		isFBAdexpanded = true;
		img_shadow_bottom_ad.setVisibility(View.VISIBLE);
		img_view_control_fbad.setImageDrawable(activity.getResources().getDrawable(
		R.drawable.btn_minus_selector));

	}

	/**
	 * Binds every widget by id from the activity's content view, so that layout must already be
	 * set; a missing id gives null and the calls below throw. The occasion header is found under
	 * relativeLayout1.
	 */
	private void initializeWidgets() {
		layout_header_holiday = (RelativeLayout) activity
				.findViewById(R.id.layout_header_holiday);
		txt_header_holiday = (TextView) activity
				.findViewById(R.id.txt_header_holiday);
		img_view_control_holiday = (ImageView) activity
				.findViewById(R.id.img_view_control_holiday);
		ll_dynamic_for_Event_holiday = (LinearLayout) activity
				.findViewById(R.id.ll_dynamic_for_Event_holiday);
		layout_header_occation = (RelativeLayout) activity
				.findViewById(R.id.relativeLayout1);
		txt_header_occation = (TextView) activity
				.findViewById(R.id.txt_header_occation);
		img_view_control_occation = (ImageView) activity
				.findViewById(R.id.img_view_control_occation);
		ll_dynamic_for_Event_occation = (LinearLayout) activity
				.findViewById(R.id.ll_dynamic_for_Event_occation);
		layout_header_fb_ad = (RelativeLayout) activity
				.findViewById(R.id.layout_header_fb_ad);
		txt_header_sponsored = (TextView) activity
				.findViewById(R.id.txt_header_sponsored);
		img_view_control_fbad = (ImageView) activity
				.findViewById(R.id.img_view_control_fbad);
		ll_dynamic_for_fb_ad = (LinearLayout) activity
				.findViewById(R.id.ll_dynamic_for_fb_ad);
		ll_dynamic_for_fb_ad1 = (LinearLayout) activity
				.findViewById(R.id.ll_dynamic_for_fb_ad1);

		layout_header_fb_ad.setOnClickListener(this);
		txt_header_sponsored.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "MerriweatherSans-Bold.ttf"));

		img_shadow_bottom_ad = (ImageView) activity
				.findViewById(R.id.img_shadow_bottom_ad);
		img_shadow_bottom_ad.setVisibility(View.VISIBLE);
		
		
		layout_header_holiday.setOnClickListener(this);
		
		layout_header_occation.setOnClickListener(this);
		txt_header_occation.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "MerriweatherSans-Bold.ttf"));
		txt_header_holiday.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "MerriweatherSans-Bold.ttf"));

		img_shadow_bottom_occation = (ImageView) activity
				.findViewById(R.id.img_shadow_bottom_occation);
		// Collapsed look at start: the occasion shadow is hidden and the sponsored shadow shown;
		// the events shadow is left as the layout defines it.
		img_shadow_bottom_occation.setVisibility(View.GONE);
		img_shadow_bottom_events = (ImageView) activity
				.findViewById(R.id.img_shadow_bottom_events);

	}
	
	
	/**
	 * Callback shape taking a row index and a section tag; rows here report through
	 * handlingClickEvents.getPosition with the same arguments.
	 */
	public interface getPositionClicked {
		public void getPosition(int position, String category);
	}

	/**
	 * Toggles whichever header was tapped. All three Flurry branches log the same event name,
	 * whatever the activity type.
	 */
	@Override
	public void onClick(View mView) {
		if (mView == layout_header_occation) {

			if (activity instanceof HomeActivity) {
				FlurryAgent.logEvent("Everyday Occasions");
			} else if (activity instanceof CardSubcategoriesActivity) {
				FlurryAgent.logEvent("Everyday Occasions");
			} else {
				FlurryAgent.logEvent("Everyday Occasions");
			}

			// Occasion toggles are ignored while either side menu is open; the holiday and
			// sponsored headers have no such guard.
			if (!CommonHelper.menuOut && !CommonHelper.menuOutRight) {
				if (!isEventexpanded) {
					isEventexpanded = true;
					img_view_control_occation.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.btn_minus_selector));
					img_shadow_bottom_occation.setVisibility(View.VISIBLE);
					addDynamicViewsForEvent();
				} else {
					// Resets the cursor and batch size before removal starts, so the next expand
					// rebuilds from row 0 with a fresh batch of 5.
					i = 0;
					countforEvent = 5;
					showViewMoreForOccation = true;
					isEventexpanded = false;
					img_shadow_bottom_occation.setVisibility(View.INVISIBLE);
					img_view_control_occation.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.btn_plus_selector));
					removeViewsWithAnimationForEvent();

				}
			}
		} else if (mView == layout_header_holiday) {
			if (activity instanceof HomeActivity) {
				FlurryAgent.logEvent("Events & Holidays");
			} else if (activity instanceof CardSubcategoriesActivity) {
				FlurryAgent.logEvent("Events & Holidays");
			} else {
				FlurryAgent.logEvent("Events & Holidays");
			}

			if (!isHolidayexpanded) {
				isHolidayexpanded = true;
				img_shadow_bottom_events.setVisibility(View.VISIBLE);
				img_view_control_holiday.setImageDrawable(activity
						.getResources().getDrawable(
								R.drawable.btn_minus_selector));
				addDynamicViewsForHoliday();

			} else {

				// Same reset as for occasions; removal below then empties the container.
				j = 0;
				countForHoliday = 5;
				isHolidayexpanded = false;
				showViewMoreForEvents = true;
				img_shadow_bottom_events.setVisibility(View.GONE);
				img_view_control_holiday.setImageDrawable(activity
						.getResources().getDrawable(
								R.drawable.btn_plus_selector));
				removeViewsWithAnimationForHoliday();

			}
		} else if (mView == layout_header_fb_ad) {
			if (!isFBAdexpanded) {
				isFBAdexpanded = true;
				img_shadow_bottom_ad.setVisibility(View.VISIBLE);
				img_view_control_fbad.setImageDrawable(activity
						.getResources().getDrawable(
								R.drawable.btn_minus_selector));
				// The two sponsored containers are swapped rather than rebuilt.
				ll_dynamic_for_fb_ad.setVisibility(View.VISIBLE);
				ll_dynamic_for_fb_ad1.setVisibility(View.GONE);

			} else {
				isFBAdexpanded = false;
				img_shadow_bottom_ad.setVisibility(View.GONE);
				img_view_control_fbad.setImageDrawable(activity
						.getResources().getDrawable(
								R.drawable.btn_plus_selector));
				ll_dynamic_for_fb_ad.setVisibility(View.GONE);
				ll_dynamic_for_fb_ad1.setVisibility(View.VISIBLE);

			}
		}
	}
	
	/**
	 * Removes the first holiday row, then re-runs itself through a Handler 1 ms later until the
	 * container is empty. Each pass is a new message, so rows disappear one per pass and the UI
	 * thread stays free between them. Once empty, it restores the collapsed margins of 23, 20, 23
	 * and 0 dp and the single-block background.
	 */
	public void removeViewsWithAnimationForHoliday() {

		if (ll_dynamic_for_Event_holiday.getChildCount() > 0) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					((ViewGroup) activity.findViewById(R.id.ll_dynamic_for_Event_holiday))
							.removeViewAt(0);
					removeViewsWithAnimationForHoliday();

				}
			}, 1);
		} else {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.setMargins(getPx(23), getPx(20), getPx(23), 0);
			ll_dynamic_for_Event_holiday.setLayoutParams(rlp);
			ll_dynamic_for_Event_holiday.setBackgroundDrawable(activity
					.getResources().getDrawable(
							R.drawable.category_background_single));

		}

	}
	
	
	/**
	 * Inflates holiday rows from cursor j up to countForHoliday and attaches a click handler to
	 * each. A later call resumes at j, so each "View More" tap only adds the next batch instead of
	 * rebuilding the list.
	 */
	public void addDynamicViewsForHoliday() {
		ll_dynamic_for_Event_holiday.setBackgroundDrawable(activity
				.getResources().getDrawable(R.drawable.layout_bg_body));
		final LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup insertPoint = (ViewGroup) activity.findViewById(R.id.ll_dynamic_for_Event_holiday);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Expanded margins of 15, 25, 16 and 0 dp, replacing the collapsed ones set by
		// removeViewsWithAnimationForHoliday.
		rlp.setMargins(getPx(15), getPx(25), getPx(16), 0);
		ll_dynamic_for_Event_holiday.setLayoutParams(rlp);
		final int k = arrayListEventAndHolyDays.size();
		// Fewer holidays than the first batch's 4 all show, with no "View More" row.
		if (k < countForHoliday - 1) {
			countForHoliday = k;
			showViewMoreForEvents = false;
		}

		while (j < countForHoliday) {
			// Passing insertPoint attaches the inflated row to the container, so it is read back
			// by index; this only works while j equals the child count.
			inflater.inflate(R.layout.dynamic_row_layout_for_holiday,
					insertPoint);
			final View view = insertPoint.getChildAt(j);
			view.setVisibility(View.VISIBLE);

			AnimationSet set = new AnimationSet(true);

			final Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(250);
			set.addAnimation(animation);

			// Slides the row down from one of its own heights above into place over 350 ms.
			final Animation animationzx = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animationzx.setDuration(350);
			set.addAnimation(animationzx);

			view.setAnimation(animationzx);

			final ImageView img_icon;
			img_icon = (ImageView) view.findViewById(R.id.img_icon);
			final TextView txt_category_name;
			txt_category_name = (TextView) view
					.findViewById(R.id.txt_category_name);
			txt_category_name.setTypeface(Typeface.createFromAsset(
					activity.getAssets(), "MerriweatherSans-Bold.ttf"));

			ImageView level_arrow;
			level_arrow = (ImageView) view.findViewById(R.id.level_arrow);

			TextView txt_edate;
			final LinearLayout layout_calenderContainer;
			layout_calenderContainer = (LinearLayout) view
					.findViewById(R.id.layout_calenderContainer);
			txt_edate = (TextView) view.findViewById(R.id.txt_edate);

			// The last slot of a batch becomes "View More" when more data may follow: its icon,
			// date box and arrow are hidden, and its text turns red.
			if (j == countForHoliday - 1 && showViewMoreForEvents) {
				img_icon.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.view_more_dummy));
				img_icon.setVisibility(View.INVISIBLE);
				layout_calenderContainer.setVisibility(View.INVISIBLE);
				level_arrow.setVisibility(View.GONE);

				view.setTag("View More Events");
				txt_category_name.setTypeface(Typeface.createFromAsset(
						activity.getAssets(), "Candara.ttf"));

				txt_category_name.setText("View More Events");
				txt_category_name.setTextColor(activity.getResources()
						.getColor(R.color.text_red));

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (activity instanceof HomeActivity) {
							FlurryAgent.logEvent("View More");
						} else if (activity instanceof CardSubcategoriesActivity) {
							FlurryAgent.logEvent("View More");
						} else {
							FlurryAgent.logEvent("View More");
						}

						// Removes this "View More" row and steps j back, so the next batch's first
						// data row takes its slot. With 10 holidays: rows 0 to 3 plus "View More"
						// at 4; a tap gives j=4 and, since 10-5=5 ≥ 4, count 9; rows 4 to 7 plus
						// "View More" at 8; a tap gives j=8, and since 10-9=1 < 4 the count
						// becomes 10; rows 8 and 9 close the list.
						if (showViewMoreForEvents) {
							View view = ll_dynamic_for_Event_holiday
									.getChildAt(ll_dynamic_for_Event_holiday
											.getChildCount() - 1);
							LinearLayout ll = (LinearLayout) view.getParent();
							ll.removeView(view);
							j--;
							if (countForHoliday <= arrayListEventAndHolyDays
									.size()) {

								if (((arrayListEventAndHolyDays.size())
										- countForHoliday) >= 4) {
									countForHoliday += 4;
									addDynamicViewsForHoliday();

								} else {

									// The expression reduces to the list size, so the final batch
									// shows every remaining item without a trailing "View More".
									countForHoliday = countForHoliday
											+ (arrayListEventAndHolyDays.size())
											- countForHoliday;
									System.out.println("here");

									showViewMoreForEvents = false;
									addDynamicViewsForHoliday();

								}

							}

						}
					}
				});

			} else {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// A data row uses the same index j in the list as in the container, because the
				// removed "View More" slot is refilled by the next batch.
				final String categoryid = arrayListEventAndHolyDays.get(j)
						.getCategoryid();

				txt_category_name
						.setText(Html.fromHtml(arrayListEventAndHolyDays.get(j)
								.getCategoryname()));

				String EDate = arrayListEventAndHolyDays.get(j).getEdate();

				// The date must contain at least one space: the first token goes on one line and
				// the second on the next, and a value with no space makes index 1 throw.
				String[] arrEventDate = EDate.split(" ");
				txt_edate.setText(arrEventDate[0] + "\n" + arrEventDate[1]);
				txt_edate.setTypeface(Typeface.createFromAsset(
						activity.getAssets(), "Candara.ttf"));

				view.setTag(categoryid);
				// Captures the row's own index, since j has moved on by the time the row is
				// tapped.
				final int position = j;
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (activity instanceof HomeActivity) {
						} else if (activity instanceof CardSubcategoriesActivity) {
						} else {
						}

						// The shared flag lets only one category click through until CommonHelper
						// restores it, so repeated taps do not report twice.
						if (CommonHelper.categoryClick) {
							CommonHelper.categoryClick = false;
							CommonHelper.maintainClickableStateForCategoryClick();
							handlingClickEvents.getPosition(position,"HOLIDAY");
						}

					}
				});

			}
			j++;

		}
	}

	/**
	 * Occasion counterpart of removeViewsWithAnimationForHoliday: it removes rows one per posted
	 * pass, then restores the collapsed margins and background.
	 */
	public void removeViewsWithAnimationForEvent() {

		if (ll_dynamic_for_Event_occation.getChildCount() > 0) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					((ViewGroup) activity.findViewById(R.id.ll_dynamic_for_Event_occation))
							.removeViewAt(0);
					removeViewsWithAnimationForEvent();

				}
			}, 1);
		} else {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.setMargins(getPx(23), getPx(20), getPx(23), getPx(0));
			ll_dynamic_for_Event_occation.setLayoutParams(rlp);

			ll_dynamic_for_Event_occation.setBackgroundDrawable(activity
					.getResources().getDrawable(
							R.drawable.category_background_single));

		}

	}

	/**
	 * Occasion counterpart of addDynamicViewsForHoliday, resuming at cursor i. It does not shrink
	 * countforEvent for short lists, so each of the first batch's data rows reads an entry, and
	 * the list needs at least four.
	 */
	private void addDynamicViewsForEvent() {
		final LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup insertPoint = (ViewGroup) activity
				.findViewById(R.id.ll_dynamic_for_Event_occation);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.setMargins(getPx(15), getPx(25), getPx(16), 0);
		ll_dynamic_for_Event_occation.setLayoutParams(rlp);

		ll_dynamic_for_Event_occation.setBackgroundDrawable(activity
				.getResources().getDrawable(R.drawable.layout_bg_body));

		while (i < countforEvent) {

			inflater.inflate(R.layout.dynamic_row_layout, insertPoint);
			final View view = insertPoint.getChildAt(i);

			view.setVisibility(View.VISIBLE);

			AnimationSet set = new AnimationSet(true);

			final Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(250);
			set.addAnimation(animation);

			final Animation animationzx = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);

			animationzx.setDuration(350);
			set.addAnimation(animationzx);
			view.setAnimation(animationzx);

			final ImageView img_icon = (ImageView) view
					.findViewById(R.id.img_icon);
			final TextView txt_category_name = (TextView) view
					.findViewById(R.id.txt_category_name);
			txt_category_name.setTypeface(Typeface.createFromAsset(
					activity.getAssets(), "MerriweatherSans-Bold.ttf"));
			ImageView level_arrow = (ImageView) view
					.findViewById(R.id.level_arrow);

			// Same "View More" rule as the holiday list: only the last slot of a batch, while more
			// may follow.
			if (i == countforEvent - 1 && showViewMoreForOccation) {
				img_icon.setVisibility(View.INVISIBLE);
				level_arrow.setVisibility(View.GONE);

				view.setTag("View more Options");

				txt_category_name.setText("View More Occasions\n ");
				txt_category_name.setTypeface(Typeface.createFromAsset(
						activity.getAssets(), "Candara.ttf"));
				txt_category_name.setTextColor(activity.getResources()
						.getColor(R.color.text_red));

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (activity instanceof HomeActivity) {
							FlurryAgent.logEvent("View More");
						} else if (activity instanceof CardSubcategoriesActivity) {
							FlurryAgent.logEvent("View More");
						} else {
							FlurryAgent.logEvent("View More");
						}

						// Same batch growth as the holiday list: remove this row, step i back,
						// then add four more or the remainder.
						if (showViewMoreForOccation) {
							View view = ll_dynamic_for_Event_occation
									.getChildAt(ll_dynamic_for_Event_occation
											.getChildCount() - 1);
							LinearLayout ll = (LinearLayout) view.getParent();
							ll.removeView(view);
							i--;
							if (countforEvent <= arrEverydayOccasionDataclasses
									.size()) {

								if (((arrEverydayOccasionDataclasses.size())
										- countforEvent) >= 4) {
									countforEvent += 4;
									addDynamicViewsForEvent();

								} else {

									// Reduces to the list size, so the last batch takes all
									// remaining occasions and then stops offering "View More".
									countforEvent = countforEvent
											+ (arrEverydayOccasionDataclasses
													.size()) - countforEvent;

									showViewMoreForOccation = false;
									addDynamicViewsForEvent();

								}

							}

						}
					}
				});

			} else {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// A sample size of 2 decodes the icon at half width and half height, a quarter of
				// the pixels.
				options.inSampleSize = 2;

				final String categoryid = arrEverydayOccasionDataclasses.get(i)
						.getCategoryid();
				// The icon URL is stored on the view's tag; imageLoader receives the same URL
				// below when no local copy exists.
				img_icon.setTag(arrEverydayOccasionDataclasses.get(i)
						.getCategoryicon());

				// Check if icon is already in SDcard
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/.123Greetings/thumnail/" + categoryid + ".png");
				// A saved thumbnail named after the category id is decoded from external storage;
				// otherwise imageLoader shows the icon from its URL.
				if (f.exists()) {
					bitmap = BitmapFactory.decodeFile(Environment
							.getExternalStorageDirectory()
							+ "/.123Greetings/thumnail/" + categoryid + ".png",
							options);
					img_icon.setImageBitmap(bitmap);
				} else {
					imageLoader.DisplayImage(arrEverydayOccasionDataclasses
							.get(i).getCategoryicon(), img_icon);
				}

				txt_category_name.setText(arrEverydayOccasionDataclasses.get(i)
						.getCategoryname());

				view.setTag(categoryid);

				final int position = i;
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The logged name comes from entry 0 unless the shared cursor i equals the
						// list size, in which case it comes from the last entry; the row's own
						// index goes only to getPosition.
						int pos = 0;
						if (arrEverydayOccasionDataclasses.size() == i) {
							pos = i - 1;
						}

						if (activity instanceof HomeActivity) {
							FlurryAgent
									.logEvent(""
											+ arrEverydayOccasionDataclasses
													.get(pos)
													.getCategoryname());
						} else if (activity instanceof CardSubcategoriesActivity) {
							FlurryAgent
									.logEvent(""
											+ arrEverydayOccasionDataclasses
													.get(pos)
													.getCategoryname());
						} else {
							FlurryAgent
									.logEvent(""
											+ arrEverydayOccasionDataclasses
													.get(pos)
													.getCategoryname());
						}
						if (CommonHelper.categoryClick) {
							CommonHelper.categoryClick = false;
							CommonHelper.maintainClickableStateForCategoryClick();
							handlingClickEvents.getPosition(position,"EVENT");
						}

					}
				});

			}
			i++;
		}

	}
	
	/**
	 * Converts density-independent pixels to physical pixels with the display's density, cutting
	 * off the fraction; at density 2.0, 15 dp gives 30 px, and at 1.5, 23 dp gives 34.5, stored as
	 * 34.
	 */
	public int getPx(int dimensionInDp) {
		float dimension = dimensionInDp;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dimension, metrics);

		return result;

	}

}
