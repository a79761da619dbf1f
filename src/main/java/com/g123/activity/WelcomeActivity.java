/*
 * A first-run screen that offers to import birthdays and anniversaries from the phone's contacts.
 * Both buttons save a "welcome_screen_entry" flag in shared preferences and then reach the same
 * path: on Android 6.0 and above, READ_CONTACTS is requested if it is missing, and
 * ImportPhoneContactTask runs once it is granted. That task reads contacts that belong to an
 * account on a background thread, stores each one through DBAdapter and then opens
 * SplashScreenActivity. Declining the prompt or refusing the permission opens SplashScreenActivity
 * directly, without importing.
 */
package com.g123.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.util.HttpClientFactory;
import com.g123.db.DBAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class WelcomeActivity extends Activity{
	Dialog global_customDialogProgress;
	int density = 0;

	public static final String APP_ID = "YOUR_APP_ID";

	SharedPreferences wPrefs;
	private static final String[] PERMISSIONS = new String[]{"public_profile", "email", "user_friends", "user_birthday","publish_actions"};
	/**
	 * The value 200 is matched literally in onRequestPermissionsResult, so changing it here
	 * requires changing that case too.
	 */
	int permission_requestCode = 200;


	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_welcome);

		// A private preferences file. The single editor created from it is shared by both button
		// listeners.
		wPrefs = getApplicationContext().getSharedPreferences("com.g123",
				Context.MODE_PRIVATE);
		editor = wPrefs.edit();


		/*Import Phone contacts button*/
		Button importPhoneContacts = (Button) findViewById(R.id.import_frm_phone_book);
		importPhoneContacts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("Welcome_Import_PhoneBook");
				// The flag is saved before the permission check, so it is recorded even if the
				// user then refuses. commit writes it synchronously.
				editor.putString("welcome_screen_entry", "check_in");
				editor.commit();
				// Runtime permission requests exist only from API 23. Below that, the permission
				// is granted at install, so the import starts directly.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

							// The import is not started here. It starts in
							// onRequestPermissionsResult once the user grants access.
							askPermissions();
					} else {
						new ImportPhoneContactTask().execute();
					}
				} else {
					new ImportPhoneContactTask().execute();
				}
			}
		});

		/*skip button*/
		Button skip = (Button) findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Welcome_Skip");
				editor.putString("welcome_screen_entry", "check_in");
				editor.commit();

				// Skip still asks once more. Yes follows the same permission path as the import
				// button, and No goes to the splash screen without importing.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						WelcomeActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				alertDialog
						.setMessage("This application wants to access your phonebook contacts to import birthday/anniversary. Do you agree?");

				alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
									if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

										askPermissions();
									} else {
										new ImportPhoneContactTask().execute();
									}
								} else {
									new ImportPhoneContactTask().execute();
								}

							}
						});

				alertDialog.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(WelcomeActivity.this,
										SplashScreenActivity.class);
								startActivity(intent);
								finish();
							}
						});
				alertDialog.show();
			}
		});

		TextView welcometext = (TextView) findViewById(R.id.welcometext);

	}

	class ImportContactsTask extends AsyncTask<String, Void, Void> {
		Dialog customDialogProgress;
		DBAdapter db = new DBAdapter(WelcomeActivity.this);
		boolean fb_import = false;
		int no_of_contacts = 0;
		int no_of_total_contacts = 0;
		int full_fb_contacts = 0;

		@Override
		protected void onPreExecute() {
			customDialogProgress = new Dialog(WelcomeActivity.this,
					R.style.DialogTheme);
			customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialogProgress
					.setContentView(R.layout.layout_custom_dialog_progress);
			customDialogProgress.setCancelable(false);
			customDialogProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (customDialogProgress != null && customDialogProgress.isShowing()) {
				customDialogProgress.dismiss();
			}
			
			// The summary is shown only when fb_import is set. For example, with 40 friends in
			// total, 25 counted contacts and 20 imported, it reports 5 without a birthday and 15
			// not using the app.
			if(fb_import){
				int contacts_without_bday = no_of_total_contacts - no_of_contacts;
				int friends_not_using_app = full_fb_contacts - no_of_total_contacts;
				
				
				
				AlertDialog.Builder fb_alert = new AlertDialog.Builder(
						WelcomeActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				fb_alert.setTitle("Synced Successfully");
				fb_alert.setMessage("Imported "+ no_of_contacts+" out of "+full_fb_contacts + " friends. "+ contacts_without_bday + " friends don't have birthday information. "+friends_not_using_app+" friends don't use this app. \n"+"According to the new Facebook policy, birthday data will be imported of those friends who use this app. Invite your friends to download this app.");
				fb_alert.setCancelable(false);
				fb_alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(WelcomeActivity.this,AlertDialog.THEME_HOLO_LIGHT);
							alertDialog
									.setMessage("This application wants to access your phone contacts to import birthday/anniversary. Do you agree?");
							alertDialog.setCancelable(false);
							alertDialog.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
												if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

													askPermissions();
												} else {
													new ImportPhoneContactTask().execute();
												}
											} else {
												new ImportPhoneContactTask().execute();
											}

										}
									});
							alertDialog.setNegativeButton("No",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											Intent intent = new Intent(WelcomeActivity.this,
													GreetingsTabActivity.class);
											startActivity(intent);
											finish();
										}
									});
							alertDialog.show();
						}
					});
			fb_alert.show();
			}
		}

		
		/**
		 * Tries each pattern in turn, and the first one that parses is reformatted as MM/dd/yyyy.
		 * For example, "1990-05-17" fails the first pattern at the dash, then matches yyyy-MM-dd
		 * and returns "05/17/1990". It returns "" when no pattern parses.
		 */
		public String convertBirthday(String orgBirthday) throws Exception {
			SimpleDateFormat formatter[] = { new SimpleDateFormat("MM/dd/yyyy"),
					new SimpleDateFormat("yyyy-MM-dd"),
					new SimpleDateFormat("yyyyMMdd"),
					new SimpleDateFormat("yyyy.MM.dd"),
					new SimpleDateFormat("yy-MM-dd"),
					new SimpleDateFormat("yyMMdd"),
					new SimpleDateFormat("yy.MM.dd"),
					new SimpleDateFormat("yy/MM/dd"),
					new SimpleDateFormat("yyyy/MM/dd"),
					new SimpleDateFormat("MM-dd"),
					new SimpleDateFormat("MMdd"),
					new SimpleDateFormat("MM/dd"),
					new SimpleDateFormat("MM.dd"), };

			SimpleDateFormat customFormatter = new SimpleDateFormat("MM/dd/yyyy");

			for (SimpleDateFormat simpleDateFormat : formatter) {
				try {
					Date date1 = simpleDateFormat.parse(orgBirthday);
					if (date1 != null) {
						return customFormatter.format(date1);
					}

				} catch (Exception e) {
				}
			}
			return "";
		}

		/**
		 * Reads the response body line by line and joins the lines without separators, so line
		 * breaks are dropped. Network and read failures are thrown to the caller.
		 */
		public String getJson(String url) throws ClientProtocolException,
				IOException {
			// fetch the response body as a single string
			StringBuilder builder = new StringBuilder();
			HttpClient client = HttpClientFactory.getThreadSafeClient();

			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = client.execute(httpGet);

			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					content));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			content.close();

			return builder.toString();
		}

		@Override
		protected Void doInBackground(String... params) {
			return null;
		}
	}

	/**
	 * Imports phone contacts into the local database. It runs under a non-cancelable progress
	 * dialog and opens the splash screen when finished.
	 */
	class ImportPhoneContactTask extends AsyncTask<String, Void, Void> {
		Dialog customDialogProgress;
		DBAdapter db = new DBAdapter(WelcomeActivity.this);

		@Override
		protected void onPreExecute() {
			customDialogProgress = new Dialog(WelcomeActivity.this,
					R.style.DialogTheme);
			customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialogProgress
					.setContentView(R.layout.layout_custom_dialog_progress);
			customDialogProgress.setCancelable(false);
			customDialogProgress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// For each contact it runs five lookups: account type, phone numbers, emails, birthday
			// and anniversary. It then inserts one row. Missing values become "" and missing dates
			// become "not_present".
			Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
			Uri numberUri = Phone.CONTENT_URI;
			Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
			int photoId = 0;
			String phone = "";
			String id = "";
			String email = "";
			String contactId = "";
			ContentResolver cr = getContentResolver();
			Cursor nameCur = cr.query(contactUri, null, null, null, null);
			// The database stays open for the whole loop and is closed once, after the last
			// contact.
			db.open();

			if (nameCur.getCount() > 0) {
				String name = null, number = null;
				while (nameCur.moveToNext()) {
					String accountType = "";
					// The account type is looked up through the contact's raw contact id. Only the
					// first row is read, because the loop breaks after one pass.
					Cursor accountNameCursor = getContentResolver().query(
							RawContacts.CONTENT_URI,
							new String[] { RawContacts.ACCOUNT_TYPE },
							RawContacts._ID + "=?",
							new String[] { String.valueOf(nameCur.getString(nameCur.getColumnIndex(ContactsContract.Data.NAME_RAW_CONTACT_ID))) },
							null);
					if (accountNameCursor != null
							&& accountNameCursor.getCount() > 0
							&& accountNameCursor.moveToFirst()) {
						while (!accountNameCursor.isAfterLast()) {
							accountType = accountNameCursor.getString(accountNameCursor
									.getColumnIndex(RawContacts.ACCOUNT_TYPE));
							break;
						}
					} else {
						accountType = "";
					}
					accountNameCursor.close();
					// only contacts that belong to an account are imported
					if (accountType == null
							|| accountType.equalsIgnoreCase("")
							|| accountType.equalsIgnoreCase("null")) {
						continue;
					}

					// Marks each inserted row as coming from the phone book.
					String name_type = "phone";
					contactId = nameCur.getString(nameCur
							.getColumnIndex(BaseColumns._ID));
					name = nameCur
							.getString(nameCur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					if (name == null) {
						name = "";
					} else {
						name = name + "";
					}

					String birthday = "";
					String anni = "";

					Cursor pCur = cr.query(numberUri, new String[] {
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							Phone.PHOTO_ID }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
							+ " = ?", new String[] { contactId }, null);
					// Every branch here assigns phone and photoId, so values from the previous
					// contact never carry over. When a contact has several numbers, the last
					// number and its photo id are kept.
					if (pCur.getCount() > 0) {
						number = "";
						while (pCur.moveToNext()) {
							number = pCur.getString(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							photoId = pCur.getInt(1);
							if (number == null) {
								phone = "";
							} else {
								phone = number + "";
							}
						}
					} else {
						phone = "";
						photoId = 0;
					}
					// The photo id is passed to insertContacts as text in the fourth argument.
					id = "" + photoId;
					pCur.close();

					Cursor pEmail = cr.query(emailUri, null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
									+ " = ?", new String[] { contactId }, null);

					// As with phones, the last email row wins, and a contact with no email gets
					// "".
					if (pEmail.getCount() > 0) {
						email = "";
						while (pEmail.moveToNext()) {
							email = pEmail
									.getString(pEmail
											.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						}
					} else {
						email = "";
					}
					pEmail.close();

					// Selects this contact's birthday event rows. contactId comes from the
					// provider's own _ID column.
					String where = Event.TYPE + "= " + Event.TYPE_BIRTHDAY
							+ " and " + ContactsContract.Data.MIMETYPE
							+ " = \'"
							+ Event.CONTENT_ITEM_TYPE + "\' and "
							+ ContactsContract.Data.CONTACT_ID + " = "
							+ contactId;

					Cursor birthdaycursor = cr.query(
							ContactsContract.Data.CONTENT_URI, new String[] {
									ContactsContract.CommonDataKinds.Event.START_DATE,
									ContactsContract.CommonDataKinds.Event.TYPE,
									ContactsContract.Data.MIMETYPE }, where,
							null, null);

					if (birthdaycursor.getCount() > 0) {
						birthday = "";
						while (birthdaycursor.moveToNext()) {
							birthday = birthdaycursor
									.getString(birthdaycursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));

							// A null date, or an exception from conversion, becomes "not_present".
							// A date that no pattern parses becomes "" instead, because
							// convertBirthday returns "" in that case.
							if (birthday != null) {
								try {
									birthday = convertBirthday(birthday);
								} catch (Exception e) {
									birthday = "not_present";
								}
							} else {
								birthday = "not_present";
							}
						}
					} else {
						birthday = "not_present";
					}
					birthdaycursor.close();

					where = Event.TYPE + "= " + Event.TYPE_ANNIVERSARY
							+ " and " + ContactsContract.Data.MIMETYPE
							+ " = \'"
							+ Event.CONTENT_ITEM_TYPE + "\' and "
							+ ContactsContract.Data.CONTACT_ID + " = "
							+ contactId;

					// The same cursor variable is reused for the anniversary query, which differs
					// only in the event type.
					birthdaycursor = cr.query(
							ContactsContract.Data.CONTENT_URI, new String[] {
									ContactsContract.CommonDataKinds.Event.START_DATE,
									ContactsContract.CommonDataKinds.Event.TYPE,
									ContactsContract.Data.MIMETYPE }, where,
							null, null);

					if (birthdaycursor.getCount() > 0) {
						anni = "";
						while (birthdaycursor.moveToNext()) {
							anni = birthdaycursor
									.getString(birthdaycursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));

							if (anni != null) {
								try {
									anni = convertBirthday(anni);
								} catch (Exception e) {
									anni = "not_present";
								}
							} else {
								anni = "not_present";
							}
						}
					} else {
						anni = "not_present";
					}
					birthdaycursor.close();
					// The first argument is the contact id, and the unused columns are filled with
					// empty strings.
					db.insertContacts(contactId, "", "", id, "", "", name,
							birthday, anni, email, phone, name_type);

				}

			}
			nameCur.close();

			db.close();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (customDialogProgress != null && customDialogProgress.isShowing()) {
				customDialogProgress.dismiss();
			}
			// The splash loads the catalogue and opens the tabs, on success and also after an empty
			// import, so the welcome screen is always left behind.
			Intent intent = new Intent(WelcomeActivity.this,
					SplashScreenActivity.class);
			startActivity(intent);
			finish();

			super.onPostExecute(result);
		}

		/**
		 * Works like the other convertBirthday, but tries dd/MM/yyyy first and adds dd-MMM-yyyy at
		 * the end. For example, "1990-05-17" fails dd/MM/yyyy at the dash, then matches yyyy-MM-dd
		 * and returns "05/17/1990".
		 */
		public String convertBirthday(String orgBirthday) throws Exception {
			SimpleDateFormat formatter[] = { new SimpleDateFormat("dd/MM/yyyy"),
					new SimpleDateFormat("yyyy-MM-dd"),
					new SimpleDateFormat("yyyyMMdd"),
					new SimpleDateFormat("yyyy.MM.dd"),
					new SimpleDateFormat("yy-MM-dd"),
					new SimpleDateFormat("yyMMdd"),
					new SimpleDateFormat("yy.MM.dd"),
					new SimpleDateFormat("yy/MM/dd"),
					new SimpleDateFormat("yyyy/MM/dd"),
					new SimpleDateFormat("MM-dd"),
					new SimpleDateFormat("MMdd"),
					new SimpleDateFormat("MM/dd"),
					new SimpleDateFormat("MM.dd"),
					new SimpleDateFormat("MM.dd"),
					new SimpleDateFormat("dd-MMM-yyyy"), };

			// formats for dates stored without a year ("--MM-dd")
			SimpleDateFormat yearLessFormatter[] = {
							new SimpleDateFormat("MM.dd"),
							new SimpleDateFormat("MM-dd"),
							new SimpleDateFormat("MMdd"),
							new SimpleDateFormat("MM/dd"),
							new SimpleDateFormat("MM.dd"),
							};

			String result = "";

			// A date stored without a year is stripped of its dashes and parsed only with
			// month-day patterns. For example, "--05-17" becomes "05-17", fails MM.dd at the dash,
			// matches MM-dd, and gets the default year 1970, which gives "05/17/1970".
			if(orgBirthday.contains("--")){
				orgBirthday = orgBirthday.replace("--","");
				formatter = yearLessFormatter;
			}

			SimpleDateFormat customFormatter = new SimpleDateFormat("MM/dd/yyyy");

			for (SimpleDateFormat simpleDateFormat : formatter) {
				Date date1;

				try {

					date1 = simpleDateFormat.parse(orgBirthday);

					// Logged only when parsing did not throw, so the log shows the pattern that
					// matched.
					Log.d("Settings_Bday",
							simpleDateFormat.toPattern() + " == " + orgBirthday);

					if (date1 != null) {
						result = customFormatter.format(date1);
						return result;
					}

				} catch (Exception e) {
				}

			}
			return result;
		}
	}

	/**
	 * Requests READ_CONTACTS alone. The answer arrives in onRequestPermissionsResult with request
	 * code 200.
	 */
	protected void askPermissions() {
		String[] permissions = {
				Manifest.permission.READ_CONTACTS
		};
		requestPermissions(permissions, permission_requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 200:
				// Each permission is paired with its result by index. A grant starts the import,
				// and a refusal opens the splash screen without importing. If the arrays are
				// empty, the loop does nothing and the screen stays open.
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.READ_CONTACTS)) {
							if (grantResult == PackageManager.PERMISSION_GRANTED) {
								new ImportPhoneContactTask().execute();
							} else {
								Intent intent = new Intent(WelcomeActivity.this,
										SplashScreenActivity.class);
								startActivity(intent);
								finish();
							}
						}

				}
				break;

		}
	}

	/**
	 *	Method to dismiss the global progress dialog 
	 *
	 */
	@Override
	protected void onPause() {
		// The null check covers a pause that happens before this dialog has ever been assigned.
		if(global_customDialogProgress!=null){
			if(global_customDialogProgress.isShowing()){
				global_customDialogProgress.dismiss();
			}
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start opens an analytics session, and the matching onStop ends it.
		FlurryAgent.onStartSession(WelcomeActivity.this, CommonHelper.Flurry_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(WelcomeActivity.this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
