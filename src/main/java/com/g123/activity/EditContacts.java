package com.g123.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.db.DBAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Edits one saved contact, started by the edit button of a LazyAdapter or
 * SimpleCalendarViewActivity row with the row's values in "contactiinfo". The name is shown only:
 * the database keeps the birthday, anniversary and email editable. Save writes those three, Delete
 * removes the contact after a confirmation; both refresh the shown contacts list, set
 * CommonHelper.coming_from_edit and close the screen. The Birthdays tab reads the database again
 * when it resumes; the calendar ("callingfrom") is started anew, so that its month is drawn from the
 * changed list and the day chosen before the edit is chosen again.
 */
public class EditContacts extends Activity {

	String fb_id = "";
	// Stored as MM/dd/yyyy, or "not_present" when the contact has no such date.
	String birthday = "not_present";
	String anniversary = "not_present";
	Button contact_birthday, contact_anniversary;
	EditText contact_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_contacts);

		HashMap contactinfo = (HashMap) getIntent().getSerializableExtra("contactiinfo");
		fb_id = valueOf(contactinfo.get("FB_ID"), "");
		birthday = valueOf(contactinfo.get("birthday"), "not_present");
		anniversary = valueOf(contactinfo.get("anniversary"), "not_present");

		TextView contact_name = (TextView) findViewById(R.id.contact_name);
		contact_name.setText(valueOf(contactinfo.get("name"), ""));

		contact_email = (EditText) findViewById(R.id.contact_email);
		contact_email.setText(valueOf(contactinfo.get("email"), ""));

		contact_birthday = (Button) findViewById(R.id.contact_birthday);
		contact_birthday.setText(showDate(birthday));
		contact_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(true);
			}
		});

		contact_anniversary = (Button) findViewById(R.id.contact_anniversary);
		contact_anniversary.setText(showDate(anniversary));
		contact_anniversary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(false);
			}
		});

		Button save_contact = (Button) findViewById(R.id.save_contact);
		save_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBAdapter db = new DBAdapter(EditContacts.this);
				db.open();
				db.updateContacts(fb_id, birthday, anniversary, contact_email.getText().toString().trim());
				db.close();
				closeAfterChange();
			}
		});

		Button delete_contact = (Button) findViewById(R.id.delete_contact);
		delete_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditContacts.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("Are you sure you want to delete this contact?");
				builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DBAdapter db = new DBAdapter(EditContacts.this);
						db.open();
						db.deleteSingleContacts(fb_id);
						db.close();
						closeAfterChange();
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
		});
	}

	/**
	 * Opens a date picker on the stored date (today when there is none) and keeps the picked date
	 * as MM/dd/yyyy.
	 */
	private void pickDate(final boolean isBirthday) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("MM/dd/yyyy").parse(isBirthday ? birthday : anniversary));
		} catch (ParseException e) {
			// no stored date: the picker starts on today
		}
		new DatePickerDialog(EditContacts.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				picked.set(year, monthOfYear, dayOfMonth);
				String date = new SimpleDateFormat("MM/dd/yyyy").format(picked.getTime());
				if (isBirthday) {
					birthday = date;
					contact_birthday.setText(showDate(birthday));
				} else {
					anniversary = date;
					contact_anniversary.setText(showDate(anniversary));
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * "Mar 05, 1990"; "Mar 05" when the year is unknown (stored as 1970); "Not set" without a date.
	 */
	private String showDate(String date) {
		try {
			SimpleDateFormat stored = new SimpleDateFormat("MM/dd/yyyy");
			if (date.endsWith("/1970")) {
				return new SimpleDateFormat("MMM dd").format(stored.parse(date));
			}
			return new SimpleDateFormat("MMM dd, yyyy").format(stored.parse(date));
		} catch (ParseException e) {
			return "Not set";
		}
	}

	/**
	 * Rebuilds the shown contacts from the database in place, which the calendar reads, then
	 * returns to the caller: a calendar that called replaces itself (CLEAR_TOP) with a new one.
	 */
	private void closeAfterChange() {
		ArrayList<HashMap<String, Object>> shown = CommonHelper.returnShownContacts();
		shown.clear();
		shown.addAll(ContactListActivity.contactRows(this, "birth_"));
		shown.addAll(ContactListActivity.contactRows(this, "anniv_"));
		CommonHelper.coming_from_edit = true;
		if ("activity.SimpleCalendarViewActivity".equals(getIntent().getStringExtra("callingfrom"))) {
			Intent calendar = new Intent(EditContacts.this, SimpleCalendarViewActivity.class);
			calendar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(calendar);
		}
		finish();
	}

	private static String valueOf(Object value, String absent) {
		return value == null ? absent : value.toString();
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
}
