package com.g123.activity.helper;

import android.app.Activity;
import android.content.Intent;

import com.g123.activity.CardSubcategoriesActivity;
import com.g123.activity.CategoryActivityNew;

/**
 * Opens the category tapped in the left panel's category lists (CategoryKeeperClass): an everyday
 * occasion opens its card list, an event or holiday opens its subcategory tabs.
 */
public class HandlingClickEvents implements CategoryKeeperClass.getPositionClicked,
		CardSubcategoriesActivity.getPositionClicked {

	Activity activity;
	// Whether the current screen is finished once the category screen is started.
	boolean finishCurrent;

	public HandlingClickEvents(Activity activity) {
		this(activity, false);
	}

	public HandlingClickEvents(Activity activity, boolean finishCurrent) {
		this.activity = activity;
		this.finishCurrent = finishCurrent;
	}

	/**
	 * position indexes the occasions of the first category group for "EVENT", and its events and
	 * holidays for "HOLIDAY".
	 */
	@Override
	public void getPosition(int position, String category) {
		GetCategoriesDataClass categories = CommonHelper.getArrayListgetCategoriesDataClasses().get(0);
		Intent intent;
		if (category.equals("HOLIDAY")) {
			EventAndHolyDay holiday = categories.getArrayListEventAndHolyDays().get(position);
			intent = new Intent(activity, CategoryActivityNew.class);
			intent.putExtra("CategoryId", holiday.getCategoryid());
			intent.putExtra("URL", URLStoregeClass.GETSUBCAT_LIST_URL);
			intent.putExtra("CATEGORY_NAME", holiday.getCategoryname());
			intent.putExtra("SEARCH", false);
			intent.putExtra("MENU_OPTION", false);
		} else {
			EverydayOccasionDataclass occasion = categories.getArrayListEverydayOccasionDataclass().get(position);
			intent = new Intent(activity, CardSubcategoriesActivity.class);
			intent.putExtra("CategoryId", occasion.getCategoryid());
			intent.putExtra("CATEGORY_NAME", occasion.getCategoryname());
			intent.putExtra("CATEGORY_ICON", occasion.getCategoryicon());
			intent.putExtra("URL", URLStoregeClass.GETCARD_LIST_URL);
			intent.putExtra("SEARCH", false);
			intent.putExtra("MENU_OPTION", false);
		}
		activity.startActivity(intent);
		if (finishCurrent) {
			activity.finish();
		}
	}
}
