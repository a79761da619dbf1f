package com.g123.activity.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.g123.util.DownloadLargeImages;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazy image loader for list rows and headers: a memory cache shared by all loaders, then
 * DownloadLargeImages' file cache and download on a background thread. The view's tag is set to
 * the URL, and a loaded bitmap is shown only if the tag still holds that URL, so a recycled row
 * never shows an image it has since been rebound away from.
 */
public class ImageLoader {

	// An eighth of the heap, counted in kilobytes.
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);

	DownloadLargeImages downloadLargeImages;
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		downloadLargeImages = new DownloadLargeImages(context);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = downloadLargeImages.getBitmap(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}
}
