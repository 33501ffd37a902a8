/*
 * Sends the app's analytics events to several services at once: Mixpanel through the
 * ExternalAnalyticsProperties helpers, plus Answers (Fabric), Facebook App Events and Flurry. Each
 * public track method follows the same path. It refreshes the shared user properties held in
 * ExternalAnalyticsProperties, often copying them from the persisted state in
 * BrireDorUsersStateUtils. It then builds a JSONObject of event properties and hands it to
 * logEventToAllExternalAnalytics. That method merges in the super properties and converts the
 * values for each service. Some events also send a standard Facebook event (purchase, viewed
 * content, search, add to cart, rated, registration), and trackError reports failures to Answers
 * and Crashlytics.
 */
package com.briredor.analytics.externalanalytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.enums.CouponFeaturedEnum;
import com.briredor.model.coupons.CouponVO;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless facade made of static methods only. All shared state sits in
 * ExternalAnalyticsProperties and BrireDorUsersStateUtils, so the order of the setter calls before
 * each log call decides which property values go out with the event.
 */
public class ExternalAnalytics {

    /**
     * Passed as the tag to every internal trackError call when building or merging a JSONObject
     * fails.
     */
    private static final String TAG = ExternalAnalytics.class.getName();

    /**
     * Outcome strings are public so callers can supply them. trackSearchCompletedWithOutcome
     * copies the outcome unchanged into the "Search Outcome" property.
     */
    public static final String VALUE_SEARCH_OUTCOME_REDEEM = "redeem";
    public static final String VALUE_SEARCH_OUTCOME_SNIP = "snip";
    public static final String VALUE_SEARCH_OUTCOME_VIEW_COUPON_DETAILS = "view coupon details";

    /**
     * Public source labels. trackFollowWithSource stores the given source unchanged under the
     * "Source" key of the Follow event.
     */
    public static final String EVENT_TYPE_VALUE_FOLLOW_SOURCE_FEATURED_USERS = "featured users";
    public static final String EVENT_TYPE_VALUE_FOLLOW_SOURCE_TOP_USERS = "top users";
    public static final String EVENT_TYPE_VALUE_FOLLOW_SOURCE_USER_PROFILE = "user profile";

    /**
     * Convenience overload for ordinary events: passing false means Mixpanel's trackEvent is also
     * called.
     */
    private static void logEventToAllExternalAnalytics(String eventType, JSONObject extraProperties) {
        logEventToAllExternalAnalytics(eventType, extraProperties, false);
    }

    // Super properties are merged into the event properties; Mixpanel gets the event unless excluded
    private static void logEventToAllExternalAnalytics(String eventType, JSONObject extraProperties, boolean includesLocationDetail) {
        // trackEvent receives extraProperties before the super properties are merged in, and it
        // may receive null when a caller passed no properties. Callers that pass true skip it:
        // View Coupon, Place Visited, Beacon Location Entered, Deeplink Opened, and the two
        // notification-opened-with-params events.
        if (!includesLocationDetail)
            ExternalAnalyticsProperties.trackEvent(eventType, extraProperties);

        ///////////////////////
        /// ANSWERS / FABRIC
        JSONObject superProperties = ExternalAnalyticsProperties.getSuperProperties();
        // Holds the converted values that Facebook and Flurry receive. Answers gets the same
        // values attribute by attribute in the loop below.
        JSONObject mergedJSONObject = new JSONObject();
        // A null argument becomes a fresh object here. Otherwise the caller's own JSONObject is
        // used, so the super properties below are written into the caller's object and stay there
        // after this method returns.
        if (extraProperties == null) {
            extraProperties = new JSONObject();
        }
        // Copies every super property into the event properties. JSONObject.put replaces an
        // existing key, so a super property overrides an event property of the same name. For
        // example, an event "Source" of "Camera" would be replaced by a super property also named
        // "Source".
        Iterator<String> superPropertiesKeys = superProperties.keys();
        while (superPropertiesKeys.hasNext()) {
            String key = superPropertiesKeys.next();
            // Empty keys are skipped. A JSONException while reading or writing one key is reported
            // through trackError and the loop moves on to the next key.
            if (!TextUtils.isEmpty(key)) {
                try {
                    Object val = superProperties.get(key);
                    if (val != null)
                        extraProperties.put(key, val);
                } catch (JSONException e) {
                    ExternalAnalytics.trackError(TAG, e);
                }
            }
        }
        // The Answers event name is the same eventType string that Mixpanel, Facebook and Flurry
        // receive.
        CustomEvent answersEvent = new CustomEvent(eventType);
        Iterator<String> propertyKeys = extraProperties.keys();
        while (propertyKeys.hasNext()) {
            String key = propertyKeys.next();
            // Keys containing "$" are left out of Answers, Facebook and Flurry. Those keys can
            // still reach Mixpanel's trackEvent call above, because that call received the
            // properties unfiltered.
            if (!TextUtils.isEmpty(key) && !key.contains("$")) {
                try {
                    Object val = extraProperties.get(key);
                    if (val != null) {
                        // Each value is converted by its runtime type. Dates become UTC strings,
                        // String arrays become comma-joined strings, Numbers stay numeric, and
                        // everything else is sent through toString for Answers and stored
                        // unchanged in the merged object.
                        if (val instanceof Date) {
                            Date valAsDate = (Date) val;
                            final String TZ_STRING_FORMAT_ORIGINAL = VALUE_ANALYTICS_DATE_FORMAT;
                            // A new formatter is built for each Date value and pinned to UTC,
                            // which matches the literal "+00:00" suffix in the pattern regardless
                            // of the device's time zone.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TZ_STRING_FORMAT_ORIGINAL);
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String timezoneString = simpleDateFormat.format(valAsDate);
                            mergedJSONObject.put(key, timezoneString);
                            answersEvent.putCustomAttribute(key, timezoneString);
                        } else if (val instanceof String[]) {
                            String[] stringArray = ((String[]) val);
                            StringBuilder stringArrayAsBuilder = new StringBuilder();
                            for (String eachStringFromArrays : stringArray) {
                                if (stringArrayAsBuilder.length() > 0)
                                    stringArrayAsBuilder.append(",");
                                stringArrayAsBuilder.append(eachStringFromArrays);
                            }
                            mergedJSONObject.put(key, stringArrayAsBuilder.toString());
                            answersEvent.putCustomAttribute(key, stringArrayAsBuilder.toString());
                        } else if (val instanceof Number) {
                            mergedJSONObject.put(key, val);
                            answersEvent.putCustomAttribute(key, (Number) val);
                        } else {
                            mergedJSONObject.put(key, val);
                            answersEvent.putCustomAttribute(key, val.toString());
                        }
                    }
                } catch (JSONException e) {
                    ExternalAnalytics.trackError(TAG, e);
                }
            }
        }
        // Answers is logged before Facebook and Flurry. A runtime exception thrown here would
        // therefore stop the other two services from receiving the event.
        Answers.getInstance().logCustom(answersEvent);
        //////////////////////////
        /// END ANSWERS / FABRIC
        ///////////////////////


        ////////////
        /// FACEBOOK
        AppEventsLogger logger = ExternalAnalyticsProperties.getFacebookAppEventsLoggerInstance();
        // Facebook and Flurry both build their parameters from the same merged object. The only
        // difference is the limit passed to each helper: 25 for Facebook and 10 for Flurry.
        Bundle fbParams = ExternalAnalyticsProperties.getParamsBundleFromJSONObjectWithLimit(mergedJSONObject, VALUE_FACEBOOK_MAX_PARAMETER_COUNT);
        logger.logEvent(eventType, fbParams);
        //////////////////////
        /// END FACEBOOK
        //////////////////////


        ///////////////
        /// FLURRY
        Map<String, String> flurryParams = ExternalAnalyticsProperties.getParamsMapFromJSONObjectWithLimit(mergedJSONObject, VALUE_FLURRY_MAX_PARAMETER_COUNT);
        // Flurry receives string-valued parameters converted from the same merged object, with a
        // limit of 10 passed to the helper.
        FlurryAgent.logEvent(eventType, flurryParams);
        //////////////////////
        /// END FLURRY
        //////////////////////
    }

    ///////////////////////////////
    // SPECIAL EVENTS METHODS START
    ///////////////////////////////

