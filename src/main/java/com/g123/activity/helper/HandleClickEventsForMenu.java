/*
 * Maps each menu position to an Intent in one switch. Codes 0-3 share the top-cards branch, which
 * indexes the three parallel arrays. Codes 5 and 12-15 open one screen each, code 4 clears the
 * shared activity stack and goes home, and codes 9 and 10 call SettingsActivity helpers. Any other
 * code, 6-8 and 11 included, does nothing. Every tap first closes the sliding menu and clears
 * CommonHelper.menuOut, even when the code then does nothing. Only intents that reach the end of
 * the switch honour finishCurrent; Home always finishes the current screen.
 */
package com.g123.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.g123.activity.CategoryActivityNew;
import com.g123.activity.EventCalendar;
import com.g123.activity.GreetingsTabActivity;
import com.g123.activity.InAppBillingActivity;
import com.g123.activity.MoreActivity;
import com.g123.activity.SettingsActivity;
import com.g123.activity.WebViewActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Carries out the left side menu's entries (the position codes of SideMenuHelper): it closes the
 * menu, then opens the entry's screen.
 */
public class HandleClickEventsForMenu implements SideMenuHelper.handleClickForMenu {

	Activity activity;
	View app, menu;
	// Whether the current screen is finished once the entry's screen is started.
	boolean finishCurrent;
	SlidingMenu slidingMenu;

	// The top-cards lists of codes 0-3, as CategoryActivityNew knows them.
	static final String[] TOPCARDS_IDS = { "most_popular", "most_viewed", "highest_rated", "latest_additions" };
	/**
	 * Kept in the same order as TOPCARDS_IDS and TOPCARDS_URLS: position 2, for example, yields
	 * highest_rated, Highest Rated and GETHIGEST_URL, so the three arrays must stay in step.
	 */
	static final String[] TOPCARDS_NAMES = { "Most Popular", "Most Viewed", "Highest Rated", "Latest Addition ecards" };
	static final String[] TOPCARDS_URLS = { URLStoregeClass.GETPOPULAR_URL, URLStoregeClass.GETMOSTVIEWED_URL,
			URLStoregeClass.GETHIGEST_URL, URLStoregeClass.GETLATEST_URL };

	public HandleClickEventsForMenu(Activity activity, View app, View menu, boolean finishCurrent,
			SlidingMenu slidingMenu) {
		this.activity = activity;
		this.app = app;
		this.menu = menu;
		this.finishCurrent = finishCurrent;
		this.slidingMenu = slidingMenu;
	}

	/**
	 * Sets finishCurrent to false, so the calling screen stays under the one opened.
	 */
	public HandleClickEventsForMenu(Activity activity, View app, View menu, SlidingMenu slidingMenu) {
		this(activity, app, menu, false, slidingMenu);
	}

	@Override
	public void getPosition(int position) {
		slidingMenu.toggle(false);
		CommonHelper.menuOut = false;

		Intent intent = null;
		switch (position) {
		case 0:
		case 1:
		case 2:
		case 3:
			intent = new Intent(activity, CategoryActivityNew.class);
			intent.putExtra("CategoryId", TOPCARDS_IDS[position]);
			intent.putExtra("CATEGORY_NAME", TOPCARDS_NAMES[position]);
			intent.putExtra("URL", TOPCARDS_URLS[position]);
			intent.putExtra("SEARCH", false);
			intent.putExtra("MENU_OPTION", true);
			break;
		case 4:
			// Home finishes every screen on the shared stack, as the header logo does.
			CommonHelper commonHelper = CommonHelper.getInstance();
			// Removes screens from the top of the stack down and finishes each one as it is
			// removed, until the stack is empty.
			while (commonHelper.getActivityStack().size() > 0) {
				commonHelper.getActivityStack().remove(commonHelper.getActivityStack().size() - 1).finish();
			}
			activity.startActivity(new Intent(activity, GreetingsTabActivity.class));
			activity.finish();
			return;
		case 5:
			try {
				intent = new Intent(activity, WebViewActivity.class);
				// Throws if arrlistgetExtra is empty or null; the catch then returns without
				// starting anything.
				intent.putExtra("LOAD_URL", CommonHelper.arrlistgetExtra.get(0).getHelpurl());
				intent.putExtra("LOAD_URL_FOR", "FAQ");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			break;
		case 9:
			SettingsActivity.rateThisApp(activity);
			return;
		case 10:
			SettingsActivity.reportAProblem(activity);
			return;
		case 12:
			intent = new Intent(activity, EventCalendar.class);
			break;
		case 13:
			intent = new Intent(activity, SettingsActivity.class);
			break;
		case 14:
			intent = new Intent(activity, MoreActivity.class);
			intent.putExtra("Cat_name", CommonHelper.shareName);
			intent.putExtra("Shareurl", CommonHelper.shareUrl);
			break;
		case 15:
			intent = new Intent(activity, InAppBillingActivity.class);
			break;
		default:
			return;
		}
		activity.startActivity(intent);
		if (finishCurrent) {
			activity.finish();
		}
	}
}
