/*
 * Shows a month-grid event calendar with a dropdown of 23 months, from eleven months back to
 * eleven ahead. It downloads that month's events from a web service and marks each day that has
 * events with dots. It also lists the events of one chosen day as inflated rows. Picking a month
 * in the spinner computes a start date and runs downloadEvents. Its onPostExecute rebuilds the
 * grid adapter and fills the row container through findEventsInSelectedDay,
 * setListAdapterTodate and Stored_Event_Noti_List. The shared state is eventList, month, year,
 * listofmonths and month_day. The search box and home button also trim a shared activity stack
 * before they navigate away.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One onClick here serves the month arrows, the list button, search and cancel. It tells them
 * apart by comparing the clicked view against the fields. onKey serves only the search field.
 */
public class EventCalendar extends Activity implements OnClickListener, OnKeyListener { // extends Activity class, implements two interfaces that listens on the views
	
	private GridView calendarView;
	/**
	 * A new GridCellAdapter replaces this one each time a month finishes loading. Each instance
	 * fixes its month's cells when it is constructed.
	 */
	private GridCellAdapter adapter;// i am a class adapter

	/**
	 * Only setGridCellAdapterToDate moves this, to day 1 or to today's day within the newly shown
	 * month.
	 */
	private Calendar _calendar;
	
	private ImageView nextMonth;
	private ImageView prevMonth;
	private static final String dateTemplate = "MMMM yyyy";
	FirebaseAnalytics mFirebaseAnalytics;
	
	LayoutInflater inflater;
	Button header_back;
	
	private Spinner currentMonth;
	public EditText edit_search;
	
	 Button calendar;
	 Button add_contact;
	 Button btn_search;
	 Button btn_cancel;
	 Button edit_contact;
	 private Handler amazonADHandler;
	private ImageView calendarToJournalButton;

	 LinearLayout event_container;
	 ScrollView sc;
	 LazyAdapter adapter_list;
	
	ListView contactlist;
	
	private final DateFormat dateFormatter = new DateFormat();
	
	private static final String tag = "EventCalendar";

	/**
	 * month is 1-based, unlike Calendar.MONTH. onItemSelected sets both fields before a download
	 * starts, and onPostExecute reads them to build the grid.
	 */
	private int month, year;

	/**
	 * Each download replaces this list. Each map is read through the keys event_date (yyyy-MM-dd),
	 * event_desc, event_title and categoryid, plus an optional eventenddate for multi-day events.
	 */
	ArrayList<HashMap<String, String>> eventList = new ArrayList<HashMap<String, String>>();

