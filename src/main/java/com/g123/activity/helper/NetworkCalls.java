/*
 * Handles this activity's network work: a connectivity check, an authenticated GET that returns
 * the response body as text, image downloads straight into files on external storage, and a
 * push-registration call built on the GET. downloadJsonFromUrl checks connectivity first and
 * reports every failure through showToast, which posts to the main thread, so callers can run it
 * on worker threads. The access token from CommonHelper is appended to each request URL. When the
 * body reports an expired token, the shared token is cleared and the request is sent once more.
 * The download methods never throw; they only log errors.
 */
package com.g123.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.g123.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The activity supplies the system services, the string resources and the UI thread used for
 * toasts.
 */
public class NetworkCalls {

	Activity activity;
	public NetworkCalls(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns true if the mobile network or the Wi-Fi network is connected or connecting. A null
	 * activity or a null ConnectivityManager gives false.
	 */
	public boolean isNetworkAvalable() {
		if (activity != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo mobile = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// getNetworkInfo returns null for a network type the device does not support, so
				// without mobile info only Wi-Fi decides.
				if (mobile == null) {
					if (wifi.isConnectedOrConnecting()) {
						return true;
					}
				} else
					return mobile.isConnectedOrConnecting()
							|| wifi.isConnectedOrConnecting();
			}
		}
		return false;
	}

