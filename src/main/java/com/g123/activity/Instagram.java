package com.g123.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Hands the card image that ShareHelper downloaded (extra "URI") to the Instagram app, or, when
 * that app is missing, opens its store page as ShareHelper does; then closes.
 */
public class Instagram extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getParcelableExtra("URI");

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.setPackage("com.instagram.android");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(share);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Instagram Application is not installed.",
					Toast.LENGTH_LONG).show();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.instagram.android")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
			}
		}
		finish();
	}
}
