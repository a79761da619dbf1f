/*
 * Wires up a side menu panel that lives in the host activity's layout. The constructor looks up
 * twelve row layouts and their labels by id, gives every label the Candara.ttf asset font, and
 * registers itself as the rows' click listener. onClick turns a tapped row into a fixed integer
 * position and passes it to the callback given at construction. The purchase row is styled from
 * CommonHelper's 3-month and 12-month purchase checks, and it becomes clickable only when neither
 * check is true.
 */
package com.g123.activity.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g123.R;

public class SideMenuHelper implements View.OnClickListener {

	// Below layout references are of Side menu panel
	LinearLayout layout_most_popular_card, layout_most_Viewed_card,
			layout_highest_rated_card, layour_Latest_card,
			layour_event_calendar, layour_Home, layour_settings, layout_rate,
			layout_invite, layour_faq, layout_report, inapp_purchase;
	/**
	 * Labels for the rows above, in the same order; each gets the Candara font, and
	 * txt_inapp_purchase is also restyled by purchase status.
	 */
	TextView txt_most_popular, txt_most_viewed, txt_high_rate, txt_latest_card,
			txt_event_calendar, txt_home, txt_settings, txt_rate, txt_invite,
			txt_faq, txt_report, txt_inapp_purchase;
	/**
	 * Icon beside the purchase entry, set to one of two drawables depending on purchase status.
	 */
	ImageView ProImage;

	/**
	 * Host activity; every view lookup and font asset read goes through it, so its content view
	 * must already contain these ids.
	 */
	Activity activity;

	/**
	 * Callback that receives the position of each tapped row; onClick is the only place it is
	 * called.
	 */
	HandleClickEventsForMenu handleClickEventsForMenu;

	public SideMenuHelper(HandleClickEventsForMenu handleClickforMenu,
			Activity _activity) {
		this.handleClickEventsForMenu = handleClickforMenu;
		this.activity = _activity;
		// Lookups run at once, so building this before the activity's layout holds these ids makes
		// findViewById return null, and the first setTypeface call then throws
		// NullPointerException.
		initializeHomeWidgets();
	}

