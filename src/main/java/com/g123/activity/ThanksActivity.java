/*
 * Runs after a card is sent. initialize, the BaseActivity hook, inflates the layout into
 * llbasemiddle, closes any open compose screen, reads the sent card's extras and starts
 * GetLatestEventsAsync. addEventRows then turns the downloaded events into
 * ThanksDynamicViewAdapter rows. The rows reach back through StartCalender for date picking and
 * Wish Now, and through the public send methods for shares. Each network step is an AsyncTask that
 * shows customDialogProgress before it runs and dismisses it afterwards. State is shared through
 * statics: Constant's date fields and API_DATE feed the adapter and the date checks, and
 * CommonHelper's share fields feed the friends list.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.EventsDataClass;
import com.g123.activity.helper.GetCardDetailsDataClass;
import com.g123.activity.helper.GetCardSendDetailsDataClass;
import com.g123.activity.helper.ImageLoader;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.activity.helper.URLStoregeClass;
import com.g123.adapter.ThanksDynamicViewAdapter;
import com.g123.util.Constant;
import com.g123.util.DateValidation;
import com.g123.webservice.ConnectionForPostData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shown after a card was sent: the server's confirmation, the sent card (opened in
 * ViewEcardActivity), and the upcoming events' cards, one ThanksDynamicViewAdapter row each. A row
 * can be scheduled and sent to the same receivers (Wish Now), or shared by SMS, Messenger,
 * WhatsApp, Telegram, LinkedIn, Facebook or another app (MoreActivity).
 */
public class ThanksActivity extends BaseActivity {

	/** The screen's scroll view; the rows' message fields hold off its scrolling while touched. */
	public static ScrollView mScrollView;

	RelativeLayout rlthanks;
	LinearLayout eventsContainer;
	TextView displayMsg, eventsHeader;
	ImageView cardImage;
	Button viewEcard;
	Dialog customDialogProgress;
	/**
	 * A single callback object handed to every adapter, created in initialize before the events
	 * are fetched.
	 */
	StartCalender startCalender;

	/**
	 * Every extra is read through stringExtra, so these are "" rather than null, and the equals
	 * checks below cannot throw.
	 */
	String cardUrl = "";
	String senderName = "";
	String senderEmail = "";
	String receiverName = "";
	String receiverEmail = "";
	String sendType = "";
	/**
	 * Passed through unchanged from the incoming intent into the Wish Now post.
	 */
	String ne = "", re = "", nl = "", tou = "";

	/**
	 * ENGLISH locale keeps the digits ASCII, matching the yyyy-MM-dd strings that are compared
	 * with Constant.API_DATE and sent to the server.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	/**
	 * The rows' calendar and Wish Now: the adapter hands over the row's date fields and, for Wish
	 * Now, the row's card, message and date.
	 */
	public class StartCalender implements ThanksDynamicViewAdapter.GetClickedEditText,
			ThanksDynamicViewAdapter.SendWishNow {

		@Override
		public void getClickedEdit(final EditText dateEdit, final EditText dateShowEdit) {
			Calendar current = Calendar.getInstance();
			try {
				// If the field is empty or unparseable, the exception is only printed and the
				// picker opens on the current day.
				current.setTime(dateFormat.parse(dateEdit.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			new DatePickerDialog(ThanksActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					Calendar date = Calendar.getInstance();
					// DatePickerDialog and Calendar both use zero-based months, so the picked
					// month passes through unchanged.
					date.set(year, month, dayOfMonth);
					String pickedDate = dateFormat.format(date.getTime());
					String validity = DateValidation.checkWhetherValidDate(pickedDate, Constant.API_DATE);
					// DateValidation returns "previous" or "exceeded" for a rejected date. Any
					// other result is accepted, and only then are both fields updated.
					if (validity.equals("previous")) {
						showToast(getResources().getString(R.string.text_previous_date_selected));
					} else if (validity.equals("exceeded")) {
						showToast(getResources().getString(R.string.text_exceeded_date_selected));
					} else {
						dateEdit.setText(pickedDate);
						// API_DATE was set to today in addEventRows before any row existed.
						// Picking today therefore shows "Today" while the hidden field keeps the
						// yyyy-MM-dd form.
						dateShowEdit.setText(pickedDate.equals(Constant.API_DATE) ? "Today" : pickedDate);
					}
				}
			}, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)).show();
		}

		/** Sends the row's card to the receivers of the card just sent, from the same sender. */
		@Override
		public void sendDetails(String receiverName, String receiverEmail, String message,
				String deliverydate, String cardid) {
			// The order of the varargs matters: WishNowAsync reads params[0] as the card id, [1]
			// as the delivery date and [2] as the message. The receivers come from
			// ViewAndSendActivity.receiverDetailsArrList_thanks, not from this method's name and
			// email.
			new WishNowAsync().execute(cardid, deliverydate, message);
		}
	}

