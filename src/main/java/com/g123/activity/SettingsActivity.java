/*
 * Runs a settings screen: a list of fixed labels where each tap shows a blocking progress dialog
 * and then opens another screen, a web page, or a contacts import. The web page addresses come
 * from the first entry of CommonHelper.arrlistgetExtra. ImportPhoneContactTask reads the device
 * contacts provider on a background thread, replaces the rows tagged "phone" in DBAdapter, reports
 * a count, and then returns to GreetingsTabActivity. The static reportAProblem and
 * ReportaProblemTask gather device and app details, add a country and IP looked up over HTTP, and
 * hand the text to mailSupport. The activity field customDialogProgress is shared state: it is
 * shown on a tap or after a permission grant, and dismissed by onPause, by the no-network branches
 * or by the import task.
 */
package com.g123.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.util.HttpClientFactory;
import com.g123.activity.helper.NetworkCalls;
import com.g123.db.DBAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity{
	Button header_back,calendar,add_contact;
	TextView header_txt;
	ListView settingslist;
	Dialog customDialogProgress;
	/**
	 * The editor is created once here and reused by the import dialog's OK button and by
	 * goBackBirthdayPage; each of those commits its own write.
	 */
	SharedPreferences wPrefs;SharedPreferences.Editor editor;
	public final static String APP_ID = "YOUR_APP_ID";
	public ImageView img_logo;
	TextView footertext;
	/**
	 * Each label is also the key onItemClick matches with equals, so a label must match its branch
	 * string exactly, character for character.
	 */
	ArrayList<String> menu = new ArrayList<String>();
	/**
	 * onRequestPermissionsResult switches on the literal 200 rather than this field, so the two
	 * must change together.
	 */
	int	permission_requestCode = 200;
	private static final String[] PERMISSIONS = { "public_profile", "email","user_friends","user_birthday","publish_actions" };
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);

		// The banner request below is built and loaded right after this call, without waiting for
		// the completion callback.
		MobileAds.initialize(SettingsActivity.this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);
		// The ad request has already been sent; a 3-month or a 12-month purchase only hides the
		// view.
		if(CommonHelper.return3MonthsPurchaseStatus(this) || CommonHelper.return12MonthsPurchaseStatus(this)){
			mAdView.setVisibility(View.GONE);
		}else{
			mAdView.setVisibility(View.VISIBLE);
		}
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				// A failed load collapses the banner so it leaves no empty space, whatever the
				// purchase state.
				mAdView.setVisibility(View.GONE);
			}
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}
			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}
		});
		// This handler is only used by stopADRefreshTask, which removes amazonADrefresher from it
		// in onPause.
		amazonADHandler = new Handler();
		wPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = wPrefs.edit();
		// Header controls this screen doesn't use are hidden: GONE frees their space, while
		// INVISIBLE keeps it so the header title stays in place.
		Button editcontacts= (Button) findViewById(R.id.edit_contacts);
		editcontacts.setVisibility(View.GONE);

		header_txt= (TextView) findViewById(R.id.header_txt);
		header_txt.setText("Settings");

		add_contact= (Button) findViewById(R.id.add_contact);
		add_contact.setVisibility(View.INVISIBLE);

		calendar= (Button) findViewById(R.id.calender_view);
		calendar.setVisibility(View.INVISIBLE);

		header_back= (Button) findViewById(R.id.header_back);
		// With the back button GONE, its listener runs only if the button is made visible again.
		header_back.setVisibility(View.GONE);
		header_back.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
				backPress();
			}
		});

		settingslist = (ListView) findViewById(R.id.settings);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View footerlayout = inflater.inflate(R.layout.footer_layout, null, false);
		// The footer is added before setAdapter. It is not part of menu, so taps on it pass a
		// position past the list end, which onItemClick ignores.
		settingslist.addFooterView(footerlayout);

		//list adding....
		menu.add("My Profile");
		menu.add("Reminders / Notifications");
		menu.add("Import Birthdays/Anniversaries from Phone Contacts");
		menu.add("Contact Us");
		menu.add("Terms of Use");
		menu.add("Privacy Policy");
		menu.add("Copyright/IP Policy");
		menu.add("About Us");

		// The adapter is given this same menu list, so its positions match the menu.get(position)
		// lookups in onItemClick.
		MenuAdapter adapter_nav = new MenuAdapter(SettingsActivity.this, menu);
		settingslist .setAdapter(adapter_nav);
		adapter_nav.notifyDataSetChanged();

		settingslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (position >= menu.size()) return;

				// A new non-cancelable dialog replaces the field on every tap. It stays up until a
				// no-network branch dismisses it, onPause runs when the next screen covers this
				// one, or the import task finishes.
				customDialogProgress=new Dialog(SettingsActivity.this,R.style.DialogTheme);
				customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
				customDialogProgress.setCancelable(false);
				customDialogProgress.show();

				NetworkCalls calls = new NetworkCalls(SettingsActivity.this);
				// Network state is read once per tap; only the branches that open remote pages or
				// the profile look at it.
				boolean isNetworkPresent = calls.isNetworkAvalable();

				if(menu.get(position).toString().equals("Event Reminder")){
					FlurryAgent.logEvent("Tap Notification Settings");
					Intent intent = new Intent(SettingsActivity.this, ReminderSettingsActivity.class);
					startActivity(intent);
				}

				else if(menu.get(position).toString().equals("Reminders / Notifications")){
					FlurryAgent.logEvent("Birthday Reminders Screen");
					FlurryAgent.logEvent("Settings_Birthday_Reminders");
					Intent intent = new Intent(SettingsActivity.this, DailyreminderActivity.class);
					startActivity(intent);
				}

				else if(menu.get(position).toString().equals("Import Birthdays/Anniversaries from Phone Contacts")){

					FlurryAgent.logEvent("Settings_AdressBookImport");

					// From API 23, READ_CONTACTS is a runtime permission. Without it the import is
					// started later from onRequestPermissionsResult. Older releases grant it at
					// install, so the task runs at once.
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
						if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
							askPermissions();
						}
						else {
							new ImportPhoneContactTask().execute();
						}
					}
					else {
						new ImportPhoneContactTask().execute();
					}
				}

				else if(menu.get(position).toString().equals("Rate this App")){
					rateThisApp(SettingsActivity.this);
				}

				else if(menu.get(position).toString().equals("Report A Problem")){
					reportAProblem(SettingsActivity.this);
				}

				else if(menu.get(position).toString().equals("FAQ")){

					if (isNetworkPresent) {
						try {
							Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
							// Only this branch wraps the lookup of the first arrlistgetExtra entry
							// in a try block; on failure it prints the trace and leaves the dialog
							// to onPause.
							intent.putExtra("LOAD_URL", CommonHelper.arrlistgetExtra.get(0).getHelpurl());
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(getApplicationContext(), R.string.text_no_network_available,Toast.LENGTH_LONG).show();
						customDialogProgress.dismiss();
					}
				}

				else if(menu.get(position).toString().equals("Contact Us")){

					if (isNetworkPresent) {
						FlurryAgent.logEvent("Contact Us Screen");
						FlurryAgent.logEvent("Tap Contact us");
						Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
						// Reads the first entry of the shared CommonHelper.arrlistgetExtra list,
						// which must hold at least one element when this branch runs.
						intent.putExtra("LOAD_URL", CommonHelper.arrlistgetExtra.get(0).getContacturl());
						intent.putExtra("LOAD_URL_FOR", "Contact Us");
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), R.string.text_no_network_available,Toast.LENGTH_LONG).show();
						customDialogProgress.dismiss();
					}
				}

				else if(menu.get(position).toString().equals("Terms of Use")){

					if (isNetworkPresent) {
						FlurryAgent.logEvent("Tap Terms & Policies");
						Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
						intent.putExtra("LOAD_URL", CommonHelper.arrlistgetExtra.get(0).getTerms());
						intent.putExtra("LOAD_URL_FOR", "Terms of Use");
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), R.string.text_no_network_available,Toast.LENGTH_LONG).show();
						customDialogProgress.dismiss();
					}
				}

				else if(menu.get(position).toString().equals("About Us")){

					if (isNetworkPresent) {
						FlurryAgent.logEvent("Tap About Us");
						Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
						intent.putExtra("LOAD_URL", CommonHelper.arrlistgetExtra.get(0).getAbout());
						intent.putExtra("LOAD_URL_FOR", "About Us");
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), R.string.text_no_network_available,Toast.LENGTH_LONG).show();
						customDialogProgress.dismiss();
					}
				}

				else if(menu.get(position).toString().equals("Invite Friends")){

					if (isNetworkPresent) {
						Intent inviteintent = new Intent(SettingsActivity.this, MoreActivity.class);
						inviteintent.putExtra("Cat_name", CommonHelper.shareName);
						inviteintent.putExtra("Shareurl", CommonHelper.shareUrl);
						startActivity(inviteintent);
					}else{
						Toast.makeText(getApplicationContext(), R.string.text_no_network_available,Toast.LENGTH_LONG).show();
						customDialogProgress.dismiss();
					}

				}

				else if(menu.get(position).toString().equals("My Profile")){

					// The profile screen is opened only with a network; offline, the user gets a
					// toast and the dialog is dismissed right away.
					if (isNetworkPresent) {
						Intent profile = new Intent(SettingsActivity.this,
								ProfileActivity.class);
						startActivity(profile);
					}else{
						Toast.makeText(getApplicationContext(), R.string.text_no_network_available,
								Toast.LENGTH_LONG).show();
						customDialogProgress.dismiss();
					}

				}

				else if(menu.get(position).toString().equals("Privacy Policy")){

					if (isNetworkPresent) {
						FlurryAgent.logEvent("Tap Terms & Policies");
						Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
						intent.putExtra("LOAD_URL", CommonHelper.arrlistgetExtra.get(0).getPrivacyurl());
						intent.putExtra("LOAD_URL_FOR", "Privacy Policy");
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), R.string.text_no_network_available,Toast.LENGTH_LONG).show();
						customDialogProgress.dismiss();
					}
				}

				else if(menu.get(position).toString().equals("Copyright/IP Policy")){

					if (isNetworkPresent) {
						FlurryAgent.logEvent("Tap Terms & Policies");
						Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
						intent.putExtra("LOAD_URL", CommonHelper.arrlistgetExtra.get(0).getCopyrighturl());
						intent.putExtra("LOAD_URL_FOR", "Copyright/IP Policy");
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), R.string.text_no_network_available,Toast.LENGTH_LONG).show();
						customDialogProgress.dismiss();
					}
				}

			}
		});

	}

	/**
	 * Tries the store app's market: scheme first. If no app handles it, ActivityNotFoundException
	 * falls through to the same listing opened as a web page.
	 */
	public static void rateThisApp(Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.g123"));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.g123&hl=en"));
			activity.startActivity(intent);
		}
	}

	/**
	 * Collects the device and app versions and opens a problem-report mail with them.
	 */
	public static void reportAProblem(Activity activity) {
		// Stays "" if the package lookup fails. Otherwise it reads as code then name in brackets,
		// for example versionCode 42 and versionName "3.1" give "42(3.1)".
		String version_code = "";

		 try {
		 PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
		 activity.getPackageName(), 0);
		 version_code = String.valueOf(packageInfo.versionCode)
		 + "(" + packageInfo.versionName + ")";
		
		 } catch (PackageManager.NameNotFoundException e) {
		 e.printStackTrace();
		 }

		// Appending with += to "" turns a null Build field into the text "null" instead of a null
		// reference, so the report always has three strings.
		String brand = "",model = "",release = "";

		try{
			brand += Build.BRAND;
			model += Build.MODEL;
			release += Build.VERSION.RELEASE;
		}catch(Exception e){}

		// The task does the IP lookup off the main thread and builds the mail in onPostExecute, so
		// the caller returns at once.
		new ReportaProblemTask(activity).execute(brand,model,release, version_code);
	}

	/** A mail to the support address, through a chooser; the crash report sends its trace the same way. */
	static void mailSupport(Activity activity, String subject, String message_body) {
		// The message/rfc822 type limits the chooser to mail-capable apps. If no activity can take
		// the chooser, the exception is swallowed and nothing is shown.
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@cards.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				message_body);

		try {
			activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		}
	}

	/**
	 * Asks only for READ_CONTACTS, under request code 200, which onRequestPermissionsResult
	 * expects.
	 */
	protected void askPermissions() {
		requestPermissions(
				new String[]{
						"android.permission.READ_CONTACTS"
				},
				permission_requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode){

			case 200:
				// permissions and grantResults are parallel arrays. A denial does nothing here, so
				// no import runs.
				for(int i=0; i<permissions.length; i++){
					String permission = permissions[i];
					int grantResult = grantResults[i];

					if(permission.equals(Manifest.permission.READ_CONTACTS)){
						if(grantResult == PackageManager.PERMISSION_GRANTED){
							
							// The permission prompt pauses this activity, and onPause dismisses
							// the progress dialog, so it is shown again while the import runs.
							if (customDialogProgress != null && !customDialogProgress.isShowing())
								customDialogProgress.show();
							
							new ImportPhoneContactTask().execute();
						}
					}
				}
				break;
		}
	}

	public void backPress() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The 12-month status is queried only when the 3-month one is false. The returned values
		// are not used here; the ad's visibility is set only in onCreate.
		boolean is3Months = CommonHelper.return3MonthsPurchaseStatus(this);
		if(!is3Months){
			CommonHelper.return12MonthsPurchaseStatus(this);
		}
		FlurryAgent.logEvent("Settings Screen");
		FlurryAgent.logEvent("Settings_Tab");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period of this screen counts as one
		// Flurry session.
		FlurryAgent.onStartSession(this, CommonHelper.Flurry_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Runs the same short-circuit purchase check as onResume: the 12-month query runs only when
	 * the 3-month one is false.
	 */
	Runnable amazonADrefresher = new Runnable() {
		@Override
		public void run() {
			if(!CommonHelper.return3MonthsPurchaseStatus(SettingsActivity.this))CommonHelper.return12MonthsPurchaseStatus(SettingsActivity.this);
		}
	};

	/**
	 * The null check covers a call before onCreate has created the handler; removeCallbacks drops
	 * only posts of this runnable.
	 */
	void stopADRefreshTask(){
		if(amazonADHandler != null){
			amazonADHandler.removeCallbacks(amazonADrefresher);
		}
	}

	@Override
	protected void onPause() {
		// This dismissal is what clears the tap's progress dialog once the opened screen covers
		// this one; it runs before super.onPause.
		if (customDialogProgress != null && customDialogProgress.isShowing())
			customDialogProgress.dismiss();
		super.onPause();
		stopADRefreshTask();
	}

	AdView mAdView;
	private Handler amazonADHandler;

	public void show_dfp_ad(){}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/*
	 * import phone contacts
	 */

	class ImportPhoneContactTask extends AsyncTask<String, Void, Void> {

		/**
		 * The adapter is created with the task and opened inside doInBackground. It is closed only
		 * after the whole contact loop, so every insert shares one open connection.
		 */
		DBAdapter db= new DBAdapter(SettingsActivity.this);
		/**
		 * Counts only contacts that ended up with a birthday or an anniversary, not every inserted
		 * row; the result dialog shows this number.
		 */
		int no_of_contacts = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			Uri uriEmail = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

			ContentResolver cr = getContentResolver();

			// A null projection returns every column of the aggregate contacts table; the loop
			// reads NAME_RAW_CONTACT_ID, _ID and DISPLAY_NAME from it.
			Cursor cur = cr.query(uri, null, null, null, null);

			db.open();
			// The previous phone import is removed only once the import runs, so a denied
			// READ_CONTACTS keeps it.
			db.deleteFromContacts("phone");

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {

					// get raw contact id
					String rawContactId = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID));
					// Looks up the account type of the raw contact that supplies the display name.
					// That type decides, a few lines below, whether the contact is imported.
					final Cursor rawContactCursor = getContentResolver()
							.query(RawContacts.CONTENT_URI,
									new String[] { RawContacts.ACCOUNT_TYPE },
									RawContacts._ID + "=?",
									new String[] { String.valueOf(rawContactId)},
									null);
					String type = "";

					// type stays "" when no raw contact row is found. The cursor is closed right
					// after, whether or not a row was read.
					if (rawContactCursor != null && rawContactCursor.getCount() > 0) {
						if (rawContactCursor.moveToFirst() && !rawContactCursor.isAfterLast())
							type = rawContactCursor.getString(rawContactCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
					}

					rawContactCursor.close();

					// contacts without an account type are skipped
					if (type == null || type.equals("") || type.equals("null"))
						continue;

					// get contact id
					String contact_id = cur.getString(cur.getColumnIndex( ContactsContract.Contacts._ID ));

					// get contact first name
					String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// Prefixing "" does not change a non-null name; a null display name becomes ""
					// so the insert never gets null.
					if(name != null) name = ""+name;
					else name = "";

					// get contact mobile number
					String phone = "";
					String image_id = "";

					// If a contact has several numbers, the loop keeps the last one and the photo
					// id of that row. A null PHOTO_ID reads as 0 through getInt. A contact with no
					// phone rows gets the image id "0".
					Cursor pCur = cr.query(uriPhone, new String[] { Phone.NUMBER,Phone.PHOTO_ID }, ContactsContract.Contacts.Entity.CONTACT_ID + " = ?", new String[]{ contact_id }, null);
					if (pCur.getCount() > 0) {
						while (pCur.moveToNext()) {
							String str = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							image_id = ""+pCur.getInt(1); 
							if(str != null) phone = ""+str;
							else phone =  "";
						}        
					} else
						image_id = "0";

					pCur.close();

					// get contact email
					String email = "";

					// As with phones, when a contact has several addresses the last row read wins.
					Cursor eCur = cr.query(uriEmail, null, Email.CONTACT_ID + " = ?", new String[]{ contact_id }, null);
					if (eCur.getCount() > 0) {
						while (eCur.moveToNext()) {        
							email = eCur.getString(eCur.getColumnIndex(Email.ADDRESS));         
						}
					}

					eCur.close();   

					// get Contact Birthday
					String dob = "";
					
					// The selection matches birthday event rows of this one contact; contact_id
					// comes from the provider's own _ID column and is pasted into the SQL text.
					String DOBWhere = ContactsContract.CommonDataKinds.Event.TYPE
							+ "="
							+ ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
							+ " and " + ContactsContract.Data.MIMETYPE
							+ " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
							+ "' and " + ContactsContract.Data.CONTACT_ID + " = " + contact_id;

					// START_DATE, read in the loop below, is the data1 column of this projection.
					String[] DOBWhereParams = new String[] { "data1",
							"data2", "mimetype" };

					Cursor DOBcr = cr.query(
							ContactsContract.Data.CONTENT_URI, DOBWhereParams,
							DOBWhere, null, null);

					// Each row overwrites dob, so the last birthday row wins. A null date or a
					// thrown conversion becomes "not_present", the same marker as having no row.
					if (DOBcr.getCount() > 0) {
						while (DOBcr.moveToNext()) {
							String bday = DOBcr
									.getString(DOBcr
											.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));

							if (bday != null) {
								try {
									dob = convertBirthday(bday);
								} catch (Exception e) {
									dob = "not_present";
								}
							} else
								dob = "not_present";

						}

					} else
						dob = "not_present";
					DOBcr.close();

					// get Contact Anniversary
					String anni = "";
					
					// Same selection as for birthdays, but for anniversary events, and the result
					// goes to anni.
					String DOAWhere = ContactsContract.CommonDataKinds.Event.TYPE
							+ "="
							+ ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY
							+ " and " + ContactsContract.Data.MIMETYPE
							+ " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
							+ "' and " + ContactsContract.Data.CONTACT_ID + " = " + contact_id;

					String[] DOAWhereParams = new String[] { "data1",
							"data2", "mimetype" };
					Cursor DOAcr = cr.query(
							ContactsContract.Data.CONTENT_URI, DOAWhereParams,
							DOAWhere, null, null);

					if (DOAcr.getCount() > 0) {
						while (DOAcr.moveToNext()) {
							String bday = DOAcr
									.getString(DOAcr
											.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));

							if (bday != null) {
								try {
									anni = convertBirthday(bday);
								} catch (Exception e) {
									anni = "not_present";
								}
							} else
								anni = "not_present";

						}

					} else
						anni = "not_present";
					DOAcr.close();

					// The row is tagged "phone". The import deletes rows with this tag before it
					// starts, so repeated imports do not pile up.
					db.insertContacts(contact_id, "", "", image_id, "","", name, dob, anni, email, phone,"phone");

					// A contact counts when either date is known; rows with neither are still
					// inserted but left out of the total.
					if(!anni.equals("not_present") || !dob.equals("not_present")){
						no_of_contacts = no_of_contacts+1;
					}

				}

			}

			cur.close();
			db.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Clears the dialog shown by the tap or re-shown after the permission grant, before
			// the result alert appears.
			if (customDialogProgress != null && customDialogProgress.isShowing())
				customDialogProgress.dismiss();
			AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this,AlertDialog.THEME_HOLO_LIGHT);
			alert.setTitle("Synced Successfully");

			alert.setMessage("Imported "+ no_of_contacts + " contacts. Other contacts don't have birthday/anniversary information.");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Uses the editor created in onCreate, committed here so the tabs show the
					// badge.
					editor.putString("bday_bubble_checked","no");
					editor.commit();
					// tabvalue "1" is passed to GreetingsTabActivity. CLEAR_TOP reuses an existing
					// instance of it in the task and removes the activities above it, and finish
					// removes this screen too.
					Intent in = new Intent(SettingsActivity.this,GreetingsTabActivity.class);
					in.putExtra("tabvalue", "1");
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					finish();
				}
			});
			alert.show();
			super.onPostExecute(result);
		}

		/**
		 * Tries each pattern in array order and returns the first successful parse, reformatted as
		 * MM/dd/yyyy. For example, "1990-05-17" fails "dd/MM/yyyy" (it reads dd=1990, then finds
		 * "-" instead of "/"), matches "yyyy-MM-dd", and gives "05/17/1990". Returns "" when
		 * nothing parses.
		 */
		public String convertBirthday(String bday) throws Exception {

			SimpleDateFormat [] formattypes= new SimpleDateFormat [15];
			formattypes[0] = new SimpleDateFormat("dd/MM/yyyy");
			formattypes[1] = new SimpleDateFormat("yyyy-MM-dd");
			formattypes[2] = new SimpleDateFormat("yyyyMMdd");
			formattypes[3] = new SimpleDateFormat("yyyy.MM.dd");
			formattypes[4] = new SimpleDateFormat("yy-MM-dd");
			formattypes[5] = new SimpleDateFormat("yyMMdd");
			formattypes[6] = new SimpleDateFormat("yy.MM.dd");
			formattypes[7] = new SimpleDateFormat("yy/MM/dd");
			formattypes[8] = new SimpleDateFormat("yyyy/MM/dd");
			formattypes[9] = new SimpleDateFormat("MM-dd");
			formattypes[10] = new SimpleDateFormat("MMdd");
			formattypes[11] = new SimpleDateFormat("MM/dd");
			formattypes[12] = new SimpleDateFormat("MM.dd");
			formattypes[13] = new SimpleDateFormat("MM.dd");
			formattypes[14] = new SimpleDateFormat("dd-MMM-yyyy");
			
			SimpleDateFormat [] yearLessformattypes = new SimpleDateFormat [5];
			yearLessformattypes[0] = new SimpleDateFormat("MM.dd");
			yearLessformattypes[1] = new SimpleDateFormat("MM-dd");
			yearLessformattypes[2] = new SimpleDateFormat("MMdd");
			yearLessformattypes[3] = new SimpleDateFormat("MM/dd");
			yearLessformattypes[4] = new SimpleDateFormat("MM.dd");
			
			SimpleDateFormat[] format = formattypes;
			
			// dates without a year come as "--MM-dd"
			if(bday.contains("--")){
				bday = bday.replace("--","");
				format = yearLessformattypes;
			}

			SimpleDateFormat display = new SimpleDateFormat("MM/dd/yyyy");
			
			String day_of_birthday = "";
			
			// SimpleDateFormat is lenient by default and parse may stop before the end of the
			// text, so the order of this array decides which reading wins.
			for(SimpleDateFormat f : format){
				Date convertedDate;
				try {
					convertedDate = f.parse(bday);
					// This log line runs only after a successful parse, because a failed parse
					// throws first.
					Log.d("Settings_Bday", f.toPattern()+" == "+bday);
					if(convertedDate != null){
						day_of_birthday = display.format(convertedDate);
						break;
					}
				} catch (ParseException e) {}
			}
			return day_of_birthday;
		}
	}

	/*
	 * import friends and their birthdays from a JSON friends list
	 */

	class ImportContactsTask extends AsyncTask<String, Void, Void> {

		/**
		 * This field hides the activity's customDialogProgress. onPreExecute and onPostExecute use
		 * the task's own dialog, while goBackBirthdayPage dismisses the activity's one.
		 */
		Dialog customDialogProgress;
		DBAdapter db = new DBAdapter(SettingsActivity.this);
		boolean fb_import = false;
		int no_of_contacts = 0;
		/**
		 * The result message combines these counts. For example, 10 entries in "data", 6 with a
		 * birthday and a summary total_count of 25 give 4 without a birthday and 15 not using the
		 * app.
		 */
		int no_of_total_contacts = 0;
		int full_fb_contacts = 0;

		@Override
		protected void onPreExecute() {
			customDialogProgress=new Dialog(SettingsActivity.this,R.style.DialogTheme);
			customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
			customDialogProgress.setCancelable(false);
			customDialogProgress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The Toast calls in getProfileInformation run on this worker thread, which needs
				// a Looper. prepare throws if a reused pool thread already has one, and the catch
				// covers that.
				Looper.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			getProfileInformation();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (customDialogProgress != null && customDialogProgress.isShowing())
				customDialogProgress.dismiss();
			int no_birthday_contacts = no_of_total_contacts - no_of_contacts;
			int not_using_app_contacts = full_fb_contacts - no_of_total_contacts;
			AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this,AlertDialog.THEME_HOLO_LIGHT);
			alert.setTitle("Synced Successfully");
			alert.setMessage("Imported "+ no_of_contacts + " out of " + full_fb_contacts + " friends. " + no_birthday_contacts
					+ " friends don't have birthday information. " + not_using_app_contacts
					+ " friends don't use this app. \nInvite your friends to download this app.");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					goBackBirthdayPage();
				}
			});
			alert.show();
		}

		public void getProfileInformation() {
			JSONObject profile;
			try {
				db.open();
				if (!new NetworkCalls(SettingsActivity.this).isNetworkAvalable()) {
					Toast.makeText(getApplicationContext(), R.string.text_no_network_available,Toast.LENGTH_LONG).show();
					return;
				}
				String json = getJson("");
				profile = new JSONObject(json);

				// "data" holds either a list of friends or a single friend
				JSONArray friends = null;
				JSONObject contact = null;
				int contacts_no;
				// getJSONArray throws when "data" is a single object. The catch then reads it as
				// one friend, and if "data" is neither, getJSONObject throws to the outer catch.
				try {
					friends = profile.getJSONArray("data");
					contacts_no = friends.length();
				} catch (Exception e) {
					friends = null;
					contact = profile.getJSONObject("data");
					contacts_no = 1;
				}
				no_of_total_contacts = contacts_no;

				for (int i = 0; i < contacts_no; i++) {
					if (friends != null) contact = friends.getJSONObject(i);

					// "id" is the only required field: a missing id ends the import through the
					// outer catch. Every other field falls back to "".
					String facebook_id = contact.getString("id");

					String name;
					try{name = contact.getString("name");}catch(Exception e){name = "";}

					String birthday;
					try{
						String bday_fb = contact.getString("birthday");
						if(bday_fb == null || bday_fb.equals("")){
							birthday = "";
						}else{
							birthday = bday_fb;
							// convertBirthday returns "" instead of throwing when no pattern
							// matches, so an unparseable birthday is stored as "" and not counted.
							try{birthday = convertBirthday(bday_fb);}catch(Exception e){}
						}
					}catch(Exception e){birthday = "";}

					String fb_pic_url;
					try{fb_pic_url = contact.getJSONObject("picture").getJSONObject("data").getString("url");}catch(Exception e){fb_pic_url = "";}

					String first_name;
					try{first_name = contact.getString("first_name");}catch(Exception e){first_name = "";}

					String last_name;
					try{last_name = contact.getString("last_name");}catch(Exception e){last_name = "";}

					String username;
					try{username = contact.getString("username");}catch(Exception e){username = "";}

					// These rows are tagged "fb", with image id "0" and a fixed "not_present"
					// anniversary; the "phone" delete in the other task does not touch them.
					db.insertContacts(facebook_id,username,fb_pic_url,"0",first_name, last_name, name, birthday, "not_present", "", "", "fb");
					if(!birthday.equals("")){
						no_of_contacts = no_of_contacts+1;
					}
				}
				fb_import = true;
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.text_no_network_available,Toast.LENGTH_LONG).show();
				return;
			}
			try {
				// Read after the loop. If "summary" or "total_count" is missing, full_fb_contacts
				// stays 0.
				full_fb_contacts = profile.getJSONObject("summary").getInt("total_count");
			} catch (Exception e) {}
		}

		/**
		 * Unlike the phone version, this one tries month-first "MM/dd/yyyy" before the others and
		 * has no "--" year-less handling. For example, "05/17/1990" matches the first pattern and
		 * comes back unchanged.
		 */
		public String convertBirthday(String bday) throws Exception {

			SimpleDateFormat [] formattypes= new SimpleDateFormat [13];
			formattypes[0] = new SimpleDateFormat("MM/dd/yyyy");
			formattypes[1] = new SimpleDateFormat("yyyy-MM-dd");
			formattypes[2] = new SimpleDateFormat("yyyyMMdd");
			formattypes[3] = new SimpleDateFormat("yyyy.MM.dd");
			formattypes[4] = new SimpleDateFormat("yy-MM-dd");
			formattypes[5] = new SimpleDateFormat("yyMMdd");
			formattypes[6] = new SimpleDateFormat("yy.MM.dd");
			formattypes[7] = new SimpleDateFormat("yy/MM/dd");
			formattypes[8] = new SimpleDateFormat("yyyy/MM/dd");
			formattypes[9] = new SimpleDateFormat("MM-dd");
			formattypes[10] = new SimpleDateFormat("MMdd");
			formattypes[11] = new SimpleDateFormat("MM/dd");
			formattypes[12] = new SimpleDateFormat("MM.dd");

			SimpleDateFormat display = new SimpleDateFormat("MM/dd/yyyy");

			for(SimpleDateFormat f : formattypes){
				try {
					Date convertedDate = f.parse(bday);
					if(convertedDate != null){
						return display.format(convertedDate);
					}
				} catch (Exception e) {}
			}
			return "";
		}

		/**
		 * Reads the whole body with the shared client from HttpClientFactory and joins the lines
		 * without separators, which leaves JSON text valid.
		 */
		public String getJson(String url) throws ClientProtocolException, IOException {

			HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
			HttpGet httpget = new HttpGet(url);

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();

			is.close();

			return sb.toString();
		}
	}
	
	/**
	 * Same end path as the phone import's OK button: it commits "bday_bubble_checked" as "no",
	 * clears the activity's dialog, and returns to tab "1" of GreetingsTabActivity.
	 */
	public void goBackBirthdayPage(){
		editor.putString("bday_bubble_checked","no");
		editor.commit();
		if (customDialogProgress != null && customDialogProgress.isShowing())
			customDialogProgress.dismiss();
		Intent in = new Intent(SettingsActivity.this,GreetingsTabActivity.class);	
		in.putExtra("tabvalue", "1");
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
	}
	
	/**
	 * myList is the same list given to super, so getCount from ArrayAdapter and
	 * myList.get(position) always agree.
	 */
	public class MenuAdapter extends ArrayAdapter<String> {

		ArrayList<String> myList = new ArrayList<String>();

		public MenuAdapter(Context mContext,ArrayList<String> menu) {
			super(mContext, R.layout.settings_list, menu);
			myList = menu;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			// A recycled row is reused as it is; only the title text is reset for the new
			// position.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.settings_list, parent,false);
			}

			TextView txt_title = (TextView) row.findViewById(R.id.menu_item);
			txt_title.setText(myList.get(position));

			return row;

		}

	}
	
	/**
	 * Being static, the task holds no hidden reference to SettingsActivity, only the activity
	 * passed in, which it later uses to start the mail chooser.
	 */
	static class ReportaProblemTask extends AsyncTask<String, Void, Void> {

		Activity activity;

		ReportaProblemTask(Activity activity) {
			this.activity = activity;
		}

		/**
		 * The fields start as "", so when the lookup fails the mail still goes out with empty
		 * Country and IP lines.
		 */
		String brand_task = "",model_task = "",release_task = "",app_version_task = "", and_ip_task = "", tel_country_task = "";
		String query = "http://ip-api.com/json";

		@Override
		protected Void doInBackground(String... params) {

			try {
				// No Toast is used here, but prepare on a reused pool thread that already has a
				// Looper throws, and the catch keeps the task running.
				Looper.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}

			brand_task = params[0];
			model_task = params[1];
			release_task = params[2];
			app_version_task = params[3];

			try {
				// The service's "country" value becomes Country, and its "query" value is what the
				// mail labels IP. A missing "country" throws JSONException before the IP is read,
				// so both stay "".
				String json = getJson(query);
				JSONObject reader = new JSONObject(json);
				tel_country_task = reader.getString("country");
				and_ip_task = reader.getString("query");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {

			// The leading blank lines leave room for the user to type above the separator; the
			// device block sits below it.
			String message_body = "\n\n\n\n\n------------------------------\n"
					+ "Device Model: "
					+ brand_task
					+ "("
					+ model_task
					+ ")\n"
					+ "OS Version: "
					+ release_task
					+ "\nApp Name: CardApp\n"
					+ "App Version: "
					+ app_version_task
					+ "\nCountry: "
					+ tel_country_task
					+ "\nIP: "
					+ and_ip_task
					+ "\n------------------------------";

			// Runs on the main thread in onPostExecute, so the chooser is started from the UI
			// thread.
			mailSupport(activity, "Report a problem", message_body);

			super.onPostExecute(result);
		}

		public String getJson(String url) throws ClientProtocolException, IOException {

			HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
			HttpGet httpget = new HttpGet(url);

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();

			is.close();

			return sb.toString();
		}
	}
}
