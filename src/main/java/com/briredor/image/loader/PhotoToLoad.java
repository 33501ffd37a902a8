package com.briredor.image.loader;

import android.widget.ImageView;

/**
 * An object to encapsulation a URL for the image to be loaded and the ImageView to place it in
 */
class PhotoToLoad {
    public String url;
    public ImageView imageView;

    private ImageLoadObj loadObj;

    /**
     * Objects built this way have no ImageLoadObj, so getLoadObj() returns null.
     */
    public PhotoToLoad(String u, ImageView i) {
        url = u;
        imageView = i;
    }

    /**
     * url is copied from obj here; later changes to obj's url are not seen.
     */
    public PhotoToLoad(ImageLoadObj obj, ImageView i) {
        this.url = obj.getUrl();
        this.loadObj = obj;
        this.imageView = i;
    }

    public ImageLoadObj getLoadObj() {
        return loadObj;
    }
}