	private class GetLatestEventsAsync extends AsyncTask<Void, Void, ArrayList<EventsDataClass>> {

		@Override
		protected ArrayList<EventsDataClass> doInBackground(Void... params) {
			try {
				// AsyncTask reuses pool threads, and a second prepare on a thread that already has
				// a looper throws. The catch keeps that from stopping the download.
				Looper.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String json = new NetworkCalls(ThanksActivity.this).downloadJsonFromUrl(
					URLStoregeClass.GET_LATEST_EVENTS);
			// Runs on the main thread after the download, so the rows are built there.
			return new JsonParser().parseEventData(json);
		}

		@Override
		protected void onPostExecute(ArrayList<EventsDataClass> events) {
			super.onPostExecute(events);
			addEventRows(events);
		}
	}

	private class WishNowAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any exception becomes an empty response, which onPostExecute reports as having
				// no network.
				return ConnectionForPostData.postJson(params[0], params[1], Constant.ThanksUtils.NOTIFY,
						CommonHelper.SEND_TO_SOMEONEELSE_COUNTRY, senderName, senderEmail, params[2],
						ViewAndSendActivity.receiverDetailsArrList_thanks, ne, re, nl, tou,
						URLStoregeClass.GETCARD_THANKS_URL);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			customDialogProgress.dismiss();
			// The flag is cleared whatever the outcome, once the post has returned.
			Constant.ThanksUtils.WISH_NOW = false;
			ArrayList<GetCardSendDetailsDataClass> result = JsonParser.parseGetCardSendDetailsJson(response);
			// An empty parse result means there was no usable reply. When the reply's Error field
			// is "Yes", its message is shown as an error toast. Otherwise it is shown as a success
			// toast.
			if (result.size() == 0) {
				showToast(getResources().getString(R.string.text_no_network_available));
			} else if (result.get(0).getError().equalsIgnoreCase("Yes")) {
				showToast(result.get(0).getDisplay_message());
			} else {
				showToastGreen(result.get(0).getDisplay_message());
			}
		}
	}

	/**
	 * Shares one row's card: its details give the link (shareurl) and the names, then via picks
	 * the target.
	 */
	private class ShareCardAsync extends AsyncTask<String, Void, ArrayList<GetCardDetailsDataClass>> {

		/**
		 * The share target key, such as "send_sms" or "send_fb", which picks the branch in
		 * onPostExecute.
		 */
		String via;
		/**
		 * The row's raw description, decoded only when the share text is built.
		 */
		String cardDesc;

		ShareCardAsync(String via, String cardDesc) {
			this.via = via;
			this.cardDesc = cardDesc;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ArrayList<GetCardDetailsDataClass> doInBackground(String... params) {
			try {
				Looper.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String json = new NetworkCalls(ThanksActivity.this).downloadJsonFromUrl(
					URLStoregeClass.GETCARD_DETAILS_URL + "&cardid=" + params[0]);
			return JsonParser.parseGetCardDetailsJson(json);
		}

		@Override
		protected void onPostExecute(ArrayList<GetCardDetailsDataClass> result) {
			super.onPostExecute(result);
			customDialogProgress.dismiss();
			// "NA" as the share URL is treated like a missing reply, so no share screen opens
			// without a link.
			if (result.size() == 0 || result.get(0).getShareurl().equals("NA")) {
				showToast(getResources().getString(R.string.text_no_network_available));
				return;
			}
			GetCardDetailsDataClass details = result.get(0);
			String shareUrl = details.getShareurl();
			// The same re-decode as the row's description.
			String desc = HomeActivity.decode(cardDesc);
			// The shared text is the description without markup, then a newline, then the link.
			// For example, "Happy day" becomes "Happy day\n" followed by the share URL.
			String text = Html.fromHtml(desc).toString() + "\n" + shareUrl;

			if (via.equals("send_sms")) {
				try {
					// smsto: with no number opens the messaging app for the user to pick a
					// recipient, with the body prefilled.
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					sms.putExtra("sms_body", text);
					startActivity(sms);
				} catch (ActivityNotFoundException e) {
					showToast("No application found to send SMS.");
				}
			} else if (via.equals("send_messenger")) {
				shareToApp("com.facebook.orca", text);
			} else if (via.equals("send_whatsapp")) {
				shareToApp("com.whatsapp", text);
			} else if (via.equals("send_telegram")) {
				shareToApp("org.telegram.messenger", text);
			} else if (via.equals("send_linkedin")) {
				shareToApp("com.linkedin.android", text);
			} else if (via.equals("send_more")) {
				Intent more = new Intent(ThanksActivity.this, MoreActivity.class);
				// A category of "NA" is passed on as an empty name.
				more.putExtra("Cat_name", details.getCategoryname().equals("NA") ? "" : details.getCategoryname());
				more.putExtra("Shareurl", shareUrl);
				startActivity(more);
			} else if (via.equals("send_fb")) {
				// The friends list posts the share fields to the friend the user taps.
				CommonHelper.shareName = details.getCardtitle();
				CommonHelper.shareText = details.getSharetext();
				CommonHelper.shareUrl = shareUrl;
				CommonHelper.shareImage = details.getShareimgurl();
				startActivity(new Intent(ThanksActivity.this, FacebookFriendsList.class));
			}
		}
	}

	@Override
	public void initialize() {
		rlthanks = (RelativeLayout) inflater.inflate(R.layout.activity_thanks, null);
		llbasemiddle.addView(rlthanks);
		((TextView) findViewById(R.id.header_txt)).setText("Thank You");

		CommonHelper commonHelper = CommonHelper.getInstance();
		// The card is sent: its compose screen closes, so back returns to where the card was chosen.
		for (int i = commonHelper.getActivityStack().size() - 1; i >= 0; i--) {
			Activity activity = commonHelper.getActivityStack().get(i);
			if (activity instanceof ViewAndSendActivity) {
				commonHelper.getActivityStack().remove(i);
				activity.finish();
			}
		}
		// Registered here and removed again in onDestroy.
		commonHelper.addToActivityStack(this);

		Intent intent = getIntent();
		cardUrl = stringExtra(intent, "cardUrl");
		senderName = stringExtra(intent, "senderNameForThanks");
		senderEmail = stringExtra(intent, "senderEmailForThanks");
		receiverName = stringExtra(intent, "receiverNameForThanks");
		receiverEmail = stringExtra(intent, "receiverEmailForThanks");
		sendType = stringExtra(intent, "send_type");
		ne = stringExtra(intent, "ne");
		re = stringExtra(intent, "re");
		nl = stringExtra(intent, "nl");
		tou = stringExtra(intent, "tou");

		mScrollView = (ScrollView) rlthanks.findViewById(R.id.ScrollView_ThanksScreen);
		eventsContainer = (LinearLayout) rlthanks.findViewById(R.id.Events_ThanksScreen);
		eventsHeader = (TextView) rlthanks.findViewById(R.id.EventsHeader_ThanksScreen);
		cardImage = (ImageView) rlthanks.findViewById(R.id.CardImg_ThanksScreen);
		displayMsg = (TextView) rlthanks.findViewById(R.id.DisplayMsg_ThanksScreen);
		viewEcard = (Button) rlthanks.findViewById(R.id.ViewEcard_ThanksScreen);

		displayMsg.setText(stringExtra(intent, "DisplayMsg"));
		String cardImgUrl = stringExtra(intent, "cardImgUrlForThanks");
		// The image loads only when a URL was passed. The tag is set to the same URL before
		// DisplayImage.
		if (!cardImgUrl.equals("")) {
			cardImage.setTag(cardImgUrl);
			new ImageLoader(getApplicationContext()).DisplayImage(cardImgUrl, cardImage);
		}
		// With no card link, or "NA", the View eCard button is hidden, so onClick never opens an
		// empty page.
		if (cardUrl.equals("") || cardUrl.equals("NA")) {
			viewEcard.setVisibility(View.GONE);
		}
		viewEcard.setOnClickListener(this);

		if (CommonHelper.bd != null) {
			// Reuses the shared background drawable when one has been set in CommonHelper.
			rlthanks.setBackgroundDrawable(CommonHelper.bd);
		}

		startCalender = new StartCalender();
		new GetLatestEventsAsync().execute();
	}

	private static String stringExtra(Intent intent, String name) {
		// Maps a missing extra to "" so that callers can compare without null checks.
		String value = intent.getStringExtra(name);
		return value != null ? value : "";
	}

	/**
	 * One group of rows per event, a row per card (five at most: the adapter has five dots and
	 * dates). A row's date starts at the event's send date when that is a valid delivery date
	 * (today up to 60 days ahead), else today.
	 */
	private void addEventRows(ArrayList<EventsDataClass> events) {
		// Today is computed once per batch and written to API_DATE, which the date picker and
		// DateValidation compare against.
		String today = dateFormat.format(Calendar.getInstance().getTime());
		Constant.API_DATE = today;
		for (int row = 0; row < events.size(); row++) {
			EventsDataClass event = events.get(row);
			// Events with no cards add nothing, so the header becomes visible only if at least one
			// event has cards.
			if (event.getArrayList() == null || event.getArrayList().size() == 0) {
				continue;
			}
			String startDate = today;
			try {
				// Only a "valid" send date replaces today. For example, a send date already in the
				// past fails the check, and the rows start at today.
				if (DateValidation.checkWhetherValidDate(event.getSenddatestart(), today).equals("valid")) {
					startDate = event.getSenddatestart();
				}
			} catch (Exception e) {
				// an unreadable send date keeps today
				e.printStackTrace();
			}
			// The adapter reads each row's date from these when it builds the row.
			Constant.dateOne = startDate;
			Constant.dateTwo = startDate;
			Constant.dateThree = startDate;
			Constant.dateFour = startDate;
			Constant.dateFive = startDate;
			ThanksDynamicViewAdapter adapter = new ThanksDynamicViewAdapter(this, event.getArrayList(),
					event.getSenddatestart(), event.getEventid(), event.getEventtitle(),
					event.getSenddateend(), receiverName, receiverEmail, today, row, startCalender,
					startDate, sendType);
			// At most five rows per event, since the adapter has only five date slots (dateOne to
			// dateFive).
			for (int i = 0; i < Math.min(adapter.getCount(), 5); i++) {
				eventsContainer.addView(adapter.getView(i, null, eventsContainer));
			}
			eventsHeader.setVisibility(View.VISIBLE);
		}
	}

	private void showProgress() {
		// A new non-cancelable dialog is created on each call and kept in the shared field that
		// the tasks' onPostExecute dismisses.
		customDialogProgress = new Dialog(ThanksActivity.this, R.style.DialogTheme);
		customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
		customDialogProgress.setCancelable(false);
		customDialogProgress.show();
	}

	/** Sends the text to the app when it is installed, else opens the app's store page. */
	private void shareToApp(String packageName, String text) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, which
			// sends control to the store branch.
			getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			try {
				// The market: scheme is tried first. If no app handles it, the web store page
				// opens instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			}
			// Returns so that no send intent is fired at an app that is not installed.
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		// setPackage limits the text share to that one app rather than showing a chooser.
		send.setPackage(packageName);
		startActivity(send);
	}

	/** SMS, Messenger, WhatsApp and Telegram (via "send_sms", "send_messenger", ...). */
	public void sendSMS(String cardId, String cardDesc, String via) {
		// Each share method logs its own event name and then runs the same ShareCardAsync with the
		// given via.
		FlurryAgent.logEvent("Thank you page Tap " + via);
		new ShareCardAsync(via, cardDesc).execute(cardId);
	}

	public void sendFB(String cardId) {
		FlurryAgent.logEvent("Thank you page Tap send_fb");
		// The Facebook path takes its description from CommonHelper.card_desc_fb rather than from
		// a parameter.
		new ShareCardAsync("send_fb", CommonHelper.card_desc_fb).execute(cardId);
	}

	public void sendLinkedIn(String cardId, String cardDesc, String via) {
		FlurryAgent.logEvent("Thank you page Tap " + via);
		new ShareCardAsync(via, cardDesc).execute(cardId);
	}

	public void sendMore(String cardId, String cardDesc, String via) {
		FlurryAgent.logEvent("Thank you page Tap " + via);
		new ShareCardAsync(via, cardDesc).execute(cardId);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own buttons first. Only the View eCard button is handled
		// here.
		super.onClick(v);
		if (v == viewEcard) {
			Intent view = new Intent(ThanksActivity.this, ViewEcardActivity.class);
			view.putExtra("cardUrl_ViewCardScreen", cardUrl);
			startActivity(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.logEvent("Thank you page");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this screen from the shared activity stack that initialize added it to.
		CommonHelper.getInstance().getActivityStack().remove(this);
	}
}
