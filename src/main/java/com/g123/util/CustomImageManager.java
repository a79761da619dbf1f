/*
 * Shows a remote image in an ImageView. When the Data123 folder on external storage holds a file
 * named after the URL's hash code, the image is read from there. Otherwise a background task calls
 * NetworkCalls and then checks that same path again once the task ends. The task reads the view
 * and URL from this object's fields when it finishes, so each call overwrites the values any
 * pending task will use.
 */
package com.g123.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.g123.activity.helper.NetworkCalls;

import java.io.File;

public class CustomImageManager {
	Activity activity;
	ImageView imgView = null;
	String Url = null;
	Bitmap bitmap;
	BitmapFactory.Options btmapOptions;
	
	public CustomImageManager(Activity activity) {
		this.activity = activity;
		// Both cache reads share these decode options: purgeable, input-shareable bitmaps without
		// dithering.
		btmapOptions = new BitmapFactory.Options(); 
		btmapOptions.inDither = false; 
		btmapOptions.inPurgeable = true; 
		btmapOptions.inInputShareable = true;  
	}
	
	public void checkAndDownLoadImage(String url, ImageView imgView) {
		this.imgView = imgView;
		this.Url = url;
		createFolder();
		File imgfile = new File(Environment.getExternalStorageDirectory() + "/Data123/" + url.hashCode()  + ".png");
		if (imgfile.exists()) {
			bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Data123/" + url.hashCode()  + ".png",btmapOptions);
			imgView.setImageBitmap(bitmap);
		} else {
			downloadImageFromurl();
		}
	}
	
	private class downloadImageUrl extends AsyncTask<String, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			imgView.setVisibility(View.INVISIBLE);
		}
		@Override
		protected Void doInBackground(String... params) {
			if(new NetworkCalls(activity).isNetworkAvalable()) {
				new NetworkCalls(activity).downloadthumpnailForCardList(Url, Url);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The view was hidden in onPreExecute and becomes visible only if a file now exists at
			// the hashed path. If none appears, for example with no network, the view stays
			// invisible.
			File imgfile = new File(Environment.getExternalStorageDirectory() + "/Data123/" + Url.hashCode()  + ".png");
			if (imgfile.exists()) {
				bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Data123/" + Url.hashCode()  + ".png",btmapOptions);
				imgView.setVisibility(View.VISIBLE);
				imgView.setImageBitmap(bitmap);
			}
		}
		
	}
	private void downloadImageFromurl() {
		new downloadImageUrl().execute("start");
	}
	private void createFolder() {
		final File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Data123");
		if (!folder.exists()) {
			folder.mkdir();
		}
	}
}
