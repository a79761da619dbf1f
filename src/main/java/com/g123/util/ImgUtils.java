package com.g123.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.g123.activity.helper.ImageLoader;

import java.io.InputStream;
import java.net.URL;

public class ImgUtils {

	/**
	 * Downloads and decodes the image at the URL. Blocking, so call it off the main thread.
	 * Returns null on any failure, including data that does not decode.
	 */
	public static Bitmap getBitmap(String url) {
		try {
			InputStream in = new URL(url).openConnection().getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shows the image at the URL in the view once it has loaded, through the shared lazy loader.
	 * Callers ask only for "full", the image at its own size, which is what is loaded.
	 */
	public void getServerImage(Activity activity, ImageView imageView, String url, String size) {
		new ImageLoader(activity.getApplicationContext()).DisplayImage(url, imageView);
	}
}
