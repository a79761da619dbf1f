/*
 * Hosts a two-tab screen whose tabs, "Notification" and "Calendar", each start NotificationStored
 * as their content. onCreate hides the shared header buttons, then builds each tab's indicator
 * from notification_tab_indicator and opens on the first tab.
 */
package com.g123.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.g123.R;

@SuppressWarnings("deprecation")
public class NotificationTabActivity extends TabActivity {
	
	/**
	 * Static, so one TabHost reference is shared class-wide and is replaced every time onCreate
	 * runs.
	 */
	static TabHost tabHost;
	Button add_contact, calendar, header_back, edit_contact;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_tab);
		
		add_contact = (Button) findViewById(R.id.add_contact);
		add_contact.setVisibility(View.INVISIBLE);
		calendar = (Button) findViewById(R.id.calender_view);
		calendar.setVisibility(View.INVISIBLE);
		header_back = (Button) findViewById(R.id.header_back);
		header_back.setVisibility(View.GONE);
		
		edit_contact = (Button) findViewById(R.id.edit_contacts);
		edit_contact.setVisibility(View.GONE);

		tabHost = getTabHost();
		tabHost.getTabWidget().setDividerDrawable(R.drawable.separator);

		// Each tab gets its own Intent; the tag strings passed to newTabSpec identify the tabs,
		// while both tabs launch the same activity class.
		Intent intentReceived = new Intent().setClass(this, NotificationStored.class);
		TabHost.TabSpec tabSpecReceived = tabHost
				.newTabSpec("Notification")
				.setIndicator(createTabView("Notification"))
				.setContent(intentReceived);
				
		tabHost.addTab(tabSpecReceived);
		
		Intent intentCalendar = new Intent().setClass(this, NotificationStored.class);
		TabHost.TabSpec tabSpecCalendar = tabHost
				.newTabSpec("Calendar")
				.setIndicator(createTabView("Calendar"))
				.setContent(intentCalendar);
		tabHost.addTab(tabSpecCalendar);		
		// Index 0 is the "Notification" tab, the first one added.
		tabHost.setCurrentTab(0);
	}

	private View createTabView(final String text) {
		View view = getLayoutInflater().inflate(R.layout.notification_tab_indicator, null);
		TextView tv = (TextView) view.findViewById(R.id.label);
		// Points are a physical unit (1/72 inch), so the label keeps the same printed size on
		// every screen density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
		tv.setText(text);
		return view;
	}

}
