package com.briredor.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.snipsnapapp.BrireDorApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap decoding, scaling and cropping, and the app's photo files. The photo files (camera
 * captures photoFront.jpg / photoBack.jpg, the avatar) live by name in the app's external
 * pictures directory, the same directory the sign-up and profile screens put the avatar in.
 */
public final class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    private ImageUtils() {
    }

    /**
     * The largest power of two that keeps both decoded sides at or above the requested size, e.g.
     * 4000x3000 for 1000x1000 gives 2 (2000x1500). A size of 0 or less asks for no sampling.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Reads only the file's bounds. An unreadable file gives 1.
     */
    public static int calculateInSampleSize(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 1;
        }
        return calculateInSampleSize(options, reqWidth, reqHeight);
    }

    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(path, reqWidth, reqHeight);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    public static Bitmap decodeBitmapFromByte(byte[] data, int reqWidth, int reqHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * Decodes a stored coupon photo so that its shorter side is at most size pixels.
     */
    public static Bitmap decodeStoreThumbnail(byte[] data, int size) {
        Bitmap bitmap = decodeBitmapFromByte(data, size, size);
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        int shorter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (shorter <= size) {
            return bitmap;
        }
        float scale = (float) size / shorter;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Decodes with a fixed sample size, e.g. 4 gives a quarter of each side.
     */
    public static Bitmap getImage(byte[] data, int sampleSize) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Blocking download of the object's url, decoded toward its requested size. Any failure is
     * logged and gives null.
     */
    public static Bitmap getBitmapFromURL(ImageLoadObj loadObj) {
        if (loadObj == null || TextUtils.isEmpty(loadObj.getUrl())) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(loadObj.getUrl()).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setInstanceFollowRedirects(true);
            byte[] data = readFully(connection.getInputStream());
            return decodeBitmapFromByte(data, loadObj.getWidth(), loadObj.getHeight());
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't load " + loadObj.getUrl(), e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Scales the shorter side to size and keeps the centred size x size square.
     */
    public static Bitmap getCenterCropBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (float) size / Math.min(width, height);
        Bitmap result = createBitmapSafe(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(result);
        float scaledWidth = width * scale;
        float scaledHeight = height * scale;
        float left = (size - scaledWidth) / 2f;
        float top = (size - scaledHeight) / 2f;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + scaledWidth, top + scaledHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Same aspect ratio, the given width.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth) {
        if (bitmap == null || newWidth <= 0 || bitmap.getWidth() == 0) {
            return bitmap;
        }
        int newHeight = Math.max(1, Math.round((float) bitmap.getHeight() * newWidth / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * A circle of the bitmap's shorter side, centred.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = createBitmapSafe(size, size, Bitmap.Config.ARGB_8888);
        if (output == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = createBitmapSafe(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Null instead of an OutOfMemoryError, or for a size with a side of 0 or less.
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Out of memory creating a " + width + "x" + height + " bitmap");
            return null;
        }
    }

    /**
     * Maps a crop rectangle given on a (sampled) bitmap of the file at path to the file's own
     * pixels, e.g. a bitmap decoded at half size doubles every edge.
     */
    public static RectF calculateOriginalImageRect(Bitmap bitmap, RectF crop, String path) {
        if (bitmap == null || crop == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return new RectF(crop);
        }
        float scaleX = (float) bounds.outWidth / bitmap.getWidth();
        float scaleY = (float) bounds.outHeight / bitmap.getHeight();
        return new RectF(crop.left * scaleX, crop.top * scaleY, crop.right * scaleX, crop.bottom * scaleY);
    }

    /**
     * Decodes only the crop (in the file's pixels) with the given options.
     */
    public static Bitmap getCroppedBitmap(String path, RectF crop, BitmapFactory.Options opts) {
        Rect rect = new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
            rect.intersect(0, 0, decoder.getWidth(), decoder.getHeight());
            Bitmap result = decoder.decodeRegion(rect, opts);
            decoder.recycle();
            return result;
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't crop " + path, e);
            return null;
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * The EXIF orientation tag, or ExifInterface.ORIENTATION_UNDEFINED when it can't be read.
     */
    public static int getExifData(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            Log.e(TAG, "Can't read EXIF of " + path, e);
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * The file path of a picked content Uri: the media store's path when it has one, otherwise a
     * copy of the content in the cache directory. Null when the content can't be read.
     */
    public static String getPath(Uri uri, Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "No media path for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            File copy = new File(activity.getCacheDir(), "picked_" + Math.abs(uri.toString().hashCode()) + ".jpg");
            writeFile(readFully(in), copy);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't read " + uri, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String getPhotoPath(String name) {
        return new File(getPhotoDir(), name).getAbsolutePath();
    }

    public static void saveImage(byte[] data, String name) {
        try {
            writeFile(data, new File(getPhotoDir(), name));
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't save " + name, e);
        }
    }

    /**
     * JPEG at quality 100. A null bitmap writes nothing.
     */
    public static void saveImageToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't save " + path, e);
        } finally {
            closeQuietly(out);
        }
    }

    public static void removeFile(String name) {
        File file = new File(getPhotoDir(), name);
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "Can't delete " + file);
        }
    }

    /**
     * Loads through Universal Image Loader; an empty url leaves the view as it is.
     */
    public static void setImageFromUrl(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url) && imageView != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }

    private static File getPhotoDir() {
        Context context = BrireDorApp.getAppContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void writeFile(byte[] data, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
        }
    }
}
