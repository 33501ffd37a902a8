/*
 * Builds Facebook Graph profile-picture addresses from a numeric user id and downloads them as
 * Bitmaps. The large and small getters each build their address and pass it to getUserAvatar.
 * getUserAvatar then opens the connection and decodes the stream on the calling thread.
 */
package com.briredor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UserAboutRequest {

    private static final String VALUE_FACEBOOK_PHOTO_URL_PREFIX = "http://graph.facebook.com/";
    private static final String VALUE_FACEBOOK_PHOTO_URL_SUFFIX_LARGE = "/picture?type=large";
    private static final String VALUE_FACEBOOK_PHOTO_URL_SUFFIX_SMALL = "/picture";

    public static Bitmap getUserAvatarLarge(final long theId) throws IOException {
        String url = getUserAvatarLargeUrl(theId);
        return getUserAvatar(url);
    }

    /**
     * For example, id 42 gives the prefix, then 42, then the large-picture suffix.
     */
    public static String getUserAvatarLargeUrl(final long theId) {
        StringBuilder urlStringBuilder = new StringBuilder();
        
        urlStringBuilder.append(VALUE_FACEBOOK_PHOTO_URL_PREFIX)
        .append(theId).append(VALUE_FACEBOOK_PHOTO_URL_SUFFIX_LARGE);

        return urlStringBuilder.toString();
    }


    public static Bitmap getUserAvatarSmall(final long theId) throws IOException {
        String url = getUserAvatarSmallUrl(theId);
        return getUserAvatar(url);
    }

    /**
     * Same as the large form, but without the size query.
     */
    public static String getUserAvatarSmallUrl(final long theId) {
        StringBuilder urlStringBuilder = new StringBuilder();
        
        urlStringBuilder.append(VALUE_FACEBOOK_PHOTO_URL_PREFIX)
        .append(theId).append(VALUE_FACEBOOK_PHOTO_URL_SUFFIX_SMALL);
        
        return urlStringBuilder.toString();
    }

    /**
     * Blocks on network I/O, so callers run it off the main thread. Connection and read failures
     * surface as IOException. The stream is closed in finally even if decoding throws, and
     * decodeStream returns null for data it cannot decode.
     */
    public static Bitmap getUserAvatar(final String theUrl) throws IOException {
        URL url = new URL(theUrl);
        InputStream inputStream = url.openConnection().getInputStream();
        Bitmap resultBitmap;
        try {
            resultBitmap = BitmapFactory
                    .decodeStream(inputStream);
        } finally {
            inputStream.close();
        }
        return resultBitmap;
    }
}