	/**
	 * Returns the response body with a line separator after each line, or "" on any failure. A
	 * failure also shows the no-network toast (on the main thread).
	 */
	public String downloadJsonFromUrl(String serviceUrl) {
		String fetchedData = "";
		try {
			// Throwing routes the offline case into the catch, so it returns "" and shows the same
			// toast as every other failure.
			if (!isNetworkAvalable()) {
				throw new Exception();
			}
			// The token is joined with '&', so serviceUrl is expected to carry a query string
			// already, e.g. ".../api?x=1" becomes ".../api?x=1&access_token=<token>".
			String accessToken = CommonHelper.getAcesssTokenforApiCalls();
			HttpParams httpParameters = new BasicHttpParams();
			// Only the connect timeout is set, to 30000 ms (30 s); no socket read timeout is
			// configured here.
			int timeoutConnection = 30000; 
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(serviceUrl + "&access_token=" + accessToken));
			httpGet.addHeader("user-agent", "Android-User-Agent");

			HttpResponse response = httpClient.execute(httpGet);

			HttpEntity entity = response.getEntity();

			InputStream in = entity.getContent();

			// for the encoding
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,
					"ISO-8859-1"), 8000);
			StringBuffer sb = new StringBuffer("");

			String line = "";
			// A separator is appended after every line, including the last, so the result is ""
			// only when the body has no lines at all.
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}
			fetchedData = sb.toString();
			// This check triggers at most one retry. The shared token is cleared before
			// CommonHelper is asked for a token again, and the retry's body replaces fetchedData
			// whatever it contains.
			if (fetchedData.contains("Expired access token")) {
				CommonHelper.access_token = "";
				accessToken = CommonHelper.getAcesssTokenforApiCalls();
				httpParameters = new BasicHttpParams();
				timeoutConnection = 30000; // 30 sec
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);

				httpClient = new DefaultHttpClient(httpParameters);
				httpGet = new HttpGet();
				httpGet.setURI(new URI(serviceUrl + "&access_token=" + accessToken));
				httpGet.addHeader("user-agent", "Android-User-Agent");
				response = httpClient.execute(httpGet);
				entity = response.getEntity();
				in = entity.getContent();
				// for the encoding
				BufferedReader retryReader = new BufferedReader(
						new InputStreamReader(in, "ISO-8859-1"), 8000);
				sb = new StringBuffer("");

				line = "";
				NL = System.getProperty("line.separator");
				while ((line = retryReader.readLine()) != null) {
					sb.append(line + NL);
				} 
				retryReader.close();
				fetchedData = sb.toString();
			}
			// An empty body is treated as a failure: the toast shows, and fetchedData is still ""
			// when returned.
			if (fetchedData.equals("")) {
				throw new Exception();
			}
			// The first reader is closed only when no exception occurs before this point.
			reader.close();
		} catch (Exception e) {
			e.printStackTrace(); 
			showToast(
					activity.getResources().getString(
							R.string.text_no_network_available
							)
					);
		}
		return fetchedData;
	}

	/**
	 * Streams the image at url into a hidden thumbnail folder on external storage as
	 * <fileName>.png. The folder must already exist; otherwise FileOutputStream throws and the
	 * error is only logged.
	 */
	public void downloadthumpnail(String fileName, String url) {
		try {
			URL url1 = new URL(url);
			// openStream below opens its own connection, so the stream does not read from this
			// connection.
			URLConnection conection = url1.openConnection();
			conection.connect();
 

			InputStream is = new BufferedInputStream(url1.openStream(), 8192);

			OutputStream outstream = new FileOutputStream(
					Environment.getExternalStorageDirectory()
							+ "/.123Greetings/thumnail/" + fileName + ".png");
			byte data[] = new byte[1024];
			int count;
			// read returns -1 at end of stream, and it may fill fewer than 1024 bytes, so only
			// count bytes are written each pass.
			while ((count = is.read(data)) != -1) { 
				outstream.write(data, 0, count);
			}

			outstream.flush();
			outstream.close();
			is.close();

		} catch (Exception e) {
			Log.e("Error: ", "" + e.getMessage());
		}
	}

	/**
	 * Same copy loop, writing to a fixed folder on external storage. ShareHelper calls it with
	 * "Instragram" and then looks for that exact file.
	 */
	public void downloadthumpnailForInstragram(String fileName, String url) {
		try {
			URL url1 = new URL(url);
			URLConnection conection = url1.openConnection();
			conection.connect();
 

			// download the file
			InputStream is = new BufferedInputStream(url1.openStream(), 8192);

			OutputStream outstream = new FileOutputStream(
					Environment.getExternalStorageDirectory()
							+"/123Greetings/" + fileName + ".png");
			byte data[] = new byte[1024];
			int count;
			while ((count = is.read(data)) != -1) {
 
				outstream.write(data, 0, count);
			}

			outstream.flush();
			outstream.close();
			is.close();

		} catch (Exception e) {
			Log.e("Error: ", "" + e.getMessage());
		}
	}

	/**
	 * The file is named by fileName.hashCode(), so the same name always maps to the same file. For
	 * example, "ab" gives 97*31+98 = 3105, so the file is 3105.png. Negative hashes produce names
	 * such as "-42.png".
	 */
	public void downloadthumpnailForCardList(String fileName, String url) {
		try {
			URL url1 = new URL(url);
			URLConnection conection = url1.openConnection();
			conection.connect();
 

			// download the file
			InputStream is = new BufferedInputStream(url1.openStream(), 8192);

			OutputStream outstream = new FileOutputStream(
					Environment.getExternalStorageDirectory()
							+ "/Data123/"+ fileName.hashCode()+".png");
			byte data[] = new byte[1024];
			int count;
			while ((count = is.read(data)) != -1) {
 
				outstream.write(data, 0, count);
			}

			outstream.flush();
			outstream.close();
			is.close();

		} catch (Exception e) {
			Log.e("Error: ", "" + e.getMessage());
		}
	}

	public void showToast(final String msg) {
		// Callers run on worker threads, where no Toast can be made: it is shown on the main thread.
		activity.runOnUiThread(() -> {
		LayoutInflater inflater = activity.getLayoutInflater();
		// If the current screen has no view with that container id, findViewById returns null and
		// inflate returns the toast layout itself.
		View layout = inflater.inflate(
				R.layout.custom_toast,
				(ViewGroup) activity
						.findViewById(R.id.DateValidationToastLinear));

		TextView text = (TextView) layout
				.findViewById(R.id.DateValidationToastText);
		text.setText(msg);

		Toast toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
		});
	}
	
	/**
	 * Sends the push registration id, the telephony device id and the locale's country code as
	 * query parameters through downloadJsonFromUrl. Returns true once the request has been made,
	 * whatever the response, even "" after a failure. Returns false only when an exception escapes
	 * to the catch here.
	 */
	public boolean sendGCMRegistrationInfo(Context context, String senderId, String registrationId) {
	 
		try {
			// getDeviceId requires the phone-state permission. Without it a SecurityException
			// lands in the catch and the method returns false.
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			String deviceTokenUnique = telephonyManager.getDeviceId();
			
			Configuration config = context.getResources().getConfiguration();
			// The country is an ISO code such as "US", or "" when the locale names no country.
			String country = config.locale.getCountry();
			
			String responsestring = downloadJsonFromUrl("https://www.cards-api.example/mobile_api/register_device_for_push"
					+ "?devicetype=android"
					+"&DeviceToken="
					+ registrationId
					+ "&DeviceType=android"
					+"&DeviceExtraParam1="
					+ deviceTokenUnique
					+ "&DeviceExtraParam2="
					+ country);
			System.out.println("DeviceToken "+registrationId+" DeviceExtraParam1 "+deviceTokenUnique+" DeviceExtraParam2 "+country);
			System.out.println("Response after registration of device: "+responsestring+" registration id "+registrationId);
			
			return true;
			}
	catch(Exception e){
	e.printStackTrace();
	}
	return false;
	}
	/**
	 * Joins all lines with no separator and trims the result, so "a\nb\n" becomes "ab". A null
	 * entity gives "". Unlike downloadJsonFromUrl, this uses the default charset and lets
	 * exceptions reach the caller.
	 */
	public  String  readServerResponse(HttpEntity httpEntity) throws Exception {
		if(httpEntity!=null){
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
			StringBuilder  stringBuilder = new StringBuilder ();

			String line = null;
			while ((line = reader.readLine()) != null) {
			stringBuilder.append(line);
			}
			reader.close();
			return stringBuilder.toString().trim();
		}
		else{
			return "";
		}

	}
 
}
