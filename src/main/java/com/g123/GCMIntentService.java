/*
 * Turns GCM callbacks into server calls and user notifications. A new registration ID is sent to
 * the server from a background task. Each push copies its extras into instance fields and
 * re-decodes the text. If the user allows pushes, a notification is posted straight away, or after
 * a main-thread handler and a download task have fetched its picture. Every push that carries a
 * message is also reported, with all its extras, to a debug endpoint via an HTTP GET that attaches
 * an access token and retries once on an expired-token reply. The download task reads the fields
 * and saved_context when it finishes, so they hold the push being handled.
 */
package com.g123;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.g123.activity.CategoryActivityNew;
import com.g123.activity.HomeActivity;
import com.g123.activity.ViewAndSendActivity;
import com.g123.activity.WebViewActivity;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.NetworkCalls;
import com.g123.db.DBAdapter;
import com.g123.util.ImgUtils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GCMIntentService extends GCMBaseIntentService
{

	private static final String TAG = "GCMIntentService";
	/**
	 * Holds the registration task while it runs; its onPostExecute sets this back to null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Holds the push-report task while it runs; it is cleared the same way when the task finishes.
	 */
	AsyncTask<Void, Void, Void> mPushReceiverTask;
	DBAdapter db;
	/**
	 * These are emptied at each push and then take the keys that it carries.
	 */
	String message = "", categoryId = "", categoryname = "", notititle = "", image_url = "", target_type = "", target = "", card_no = "";
	/**
	 * Kept so that DownloadImage.onPostExecute, which has no context of its own, can build the
	 * notification once the picture arrives.
	 */
	Context saved_context;

	public GCMIntentService()
	{
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// The static HomeActivity held by CommonHelper is used instead of the callback's context,
		// so NetworkCalls receives that activity.
		HomeActivity myActivity = CommonHelper.home_act;

		initDeviceRegistrationForGCM(myActivity, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		Log.i(TAG, "Device unregistered");
		// Only logs in both cases; no server call is made on unregistration.
		if (!GCMRegistrar.isRegisteredOnServer(context))
		{
			Log.i(TAG, "Ignoring unregister callback");
		}

	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Log.i(TAG, "Received message");
		// getExtras() is read without a null check, so the intent must carry extras; message is
		// null when the push has no "message" key.
		message = intent.getExtras().getString("message");
		saved_context = context;
		// Reset so that a key missing from this push does not keep its value from the previous
		// push.
		categoryId = categoryname = notititle = image_url = target_type = target = card_no = "";
		if (intent.getExtras().containsKey("categoryid"))
			categoryId = intent.getExtras().getString("categoryid");
		if (intent.getExtras().containsKey("categoryname"))
			categoryname = intent.getExtras().getString("categoryname");
		if (intent.getExtras().containsKey("title"))
			notititle = intent.getExtras().getString("title");
		if (intent.getExtras().containsKey("image_url"))
			image_url = intent.getExtras().getString("image_url");
		if (intent.getExtras().containsKey("target_type"))
			target_type = intent.getExtras().getString("target_type");
		if (intent.getExtras().containsKey("target"))
			target = intent.getExtras().getString("target");
		if (intent.getExtras().containsKey("cardno"))
			card_no = intent.getExtras().getString("cardno");

		// When message is null, nothing is decoded, shown or reported.
		if (message != null)
		{
			try
			{
				// Each char is taken as one ISO-8859-1 byte and the bytes are decoded as UTF-8;
				// for example "Ã©" (0xC3, 0xA9) becomes "é".
				message = new String(message.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e)
			{

				e.printStackTrace();
			}

			try
			{
				categoryname = new String(categoryname.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e)
			{

				e.printStackTrace();
			}

			try
			{
				notititle = new String(notititle.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e)
			{

				e.printStackTrace();
			}


			SharedPreferences wPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			// The saved preference wins; CommonHelper's value is used only when it was never
			// saved. If it is false, no notification is posted, but the push is still reported
			// below.
			Boolean push_noti_status = wPrefs.getBoolean("push_notification", CommonHelper.push_notification_status);
			if (push_noti_status)
			{
				// extrabarhandler was created with the service on the main thread, so the image
				// download is started from there. The notification is then built in
				// DownloadImage.onPostExecute rather than here.
				if (image_url != null && !image_url.equals(""))
				{
					Message message_obj = extrabarhandler.obtainMessage();
					String[] messageString = new String[1];
					messageString[0] = image_url;
					message_obj.obj = messageString;
					extrabarhandler.sendMessage(message_obj);
				} else
				{

					// With no picture, big_image is null and the expanded view keeps its image
					// slot unset.
					generateNotification(context, message, categoryId, notititle, image_url, target_type, target, null);
				}
			}
		}
		/*
		 * Pushing Notification data to ther server from here
		 */

		if (message != null)
		{
			try
			{

				// The ID reported to the server alongside the push contents.
				final String regId = GCMRegistrar.getRegistrationId(this);

				Bundle bundle = intent.getExtras();
				StringBuilder sb = new StringBuilder("");
				if (bundle != null)
				{
					for (String key : bundle.keySet())
					{
						Object value = bundle.get(key);
						// Each extra adds "key :: value  ; "; for example message=Hi then title=X
						// gives "message :: Hi  ; title :: X  ; ". A null value throws, and the
						// empty catch below drops the whole report.
						sb.append(String.format("%s :: %s ", key, value.toString()) + " ; ");
						Log.d(TAG, String.format("%s :: %s ", key, value.toString()));
					}

				}
				// Encoded once here so the text can sit inside the query string built in
				// pushReceiveToUserServerregistration.
				String debug_data = URLEncoder.encode(sb.toString());

				pushReceiveToUserServerregistration(regId, debug_data);

			} catch (Exception exception)
			{

			}
		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId)
	{
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private void generateNotification(Context context, String message, String id, String notititle, String image_url, String target_type, String target, Bitmap big_image)
	{
		// Both dates stored with the event use this day-only format.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		db = new DBAdapter(context);

		Bitmap icon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti);
		// An empty title falls back to the category name, which may itself be empty.
		String title = notititle.equals("") ? categoryname : notititle;
		final Intent notificationIntent;

		// The channel ID must match the channel created before notify on Android O and later.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "MYCHANNEL").setAutoCancel(true).setContentTitle(Html.fromHtml(title)).setSmallIcon(R.drawable.appicon_noti)
				.setContentText(Html.fromHtml(message)).setTicker(Html.fromHtml(title));

		// current date / time
		Calendar calendar_now = Calendar.getInstance();
		// Builds a 12-hour time with a two-digit minute; at 15:07, HOUR is 3 and MINUTE 7, giving
		// "3:07 PM".
		String cur_time = (calendar_now.get(Calendar.HOUR) + ":" + (calendar_now.get(Calendar.MINUTE) < 10 ? "0" + calendar_now.get(Calendar.MINUTE) : calendar_now.get(Calendar.MINUTE) + "")
				+ (calendar_now.get(Calendar.AM_PM) == Calendar.PM ? " PM" : " AM"));

		// Expanded layout; only this one gets the downloaded picture.
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notify_layout);
		contentView.setImageViewBitmap(R.id.customimage, icon1);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.description, Html.fromHtml(message));
		contentView.setImageViewResource(R.id.iconimage, R.drawable.appicon_noti);
		contentView.setTextViewText(R.id.time, cur_time);

		if (big_image != null)
			contentView.setImageViewBitmap(R.id.imageView1, big_image);

		// Collapsed layout with the same icon, text and time but no picture.
		RemoteViews contentView_base = new RemoteViews(context.getPackageName(), R.layout.custom_notify_base_layout);
		contentView_base.setImageViewBitmap(R.id.customimage, icon1);
		contentView_base.setTextViewText(R.id.title, title);
		contentView_base.setTextViewText(R.id.description, Html.fromHtml(message));
		contentView_base.setImageViewResource(R.id.iconimage, R.drawable.appicon_noti);
		contentView_base.setTextViewText(R.id.time, cur_time);

		// URL pushes are not stored; all other pushes are saved with today's date in both date
		// columns.
		if (!target_type.equals("URL"))
		{
			db.open();
			// A card number counts only if it is not "", "null" or "0"; otherwise an empty one is
			// stored.
			if (card_no.equals("") == false && card_no.equals("null") == false && card_no.equals("0") == false)
				db.insertEventNotification(id, categoryname, message, sf.format(new Date()), sf.format(new Date()), card_no);
			else
				db.insertEventNotification(id, categoryname, message, sf.format(new Date()), sf.format(new Date()), "");
			db.close();
		}

		// Routing order: a valid card opens ViewAndSendActivity, even for a URL push. Otherwise a
		// non-URL push opens the category screen, and a URL push opens target in WebViewActivity.
		if (card_no.equals("") == false && card_no.equals("null") == false && card_no.equals("0") == false)
		{
			notificationIntent = new Intent(context, ViewAndSendActivity.class);
			notificationIntent.putExtra("cardId", card_no);
			notificationIntent.putExtra("Cat_name", categoryname);
		} else if (!target_type.equals("URL"))
		{
			notificationIntent = new Intent(context, CategoryActivityNew.class);
			notificationIntent.putExtra("message", message);
			notificationIntent.putExtra("CALLEDFROMNOTIFICATION", id);
			// The pushed category ID is passed both as the category and as the from-notification
			// marker.
			notificationIntent.putExtra("CategoryId", id);
			notificationIntent.putExtra("URL", "https://www.greetings-app.example/mobile_api/get_sub_categories?devicetype=android");
			notificationIntent.putExtra("SEARCH", false);
			notificationIntent.putExtra("MENU_OPTION", false);
			notificationIntent.putExtra("CATEGORY_NAME", categoryname);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else
		{
			notificationIntent = new Intent(context, WebViewActivity.class);
			notificationIntent.putExtra("LOAD_URL", target);
			notificationIntent.putExtra("LOAD_URL_FOR", title);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// A different request code per notification keeps PendingIntents from being merged and
		// sharing extras. The cast keeps only the low 32 bits of the millisecond time.
		int requestcount = (int) System.currentTimeMillis(); // time-based request code
		PendingIntent intent = PendingIntent.getActivity(context, requestcount, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		mBuilder.setContentIntent(intent);
		Notification notification = mBuilder.build();

		// The custom views replace the builder's standard layouts: the base view when collapsed,
		// contentView when expanded.
		notification.contentView = contentView_base;

		notification.bigContentView = contentView;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel the reminders use (AlarmManagerBroadcastReceiver creates it the same way).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notificationManager.createNotificationChannel(new NotificationChannel("MYCHANNEL", "name", NotificationManager.IMPORTANCE_LOW));
		long currentTimeStamp = System.currentTimeMillis();
		// Note: keep int constant for each notification if you want the new one
		// to replace last notification.
		notificationManager.notify(1, notification);

	}

	/**
	 * Sends the registration ID through NetworkCalls on a background thread. Any exception while
	 * creating or starting the task is swallowed.
	 */
	public void initDeviceRegistrationForGCM(final Activity activity, String regID)
	{
		try
		{
			final String tempRegiD = regID;

			mRegisterTask = new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					NetworkCalls nc1 = new NetworkCalls(activity);
					nc1.sendGCMRegistrationInfo(activity, "", tempRegiD);
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					mRegisterTask = null;
				}
			};

			// execute AsyncTask
			mRegisterTask.execute(null, null, null);
		} catch (Exception exception)
		{

		}
	}

	/*
	 * Reports the received push notification to the server
	 */

	public void pushReceiveToUserServerregistration(String regID, String debug_data)
	{
		// Copied to a final local so the anonymous task can read it.
		final String tempRegiD = regID;
		try
		{
			mPushReceiverTask = new AsyncTask<Void, Void, Void>()
			{
				// These stay empty when a lookup below fails, and are then sent as empty values.
				String brand = "", model = "", app_version = "", release = "";

				@Override
				protected Void doInBackground(Void... params)
				{

					PackageInfo pInfo;
					try
					{
						pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						// The numeric version code is sent as text.
						app_version = "" + pInfo.versionCode;
					} catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}

					try
					{

						brand = Build.BRAND;
						model = Build.MODEL;

						release = Build.VERSION.RELEASE;
					} catch (Exception e)
					{

					}
					// Each label and value is URL-encoded separately, so spaces and colons are
					// safe in the query.
					String device_details = URLEncoder.encode("Brand::") + URLEncoder.encode(brand) + URLEncoder.encode(" Model::") + URLEncoder.encode(model) + URLEncoder.encode(" OS::")
							+ URLEncoder.encode(release);
					// debug_data arrives already encoded; the registration ID is inserted as it
					// is.
					String urlStr = "https://www.greetings-app.example/mobile_api/debug_data?devicetype=android&AppVersion=" + app_version + "&DebugDetails=" + debug_data
							+ "&debugtype=push&DeviceToken=" + tempRegiD + "&Devicedetails=" + device_details;

					// The response is not used; the call only reports the push.
					downloadJsonFromUrl(urlStr);

					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					mPushReceiverTask = null;
				}
			};

			// execute AsyncTask
			mPushReceiverTask.execute(null, null, null);
		} catch (Exception exception)
		{

		}
	}

	/**
	 * Appends the access token to url, sends a GET with a 30-second connect timeout and joins the
	 * ISO-8859-1 body lines, each followed by the line separator. A body containing "Expired
	 * access token" triggers exactly one retry with a token read again. Any failure, or an empty
	 * body, returns what was read so far, which is "" when nothing was read.
	 */
	public String downloadJsonFromUrl(String url)
	{
		String useragent = "Android-User-Agent", finalResponse = "";
		try
		{

			String acessToken = CommonHelper.getAcesssTokenforApiCalls();

			final HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpGet request = new HttpGet();

			// The token is joined with "&", so url must already have a query string.
			request.setURI(new URI(url + "&access_token=" + acessToken));

			request.addHeader("user-agent", useragent);

			HttpResponse response = client.execute(request);
			InputStream instream = response.getEntity().getContent();

			System.out.println("---responseFinal---" + response);

			final BufferedReader in = new BufferedReader(new InputStreamReader(instream, "ISO-8859-1"), 8000);
			final StringBuffer sb1 = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");

			while ((line = in.readLine()) != null)
			{
				sb1.append(line + NL);
			}

			String page;
			page = sb1.toString();
			finalResponse = page;

			if (page.contains("Expired access token"))
			{
				// The cached token is emptied and then read again through the getter before the
				// single retry.
				CommonHelper.access_token = "";
				acessToken = CommonHelper.getAcesssTokenforApiCalls();

				final HttpParams httpParameters2 = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters2, 30000);
				HttpClient client2 = new DefaultHttpClient(httpParameters2);
				HttpGet request2 = new HttpGet();

				request2.setURI(new URI(url + "&access_token=" + acessToken));

				request2.addHeader("user-agent", useragent);

				HttpResponse response2 = client2.execute(request2);
				InputStream instream2 = response2.getEntity().getContent();

				System.out.println("---responseFinal---" + response2);

				final BufferedReader in2 = new BufferedReader(new InputStreamReader(instream2, "ISO-8859-1"), 8000);
				final StringBuffer sb2 = new StringBuffer("");
				String line2 = "";
				String NL2 = System.getProperty("line.separator");

				while ((line2 = in2.readLine()) != null)
				{
					sb2.append(line2 + NL2);
				}

				page = sb2.toString();
				finalResponse = page;

			}

			// An empty body is thrown so that it takes the same logged failure path as a network
			// error.
			if (finalResponse.equals(""))
			{
				throw new Exception();
			}

			if (in != null)
			{
				in.close();
			}

			return finalResponse;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return finalResponse;

	}

	/**
	 * Receives the String[] built in onMessage, with the image URL at index 0, and starts its
	 * download.
	 */
	public Handler extrabarhandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{

			// The message from Notification intent service to load extra bar
			// image
			final String[] responseJson = (String[]) msg.obj;
			final String Img_Url = responseJson[0];
			new DownloadImage().execute(Img_Url);

		};
	};

	/**
	 * Fetches the picture in the background, then posts the notification on the main thread using
	 * the service fields. Those fields are read when the download finishes, not when it starts.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected Bitmap doInBackground(String... URL)
		{

			String imageURL = URL[0];

			// If this returns null, generateNotification posts the notification without a picture.
			Bitmap bar_image_bitmap = ImgUtils.getBitmap(imageURL);
			return bar_image_bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{

			generateNotification(saved_context, message, categoryId, notititle, image_url, target_type, target, result);
		}
	}
}
