package com.g123.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.GetCardDetailsDataClass;
import com.g123.activity.helper.ImageLoader;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.activity.helper.URLStoregeClass;
import com.g123.util.Constant;
import com.g123.util.CountryList;
import com.g123.util.DateValidation;
import com.g123.util.EmailValidation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The compose screen of a card: its receivers (rows built and checked by ReceiverList), the
 * sender's name and email, a message, the delivery date, the receiver's country and the notify
 * flag. Preview opens PreviewActivity with all of it.
 *
 * receiverDetailsArrList holds the receivers of every row but the last, each added when the add
 * button confirms its row; Preview appends the last row. PreviewActivity's Edit and back remove
 * that last entry again, and a send empties the list, so a failed send (response_send_error) puts
 * the confirmed rows back here.
 */
public class ViewAndSendActivity extends BaseActivity {

	public static ArrayList<String[]> receiverDetailsArrList = new ArrayList<String[]>();

	/** The receivers of the last send, copied by PreviewActivity for ThanksActivity. */
	public static ArrayList<String[]> receiverDetailsArrList_thanks = new ArrayList<String[]>();

	/** Set by PreviewActivity when the server refused the card. */
	public static boolean response_send_error = false;

	static final int permission_requestCode = 200;

	RelativeLayout rlviewnsend;
	ScrollView scrollView;
	LinearLayout receiverMainLinear;
	ImageButton addReceiver, removeReceiver, calendarButton;
	EditText senderName, senderEmail, message;
	TextView deliveryDate, cardTitle;
	ImageView cardImage;
	Spinner countrySpinner;
	CheckBox notify;
	Button preview;
	ReceiverList receiverList;
	Dialog customDialogProgress;
	ImageLoader imageLoader;

