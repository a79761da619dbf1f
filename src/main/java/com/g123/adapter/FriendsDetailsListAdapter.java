/*
 * Shows a fixed list of four identical rows, each with a "select card" text. Tapping it opens
 * CardSubcategoriesActivity for an occasion taken from CommonHelper's first category: the first
 * occasion when the check string is "Birthdays" (case ignored), otherwise the fourth. The activity
 * extras carry the occasion's id, name and icon, the card-list address, and false for search and
 * menu.
 */
package com.g123.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.CardSubcategoriesActivity;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.EverydayOccasionDataclass;

public class FriendsDetailsListAdapter extends BaseAdapter {
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// The count never depends on data, so there are always four rows.
		return 4;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	Activity activity;
	String check;
	/**
	 * check must not be null, since each tap calls equalsIgnoreCase on it.
	 */
	public FriendsDetailsListAdapter(Activity activity, String check){
		this.activity=activity;
		this.check=check;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call, and convertView is ignored.
		LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.cell_friends_details_list, null);
		TextView tvselectecard=(TextView)v.findViewById(R.id.tvselectecard);
		tvselectecard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Every row runs the same branch, so all four rows open the same occasion.
				if(check.equalsIgnoreCase("Birthdays")){
				// CommonHelper must already hold at least one category; this branch needs its
				// first occasion, and the other branch needs at least four occasions.
				EverydayOccasionDataclass eodc = CommonHelper.getArrayListgetCategoriesDataClasses().get(0).getArrayListEverydayOccasionDataclass().get(0);
				Intent intent=new Intent(activity,CardSubcategoriesActivity.class);
				intent.putExtra("CategoryId", eodc.getCategoryid());
				intent.putExtra("CATEGORY_NAME", eodc.getCategoryname());
				intent.putExtra("CATEGORY_ICON", eodc.getCategoryicon());
				intent.putExtra("URL", "https://www.cardsite.example/mobile_api/get_card_list?devicetype=android");
				intent.putExtra("SEARCH", false);
				intent.putExtra("MENU_OPTION", false);
				activity.startActivity(intent);
				}else{
					EverydayOccasionDataclass eodc = CommonHelper.getArrayListgetCategoriesDataClasses().get(0).getArrayListEverydayOccasionDataclass().get(3);
					Intent intent=new Intent(activity,CardSubcategoriesActivity.class);
					intent.putExtra("CategoryId", eodc.getCategoryid());
					intent.putExtra("CATEGORY_NAME", eodc.getCategoryname());
					intent.putExtra("CATEGORY_ICON", eodc.getCategoryicon());
					intent.putExtra("URL", "https://www.cardsite.example/mobile_api/get_card_list?devicetype=android");
					intent.putExtra("SEARCH", false);
					intent.putExtra("MENU_OPTION", false);
					activity.startActivity(intent);
				}
				
			}
		});
		
		return v;
	}

}
