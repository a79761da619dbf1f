package com.g123.webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sends the card form to the server as one JSON body.
 */
public class ConnectionForPostData {

	/**
	 * POSTs the send form to url as a UTF-8 JSON object (application/json) and returns the
	 * response body. receivers holds {name, email} pairs and goes out as the "receivers" array.
	 * Throws on a network failure or an error status.
	 */
	public static String postJson(String cardId, String deliveryDate, String notify,
			String countryId, String senderName, String senderEmail, String message,
			ArrayList<String[]> receivers, String ne, String re, String nl, String tou, String url)
			throws IOException, JSONException {
		JSONArray receiverArray = new JSONArray();
		for (String[] receiver : receivers) {
			JSONObject r = new JSONObject();
			r.put("name", receiver[0]);
			r.put("email", receiver[1]);
			receiverArray.put(r);
		}
		JSONObject body = new JSONObject();
		body.put("cardid", cardId);
		body.put("sendername", senderName);
		body.put("senderemail", senderEmail);
		body.put("message", message);
		body.put("deliverydate", deliveryDate);
		body.put("countryid", countryId);
		body.put("notify", notify);
		body.put("ne", ne);
		body.put("re", re);
		body.put("nl", nl);
		body.put("tou", tou);
		body.put("receivers", receiverArray);

		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("user-agent", "Android-User-Agent");
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();

			InputStream in = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8000);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} finally {
			connection.disconnect();
		}
	}
}