	String cardId = "";
	String cardUrl = "";
	String cardVideoUrl = "";
	String title = "";

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	private class GetCardDetailsAsync extends AsyncTask<String, Void, ArrayList<GetCardDetailsDataClass>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customDialogProgress = new Dialog(ViewAndSendActivity.this, R.style.DialogTheme);
			customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
			customDialogProgress.setCancelable(false);
			customDialogProgress.show();
		}

		@Override
		protected ArrayList<GetCardDetailsDataClass> doInBackground(String... params) {
			try {
				Looper.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String json = new NetworkCalls(ViewAndSendActivity.this).downloadJsonFromUrl(
					URLStoregeClass.GETCARD_DETAILS_URL + "&cardid=" + params[0]);
			return JsonParser.parseGetCardDetailsJson(json);
		}

		@Override
		protected void onPostExecute(ArrayList<GetCardDetailsDataClass> result) {
			super.onPostExecute(result);
			customDialogProgress.dismiss();
			if (result.size() == 0) {
				return;
			}
			GetCardDetailsDataClass details = result.get(0);
			// The parser gives "NA" for a missing field.
			if (!details.getCardlargeimage().equals("NA")) {
				cardUrl = details.getCardlargeimage();
			}
			if (!details.getCardmoviepreviewurl().equals("NA")) {
				cardVideoUrl = details.getCardmoviepreviewurl();
			}
			if (!details.getCardtitle().equals("NA")) {
				// Read as ISO-8859-1; re-decoded as UTF-8, as the card list's rows are.
				title = HomeActivity.decode(details.getCardtitle());
				cardTitle.setText(Html.fromHtml(title));
			}
			// Searches, deep links and thank-you cards come without a category name.
			if (CommonHelper.catname.equals("") && !details.getCategoryname().equals("NA")) {
				CommonHelper.catname = details.getCategoryname();
			}
			if (!cardUrl.equals("")) {
				cardImage.setTag(cardUrl);
				imageLoader.DisplayImage(cardUrl, cardImage);
			}
		}
	}

	@Override
	public void initialize() {
		rlviewnsend = (RelativeLayout) inflater.inflate(R.layout.activity_view_and_send, null);
		llbasemiddle.addView(rlviewnsend);
		CommonHelper.getInstance().addToActivityStack(this);
		((TextView) findViewById(R.id.header_txt)).setText("Send Ecard");
		imageLoader = new ImageLoader(getApplicationContext());

		Intent intent = getIntent();
		cardId = stringExtra(intent, "cardId", "");
		cardUrl = stringExtra(intent, "cardUrl", "");
		CommonHelper.catname = stringExtra(intent, "Cat_name", "");

		scrollView = (ScrollView) rlviewnsend.findViewById(R.id.ScrollView_ViewNSendScreen);
		cardImage = (ImageView) rlviewnsend.findViewById(R.id.CardImg_ViewNSendScreen);
		cardTitle = (TextView) rlviewnsend.findViewById(R.id.CardTitle_ViewNSendScreen);
		receiverMainLinear = (LinearLayout) rlviewnsend.findViewById(R.id.ReceiverLinear_ViewNSendScreen);
		addReceiver = (ImageButton) rlviewnsend.findViewById(R.id.AddReceiver_ViewNSendScreen);
		removeReceiver = (ImageButton) rlviewnsend.findViewById(R.id.RemoveReceiver_ViewNSendScreen);
		senderName = (EditText) rlviewnsend.findViewById(R.id.SenderName_ViewNSendScreen);
		senderEmail = (EditText) rlviewnsend.findViewById(R.id.SenderEmail_ViewNSendScreen);
		message = (EditText) rlviewnsend.findViewById(R.id.Message_ViewNSendScreen);
		deliveryDate = (TextView) rlviewnsend.findViewById(R.id.DeliveryDate_ViewNSendScreen);
		calendarButton = (ImageButton) rlviewnsend.findViewById(R.id.Calendar_ViewNSendScreen);
		countrySpinner = (Spinner) rlviewnsend.findViewById(R.id.Country_ViewNSendScreen);
		notify = (CheckBox) rlviewnsend.findViewById(R.id.Notify_ViewNSendScreen);
		preview = (Button) rlviewnsend.findViewById(R.id.Preview_ViewNSendScreen);

		if (!cardUrl.equals("")) {
			cardImage.setTag(cardUrl);
			imageLoader.DisplayImage(cardUrl, cardImage);
		}

		// Receivers: one row to start with. The counter and the list are shared statics, so a new
		// compose screen resets them.
		Constant.ReceiverDetails.RECEIVER_COUNT = 1;
		receiverDetailsArrList.clear();
		response_send_error = false;
		receiverList = new ReceiverList(this, receiverMainLinear, addReceiver, removeReceiver, scrollView);
		View firstRow = receiverList.inflateReceiverDetails(0);
		setAddButton(false);

		// A birthday or anniversary contact, or the other person of a received card, is the
		// first receiver.
		String receiverName = "", receiverEmail = "";
		if (intent.hasExtra("bdayvalues")) {
			HashMap bdayvalues = (HashMap) intent.getSerializableExtra("bdayvalues");
			if (bdayvalues.get("name") != null) receiverName = bdayvalues.get("name").toString();
			if (bdayvalues.get("email") != null) receiverEmail = bdayvalues.get("email").toString();
		}
		receiverName = stringExtra(intent, "fcp_receivername", receiverName);
		receiverEmail = stringExtra(intent, "fcp_receiveremail", receiverEmail);
		((EditText) firstRow.findViewById(R.id.ReceiverName_Inflate)).setText(receiverName);
		((EditText) firstRow.findViewById(R.id.ReceiverEmail_Inflate)).setText(receiverEmail);

		// The sender as saved by ProfileActivity or by the last send (PreviewActivity).
		SharedPreferences pref = getApplicationContext().getSharedPreferences("com.g123", MODE_PRIVATE);
		senderName.setText(stringExtra(intent, "fcp_sendername", pref.getString("sender_name", "")));
		senderEmail.setText(stringExtra(intent, "fcp_senderemail", pref.getString("sender_email", "")));

		deliveryDate.setText(dateFormat.format(Calendar.getInstance().getTime()));
		initializeCountries();

		addReceiver.setOnClickListener(this);
		removeReceiver.setOnClickListener(this);
		calendarButton.setOnClickListener(this);
		deliveryDate.setOnClickListener(this);
		preview.setOnClickListener(this);
		// setOnClickListener makes the button clickable again; it starts disabled.
		addReceiver.setClickable(false);

		if (CommonHelper.bd != null) {
			rlviewnsend.setBackgroundDrawable(CommonHelper.bd);
		}

		new GetCardDetailsAsync().execute(cardId);
	}

	/** The extra, or fallback when it is absent or null. */
	private static String stringExtra(Intent intent, String name, String fallback) {
		String value = intent.getStringExtra(name);
		return value != null ? value : fallback;
	}

	/**
	 * The country list as CountryList defines it ("name;code"), split into Constant's name and id
	 * lists. The spinner's first entry means no country. The chosen code is what PreviewActivity
	 * posts and what its consent rules compare with CommonHelper.EUC.
	 */
	private void initializeCountries() {
		if (Constant.CountryListUtils.COUNTRY_NAMES.size() == 0) {
			for (String entry : CountryList.countryName) {
				String[] parts = entry.split(";");
				Constant.CountryListUtils.COUNTRY_NAMES.add(parts[0]);
				Constant.CountryListUtils.COUNTRY_ID.add(parts[1]);
			}
		}
		ArrayList<String> names = new ArrayList<String>();
		names.add("Select Country");
		names.addAll(Constant.CountryListUtils.COUNTRY_NAMES);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, names);
		dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(dataAdapter);

		// The country kept from an unsent card, or else the device's own.
		String code = Constant.CountryListUtils.COUNTRY_ID_SELECTED;
		if (code.equals("")) {
			code = Locale.getDefault().getCountry().toLowerCase(Locale.US);
		}
		int index = Constant.CountryListUtils.COUNTRY_ID.indexOf(code);
		countrySpinner.setSelection(index + 1);
		setCountry(index + 1);

		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setCountry(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setCountry(int position) {
		String code = position > 0 ? Constant.CountryListUtils.COUNTRY_ID.get(position - 1) : "";
		Constant.CountryListUtils.COUNTRY_ID_SELECTED = code;
		CommonHelper.SEND_TO_SOMEONEELSE_COUNTRY = code;
	}

	private void setAddButton(boolean enabled) {
		addReceiver.setBackgroundResource(enabled ? R.drawable.plus_receiver : R.drawable.plus_deselect_receiver);
		addReceiver.setClickable(enabled);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == addReceiver) {
			// The last row must hold a name and a valid email before another row is added.
			String[] last = receiverList.getLastNameAndEmail();
			if (last != null && !last[0].equals("") && !last[1].equals("")) {
				receiverDetailsArrList.add(last);
				Constant.ReceiverDetails.RECEIVER_COUNT++;
				receiverList.inflateReceiverDetails(Constant.ReceiverDetails.RECEIVER_COUNT - 1);
				setAddButton(false);
				removeReceiver.setVisibility(View.VISIBLE);
			}
		} else if (v == removeReceiver) {
			if (Constant.ReceiverDetails.RECEIVER_COUNT > 1) {
				removeLastRow();
				// The row now last was confirmed when it was added, so it leaves the list again
				// and another row may follow it.
				receiverDetailsArrList.remove(receiverDetailsArrList.size() - 1);
				setAddButton(true);
			}
		} else if (v == calendarButton || v == deliveryDate) {
			showDatePicker();
		} else if (v == preview) {
			openPreview();
		}
	}

	/** Drops the last receiver row; ReceiverList expects the counter to be lowered first. */
	private void removeLastRow() {
		Constant.ReceiverDetails.RECEIVER_COUNT--;
		receiverList.removeReceiver(Constant.ReceiverDetails.RECEIVER_COUNT);
		receiverMainLinear.removeViewAt(Constant.ReceiverDetails.RECEIVER_COUNT);
		if (Constant.ReceiverDetails.RECEIVER_COUNT == 1) {
			removeReceiver.setVisibility(View.GONE);
		}
	}

	private void showDatePicker() {
		Calendar picked = Calendar.getInstance();
		try {
			picked.setTime(dateFormat.parse(deliveryDate.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar date = Calendar.getInstance();
				date.set(year, month, dayOfMonth);
				String pickedDate = dateFormat.format(date.getTime());
				String today = dateFormat.format(Calendar.getInstance().getTime());
				// Today or a deferred date within 60 days.
				String validity = DateValidation.checkWhetherValidDate(pickedDate, today);
				if (validity.equals("previous")) {
					showToast(getResources().getString(R.string.text_previous_date_selected));
				} else if (validity.equals("exceeded")) {
					showToast(getResources().getString(R.string.text_exceeded_date_selected));
				} else {
					deliveryDate.setText(pickedDate);
				}
			}
		}, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void openPreview() {
		// ReceiverList shows its own error on the last row and returns null.
		String[] last = receiverList.getLastNameAndEmail();
		if (last == null) {
			return;
		}
		String name = senderName.getText().toString().trim();
		String email = senderEmail.getText().toString().trim();
		if (name.equals("")) {
			senderName.requestFocus();
			senderName.setError(Html.fromHtml("<font color='red'>Please provide your name.</font>"));
			return;
		}
		if (!EmailValidation.isEmailValid(email)) {
			senderEmail.requestFocus();
			senderEmail.setError(Html.fromHtml("<font color='red'>Please provide a valid email.</font>"));
			return;
		}

		if (last[0].equals("") && last[1].equals("")) {
			// An empty extra row: it is dropped and the confirmed rows are the receivers.
			removeLastRow();
			setAddButton(true);
		} else {
			receiverDetailsArrList.add(last);
		}

		String receiverNames = "", receiverEmails = "";
		for (String[] receiver : receiverDetailsArrList) {
			receiverNames += (receiverNames.equals("") ? "" : ", ") + receiver[0].trim();
			receiverEmails += (receiverEmails.equals("") ? "" : ", ") + receiver[1].trim();
		}
		String notifyValue = notify.isChecked() ? "1" : "0";
		Constant.ThanksUtils.NOTIFY = notifyValue;

		Intent intent = new Intent(ViewAndSendActivity.this, PreviewActivity.class);
		intent.putExtra("sender_name", name);
		intent.putExtra("sender_email", email);
		intent.putExtra("receiver_name", receiverNames);
		intent.putExtra("receiver_email", receiverEmails);
		intent.putExtra("delivery_date", deliveryDate.getText().toString());
		intent.putExtra("notify", notifyValue);
		intent.putExtra("card_id", cardId);
		intent.putExtra("card_url_preview", cardUrl);
		intent.putExtra("card_video_preview", cardVideoUrl);
		intent.putExtra("message", message.getText().toString());
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/** Asks for READ_CONTACTS; ReceiverList calls this when a row's contacts button finds it missing. */
	public void askPermissions() {
		requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, permission_requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == permission_requestCode) {
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equals(Manifest.permission.READ_CONTACTS)
						&& grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					// The contacts button was tapped for this; the picker opens now.
					Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(in, ReceiverList.PICK_CONTACT);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != ReceiverList.PICK_CONTACT || resultCode != RESULT_OK || data == null) {
			return;
		}
		Uri contactUri = data.getData();
		Cursor contact = getContentResolver().query(contactUri, null, null, null, null);
		if (contact == null) {
			return;
		}
		try {
			if (contact.moveToFirst()) {
				String contactId = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
				String name = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String email = "";
				Cursor emails = getContentResolver().query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
						new String[] { contactId }, null);
				if (emails != null) {
					if (emails.moveToFirst()) {
						email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					}
					emails.close();
				}
				receiverList.setReceiverNameEmail(Constant.ReceiverDetails.RECEIVER_COUNT - 1,
						name == null ? "" : name, email == null ? "" : email);
			}
		} finally {
			contact.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.logEvent("View and Send");
		if (response_send_error) {
			// The send emptied the list: the confirmed rows (all but the last) go back in.
			response_send_error = false;
			receiverDetailsArrList.clear();
			ArrayList<String[]> all = receiverList.getAll();
			for (int i = 0; i < all.size() - 1; i++) {
				receiverDetailsArrList.add(all.get(i));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonHelper.getInstance().getActivityStack().remove(this);
	}
}
