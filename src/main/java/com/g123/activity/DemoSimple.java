package com.g123.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.helper.ImageLoader;
import com.pinterest.pinit.PinItButton;

/**
 * The Pinterest share screen (ShareHelper, which sets the partner id): shows the card's image and
 * text; the Pin It button pins the image (IMAGE_SOURCE) with the card's link (SHARE_URL) and text
 * (SHARE_TEXT).
 */
public class DemoSimple extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_simple);

		String imageSource = getIntent().getStringExtra("IMAGE_SOURCE");
		String shareUrl = getIntent().getStringExtra("SHARE_URL");
		String shareText = getIntent().getStringExtra("SHARE_TEXT");

		ImageView pin_image = (ImageView) findViewById(R.id.pin_image);
		if (imageSource != null && !imageSource.equals("")) {
			pin_image.setTag(imageSource);
			new ImageLoader(getApplicationContext()).DisplayImage(imageSource, pin_image);
		}
		((TextView) findViewById(R.id.pin_text)).setText(shareText);

		PinItButton pinIt = (PinItButton) findViewById(R.id.pin_it);
		pinIt.setImageUrl(imageSource);
		pinIt.setUrl(shareUrl);
		pinIt.setDescription(shareText);
	}
}
