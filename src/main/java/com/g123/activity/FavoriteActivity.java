package com.g123.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.g123.db.DBAdapter;

import java.io.UnsupportedEncodingException;

/**
 * Favorites tab (tab 3 of GreetingsTabActivity): the cards saved from the card preview of
 * CardSubcategoriesActivity. A row opens the card's send screen, its Remove button deletes it, and
 * Remove All deletes every favourite after a confirmation. Showing the tab marks the favourites as
 * seen (pref "fav_bubble_checked" = "yes"), which hides the tab's bubble.
 */
public class FavoriteActivity extends Activity {

	LinearLayout fav_container;
	TextView empty_list_txt;
	ImageLoader imageLoader;
	DBAdapter db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_favorite);

		db = new DBAdapter(this);
		imageLoader = new ImageLoader(getApplicationContext());
		fav_container = (LinearLayout) findViewById(R.id.fav_container);
		empty_list_txt = (TextView) findViewById(R.id.empty_list_txt);

		Button remove_all_fav = (Button) findViewById(R.id.remove_all_fav);
		remove_all_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list asks nothing.
				if (fav_container.getChildCount() == 0) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("Are you sure you want to remove all the favorites?");
				builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						db.open();
						db.deleteAllFav();
						db.close();
						showFavorites();
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("fav_bubble_checked", "yes");
		editor.commit();
		// The favourites are seen: the Favorites tab's bubble goes (the tab host shows it again
		// only for "no").
		if (GreetingsTabActivity.tabHost != null) {
			TextView bubblenoofbdays = (TextView) GreetingsTabActivity.tabHost.getTabWidget().getChildAt(3)
					.findViewById(R.id.bubblenoofbdays);
			bubblenoofbdays.setVisibility(View.GONE);
		}
		showFavorites();
		FlurryAgent.logEvent("Favorites Screen");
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

	/**
	 * Rebuilds the rows from the Favorite table.
	 */
	void showFavorites() {
		fav_container.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		db.open();
		Cursor cursor = db.getFavorite();
		while (cursor.moveToNext()) {
			addFavoriteRow(inflater,
					cursor.getString(cursor.getColumnIndex("cardid")),
					cursor.getString(cursor.getColumnIndex("cardicon")),
					cursor.getString(cursor.getColumnIndex("carddesc")),
					cursor.getString(cursor.getColumnIndex("cardtitle")),
					cursor.getString(cursor.getColumnIndex("categoryname")));
		}
		cursor.close();
		db.close();
		empty_list_txt.setVisibility(fav_container.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void addFavoriteRow(LayoutInflater inflater, final String cardid, final String cardicon,
			final String carddesc, String cardtitle, final String categoryname) {
		View row = inflater.inflate(R.layout.favorite_row, fav_container, false);
		ImageView fav_icon = (ImageView) row.findViewById(R.id.fav_icon);
		TextView fav_title = (TextView) row.findViewById(R.id.fav_title);
		TextView fav_category = (TextView) row.findViewById(R.id.fav_category);
		Button fav_remove = (Button) row.findViewById(R.id.fav_remove);

		// The card texts are kept as the card list received them (read as ISO-8859-1); they are
		// read again as UTF-8 as the card list does.
		String title = cardtitle == null ? "" : cardtitle;
		try {
			title = new String(title.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		fav_title.setText(Html.fromHtml(title));
		fav_category.setText(categoryname == null ? "" : Html.fromHtml(categoryname));
		fav_icon.setTag(cardicon);
		imageLoader.DisplayImage(cardicon, fav_icon);

		// The send screen of the card, with the values the card list passes for it.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewAndSend = new Intent(FavoriteActivity.this, ViewAndSendActivity.class);
				viewAndSend.putExtra("cardId", cardid);
				viewAndSend.putExtra("cardUrl", cardicon);
				viewAndSend.putExtra("description", carddesc);
				viewAndSend.putExtra("icon", cardicon);
				viewAndSend.putExtra("Cat_name", categoryname);
				startActivity(viewAndSend);
			}
		});

		fav_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				db.open();
				db.deleteFavorite(cardid);
				db.close();
				showFavorites();
			}
		});
		fav_container.addView(row);
	}
}
