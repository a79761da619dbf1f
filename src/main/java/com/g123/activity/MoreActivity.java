/*
 * Shows a grid of installed apps that accept ACTION_SEND, so the user can pick one to send an
 * ecard link through. onCreate sorts the matching apps into three lists: preferred packages up to
 * a screen-height limit, preferred overflow, and all others. The grid's adapter wraps
 * applist_default directly, so the "show more" click grows that list and refreshes the grid, and
 * item clicks look up the tapped app by position in the same list. Lifecycle methods pair the
 * analytics session with onStart and onStop, and cancel the ad refresher on pause.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MoreActivity extends Activity {
	
	private PackageManager packageManager = null;
	/**
	 * Apps that handle ACTION_SEND but match no preferred key; they are shown only after "show
	 * more" is clicked.
	 */
	private List<ResolveInfo> applist = null;
	/**
	 * The list the grid displays; the adapter holds this same list object, so changes to it reach
	 * the grid after notifyDataSetChanged.
	 */
	private List<ResolveInfo> applist_default = null;
	/**
	 * Preferred apps found beyond the intCount limit, held back until "show more" is clicked.
	 */
	private List<ResolveInfo> applist_default_more = null;
	private InstalledAppAdapter appsadaptor = null;
	
	String Category_Name = "";
	/**
	 * "a" or "an", chosen in onCreate from the category's first letter and placed in the share
	 * text.
	 */
	String article = "";
	String share_url = "";
	GridView installapps;
	LinearLayout show_more_layout;
	public ImageView img_logo;
	TextView header_txt;
	Button add_contact, calendar, header_back;
	private Handler amazonADHandler;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invitescreen);
		
		amazonADHandler=new Handler();
		Button edit_contact = (Button) findViewById(R.id.edit_contacts);
		edit_contact.setVisibility(View.GONE);
		
		header_txt = (TextView) findViewById(R.id.header_txt);		
		header_txt.setText("Send via");
		Category_Name = getIntent().getStringExtra("Cat_name");
		share_url = getIntent().getStringExtra("Shareurl");
		// Picks the article from the first letter: "Anniversary" gives "an", "Birthday" gives "a".
		// An empty name gives "an", so with no category the text reads "an ecard".
		if(Category_Name.length() > 0)
		{
			char f_char = Category_Name.charAt(0);
			if(f_char == 'a' || f_char == 'A' || f_char == 'e' || f_char =='E' || f_char == 'i' || f_char== 'I' || f_char == 'o' || f_char =='O' || f_char == 'u' || f_char=='U')
				article ="an";
			else
				article ="a";
		}
		else
		{
			article="an";
		}
		add_contact = (Button) findViewById(R.id.add_contact);
		add_contact.setVisibility(View.INVISIBLE);
		calendar = (Button) findViewById(R.id.calender_view);
		calendar.setVisibility(View.INVISIBLE);
		header_back = (Button) findViewById(R.id.header_back);
		header_back.setVisibility(View.GONE);

		installapps = (GridView) findViewById(R.id.installapps);
		show_more_layout = (LinearLayout) findViewById(R.id.show_more_layout);
		TextView tv = (TextView) findViewById(R.id.uppertext);
		tv.setText(Html.fromHtml("<b>Send this ecard via...</b>"));
		packageManager = getPackageManager();
		Intent sendIntent = new Intent();
		
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("*/*");
		
		int intCount = 6; //shows 6 apps by default; small screens get 3, screens 1500-2000px high get 8
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        
        // Worked values: 480 px gives 3, 1920 gives 8, and 1280 or 2000 keep 6.
        if (height < 500) {
        	intCount = 3;
        } else if (height >= 1500 && height < 2000) {
        	intCount = 8;
        }
        
		
		// GET_RESOLVED_FILTER fills in r_info.filter; without it the filter is null and the loop
		// below would skip every app.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(sendIntent,PackageManager.GET_RESOLVED_FILTER);
		applist = new ArrayList<ResolveInfo>();
		applist_default = new ArrayList<ResolveInfo>();
		applist_default_more = new ArrayList<ResolveInfo>();
		
		// Keyed by fixed strings, so it holds at most one entry per preferred key; if several
		// activities match the same key, the last one found wins.
		HashMap<String,ResolveInfo> hm_list = new HashMap<String,ResolveInfo>();
		String packageName = "";
		
		for(ResolveInfo r_info:activities) {
			ActivityInfo a_info = r_info.activityInfo;
			IntentFilter f_filter = r_info.filter;
			if(f_filter!= null && f_filter.hasAction(Intent.ACTION_SEND))
			{
				packageName = a_info.packageName;
				// contains() matches any package name that includes the key text, not just an
				// exact package.
				if(packageName.contains("com.google.android.gm"))
					hm_list.put("com.google.android.gm",r_info);
				else if(packageName.contains("com.google.android.talk"))
					hm_list.put("com.google.android.talk",r_info);
				else if(packageName.contains("com.twitter.android"))
					hm_list.put("com.twitter.android",r_info);
				else if(packageName.contains("com.linkedin.android"))
					hm_list.put("linkedin",r_info);
				else if(packageName.contains("com.facebook.orca"))
					hm_list.put("com.facebook.orca",r_info);
				else if(packageName.contains("com.tencent.mm"))
					hm_list.put("com.tencent.mm",r_info);
				else
					applist.add(r_info);
			}
		}
		
		// The order of these keys sets the order of the preferred apps in the grid. Each key must
		// equal the key used in hm_list.put above, including the short "linkedin" key.
		ArrayList<String> stringlist = new ArrayList<String>();
		stringlist.add("com.facebook.orca"); //facebook app
		stringlist.add("com.twitter.android"); //twitter app
		stringlist.add("linkedin");			//linked in app
		stringlist.add("com.tencent.mm"); //wechat app
		stringlist.add("com.google.android.talk");  //google talk app
		stringlist.add("com.google.android.gm"); //gmail app
		
		int stringListCount = 0; //hold index of stringList
		// Example with intCount 3 and five preferred apps installed: the first three found in key
		// order go to applist_default and the other two go to applist_default_more.
		while (stringListCount < stringlist.size()) {
			
			//check if the app exist in the phone
			if (hm_list.get(stringlist.get(stringListCount)) != null) {
				
				//if the phone reach to its limit, we will put the application in "show more" 
				if (applist_default.size() >= intCount) {
					applist_default_more.add(hm_list.get(stringlist.get(stringListCount)));
				} else {
					applist_default.add(hm_list.get(stringlist.get(stringListCount)));
				}
			}
			
			stringListCount++;
		}
		
		// The adapter is only set when at least one sharing app is found; with only other apps it
		// starts empty and "show more" adds them. With none, appsadaptor stays null and "show
		// more" is hidden.
		if(applist_default.size()>0 || applist.size()>0)
		{
			// applist_default is passed in rather than copied, which is what lets the "show more"
			// click add items in place.
			appsadaptor=new InstalledAppAdapter(this, applist_default);	
			installapps.setAdapter(appsadaptor);
		}
       else
       {
    	   AlertDialog.Builder alert = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
    	   alert.setTitle("No application found to share.");
    	   alert.setMessage("");
			alert.setPositiveButton("OK", null);
				alert.show();
				show_more_layout.setVisibility(View.GONE);
       }
		show_more_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The overflow preferred apps and the other apps are appended when there are any;
				// the layout is hidden either way. Hiding it also blocks a second click from adding
				// the same apps twice.
				if (applist.size() > 0 || applist_default_more.size() > 0) {
					// Sorts the other apps by their visible label using String.compareTo, which is
					// case-sensitive, so labels starting with an upper-case letter come before
					// lower-case ones.
					Collections.sort(applist, new Comparator<ResolveInfo>() {
						@Override
						public int compare(ResolveInfo o1,
								ResolveInfo o2) {
							return o1.loadLabel(packageManager)
									.toString()
									.compareTo(
											o2.loadLabel(
													packageManager)
													.toString());
						}
					});
					// Overflow preferred apps go first, in key order, and the alphabetically
					// sorted other apps follow them.
					applist_default.addAll(applist_default_more);
					applist_default.addAll(applist);
					appsadaptor.notifyDataSetChanged();
				}
				show_more_layout.setVisibility(View.GONE);
			}
		});
		
		installapps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// position indexes applist_default because that list backs the grid, and it
                	// already includes anything added by "show more".
                	ResolveInfo info1= applist_default.get(position);
                	try
                	{
                		ActivityInfo a_info = info1.activityInfo;
                		if(a_info.packageName.contains("com.facebook.orca"))
                		{
                			sendMessagetoFriends();
    					}
                		else
                		{
                			String str_space = "";						                		
    						if(Category_Name.length() >0)
    							str_space = " ";						
    						
    						Intent iSend = new Intent(Intent.ACTION_SEND);
    						iSend.setType("text/plain");
    						iSend.putExtra(Intent.EXTRA_SUBJECT,Category_Name + " ecard");
    						// Packages containing "twitter" get a short line with the link; all
    						// other apps get a longer message that ends with a download link.
    						if(a_info.packageName.contains("twitter"))
    						{
    							iSend.putExtra(Intent.EXTRA_TEXT,"I have shared " + article + str_space+ Category_Name + " ecard from the 123Greetings App\n" + share_url);
    						}
    						else
    						{
    							iSend.putExtra(Intent.EXTRA_TEXT,"I have sent you " + article + str_space + Category_Name +" ecard.\nClick the link below to view the ecard.\n"+ share_url +"\n\nvia 123Greetings App - Download for FREE \n http://bit.ly/greeting_ecards");
    						}
    						// Limits the intent to the tapped app. If that package cannot take it,
    						// ActivityNotFoundException is caught below and its message is shown
    						// as a toast.
    						iSend.setPackage(a_info.packageName);
    						startActivity(iSend);   
    					}
					}
                	catch(ActivityNotFoundException ce)
                	{
                		Toast.makeText(MoreActivity.this,ce.getMessage(), Toast.LENGTH_LONG).show();
                	}
                	catch(Exception e)
                	{
                		Toast.makeText(MoreActivity.this,e.getMessage(), Toast.LENGTH_LONG).show();
					}
            }
        
        });		
	}
	
	public void sendMessagetoFriends() { 					
		String str_space = "";						                		
		if(Category_Name.length() > 0)
			str_space = " ";
		Intent Share = new Intent();
		Share.setAction(Intent.ACTION_SEND);
		// The subject comes from CommonHelper.shareName, not from the category name used in the
		// grid's other share path.
		Share.putExtra(Intent.EXTRA_SUBJECT , CommonHelper.shareName);
		Share.putExtra(Intent.EXTRA_TEXT , "I have sent you " + article + str_space + Category_Name +" ecard.\n"+ share_url);
		Share.setType("text/plain");							
		Share.setPackage("com.facebook.orca");
		try
		{
		startActivity(Share);
	} catch (ActivityNotFoundException ex) {
		// if no binary market exists, launch the redirect
		try {
			final Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.facebook.orca"));
			startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			// if no market exists at all, open redirect
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.facebook.orca")));
		}
	}
		
	}
	
	/**
	 * Binds each ResolveInfo to a row inflated from invite_apps_show, showing the app's label and
	 * icon as loaded from the PackageManager.
	 */
	public class InstalledAppAdapter extends ArrayAdapter<ResolveInfo> {
		private List<ResolveInfo> appsList = null;
		private Context context;
		private PackageManager packageManager;

		public InstalledAppAdapter(Context context, List<ResolveInfo> objects) {
			super(context, R.layout.invite_apps_show, objects);
			this.context = context;
			this.appsList = objects;
			packageManager = context.getPackageManager();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid shows no items and does not throw.
			return ((null != this.appsList) ? this.appsList.size() : 0);
		}

		@Override
		public ResolveInfo getItem(int position) {
			return ((null != this.appsList) ? this.appsList.get(position)
					: null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Inflates a new row only when the grid has no recycled view to reuse.
			if (null == view) {
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.invite_apps_show, null);

			}
			ResolveInfo currentAppInfo = this.appsList.get(position);
			if (null != currentAppInfo) {
				final TextView appName = (TextView) view.findViewById(R.id.installedappName);
				final ImageView iconView = (ImageView) view.findViewById(R.id.appImage);
				appName.setText(currentAppInfo.loadLabel(packageManager));
				iconView.setImageDrawable(currentAppInfo.loadIcon(packageManager));
			}
			return view;
		}
	}	
	public void backPress()
	{
		 super.onBackPressed();
		finish();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// The ad is requested only when neither the 3-month nor the 12-month purchase status is
		// true.
		if(!CommonHelper.return3MonthsPurchaseStatus(this) && !CommonHelper.return12MonthsPurchaseStatus(this)){
			show_dfp_ad();
		}
		FlurryAgent.logEvent("More Screen");
	}
	void stopADRefreshTask(){
    	// Removes any pending posts of amazonADrefresher from the handler, so that no refresh runs
    	// while the screen is paused.
    	if(amazonADHandler!=null)
   			amazonADHandler.removeCallbacks(amazonADrefresher);
   	}
	@Override
	protected void onPause(){
		super.onPause();
		stopADRefreshTask();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the analytics session here; onStop closes it, so each visible period is one
		// session.
		FlurryAgent.onStartSession(this, CommonHelper.Flurry_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	Runnable amazonADrefresher=new Runnable() {
		@Override
		public void run() {
			if (!CommonHelper.return3MonthsPurchaseStatus(MoreActivity.this)) {
				if(!CommonHelper.return12MonthsPurchaseStatus(MoreActivity.this)){
				}
			}
		}
	};
	public void show_dfp_ad()
    {
    }
}
