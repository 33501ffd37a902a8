/*
 * Loads one bitmap described by an ImageLoadObj through ImageUtils within run, and reports an
 * IOException with no message when the helper returns null.
 */
package com.briredor.model.loader;

import android.graphics.Bitmap;

import com.briredor.image.loader.ImageLoadObj;
import com.briredor.utils.ImageUtils;

import java.io.IOException;

public abstract class LoadSingleImageTask extends Task<Bitmap> {

    private ImageLoadObj loadImg;

    public LoadSingleImageTask(ImageLoadObj loadImg) {
        this.loadImg = loadImg;
    }

    @Override
    public void run() {
        Bitmap bmp = ImageUtils.getBitmapFromURL(loadImg);
        if (bmp != null) {
            onResult(bmp);
        } else {
            onError(new IOException());
        }
    }
}
