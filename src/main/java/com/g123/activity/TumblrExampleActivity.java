package com.g123.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.g123.R;

import tumblr.TumblrClient;

/**
 * Shares the card on Tumblr (ShareHelper, extras SHARE_TEXT and SHARE_URL): signs in through
 * TumblrOAuthActivity, which leaves the callback URL in returnurl, then posts the text and link.
 */
public class TumblrExampleActivity extends Activity {

	/** Set by TumblrOAuthActivity when its page reaches the callback URL. */
	public static String returnurl;

	// TumblrOAuthActivity catches the callback by the word its indexOf looks for.
	static final String CALLBACK_URL = "http://appcallback.com/greetings123";
	static final int REQUEST_OAUTH = 1;

	TumblrClient tumblr;
	TumblrClient.RequestToken requestToken;
	String post;
	TextView txt_share_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_post);
		post = getIntent().getStringExtra("SHARE_TEXT") + " "
				+ getIntent().getStringExtra("SHARE_URL");
		((TextView) findViewById(R.id.txt_share_post)).setText(post);
		txt_share_status = (TextView) findViewById(R.id.txt_share_status);
		txt_share_status.setText("Signing in to Tumblr...");

		returnurl = null;
		tumblr = new TumblrClient();
		requestToken = tumblr.getRequestToken(CALLBACK_URL);
		Intent intent = new Intent(this, TumblrOAuthActivity.class);
		intent.putExtra("oauthurl", requestToken.authorizationUrl);
		startActivityForResult(intent, REQUEST_OAUTH);
	}

	/** The OAuth screen only finishes, so its result code says nothing: returnurl does. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_OAUTH) {
			return;
		}
		String url = returnurl;
		returnurl = null;
		if (url == null) {
			// left the sign-in page before it reached the callback
			finish();
			return;
		}
		try {
			tumblr.getAccessToken(requestToken,
					Uri.parse(url).getQueryParameter("oauth_verifier"));
			tumblr.createTextPost(post);
			Toast.makeText(this, "Posted to Tumblr", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Could not post to Tumblr: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
