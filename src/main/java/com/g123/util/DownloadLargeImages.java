/*
 * Returns bitmaps for URLs through a file cache. The cache folder is data/Greetings123 on mounted
 * external storage, or else the app's cache directory, and each image is stored under the decimal
 * hash code of its URL. getBitmap first decodes the cached file, and only when that yields null
 * does it open the URL, decode the stream and write the result back as PNG.
 */
package com.g123.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadLargeImages {

    private File cacheDir;

    public DownloadLargeImages(Context context) {
        // Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();

            cacheDir = new File(sdDir, "data/Greetings123");    
        } else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public Bitmap getBitmap(String url) {
        try {
                
            String filename = String.valueOf(url.hashCode());
                
            File f = new File(cacheDir, filename);

            // Is the bitmap in our cache?
            Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
            if (bitmap != null)
                return bitmap;    

            // Nope, have to download it

            InputStream in = new URL(url).openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // save bitmap to cache for later
            writeFile(bitmap, f);

            return bitmap;
        } catch (Exception ex) {
            System.out.println("here");
            ex.printStackTrace();
            // Any failure, such as a malformed URL or a network error, yields null, so callers
            // must handle a null bitmap.
            return null;
        }
    }

    private void writeFile(Bitmap bmp, File f) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(f);
            // PNG ignores the quality argument, which must still be within 0..100.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally { 
            try { 
                if (out != null ) 
                    out.close(); 
            } 
            catch(Exception ex) {} 
        }
    } 

}
