/*
 * Turns a JSON array text into a list of FeaturedVO objects, one per element that is a JSON
 * object, filling each with its scalar fields, the string lists under "buttons" and "banners", and
 * coupons parsed by the coupons package's JsonHandler. For each item it also requests the owner's
 * profile through BrireDorWebApiAccessor, and the listener writes the avatar URL onto the same
 * FeaturedVO that is put in the list. Depending on when that listener is called, the avatar may be
 * filled in after parse has returned. Parse failures are logged and the item is skipped, so bad
 * input gives a shorter or empty list rather than an exception.
 */
package com.briredor.model.featured;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.JsonHelper;
import com.briredor.utils.Log;
import com.briredor.utils.NotUsed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NotUsed
public class JsonHandler {

    private static final String TAG = JsonHandler.class.getSimpleName();

    /**
     * Pattern year-month-day with no time part, so a parsed value is midnight of that day in the
     * default time zone; parseDate is the only code here that uses it.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    @NotUsed
    public List<FeaturedVO> parse(String input) {
        // The result is never null: null input, text that is not an array, or an array with no
        // object elements all return this list empty.
        final List<FeaturedVO> featuredList = new ArrayList<FeaturedVO>();
        JSONObject featured;
        if (input != null) {
            JSONArray featuredArr = null;
            try {
                // When the text is not a JSON array the exception is logged, featuredArr stays
                // null and the loop below is skipped.
                featuredArr = new JSONArray(input);
            } catch (JSONException e1) {
                Crashlytics.logException(e1);
                e1.printStackTrace();
            }

            if (featuredArr != null) {
                for (int i = 0; i < featuredArr.length(); i++) {
                    // Reset on each pass so that an element that is not an object is skipped
                    // instead of reusing the previous element's object.
                    featured = null;
                    try {
                        featured = featuredArr.getJSONObject(i);
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        Log.e(TAG, e.toString());
                    }
                    if (featured != null) {
                        final FeaturedVO featuredVO = new FeaturedVO();
                        long id = JsonHelper.parseLong(featured, "id");
                        String name = JsonHelper.parseString(featured, "name");
                        String info = JsonHelper.parseString(featured, "info");
                        JsonHelper.parseString(featured, "created_at");
                        final int numFollowers = JsonHelper.parseInt(featured, "num_followers");
                        final int numCoupons= JsonHelper.parseInt(featured, "num_coupons");
                        boolean isFollowing = JsonHelper.parseBoolean(featured, "is_followed");
                        // The owner id is read as an int but stored on the VO as a string and sent
                        // as a string to the profile request.
                        final int ownerId = JsonHelper.parseInt(featured, "owner_id");
                        String thumbnail = JsonHelper.parseString(featured, "thumbnail_url");
                        Log.e(TAG,"isFollowing : " + isFollowing);
                        List<String> buttonList = parseButtons(featured);
                        List<String> bannerList = parseBanners(featured);
                        final List<CouponVO> couponList = parseCoupons(featured);

                        featuredVO.setId(id);
                        featuredVO.setName(name);
                        featuredVO.setInfo(info);
                        featuredVO.addButton(buttonList);
                        featuredVO.addBanner(bannerList);
                        featuredVO.addCoupon(couponList);
                        featuredVO.setFollowed(isFollowing);
                        featuredVO.setOwnerId(String.valueOf(ownerId));
                        featuredVO.setNumFollowers(numFollowers);
                        featuredVO.setNumCoupons(numCoupons);
                        featuredVO.setThumbnail(thumbnail);
                        try {
                            // Failures of the profile lookup, whether thrown here or reported to
                            // onError, are ignored, and the item is still added below without an
                            // avatar.
                            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                            BrireDorWebApiAccessor.getProfile(String.valueOf(ownerId), proxy.getAuthHeader(), new BrireDorResultListener<Profile>() {
                                @Override
                                public void onResult(Profile data) {
                                    // Runs whenever the accessor calls back and mutates an object
                                    // the caller may already hold in the returned list.
                                    featuredVO.setUserAvatar(data.getAvatar_image_url());
                                }

                                @Override
                                public void onError(BrireDorWebException error) {

                                }
                            });
                        } catch (BrireDorWebException e) {
                        }
                        // Added whatever the outcome of the profile lookup.
                        featuredList.add(featuredVO);

                    }
                }
            }
        }
        return featuredList;
    }

    /**
     * Returns an empty list when there is no "coupons" array; otherwise each element is handed to
     * the coupons JsonHandler in one call.
     */
    private List<CouponVO> parseCoupons(JSONObject featured) {
        List<CouponVO> couponList = new ArrayList<CouponVO>();
        JSONArray couponArr = JsonHelper.parseArray(featured, "coupons");
        if (couponArr != null) {
            com.briredor.model.coupons.JsonHandler parseCoupon = new com.briredor.model.coupons.JsonHandler();
            couponList.addAll(parseCoupon.parseCoupons(couponArr));
        }
        return couponList;
    }

    /**
     * Returns seconds since the epoch, or 0 for null or unparseable text; for example a parse
     * giving 86,400,000 ms returns 86,400.
     */
    private long parseDate(String date) {
        long result = 0;
        if (date != null) {
            try {
                Date dateParsed = formatter.parse(date);
                result = dateParsed.getTime();
                result = result / 1000;
            } catch (ParseException e) {
                Log.e(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * Each element that getString accepts is kept in order, and one it rejects is logged and
     * dropped, so the list can be shorter than the array.
     */
    private List<String> parseBanners(JSONObject featured) {
        List<String> bannerList = new ArrayList<String>();
        JSONArray bannerArr = JsonHelper.parseArray(featured, "banners");
        if (bannerArr != null) {
            for (int i = 0; i < bannerArr.length(); i++) {
                try {
                    String bannerUrl = bannerArr.getString(i);
                    bannerList.add(bannerUrl);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, e.toString());
                }
            }
        }
        return bannerList;

    }

    /**
     * Same per-element rule as parseBanners, applied to the "buttons" array; a missing array gives
     * an empty list.
     */
    private List<String> parseButtons(JSONObject featured) {
        List<String> buttonList = new ArrayList<String>();
        JSONArray buttonArr = JsonHelper.parseArray(featured, "buttons");
        if (buttonArr != null) {
            for (int i = 0; i < buttonArr.length(); i++) {
                try {
                    String buttonUrl = buttonArr.getString(i);
                    buttonList.add(buttonUrl);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, e.toString());
                }
            }
        }
        return buttonList;
    }
}
