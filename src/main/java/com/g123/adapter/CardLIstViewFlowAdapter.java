/*
 * Shows a list of cards from a shared list, one card per row, each with the same subcategory
 * heading. getView builds or reuses a row and caches its child views in a ViewHolder tag. It picks
 * a background that depends on the list size and the row position, and fills in the card's title,
 * description, counters and icon. Taps on the button or the image go to the ViewNSendCardInterface
 * callback supplied at construction.
 */
package com.g123.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.helper.CardsDataClass;
import com.g123.custominterfaces.ViewNSendCardInterface;
import com.g123.util.CustomImageManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Adapter for the card list flow. Each row shows one card from the list, with the subcategory name
 * shared by all rows, and hands clicks to the host's ViewNSendCardInterface callback.
 */
public class CardLIstViewFlowAdapter extends BaseAdapter {
	
	public Activity activity =null;
	/**
	 * Rows are built from this list: its size is the row count and also chooses the background
	 * set.
	 */
	ArrayList<CardsDataClass> arrayListCardsDataClasses;
	CustomImageManager customImageManager;
	ViewHolder holder;
	String cardID = "";
	/**
	 * Text parsed as HTML and placed in the subcategory heading of every row.
	 */
	String cardSubcategories = "";
	/**
	 * Receives the card details whenever a row's button or image is tapped.
	 */
	ViewNSendCardInterface cardDetails;
	
	/**
	 * The list reference is stored as given rather than copied, so later changes to it are what
	 * the rows read.
	 */
	public CardLIstViewFlowAdapter(Activity activity, ArrayList<CardsDataClass> arrayListCardsDataClasses,String subcategory,ViewNSendCardInterface cardDetails)
	{
		this.arrayListCardsDataClasses=arrayListCardsDataClasses;
		this.activity=activity;
		customImageManager=new CustomImageManager(activity);
		cardSubcategories=subcategory;
		this.cardDetails=cardDetails;
	}

