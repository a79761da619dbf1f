/*
 * Binds the list of thank-you cards shown on ThanksActivity. Each row shows the card's title and
 * description, a web preview, a message box, a delivery date, a schedule button, a "wish now"
 * button and share buttons. Taps are handed back to the activity: the schedule button goes to
 * startCalender.getClickedEdit, "wish now" goes to startCalender.sendDetails, and each share
 * button calls a send method on the activity after storing the card description in
 * CommonHelper.card_desc_fb. getView reads the static dates in Constant and consumes
 * Constant.ThanksUtils.DELIVERY_DATE, so the screen must set these before rows are bound.
 */
package com.g123.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.ThanksActivity;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.ImageLoader;
import com.g123.activity.helper.ThanksCardDataClass;
import com.g123.util.Constant;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ThanksDynamicViewAdapter extends BaseAdapter{
	Activity activity;
	ViewHolder holder;
	public ImageLoader new_imageLoader;
	ArrayList<ThanksCardDataClass> arrListThanksCardDataClass;
	int mYear = 0;
	int mMonth = 0;
	int mDay = 0;
	/**
	 * Static, so every adapter instance shares it; it holds the row position of the last tapped
	 * schedule button, read from that button's view tag.
	 */
	public static  int tag ;
	int row=0;
	ThanksActivity.StartCalender startCalender;
	String startDate="",senddatestart,receiverName;
	String senddateend;
	String receiverEmail,eventid,eventtitle;
	String send_type = "";
	FirebaseAnalytics mFirebaseAnalytics;
	String date;
	
	/**
	 * Stores the screen's context for use when rows are bound. Most of it is only read later, from
	 * getView and its click listeners. It also creates the analytics and image-loader helpers from
	 * the activity.
	 */
	public ThanksDynamicViewAdapter(Activity activity,ArrayList<ThanksCardDataClass> arrListThanksCardDataClass,
			String senddatestart,String eventid,String eventtitle,String senddateend,String receiverName,
			String receiverEmail,String date,int row,ThanksActivity.StartCalender startCalender,String startDate,String send_type){
		this.senddatestart=senddatestart;
		this.eventid=eventid;this.eventtitle=eventtitle;
		try {
			// Re-decodes the title by taking its bytes as Latin-1 and reading them as UTF-8. For
			// example, the text "Ã©" (bytes C3 A9) becomes "é". If the encoding lookup fails, the
			// plain title assigned on the line above is kept.
			this.eventtitle = new String(eventtitle.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.senddateend=senddateend;
		this.activity = activity;
		this.receiverName=receiverName;
		this.receiverEmail=receiverEmail;
		this.arrListThanksCardDataClass = arrListThanksCardDataClass;
		this.date=date;
		this.row=row;
		this.startDate = startDate;
		this.startCalender=startCalender;
		this.send_type=send_type;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
		new_imageLoader = new ImageLoader(activity.getApplicationContext());
	}


	@Override
	public int getCount() {

		// One row per card; the list is the adapter's only data source, and getView indexes it by
		// position.
		return arrListThanksCardDataClass.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; rows read their card straight from arrListThanksCardDataClass instead of
		// going through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int positions, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views looked up once; the ViewHolder is stored as the
		// view's tag so a recycled row skips the findViewById calls.
		if(convertView==null){
			LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.inflate_wishcards_thanksscreen, null);
			holder=new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
			holder.message = (EditText) convertView.findViewById(R.id.editText1_wishNow);
			holder.date = (EditText) convertView.findViewById(R.id.editText2_wishNow);
			holder.date_show_value =  (EditText) convertView.findViewById(R.id.editText2_wishNow_value_show);
			holder.Calendar_ThanksScreen=(ImageButton)convertView.findViewById(R.id.Calendar_ThanksScreen);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.webView=(WebView)convertView.findViewById(R.id.gifthumb);
			holder.WishNow_ThanksScreen=(Button)convertView.findViewById(R.id.WishNow_ThanksScreen);
			holder.txt_header =(TextView)convertView.findViewById(R.id.txt_header_WishNow);
			holder.dot_img=(ImageView)convertView.findViewById(R.id.dots);
			holder.editText2=(EditText)convertView.findViewById(R.id.editText2_wishNow);
			holder.mywishnow_email =(LinearLayout)convertView.findViewById(R.id.mywishnow_email);
			holder.mywishnowbutton_email =(LinearLayout)convertView.findViewById(R.id.mywishnowbutton_email);
			holder.wishnow_fb_sms=(LinearLayout)convertView.findViewById(R.id.wishnow_fb_sms);
			holder.sendvia_sms=(ImageButton)convertView.findViewById(R.id.sendvia_sms);
			holder.sendvia_frndtmln=(ImageButton)convertView.findViewById(R.id.sendvia_frndtmln);
			holder.sendvia_messenger=(Button)convertView.findViewById(R.id.sendvia_messenger);
			holder.sendvia_whatsapp=(ImageButton)convertView.findViewById(R.id.sendvia_whatsapp);
			holder.sendvia_gplus=(Button)convertView.findViewById(R.id.sendvia_gplus);
			holder.sendvia_more=(ImageButton)convertView.findViewById(R.id.sendvia_more);
			holder.sendvia_telegram=(ImageButton)convertView.findViewById(R.id.sendvia_telegram);
			// The email sections are hidden only for the "sms_" and "fb_" send types. This runs at
			// inflation only, which is enough because send_type is fixed for the adapter's life.
			if(send_type.equals("sms_") || send_type.equals("fb_") ){
				holder.mywishnow_email.setVisibility(View.GONE);
				holder.mywishnowbutton_email.setVisibility(View.GONE);
			}
			holder.wishnow_fb_sms.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Rows 0 to 4 take their dot image and date from the static dates in Constant. Other
		// positions set neither, so a recycled view keeps whatever date it last showed.
		if(positions == 0 ) {
			holder.dot_img.setImageResource(R.drawable.dots1);
			holder.date.setText(Constant.dateOne);
			// The date field keeps the raw date string, while the visible field shows "Today" when
			// that date equals Constant.API_DATE. So if dateOne equals API_DATE, date holds the
			// date and date_show_value reads "Today".
			if(Constant.dateOne.equals(Constant.API_DATE)) {
				holder.date_show_value.setText("Today");
			} else {
				holder.date_show_value.setText(Constant.dateOne);
			}
			holder.date.setTag(positions);
			holder.date_show_value.setTag(positions);
		} else if(positions == 1) {
			holder.dot_img.setImageResource(R.drawable.dots2);
			holder.date.setText(Constant.dateTwo);
			if(Constant.dateTwo.equals(Constant.API_DATE)){
				holder.date_show_value.setText("Today");
			} else {
				holder.date_show_value.setText(Constant.dateTwo);
			}
			holder.date.setTag(positions);
			holder.date_show_value.setTag(positions);

		}  else if(positions == 2) {
			holder.dot_img.setImageResource(R.drawable.dots3);
			holder.date.setText(Constant.dateThree);
			if(Constant.dateThree.equals(Constant.API_DATE)){
				holder.date_show_value.setText("Today");
			} else {
				holder.date_show_value.setText(Constant.dateThree);
			}
			holder.date.setTag(positions);
			holder.date_show_value.setTag(positions);
		}  else if(positions == 3) {
			holder.dot_img.setImageResource(R.drawable.dots4);
			holder.date.setText(Constant.dateFour);
			if(Constant.dateFour.equals(Constant.API_DATE)){
				holder.date_show_value.setText("Today");
			} else {
				holder.date_show_value.setText(Constant.dateFour);
			}
			holder.date.setTag(positions);
			holder.date_show_value.setTag(positions);
		} else if(positions == 4) {
			holder.dot_img.setImageResource(R.drawable.dots5);
			holder.date.setText(Constant.dateFive);
			if(Constant.dateFive.equals(Constant.API_DATE)){
				holder.date_show_value.setText("Today");
			} else {
				holder.date_show_value.setText(Constant.dateFive);
			}
			holder.date.setTag(positions);
			holder.date_show_value.setTag(positions);
		}
		// Tags every interactive view with its row position; the schedule listener parses this tag
		// back into the static tag field.
		holder.message.setTag(positions);
		holder.message.setHint(Html.fromHtml("<small>"+"Write a message"+"</small>"));
		holder.Calendar_ThanksScreen.setTag(positions);
		holder.WishNow_ThanksScreen.setTag(positions);
		holder.message.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() ==R.id.editText1_wishNow) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK){
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}
				}
				return false;
			}
		});

		// Apply a delivery date handed over from the calendar screen; "previous" and "exceeded" show a validation toast instead
		if(!Constant.ThanksUtils.DELIVERY_DATE.equalsIgnoreCase("")) {
			if(Constant.ThanksUtils.DELIVERY_DATE.equalsIgnoreCase("previous")) {
				showToast(activity.getResources().getString(R.string.text_previous_date_selected));
			} else if(Constant.ThanksUtils.DELIVERY_DATE.equalsIgnoreCase("exceeded")) {
				showToast(activity.getResources().getString(R.string.text_exceeded_date_selected));
			} else {
				holder.date.setText(Constant.ThanksUtils.DELIVERY_DATE);
			}
			Constant.ThanksUtils.DELIVERY_DATE = "";
		}
		// positions is always below getCount(), so this get stays inside the list.
		ThanksCardDataClass tcdc=arrListThanksCardDataClass.get(positions);
		// Html.fromHtml strips markup from the event title before it is joined into plain text.
		// For example, a title "Birthday" with receiver "Others" gives "Send Birthday to all". The
		// sms_/fb_ types omit the receiver entirely.
		if(send_type.equals("sms_") || send_type.equals("fb_")){
			holder.txt_header.setText("Send "+Html.fromHtml(eventtitle));
		}
		else if(receiverName.contains("Others")){
			holder.txt_header.setText("Send "+Html.fromHtml(eventtitle)+" to "+"all");
		}
		else {
			holder.txt_header.setText("Send " + Html.fromHtml(eventtitle) + " to " + receiverName);
		}
		String card_title = "";
		try {
			// The same Latin-1-to-UTF-8 re-decoding as the event title; if it fails, the title
			// stays empty rather than raw.
			card_title = new String(tcdc.getCardtitle().getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		String card_desc="";
		try {
			card_desc = new String(tcdc.getCarddesc().getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		holder.textView1.setText(card_title);
		holder.textView2.setText(card_desc);

		// The share buttons use the undecoded description and card id, captured as finals for the
		// listeners below, while the row displays the decoded text.
		final String card_desc_ = tcdc.getCarddesc();
        final String card_id = tcdc.getCardid();



		holder.message.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				ThanksActivity.mScrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// JavaScript is enabled and the page is fitted to the view's width through overview mode
		// and wide viewport. A plain WebViewClient keeps navigation inside this WebView. The
		// preview URL is reloaded on every bind, including for recycled rows.
		holder.webView.getSettings().setJavaScriptEnabled(true);

		holder.webView.getSettings().setLoadWithOverviewMode(true);
		holder.webView.getSettings().setUseWideViewPort(true);
		holder.webView.setWebViewClient(new WebViewClient());
		holder.webView.loadUrl(tcdc.getCardpreviewiconurl());
		// The anonymous listeners need a final reference to this row's holder, so the callbacks
		// edit the fields of the row that was tapped.
		final ViewHolder vh=holder;

		holder.Calendar_ThanksScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
				params.putString(FirebaseAnalytics.Param.ITEM_NAME,"Thank you page Tap Schedule Android New Changes");
				params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

				// Records the row before handing the two date fields to the calendar, so the
				// picked date can be matched to its row.
				tag=Integer.parseInt(view.getTag().toString());
				startCalender.getClickedEdit(vh.date,vh.date_show_value);
			}
		});
		holder.WishNow_ThanksScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
				params.putString(FirebaseAnalytics.Param.ITEM_NAME,"Thank you page Tap Wish Now Android New Changes");
				params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
				FlurryAgent.logEvent("Thank you page Tap Wish Now");
				// The flag is raised before sendDetails runs, so anything that sendDetails
				// triggers sees WISH_NOW already set.
				Constant.ThanksUtils.WISH_NOW = true;
				String mess = "";
				// A message made only of whitespace is sent as ""; otherwise the text is passed
				// untrimmed.
				if(vh.message.getText().toString().trim().length()>0)
					mess=vh.message.getText().toString();
				// The delivery date is read from the hidden raw-date field, not from the "Today"
				// display field.
				startCalender.sendDetails(receiverName, receiverEmail, mess,vh.date.getText().toString(),arrListThanksCardDataClass.get(positions).getCardid());
			}
		});
		holder.sendvia_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share button first stores the description in the shared
				// CommonHelper.card_desc_fb, then calls a ThanksActivity send method with a
				// channel string. This cast requires the adapter's activity to be a
				// ThanksActivity.
				CommonHelper.card_desc_fb = card_desc_;
                ((ThanksActivity)activity).sendSMS(card_id, card_desc_, "send_sms");
			}
		});
		holder.sendvia_frndtmln.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonHelper.card_desc_fb = card_desc_;
                ((ThanksActivity)activity).sendFB(card_id);
			}
		});
		holder.sendvia_messenger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonHelper.card_desc_fb = card_desc_;
                ((ThanksActivity)activity).sendSMS(card_id, card_desc_, "send_messenger");
			}
		});
		holder.sendvia_whatsapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonHelper.card_desc_fb = card_desc_;
                ((ThanksActivity)activity).sendSMS(card_id, card_desc_, "send_whatsapp");
			}
		});
		holder.sendvia_telegram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonHelper.card_desc_fb = card_desc_;
                ((ThanksActivity)activity).sendSMS(card_id, card_desc_, "send_telegram");
			}
		});
		// Despite the button's name, this one routes to sendLinkedIn with "send_linkedin".
		holder.sendvia_gplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonHelper.card_desc_fb = card_desc_;
                ((ThanksActivity)activity).sendLinkedIn(card_id, card_desc_, "send_linkedin");
			}
		});
		holder.sendvia_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonHelper.card_desc_fb = card_desc_;
                ((ThanksActivity)activity).sendMore(card_id, card_desc_, "send_more");
			}
		});

		return convertView;
	}
	/**
	 * Inflates the custom toast layout, using the activity's DateValidationToastLinear view as the
	 * parent. It shows the message as a long-duration toast centred on screen.
	 */
	private void showToast(String message) {
		LayoutInflater mInflater = activity.getLayoutInflater();
		View layout = mInflater.inflate(R.layout.custom_toast,
				(ViewGroup) activity.findViewById(R.id.DateValidationToastLinear));
		TextView toast_text = (TextView) layout.findViewById(R.id.DateValidationToastText);
		toast_text.setText(message);
		Toast toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}
	/**
	 * Caches one row's views. An instance lives in each row's tag and is reused whenever that row
	 * view is recycled.
	 */
	public static class ViewHolder
	{
		public TextView textView1;
		public TextView textView2;
		public EditText date;
		public EditText date_show_value;
		public EditText message;
		public ImageView imageView1;
		public WebView webView;
		public Button WishNow_ThanksScreen;
		public TextView txt_header;
		public ImageButton Calendar_ThanksScreen;
		public ImageView dot_img;
		public LinearLayout rl_maincontainer;
		public EditText editText2;
		public LinearLayout mywishnow_email=null;
		public LinearLayout mywishnowbutton_email=null;
		public LinearLayout wishnow_fb_sms=null;
		public ImageButton sendvia_sms,sendvia_frndtmln,sendvia_whatsapp,sendvia_more,sendvia_telegram;
		public Button sendvia_messenger,sendvia_gplus;
	}
	/**
	 * Declares the same callback shape that getView calls on startCalender when a schedule button
	 * is tapped.
	 */
	public interface GetClickedEditText  {
		public void getClickedEdit(EditText editText1,EditText editText2);
	}
	/**
	 * Declares the same shape as the sendDetails call made by the "wish now" button: receiver,
	 * message, raw delivery date and card id.
	 */
	public interface SendWishNow{
		public void sendDetails(String receiverName,String receiverEmail,String message, String deliverydate,String cardid);
	}
}
