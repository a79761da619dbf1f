package com.g123.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.db.DBAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Birthdays tab (tab 1 of GreetingsTabActivity, extra "type"): the saved birthdays and
 * anniversaries, one section each, every section sorted by the days left to the next date. The
 * section of "type" comes first. The header imports the phone contacts, opens the calendar and
 * switches the rows' edit buttons on and off. The rows shown are also kept in
 * CommonHelper.returnShownContacts() for SimpleCalendarViewActivity.
 */
public class ContactListActivity extends Activity {

	/** Read by LazyAdapter: rows show their edit button instead of the arrow while true. */
	static boolean edit_status = false;

	String type = "birth_";
	ListView contact_list;
	TextView empty_list_txt;
	Button edit_contact;
	ContactSectionsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_list);

		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
			type = getIntent().getExtras().getString("type");
		}

		contact_list = (ListView) findViewById(R.id.contact_list);
		empty_list_txt = (TextView) findViewById(R.id.empty_list_txt);

		edit_status = false;
		edit_contact = (Button) findViewById(R.id.edit_contacts);
		edit_contact.setBackgroundResource(R.drawable.pencil_edit_blue);
		edit_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit_status) {
					edit_status = false;
					edit_contact.setBackgroundResource(R.drawable.pencil_edit_blue);
				} else {
					edit_status = true;
					edit_contact.setBackgroundResource(R.drawable.pencil_edit_white);
				}
				// Rows read edit_status when they are drawn.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		Button calendar = (Button) findViewById(R.id.calender_view);
		calendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContactListActivity.this, SimpleCalendarViewActivity.class));
			}
		});

		// READ_CONTACTS is asked through the tab host; its onRequestPermissionsResult starts the
		// import on this tab when the permission is granted.
		Button add_contact = (Button) findViewById(R.id.add_contact);
		add_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
						&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
					((GreetingsTabActivity) getParent()).askPermissions(200);
				} else {
					new ImportPhoneContactTask().execute();
				}
			}
		});
	}

	/**
	 * The list is read again on every resume, so edits, deletions and imports made on other
	 * screens show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showContacts();
		FlurryAgent.logEvent("Birthdays Screen");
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

	void showContacts() {
		String other_type = type.equals("birth_") ? "anniv_" : "birth_";
		ArrayList<HashMap<String, Object>> first = contactRows(this, type);
		ArrayList<HashMap<String, Object>> second = contactRows(this, other_type);

		ArrayList<HashMap<String, Object>> shown = CommonHelper.returnShownContacts();
		shown.clear();
		shown.addAll(first);
		shown.addAll(second);

		// LazyAdapter takes the date to show from its list type, so each section has its own.
		adapter = new ContactSectionsAdapter(new LazyAdapter(this, first, type),
				new LazyAdapter(this, second, other_type));
		contact_list.setAdapter(adapter);
		empty_list_txt.setVisibility(shown.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The section header row and the contacts that have a date of this kind ("birth_" or
	 * "anniv_"), in the row shape LazyAdapter and SimpleCalendarViewActivity read, sorted by the
	 * days left. A date that does not parse as MM/dd/yyyy leaves its contact out. Empty when there
	 * is no such contact.
	 */
	static ArrayList<HashMap<String, Object>> contactRows(Context context, String contactsFor) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor cursor = db.getContacts(contactsFor);
		while (cursor.moveToNext()) {
			String birthday = columnValue(cursor, "birthday", "not_present");
			String anniversary = columnValue(cursor, "anniversary", "not_present");
			String date = contactsFor.equals("birth_") ? birthday : anniversary;

			HashMap<String, Object> row = new HashMap<String, Object>();
			try {
				row.put("remainingDays", calculateRemainingDays(date));
				row.put("age", calculateAge(date));
			} catch (Exception e) {
				Log.d("ContactList", "date not shown: " + date);
				continue;
			}
			String source = columnValue(cursor, "sourceType", "");
			row.put("fbId", columnValue(cursor, "fb_id", ""));
			row.put("fullName", columnValue(cursor, "fullName", ""));
			row.put("email", columnValue(cursor, "email", ""));
			row.put("source", source);
			row.put("profilePic", columnValue(cursor, "fbImageUrl", ""));
			row.put("birthDay", birthday);
			row.put("anniversary", anniversary);
			row.put("ContactsFor", contactsFor);

			Bitmap photo = null;
			if (!source.equals("fb")) {
				photo = queryContactImage(context, columnValue(cursor, "phPicid", "0"));
			}
			row.put("phPic", photo == null ? "" : photo);
			rows.add(row);
		}
		cursor.close();
		db.close();

		Collections.sort(rows, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
				return Integer.parseInt(a.get("remainingDays").toString())
						- Integer.parseInt(b.get("remainingDays").toString());
			}
		});

		if (rows.size() > 0) {
			HashMap<String, Object> section = new HashMap<String, Object>();
			section.put("section", contactsFor);
			section.put("section_text", contactsFor.equals("birth_") ? "Birthdays" : "Anniversaries");
			rows.add(0, section);
		}
		return rows;
	}

	private static String columnValue(Cursor cursor, String column, String absent) {
		String value = cursor.getString(cursor.getColumnIndex(column));
		return value == null ? absent : value;
	}

	/**
	 * Days from today to the next MM/dd of the date: 0 today, 1 tomorrow, 364 yesterday.
	 */
	static String calculateRemainingDays(String date) throws ParseException {
		Date parsed = new SimpleDateFormat("MM/dd/yyyy").parse(date);
		Calendar next = Calendar.getInstance();
		next.setTime(parsed);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		next.set(Calendar.YEAR, today.get(Calendar.YEAR));
		if (next.before(today)) {
			next.add(Calendar.YEAR, 1);
		}
		// rounded, so a daylight-saving change in between does not lose a day
		long days = Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / (24 * 3600 * 1000.0));
		return String.valueOf(days);
	}

	/**
	 * Completed years since the date: the years between, less one while this year's day is still
	 * ahead.
	 */
	static String calculateAge(String date) throws ParseException {
		Date parsed = new SimpleDateFormat("MM/dd/yyyy").parse(date);
		Calendar born = Calendar.getInstance();
		born.setTime(parsed);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (born.get(Calendar.MONTH) > today.get(Calendar.MONTH)
				|| (born.get(Calendar.MONTH) == today.get(Calendar.MONTH)
						&& born.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return String.valueOf(age);
	}

	/**
	 * The phone contact's photo from its photo data row, or null when there is none or it cannot
	 * be read (for example without READ_CONTACTS).
	 */
	private static Bitmap queryContactImage(Context context, String photoId) {
		try {
			if (Integer.parseInt(photoId) <= 0) {
				return null;
			}
			Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
					ContactsContract.Data._ID + "=?", new String[] { photoId }, null);
			if (c == null) {
				return null;
			}
			byte[] imageBytes = null;
			if (c.moveToFirst()) {
				imageBytes = c.getBlob(0);
			}
			c.close();
			if (imageBytes == null) {
				return null;
			}
			return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		} catch (Exception e) {
			return null;
		} catch (Error e) {
			return null;
		}
	}

	/**
	 * One list over the sections' LazyAdapters, one after the other.
	 */
	private class ContactSectionsAdapter extends BaseAdapter {
		LazyAdapter[] sections;

		ContactSectionsAdapter(LazyAdapter... sections) {
			this.sections = sections;
		}

		@Override
		public int getCount() {
			int count = 0;
			for (LazyAdapter section : sections) {
				count += section.getCount();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			for (LazyAdapter section : sections) {
				if (position < section.getCount()) {
					return section.getView(position, convertView, parent);
				}
				position -= section.getCount();
			}
			return null;
		}
	}

	/*
	 * import birthdays and anniversaries from the phone contacts
	 */
	class ImportPhoneContactTask extends AsyncTask<String, Void, Void> {

		Dialog customDialogProgress;
		DBAdapter db = new DBAdapter(ContactListActivity.this);
		int no_of_contacts = 0;

		@Override
		protected void onPreExecute() {
			customDialogProgress = new Dialog(ContactListActivity.this, R.style.DialogTheme);
			customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
			customDialogProgress.setCancelable(false);
			customDialogProgress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			Uri uriEmail = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

			ContentResolver cr = getContentResolver();

			Cursor cur = cr.query(uri, null, null, null, null);

			db.open();
			// The previous phone import is replaced, so repeated imports do not pile up.
			db.deleteFromContacts("phone");

			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {

					// get raw contact id
					String rawContactId = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID));
					final Cursor rawContactCursor = getContentResolver()
							.query(RawContacts.CONTENT_URI,
									new String[] { RawContacts.ACCOUNT_TYPE },
									RawContacts._ID + "=?",
									new String[] { String.valueOf(rawContactId)},
									null);
					String account_type = "";

					if (rawContactCursor != null && rawContactCursor.getCount() > 0) {
						if (rawContactCursor.moveToFirst() && !rawContactCursor.isAfterLast())
							account_type = rawContactCursor.getString(rawContactCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
					}

					if (rawContactCursor != null)
						rawContactCursor.close();

					// contacts without an account type are skipped
					if (account_type == null || account_type.equals("") || account_type.equals("null"))
						continue;

					// get contact id
					String contact_id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

					// get contact name
					String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if (name != null) name = "" + name;
					else name = "";

					// get contact mobile number and photo id; with several numbers the last one
					// is kept
					String phone = "";
					String image_id = "";

					Cursor pCur = cr.query(uriPhone, new String[] { Phone.NUMBER, Phone.PHOTO_ID }, ContactsContract.Contacts.Entity.CONTACT_ID + " = ?", new String[]{ contact_id }, null);
					if (pCur != null && pCur.getCount() > 0) {
						while (pCur.moveToNext()) {
							String str = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							image_id = "" + pCur.getInt(1);
							if (str != null) phone = "" + str;
							else phone = "";
						}
					} else
						image_id = "0";

					if (pCur != null)
						pCur.close();

					// get contact email; with several addresses the last one is kept
					String email = "";

					Cursor eCur = cr.query(uriEmail, null, Email.CONTACT_ID + " = ?", new String[]{ contact_id }, null);
					if (eCur != null && eCur.getCount() > 0) {
						while (eCur.moveToNext()) {
							email = eCur.getString(eCur.getColumnIndex(Email.ADDRESS));
						}
					}

					if (eCur != null)
						eCur.close();

					String dob = readEvent(cr, contact_id, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
					String anni = readEvent(cr, contact_id, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY);

					db.insertContacts(contact_id, "", "", image_id, "", "", name, dob, anni, email, phone, "phone");

					// Only contacts with a birthday or an anniversary are counted.
					if (!anni.equals("not_present") || !dob.equals("not_present")) {
						no_of_contacts = no_of_contacts + 1;
					}

				}

			}

			if (cur != null)
				cur.close();
			db.close();
			return null;
		}

		/**
		 * The contact's last event of this type as MM/dd/yyyy, or "not_present".
		 */
		private String readEvent(ContentResolver cr, String contact_id, int eventType) {
			String date = "not_present";
			String where = ContactsContract.CommonDataKinds.Event.TYPE + "=? and "
					+ ContactsContract.Data.MIMETYPE + "=? and "
					+ ContactsContract.Data.CONTACT_ID + "=?";
			String[] whereArgs = new String[] { String.valueOf(eventType),
					ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, contact_id };
			Cursor eventCursor = cr.query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Event.START_DATE }, where, whereArgs, null);
			if (eventCursor == null)
				return date;
			while (eventCursor.moveToNext()) {
				String start = eventCursor.getString(0);
				if (start != null) {
					try {
						date = convertBirthday(start);
					} catch (Exception e) {
						date = "";
					}
					// a date in none of the known forms counts as no date
					if (date.equals(""))
						date = "not_present";
				} else
					date = "not_present";
			}
			eventCursor.close();
			return date;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (customDialogProgress != null && customDialogProgress.isShowing())
				customDialogProgress.dismiss();
			showContacts();
			AlertDialog.Builder alert = new AlertDialog.Builder(ContactListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			alert.setTitle("Synced Successfully");
			alert.setMessage("Imported " + no_of_contacts + " contacts. Other contacts don't have birthday/anniversary information.");
			alert.setPositiveButton("OK", null);
			alert.show();
			super.onPostExecute(result);
		}

		public String convertBirthday(String bday) throws Exception {

			SimpleDateFormat [] formattypes = new SimpleDateFormat [15];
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

			// dates without a year come as "--MM-dd"; they are stored with the year 1970, which
			// the list reads as "year unknown"
			if (bday.contains("--")) {
				bday = bday.replace("--", "");
				format = yearLessformattypes;
			}

			SimpleDateFormat display = new SimpleDateFormat("MM/dd/yyyy");

			String day_of_birthday = "";

			for (SimpleDateFormat f : format) {
				Date parsed;
				try {
					parsed = f.parse(bday);
					if (parsed != null) {
						day_of_birthday = display.format(parsed);
						break;
					}
				} catch (ParseException e) {}
			}
			return day_of_birthday;
		}
	}
}
