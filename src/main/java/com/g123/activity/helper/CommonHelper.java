package com.g123.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.g123.R;
import com.g123.activity.HomeActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Process-wide state shared between the screens: the lists the splash downloads, the activity
 * stack, the share payload, the access token, the purchase status, the click latches and the
 * reminder defaults. Values live only as long as the process and are not synchronized, except the
 * access token.
 */
public class CommonHelper {

	private static CommonHelper instance;

	/** Screens opened on top of the tabs, oldest first; the logo/home taps finish them all. */
	private ArrayList<Activity> activityStack = new ArrayList<Activity>();

	// Preferences file and keys of the purchase status, written by InAppCheckQuery and
	// InAppBillingActivity.
	public static final String PREFS_NAME = "com.g123";
	public static final String PURCHASE_3_MONTHS = "PURCHASE_3_MONTHS";
	public static final String PURCHASE_12_MONTHS = "PURCHASE_12_MONTHS";
	// Key under which the push registration id is kept once the server has accepted it.
	public static final String REGID_CREATED_STATUS = "REGID_CREATED_STATUS";

	// Lists downloaded by the splash (and refreshed by CardSubcategoriesActivity).
	private static ArrayList<GetCategoriesDataClass> arrayListgetCategoriesDataClasses = new ArrayList<GetCategoriesDataClass>();
	private static ArrayList<HashMap<String, String>> arrayListOcassionsMantleDetails = new ArrayList<HashMap<String, String>>();
	private static ArrayList<HashMap<String, String>> arrayListHolidayMantleDetails = new ArrayList<HashMap<String, String>>();
	public static ArrayList<GetExtraDataClass> arrlistgetExtra = new ArrayList<GetExtraDataClass>();
	private static ArrayList<GetCardDetailsDataClass> cardDetails = new ArrayList<GetCardDetailsDataClass>();
	// The rows the Birthdays tab shows (section rows and contact rows, see LazyAdapter).
	private static ArrayList<HashMap<String, Object>> shownContacts = new ArrayList<HashMap<String, Object>>();

	/** The API access token; "" makes getAcesssTokenforApiCalls fetch a new one. */
	public static String access_token = "";

	// One-shot click latches, re-armed by the maintainClickableState methods.
	public static boolean imglogoClick = true;
	public static boolean categoryClick = true;
	private static final int CLICK_REARM_DELAY = 500;

	// Open flags of the left and right sliding menus.
	public static boolean menuOut = false;
	public static boolean menuOutRight = false;

	// Current share payload.
	public static String shareText = "";
	public static String shareUrl = "";
	public static String shareImage = "";
	public static String shareName = "";
	public static String card_desc_fb = "";

	// Alarm request codes; AlarmManagerBroadcastReceiver maps exactly these to its reminder types.
	public static final int additional_notification_reqqcode = 22;
	public static final int before_notification_reqqcode = 33;
	public static final int bday_before_notification_reqqcode = 66;
	public static final int aniv_before_notification_reqqcode = 77;

	// Default reminder times, "hh:mm AM" (split on " " and then ":" by the readers).
	public static String default_time = "09:00 AM";
	public static String default_additional_time = "09:00 AM";
	public static String event_before_evnt_time = "09:00 AM";
	public static String bday_before_evnt_time = "09:00 AM";
	public static String aniv_before_evnt_time = "09:00 AM";

	// Time last picked for the birthday and anniversary reminders, 24-hour.
	public static int bday_selected_hour;
	public static int bday_selected_min;
	public static int anniv_selected_hour;
	public static int anniv_selected_min;

	/** Default of the "push_notification" preference. */
	public static boolean push_notification_status = true;

	/** Key of the app's Flurry project; none is configured in this tree. */
	public static String Flurry_API_KEY = "";

	// Lower-case CountryList codes whose senders must also agree to the notification email (EU,
	// the UK and Canada).
	public static String[] EUC = { "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr",
			"de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk",
			"si", "es", "se", "gb", "uk", "eu.int", "ca" };
	// Names of the one-off categories, for which no next-year reminder is offered.
	public static String[] REMINDER_EXCLUDED_CATEGORIES = { "Thank You", "Get Well", "Congratulations",
			"Sympathy" };
	// Country of the receiver when the card goes to someone else; compared lower-cased with EUC.
	public static String SEND_TO_SOMEONEELSE_COUNTRY = "";
	// Name of the category the card being sent belongs to.
	public static String catname = "";

	public static HomeActivity home_act;
	/** Screen background shared by the card screens; null leaves the layout's own. */
	public static Drawable bd;
	/** Tag of the last tapped calendar cell. */
	public static String grid_selected_cell_tag = "";
	public static boolean coming_from_edit = false;
	public static boolean comingFromSplash = false;
	public static boolean calledFromSplash = false;
	public static int LAST_CATEGORY = -1;

	public static String facebookShareFail = "Sorry, the ecard could not be shared on Facebook.";
	public static String facebookShareSuccess = "The ecard has been shared on your Facebook wall.";
	public static String facebookFriendTimeLineShareSuccess = "The ecard has been shared on %s's timeline.";

	private CommonHelper() {
	}