    public static void logSpecialPurchaseEventToExternalAnalytics(JSONObject extraProperties, CouponVO couponVO, boolean hasPurchased) {
        // Nothing is sent unless the redeem counted as revenue generating. trackRedeemForCoupon
        // passes true only for VERIFIED coupons.
        if (hasPurchased) {
            // Records a fixed charge of 1.0 on the Mixpanel people profile, with no extra
            // properties, for each paid redeem.
            ExternalAnalyticsProperties.getPeopleInstance().trackCharge(1.0, null);
            AppEventsLogger logger = ExternalAnalyticsProperties.getFacebookAppEventsLoggerInstance();
            // The purchase value is a constant 1.0 USD per paid redeem, taken neither from the
            // coupon nor from the event properties.
            BigDecimal valueOfCoupon = new BigDecimal("1.0");
            Currency currencyAsUSD = Currency.getInstance(Locale.US);
            Bundle parameters = new Bundle();
            if (couponVO != null) {
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, couponVO.getGuid());
                // The coupon id, feature state and store fill Facebook's content parameters. A
                // null feature state is stored as a null string rather than left out.
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, couponVO.getCouponFeaturedState() != null ? couponVO.getCouponFeaturedState().toString() : null);
                parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, couponVO.getStore());
            }
            logger.logPurchase(valueOfCoupon, currencyAsUSD, parameters);
        }
    }

    /**
     * Sends Facebook's standard viewed-content event with the coupon's id, feature state and
     * store. With a null coupon the event is still sent, with an empty Bundle.
     */
    public static void logSpecialContentViewedEventToExternalAnalytics(JSONObject extraProperties, CouponVO couponVO) {
        AppEventsLogger logger = ExternalAnalyticsProperties.getFacebookAppEventsLoggerInstance();
        Bundle parameters = new Bundle();

        if (couponVO != null) {
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, couponVO.getGuid());
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, couponVO.getCouponFeaturedState() != null ? couponVO.getCouponFeaturedState().toString() : null);
            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, couponVO.getStore());
        }

        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parameters);
    }

    /**
     * Sends Facebook's standard search event with the raw search term as the search-string
     * parameter. Only Facebook receives the term through this call.
     */
    public static void logSpecialSearchEventToExternalAnalytics(JSONObject extraProperties, String searchString) {
        AppEventsLogger logger = ExternalAnalyticsProperties.getFacebookAppEventsLoggerInstance();
        Bundle parameters = new Bundle();

        parameters.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchString);

        logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, parameters);
    }

    /**
     * Sends Facebook's standard added-to-cart event for a snip. It takes the id, feature type and
     * store name already pulled from the coupon by trackSnipForCoupon, so it works even when those
     * values are null.
     */
    public static void logSpecialAddToCartEventToExternalAnalytics(JSONObject extraProperties, String couponId, String couponFeatureType, String storeName) {
        AppEventsLogger logger = ExternalAnalyticsProperties.getFacebookAppEventsLoggerInstance();
        Bundle parameters = new Bundle();

        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, couponId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, couponFeatureType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, storeName);

        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameters);
    }

    /**
     * Sends Facebook's standard rated event for the "did it work" answer. The success parameter is
     * the string "1" for true and "0" for false, and the coupon fields are added only when a
     * coupon is given.
     */
    public static void logSpecialContentRatingEventToExternalAnalytics(JSONObject extraProperties, CouponVO couponVO, boolean didItWork) {
        AppEventsLogger logger = ExternalAnalyticsProperties.getFacebookAppEventsLoggerInstance();
        Bundle parameters = new Bundle();

        // Facebook receives the answer as the text "1" or "0", not as a boolean.
        parameters.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, didItWork ? "1" : "0");
        if (couponVO != null) {
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, couponVO.getGuid());
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, couponVO.getCouponFeaturedState() != null ? couponVO.getCouponFeaturedState().toString() : null);
            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, couponVO.getStore());
        }

        logger.logEvent(AppEventsConstants.EVENT_NAME_RATED, parameters);
    }

    /**
     * Sends only Facebook's completed-registration event and nothing to the other services.
     * trackRegistrationComplete calls it right after the generic event.
     */
    public static void logSpecialSignUpEventToExternalAnalytics() {
        AppEventsLogger logger = ExternalAnalyticsProperties.getFacebookAppEventsLoggerInstance();
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);

    }

    /////////////////////////////
    // SPECIAL EVENTS METHODS END
    /////////////////////////////

    public static void updateLastScreenProperties() {
        // Copies the last screen and the last ten screens from the persisted user state into the
        // analytics properties. Most track methods call this first so that the event carries the
        // current screen history.
        ExternalAnalyticsProperties.setLastScreenViewed(BrireDorUsersStateUtils.getLastScreenViewed());
        ExternalAnalyticsProperties.setLastTenScreensViewed(BrireDorUsersStateUtils.getLastTenScreensViewed());
    }

    /**
     * Sets up the launch event. The user is identified and the session count and screen properties
     * are set before the Launch event is logged.
     */
    public static void trackLaunch() {

        // Identification runs before anything else, so the Launch event and its properties apply
        // to the identified user.
        ExternalAnalyticsProperties.identifyUserForLaunch();
        ExternalAnalyticsProperties.setTotalSessions(BrireDorUsersStateUtils.getTotalSessions());

        updateLastScreenProperties();

        logEventToAllExternalAnalytics(EVENT_TYPE_LAUNCH, null);

        // The new session start date is recorded only after the Launch event has been logged.
        ExternalAnalyticsProperties.setLastSessionStartDate(new Date());
    }



    /////////////////////////////
    // START REGISTRATION METHODS
    /////////////////////////////

    public static void trackStartRegistrationWithFacebook() {
        trackStartRegistration("Facebook");
    }

    public static void trackStartRegistrationWithGoogle() {
        trackStartRegistration("Google");
    }

    public static void trackStartRegistrationWithEmail() {
        trackStartRegistration("Email");
    }

    /**
     * Shared body of the three registration-start entry points. The registration type ("Facebook",
     * "Google" or "Email") is stored both as an analytics property and as the event's
     * "registration type" property.
     */
    private static void trackStartRegistration(String registrationType) {
        updateLastScreenProperties();

        // The type is stored before the event is logged, so it is already set when the event goes
        // out.
        ExternalAnalyticsProperties.setRegistrationType(registrationType);

        JSONObject eventProperties = new JSONObject();
        try {
            // A failure while building the property is reported and the event is still logged,
            // with whatever properties were set.
            eventProperties.put("registration type", registrationType);
        } catch (Exception e) {
            ExternalAnalytics.trackError(TAG, e);
        }
        // The eventProperties object is passed in and then also receives the super properties
        // merged into it.
        logEventToAllExternalAnalytics(EVENT_TYPE_REGISTRATION_START, eventProperties);
    }


    //////////////////////////
    // END REGISTRATION METHODS
    // SIGN IN METHODS START
    //////////////////////////

    public static void trackRegistrationComplete() {
        // Registration Complete carries no event-specific properties, only the refreshed screen
        // and registration-date properties.
        updateLastScreenProperties();

        // The registration date is set before logging, so the event is sent after the new date is
        // recorded.
        ExternalAnalyticsProperties.setRegistrationDate(new Date());
        logEventToAllExternalAnalytics(EVENT_TYPE_REGISTRATION_COMPLETE, null);

        // Runs after the generic event, so Facebook receives both the custom "Registration
        // Complete" event and its standard completed-registration event.
        logSpecialSignUpEventToExternalAnalytics();
    }

    public static void trackSignInWithFacebook() {
        trackSignIn("Facebook");
    }

    public static void trackSignInWithGoogle() {
        trackSignIn("Google");
    }

    public static void trackSignInWithEmail() {
        trackSignIn("Email");
    }

    /**
     * Shared body of the sign-in entry points. It mirrors trackStartRegistration: the type is
     * stored as an analytics property and sent as the "sign in type" event property.
     */
    private static void trackSignIn(String signInType) {
        updateLastScreenProperties();

        // The sign-in type is set before the event is logged, so the Sign In event is sent after
        // the new type is recorded.
        ExternalAnalyticsProperties.setSignInType(signInType);

        JSONObject accountJSONObject = new JSONObject();
        try {
            accountJSONObject.put("sign in type", signInType);
        } catch (Exception e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        logEventToAllExternalAnalytics(EVENT_TYPE_SIGN_IN, accountJSONObject);
    }


    //////////////////////////
    // SIGN IN METHODS END
    // VIEW COUPON METHODS START
    //////////////////////////

    public static void trackViewForCoupon(CouponVO couponVO) {
        // The screen properties are refreshed even when couponVO is null. In that case nothing
        // else happens and no event is logged.
        updateLastScreenProperties();

        // At most one of these five variables gets a value, chosen by sourceType. The rest stay
        // null and are dropped by JSONObject.put below.
        String categoryName = null;
        String listName = null;
        String bundleId = null;
        String searchTerm = null;
        String userIdViewedFrom = null;
        if (couponVO != null) {
            String sourceType = couponVO.getSourceType();
            String sourceData = couponVO.getSourceData();
            // Both strings must be non-empty. This also keeps a null sourceType out of the String
            // switch, which would throw a NullPointerException.
            if (!TextUtils.isEmpty(sourceData) && !TextUtils.isEmpty(sourceType)) {
                // Matching is case-sensitive against the lowercase VALUE_SOURCE_DATA_* strings.
                // For example, sourceType "category" with sourceData "Shoes" sets only
                // categoryName to "Shoes", while "Category" matches no case and leaves every field
                // null.
                switch (sourceType) {
                    case VALUE_SOURCE_DATA_CATEGORY:
                        categoryName = sourceData;
                        break;
                    case VALUE_SOURCE_DATA_LIST:
                        listName = sourceData;
                        break;
                    case VALUE_SOURCE_DATA_BUNDLE:
                        bundleId = sourceData;
                        break;
                    case VALUE_SOURCE_DATA_SEARCH:
                        searchTerm = sourceData;
                        break;
                    case VALUE_SOURCE_DATA_USER:
                        userIdViewedFrom = sourceData;
                        break;
                    // The onboarding, store and unknown sources carry no extra field. Their raw
                    // type and data still go out under "Source Type" and "Source Data".
                    case VALUE_SOURCE_DATA_ONBOARDING:
                        break;
                    case VALUE_SOURCE_DATA_STORE:
                        break;
                    case VALUE_SOURCE_DATA_UNKNOWN:
                        break;
                }
            }

            // Builds the full coupon description for View Coupon, including the retailer-legal,
            // processed and reported flags, which the other coupon events do not include.
            JSONObject extraProps = new JSONObject();
            try {
                extraProps.put(COUPON_PROPERTY_KEY_SOURCE_TYPE, couponVO.getSourceType());
                extraProps.put(COUPON_PROPERTY_KEY_SOURCE_DATA, couponVO.getSourceData());
                // JSONObject.put with a null value removes the key, so only the one name filled by
                // the switch above appears in the event.
                extraProps.put(COUPON_PROPERTY_KEY_LIST_NAME, listName);
                extraProps.put(COUPON_PROPERTY_KEY_CATEGORY_NAME, categoryName);
                extraProps.put(COUPON_PROPERTY_KEY_BUNDLE_ID, bundleId);
                extraProps.put(COUPON_PROPERTY_KEY_SEARCH_TERM, searchTerm);
                extraProps.put(COUPON_PROPERTY_KEY_USER_ID_VIEWED_FROM, userIdViewedFrom);
                extraProps.put(COUPON_PROPERTY_KEY_STORE_NAME, couponVO.getStore());
                extraProps.put(COUPON_PROPERTY_KEY_ID, couponVO.getGuid());
                extraProps.put(COUPON_PROPERTY_KEY_IS_FEATURED, couponVO.isFeatured());
                extraProps.put(COUPON_PROPERTY_KEY_FEATURE_TYPE, couponVO.getCouponFeaturedState() != null ? couponVO.getCouponFeaturedState().toString() : null);
                extraProps.put(COUPON_PROPERTY_KEY_IS_PUBLIC, couponVO.isPublic());
                extraProps.put(COUPON_PROPERTY_KEY_IS_SINGLE_USE, couponVO.isSingleUse());
                extraProps.put(COUPON_PROPERTY_KEY_IS_LOCATION_RESTRICTED, couponVO.isLocationRestricted());
                extraProps.put(COUPON_PROPERTY_KEY_HAS_RETAILER_LEGAL, couponVO.getRetailerLegar());
                extraProps.put(COUPON_PROPERTY_KEY_IS_PROCESSED, couponVO.isProcessedOriginal());
                extraProps.put(COUPON_PROPERTY_KEY_IS_REPORTED, couponVO.getReported());
            } catch (JSONException e) {
                ExternalAnalytics.trackError(TAG, e);
            }

            // Passing true keeps View Coupon out of Mixpanel's trackEvent call. Answers, Facebook
            // and Flurry still receive it.
            logEventToAllExternalAnalytics(EVENT_TYPE_VIEW_COUPON, extraProps, true);

            // extraProps now also holds the merged super properties. The Facebook viewed-content
            // event is built from couponVO, not from extraProps.
            logSpecialContentViewedEventToExternalAnalytics(extraProps, couponVO);
        }
    }


    ////////////////////////////
    // VIEW COUPON METHODS END
    // SNIP METHODS START
    ////////////////////////////

    public static void trackSnipForCouponFromBundle(CouponVO couponVO) {
        // Each From* entry point fixes the source type, which is used instead of the coupon's own
        // getSourceType value. The coupon's sourceData is still read.
        trackSnipForCoupon(couponVO, VALUE_SOURCE_DATA_BUNDLE);
    }

    public static void trackSnipForCouponFromCategory(CouponVO couponVO) {
        trackSnipForCoupon(couponVO, VALUE_SOURCE_DATA_CATEGORY);
    }

    public static void trackSnipForCouponFromList(CouponVO couponVO) {
        trackSnipForCoupon(couponVO, VALUE_SOURCE_DATA_LIST);
    }

    public static void trackSnipForCouponFromOnBoarding(CouponVO couponVO) {
        trackSnipForCoupon(couponVO, VALUE_SOURCE_DATA_ONBOARDING);
    }

    public static void trackSnipForCouponFromSearch(CouponVO couponVO) {
        trackSnipForCoupon(couponVO, VALUE_SOURCE_DATA_SEARCH);
    }

    public static void trackSnipForCouponFromStore(CouponVO couponVO) {
        trackSnipForCoupon(couponVO, VALUE_SOURCE_DATA_STORE);
    }

    public static void trackSnipForCouponFromUnknown(CouponVO couponVO) {
        trackSnipForCoupon(couponVO, VALUE_SOURCE_DATA_UNKNOWN);
    }

    public static void trackSnipForCouponFromUser(CouponVO couponVO) {
        trackSnipForCoupon(couponVO, VALUE_SOURCE_DATA_USER);
    }

    /**
     * Fills in the snip counters and the store and category histories from the coupon, then hands
     * all the flattened values to trackSnipWithSourceType. A null coupon skips all state updates
     * but still logs a Snip event with the given source type and null or false fields.
     */
    public static void trackSnipForCoupon(CouponVO couponVO, String sourceType) {
        updateLastScreenProperties();

        String categoryName = null;
        String listName = null;
        String budleId = null;
        String searchTerm = null;
        String userId = null;
        String storeName = null;
        String couponId = null;
        // Boxed Booleans default to false, so a null coupon reports false for every flag rather
        // than leaving the flag out.
        Boolean isFeatured = false;
        String couponFeatureType = null;
        Boolean couponIsPublic = false;
        Boolean couponIsSingleUse = false;
        Boolean couponIsLocationRestricted = false;
        String sourceData = null;


        // All persisted-state and property updates depend on a non-null coupon.
        if (couponVO != null) {
            isFeatured = couponVO.isFeatured();
            couponIsLocationRestricted = couponVO.isLocationRestricted();
            couponIsPublic = couponVO.isPublic();
            couponIsSingleUse = couponVO.isSingleUse();
            couponFeatureType = couponVO.getCouponFeaturedState() != null ? couponVO.getCouponFeaturedState().toString() : null;
            couponId = couponVO.getGuid();
            sourceData = couponVO.getSourceData();
            storeName = couponVO.getStore();

            // A category is recorded only for category-sourced snips with non-empty source data.
            // For any other source, null is passed instead. For example, a search snip with data
            // "pizza" records no category.
            BrireDorUsersStateUtils.addCategorySnipped(VALUE_SOURCE_DATA_CATEGORY.equals(sourceType) && !TextUtils.isEmpty(sourceData) ? sourceData : null);
            // The store is added to the persisted history before the getters below read it back,
            // so the lists copied into the properties can include this snip's store.
            BrireDorUsersStateUtils.addStoreSnipped(storeName);

            // The snip counters, dates and feature type change before the Snip event is logged at
            // the end of this method.
            ExternalAnalyticsProperties.incrementTotalSnips();
            ExternalAnalyticsProperties.setHasSnipped(true);
            ExternalAnalyticsProperties.setLastSnipDate(new Date());
            ExternalAnalyticsProperties.setLastSnipFeatureType(couponFeatureType);

            // Copies the store history from BrireDorUsersStateUtils into the analytics properties.
            // This must run after addStoreSnipped above, or the copied lists would miss the
            // current snip.
            ExternalAnalyticsProperties.setLastStoreSnipped(BrireDorUsersStateUtils.getLastStoreSnipped());
            ExternalAnalyticsProperties.setLastTenStoresSnipped(BrireDorUsersStateUtils.getLastTenStoresSnipped());
            ExternalAnalyticsProperties.setAllStoresSnipped(BrireDorUsersStateUtils.getAllStoresSnipped());

            ExternalAnalyticsProperties.setLastTenCategoriesSnipped(BrireDorUsersStateUtils.getLastTenCategoriesSnipped());

            // Same source-type mapping as in trackViewForCoupon. It uses the sourceType argument,
            // so the store, onboarding and unknown sources fill no field.
            if (!TextUtils.isEmpty(sourceData) && !TextUtils.isEmpty(sourceType)) {
                switch (sourceType) {
                    case VALUE_SOURCE_DATA_CATEGORY:
                        categoryName = sourceData;
                        break;
                    case VALUE_SOURCE_DATA_LIST:
                        listName = sourceData;
                        break;
                    case VALUE_SOURCE_DATA_BUNDLE:
                        budleId = sourceData;
                        break;
                    case VALUE_SOURCE_DATA_SEARCH:
                        searchTerm = sourceData;
                        break;
                    case VALUE_SOURCE_DATA_USER:
                        userId = sourceData;
                        break;
                    case VALUE_SOURCE_DATA_ONBOARDING:
                        break;
                    case VALUE_SOURCE_DATA_STORE:
                        break;
                    case VALUE_SOURCE_DATA_UNKNOWN:
                        break;
                }
            }
        }

        // The boxed flags are unboxed into the primitive boolean parameters of
        // trackSnipWithSourceType.
        trackSnipWithSourceType(sourceType, sourceData, listName, categoryName, budleId, searchTerm, userId, storeName, couponId, couponFeatureType, isFeatured, couponIsPublic, couponIsSingleUse, couponIsLocationRestricted);
    }


    /**
     * Public, so a caller can log a snip from already-flattened values without a CouponVO. Unlike
     * trackSnipForCoupon, it updates no counters or histories.
     */
    public static void trackSnipWithSourceType(String sourceType, String sourceData, String listName, String categoryName, String budleId, String searchTerm, String userId, String storeName, String couponId, String couponFeatureType, boolean isFeatured, boolean couponIsPublic, boolean couponIsSingleUse, boolean couponIsLocationRestricted) {

        // Null string arguments are dropped from the object by JSONObject.put, but the four
        // booleans are always present.
        JSONObject snipJSONObject = new JSONObject();
        try {
            // Snip events use the "Snip Source Type" and "Snip Source Data" keys, while View
            // Coupon uses "Source Type" and "Source Data".
            snipJSONObject.put(COUPON_PROPERTY_KEY_SNIP_SOURCE_TYPE, sourceType);
            snipJSONObject.put(COUPON_PROPERTY_KEY_SNIP_SOURCE_DATA, sourceData);
            snipJSONObject.put(COUPON_PROPERTY_KEY_LIST_NAME, listName);
            snipJSONObject.put(COUPON_PROPERTY_KEY_CATEGORY_NAME, categoryName);
            snipJSONObject.put(COUPON_PROPERTY_KEY_BUNDLE_ID, budleId);
            snipJSONObject.put(COUPON_PROPERTY_KEY_SEARCH_TERM, searchTerm);
            snipJSONObject.put(COUPON_PROPERTY_KEY_USER_ID_SNIPPED_FROM, userId);
            snipJSONObject.put(COUPON_PROPERTY_KEY_STORE_NAME, storeName);
            snipJSONObject.put(COUPON_PROPERTY_KEY_ID, couponId);
            snipJSONObject.put(COUPON_PROPERTY_KEY_IS_FEATURED, isFeatured);
            snipJSONObject.put(COUPON_PROPERTY_KEY_FEATURE_TYPE, couponFeatureType);
            snipJSONObject.put(COUPON_PROPERTY_KEY_IS_PUBLIC, couponIsPublic);
            snipJSONObject.put(COUPON_PROPERTY_KEY_IS_SINGLE_USE, couponIsSingleUse);
            snipJSONObject.put(COUPON_PROPERTY_KEY_IS_LOCATION_RESTRICTED, couponIsLocationRestricted);

        } catch (
                JSONException e
                )

        {
            ExternalAnalytics.trackError(TAG, e);
        }

        // snipJSONObject gains the super properties here, before it is passed on below.
        logEventToAllExternalAnalytics(EVENT_TYPE_SNIP, snipJSONObject);

        // The Facebook add-to-cart event takes the id, feature type and store name directly, not
        // from snipJSONObject.
        logSpecialAddToCartEventToExternalAnalytics(snipJSONObject, couponId, couponFeatureType, storeName);

    }


    ////////////////////////////
    // SNIP METHODS END
    // SNAP METHODS START
    ////////////////////////////


    public static void trackSnapFromCamera() {
        // The camera and photo-album entry points differ only in the "Source" value, "Camera" or
        // "Photo Album".
        trackSnapWithSource(EVENT_TYPE_VALUE_SNAP_SOURCE_CAMERA);
    }

    public static void trackSnapFromPhotoAlbum() {
        trackSnapWithSource(EVENT_TYPE_VALUE_SNAP_SOURCE_PHOTO_ALBUM);
    }

    /**
     * Updates the snap counter, the has-snapped flag and the last snap date before logging, so the
     * Snap event is sent after these new values are set.
     */
    public static void trackSnapWithSource(String source) {
        updateLastScreenProperties();

        // The counter is incremented on every call, and there is no check for duplicate snaps.
        ExternalAnalyticsProperties.incrementTotalSnaps();
        ExternalAnalyticsProperties.setHasSnapped(true);
        ExternalAnalyticsProperties.setLastSnapDate(new Date());

        JSONObject sourceJSONObject = new JSONObject();
        try {
            sourceJSONObject.put(SNAP_PROPERTY_KEY_SOURCE, source);
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        // The single "Source" property is sent under a key that the follow, add-to-bundle and
        // other coupon events also use.
        logEventToAllExternalAnalytics(EVENT_TYPE_SNAP, sourceJSONObject);
    }


    ////////////////////////////
    // SNAP METHODS END
    // SEARCH METHODS START
    ////////////////////////////

    public static void trackSearchStarted() {
        // Marks the search flag both in the persisted user state and in the analytics properties
        // before logging, so the two stay in step.
        updateLastScreenProperties();

        BrireDorUsersStateUtils.setHasSearched(true);
        ExternalAnalyticsProperties.setHasSearched(true);

        logEventToAllExternalAnalytics(EVENT_TYPE_SEARCH_STARTED, null);
    }


    /**
     * The search term reaches Facebook's standard search event and the last-searched-category
     * property, but it is not one of the Search Completed event's own properties.
     */
    public static void trackSearchCompletedWithOutcome(String outcome, String searchTerm, String selectedStore) {
        updateLastScreenProperties();

        // Whatever searchTerm holds, including null, is stored as the last searched category.
        ExternalAnalyticsProperties.setLastSearchedCategory(searchTerm);

        JSONObject outcomeJSONObject = new JSONObject();
        try {
            outcomeJSONObject.put(SEARCH_PROPERTY_KEY_OUTCOME, outcome);
            outcomeJSONObject.put(SEARCH_PROPERTY_KEY_STORE_SELECTED, selectedStore);
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        // The outcome and the selected store are the only event-specific properties. A null
        // selectedStore is dropped by JSONObject.put.
        logEventToAllExternalAnalytics(EVENT_TYPE_SEARCH_COMPLETED, outcomeJSONObject);

        // Only the search term is used. Facebook receives it as its standard search event
        // alongside the custom Search Completed event.
        logSpecialSearchEventToExternalAnalytics(outcomeJSONObject, searchTerm);
    }


    ////////////////////////////
    // SEARCH METHODS END
    // FOLLOW METHODS START
    ////////////////////////////

    public static void trackFollowWithSource(String source) {
        // Sets the has-followed flag in both the persisted state and the analytics properties,
        // then logs Follow with the given source label.
        updateLastScreenProperties();

        BrireDorUsersStateUtils.setHasFollowed(true);
        ExternalAnalyticsProperties.setHasFollowed(true);

        JSONObject followJSONObject = new JSONObject();
        try {
            followJSONObject.put(FOLLOW_PROPERTY_KEY_SOURCE, source);
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        logEventToAllExternalAnalytics(EVENT_TYPE_FOLLOW, followJSONObject);
    }


    ////////////////////////////
    // FOLLOW METHODS END
    // ADD TO BUNDLE METHODS START
    ////////////////////////////

    public static void trackAddToBundleFromCouponDetails() {
        trackAddToBundleWithSource(EVENT_TYPE_VALUE_ADD_TO_BUNDLE_SOURCE_COUPON_DETAILS);
    }

    public static void trackAddToBundleFromDiscover() {
        trackAddToBundleWithSource(EVENT_TYPE_VALUE_ADD_TO_BUNDLE_SOURCE_DISCOVER);
    }

    public static void trackAddToBundleFromSavedCoupons() {
        trackAddToBundleWithSource(EVENT_TYPE_VALUE_ADD_TO_BUNDLE_SOURCE_SAVED_COUPONS);
    }

    /**
     * Each of the three add-to-bundle entry points passes a fixed source label: "Coupon Details",
     * "Discover" or "Saved Coupons".
     */
    public static void trackAddToBundleWithSource(String source) {
        updateLastScreenProperties();

        // Like follow and search, the flag is set in both stores before the event is logged.
        BrireDorUsersStateUtils.setHasAddedToBundle(true);
        ExternalAnalyticsProperties.setHasAddedToBundle(true);

        JSONObject addToBundleJSONObject = new JSONObject();
        try {
            addToBundleJSONObject.put(BUNDLE_PROPERTY_KEY_SOURCE, source);
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        logEventToAllExternalAnalytics(EVENT_TYPE_ADD_TO_BUNDLE, addToBundleJSONObject);
    }

    ////////////////////////////
    // ADD TO BUNDLE METHODS END
    // MANAGE COUPON METHODS START
    ////////////////////////////

    public static void trackDeleteCoupon(CouponVO couponVO) {
        // This method does not call updateLastScreenProperties. The deleted-coupon counter is
        // incremented even when couponVO is null, and in that case the event is logged with no
        // event-specific properties.
        ExternalAnalyticsProperties.incrementTotalDeletedCoupons();

        JSONObject deleteCouponJSONObject = new JSONObject();
        if (couponVO != null) {
            // Counts as having a barcode only when both the barcode value and its type are
            // non-empty. For example, a barcode with an empty type gives false.
            boolean hasBarcode = !TextUtils.isEmpty(couponVO.getBarcode()) && !TextUtils.isEmpty(couponVO.getBarcodeType());
            boolean hasPromocode = !TextUtils.isEmpty(couponVO.getPromoCode());
            try {
                deleteCouponJSONObject.put(COUPON_PROPERTY_KEY_HAS_BARCODE, hasBarcode);
                deleteCouponJSONObject.put(COUPON_PROPERTY_KEY_HAS_PROMOCODE, hasPromocode);
                deleteCouponJSONObject.put(COUPON_PROPERTY_KEY_STORE_NAME, couponVO.getStore());
                deleteCouponJSONObject.put(COUPON_PROPERTY_KEY_ID, couponVO.getGuid());
                deleteCouponJSONObject.put(COUPON_PROPERTY_KEY_FEATURE_TYPE, couponVO.getCouponFeaturedState() != null ? couponVO.getCouponFeaturedState().toString() : null);
                deleteCouponJSONObject.put(COUPON_PROPERTY_KEY_IS_FEATURED, couponVO.isFeatured());
                deleteCouponJSONObject.put(COUPON_PROPERTY_KEY_IS_PUBLIC, couponVO.isPublic());
                deleteCouponJSONObject.put(COUPON_PROPERTY_KEY_IS_SINGLE_USE, couponVO.isSingleUse());
                deleteCouponJSONObject.put(COUPON_PROPERTY_KEY_IS_LOCATION_RESTRICTED, couponVO.isLocationRestricted());
            } catch (JSONException e) {
                ExternalAnalytics.trackError(TAG, e);
            }
        }

        // A null coupon still produces a Delete Coupon event, carrying only the super properties.
        logEventToAllExternalAnalytics(EVENT_TYPE_DELETE_COUPON, deleteCouponJSONObject);
    }

    ////////////////////////////
    // MANAGE COUPON METHODS END
    // DID IT WORK / REPORT A PROBLEM METHODS START
    ////////////////////////////

    public static void trackDidItWorkForCoupon(CouponVO couponVO, String answer, String source, boolean work) {
        // Sets up the did-it-work event. The success flags are updated only for a positive answer,
        // and every call sends both the generic event and Facebook's rated event.
        updateLastScreenProperties();

        // Only a positive answer sets the ever-worked flag and increments the counter. A negative
        // answer leaves both unchanged.
        if (work) {
            ExternalAnalyticsProperties.setDidItWorkEver(true);
            ExternalAnalyticsProperties.incrementTotalTimesDidItWork();
        }

        JSONObject didItWorkJSONObject = new JSONObject();
        // Answer, source and the work flag are added only when a coupon is given, so a null coupon
        // sends the event without them.
        if (couponVO != null) {
            boolean hasBarcode = !TextUtils.isEmpty(couponVO.getBarcode()) && !TextUtils.isEmpty(couponVO.getBarcodeType());
            boolean hasPromocode = !TextUtils.isEmpty(couponVO.getPromoCode());
            try {
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_ANSWER, answer);
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_SOURCE, source);
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_DID_IT_WORK, work);
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_HAS_BARCODE, hasBarcode);
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_HAS_PROMOCODE, hasPromocode);
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_STORE_NAME, couponVO.getStore());
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_ID, couponVO.getGuid());
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_FEATURE_TYPE, couponVO.getCouponFeaturedState() != null ? couponVO.getCouponFeaturedState().toString() : null);
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_IS_FEATURED, couponVO.isFeatured());
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_IS_PUBLIC, couponVO.isPublic());
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_IS_SINGLE_USE, couponVO.isSingleUse());
                didItWorkJSONObject.put(COUPON_PROPERTY_KEY_IS_LOCATION_RESTRICTED, couponVO.isLocationRestricted());
            } catch (JSONException e) {
                ExternalAnalytics.trackError(TAG, e);
            }
        }

        // didItWorkJSONObject gains the super properties here before being passed on below.
        logEventToAllExternalAnalytics(EVENT_TYPE_DID_IT_WORK, didItWorkJSONObject);

        // Facebook's rated event takes the boolean directly. It is sent even when couponVO is
        // null, with only the success parameter.
        logSpecialContentRatingEventToExternalAnalytics(didItWorkJSONObject, couponVO, work);
    }

    /**
     * Builds the same barcode, promocode and coupon fields as trackDidItWorkForCoupon, without the
     * work flag, and updates no counters.
     */
    public static void trackReportProblemForCoupon(CouponVO couponVO, String answer, String source) {
        updateLastScreenProperties();

        // With a null coupon the event is logged without the answer and source, because those are
        // added inside the null check too.
        JSONObject reportProblemJSONObject = new JSONObject();
        if (couponVO != null) {
            boolean hasBarcode = !TextUtils.isEmpty(couponVO.getBarcode()) && !TextUtils.isEmpty(couponVO.getBarcodeType());
            boolean hasPromocode = !TextUtils.isEmpty(couponVO.getPromoCode());
            try {
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_ANSWER, answer);
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_SOURCE, source);
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_HAS_BARCODE, hasBarcode);
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_HAS_PROMOCODE, hasPromocode);
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_STORE_NAME, couponVO.getStore());
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_ID, couponVO.getGuid());
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_FEATURE_TYPE, couponVO.getCouponFeaturedState() != null ? couponVO.getCouponFeaturedState().toString() : null);
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_IS_FEATURED, couponVO.isFeatured());
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_IS_PUBLIC, couponVO.isPublic());
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_IS_SINGLE_USE, couponVO.isSingleUse());
                reportProblemJSONObject.put(COUPON_PROPERTY_KEY_IS_LOCATION_RESTRICTED, couponVO.isLocationRestricted());
            } catch (JSONException e) {
                ExternalAnalytics.trackError(TAG, e);
            }
        }

        logEventToAllExternalAnalytics(EVENT_TYPE_REPORT_PROBLEM, reportProblemJSONObject);
    }


    ////////////////////////////
    // DID IT WORK / REPORT A PROBLEM METHODS END
    // REDEEM METHODS START
    ////////////////////////////

    public static void trackRedeemViaCouponImageForCoupon(CouponVO couponVO) {
        trackRedeemForCoupon(couponVO, EVENT_TYPE_VALUE_REDEEM_VIA_COUPON_IMAGE);
    }

    public static void trackRedeemViaCouponDetailsForCoupon(CouponVO couponVO) {
        trackRedeemForCoupon(couponVO, EVENT_TYPE_VALUE_REDEEM_VIA_COUPON_DETAILS);
    }


    /**
     * Does nothing except refresh the screen properties when couponVO is null, so no Redeem event
     * is sent for a null coupon. The second argument is stored under "Displayed For Redeem".
     */
    public static void trackRedeemForCoupon(CouponVO couponVO, String _displayedForRedeem) {
        updateLastScreenProperties();

        JSONObject redeemJSONObject = new JSONObject();
        if (couponVO != null) {

            // The store is added to the persisted redeem history before the getters further down
            // read it, so the copied lists can include this store.
            BrireDorUsersStateUtils.addStoreRedeemed(couponVO.getStore());

            // Only a VERIFIED feature state counts as revenue generating. A null state gives
            // false, because VERIFIED.equals(null) is false.
            boolean isRevenueGeneratingRedeem = CouponFeaturedEnum.VERIFIED.equals(couponVO.getCouponFeaturedState());

            // Paid-redeem properties are updated only for revenue-generating redeems. Once set,
            // the revenue flag is set to true but never back to false here.
            if (isRevenueGeneratingRedeem) {
                ExternalAnalyticsProperties.setIsRevenueGenerating(true);
                ExternalAnalyticsProperties.setLastPaidRedeemDate(new Date());
                ExternalAnalyticsProperties.incrementTotalPaidRedeems();
            }

            boolean hasBarcode = !TextUtils.isEmpty(couponVO.getBarcode()) && !TextUtils.isEmpty(couponVO.getBarcodeType());
            boolean hasPromocode = !TextUtils.isEmpty(couponVO.getPromoCode());

            try {
                redeemJSONObject.put(COUPON_PROPERTY_KEY_HAS_BARCODE, hasBarcode);
                redeemJSONObject.put(COUPON_PROPERTY_KEY_HAS_PROMOCODE, hasPromocode);
                redeemJSONObject.put(COUPON_PROPERTY_KEY_DISPLAYED_FOR_REDEEM, _displayedForRedeem);
                redeemJSONObject.put(COUPON_PROPERTY_KEY_STORE_NAME, couponVO.getStore());
                redeemJSONObject.put(COUPON_PROPERTY_KEY_ID, couponVO.getGuid());
                redeemJSONObject.put(COUPON_PROPERTY_KEY_FEATURE_TYPE, couponVO.getCouponFeaturedState() != null ? couponVO.getCouponFeaturedState().toString() : null);
                redeemJSONObject.put(COUPON_PROPERTY_KEY_IS_FEATURED, couponVO.isFeatured());
                redeemJSONObject.put(COUPON_PROPERTY_KEY_IS_PUBLIC, couponVO.isPublic());
                redeemJSONObject.put(COUPON_PROPERTY_KEY_IS_SINGLE_USE, couponVO.isSingleUse());
            } catch (JSONException e) {
                ExternalAnalytics.trackError(TAG, e);
            }

            // Every redeem, paid or not, updates the total count, the flag, the date and the
            // feature type before the Redeem event is logged.
            ExternalAnalyticsProperties.incrementTotalRedeems();
            ExternalAnalyticsProperties.setHasRedeemedCoupon(true);
            ExternalAnalyticsProperties.setLastRedeemDate(new Date());
            ExternalAnalyticsProperties.setLastRedeemFeatureType(couponVO.getCouponFeaturedState() != null ? couponVO.getCouponFeaturedState().toString() : null);

            // Copies the redeem history back from the persisted state. This must run after
            // addStoreRedeemed above.
            ExternalAnalyticsProperties.setLastStoreRedeemed(BrireDorUsersStateUtils.getLastStoreRedeemed());
            ExternalAnalyticsProperties.setLastTenStoresRedeemed(BrireDorUsersStateUtils.getLastTenStoresRedeemed());
            ExternalAnalyticsProperties.setAllStoresRedeemed(BrireDorUsersStateUtils.getAllStoresRedeemed());

            // Redeem goes to all services, including Mixpanel's trackEvent, because the flag
            // defaults to false.
            ExternalAnalytics.logEventToAllExternalAnalytics(EVENT_TYPE_REDEEM_COUPON, redeemJSONObject);

            // The purchase call sends nothing unless isRevenueGeneratingRedeem is true.
            // redeemJSONObject already holds the merged super properties at this point.
            ExternalAnalytics.logSpecialPurchaseEventToExternalAnalytics(redeemJSONObject, couponVO, isRevenueGeneratingRedeem);
        }
    }


    ///////////////////////////////
    // REDEEM METHODS END
    // LOCATION VISITED METHODS START
    //////////////////////////////

    public static void trackPlaceVisitedHome(double latitude, double longitude) {
        // The home and work entry points pass the place labels "HOME" and "WORK" along with the
        // coordinates unchanged.
        trackPlaceVisited(HOME, latitude, longitude);
    }

    public static void trackPlaceVisitedWork(double latitude, double longitude) {
        trackPlaceVisited(WORK, latitude, longitude);
    }

    /**
     * Records the place in the persisted state first, then copies the last place, the last ten
     * places and all places into the analytics properties. This method does not call
     * updateLastScreenProperties.
     */
    public static void trackPlaceVisited(String category, double latitude, double longitude) {
        BrireDorUsersStateUtils.addPlaceVisited(category);

        ExternalAnalyticsProperties.setLastPlaceVisited(BrireDorUsersStateUtils.getLastPlaceVisited());
        ExternalAnalyticsProperties.setLastTenPlacesVisited(BrireDorUsersStateUtils.getLastTenPlacesVisited());
        ExternalAnalyticsProperties.setAllPlacesVisited(BrireDorUsersStateUtils.getAllPlacesVisited());

        JSONObject placeVisitedJSONObject = new JSONObject();
        // Any exception here is caught and ignored without a call to trackError. The event is
        // still logged with whatever was put before the failure, for example a NaN latitude would
        // stop the coordinates from being added.
        try {
            placeVisitedJSONObject.put("place", category);
            placeVisitedJSONObject.put("latitude", latitude);
            placeVisitedJSONObject.put("longitude", longitude);
        } catch (Exception e) {
        }
        // Passing true keeps the coordinates out of Mixpanel's trackEvent call. Answers, Facebook
        // and Flurry still receive them as numbers.
        logEventToAllExternalAnalytics(EVENT_TYPE_PLACE_VISIT, placeVisitedJSONObject, true);
    }


    //////////////////////////////
    // LOCATION VISITED METHODS END
    // SHARE COUPON METHODS START
    //////////////////////////////

    public static void trackShareCouponViaUnknown() {
        // Logs a share with the "Unknown" share type.
        trackShareCouponWithType(EVENT_TYPE_VALUE_SHARE_SOURCE_UNKNOWN);
    }

    /**
     * Updates the share flag, count and date before logging, so the Share Coupon event is sent
     * after these new values are set.
     */
    public static void trackShareCouponWithType(String shareType) {
        updateLastScreenProperties();

        ExternalAnalyticsProperties.setHasSharedCoupon(true);
        ExternalAnalyticsProperties.incrementTotalCouponsShared();
        ExternalAnalyticsProperties.setLastCouponShareDate(new Date());

        JSONObject shareCouponJSONObject = new JSONObject();
        try {
            shareCouponJSONObject.put(SHARE_PROPERTY_KEY_TYPE, shareType);
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        // The share type is the only event-specific property, under "Share Type".
        logEventToAllExternalAnalytics(EVENT_TYPE_SHARE_COUPON, shareCouponJSONObject);
    }


    //////////////////////////////
    // SHARE COUPON METHODS END
    // NOTIFICATION METHODS START
    //////////////////////////////



    //////////////////////////////
    // BEACON METHODS START

    public static void trackGimbalBeaconLocationEntered() {
        // The Gimbal and Mobiquity entry points differ only in the "beacon provider" value,
        // "gimbal" or "mobiquity".
        trackBeaconLocationEntered(EVENT_TYPE_VALUE_BEACON_PROVIDER_GIMBAL);
    }

    public static void trackMobiquityBeaconLocationEntered() {
        trackBeaconLocationEntered(EVENT_TYPE_VALUE_BEACON_PROVIDER_MOBIQUITY);
    }

    /**
     * Builds the provider property first and refreshes the screen properties second. This order
     * does not matter, because neither step reads the other's result.
     */
    public static void trackBeaconLocationEntered(String provider) {
        JSONObject beaconLocationEnteredJSONObject = new JSONObject();
        try {
            beaconLocationEnteredJSONObject.put(BEACON_PROPERTY_KEY_PROVIDER, provider);
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        updateLastScreenProperties();

        // Passing true keeps this beacon event out of Mixpanel's trackEvent call.
        logEventToAllExternalAnalytics(EVENT_TYPE_BEACON_LOCATION_EVENT, beaconLocationEnteredJSONObject, true);
    }

    public static void trackGimbalBeaconNotificationOpened() {
        trackBeaconNotificationOpened(EVENT_TYPE_VALUE_BEACON_PROVIDER_GIMBAL);
    }

    public static void trackMobiquityBeaconNotificationOpened() {
        trackBeaconNotificationOpened(EVENT_TYPE_VALUE_BEACON_PROVIDER_MOBIQUITY);
    }

    // Builds the properties and updates the screen properties, but logs no event
    public static void trackBeaconNotificationOpened(String provider) {
        JSONObject beaconNotificationOpenedJSONObject = new JSONObject();
        try {
            beaconNotificationOpenedJSONObject.put(BEACON_PROPERTY_KEY_PROVIDER, provider);
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        updateLastScreenProperties();
    }

    public static void trackLocalNotificationOpened(String notificationSource) {

        JSONObject localNotificationOpenedJSONObject = new JSONObject();
        try {
            localNotificationOpenedJSONObject.put("notification source", notificationSource);
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        updateLastScreenProperties();

        logEventToAllExternalAnalytics(EVENT_TYPE_LOCAL_NOTIFICATION_OPENED, localNotificationOpenedJSONObject);
    }

    public static void trackGimbalBeaconNotificationShown() {
        trackBeaconNotificationShown(EVENT_TYPE_VALUE_BEACON_PROVIDER_GIMBAL);
    }

    public static void trackMobiquityBeaconNotificationShown() {
        trackBeaconNotificationShown(EVENT_TYPE_VALUE_BEACON_PROVIDER_MOBIQUITY);
    }

    /**
     * Unlike trackBeaconNotificationOpened, this version does log an event, under "Beacon
     * Notification Shown", and it goes to all services including Mixpanel.
     */
    public static void trackBeaconNotificationShown(String provider) {
        JSONObject beaconNotificationShownJSONObject = new JSONObject();
        try {
            beaconNotificationShownJSONObject.put(BEACON_PROPERTY_KEY_PROVIDER, provider);
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        updateLastScreenProperties();

        // The event carries the provider and the merged super properties.
        logEventToAllExternalAnalytics(EVENT_TYPE_BEACON_NOTIFICATION_SHOWN, beaconNotificationShownJSONObject);
    }

    /**
     * The single-argument overload sends no "notification message" property.
     */
    public static void trackShowNotification(String notificationTypeFromConstantList) {
        trackShowNotification(notificationTypeFromConstantList, null);
    }

    /**
     * Logs a generic "Notification Shown" event. The message is added only when it is not null,
     * and the type is stored under "notification type".
     */
    public static void trackShowNotification(String notificationTypeFromConstantList, String notificationMessageReadyForExternalAnalytics) {
        JSONObject beaconShowNotificationJSONObject = new JSONObject();
        try {
            beaconShowNotificationJSONObject.put("notification type", notificationTypeFromConstantList);
            // The null check only skips a put. JSONObject.put with null would drop the key anyway.
            if (notificationMessageReadyForExternalAnalytics != null) {
                beaconShowNotificationJSONObject.put("notification message", notificationMessageReadyForExternalAnalytics);
            }
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        updateLastScreenProperties();

        logEventToAllExternalAnalytics(EVENT_TYPE_NOTIFICATION_SHOWN, beaconShowNotificationJSONObject);
    }


    /**
     * Merges every key of the notification payload into the event properties after "Deeplink".
     * jsonDataObject must not be null, because keys() is called on it directly.
     */
    public static void trackSignal360NotificationOpened(String deepLink, JSONObject jsonDataObject) {

        updateLastScreenProperties();


        JSONObject extraProperties = new JSONObject();
        try {
            extraProperties.put("Deeplink", deepLink);
        } catch (JSONException e) {
            trackError(TAG, e);
        }

        // Each payload key is copied unchanged. A payload key named "Deeplink" would replace the
        // deepLink argument, and any super property of the same name replaces the payload value
        // later, in logEventToAllExternalAnalytics.
        Iterator iterator = jsonDataObject.keys();
        String key;
        Object val;
        while (iterator.hasNext()) {
            key = iterator.next().toString();
            // Empty keys are skipped. A failure on one key is reported and the rest of the keys
            // are still copied.
            if (!TextUtils.isEmpty(key)) {
                try {
                    val = jsonDataObject.get(key);
                    extraProperties.put(key, val);
                } catch (JSONException e) {
                    trackError(TAG, e);
                }
            }
        }

        // Sent to all services. Payload keys containing "$" reach Mixpanel's trackEvent call but
        // are filtered out for the others.
        logEventToAllExternalAnalytics(EVENT_TYPE_SIGNAL_360_NOTIFICATION_OPENED, extraProperties);
    }

    /**
     * Forwards the caller's params object unchanged, so the super properties are written into that
     * object. Passing true keeps this event out of Mixpanel's trackEvent call.
     */
    public static void trackLocalNotificationOpenedWithParams(JSONObject params) {
        updateLastScreenProperties();

        // A null params is replaced inside logEventToAllExternalAnalytics, so the event then
        // carries only the super properties.
        logEventToAllExternalAnalytics(EVENT_TYPE_LOCAL_NOTIFICATION_OPENED, params, true);
    }

    /**
     * Same as the local version but under "Remote Notification Opened". The caller's object again
     * receives the super properties.
     */
    public static void trackRemoteNotificationOpenendWithParams(JSONObject jsonDataObject) {
        updateLastScreenProperties();

        logEventToAllExternalAnalytics(EVENT_TYPE_REMOTE_NOTIFICATION_OPENED, jsonDataObject, true);
    }


    // BEACON METHODS END
    ///////////////////////////////


    // NOTIFICATION METHODS END
    ///////////////////////////////

    public static void trackDeepLinkOpened(String deepLink) {

        // The link is stored under the lowercase key "deep link", not the "Deeplink" key used by
        // the Signal 360 event.
        JSONObject deepLinkJSONObject = new JSONObject();
        try {
            deepLinkJSONObject.put("deep link", deepLink);
        } catch (JSONException e) {
            ExternalAnalytics.trackError(TAG, e);
        }

        updateLastScreenProperties();

        // Passing true keeps Deeplink Opened out of Mixpanel's trackEvent call.
        logEventToAllExternalAnalytics(EVENT_TYPE_DEEPLINK_OPENED, deepLinkJSONObject, true);
    }


    /**
     * Overload that reports an exception under the default event name "Exception".
     */
    public static void trackError(String tag, Exception exception) {
        trackError(tag, null, exception);
    }

    /**
     * Reports to Answers and Crashlytics directly, without calling logEventToAllExternalAnalytics.
     * This means an error raised while logging an event cannot cause another call into that method
     * from here.
     */
    public static void trackError(String tag, String message, Exception exception) {
        String cleanedName;
        // A null or empty message falls back to the event name "Exception". Otherwise the message
        // itself becomes the Answers event name.
        if (message == null || message.length() < 1) {
            cleanedName = "Exception";
        } else {
            cleanedName = message;
        }
        // The Answers event is always logged below, even when exception is null, and then it has
        // no attributes.
        CustomEvent answersSNS = new CustomEvent(cleanedName);

        String reason = null;
        String name = null;
        // The reason is the exception's message and the name is its class's canonical name.
        // Crashlytics receives the whole exception as a non-fatal report.
        if (exception != null) {
            reason = exception.getMessage();
            name = exception.getClass().getCanonicalName();

            answersSNS.putCustomAttribute("reason", reason);
            answersSNS.putCustomAttribute("name", name);

            Crashlytics.logException(exception);
        }

        // Logged after the Crashlytics call, so each reported exception produces one Answers
        // custom event and one Crashlytics record.
        Answers.getInstance().logCustom(answersSNS);
    }

    /**
     * Key names are the exact property names the services receive. Renaming one changes what the
     * dashboards see.
     */
    private static final String COUPON_PROPERTY_KEY_SOURCE_TYPE = "Source Type";
    /**
     * Snip events use separate "Snip Source" keys, so their source fields are kept apart from View
     * Coupon's "Source Type" and "Source Data".
     */
    private static final String COUPON_PROPERTY_KEY_SNIP_SOURCE_TYPE = "Snip Source Type";
    private static final String COUPON_PROPERTY_KEY_SOURCE_DATA = "Source Data";
    private static final String COUPON_PROPERTY_KEY_SNIP_SOURCE_DATA = "Snip Source Data";

    /**
     * Event names are passed unchanged as the event name to Mixpanel, Answers, Facebook and
     * Flurry.
     */
    private static final String EVENT_TYPE_LAUNCH = "Launch";

    private static final String EVENT_TYPE_REGISTRATION_START = "Registration Started";
    private static final String EVENT_TYPE_REGISTRATION_COMPLETE = "Registration Complete";
    private static final String EVENT_TYPE_SIGN_IN = "Sign In";
    private static final String EVENT_TYPE_VIEW_COUPON = "View Coupon";
    private static final String EVENT_TYPE_SNIP = "Snip";
    private static final String EVENT_TYPE_SNAP = "Snap";
    private static final String EVENT_TYPE_SEARCH_STARTED = "Search Started";
    private static final String EVENT_TYPE_SEARCH_COMPLETED = "Search Completed";
    private static final String EVENT_TYPE_FOLLOW = "Follow";
    private static final String EVENT_TYPE_ADD_TO_BUNDLE = "Add To Bundle";
    private static final String EVENT_TYPE_DELETE_COUPON = "Delete Coupon";
    private static final String EVENT_TYPE_DID_IT_WORK = "Did It Work";
    private static final String EVENT_TYPE_REPORT_PROBLEM = "Report a Problem";
    private static final String EVENT_TYPE_REDEEM_COUPON = "Redeem";
    private static final String EVENT_TYPE_SHARE_COUPON = "Share Coupon";
    private static final String EVENT_TYPE_LOCAL_NOTIFICATION_OPENED = "Local Notification Opened";
    private static final String EVENT_TYPE_REMOTE_NOTIFICATION_OPENED = "Remote Notification Opened";
    private static final String EVENT_TYPE_DEEPLINK_OPENED = "Deeplink Opened";
    private static final String EVENT_TYPE_SIGNAL_360_NOTIFICATION_OPENED = "Signal 360 Notification Opened";


    private static final String EVENT_TYPE_VALUE_DISPATCH_SOURCE_DEEPLINK = "Deeplink";
    private static final String SEARCH_PROPERTY_KEY_OUTCOME = "Search Outcome";
    private static final String SEARCH_PROPERTY_KEY_STORE_SELECTED = "Store Selected";
    /**
     * The shared coupon keys below are reused by the view, snip, delete, did-it-work, report and
     * redeem events, so each one appears under the same name across those events.
     */
    private static final String COUPON_PROPERTY_KEY_STORE_NAME = "Store Name";
    private static final String COUPON_PROPERTY_KEY_ID = "Coupon Id";
    private static final String COUPON_PROPERTY_KEY_IS_FEATURED = "Coupon is Featured";
    private static final String COUPON_PROPERTY_KEY_FEATURE_TYPE = "Coupon Feature Type";
    private static final String COUPON_PROPERTY_KEY_IS_PUBLIC = "Coupon is Public";
    private static final String COUPON_PROPERTY_KEY_IS_SINGLE_USE = "Coupon is Single Use";
    private static final String COUPON_PROPERTY_KEY_IS_LOCATION_RESTRICTED = "Coupon is Location Restricted";
    private static final String COUPON_PROPERTY_KEY_HAS_BARCODE = "Has Barcode";
    private static final String COUPON_PROPERTY_KEY_HAS_PROMOCODE = "Has Promocode";
    private static final String COUPON_PROPERTY_KEY_DISPLAYED_FOR_REDEEM = "Displayed For Redeem";
    private static final String COUPON_PROPERTY_KEY_HAS_RETAILER_LEGAL = "Coupon has Retailer Legal";
    private static final String COUPON_PROPERTY_KEY_IS_PROCESSED = "Coupon is Processed";
    private static final String COUPON_PROPERTY_KEY_IS_REPORTED = "Coupon is Reported";
    private static final String COUPON_PROPERTY_KEY_CATEGORY_NAME = "Category Name";
    private static final String COUPON_PROPERTY_KEY_LIST_NAME = "List Name";
    private static final String COUPON_PROPERTY_KEY_BUNDLE_ID = "Bundle Id";
    private static final String COUPON_PROPERTY_KEY_SEARCH_TERM = "Search Term";
    private static final String COUPON_PROPERTY_KEY_USER_ID_SNIPPED_FROM = "User Id Snipped From";
    private static final String COUPON_PROPERTY_KEY_USER_ID_VIEWED_FROM = "User Id Viewed From";
    /**
     * "Did It Work" is used both as the event name EVENT_TYPE_DID_IT_WORK and as the property key
     * COUPON_PROPERTY_KEY_DID_IT_WORK.
     */
    private static final String COUPON_PROPERTY_KEY_ANSWER = "Answer";
    /**
     * Several keys resolve to the same "Source" string, so snap, follow, add-to-bundle,
     * did-it-work and report events all report their source under one property name.
     */
    private static final String COUPON_PROPERTY_KEY_SOURCE = "Source";
    private static final String COUPON_PROPERTY_KEY_DID_IT_WORK = "Did It Work";
    private static final String SNAP_PROPERTY_KEY_SOURCE = "Source";
    private static final String BUNDLE_PROPERTY_KEY_SOURCE = "Source";
    private static final String FOLLOW_PROPERTY_KEY_SOURCE = "Source";
    private static final String SHARE_PROPERTY_KEY_TYPE = "Share Type";
    private static final String EVENT_TYPE_NOTIFICATION_SHOWN = "Notification Shown";
    /**
     * The beacon provider key is lowercase, unlike most other property keys here.
     */
    private static final String BEACON_PROPERTY_KEY_PROVIDER = "beacon provider";
    private static final String EVENT_TYPE_BEACON_NOTIFICATION_SHOWN = "Beacon Notification Shown";
    private static final String EVENT_TYPE_BEACON_NOTIFICATION_OPENED = "Beacon Notification Opened";
    private static final String EVENT_TYPE_BEACON_LOCATION_EVENT = "Beacon Location Entered";
    private static final String EVENT_TYPE_PLACE_VISIT = "Place Visited";
    /**
     * The redeem and add-to-bundle constants share the value "Coupon Details", but they go under
     * different keys: "Displayed For Redeem" and "Source".
     */
    private static final String EVENT_TYPE_VALUE_REDEEM_VIA_COUPON_IMAGE = "Coupon Image";
    private static final String EVENT_TYPE_VALUE_REDEEM_VIA_COUPON_DETAILS = "Coupon Details";
    private static final String EVENT_TYPE_VALUE_ADD_TO_BUNDLE_SOURCE_COUPON_DETAILS = "Coupon Details";
    private static final String EVENT_TYPE_VALUE_ADD_TO_BUNDLE_SOURCE_DISCOVER = "Discover";
    private static final String EVENT_TYPE_VALUE_ADD_TO_BUNDLE_SOURCE_SAVED_COUPONS = "Saved Coupons";
    private static final String EVENT_TYPE_VALUE_SNAP_SOURCE_CAMERA = "Camera";
    private static final String EVENT_TYPE_VALUE_SNAP_SOURCE_PHOTO_ALBUM = "Photo Album";
    private static final String EVENT_TYPE_VALUE_BEACON_PROVIDER_GIMBAL = "gimbal";
    private static final String EVENT_TYPE_VALUE_BEACON_PROVIDER_MOBIQUITY = "mobiquity";
    private static final String EVENT_TYPE_VALUE_SHARE_SOURCE_UNKNOWN = "Unknown";
    /**
     * Place labels sent as the "place" property and recorded in the persisted place history.
     */
    private static final String HOME = "HOME";
    private static final String WORK = "WORK";
    /**
     * Must match exactly, and case-sensitively, the source-type strings compared in the switch
     * statements of trackViewForCoupon and trackSnipForCoupon.
     */
    private static final String VALUE_SOURCE_DATA_BUNDLE = "bundle";
    private static final String VALUE_SOURCE_DATA_CATEGORY = "category";
    private static final String VALUE_SOURCE_DATA_LIST = "list";
    private static final String VALUE_SOURCE_DATA_ONBOARDING = "onboarding";
    private static final String VALUE_SOURCE_DATA_SEARCH = "search";
    private static final String VALUE_SOURCE_DATA_STORE = "store";
    private static final String VALUE_SOURCE_DATA_UNKNOWN = "unknown";
    private static final String VALUE_SOURCE_DATA_USER = "user";
    private static final String EVENT_TYPE_VALUE_ERROR_UNKNOWN_TAG = "Unknown Tag";

    /**
     * 'T' and "+00:00" are literal text. The rest is a 24-hour UTC time, e.g. hours 14, minutes
     * 05 and seconds 09 become "14:05:09+00:00" after the date part.
     */
    private static final String VALUE_ANALYTICS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss+00:00";
    /**
     * Passed as the limit to the Flurry parameter-map helper in logEventToAllExternalAnalytics.
     */
    private static final int VALUE_FLURRY_MAX_PARAMETER_COUNT = 10;
    /**
     * Passed as the limit to the Facebook parameter-bundle helper in
     * logEventToAllExternalAnalytics.
     */
    private static final int VALUE_FACEBOOK_MAX_PARAMETER_COUNT = 25;
}
