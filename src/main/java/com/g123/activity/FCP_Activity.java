/*
 * Shows a greeting card opened through a deep link. onCreate takes the card number from the link,
 * fetches the sender, receiver and message on a background thread, and passes control to handler,
 * which fills the text views. handler then starts GetCardDetailsAsync with the card id to fetch
 * the image and video addresses. Its onPostExecute either loads an animated card into the WebView
 * or starts ShowCardViewDialog to decode a still image. One progress dialog is shared by all these
 * steps and is dismissed once a card or an error is shown. The send button opens
 * ViewAndSendActivity to reply with the thank-you card id from the first response.
 */
package com.g123.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.GetCardDetailsDataClass;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.util.ImgUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class FCP_Activity extends Activity {
	WebView webView;
	TextView sender_name, receiver_name, card_message, err_title, err_description;
	LinearLayout main_fcp_layout, error_layout;
	FrameLayout largeImageframe, largeGifframe;
	ScrollView scrl;
	ImageView CardImage_ViewNSendScreen, CardGif_ViewNSendScreen;
	VideoView videoView;
	Button delete_all, add_contact, calendar, edit_contacts,home_view, play_video, send_this_card, header_back;
	TextView header_txt;
	
	/**
	 * Filled by handleMessage from the first response and null until then; the send button reads
	 * them to prefill the reply.
	 */
	String sendername, senderemail, receivername, receiveremail, cardmessage, card_id, thank_u_card, thankbuttontext, sender_view;
	Dialog customDialogProgress;
	SharedPreferences wPrefs;
	SharedPreferences.Editor editor;
	/**
	 * These start empty, so the video checks in onPostExecute still work when the card details
	 * never arrive.
	 */
	String video_url = "", card_no = "", categoryname = "";
	/**
	 * Only created on the deep-link path, so stopADRefreshTask must check it for null.
	 */
	private Handler amazonADHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fcp);
		NetworkCalls ntwkCalls = new NetworkCalls(this);
		boolean con = ntwkCalls.isNetworkAvalable();
		// Without a network the activity only shows a toast and keeps its bare layout; nothing
		// below runs.
		if (con) {
			String dataUrl = getIntent().getDataString().toString();
			// Only links containing these markers are shown here; any other link is handed to
			// WebViewActivity in the else branch.
			if(dataUrl.contains("fbfcp") || dataUrl.contains("finalcard")){
				String data[] = dataUrl.split("/");
				// The card number is the last path segment, for example a link ending in
				// "finalcard/12345" gives "12345". String.split drops trailing empty strings, so a
				// trailing slash still yields the last real segment.
				card_no = data[data.length - 1];
				Log.d("DeepLink DATA ", getIntent().getDataString().toString());
				Log.d("DeepLink CARD_NO ", card_no);
				amazonADHandler = new Handler();
				customDialogProgress = new Dialog(this, R.style.DialogTheme);
				customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
				// The dialog cannot be cancelled, so it stays up until one of the later steps
				// dismisses it.
				customDialogProgress.setCancelable(false);
				customDialogProgress.show();
				wPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				editor = wPrefs.edit();
				add_contact = (Button) findViewById(R.id.add_contact);
				add_contact.setVisibility(View.INVISIBLE);
				calendar = (Button) findViewById(R.id.calender_view);
				calendar.setVisibility(View.INVISIBLE);
				delete_all = (Button) findViewById(R.id.delete_all);
				delete_all.setVisibility(View.GONE);
				header_back = (Button) findViewById(R.id.header_back);
				header_back.setVisibility(View.GONE);
				edit_contacts = (Button) findViewById(R.id.edit_contacts);
				edit_contacts.setVisibility(View.GONE);
				header_txt = (TextView) findViewById(R.id.header_txt);
				header_txt.setText("View Your Ecard");
				home_view = (Button) findViewById(R.id.home_view);
				home_view.setVisibility(View.VISIBLE);
				home_view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								CommonHelper chelper = CommonHelper.getInstance();
								// The count is read once and each pass finishes and removes the
								// top entry. Three stacked activities therefore take three passes,
								// leaving the list empty before the home tab starts and this
								// activity finishes.
								int count = chelper.getActivityStack().size();
								if(count>0){
									for(int i=0;i<count;i++){
										Activity currentActivity=chelper.getActivityStack().get(chelper.getActivityStack().size()-1);
										currentActivity.finish();
										chelper.getActivityStack().remove(chelper.getActivityStack().size()-1);
									}
								}
								Intent home = new Intent(FCP_Activity.this, GreetingsTabActivity.class);
								startActivity(home);
								finish();
							}
						});
				videoView = (VideoView) findViewById(R.id.VideoView);
				scrl = (ScrollView) findViewById(R.id.scrollView1);
				main_fcp_layout = (LinearLayout) findViewById(R.id.main_fcp_layout);
				play_video = (Button) findViewById(R.id.VideoPlay_ViewNSendScreen);
				CardImage_ViewNSendScreen = (ImageView) findViewById(R.id.CardImage_ViewNSend);
				CardGif_ViewNSendScreen = (ImageView) findViewById(R.id.CardGif_ViewNSend);
				largeImageframe = (FrameLayout) findViewById(R.id.largeImageframe);
				largeGifframe = (FrameLayout) findViewById(R.id.largeGifframe);
				send_this_card = (Button) findViewById(R.id.send_this_card);
				receiver_name = (TextView) findViewById(R.id.receiver_name);
				card_message = (TextView) findViewById(R.id.card_message);
				card_message.setMovementMethod(new ScrollingMovementMethod());
				scrl.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touching the surrounding ScrollView lets parents intercept again, so the
						// page scrolls as a whole. Returning false leaves normal touch handling in
						// place.
						card_message.getParent()
								.requestDisallowInterceptTouchEvent(false);
						return false;
					}
				});
				card_message.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Touching the message stops its parent from intercepting, so the
								// message's own ScrollingMovementMethod scrolls its text instead
								// of the outer ScrollView.
								card_message
										.getParent()
										.requestDisallowInterceptTouchEvent(
												true);
								return false;
							}
						});
				sender_name = (TextView) findViewById(R.id.sender_name);
				webView = (WebView) findViewById(R.id.gifShowView);
				videoView.setVisibility(View.INVISIBLE);
				err_title = (TextView) findViewById(R.id.errTitle);
				err_description = (TextView) findViewById(R.id.errDescription);
				error_layout = (LinearLayout) findViewById(R.id.error_layout);
				send_this_card.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						// Playback is stopped before leaving, so the video does not keep running
						// behind the reply screen.
						videoView.stopPlayback();
						Intent sendCard = new Intent(FCP_Activity.this, ViewAndSendActivity.class);
						sendCard.putExtra("cardId", thank_u_card);
						sendCard.putExtra("Cat_name", "");
						// When sender_view is "1", the roles are swapped for the reply. The card's
						// sender becomes the reply's receiver and its receiver becomes the reply's
						// sender. Empty values are left out of the intent.
						if (sender_view.equals("1")) {
							if (!sendername.equals("")){
								sendCard.putExtra("fcp_receivername", sendername);
							}
							if (!receivername.equals("")){
								sendCard.putExtra("fcp_sendername", receivername);
							}
							if (!senderemail.equals("")){
								sendCard.putExtra("fcp_receiveremail", senderemail);
							}
							if (!receiveremail.equals("")){
								sendCard.putExtra("fcp_senderemail", receiveremail);
							}
						} else {
							if (!receivername.equals("")){
								sendCard.putExtra("fcp_receivername", receivername);
							}
							if (!sendername.equals("")){
								sendCard.putExtra("fcp_sendername", sendername);
							}
							if (!receiveremail.equals("")){
								sendCard.putExtra("fcp_receiveremail", receiveremail);
							}
							if (!senderemail.equals("")){
								sendCard.putExtra("fcp_senderemail", senderemail);
							}
						}
						startActivity(sendCard);
					}
				});
				
				// call fcp-json
				Thread t = new Thread() {
					public void run() {
						// The network call runs off the main thread; its parsed map is stored in
						// arrayFCPDetails before the message is sent, so handler sees the finished
						// map.
						super.run();
						String url = "https://www.123greetings.com/mobile_api/fcp?device_type=phone&card_number="
						+ card_no;
						NetworkCalls ntwkCalls = new NetworkCalls(FCP_Activity.this);
						String result = ntwkCalls.downloadJsonFromUrl(url);	
						JsonParser jsnparser = new JsonParser();
						arrayFCPDetails = jsnparser.parseFCPDetails(result);
						handler.sendEmptyMessage(0);
					}
				};
				t.start();
			}else{
				// Links that do not name a card are opened in WebViewActivity, and this activity
				// finishes so it does not stay on the back stack.
				Intent in = new Intent(FCP_Activity.this, WebViewActivity.class);
				in.putExtra("DEEPLINK_URL", dataUrl);
				in.putExtra("LOAD_URL_FOR", "123Greetings");
				startActivity(in);
				finish();
			}
		}else{
			Toast.makeText(this.getApplicationContext(),R.string.text_no_network_available, Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The 12-month check runs only when the 3-month check reports no valid purchase; its
		// result is not used here.
		boolean hasValidSubscription = CommonHelper.return3MonthsPurchaseStatus(FCP_Activity.this);
		if(!hasValidSubscription){
			CommonHelper.return12MonthsPurchaseStatus(FCP_Activity.this);
		}
		FlurryAgent.logEvent("FCP Screen");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session that onStop ends, so each visible period is one session.
		FlurryAgent.onStartSession(FCP_Activity.this, CommonHelper.Flurry_API_KEY);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(FCP_Activity.this);
	}

	/**
	 * Written by the background thread in onCreate and read by handler on the main thread after
	 * the empty message arrives.
	 */
	public HashMap<String, Object> arrayFCPDetails = new HashMap<String, Object>();
	String errTitle = "", errDescription = "";
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A map without "error_flg" is treated as a card. Every key read below must then be
			// present, since each value is converted with toString.
			if (!arrayFCPDetails.containsKey("error_flg")) {
				sendername = arrayFCPDetails.get("sendername").toString();
				senderemail = arrayFCPDetails.get("senderemail").toString();
				receivername = arrayFCPDetails.get("receivername").toString();
				receiveremail = arrayFCPDetails.get("receiveremail").toString();
				cardmessage = arrayFCPDetails.get("message").toString();
				card_id = arrayFCPDetails.get("cardid").toString();
				thank_u_card = arrayFCPDetails.get("thank_cardid").toString();
				thankbuttontext = arrayFCPDetails.get("thankbuttontext")
						.toString();
				sender_view = arrayFCPDetails.get("sender_view").toString();
				if (receivername.equals("")) {
					receiver_name.setVisibility(View.GONE);
				}
				if (sendername.equals("")) {
					sender_name.setVisibility(View.GONE);
				}
				send_this_card.setText(thankbuttontext);
				if (cardmessage.equals("")) {
					card_message.setVisibility(View.GONE);
				}
				receiver_name.setText(receivername);
				sender_name.setText(sendername);
				try {
					// Reinterprets the text's Latin-1 bytes as UTF-8, so characters that arrived
					// as separate UTF-8 bytes are joined back together. For example, "Ã©" becomes
					// "é".
					byte ptext[] = cardmessage.getBytes("ISO-8859-1");
					cardmessage = new String(ptext, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// FROM_HTML_MODE_LEGACY exists only from API level N; older devices use the
				// one-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					card_message.setText(Html.fromHtml(cardmessage,	Html.FROM_HTML_MODE_LEGACY));
				}else{
					//noinspection deprecation
					card_message.setText(Html.fromHtml(cardmessage));
				}

				// call cardDetails if card is not error
				GetCardDetailsAsync getCardDetails = new GetCardDetailsAsync();
				// The progress dialog stays up on this path; the card-details task or its
				// follow-up steps dismiss it.
				getCardDetails.execute(card_id);
			} else {
				// The title falls back to "error_msg" when "errTitle" is absent; the description
				// falls back to empty text.
				errTitle = arrayFCPDetails
						.containsKey("errTitle") ? arrayFCPDetails
						.get("errTitle").toString() : arrayFCPDetails.get(
						"error_msg").toString();
				errDescription = arrayFCPDetails.containsKey("errDescription") ? arrayFCPDetails
						.get("errDescription").toString() : "";
				err_title.setText(errTitle);
				err_description.setText(errDescription);
				largeImageframe.setVisibility(View.GONE);
				error_layout.setVisibility(View.VISIBLE);
				customDialogProgress.dismiss();
			}
		}
	};

	// async to load gif and images 
	private class GetCardDetailsAsync extends AsyncTask<String, Void, Void> {
		String cardId = "";
		private ArrayList<GetCardDetailsDataClass> getCardDetailsArrList;
		/**
		 * Becomes true once the video has been prepared, so later taps on play restart from the
		 * start instead of loading the address again.
		 */
		boolean replay = false;
		String cardLargeImageUrl = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			cardId = params[0];
			try{
				// AsyncTask reuses pool threads, and Looper.prepare throws if the thread already
				// has a looper; that exception is caught so the fetch still runs.
				Looper.prepare();
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				String response;
				String url = "https://www.123greetings.com/mobile_api/get_card_details?devicetype=android&cardid=" + cardId;
				NetworkCalls ntwkCalls = new NetworkCalls(FCP_Activity.this);
				response = ntwkCalls.downloadJsonFromUrl(url);
				getCardDetailsArrList = JsonParser.parseGetCardDetailsJson(response);
				// The parsed list is handed to CommonHelper before the first entry is read, so it
				// is stored even when it is empty.
				CommonHelper.setCardDetails(getCardDetailsArrList);
				// If parsing fails or the list is empty, these fields keep their previous values, and
				// onPostExecute shows the error layout instead of the card.
				video_url = getCardDetailsArrList.get(0).getCardmoviepreviewurl();
				cardLargeImageUrl = getCardDetailsArrList.get(0).getCardlargeimage();
				categoryname = getCardDetailsArrList.get(0).getCategoryname();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch. The GIF page client and the video
			// listeners call dismiss again only after the dialog is shown again.
			customDialogProgress.dismiss();
			if (getCardDetailsArrList == null || getCardDetailsArrList.isEmpty()) {
				err_title.setText(R.string.text_no_network_available);
				largeImageframe.setVisibility(View.GONE);
				error_layout.setVisibility(View.VISIBLE);
				return;
			}
			// The Uri is built even when video_url is empty; it is only used when play is tapped
			// with a non-empty address.
			final Uri video = Uri.parse(video_url);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			// This client hides the GIF placeholder once the page loads.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					CardGif_ViewNSendScreen.setVisibility(View.INVISIBLE);
					if (customDialogProgress != null && customDialogProgress.isShowing()) {
						customDialogProgress.dismiss();
					}
				}
			});
			if (video_url.equals("")) {
				play_video.setVisibility(View.INVISIBLE);
			}
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					customDialogProgress.dismiss();
					videoView.start();
					// The view keeps its black background until 500 ms after playback starts, then
					// turns transparent.
					videoView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							videoView.setBackgroundColor(Color.TRANSPARENT);
						}
					}, 500);
					replay = true;
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					play_video.setVisibility(View.VISIBLE);
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					customDialogProgress.dismiss();
					// Returning false lets VideoView's own error handling run after the dialog is
					// dismissed.
					return false;
				}
			});
			play_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Addresses containing "youtube" are opened in WebViewActivity instead of the
					// VideoView.
					if(video_url.contains("youtube")){
						Intent inYouTube = new Intent(FCP_Activity.this,WebViewActivity.class);
						inYouTube.putExtra("LOAD_URL", video_url);
						inYouTube.putExtra("LOAD_URL_FOR", "123Greetings");
						startActivity(inYouTube);
					}else{
						play_video.setVisibility(View.INVISIBLE);
						videoView.setZOrderMediaOverlay(false);
						if (replay == true) {
							videoView.seekTo(0);
							videoView.start();
						} else {
							// The first tap shows the dialog, hides the still image and sets the
							// video URI. onPrepared then starts playback and sets replay.
							customDialogProgress.show();
							CardImage_ViewNSendScreen.setVisibility(View.INVISIBLE);
							videoView.setVisibility(View.VISIBLE);
							videoView.setBackgroundColor(Color.BLACK);
							videoView.setVideoURI(video);	
						}
					}
				}
			});
			// Handles gif and image Card
			if (cardLargeImageUrl.contains(".gif")) {
				largeImageframe.setVisibility(View.GONE);
				largeGifframe.setVisibility(View.VISIBLE);
				CardGif_ViewNSendScreen.setImageResource(R.drawable.card_loading_img);
				webView.loadUrl(cardLargeImageUrl);
				// For an animated card the send button appears at once; for a still image it
				// appears only after the bitmap is set.
				send_this_card.setVisibility(View.VISIBLE);
			} else {
				CardImage_ViewNSendScreen.setImageResource(R.drawable.card_loading_img);
				ShowCardViewDialog shwcardviewdialog = new ShowCardViewDialog();
				shwcardviewdialog.execute(cardLargeImageUrl);
			}
		}
	}

	 // Async to set the image in the imageview placed 
	private class ShowCardViewDialog extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			// The bitmap is fetched off the main thread, and the result is set on the image view
			// in onPostExecute.
			return ImgUtils.getBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			customDialogProgress.dismiss();
			CardImage_ViewNSendScreen.setImageBitmap(result);
			// The play button is shown only when the card has a video address.
			if (video_url.equals("")) {
				play_video.setVisibility(View.INVISIBLE);
			} else {
				play_video.setVisibility(View.VISIBLE);
			}
			send_this_card.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This runnable is only removed from the handler, never posted. Each run
	 * repeats the subscription check from onResume.
	 */
	Runnable amazonADrefresher = new Runnable() {
		@Override
		public void run() {
			boolean hasValidSubscription = CommonHelper.return3MonthsPurchaseStatus(FCP_Activity.this);
			if (!hasValidSubscription) {
				CommonHelper.return12MonthsPurchaseStatus(FCP_Activity.this);
			}
		}
	};
	
	public void show_dfp_ad() {
	}
	
	void stopADRefreshTask() {
		if (amazonADHandler != null) {
			// Removes any pending run of amazonADrefresher so it cannot fire after the activity
			// pauses.
			amazonADHandler.removeCallbacks(amazonADrefresher);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopADRefreshTask();
	}

}
