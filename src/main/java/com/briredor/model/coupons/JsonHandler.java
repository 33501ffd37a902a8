/*
 * Turns a JSON array of coupon objects into CouponVO values. parseCoupons reads each field by the
 * keys in Elements through JsonHelper, converts the expiration date with parseDate, and then uses
 * CouponsProxy and ProfileProxy to set snip state and ownership from local data. Bad array
 * entries, photo or thumb strings and dates are logged to Crashlytics and the log, then skipped or
 * left at their defaults instead of thrown. One static date formatter is shared by every instance
 * and every call.
 */
package com.briredor.model.coupons;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.JsonHelper;
import com.briredor.utils.Log;
import com.briredor.utils.NotUsed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHandler {

    private static final String TAG = JsonHandler.class.getSimpleName();
    /**
     * Uses a US locale and the default time zone, so a date string parses to local midnight of
     * that day.
     */
    private final static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public JsonHandler() {
    }

    @NotUsed
    public List<CouponVO> parseSignUpCoupons(String jsonString) {
        List<CouponVO> couponList = new ArrayList<CouponVO>();
        try {
            JSONArray rootArr = new JSONArray(jsonString);
            couponList.addAll(parseCoupons(rootArr));
        } catch (JSONException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.toString());
        }
        return couponList;
    }

    public List<CouponVO> parseCoupons(JSONArray couponArr) {
        // The current user id is read once per call and compared with each coupon's owner id
        // below.
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        long userId = profileProxy.getUserId();
        List<CouponVO> couponList = new ArrayList<CouponVO>();
        for (int i = 0; i < couponArr.length(); i++) {
            JSONObject coupon = null;
            try {
                // An element that is not a JSON object leaves coupon null, so it is logged and
                // skipped.
                coupon = couponArr.getJSONObject(i);
            } catch (JSONException e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.toString());
            }

            if (coupon != null) {
                boolean isDisabled = JsonHelper.parseBoolean(coupon, Elements.IS_DISABLED);

                if (isDisabled) {
                    Log.w(TAG, "Skip disabled coupon.");
                    continue;
                }

                CouponVO couponVO = new CouponVO();

                int attempts = JsonHelper.parseInt(coupon, Elements.ATTEMPTS);
                int redemptions = JsonHelper.parseInt(coupon, Elements.REDEMPTIONS);
                int couponType = JsonHelper.parseInt(coupon, Elements.COUPON_TYPE);
                String expirationDateStr = JsonHelper.parseString(coupon, Elements.EXPIRATION_DATE);
                String startDateStr = JsonHelper.parseString(coupon, Elements.START_DATE);
                Long expirationDate = parseDate(expirationDateStr);
                boolean isFeatured = JsonHelper.parseBoolean(coupon, Elements.IS_FEATURED);
                String promoCode = JsonHelper.parseString(coupon, Elements.PROMO_CODE);
                String guid = JsonHelper.parseString(coupon, Elements.GUID);
                String imageUrl = JsonHelper.parseString(coupon, Elements.IMAGE_URL);
                String imageThumbUrl = JsonHelper.parseString(coupon, Elements.IMAGE_THUMB_URL);
                String faceValue = JsonHelper.parseString(coupon, Elements.FACE_VALUE);
                String offerDetails = JsonHelper.parseString(coupon, Elements.OFFER_DETAILS);
                String barcodeType = JsonHelper.parseString(coupon, Elements.BARCODE_TYPE);
                String barcode = JsonHelper.parseString(coupon, Elements.BARCODE);
                String store = JsonHelper.parseString(coupon, Elements.STORE);
                int storeId = JsonHelper.parseInt(coupon, Elements.STORE_ID);
                String product = JsonHelper.parseString(coupon, Elements.PRODUCT);
                int snips = JsonHelper.parseInt(coupon, Elements.SNIPS);
                int ownerId = JsonHelper.parseInt(coupon, Elements.OWNER_ID);
                int featuredType = JsonHelper.parseInt(coupon, Elements.FEATURE_TYPE);
                String url = JsonHelper.parseString(coupon, Elements.URL);
                boolean isLocationRestricted = JsonHelper.parseBoolean(coupon, Elements.IS_LOCATION_RESTRICTED);

                couponVO.setAttempts(attempts);
                couponVO.setRedemptions(redemptions);
                // Gives the success rate as a whole percent, truncated: 3 redemptions of 8
                // attempts is 37.5, which becomes 37. When attempts is 0, the float division gives
                // NaN (0/0), which the int cast turns into 0, or Infinity, which it turns into
                // Integer.MAX_VALUE.
                couponVO.setPercents((int) (((float) redemptions / (float) attempts) * 100));
                couponVO.setCouponType(couponType);
                // The value 0 means the date was missing or invalid, so the expiration stays
                // unset. When set, it is in seconds, the unit CouponsProxy multiplies by 1000.
                if (expirationDate != 0) {
                    couponVO.setExpirationDateDouble((double) expirationDate);
                }

                couponVO.setPhotos(parsePhotos(coupon));
                couponVO.setThumbs(parseThumbs(coupon));

                // The start date is kept as the raw string and is not parsed.
                couponVO.setStartDate(startDateStr);
                couponVO.setPromoCode(promoCode);
                couponVO.setGuid(guid);
                couponVO.setImageUrl(imageUrl);
                couponVO.setImageThumbUrl(imageThumbUrl);
                couponVO.setFaceValue(faceValue);
                couponVO.setOfferDetails(offerDetails);
                couponVO.setBarcodeType(barcodeType);
                couponVO.setBarcode(barcode);
                couponVO.setStoreId(storeId);
                couponVO.setStore(store);
                couponVO.setProduct(product);
                couponVO.setSnipped(snips);
                couponVO.setOwnerId(ownerId);
                couponVO.setUrl(url);
                couponVO.setLocationRestricted(isLocationRestricted);
                couponVO.setDisabled(isDisabled);

                couponVO.setFeatured(isFeatured);
                couponVO.setCouponFeaturedState(featuredType);

                // Each coupon needs a database lookup through CouponsProxy to see whether its guid
                // has already been snipped locally.
                CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(CouponsProxy.NAME);
                boolean isCouponSnipped = proxy.checkIsCouponSnipped(guid);
                couponVO.setCouponSniped(isCouponSnipped);

                // The snip state comes from that local check: an already snipped coupon shows
                // TAP_TO_REDEEM, any other shows SNIP_IT.
                if (isCouponSnipped) {
                    couponVO.setSnipState(SnipItStateEnum.TAP_TO_REDEEM);
                } else {
                    couponVO.setSnipState(SnipItStateEnum.SNIP_IT);
                }

                // The int owner id is widened to long for this comparison with the profile's user
                // id.
                if (userId == ownerId) {
                    couponVO.setMyCoupon(true);
                } else {
                    couponVO.setMyCoupon(false);
                }

                couponList.add(couponVO);
            }
        }
        return couponList;
    }

    /**
     * A missing photos array gives an empty list. An entry that getString rejects is logged and
     * skipped, so the list can be shorter than the array.
     */
    private List<String> parsePhotos(JSONObject obj) {
        List<String> photoList = new ArrayList<String>();
        JSONArray photoArr = JsonHelper.parseArray(obj, Elements.PHOTOS);
        if (photoArr != null) {
            for (int i = 0; i < photoArr.length(); i++) {
                try {
                    String buttonUrl = photoArr.getString(i);
                    photoList.add(buttonUrl);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, e.toString());
                }
            }
        }
        return photoList;
    }

    /**
     * Reads the thumbs array the same way parsePhotos reads photos.
     */
    private List<String> parseThumbs(JSONObject obj) {
        List<String> thumbsList = new ArrayList<String>();
        JSONArray thumbArr = JsonHelper.parseArray(obj, Elements.THUMBS);
        if (thumbArr != null) {
            for (int i = 0; i < thumbArr.length(); i++) {
                try {
                    String buttonUrl = thumbArr.getString(i);
                    thumbsList.add(buttonUrl);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, e.toString());
                }
            }
        }
        return thumbsList;
    }

    /** Parses a yyyy-MM-dd date into seconds since the epoch, or 0 if missing or invalid. */
    public static long parseDate(String data) {
        long result = 0;
        if (data != null) {
            try {
                // Any text the pattern cannot parse is logged and returns 0. A null input returns
                // 0 without logging.
                Date date = formatter.parse(data);
                result = date.getTime();
                // Integer division drops the milliseconds; for example, 86,400,000 ms becomes
                // 86,400 seconds.
                result = result / 1000;
            } catch (ParseException e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.toString());
            }

        }
        return result;
    }
}
