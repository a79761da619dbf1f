/*
 * Builds the Events tab once, in onCreate. Each holiday map the helper holds becomes one inflated
 * row added to event_container, and the calendar button switches to EventCalendar. The row text
 * goes through HomeActivity.decode, so text kept as ISO-8859-1 is shown as UTF-8. Rows are added
 * only in onCreate, so a changed holiday list shows up only in a new instance of the screen.
 */
package com.g123.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.ImageLoader;
import com.g123.activity.helper.URLStoregeClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Events tab (tab 2 of GreetingsTabActivity): the holidays mantle that the splash downloaded, one
 * row each (picture, title, date, description). A row opens the holiday's category as the rows of
 * EventCalendar do; the calendar button opens EventCalendar, whose list button comes back here.
 */
public class EventList extends Activity {

	LinearLayout event_container;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_list);

		imageLoader = new ImageLoader(getApplicationContext());
		event_container = (LinearLayout) findViewById(R.id.event_container);

		// The listener is attached before the empty check, so the calendar button works even when
		// no rows are built.
		Button calendar = (Button) findViewById(R.id.calender_view);
		calendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EventList.this, EventCalendar.class));
			}
		});

		ArrayList<HashMap<String, String>> holidays = CommonHelper.getArrayListHolidayMantleDetails();
		// With no holidays, the method returns before any inflater is fetched. The container stays
		// empty and only the empty-list text shows.
		if (holidays == null || holidays.size() == 0) {
			findViewById(R.id.empty_list_txt).setVisibility(View.VISIBLE);
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < holidays.size(); i++) {
			addEventRow(inflater, holidays.get(i));
		}
	}

	private void addEventRow(LayoutInflater inflater, HashMap<String, String> holiday) {
		View row = inflater.inflate(R.layout.event_list_row, event_container, false);
		ImageView event_image = (ImageView) row.findViewById(R.id.event_image);
		TextView event_title = (TextView) row.findViewById(R.id.event_title);
		TextView event_date = (TextView) row.findViewById(R.id.event_date);
		TextView event_desc = (TextView) row.findViewById(R.id.event_desc);

		// The title is turned into plain text here because the same string is both the row's label
		// and the CATEGORY_NAME extra. That way the next screen gets no HTML markup.
		final String title = Html.fromHtml(HomeActivity.decode(holiday.get("event_title"))).toString();
		final String category_id = holiday.get("categoryid");
		event_title.setText(title);
		event_date.setText(HomeActivity.decode(holiday.get("event_date")));
		event_desc.setText(Html.fromHtml(HomeActivity.decode(holiday.get("event_desc"))));
		event_image.setTag(holiday.get("image"));
		imageLoader.DisplayImage(holiday.get("image"), event_image);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventList.this, CategoryActivityNew.class);
				intent.putExtra("CategoryId", category_id);
				// A row opens the sub-category list, unlike the home strip's openOccasion, which
				// goes straight to the card list with GETCARD_LIST_URL.
				intent.putExtra("URL", URLStoregeClass.GETSUBCAT_LIST_URL);
				intent.putExtra("CATEGORY_NAME", title);
				intent.putExtra("SEARCH", false);
				intent.putExtra("MENU_OPTION", false);
				// CLEAR_TOP: if a CategoryActivityNew is already in the task, the activities above
				// it are finished instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		event_container.addView(row);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.logEvent("Events Screen");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This session start pairs with the onEndSession call in onStop.
		FlurryAgent.onStartSession(this, CommonHelper.Flurry_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
