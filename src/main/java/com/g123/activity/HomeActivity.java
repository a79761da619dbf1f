package com.g123.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CategoryKeeperClass;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.EverydayOccasionDataclass;
import com.g123.activity.helper.GetCategoriesDataClass;
import com.g123.activity.helper.HandlingClickEvents;
import com.g123.activity.helper.ImageLoader;
import com.g123.activity.helper.URLStoregeClass;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home tab (tab 0 of GreetingsTabActivity, also started by its action string): the occasions
 * mantle that the splash downloaded, as a strip of pictures, and the category panel with every
 * section expanded. A mantle item or a category row opens that category's cards.
 */
public class HomeActivity extends Activity {

	CategoryKeeperClass categoryKeeperClass;
	HandlingClickEvents handlingClickEvents;
	ImageLoader imageLoader;
	LinearLayout ll_mantle_occasions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);

		CommonHelper.home_act = this;
		imageLoader = new ImageLoader(getApplicationContext());

		ll_mantle_occasions = (LinearLayout) findViewById(R.id.ll_mantle_occasions);
		addMantleViews();

		// This screen is a tab, so it stays open when a category is opened from it.
		handlingClickEvents = new HandlingClickEvents(HomeActivity.this);
		// The panel reads the first category group; when the splash could not load the
		// categories the error is only printed and the panel stays empty.
		try {
			categoryKeeperClass = new CategoryKeeperClass(HomeActivity.this, handlingClickEvents, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One item (picture and title) per occasions mantle entry. The strip is hidden when the
	 * splash got no mantle.
	 */
	private void addMantleViews() {
		ArrayList<HashMap<String, String>> mantles = CommonHelper.getArrayListOcassionsMantleDetails();
		if (mantles == null || mantles.size() == 0) {
			findViewById(R.id.mantle_scroll).setVisibility(View.GONE);
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < mantles.size(); i++) {
			final HashMap<String, String> mantle = mantles.get(i);
			View item = inflater.inflate(R.layout.home_mantle_item, ll_mantle_occasions, false);
			ImageView mantle_image = (ImageView) item.findViewById(R.id.mantle_image);
			TextView mantle_title = (TextView) item.findViewById(R.id.mantle_title);

			final String title = decode(mantle.get("event_title"));
			mantle_title.setText(Html.fromHtml(title));
			mantle_image.setTag(mantle.get("image"));
			imageLoader.DisplayImage(mantle.get("image"), mantle_image);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOccasion(mantle.get("categoryid"), Html.fromHtml(title).toString(), mantle.get("image"));
				}
			});
			ll_mantle_occasions.addView(item);
		}
	}

	/**
	 * Opens the occasion's card list with the extras the other occasion links pass. The name and
	 * icon are the occasion's own when the category list holds it, else the mantle's.
	 */
	private void openOccasion(String categoryid, String name, String icon) {
		try {
			ArrayList<EverydayOccasionDataclass> occasions = ((GetCategoriesDataClass) CommonHelper
					.getArrayListgetCategoriesDataClasses().get(0)).getArrayListEverydayOccasionDataclass();
			for (EverydayOccasionDataclass occasion : occasions) {
				if (occasion.getCategoryid().equals(categoryid)) {
					name = occasion.getCategoryname();
					icon = occasion.getCategoryicon();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(HomeActivity.this, CardSubcategoriesActivity.class);
		intent.putExtra("CategoryId", categoryid);
		intent.putExtra("CATEGORY_NAME", name);
		intent.putExtra("CATEGORY_ICON", icon);
		intent.putExtra("URL", URLStoregeClass.GETCARD_LIST_URL);
		intent.putExtra("SEARCH", false);
		intent.putExtra("MENU_OPTION", false);
		startActivity(intent);
	}

	/**
	 * The mantle text was read as ISO-8859-1 (NetworkCalls); its bytes are read again as UTF-8,
	 * as the event rows of EventCalendar do.
	 */
	static String decode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return new String(text.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.logEvent("Home Screen");
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, CommonHelper.Flurry_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
