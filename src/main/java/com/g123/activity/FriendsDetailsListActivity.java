/*
 * Shows a list screen for either birthdays or anniversaries inside the inherited base layout,
 * chosen by an optional "Check" intent extra. `initialize` inflates the content into
 * `llbasemiddle` and calls `initializecontrols` to look up the views and build the menu, category
 * and share helpers. It then picks the header and hint texts for the chosen mode and hands the
 * same mode string to `FriendsDetailsListAdapter`, so the list and its labels always agree. A tap
 * on the inherited logo finishes every activity kept in `CommonHelper`'s stack and starts the home
 * screen.
 */
package com.g123.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.helper.CategoryKeeperClass;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.HandleClickEventsForMenu;
import com.g123.activity.helper.HandlingClickEvents;
import com.g123.activity.helper.ShareHelper;
import com.g123.activity.helper.SideMenuHelper;
import com.g123.adapter.FriendsDetailsListAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class FriendsDetailsListActivity extends BaseActivity{
	
	HandlingClickEvents handlingClickEvents;
	HandleClickEventsForMenu handleClickEventsForMenu;
	CategoryKeeperClass categoryKeeperClass;
	View app, menu;
	private Button btnAdd;
	private ImageButton ibAdd;
	private LinearLayout ll_nolist, llfrisndsdetailslist;
	private ListView liview;
	private FriendsDetailsListAdapter friendsDetailsListAdapter;
	private TextView tvheader , tvchangedtext1, tvchangedtext2;
	/**
	 * Defaults to birthday mode; any value other than "Birthdays" (ignoring case) selects the
	 * anniversary texts below.
	 */
	private String check = "Birthdays";
	
	@Override
	public void initialize() {
		llfrisndsdetailslist = (LinearLayout) inflater.inflate(R.layout.activity_friends_details_list, null);
		llbasemiddle.addView(llfrisndsdetailslist, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Must run after the inflation above, because every view lookup in `initializecontrols`
		// searches `llfrisndsdetailslist`.
		initializecontrols();
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
			}
		});
		slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
			}
		});
		if (getIntent().hasExtra("Check")){
			check = getIntent().getExtras().getString("Check");
		}
		
		if (check.equalsIgnoreCase("Birthdays")){
			tvheader.setText(getResources().getString(R.string.birthdays));
			tvchangedtext1.setText(getResources().getString(R.string.bday_attach));
			tvchangedtext2.setText(getResources().getString(R.string.bday_import));
		}
		else {
			tvheader.setText(getResources().getString(R.string.anniversary));
			tvchangedtext1.setText(getResources().getString(R.string.anvrsry_attach));
			tvchangedtext2.setText(getResources().getString(R.string.anvrsry_import));
		}
		
		// Receives the same mode string that chose the header, so the list content matches the
		// labels set above.
		friendsDetailsListAdapter=new FriendsDetailsListAdapter(this, check);
		liview.setAdapter(friendsDetailsListAdapter);

		img_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				// The static flag is cleared before any work, so repeated taps do nothing until
				// `CommonHelper` sets it again.
				if (CommonHelper.imglogoClick) {
					CommonHelper.imglogoClick = false;
					int cnt;
					// Finish every activity on the stack before going back to home
					CommonHelper common = CommonHelper.getInstance();
					int stackCount = common.getActivityStack().size();
					if (stackCount > 0) {
						// `stackCount` is read before the loop because the list shrinks on each
						// pass; each pass finishes and removes the current last entry, emptying
						// the stack from the top down, e.g. 3 entries give 3 passes.
						for (cnt = 0; cnt < stackCount; cnt++)
						{
							common.getActivityStack().get(
								common.getActivityStack().size() - 1).finish();
							common.getActivityStack().remove(
								common.getActivityStack().size() - 1);
						}
					}
					// Starts home through an implicit intent built from an action string rather
					// than a class reference.
					Intent intgo= new Intent("com.app.greetings123.activity.HomeActivity");
					startActivity(intgo);
					finish();
					Runtime.getRuntime().gc();
					CommonHelper.maintainClickableStateForImagelogoclick();
				}
			}
		});
		
		
	}
	
	private void initializecontrols() {
    	
    	// This second inflation of the same layout is used only by the menu and share helpers;
    	// every view read below comes from `llfrisndsdetailslist` instead.
    	app = inflater.inflate(R.layout.activity_friends_details_list, null);
		
    	menu = inflater.inflate(R.layout.layout_options_menu, null);
    	
    	ll_nolist=(LinearLayout)llfrisndsdetailslist.findViewById(R.id.ll_nolist);
    	liview=(ListView)llfrisndsdetailslist.findViewById(R.id.liview);
    	
    	tvheader=(TextView)llfrisndsdetailslist.findViewById(R.id.tvheader);
    	tvchangedtext1=(TextView)llfrisndsdetailslist.findViewById(R.id.tvchangedtext1);
    	tvchangedtext2=(TextView)llfrisndsdetailslist.findViewById(R.id.tvchangedtext2);
    	
    	btnAdd=(Button)llfrisndsdetailslist.findViewById(R.id.btn_add);
    	ibAdd=(ImageButton)llfrisndsdetailslist.findViewById(R.id.ibAdd);
    	
		handlingClickEvents = new HandlingClickEvents(FriendsDetailsListActivity.this, true);
		handleClickEventsForMenu = new HandleClickEventsForMenu(FriendsDetailsListActivity.this, app, menu, true, slidingMenu);
		// If the `CategoryKeeperClass` constructor throws, the trace is printed and the field
		// stays null while setup continues.
		try {
			categoryKeeperClass = new CategoryKeeperClass(FriendsDetailsListActivity.this, handlingClickEvents);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Neither helper is kept in a field; only the work their constructors do takes effect
		// here.
		new SideMenuHelper(handleClickEventsForMenu, FriendsDetailsListActivity.this);
		new ShareHelper(this, CommonHelper.shareText, CommonHelper.shareUrl, CommonHelper.shareImage, app, menu, slidingMenu);
	}
}
