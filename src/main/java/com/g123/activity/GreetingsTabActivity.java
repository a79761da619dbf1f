/*
 * Hosts the app's five-tab home screen (Home, Birthdays, Events, Favorites, Notifications) and the
 * ad banner below it. `onCreate` reads an optional starting tab, asks for notification permission
 * on newer Android versions, and starts the consent-then-ads flow once per process. It then counts
 * today's birthdays, anniversaries, recent events and favorites from `DBAdapter` into static
 * fields. The static `createTabView` reads those fields to draw a count bubble on each tab.
 * `onResume` refreshes only the Favorites bubble, and `onRequestPermissionsResult` passes granted
 * contact access on to the embedded tab activity that asked for it.
 */
package com.g123.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.db.DBAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class GreetingsTabActivity extends TabActivity {

	/**
	 * Static, so the consent request runs once per process, not once per activity instance;
	 * `setUmpConsent` sets it on its first call.
	 */
	public static Boolean isUMPValueSet = false;
	private static ConsentInformation consentInformation;
	/**
	 * Guards `initializeMobileAdsSdk`, which can be reached both from the async consent callback
	 * and from the immediate check in `setUmpConsent`; `getAndSet` lets only the first caller
	 * through.
	 */
	private static final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * These bubble states are static because the static `createTabView` reads them.
     */
    static String bday_bubble_checked="";
    static String event_bubble_checked="";
    static String event_bubble_checked_no="";
    AdView mAdView;
    SharedPreferences wPrefs;
	SharedPreferences.Editor editor;
	/**
	 * The calendar code and `permission_requestCode` share the value 200, so either one matches
	 * the first branch of `onRequestPermissionsResult`.
	 */
	int permission_requestCode_calendar=200, permission_requestCode_settings=201, permission_requestCode=200;
	private static String TAG = "Consent Failure";
	
	static String fav_bubble_checked="";
	static int fav_count;
	static TabHost tabHost;
	DBAdapter db;
	/**
	 * These counts are overwritten only when their query returns a row, so a query with no rows
	 * leaves the value from an earlier instance in the same process.
	 */
	static int birthday_count = 0,anniversary_count=0;
	static int event_count = 0;
	static int event_click = 0;
	int cur_tab=0;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab);

		// The tab index arrives as a string; a non-numeric value makes `parseInt` throw and
		// `onCreate` fail.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("tabvalue")){
			cur_tab=Integer.parseInt(getIntent().getExtras().getString("tabvalue"));
		}

		// Notification permission needs a runtime request only from API 33 on; its code 101 is not
		// among the codes handled in `onRequestPermissionsResult`.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.POST_NOTIFICATIONS},
						101);
			}
		}
		
		mAdView = (AdView) findViewById(R.id.adView);
		// Hidden until `setAdView` decides, from purchase status, whether to show it.
		mAdView.setVisibility(View.GONE);

		// The first instance starts consent. Later instances load an ad only once the SDK is
		// initialized; otherwise this banner stays hidden, because the pending consent callback
		// holds the first instance's ad view.
		if(!isUMPValueSet){
			setUmpConsent(this,this,mAdView);
		} else if (isMobileAdsInitializeCalled.get()) {
			// Consent and ads were started once for the process; a new ad view still loads.
			setAdView(mAdView, this);
		}

		wPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = wPrefs.edit();
		String prevdate=wPrefs.getString("click_date_change", "");

		Calendar c = Calendar.getInstance();
	    // `Calendar.MONTH` counts from 0, hence the +1; the next lines pad single digits, so month
	    // value 3 becomes "03".
	    int month = (c.get(Calendar.MONTH))+1;
	    int day = c.get(Calendar.DAY_OF_MONTH);

	    String monthStr = month+"";
	    String dayStr   = day+"";
	    if (month < 10) monthStr = "0"+monthStr;
	    if (day < 10)   dayStr   = "0"+dayStr;
	    String date_changed=monthStr+"/"+dayStr;
	    // Adding the year makes the daily reset below fire even when the same month and day come
	    // round in another year.
	    String date_with_year=date_changed+"/"+c.get(Calendar.YEAR);
	    

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String todays_date = sdf.format(c.getTime());
		 // The same `Calendar` is moved back one day at a time, so it yields yesterday and then
		 // the day before yesterday after today's string has been taken.
		 c.add(Calendar.DATE, -1);
		  String yesterday=sdf.format(c.getTime());
		  c.add(Calendar.DATE, -1);
		  String day_before_yesterday=sdf.format(c.getTime());
		
		db=new DBAdapter(GreetingsTabActivity.this);
		db.open();
		Cursor c1 = db.getTodaysBday(date_changed);
		// Each count query's first column is parsed as an integer; if several rows come back, the
		// last one wins.
		while(c1.moveToNext()){
			birthday_count=Integer.parseInt(c1.getString(0));
		}
		
		Cursor c2 = db.getTodaysAnnvrsry(date_changed);
		while(c2.moveToNext()){
			anniversary_count=Integer.parseInt(c2.getString(0));
			
		}
		Cursor c3=db.getAllEventsNotis(todays_date, yesterday, day_before_yesterday);
		while(c3.moveToNext()){
			event_count=Integer.parseInt(c3.getString(0));
		}
		Cursor c4=db.getFavorite();
		// The favorites count is the number of rows returned, not a value read from a column.
		fav_count=c4.getCount();
		c1.close();
		c2.close();
		c3.close();
		c4.close();
		db.close();
		
		
		
		event_bubble_checked = wPrefs.getString("event_bubble_checked", "no");
        event_bubble_checked_no = wPrefs.getString("event_bubble_checked_no", "0");
        bday_bubble_checked=wPrefs.getString("bday_bubble_checked", "no");
        fav_bubble_checked=wPrefs.getString("fav_bubble_checked", "yes");
        
        // On a new day, reset the stored event bubble state
        if(!prevdate.equals(date_with_year)){
			editor.putString("click_date_change", date_with_year);
			editor.putString("event_bubble_checked", "no");
	        editor.putString("event_bubble_checked_no", "0");
			editor.commit();
			// the bubble is built from the reset state too
			event_bubble_checked = "no";
			event_bubble_checked_no = "0";
        }
        
        JSONArray jsonArr_greet;
        try {
			// A missing preference defaults to "[]", giving `event_click` = 0; malformed JSON is
			// printed and leaves the earlier value.
			jsonArr_greet=new JSONArray(wPrefs.getString("event_noti_click", "[]"));
			event_click=jsonArr_greet.length();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The order in which tabs are added below fixes their indexes: `cur_tab` selects by index,
		// and `changeTitle` finds the Favorites bubble as child 3.
		tabHost = getTabHost();
		tabHost.getTabWidget().setDividerDrawable(R.drawable.separator);
		 {
			Intent intent = new Intent().setClass(this, HomeActivity.class);
			TabHost.TabSpec spec = tabHost.newTabSpec("Home")
					.setIndicator(createTabView(tabHost.getContext(),"Home", R.drawable.hometab_selector)).setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			tabHost.addTab(spec);
		}
		{
			Intent intent = new Intent().setClass(this, ContactListActivity.class);
			// The tag "calendar" is also the key `onRequestPermissionsResult` uses to find this
			// embedded activity.
			intent.putExtra("type", "birth_");
			TabHost.TabSpec spec = tabHost.newTabSpec("calendar")
					.setIndicator(createTabView(tabHost.getContext(), "Birthdays", R.drawable.bdaytab_selector))
					.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			tabHost.addTab(spec);
		}
		
		{
			Intent intent = new Intent().setClass(this, EventList.class);
			TabHost.TabSpec spec = tabHost.newTabSpec("events")
					.setIndicator(createTabView(tabHost.getContext(), "Events", R.drawable.settngstab_selector))
					.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			tabHost.addTab(spec);
		}
		{
			Intent intent = new Intent().setClass(this, FavoriteActivity.class);
			TabHost.TabSpec spec = tabHost.newTabSpec("favorite")
					.setIndicator(createTabView(tabHost.getContext(), "Favorites", R.drawable.favtab_selector))
					.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			tabHost.addTab(spec);
		}
		{
			Intent intent = new Intent().setClass(this, NotificationStored.class);
			
			TabHost.TabSpec spec = tabHost.newTabSpec("notification")
					.setIndicator(createTabView(tabHost.getContext(), "Notifications", R.drawable.invitetab_selector))
					.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			tabHost.addTab(spec);
		}

		tabHost.setCurrentTab(cur_tab);

		// The messaging token is only logged, and only when the lookup succeeds.
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
		@Override
		public void onComplete(Task<InstanceIdResult> task) {
			if (!task.isSuccessful()) {
				return;
			}
			String token = task.getResult().getToken();

			Log.d(TAG, "THE TOKEN -->> "+token);
		}
	});
	}


	/**
	 * Inflates one tab indicator and sets the bubble by label. Birthdays shows birthdays plus
	 * anniversaries, e.g. 2+1 shows "3", when the sum is over 0 and `bday_bubble_checked` is "no".
	 * Notifications shows events minus the stored seen number, e.g. 5-2 shows "3". Favorites only
	 * toggles visibility, and the other labels keep the layout's default.
	 */
	private static View createTabView(Context mContext, String label, int icon){
		  View view=LayoutInflater.from(mContext).inflate(R.layout.tab_bg, null);
		  ImageView imgTabs=(ImageView) view.findViewById(R.id.tabsImage);
		  imgTabs.setBackgroundResource(icon);
		  
		  TextView textTabs=(TextView) view.findViewById(R.id.tabsText);
		  textTabs.setText(label);
		  TextView bubblenoofbdays=(TextView) view.findViewById(R.id.bubblenoofbdays);
		  if(label.equals("Birthdays")){
			  if(((birthday_count+anniversary_count)>0)&&(bday_bubble_checked.equals("no"))){
				  bubblenoofbdays.setVisibility(View.VISIBLE);
				  bubblenoofbdays.setText(""+(birthday_count+anniversary_count));
			  }else{
				  bubblenoofbdays.setVisibility(View.GONE);
				  bubblenoofbdays.setText("0");
			  }
		  }
		  else if(label.equals("Notifications")){
				
			  if(((event_count-Integer.parseInt(event_bubble_checked_no))>0)&&(event_bubble_checked.equals("no"))){
				  bubblenoofbdays.setVisibility(View.VISIBLE);
				  bubblenoofbdays.setText(""+(event_count-Integer.parseInt(event_bubble_checked_no)));
			  }else{
				  bubblenoofbdays.setVisibility(View.GONE);
				  bubblenoofbdays.setText("0");
			  }
		  }
		  else if(label.equals("Favorites")){
				if(fav_bubble_checked.equals("no")&&(fav_count>0)){
					bubblenoofbdays.setVisibility(View.VISIBLE);
				}else{
					bubblenoofbdays.setVisibility(View.GONE);
				}
			}
		  return view;
	}
	
	/**
	 * Uses the `db` created in `onCreate`, which always runs before `onResume` calls this. It
	 * re-reads the favorites preference and count so the bubble reflects changes made in other
	 * tabs.
	 */
	public void changeTitle(){
		TextView bubblenoofbdays=(TextView) getTabWidget().getChildAt(3).findViewById(R.id.bubblenoofbdays);
		fav_bubble_checked=wPrefs.getString("fav_bubble_checked", "yes");
		db.open();
		Cursor favorites=db.getFavorite();
		fav_count=favorites.getCount();
		favorites.close();
		db.close();
		if(fav_bubble_checked.equals("no")&&(fav_count>0)){
			bubblenoofbdays.setVisibility(View.VISIBLE);
		}else{
			bubblenoofbdays.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		changeTitle();
	}
	
	/**
	 * Requests only contact read access; the given code decides which embedded activity
	 * `onRequestPermissionsResult` notifies.
	 */
	protected void askPermissions(int request_code_calendar) {

		 requestPermissions(new String[] {
		 Manifest.permission.READ_CONTACTS

		        }, request_code_calendar);
		       
		  }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    // Check if the permission from above was granted
	 
	    if(requestCode==permission_requestCode_calendar||requestCode==permission_requestCode_settings) {
	        // The permissions and results arrays are parallel; a denial, or any permission other
	        // than contacts, leaves things unchanged.
	        for (int i = 0; i < permissions.length; i++) {
	            String permission = permissions[i];
	            int grantResult = grantResults[i];
	            if(permission.equals(Manifest.permission.READ_CONTACTS)) {
	                if(grantResult == PackageManager.PERMISSION_GRANTED) {
	                	
	                	if(requestCode==permission_requestCode_calendar){
							// Fetches the live tab activity by its tag and starts its contact
							// import on the embedded instance.
							ContactListActivity activity = (ContactListActivity)this.getLocalActivityManager().getActivity("calendar");
							activity.new ImportPhoneContactTask().execute();	
						}
						else if(requestCode==permission_requestCode_settings){
							SettingsActivity activity = (SettingsActivity)this.getLocalActivityManager().getActivity("settings");
							activity.new ImportPhoneContactTask().execute();        							
						}
	                } 
	            }
	        }
	    }
       
	}
	/**
	 * Leaving this empty without calling super means the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * The ad is requested even for buyers of either subscription; the purchase check then only
	 * decides visibility, and a failed load hides the banner again.
	 */
	private static void setAdView(final AdView mAdView,final Context context){
		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);
		if(CommonHelper.return3MonthsPurchaseStatus(context)||CommonHelper.return12MonthsPurchaseStatus(context)){
			mAdView.setVisibility(View.GONE);
		}else{
			mAdView.setVisibility(View.VISIBLE);
		}
		mAdView.setAdListener(new AdListener(){

			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError){
				super.onAdFailedToLoad(adError);
				mAdView.setVisibility(View.GONE);
			}
			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

		});
	}

	/**
	 * `requestConsentInfoUpdate` works asynchronously. On success it shows the consent form if
	 * required and starts ads once consent allows. The `canRequestAds` check right after it can
	 * start ads at once using consent stored from an earlier session. Errors from either path are
	 * only logged.
	 */
	public static void setUmpConsent(Context context, Activity activity,AdView adView){
		if(!isUMPValueSet){
			isUMPValueSet=true;
			ConsentRequestParameters params = new ConsentRequestParameters
					.Builder()
					.setTagForUnderAgeOfConsent(false)
					.build();
			consentInformation = UserMessagingPlatform.getConsentInformation(context);
			consentInformation.requestConsentInfoUpdate(
					activity,
					params,
					() -> {
						UserMessagingPlatform.loadAndShowConsentFormIfRequired(
								activity,
								loadAndShowError -> {
									if (loadAndShowError != null) {
										Log.w("Consent gathering",
												String.format("%s: %s",
														loadAndShowError.getErrorCode(),
														loadAndShowError.getMessage()));
									}

									if (consentInformation.canRequestAds()) {
										initializeMobileAdsSdk(context,activity,adView);
									}
								}
						);
					},
					formError ->
					{
						Log.w("Consent gathering",
								String.format("%s: %s",
										formError.getErrorCode(),
										formError.getMessage()));
					});
			if (consentInformation.canRequestAds()
			) {
				initializeMobileAdsSdk(context,activity,adView);
			}
		}
	}
	/**
	 * Whichever caller arrives first initializes the SDK and loads its own ad view; any later call
	 * returns at once.
	 */
	public static void initializeMobileAdsSdk(Context context,Activity activity,AdView adView) {
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}


		MobileAds.initialize(context);
		MobileAds.initialize(context, new OnInitializationCompleteListener() {

			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		setAdView(adView,context);

	}
}
