/*
 * Turns a JSON response string into a RecommendedCouponVO. parse reads the top-level id and title,
 * then passes the coupons array to convertToCoupons, which builds one CouponVO per element and
 * fills the nested photo and thumb arrays through jsonArrayToListOfStrings. Each coupon is checked
 * against the coupons proxy held in Model to set whether it is already snipped and what its snip
 * state is. JSON errors are logged to Crashlytics and leave the affected fields at their defaults,
 * so malformed input still yields a result object instead of an exception.
 */
package com.briredor.model.coupons;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.enums.CouponStatus;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.utils.JsonHelper;
import com.briredor.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedJsonHandler {

	private static final String TAG = RecommendedJsonHandler.class.getSimpleName();

	/**
	 * Shared by every parseDate call; it reads day-precision dates in the JVM's default time zone.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public RecommendedCouponVO parse(String theData) {
		// Created up front so that null or unparsable input still returns an object; with null
		// input no setter is called at all.
		RecommendedCouponVO result = new RecommendedCouponVO();
		if (theData != null) {
			JSONObject root = null;
			try {
				root = new JSONObject(theData);
			} catch (JSONException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			// When the root could not be parsed, id stays 0 and title stays null, and both are
			// still written to the result.
			int id = 0;
			String title = null;
			if (root != null) {
				id = JsonHelper.parseInt(root, "id");
				title = JsonHelper.parseString(root, "title");
			}
			result.setId(id);
			result.setTitle(title);

			JSONArray array = null;
			if (root != null) {
				try {
					// getJSONArray throws when "coupons" is missing or is not an array; the error
					// is logged and the coupon list is left unset.
					array = root.getJSONArray("coupons");
				} catch (JSONException e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				}
			}
			if (array != null) {
				try {
					// A failure on any element abandons the whole list, so the result never holds
					// a partial set of coupons.
					result.setCouponList(convertToCoupons(array));
				} catch (JSONException e) {
                    Crashlytics.logException(e);
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	private List<CouponVO> convertToCoupons(JSONArray theArray) throws JSONException{
		List<CouponVO> res = new ArrayList<CouponVO>(theArray.length());
		for (int i = 0; i < theArray.length(); i++) {
			JSONObject o = theArray.getJSONObject(i);
			CouponVO info = new CouponVO();
			// Every coupon built here is tagged with the FROM_SERVER status key.
			info.setIsProcessed(CouponStatus.FROM_SERVER.getKey());
			info.setImageUrl(JsonHelper.parseString(o, "image_url"));
			info.setImageThumbUrl(JsonHelper.parseString(o, "image_thumb_url"));

			// isNull is true for an absent key as well as for an explicit null, so photos and
			// thumbs stay unset in both cases.
			if (!o.isNull("photos")) {
				info.setPhotos(jsonArrayToListOfStrings(JsonHelper.parseArray(o, "photos")));
			}

			if (!o.isNull("thumbs")) {
				info.setThumbs(jsonArrayToListOfStrings(JsonHelper.parseArray(o, "thumbs")));
			}

			info.setGuid(JsonHelper.parseString(o, "guid"));
			info.setFaceValue(JsonHelper.parseString(o, "face_value"));
			info.setOfferDetails(JsonHelper.parseString(o, "offer_details"));
			info.setCouponType(JsonHelper.parseInt(o, "coupon_type"));
			info.setBarcodeType(JsonHelper.parseString(o, "barcode_type"));
			info.setBarcode(JsonHelper.parseString(o, "barcode"));
			info.setBarcodeUrl(JsonHelper.parseString(o, "barcode_url"));
			info.setStore(JsonHelper.parseString(o, "store"));
			info.setStoreId(JsonHelper.parseInt(o, "store_id"));
			info.setProduct(JsonHelper.parseString(o, "product"));
			info.setPromoCode(JsonHelper.parseString(o, "promo_code"));
			info.setStartDate(JsonHelper.parseString(o, "start_date"));
			info.setSingleUse(JsonHelper.parseBoolean(o, "is_single_use"));
			info.setUrl(JsonHelper.parseString(o, "url"));
			info.setRedeemUrl(JsonHelper.parseString(o, "redeem_url"));
			info.setDisabled(JsonHelper.parseBoolean(o, "disabled"));
			info.setLocationRestricted(JsonHelper.parseBoolean(o, "location_restricted"));
			info.setStoreImageUrl(JsonHelper.parseString(o, "store_image_url"));
			info.setPublisherImageUrl(JsonHelper.parseString(o, "publisher_image_url"));
			info.setFeatured(JsonHelper.parseBoolean(o, "is_featured"));
			info.setCouponFeaturedState(JsonHelper.getInt(o, "feature_type"));

			// The date is converted to epoch seconds; when the field is absent the expiration is
			// set to null rather than to the 0 that parseDate returns.
			String eds = JsonHelper.parseString(o, "expiration_date");
			Long expirationDate = parseDate(eds);
			String date = JsonHelper.parseString(o, "expiration_date");
			if (date != null) {
				info.setExpirationDateDouble(expirationDate.doubleValue());
			} else {
				info.setExpirationDateDouble(null);
			}
			info.setCreatedAt(JsonHelper.parseDouble(o, "created_at"));
			info.setUpdatedAt(JsonHelper.parseDouble(o, "updated_at"));
			info.setAttempts(JsonHelper.parseInt(o, "attempts"));
			info.setRedemptions(JsonHelper.parseInt(o, "redemptions"));
			// Success rate as a truncated whole percentage: 3 redemptions out of 4 attempts gives
			// 75. With 0 attempts the double division yields infinity or NaN, which the int cast
			// turns into Integer.MAX_VALUE or 0.
			info.setPercents((int)(info.getRedemptions() * 1.0 / info.getAttempts() * 100));

			// The proxy is looked up in the Model registry under "coupons.proxy" for each coupon
			// and must be registered before parsing, since its methods are called without a null
			// check.
			CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");

			boolean isCouponSnipped = proxy.checkIsCouponSnipped(info.getGuid());
			info.setCouponSniped(isCouponSnipped);
			// Snipped coupons take their stored redeem state, converted through
			// SnipItStateEnum.getState; all others start in SNIP_IT.
			if (isCouponSnipped) {
				long keyStatus = proxy.getCouponRedeemState(info.getGuid());
				info.setSnipState(SnipItStateEnum.getState((int) keyStatus));
			} else {
				info.setSnipState(SnipItStateEnum.SNIP_IT);
			}

			res.add(info);
		}
		return res;
	}


	private List<String> jsonArrayToListOfStrings(JSONArray theArray) throws JSONException {
		List<String> res = new ArrayList<String>(theArray.length());
		for (int i = 0; i < theArray.length(); i++) {
			String str = theArray.getString(i);
			res.add(str);
		}
		return res;
	}

	/**
	 * Returns date in seconds
	 */
	public static long parseDate(final String data) {
		// Returns 0 for null or unparsable input, so callers cannot tell those cases apart from
		// the epoch itself.
		long result = 0;
		if (data != null) {
			try {
				Date date = formatter.parse(data);
				result = date.getTime();
				// The milliseconds from Date.getTime are divided down to whole seconds since the
				// epoch.
				result = result / 1000;
			} catch (ParseException e) {
                Crashlytics.logException(e);
				Log.e(TAG, e.toString());
			}
			// Logs every non-null input with its result, including the 0 from a failed parse.
			Log.e(TAG, data + " : " + result);
		}
		return result;
	}
}
