/*
 * Downloads the first URL argument as a bitmap scaled for the width and height given to the
 * constructor, using ImageLoadObj and ImageUtils. An OutOfMemoryError is logged and yields null.
 * There is no onPostExecute, so callers get the bitmap by overriding it or through get().
 */
package com.briredor.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.utils.ImageUtils;

public class ImageLoader extends AsyncTask<String ,Integer,Bitmap>{
    private int height;
    private int width;
    public ImageLoader(int width, int height) {
        this.height = height;
        this.width = width;
    }


    @Override
    protected Bitmap doInBackground(String... params) {
        String url = params[0];

        Bitmap bitmap = null;
        try {
            ImageLoadObj imageLoadObj = ImageLoadObj.create(url, width, height);
            bitmap = ImageUtils.getBitmapFromURL(imageLoadObj);
        }
        catch (OutOfMemoryError ex){
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

        return bitmap;
    }
}