	public int getCount() {

		return arrayListCardsDataClasses.size();
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Builds one row: it reuses or inflates the view, sets the background, binds the text and
	 * counters, attaches the tap handlers, then requests the icon.
	 */
	public View getView(final int cardPos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh inflate looks up the child views, and it stores them in the view's tag so a
		// recycled view skips the findViewById calls.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.adapter_view_flow_cardlist, null);
			holder = new ViewHolder();

			holder.txt_subcategory = (TextView) convertView.findViewById(R.id.txt_subcategory);
			holder.txt_cardTitle = (TextView) convertView.findViewById(R.id.txt_cardTitle);
			holder.txt_cardDesc = (TextView) convertView.findViewById(R.id.txt_cardDesc);
			holder.txt_Viewsleft = (TextView) convertView.findViewById(R.id.txt_Viewsleft);
			holder.txt_view_right = (TextView) convertView.findViewById(R.id.txt_view_right);
			holder.card_image = (ImageView) convertView.findViewById(R.id.card_image);
			holder.btn_viewsend = (Button) convertView.findViewById(R.id.btn_viewsend);
			holder.rl_maincontainer = (RelativeLayout) convertView.findViewById(R.id.rl_maincontainer);
			holder.layout_lower = (RelativeLayout) convertView.findViewById(R.id.layout_lower);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		System.out.println("heruhacfsakjCFG----"+cardPos);
		// Each list size from 1 to 4 has its own background for each position, so every position
		// in range gets a background set. This matters because a recycled view still has the last
		// row's background; for example, with 3 cards, position 1 gets the 2-of-3 drawable.
		if(arrayListCardsDataClasses.size() == 1){
			if(cardPos==0){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_1_1));	
			}
		}else
		if (arrayListCardsDataClasses.size() == 2) 
		{
			if(cardPos==0){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_1_2));	
			}else if(cardPos==1){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_2_2));
			}

		} else
		if (arrayListCardsDataClasses.size() == 3) {
			if(cardPos==0){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_1_3));	
			}
			else if(cardPos==1){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_2_3));
			}
			else if(cardPos==2){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_3_3));
			}
		} else
		if (arrayListCardsDataClasses.size() == 4) 
		{
			if(cardPos==0){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_1_4));	
			}
			else if(cardPos==1){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_2_4));
			}
			else if(cardPos==2){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_3_4));
			}
			else if(cardPos==3){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_4_4));	
			}


		} else
		if (arrayListCardsDataClasses.size() >= 5) 
		{
			if(cardPos==0){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_1_5));	
			}
			else if(cardPos==1){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg2_1_5));
			}
			else if(cardPos==2){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg3_1_5));
			}
			else if(cardPos==3){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg4_1_5));	
			}
			else if(cardPos>=4){
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg5_1_5));	
			}
		}

		CardsDataClass cdc = arrayListCardsDataClasses.get(cardPos);
		
		holder.txt_subcategory.setText(Html.fromHtml(cardSubcategories));
		String encodedCardTitle = cdc.getCardtitle();
		// The title's characters are encoded as Latin-1 bytes and decoded as UTF-8, which turns
		// text like "Ã©" into "é"; if the charset lookup fails, the raw title is used.
		try {
			// re-read the title bytes as UTF-8, as the description below
			encodedCardTitle = new String(cdc.getCardtitle().getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The title is rendered as HTML, so markup and entities in it show as formatting.
		holder.txt_cardTitle.setText(Html.fromHtml(encodedCardTitle));
		final String cardDescription = cdc.getCarddesc();
		String encodedCardDesc = cardDescription;
		try {
			// re-read the description bytes as UTF-8
			encodedCardDesc = new String(cardDescription.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// toString keeps only the text of the parsed HTML, so the description shows without
		// styling.
		holder.txt_cardDesc.setText(Html.fromHtml(encodedCardDesc).toString());
		
		final String cardIcon = cdc.getCardicon();
		
		// A font is loaded from the assets on each bind and applied to both counters and the
		// button.
		holder.txt_view_right.setText(cdc.getCardsent()+" Sent");
		holder.txt_view_right.setTypeface(Typeface.createFromAsset(activity.getAssets(), "MerriweatherSans-Light.ttf"));
		holder.txt_Viewsleft.setText(cdc.getCardviews()+" Views");
		holder.txt_Viewsleft.setTypeface(Typeface.createFromAsset(activity.getAssets(), "MerriweatherSans-Light.ttf"));
		
		// The image view's tag holds this card's icon value at the point the download is requested
		// for it.
		holder.card_image.setTag(cdc.getCardicon());
		holder.btn_viewsend.setTypeface(Typeface.createFromAsset(activity.getAssets(), "MerriweatherSans-Light.ttf"));

		// These values are captured as finals so each listener sends this row's data and not the
		// data of whatever row reuses the view later.
		final String cardId = cdc.getCardid();
		final String cardUrl = cdc.getCardicon();
		
		// The button and the image both send the same five values; the URL and icon arguments both
		// come from the card's icon value.
		holder.btn_viewsend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cardDetails.showViewNSend(cardId, cardUrl, cardPos,cardDescription,cardIcon);
				
			}
		});
		
		holder.card_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cardDetails.showViewNSend(cardId, cardUrl, cardPos,cardDescription,cardIcon);
			}
		});
		
		// The icon is requested after the tag is set; the image manager fills card_image itself.
		new CustomImageManager(activity).checkAndDownLoadImage(cdc.getCardicon(), holder.card_image);

		return convertView;
	}
	/**
	 * Holds a row's child views so that binding a recycled row needs no lookups.
	 */
	public static class ViewHolder {
		public TextView txt_cardTitle;
		public TextView txt_subcategory;
		public TextView txt_cardDesc;
		public TextView txt_view_right;
		public TextView txt_Viewsleft;
		public ImageView card_image;
		public Button btn_viewsend;
		public RelativeLayout layout_lower;
		RelativeLayout rl_maincontainer ;
	}
}