	Dialog customDialogProgress;
	/**
	 * Holds "MMM yyyy" labels, and index 11 is always the current month. Callers split a label on
	 * the space to get the month abbreviation and the year.
	 */
	ArrayList<String> listofmonths = new ArrayList<String>();
	/**
	 * Lookups use the first half of a spinner label. If an abbreviation is not a key, callers keep
	 * a limit of 0, and every day then falls back to day 1. February's 29 in leap years is applied
	 * by callers, not stored here.
	 */
	HashMap<String, Integer> month_day = new HashMap<String, Integer>();
	/**
	 * The month fields are 0-based like Calendar.MONTH. dayfter, montafter and yearafter describe
	 * the date sixty days after today.
	 */
	int dayfter,montafter,yearafter,month_cur,year_cur;
	/**
	 * These bound the same eleven-months-back and eleven-months-ahead window that the spinner
	 * labels cover.
	 */
	Calendar limit_years,limit_years_new;
	Button home_view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_calendar_view);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		amazonADHandler = new Handler();
		add_contact=(Button) findViewById(R.id.add_contact);
		add_contact.setVisibility(View.INVISIBLE);
		header_back=(Button) findViewById(R.id.header_back);
		header_back.setVisibility(View.GONE);
		calendar=(Button) findViewById(R.id.calender_view);
		calendar.setBackgroundResource(R.drawable.list_white);
		calendar.setOnClickListener(this);
		contactlist=(ListView) findViewById(R.id.contact_list);
		contactlist.setVisibility(View.GONE);
		event_container =(LinearLayout) findViewById(R.id.event_container);
		home_view = (Button) findViewById(R.id.home_view);
		home_view.setVisibility(View.GONE);
		// Finishes every activity recorded in the shared stack, opens the tab screen by its action
		// name, then finishes this screen too.
		home_view.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				int noOfActivities;
				CommonHelper helperObj = CommonHelper.getInstance();
				noOfActivities = helperObj.getActivityStack().size();
				
				if(noOfActivities > 0){
					// The count is fixed before the loop. Each pass finishes and pops whatever is
					// currently on top, so n passes empty a stack of n entries.
					for (int i = 0; i < noOfActivities; i++) {
						helperObj.getActivityStack().get(helperObj.getActivityStack().size() - 1).finish();
						helperObj.getActivityStack().remove(helperObj.getActivityStack().size() - 1);
					}
				}
				
				Intent intent = new Intent("com.g123.activity.GreetingsTabActivity");
				startActivity(intent);
				EventCalendar.this.finish();
				Runtime.getRuntime().gc();
				CommonHelper.maintainClickableStateForImagelogoclick();
			}
		});

		sc = (ScrollView) findViewById(R.id.eventlist_scroll);
		sc.setVisibility(View.VISIBLE);

		// Shown in downloadEvents.onPreExecute and dismissed in onPostExecute, so it covers one
		// whole month load.
		customDialogProgress = new Dialog(this, R.style.DialogTheme);
		customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);

		TextView list_header = (TextView) findViewById(R.id.list_header);
		TextView list_head = (TextView) findViewById(R.id.header_txt);
		list_header.setText("Events");
		list_head.setText("Event Calendar");
		
		
			 btn_search = (Button) this.findViewById(R.id.btn_search);
			 btn_cancel = (Button) this.findViewById(R.id.btn_cancel_search);

		btn_search.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		edit_search = (EditText) this.findViewById(R.id.edit_search);
		edit_search.setOnKeyListener(this);
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Every keystroke logs an analytics event. The clear button shows only while the field
			// holds text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Bundle params = new Bundle();
		        params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
		        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Enter search text Android New Changes");
		        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
		   
		        
		        if (edit_search.getText().toString().length() > 0)
					btn_cancel.setVisibility(View.VISIBLE);
				else
					btn_cancel.setVisibility(View.INVISIBLE);
			}
		});

		// On the keyboard's search action, non-blank text opens CategoryActivityNew in search mode
		// with the raw text as CategoryId. The action is consumed even when the text is blank.
		edit_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							
							Bundle params = new Bundle();
					        params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
					        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search Tap Go Android New Changes");
					        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
					        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
					        
							FlurryAgent.logEvent("Search Tap Go");

							if (edit_search.getText().toString().trim()
									.length() > 0) {

								Intent intent = new Intent(
										EventCalendar.this,
										CategoryActivityNew.class);

								intent.putExtra("CategoryId", edit_search
										.getText().toString());
								intent.putExtra("URL",
										"https://www.ecards.example/mobile_api/search_subcats?devicetype=android");
								intent.putExtra("SEARCH", true);

								intent.putExtra("MENU_OPTION", false);
								CommonHelper helperObj = CommonHelper.getInstance();
								int noOfActivities = helperObj.getActivityStack().size();
								
								// Pops from the top every entry that is not a HomeActivity. Once a
								// HomeActivity reaches the top, later passes see it again and
								// remove nothing, so it and anything beneath it stay.
								for (int i = 0; i < noOfActivities; i++) {
									Activity activityObj = helperObj.getActivityStack().get(helperObj.getActivityStack().size() - 1);
									
									if(activityObj instanceof HomeActivity)
										;
									else {
										helperObj.getActivityStack().remove(helperObj.getActivityStack().size() - 1);
										activityObj.finish();
										activityObj = null;
									}
				   				}

								// Clearing before the launch means the field is empty when the
								// user comes back.
								edit_search.setText("");
								startActivity(intent);

							}

							return true;
						}
						return false;
					}
				});

		edit_search.setHint(Html.fromHtml("<small>Search ecards</small>"));

		edit_contact=(Button) findViewById(R.id.edit_contacts);
		edit_contact.setVisibility(View.GONE);

		// month is stored 1-based, so the 0-based Calendar.MONTH gets 1 added.
		_calendar = Calendar.getInstance(Locale.getDefault());
		month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get(Calendar.YEAR);
		 
		

		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		currentMonth = (Spinner) this.findViewById(R.id.currentMonth);
		
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy");
		// i runs from -11 to 11 and yields 23 labels. If today is in June, they run from July of
		// last year to May of next year.
		for(int i=-11 ; i<12 ; i++ ){
			Calendar cal=Calendar.getInstance();
		    cal.add(Calendar.MONTH, i);
			listofmonths.add(dateFormat.format(cal.getTime()));	
		}
		month_day.put("Jan", 31);
		month_day.put("Feb", 28);
		month_day.put("Mar", 31);
		month_day.put("Apr", 30);
		month_day.put("May", 31);
		month_day.put("Jun", 30);
		month_day.put("Jul", 31);
		month_day.put("Aug", 31);
		month_day.put("Sep", 30);
		month_day.put("Oct", 31);
		month_day.put("Nov", 30);
		month_day.put("Dec", 31);	
		// The closed spinner shows labels at text size 16, and the dropdown rows are centred.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_style, listofmonths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);

				((TextView) v).setTextSize(16);

				return v;

			}


			public View getDropDownView(int position, View convertView,ViewGroup parent) {

				View v = super.getDropDownView(position, convertView,parent);

				((TextView) v).setGravity(Gravity.CENTER);

				return v;
			}
		};
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currentMonth.setAdapter(dataAdapter);
		// Index 11 is the current month. The listener attached below receives this selection when
		// the spinner lays out, and that starts the first download.
		currentMonth.setSelection(11);
		nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		
		calendarView = (GridView) this.findViewById(R.id.calendar);
		
		
		 final Calendar cal=Calendar.getInstance();
		 
		 SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
		 
		 SimpleDateFormat simpleMonthYear = new SimpleDateFormat( "MMyyyy" );
		 
		 simpleDateFormat.format(cal.getTime());
		
		 simpleMonthYear.format(cal.getTime());
		 Calendar c = Calendar.getInstance();

		  // These stay 0-based, unlike the month field, which was raised by one above.
		  month_cur = c.get(Calendar.MONTH);
		  year_cur = c.get(Calendar.YEAR);
		  
		  // The lenient calendar rolls an overflowing day-of-year into the next year. In a 365-day
		  // year, day 330 plus 60 is 390, which becomes day 25 of the following year.
		  c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 60 );
		  montafter=c.get(Calendar.MONTH);
		  dayfter=c.get(Calendar.DAY_OF_MONTH);
		  yearafter=c.get(Calendar.YEAR);
		  
		   limit_years=Calendar.getInstance();
		   limit_years.add(Calendar.MONTH, -11);
		  
		  limit_years_new=Calendar.getInstance();
		   limit_years_new.add(Calendar.MONTH, 11);
		  
		// Initialised
		  adapter = new GridCellAdapter(getApplicationContext(), R.id.calendar_day_gridcell_btn, month, year);// this creates the grid
		  adapter.notifyDataSetChanged();
		  calendarView.setAdapter(adapter);

		// Turns the picked label into a start date. It keeps today's day number, but falls back to
		// 01 when that day is past the month's length. With today the 31st and "Apr" picked,
		// the limit is 30 and 31 > 30, so the start becomes the 1st.
		currentMonth.setOnItemSelectedListener(new OnItemSelectedListener() {

			

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				 final Calendar c=Calendar.getInstance();
				 
				 SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "dd MMM yyyy" );
				 SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat( "yyyy-MM-dd" );
				 SimpleDateFormat simpleMonthYear = new SimpleDateFormat( "MMyyyy" );
				 SimpleDateFormat formatDate = new SimpleDateFormat("MM");
				 SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
				 String formattedDate = "";
				 String startdate="";
				 String formattedDate_query_call="";
				 boolean check_month = false;
				 // Pads to two digits so the "dd MMM yyyy" parse below gets a two-digit day.
				 int day_curr_month=c.get(Calendar.DAY_OF_MONTH);
				 
				   if(day_curr_month < 10) {
					   formattedDate = "0"+(day_curr_month);
				
				   }else{
					    formattedDate =  (day_curr_month)+"";
					   }
				  
				   
				   
				   String month_Year=listofmonths.get(position);

					String[] get_mont=month_Year.split(" ");
					
					// Gregorian leap rule applied to the label's year: divisible by 4 and not by
					// 100, or divisible by 400. A year divisible by 100 but not by 400 is
					// therefore not leap.
					if (((Integer.parseInt( get_mont[1]) % 4 == 0) && (Integer.parseInt( get_mont[1]) % 100 != 0)) || (Integer.parseInt( get_mont[1]) % 400 == 0)){
						
						check_month=true;
						
					}

				  int month_Year_limit = 0;
				
				try {
					// A leap February has no entry in month_day, so this branch uses 29 directly.
					// Any other month, a non-leap February included, takes its limit from the
					// table.
					if(check_month && get_mont[0].equals("Feb")){
						if(day_curr_month>29)
							formattedDate = "01";
						
					}else{
					if(month_day != null && get_mont!=null && month_day.get(get_mont[0])!=null)
						month_Year_limit=month_day.get(get_mont[0]);
					if(day_curr_month>month_Year_limit){
						formattedDate = "01";
								
					}
					}
					// A ParseException skips the rest of this block, so month, year and the
					// download stay unchanged for that selection.
					Date Date_current=simpleDateFormat.parse(formattedDate+" "+listofmonths.get(position));
					 startdate =  simpleDateFormat2.format(Date_current);
					  formattedDate_query_call = simpleMonthYear.format(Date_current);
					  month=Integer.parseInt((formatDate.format(Date_current)));
					  year=Integer.parseInt((formatYear.format(Date_current)));
					 // The arguments go in as the yyyy-MM-dd start date, which picks the day to
					 // list, and the MMyyyy value, which goes into the request query.
					 new downloadEvents().execute(startdate,formattedDate_query_call);
					 
					 	          
				       }catch(ParseException e){
				    	   e.printStackTrace();
				       }
			}



			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
				
					 
  		});
	}

	/**
	 * Inflates one event row from map and appends it to event_container. Callers clear the
	 * container first. A missing event_date, event_desc, event_title or categoryid key makes
	 * toString throw. date_formated is the selected yyyy-MM-dd day used for multi-day events.
	 */
	public void Stored_Event_Noti_List(final HashMap<String,String> map,final String status,final String date_formated) {
		
		String event_date = map.get("event_date").toString();
		
		final String event_discription = map.get("event_desc").toString();
		String event_discription_decoded;
		
		final String event_title = map.get("event_title").toString();
		String eventtitle_decoded;
		
		final String category_Id = map.get("categoryid").toString();
		
		
		try {
			
			// Re-reads text whose UTF-8 bytes were decoded as Latin-1. "Ã©" becomes the bytes C3
			// A9 again and then decodes to "é". If the charset is unavailable, the raw text is
			// kept.
			event_discription_decoded = new String(event_discription.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			event_discription_decoded = event_discription;
		}
		
		try {
			eventtitle_decoded = new String(event_title.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			eventtitle_decoded = event_title;
		}

		
		
		View v1=inflater.inflate(R.layout.notification_stored_row, null);
		LinearLayout noti_list_row = (LinearLayout)v1.findViewById(R.id.noti_list_row);
		ImageView icon =(ImageView)v1.findViewById(R.id.noti_icon);
		TextView title =(TextView)v1.findViewById(R.id.noti_title);
		final TextView noti_msg =(TextView)v1.findViewById(R.id.noti_msg);
		TextView date =(TextView)v1.findViewById(R.id.noti_date);
		TextView event_date_on =(TextView)v1.findViewById(R.id.event_date);
		TextView more_days =(TextView)v1.findViewById(R.id.more_text);
		TextView dateRange =(TextView)v1.findViewById(R.id.noti_range_date);
		final Button more_close_btn =(Button)v1.findViewById(R.id.more_close_btn);
		more_close_btn.setVisibility(View.VISIBLE);
		
		// Only "Upcoming" shows a day count. The sole caller in this class passes "Today", so its
		// rows show "Now" and "Wish" instead.
		if(status.equals("Upcoming")){
			more_days.setText("More days");
			long calulated_date=0;
			try {
				// If the date fails to parse or the count fails, the exception is only logged, and
				// the count text keeps the layout's default.
				calulated_date=Integer.parseInt(calculateRemainingDays(event_date));
				String date_c=calulated_date+"";
				date.setText(date_c);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			more_days.setText("Now");
			date.setText("Wish");
			more_days.setTextSize(TypedValue.COMPLEX_UNIT_MM, 9);
		}
		
		
		
		// A multi-day event also shows its span as "(MMM dd - MMM dd)". A parse failure leaves the
		// range view in its layout state.
		if(map.containsKey("eventenddate")){
			try {
				SimpleDateFormat sdate = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdate1 = new SimpleDateFormat("MMM dd");
				
				Date datestart = sdate.parse(event_date);
				Date datend = sdate.parse(map.get("eventenddate").toString());
				dateRange.setText("("+sdate1.format(datestart)+" - "+sdate1.format(datend)+")");
				dateRange.setVisibility(View.VISIBLE);
			} catch (ParseException e1) { 
				e1.printStackTrace();
			}
			
		}
		more_days.setTextColor(Color.parseColor("#163667"));
		date.setTextColor(Color.parseColor("#163667"));
		
		// Toggles the description. An END-ellipsized text expands to full height with unlimited
		// lines. Otherwise it collapses to 30 dp and two lines. At a density of 2.0 that is 60 px.
		more_close_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(noti_msg.getEllipsize()==TruncateAt.END){
					TableRow.LayoutParams tr_params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f);
					noti_msg.setLayoutParams(tr_params);
					noti_msg.setEllipsize(null);
					noti_msg.setMaxLines(Integer.MAX_VALUE);
					more_close_btn.setBackgroundResource(R.drawable.close_more);
				}
				else{
					Resources r = getResources();
					float h = 30;

					int px = (int) (h * r.getDisplayMetrics().density);
					TableRow.LayoutParams tr_params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, px, 0.0f);
					noti_msg.setLayoutParams(tr_params);
					noti_msg.setEllipsize(TruncateAt.END);
					noti_msg.setMaxLines(2);
					more_close_btn.setBackgroundResource(R.drawable.more_dot);
				}
				
			}
		});
		ImageView next_right=(ImageView) v1.findViewById(R.id.imageView2);
		next_right.setImageResource(R.drawable.arrow);
		icon.setBackgroundResource(R.drawable.calendar_row);

		
		title.setText(Html.fromHtml(eventtitle_decoded));
		noti_msg.setText(Html.fromHtml(event_discription_decoded));
		
		
        // The badge is "MMM d" with its space turned into a line break, so "Mar 5" stacks as Mar
        // over 5. A multi-day event shows the selected day rather than its start date. If parsing
        // fails, the badge is empty.
        SimpleDateFormat sdate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat mon_day = new SimpleDateFormat("MMM d");
  
        String date_event="";
        String check_date=event_date;
        if(map.containsKey("eventenddate")){
        	check_date=date_formated;
        }
        
        try {
			Date date_new = sdate.parse(check_date);
			date_event=mon_day.format(date_new);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        date_event=date_event.replace(" ", "<br>");
        
   
		event_date_on.setText(Html.fromHtml(date_event));
		title.setTypeface(null,Typeface.NORMAL);
		noti_msg.setTypeface(null,Typeface.NORMAL);
		event_date_on.setTypeface(null,Typeface.NORMAL);
		final String cat_id=category_Id;
		final LinearLayout noti_list_row_new=noti_list_row;
		final String cat_name=eventtitle_decoded;
		// The casts rely on a fixed layout shape. Child 0 is a FrameLayout holding a TextView at
		// index 1, and child 1 is a LinearLayout with TextViews at 0 and 1. Reordering the row
		// layout breaks this handler. The click then opens the event's category with CLEAR_TOP.
		noti_list_row.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FrameLayout getRlayout=(FrameLayout)noti_list_row_new.getChildAt(0);
				LinearLayout getRlayout2=(LinearLayout)noti_list_row_new.getChildAt(1);
				TextView getRtext=(TextView)getRlayout.getChildAt(1);
				TextView getRtext2=(TextView)getRlayout2.getChildAt(0);
				TextView getRtext3=(TextView)getRlayout2.getChildAt(1);
				
				getRtext.setTypeface(null,Typeface.NORMAL);
				getRtext2.setTypeface(null,Typeface.NORMAL);
				getRtext3.setTypeface(null,Typeface.NORMAL);
				
				
				Intent intent = new Intent(EventCalendar.this,CategoryActivityNew.class);
				intent.putExtra("CategoryId", cat_id);
				intent.putExtra("URL", "https://www.ecards.example/mobile_api/get_sub_categories?devicetype=android");
				intent.putExtra("CATEGORY_NAME", cat_name);
				intent.putExtra("SEARCH", false);
				intent.putExtra("MENU_OPTION", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
		});
		event_container.addView(v1);
	}
	/**
	 * Returns whole days from today until the next occurrence of the date's month and day, as a
	 * string; the year in the input is ignored. An occurrence on today's date gives "0". If today
	 * is the 10th and the event falls on the 3rd of the same month, it counts toward next year's
	 * date.
	 */
	public  String calculateRemainingDays(String formatted_date) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1=null;
		try {
			date1 = sdf.parse(formatted_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(date1);
				
				
				Calendar cal2 = Calendar.getInstance();

				int month1 =cal1.get(Calendar.MONTH);
				int month2 =cal2.get(Calendar.MONTH);
				// The year is set first, so the month and day are compared against today within
				// the current year. A 29 February carried into a non-leap year rolls to 1 March
				// under the lenient calendar.
				cal1.set(Calendar.YEAR,cal2.get(Calendar.YEAR));
				
				// Dates already passed this year count towards next year
				if(month1 < month2){
					cal1.set(Calendar.YEAR,cal2.get(Calendar.YEAR) + 1);
				}else if (month1==month2){
					if (cal1.get(Calendar.DAY_OF_MONTH) < cal2.get(Calendar.DAY_OF_MONTH))
						cal1.set(Calendar.YEAR,cal2.get(Calendar.YEAR) + 1);
				}
				
				// Both ends are truncated to midnight so the time of day cannot shift the count, and
				// the days are rounded so a daylight-saving hour between them cannot either.
				cal1.set(Calendar.HOUR_OF_DAY, 0);
				cal1.set(Calendar.MINUTE, 0);
				cal1.set(Calendar.SECOND, 0);
				cal1.set(Calendar.MILLISECOND, 0);
				cal2.set(Calendar.HOUR_OF_DAY, 0);
				cal2.set(Calendar.MINUTE, 0);
				cal2.set(Calendar.SECOND, 0);
				cal2.set(Calendar.MILLISECOND, 0);
				
				return  String.valueOf(Math.round((cal1.getTimeInMillis() - cal2.getTimeInMillis())/(1000*3600*24.0)));
			
					
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(CommonHelper.return3MonthsPurchaseStatus(this)){

		}else if(CommonHelper.return12MonthsPurchaseStatus(this)){

		}else{

		}
		// Logs a screen-view event in both analytics libraries each time the screen comes to the
		// front.
		Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Event Calendar Screen Android New Changes");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        
		FlurryAgent.logEvent("Event Calendar Screen");		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each session started here is ended in onStop, so the two calls stay paired across
		// visibility changes.
		FlurryAgent.onStartSession(this,CommonHelper.Flurry_API_KEY);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
		

	// Inner Class
	public class GridCellAdapter extends BaseAdapter implements OnClickListener {// the actual grid calendar cells

		/**
		 * list holds one string per grid cell in the form day-COLOUR-MonthName-year. COLOUR is
		 * GREY for neighbouring months, WHITE for ordinary days and BLUE for the highlighted day.
		 * getView splits the string on "-".
		 */
		private static final String tag = "GridCellAdapter";
		private final Context _context;

		private final List<String> list;
		private static final int DAY_OFFSET = 1;
		
		private final String[] weekdays = new String[] { "Sun", "Mon", "Tue","Wed", "Thu", "Fri", "Sat" };
		private final String[] months = { "January", "February", "March","April", "May", "June", "July", "August", "September","October", "November", "December" };
		/**
		 * This array belongs to each instance. The constructor sets February to 29 for a leap year
		 * before printMonth reads it.
		 */
		private int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,30, 31 };
		private final int month;// it knows which month it is (int)
		private final int year;// it knows what year it is
		private int daysInMonth;// the number of days in the displayed month
		private int currentDayOfMonth;// the highlighted day of the month
		private int currentWeekDay;
		private TextView gridcell;
		private RelativeLayout gridcell_full;
		private TextView num_events_per_day;
		/**
		 * Keys are two-digit day strings such as "05", taken from event_date. Values are event
		 * counts, which getView turns into dots.
		 */
		private final HashMap eventsPerMonthMap;
		private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
		private int prevMonthDays;
    
		public View selected_view =null;
		/**
		 * The highlighted day comes from the spinner's selected label, not from the month
		 * argument. It is today's day number, or 1 when today's number is past that month's
		 * length. On the 31st, a 30-day month highlights the 1st.
		 */
		public GridCellAdapter(Context context, int textViewResourceId,int month, int year) {
			super();
			this._context = context;
			this.list = new ArrayList<String>();
			this.month = month;
			this.year = year;
	
			Calendar  caltoda = Calendar.getInstance();
			String month_Year=listofmonths.get(currentMonth.getSelectedItemPosition());
            String[] get_mont=month_Year.split(" ");
			
			int month_Year_limit = 0;
			boolean check_month = false;
			
			if (((Integer.parseInt( get_mont[1]) % 4 == 0) && (Integer.parseInt( get_mont[1]) % 100 != 0)) || (Integer.parseInt( get_mont[1]) % 400 == 0)){
				
				check_month=true;
				
			}
			try {
				if(month_day != null && get_mont!=null && month_day.get(get_mont[0])!=null)
					month_Year_limit=month_day.get(get_mont[0]);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(check_month && get_mont[0].equals("Feb")){
				 month_Year_limit = 29;
			}
			
			// Only a day past the month's length falls back to 1, so the 31st of a 31-day month
			// highlights the 31st.
			if(caltoda.get(Calendar.DAY_OF_MONTH)>month_Year_limit){
				setCurrentDayOfMonth(1);
				
			}
			else{
			 setCurrentDayOfMonth(caltoda.get(Calendar.DAY_OF_MONTH));// just taking the current date
			}
			// printMonth declares its own local currentWeekDay for the first weekday of the month.
			// This field keeps today's weekday.
			setCurrentWeekDay(caltoda.get(Calendar.DAY_OF_WEEK));// just taking the current day of week
			
			// Calculate maximum no. of days
			
			boolean leapYear = false;
			if((year%4 == 0 && year%100 != 0) || (year%400 == 0)) leapYear = true;

			if(leapYear)
			daysOfMonth[1] = 29;
			
			printMonth(month, year);
			// find any events for current month
			eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);

		}

		private String getMonthAsString(int i) {
			return months[i];
		}

		private String getWeekDayAsString(int i) {
			return weekdays[i];
		}

		private int getNumberOfDaysOfMonth(int i) {
			return daysOfMonth[i];
		}

		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Prints Month
		 * 
		 * @param mm
		 * @param yy
		 */
		private void printMonth(int mm, int yy) {

			// Fills list with a full-week grid. It adds grey trailing days from the previous month
			// up to the first weekday, every day of the month, then grey leading days of the next
			// month to finish the last row.
			int daysInPrevMonth = 0;
			int prevMonth = 0;
			int prevYear = 0;
			int nextMonth = 0;
			int nextYear = 0;
			int currentMonth = mm - 1;
			String currentMonthName = getMonthAsString(currentMonth);
			// For a leap year the constructor has already raised February to 29 in daysOfMonth.
			// The later isLeapYear check only adds a day while the count is still below 29, so it
			// never counts twice.
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);
			
			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);

			// Work out the months and years around the displayed month.
			
			if (currentMonth == 11) {
				// December's next month wraps to January of yy+1, and January's previous month
				// wraps to December of yy-1. Either way, daysInPrevMonth comes from the 0-based
				// table.
				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 0;
				prevYear = yy;
				nextYear = yy + 1;
			
			} else if (currentMonth == 0) {
				prevMonth = 11;
				
				prevYear = yy - 1;
				nextYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 1;
				
			}

			else {
				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = currentMonth + 1;
				nextYear = yy;
				prevYear = yy;
			}
			// DAY_OF_WEEK - 1 gives 0 for Sunday
			int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;

			// Date cell allocation with the help of adapter

			if (cal.isLeapYear(cal.get(Calendar.YEAR)))
				if (mm == 2 && daysInMonth < 29)
					++daysInMonth;
				
					

			// The month's first weekday is 0 for Sunday, so that many grey cells are added. If it
			// starts on Wednesday (3) after a 30-day month, the cells are 28, 29 and 30.
			for (int i = 0; i < currentWeekDay; i++) {
				list.add(String.valueOf((daysInPrevMonth - currentWeekDay + 1)
						+ i)
						+ "-GREY"// prevMonth and grey
						+ "-"
						+ getMonthAsString(prevMonth)
						+ "-"
						+ prevYear);
			}

			// Print Days
			for (int i = 1; i <= daysInMonth; i++) {

				if (i == getCurrentDayOfMonth()) {
					list.add(String.valueOf(i) + "-BLUE" + "-"
							+ getMonthAsString(currentMonth) + "-" + yy);
				} 
				else {
					list.add(String.valueOf(i) + "-WHITE" + "-"
							+ getMonthAsString(currentMonth) + "-" + yy);
				}
			}

			// Trailing days of the next month
			for (int i = 0; i < list.size() % 7; i++) {
				
					// The bound list.size() % 7 is re-read as cells are added. Starting from r
					// cells past a full week, it adds exactly 7 - r cells. With 33 cells, r is 5
					// and it adds 2, reaching 35. A grid already at a multiple of 7 gets none.
					list.add(String.valueOf(i + 1) + "-GREY" + "-"
							+ getMonthAsString(nextMonth) + "-" + nextYear);
					
				
			}
		}
		
		/**
		 * Counts events per day by matching the month field of event_date (yyyy-MM-dd) alone. It
		 * reads eventList as it stands when the adapter is built, so it must be constructed after
		 * a download.
		 */
		private HashMap findNumberOfEventsPerMonth(int year, int month) {
			HashMap map = new HashMap<String, Integer>();
			
			for (int index = 0; index < eventList.size(); index++) {
				String get_date=eventList.get(index).get("event_date").toString();
				String[] arr=get_date.split("-");
					
					// arr[1] is the month part. Integer.parseInt turns "06" into 6, matching the
					// 1-based month field.
					if(Integer.parseInt(arr[1])==month){

						String event_Day=arr[2];
						
					if(map.containsKey(event_Day)) {
						map.put(event_Day, ((Integer)map.get(event_Day))+1);
						}
						else {
							map.put(event_Day,  1);
						}
					}

			}	
			
			return map;
		}

		/**
		 * Turns one cell string into a view. It pads the day to two digits, adds one bullet per
		 * event on days of the displayed month, and colours the cell by its tag. The full
		 * yyyy-MM-dd date is stored as the view tag for onClick.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.calendar_day_gridcell, parent, false);
			}
			

			gridcell_full = (RelativeLayout) row.findViewById(R.id.calendar_layout_full);
			gridcell = (TextView) row.findViewById(R.id.calendar_day_gridcell_btn);
			gridcell_full.setOnClickListener(this);
			// a recycled cell drops the dots and highlight of the day it showed before
			((TextView) row.findViewById(R.id.num_events_per_day)).setText("");
			gridcell_full.setBackgroundResource(R.drawable.calendar_button_selector);
			
			
			
			
			String[] day_color = list.get(position).split("-");
			String theday = day_color[0];
			String themonth = day_color[2];
			String theyear = day_color[3];
			String adding_zero="";
			if(Integer.parseInt(theday)<10){
				adding_zero="0"+theday;
			}else{
				adding_zero=theday;
			}
			
			
			
			if(!eventsPerMonthMap.isEmpty() && eventsPerMonthMap != null && eventsPerMonthMap.containsKey(adding_zero)) {
				num_events_per_day = (TextView) row.findViewById(R.id.num_events_per_day);
				Integer numEvents = (Integer)eventsPerMonthMap.get(adding_zero);
				// The month-name check keeps grey cells from neighbouring months that share a day
				// number, such as the 1st of the next month, from showing this month's dots.
				if(getMonthAsString(month-1).equals(themonth) ) {
				String Eventcount="";
				for(int i=0;i<numEvents;i++){
					Eventcount=Eventcount+"<b>"+"&#8226;";
				}
				num_events_per_day.setText(Html.fromHtml(Eventcount));
				}
			}

			// Set the Day GridCell

			gridcell.setText(theday);
			// The month name maps back to a 1-based number through its index in months, so "May"
			// becomes 05 in the tag.
			int month_number=Arrays.asList(months).indexOf(themonth) + 1;
			String month_numb=""+month_number;
			if(month_number<10){
				month_numb="0"+month_number;
			}
			gridcell.setTag(theyear+"-"+month_numb+"-"+adding_zero);
			gridcell_full.setTag(theyear + "-" + month_numb + "-" + adding_zero);

			if (day_color[1].equals("GREY")) {

				gridcell.setTextColor(Color.LTGRAY);

			}
			if (day_color[1].equals("WHITE")) {
				gridcell.setTextColor(Color.BLACK);
			}
			if (day_color[1].equals("BLUE")) {
				gridcell_full.setBackgroundResource(R.drawable.calendar_cell_blue);
				gridcell.setTextColor(Color.WHITE);
			}
			return row;
		}

		/**
		 * Moves the orange highlight from the last clicked cell to this one and stores the clicked
		 * date in CommonHelper. It then rebuilds the event rows for that date from the current
		 * eventList.
		 */
		@Override
		public void onClick(View view) {
			
			String date_month_year = (String) view.getTag();
			
			if(selected_view!=null){
				selected_view.setBackgroundResource(R.drawable.calendar_button_selector);	
			}
			
			selected_view=view;
			CommonHelper.grid_selected_cell_tag=date_month_year;
			   view.setBackgroundResource(R.drawable.calendar_bg_orange);
			
						ArrayList<HashMap<String, String>> dayEventList = findEventsInSelectedDay(date_month_year);
						setListAdapterTodate(dayEventList,date_month_year);
					
		}

		public int getCurrentDayOfMonth() {
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth) {
			this.currentDayOfMonth = currentDayOfMonth;
		}
		public void setCurrentWeekDay(int currentWeekDay) {
			this.currentWeekDay = currentWeekDay;
		}
		public int getCurrentWeekDay() {
			return currentWeekDay;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Loads one month's events. Its arguments are the yyyy-MM-dd start date and the MMyyyy month
	 * key. The list is fetched and parsed off the UI thread. onPostExecute then redraws the grid
	 * and lists events for the start date.
	 */
	private class downloadEvents extends AsyncTask<String, Void, Void> {
		
		String formatted_date="";
		String formattedDate_query_call="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customDialogProgress.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			formatted_date=params[0];
			formattedDate_query_call=params[1];
			
			try {
				// Looper.prepare throws a RuntimeException on a thread that already has a looper,
				// as a reused pool thread may. The catch absorbs that case.
				Looper.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String json ="";
				NetworkCalls ntwkCallsobj = new NetworkCalls(
						EventCalendar.this);
				 json = ntwkCallsobj
						.downloadJsonFromUrl("https://www.ecards.example/mobile_api/get_events_calendar?devicetype=android"
								+ "&monthyear=" + formattedDate_query_call);
				
				JsonParser parser = new JsonParser();
				// This replaces the shared list from the background thread, and onPostExecute
				// reads it afterwards on the UI thread. If the download or parse throws first, the
				// previous month's list stays in place.
				eventList = parser.getEventDetails(json);
				
				
				
				eventList.size();
				
			} catch ( Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			
			if(customDialogProgress != null) {
				if(customDialogProgress.isShowing())
					customDialogProgress.dismiss();
			}
			
			// Uses the month and year fields set by onItemSelected before this task started, so
			// the grid matches the requested month.
			setGridCellAdapterToDate(month, year);
			ArrayList<HashMap<String, String>> dayEventList = findEventsInSelectedDay(formatted_date);
			setListAdapterTodate(dayEventList,formatted_date);
			
		}
	}
	/**
	 * Builds a fresh adapter so its event counts come from the newly loaded eventList. It then
	 * moves _calendar into the shown month with the same day-1 fallback the constructor uses for
	 * its highlight.
	 */
	private void setGridCellAdapterToDate(int month, int year) {
		adapter = new GridCellAdapter(getApplicationContext(),R.id.calendar_day_gridcell_btn, month, year);
		int month_Year_limit = 0;
		String month_Year=listofmonths.get(currentMonth.getSelectedItemPosition());
        String[] get_mont=month_Year.split(" ");
		boolean check_month = false;
		
		if (((Integer.parseInt( get_mont[1]) % 4 == 0) && (Integer.parseInt( get_mont[1]) % 100 != 0)) || (Integer.parseInt( get_mont[1]) % 400 == 0)){
			
			check_month=true;
			
		}
		
		try {
			if(month_day != null && get_mont!=null && month_day.get(get_mont[0])!=null)
				month_Year_limit=month_day.get(get_mont[0]);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(check_month && get_mont[0].equals("Feb")){
			 month_Year_limit = 29;
		}
				
		   // month is 1-based, so month-1 is passed to the 0-based Calendar.set.
		   if(_calendar.get(Calendar.DAY_OF_MONTH)>month_Year_limit)
				_calendar.set(year, month-1, 1);
			else
				_calendar.set(year, month-1,_calendar.get(Calendar.DAY_OF_MONTH));
			   			
		
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
		// Set the grid cell adapter with current year, month
	}
	
	/**
	 * Picks the events for one yyyy-MM-dd day. A single-day event matches on month and day in any
	 * year. An event with eventenddate also matches when the day falls inside its inclusive range.
	 * Matches are ordered by span length. Each event appears at most once, because its index is
	 * the map key.
	 */
	private ArrayList<HashMap<String, String>>findEventsInSelectedDay(String Selecteddate) {
		HashMap<Integer, Long> map = new HashMap<Integer, Long>();
		
		ArrayList<HashMap<String, String>> dayEventList = new ArrayList<HashMap<String, String>>();
		
		for(int i = 0; i<eventList.size(); i++) {
			long duration = 0;
			HashMap<String, String> event = eventList.get(i);
			String date_special=event.get("event_date").toString();
			String[] arb_event_date = date_special.split("-");
			String[] arb_date_selected=Selecteddate.split("-");
			boolean intadd=false;
			if(event.containsKey("eventenddate")){
try {
					
					SimpleDateFormat sdate = new SimpleDateFormat("yyyy-MM-dd");
					
					Date datestart = sdate.parse(date_special);
					Date datend = sdate.parse(event.get("eventenddate").toString());
					Date dateselect = sdate.parse(Selecteddate);
					
					// compareTo makes both ends inclusive, so an event from the 1st to the 3rd
					// matches on the 1st, the 2nd and the 3rd.
					if((dateselect.compareTo(datestart)) >= 0 && (dateselect.compareTo(datend)) <= 0){
					intadd=true;
					
					// The span is end minus start in whole days, so the 1st to the 3rd gives 2.
					// Single-day events keep 0 and sort ahead of ranges.
					duration  = Math.round((datend.getTime() - datestart.getTime())/(1000.0*60*60*24));
					}
		} catch (ParseException e) {
			e.printStackTrace();
		}
				
			}
			// Compares only the MM/dd parts, so an event dated -06-15 in any year matches a
			// selected -06-15.
			if((arb_event_date[1]+"/"+arb_event_date[2]).equals(arb_date_selected[1]+"/"+arb_date_selected[2]) || intadd){
					map.put(i, duration);
			}
		}
		
		
		
		// Collections.sort is stable, so events with equal spans keep the HashMap's iteration
		// order.
		List list = new LinkedList(map.entrySet());
        // Sort by event duration, shortest first
        Collections.sort(list, new Comparator<Map.Entry<Integer, Long>>() {
        	public int compare(Map.Entry<Integer, Long> o1,
                               Map.Entry<Integer, Long> o2) {
                return o1.getValue().compareTo(o2.getValue());
           }
        });
        
        // Copy the events in sorted order into the result list
        Iterator it = list.iterator();
        while(it.hasNext()){
        	Map.Entry<Integer, Long> entry = (Map.Entry<Integer, Long>)it.next();
        	dayEventList.add(eventList.get(entry.getKey()));
        }
		
		return dayEventList;
	}
	
	/**
	 * The container is emptied first so that picking another day replaces the rows instead of
	 * stacking them.
	 */
	private void setListAdapterTodate(ArrayList<HashMap<String, String>> dayEvents,String s_date) {
		event_container.removeAllViews();
		for(int i=0;i<dayEvents.size();i++){
			
			Stored_Event_Noti_List(dayEvents.get(i),"Today",s_date);
			
		}
	}

	public void onClick(View v) {
		int noOfActivities;
		int i;
		Activity activityObj;
		
		if (v == prevMonth) {
			// Prev Month
			 int position=currentMonth.getSelectedItemPosition();
			 // The arrows wrap around the 23-entry list, from the first month to the last and
			 // back. Changing the selection fires onItemSelected, which starts a new download.
			 if(position==(0)){
				currentMonth.setSelection(listofmonths.size()-1);
			 }
			 else{
				 currentMonth.setSelection(position-1);
			 }
		}
		if (v == nextMonth) {
			// Next Month
			int position=currentMonth.getSelectedItemPosition();
			 if(position==(listofmonths.size()-1)){
				currentMonth.setSelection(0);
			 }
			 else{
				 currentMonth.setSelection(position+1);
			 }
		}

		if(v==calendar)
		{ 
			
			Bundle params = new Bundle();
	        params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
	        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Event_Calendar_List Android New Changes");
	        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
	        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	        
                 // The list button finishes this screen, returning to whatever started it.
                 finish();
                 
		}
		
		if (v == btn_cancel) {
			edit_search.setText("");
		}
		if (v == btn_search) {
			
			Bundle params = new Bundle();
	        params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
	        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search Tap Go Android New Changes");
	        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
	        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	        
			FlurryAgent.logEvent("Search Tap Go");

			// This mirrors the keyboard search action in onCreate. Non-blank text trims the shared
			// activity stack down to HomeActivity and opens the search results.
			if (edit_search.getText().toString().trim().length() > 0) {

				Intent intent = new Intent(EventCalendar.this,CategoryActivityNew.class);

				intent.putExtra("CategoryId", edit_search.getText().toString());
				intent.putExtra("URL","https://www.ecards.example/mobile_api/search_subcats?devicetype=android");
				intent.putExtra("SEARCH", true);
				intent.putExtra("MENU_OPTION", false);
				
				CommonHelper helperObj = CommonHelper.getInstance();
				noOfActivities = helperObj.getActivityStack().size();
				
				for (i = 0; i < noOfActivities; i++) {
					activityObj = helperObj.getActivityStack().get(helperObj.getActivityStack().size() - 1);
					
					if(activityObj instanceof HomeActivity)
						;
					else {
						helperObj.getActivityStack().remove(helperObj.getActivityStack().size() - 1);
						activityObj.finish();
						activityObj = null;
					}
   				}
				
				edit_search.setText("");
				startActivity(intent);

			}

		}
		
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Swallows Enter key-down events from the search field. Key-up events and other keys fall
		// through to default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				return true;
			}
		}
		return false;
	}
	public void show_dfp_ad(){
	
		Configuration config = getResources().getConfiguration(); 
		 int smallestScreenWidthDp = config.smallestScreenWidthDp; 
			
	}
}
