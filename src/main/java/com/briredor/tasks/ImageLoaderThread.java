/*
 * Loads a bitmap for the URL and size given at construction on its own thread, then hands it to
 * the subclass. onResult and onError are both called on this worker thread, not the UI thread, so
 * subclasses must post to the UI themselves. After an OutOfMemoryError, only onError is called.
 */
package com.briredor.tasks;

import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.utils.ImageUtils;

public abstract class ImageLoaderThread extends Thread{
    private int height;
    private int width;
    private String url;

    public ImageLoaderThread(int width, int height, String url) {
        this.height = height;
        this.width = width;
        this.url = url;
    }
    @Override
    public void run() {
        try {
            ImageLoadObj imageLoadObj = ImageLoadObj.create(url, width, height);
            Bitmap bitmap = ImageUtils.getBitmapFromURL(imageLoadObj);
            onResult(bitmap);
        }
        catch (OutOfMemoryError ex){
            Crashlytics.logException(ex);
            ex.printStackTrace();
            onError(ex);
        }
    }

    protected abstract void onError(Throwable throwable);

    protected abstract void onResult(Bitmap result);
}
