/*
 * Downloads an image in two passes and shows it in an ImageView. The first request reads only the
 * image dimensions, and ImageUtils picks a sample size from them; the second request decodes the
 * pixels at that reduced size. The bounds default to 500 by 500, and setBounds can change them
 * before execute. The static downloadBitmap can also be called directly from any background
 * thread.
 */
package com.briredor.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.briredor.utils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SimpleImageLoader extends AsyncTask<Void, Void, Bitmap> {
    private int height;
    private int width;
    private ImageView imageView;
    private String url;
    private static final int MAX_IMAGE_SIZE = 500;

    public SimpleImageLoader(String url, ImageView imageView){
        this.url = url;
        this.imageView = imageView;
        this.height = MAX_IMAGE_SIZE;
        this.width = MAX_IMAGE_SIZE;
    }

    public static Bitmap downloadBitmap(String url, int reqWidth, int reqHeight) {
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;
        try {
            // A null or empty URL returns null without opening any connection.
            if(url != null && !url.isEmpty()) {
                URL uri = new URL(url);
                urlConnection = (HttpURLConnection) uri
                        .openConnection();
                urlConnection.setConnectTimeout(30 * 1000);
                urlConnection.setReadTimeout(30 * 1000);
                urlConnection.setInstanceFollowRedirects(true);

                InputStream in = urlConnection.getInputStream();

                // First pass reads only the image bounds to pick a sample size
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                // The first stream was consumed by the bounds decode, so a fresh connection is
                // opened for the real decode.
                urlConnection.disconnect();

                // A sample size of 2, for example, decodes a 2000 by 1000 image at 1000 by 500.
                options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;

                urlConnection = (HttpURLConnection) uri.openConnection();
                urlConnection.setConnectTimeout(30 * 1000);
                urlConnection.setReadTimeout(30 * 1000);
                urlConnection.setInstanceFollowRedirects(true);
                in = urlConnection.getInputStream();

                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (MalformedURLException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            // Whichever connection is current when the method exits is disconnected here.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = SimpleImageLoader.downloadBitmap(this.url, this.width, this.height);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result leaves the ImageView's current content unchanged.
        if(result != null){
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Takes height before width, the reverse of downloadBitmap's argument order.
     */
    public void setBounds(int height, int width){
        this.height = height;
        this.width = width;
    }
}