	public static synchronized CommonHelper getInstance() {
		if (instance == null) {
			instance = new CommonHelper();
		}
		return instance;
	}

	public ArrayList<Activity> getActivityStack() {
		return activityStack;
	}

	public void addToActivityStack(Activity activity) {
		activityStack.add(activity);
	}

	public static ArrayList<GetCategoriesDataClass> getArrayListgetCategoriesDataClasses() {
		return arrayListgetCategoriesDataClasses;
	}

	public static void setArrayListgetCategoriesDataClasses(
			ArrayList<GetCategoriesDataClass> arrayList) {
		arrayListgetCategoriesDataClasses = arrayList;
	}

	public static ArrayList<HashMap<String, String>> getArrayListOcassionsMantleDetails() {
		return arrayListOcassionsMantleDetails;
	}

	public static void setArrayListOcassionsMantleDetails(
			ArrayList<HashMap<String, String>> arrayList) {
		arrayListOcassionsMantleDetails = arrayList;
	}

	public static ArrayList<HashMap<String, String>> getArrayListHolidayMantleDetails() {
		return arrayListHolidayMantleDetails;
	}

	public static void setArrayListHolidayMantleDetails(
			ArrayList<HashMap<String, String>> arrayList) {
		arrayListHolidayMantleDetails = arrayList;
	}

	public static void setArrlistgetExtra(ArrayList<GetExtraDataClass> arrayList) {
		arrlistgetExtra = arrayList;
	}

	public static ArrayList<GetCardDetailsDataClass> getCardDetails() {
		return cardDetails;
	}

	public static void setCardDetails(ArrayList<GetCardDetailsDataClass> arrayList) {
		cardDetails = arrayList;
	}

	public static ArrayList<HashMap<String, Object>> returnShownContacts() {
		return shownContacts;
	}

	public static void setShownContacts(ArrayList<HashMap<String, Object>> contacts) {
		shownContacts = contacts;
	}

	/**
	 * Returns the cached token, or fetches one from ACCESS_TOKEN_URL when none is kept. Blocking,
	 * so call it off the main thread. On failure it returns "" and the next call tries again.
	 */
	public static synchronized String getAcesssTokenforApiCalls() {
		if (access_token == null || access_token.equals("")) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpGet httpGet = new HttpGet();
				httpGet.setURI(new URI(URLStoregeClass.ACCESS_TOKEN_URL));
				httpGet.addHeader("user-agent", "Android-User-Agent");
				HttpResponse response = httpClient.execute(httpGet);
				InputStream in = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8000);
				StringBuffer sb = new StringBuffer("");
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				access_token = new JSONObject(sb.toString()).getString("access_token");
			} catch (Exception e) {
				Log.e("Error: ", "access token: " + e.getMessage());
				access_token = "";
			}
		}
		return access_token;
	}

	public static boolean return3MonthsPurchaseStatus(Context context) {
		return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(PURCHASE_3_MONTHS, false);
	}

	public static boolean return12MonthsPurchaseStatus(Context context) {
		return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(PURCHASE_12_MONTHS, false);
	}

	public static void maintainClickableStateForImagelogoclick() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				imglogoClick = true;
			}
		}, CLICK_REARM_DELAY);
	}

	public static void maintainClickableStateForCategoryClick() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				categoryClick = true;
			}
		}, CLICK_REARM_DELAY);
	}

	/** The permissions asked when a Facebook session is opened for publishing. */
	public static List<String> getPermissions() {
		return Arrays.asList("publish_actions");
	}

	/**
	 * Posts the current share payload to the user's own Facebook wall through the feed dialog,
	 * opening a session first when none is open.
	 */
	public void postToWallNew(final Activity activity) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			publishFeedDialog(activity);
		} else {
			Session.OpenRequest op = new Session.OpenRequest(activity);
			op.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			op.setCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session != null && session.isOpened()) {
						publishFeedDialog(activity);
					} else if (exception != null) {
						Toast.makeText(activity, facebookShareFail, Toast.LENGTH_LONG).show();
					}
				}
			});
			op.setPermissions(getPermissions());
			session = new Session.Builder(activity).build();
			Session.setActiveSession(session);
			session.openForPublish(op);
		}
	}

	private void publishFeedDialog(final Activity activity) {
		Bundle params = new Bundle();
		params.putString("name", shareName);
		params.putString("caption", card_desc_fb);
		params.putString("description", shareText);
		params.putString("link", shareUrl);
		params.putString("picture", shareImage);
		new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// A missing post_id with no error means the dialog closed without posting.
						if (error == null && values.getString("post_id") != null) {
							Toast.makeText(activity, facebookShareSuccess, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(activity, facebookShareFail, Toast.LENGTH_LONG).show();
						}
					}
				}).build().show();
	}

	/** Plays the app's notification sound as page-turn feedback and releases the player after. */
	public void playPageTurnAudio(Context context) {
		MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.notification_sound);
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}

	/**
	 * Keeps the push registration id the server accepted, under the given key or, when it is "",
	 * under REGID_CREATED_STATUS.
	 */
	public void storeRegidCreatedStatusIntoPreference(Context context, String key, String regId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
		editor.putString(key.equals("") ? REGID_CREATED_STATUS : key, regId);
		editor.commit();
	}
}