	// Initilizing all the widgets which are used in this side menu
	private void initializeHomeWidgets() {

		// Each cast assumes the id refers to a LinearLayout; any other view type throws
		// ClassCastException.
		layout_most_popular_card = (LinearLayout) activity
				.findViewById(R.id.layout_most_popular_card);
		layout_most_Viewed_card = (LinearLayout) activity
				.findViewById(R.id.layout_most_Viewed_card);
		layout_highest_rated_card = (LinearLayout) activity
				.findViewById(R.id.layout_highest_rated_card);
		layour_Latest_card = (LinearLayout) activity
				.findViewById(R.id.layour_Latest_card);
		layour_event_calendar = (LinearLayout) activity
				.findViewById(R.id.layour_event_calendar);
		layour_Home = (LinearLayout) activity.findViewById(R.id.layour_Home);
		layour_settings = (LinearLayout) activity
				.findViewById(R.id.layour_settings);
		layout_rate = (LinearLayout) activity.findViewById(R.id.layout_rate);
		layout_invite = (LinearLayout) activity.findViewById(R.id.layout_invite);
		layour_faq = (LinearLayout) activity.findViewById(R.id.layout_faq);
		layout_report = (LinearLayout) activity.findViewById(R.id.layout_report);
		inapp_purchase = (LinearLayout) activity.findViewById(R.id.inapp_purchase);

		txt_most_popular = (TextView) activity
				.findViewById(R.id.txt_most_popular);
		txt_most_viewed = (TextView) activity.findViewById(R.id.txt_most_viewed);
		txt_high_rate = (TextView) activity.findViewById(R.id.txt_high_rate);
		txt_latest_card = (TextView) activity
				.findViewById(R.id.txt_latest_card);
		txt_event_calendar = (TextView) activity
				.findViewById(R.id.txt_event_calendar);
		txt_home = (TextView) activity.findViewById(R.id.txt_home);
		txt_settings = (TextView) activity.findViewById(R.id.txt_settings);
		txt_rate = (TextView) activity.findViewById(R.id.txt_rate);
		txt_invite = (TextView) activity.findViewById(R.id.txt_invite);
		txt_faq = (TextView) activity.findViewById(R.id.txt_faq);
		txt_report = (TextView) activity.findViewById(R.id.txt_report);
		txt_inapp_purchase = (TextView) activity.findViewById(R.id.txt_inapp_purchase);
		
		// Each of the twelve labels reads Candara.ttf from the app assets separately, all before
		// any click listener is attached.
		txt_most_popular.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "Candara.ttf"));
		txt_most_viewed.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "Candara.ttf"));
		txt_high_rate.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"Candara.ttf"));
		txt_latest_card.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "Candara.ttf"));
		txt_event_calendar.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "Candara.ttf"));
		txt_home.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"Candara.ttf"));
		txt_settings.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"Candara.ttf"));
		txt_rate.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"Candara.ttf"));
		txt_invite.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"Candara.ttf"));
		txt_faq.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"Candara.ttf"));
		txt_report.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"Candara.ttf"));
		txt_inapp_purchase.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"Candara.ttf"));
		

		// Eleven rows get this object as their listener unconditionally; the purchase row is left
		// to the status check below.
		layout_most_popular_card.setOnClickListener(this);
		layout_most_Viewed_card.setOnClickListener(this);
		layout_highest_rated_card.setOnClickListener(this);
		layour_Latest_card.setOnClickListener(this);
		layour_event_calendar.setOnClickListener(this);
		layour_Home.setOnClickListener(this);
		layour_settings.setOnClickListener(this);
		layout_rate.setOnClickListener(this);
		layout_invite.setOnClickListener(this);
		layour_faq.setOnClickListener(this);
		layout_report.setOnClickListener(this);
		
		/*
		 * Checking if User has 3 months or 12 month purchase.
		 * if 3 month or 12 month purhcase is done, the inapp purchase entry
		 * of side menu is shown in green with Active Member text displayed.
		 */
		ProImage = (ImageView) activity.findViewById(R.id.side_panel_settings1);
	
		// Either subscription flag counts as membership. The purchase row then gets bold green
		// text and the green icon but no click listener, so tapping it does nothing.
		if(CommonHelper.return3MonthsPurchaseStatus(activity) || CommonHelper.return12MonthsPurchaseStatus(activity)) {
			txt_inapp_purchase.setText("CardSite PRO \n(Active Member)");
			txt_inapp_purchase.setTextColor(Color.parseColor("#00FF01"));
			txt_inapp_purchase.setTypeface(txt_inapp_purchase.getTypeface(), Typeface.BOLD);
			ProImage.setImageResource(R.drawable.progreen);
			
			
		} else {
			// The purchase row is made clickable only here, so only non-members can reach the
			// position 15 branch of onClick.
			inapp_purchase.setOnClickListener(this);
			ProImage.setImageResource(R.drawable.proimage);
			txt_inapp_purchase.setTextColor(Color.parseColor("#FFFFFF"));
			// Passing getTypeface with NORMAL keeps the Candara family while asking for the
			// regular style.
			txt_inapp_purchase.setTypeface(txt_inapp_purchase.getTypeface(), Typeface.NORMAL);
		}
	}

	/**
	 * Matches the clicked view by reference against the stored rows and forwards a fixed position.
	 * The numbers do not follow row order: for example, tapping the rate row sends 9 and the event
	 * calendar row sends 12. A view that matches no row is ignored.
	 */
	@Override
	public void onClick(View v) {
		// Handling click events for side menu panel
		if (v == layout_most_popular_card) {
			handleClickEventsForMenu.getPosition(0);
		} else if (v == layout_most_Viewed_card) {
			handleClickEventsForMenu.getPosition(1);
		} else if (v == layout_highest_rated_card) {
			handleClickEventsForMenu.getPosition(2);
		} else if (v == layour_Latest_card) {
			handleClickEventsForMenu.getPosition(3);
		} else if (v == layour_event_calendar) {
			handleClickEventsForMenu.getPosition(12);
		} else if (v == layour_Home) {
			handleClickEventsForMenu.getPosition(4);
		} else if (v == layour_settings) {
			handleClickEventsForMenu.getPosition(13);
		} else if (v == layout_rate) {
			handleClickEventsForMenu.getPosition(9);
		} else if (v == layout_invite) {
			handleClickEventsForMenu.getPosition(14);
		} else if (v == layour_faq) {
			handleClickEventsForMenu.getPosition(5);
		} else if (v == layout_report) {
			handleClickEventsForMenu.getPosition(10);
		}else if (v == inapp_purchase) {
			handleClickEventsForMenu.getPosition(15);
		}
	}

	/*
	 * Below interface is used to  get the position selected from side menu
	 * In this interface,
	 * 		we are passing the position clicked on side menu panel.
	 */
	public interface handleClickForMenu {
		/**
		 * Receives the integer chosen in onClick, for example 4 when the home row is tapped.
		 */
		void getPosition(int position);
	}

}
