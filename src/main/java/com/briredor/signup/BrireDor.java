package com.briredor.signup;

import android.content.Context;
import android.os.Environment;

import com.briredor.api.webmodels.BrireDorWebApiAccessor;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide constants, the server URLs built on BrireDorWebApiAccessor.BASE_URL, and the app's
 * storage set-up.
 */
public class BrireDor {

    public static class Constants {
        /**
         * How dates are shown to the user and read back from the date fields, e.g. 03/21/2016.
         */
        public static final DateFormat DATE_FORMAT_DISPLAY = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    }

    /**
     * Prefixes of full URLs on the app's server; callers append the rest.
     */
    public static class URL {
        /**
         * + bundle server id: the bundle with its coupons.
         */
        public static final String COUPON_FROM_USER_BUNDLE = BrireDorWebApiAccessor.BASE_URL + "bundles/";
        /**
         * + url-encoded store name or query: store autocomplete.
         */
        public static final String URL_BASE_SEARCH_STORES = BrireDorWebApiAccessor.BASE_URL + "stores/autocomplete?q=";
        /**
         * + barcode type + "&value=" + code: the barcode as an image.
         */
        public static final String COUPON_BAR_CODE = BrireDorWebApiAccessor.BASE_URL + "barcode?type=";
    }

    public static class Storage {
        /**
         * Makes sure the directory the app keeps its photos in (avatar, cover, coupon photos)
         * exists.
         */
        public static void init(Context context) {
            File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (pictures != null && !pictures.exists()) {
                pictures.mkdirs();
            }
        }
    }
}
