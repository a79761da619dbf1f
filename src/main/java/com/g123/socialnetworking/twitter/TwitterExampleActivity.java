package com.g123.socialnetworking.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.g123.R;

import twitter.TwitterClient;

/**
 * Shares the card on Twitter (ShareHelper, extras SHARE_TEXT and SHARE_URL): signs in through
 * TwitterOAuthActivity, which leaves the callback URL in returnurl, then posts the text and link.
 */
public class TwitterExampleActivity extends Activity {

	/** Set by TwitterOAuthActivity when its page reaches the callback URL. */
	public static String returnurl;

	// TwitterOAuthActivity catches URLs starting with this.
	static final String CALLBACK_URL = "http://appcallback.com";
	static final int REQUEST_OAUTH = 1;

	TwitterClient twitter;
	TwitterClient.RequestToken requestToken;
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
		txt_share_status.setText("Signing in to Twitter...");

		returnurl = null;
		twitter = new TwitterClient();
		requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
		Intent intent = new Intent(this, TwitterOAuthActivity.class);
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
			twitter.getOAuthAccessToken(requestToken,
					Uri.parse(url).getQueryParameter("oauth_verifier"));
			twitter.updateStatus(post);
			Toast.makeText(this, "Posted to Twitter", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Could not post to Twitter: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
