/*
 * Turns a feed response string into a FeaturedFollowingCollection of FeaturedFollowingVO entries.
 * parse accepts either an envelope object or a bare array. For the envelope it reads the events
 * array and two cursor fields; both paths hand the array to parseArray. parseArray copies each
 * event's subject fields, then branches on the verb through DiscoverEnum to fill in bundle, coupon
 * or followed-user data. It then builds display titles, the verb and action texts (via
 * initTitleVerbAndAction) and a relative time. Display names depend on the signed-in profile,
 * which is read from the "profile.proxy" proxy of Model, so that proxy must be available whenever
 * events are parsed.
 */
package com.briredor.model.featured;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.webmodels.FeaturedFollowingCollection;
import com.briredor.enums.DiscoverEnum;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.JsonHandler;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.DateUtils;
import com.briredor.utils.JsonHelper;
import com.briredor.utils.Log;
import com.briredor.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler that parses the JSON response and returns an <code>FeaturedFollowingCollection</code> instance.
 *
 */
public class FollowingJsonHandler {

	/**
	 * Log tag built from the class's simple name, used by the Log.d and Log.e calls below.
	 */
	private static final String TAG = FollowingJsonHandler.class.getSimpleName();
    /**
     * Title texts and keys used by the handler.
     *
     */
    private static final class Const {
        /**
         * SNIPPED, CREATED, UPDATED and REDEEMED are the verb texts that initTitleVerbAndAction
         * stores as titleVerb.
         */
        public static final String SNIPPED = "snipped";
        public static final String CREATED = "created the bundle";
        public static final String UPDATED = "updated the bundle";
        public static final String REDEEMED = "redeemed";
        public static final String FOLLOWING = "is following";
        /**
         * Unlike the texts above, this is a JSON key: the coupon array inside a created or updated
         * bundle object.
         */
        public static final String COUPONS = "coupons";
    }
	
	 /**
     * Parses the JSON response data.
     *
     * @param theJSONString <code>String</code> containing the JSON which needs to be parsed
     * @return <code>FeaturedFollowingCollection</code> the parsed collection of <code>FeaturedFollowingVO</code>s
     */
    public FeaturedFollowingCollection parse(String theJSONString) {

        // The collection starts empty and is returned as is when nothing parses, so malformed JSON
        // gives an empty result instead of a JSONException.
        final FeaturedFollowingCollection resultCollection = new FeaturedFollowingCollection();

		JSONObject rootJSONObject = null;
		JSONArray rootJSONArray = null;
		// Only the first character picks the form: '{' means an envelope object and '[' a bare
		// event array. Any other first character, including leading whitespace, leaves both roots
		// null and yields an empty collection. A null string throws NullPointerException here, so
		// callers must pass a non-null value.
		if(theJSONString.startsWith("{")){
			try {
	        	rootJSONObject = new JSONObject(theJSONString);
	        } catch (final JSONException e) {
	        	// The failure is sent to Crashlytics and printed, and the root stays null. Parsing
	        	// then falls through to the empty result.
	        	Crashlytics.logException(e);
	        	e.printStackTrace();
	        }
		} else if(theJSONString.startsWith("[")){
			try {
	        	rootJSONArray = new JSONArray(theJSONString);
	        } catch (final JSONException e) {
	        	Crashlytics.logException(e);
	        	e.printStackTrace();
	        }
		}
		
        JSONArray theJSONArray = null;
		// The events array is read only when the key is present and not JSON null. An envelope
		// without it produces an empty result, because the bare-array branch below needs
		// rootJSONArray, which is null on this path.
		if (rootJSONObject != null && rootJSONObject.has(FolowingElement.EVENTS)
                && !rootJSONObject.isNull(FolowingElement.EVENTS)) {
            try {
                theJSONArray = rootJSONObject.getJSONArray(FolowingElement.EVENTS);
            } catch (JSONException e) {
            	Crashlytics.logException(e);
            	e.printStackTrace();
            }
        }
		if(theJSONArray != null){ // parse cursors
			// The cursors are attached to the first parsed entry only, so a caller paging through
			// the feed must read them from get(0). If every event is skipped, the collection is
			// empty and the cursors are dropped.
			int cursorBefore = (int) JsonHelper.parseInt(rootJSONObject, FolowingElement.CURSOR_BEFORE);
			int cursorAfter = (int) JsonHelper.parseInt(rootJSONObject, FolowingElement.CURSOR_AFTER);
			FeaturedFollowingCollection list = parseArray(theJSONArray);
			resultCollection.addAll(list);
			if(!resultCollection.isEmpty()){
				resultCollection.get(0).setCursorAfter(cursorAfter);
				resultCollection.get(0).setCursorBefore(cursorBefore);
			}
		} else if(rootJSONArray != null){
			// A bare array carries no cursor fields, so no entry gets cursors set on this path.
			FeaturedFollowingCollection list  = parseArray(rootJSONArray);
			resultCollection.addAll(list);
		}
		
        return resultCollection;
    }

    /**
     * Builds a fresh collection from an event array. An element is skipped when it is not an
     * object, when it lacks a non-null subject, or when its verb maps to UNKNOWN. Surviving events
     * keep their order; a following event puts one entry per followed user in its own place.
     */
    private FeaturedFollowingCollection parseArray(JSONArray theJSONArray) {
    	
    	FeaturedFollowingCollection resultCollection = new FeaturedFollowingCollection();

        final int length = theJSONArray.length();

        for (int i = 0; i < length; ++i) {
            JSONObject subjectOBJ = null;

            JSONObject theJSONObject = null;
            try {
                // getJSONObject throws for elements that are not objects, such as numbers or
                // strings. The error is logged and the null check below skips the element.
                theJSONObject = theJSONArray.getJSONObject(i);
            } catch (JSONException e) {
            	Crashlytics.logException(e);
            	e.printStackTrace();
            }

            if(theJSONObject == null){
                continue;
            }
            // The subject is required: a missing or JSON-null subject, or one that is not an
            // object, drops the whole event.
            if (theJSONObject.has(FolowingElement.SUBJECT) && !theJSONObject.isNull(FolowingElement.SUBJECT)) {
                try {
                    subjectOBJ = theJSONObject.getJSONObject(FolowingElement.SUBJECT);
                } catch (JSONException e) {
                	Crashlytics.logException(e);
                    Log.e(TAG, e.getMessage());
                }
            } else{
                continue;
            }
            if(subjectOBJ == null){
                continue;
            }

            final FeaturedFollowingVO resultOBJ = new FeaturedFollowingVO();
            // Subject fields are copied before the verb is checked, so they are parsed even for
            // events later dropped as UNKNOWN. The value in Subfist_name comes from the LAST_NAME
            // key and is passed to setLastName.
            final long Subid = JsonHelper.parseInt(subjectOBJ, FolowingElement.ID);

            final long Subuser_id = JsonHelper.parseInt(subjectOBJ, FolowingElement.USER_ID);
            final long Subguid = JsonHelper.parseInt(subjectOBJ, FolowingElement.GUID);
            final String Subfirst_name = JsonHelper.parseString(subjectOBJ, FolowingElement.FIRST_NAME);
            final String Subfist_name = JsonHelper.parseString(subjectOBJ, FolowingElement.LAST_NAME);
            final String SubavatarImageURL = JsonHelper.parseString(subjectOBJ, FolowingElement.AVATAR_IMAGE_URL);
            final String ScoverImageURL = JsonHelper.parseString(subjectOBJ, FolowingElement.COVER_IMAGE_URL);
            final String Slocation = JsonHelper.parseString(subjectOBJ, FolowingElement.LOCATION);
            final String bio = JsonHelper.parseString(subjectOBJ, FolowingElement.BIO);
            final int numCoupons = (int) JsonHelper.parseInt(subjectOBJ, FolowingElement.NUM_COUPONS);
            final int numFollowers = (int)JsonHelper.parseInt(subjectOBJ, FolowingElement.NUM_FOLLOWERS);
            final int numFollowing =(int) JsonHelper.parseInt(subjectOBJ, FolowingElement.NUM_FOLLOWING);
            final boolean isFeatured = JsonHelper.parseBoolean(subjectOBJ, FolowingElement.IS_FEATURED);
            final boolean isFollower = JsonHelper.parseBoolean(subjectOBJ, FolowingElement.IS_FOLLOWER);
            final boolean isFollowing = JsonHelper.parseBoolean(subjectOBJ, FolowingElement.IS_FOLLOWING);

            // Offer id, bundle id, heading and reason are read from the subject object, not from
            // the event's object.
            final int offerID = (int) JsonHelper.parseInt(subjectOBJ, FolowingElement.OFFER_ID);
            final long bundleID = JsonHelper.parseInt(subjectOBJ, FolowingElement.BUNDLE_ID);
            final String heading = JsonHelper.parseString(subjectOBJ, FolowingElement.HEADING);
            final String reason = JsonHelper.parseString(subjectOBJ, FolowingElement.REASON);

            resultOBJ.setId(Subid);
            resultOBJ.setUser_id(Subuser_id);
            resultOBJ.setGuid(Subguid);

            resultOBJ.setFirstName(Subfirst_name);
            resultOBJ.setLastName(Subfist_name);

            resultOBJ.setAvatarImageURL(SubavatarImageURL);
            resultOBJ.setCoverImageURL(ScoverImageURL);
            resultOBJ.setLocation(Slocation);
            resultOBJ.setBio(bio);
            resultOBJ.setNumCoupons(numCoupons);
            resultOBJ.setNumFollowers(numFollowers);
            resultOBJ.setNumFollowing(numFollowing);
            resultOBJ.setFeatured(isFeatured);
            resultOBJ.setFollower(isFollower);
            resultOBJ.setFollowing(isFollowing);

            resultOBJ.setOfferId(offerID);
            resultOBJ.setBundleID(bundleID);
            resultOBJ.setHeading(heading);
            resultOBJ.setReason(reason);

            // The verb is read from the event itself, not the subject. DiscoverEnum.valueof maps
            // it, and an UNKNOWN result drops the event before anything for it reaches the result.
            final String verb = JsonHelper.parseString(theJSONObject, FolowingElement.VERB);
            final DiscoverEnum discoverEnum = DiscoverEnum.valueof(verb);

            if(DiscoverEnum.UNKNOWN.equals(discoverEnum))
                continue;
            // at is converted to milliseconds later by dropping its fraction and multiplying by
            // 1000L. For example, 12.9 becomes 12 and then 12000.
            final Double at = JsonHelper.parseDouble(theJSONObject, FolowingElement.AT);
            resultOBJ.setDiscoverEnum(discoverEnum);
            resultOBJ.setAt(at);

            // For created and updated bundles, the event's object is a single bundle object. Its
            // fields, coupon guid list and full coupon array are copied onto the same resultOBJ
            // that already holds the subject.
            if(DiscoverEnum.CREATE_BUNDLE.equals(discoverEnum) || DiscoverEnum.UPDATE_BUNDLE.equals(discoverEnum)){
                JSONObject object = JsonHelper.parseObject(theJSONObject, FolowingElement.OBJECT);
                // OBJECT_ID and ID both name the key id, so the bundle id is read from the bundle
                // object's id field.
                final long object_id = JsonHelper.parseLong(object, FolowingElement.OBJECT_ID);
                final String object_name = JsonHelper.parseString(object, FolowingElement.OBJECT_NAME);
                final String object_first_name = JsonHelper.parseString(object, FolowingElement.OBJECT_FIRST_NAME);
                final String object_last_name = JsonHelper.parseString(object, FolowingElement.OBJECT_LAST_NAME);
                final long object_owner_id = JsonHelper.parseLong(object, FolowingElement.OBJECT_OWNER_ID);
                final String object_info = JsonHelper.parseString(object, FolowingElement.OBJECT_INFO);
                final int object_num_coupons = (int) JsonHelper.parseInt(object, FolowingElement.OBJECT_NUM_COUPONS);
                final boolean object_is_followed = JsonHelper.parseBoolean(object, FolowingElement.OBJECT_IS_FOLLOWED);
                Log.d(TAG,"objectIsFollowed: "+object_is_followed);
                final boolean object_is_public = JsonHelper.parseBoolean(object, FolowingElement.OBJECT_IS_PUBLIC);
                // OBJECT_NUW_FOLLOWERS reads the key nuw_followers, exactly as spelled in
                // FolowingElement. Changing that constant changes which JSON field is read.
                final int object_nuw_followers = (int) JsonHelper.parseInt(object, FolowingElement.OBJECT_NUW_FOLLOWERS);
                final long object_created_at = JsonHelper.parseLong(object, FolowingElement.OBJECT_CREATED_AT);
                // parceCouponGuid returns an empty list, not null, when coupon_guids is absent.
                List<String> couponGuild = parceCouponGuid(object);
                final String thumbnail_url = JsonHelper.parseString(object, FolowingElement.OBJECT_THUMNAIL_URL);

                resultOBJ.setObjectId(object_id);
                resultOBJ.setObjectName(object_name);
                resultOBJ.setObjectFisrtName(object_first_name);
                resultOBJ.setObjectLastName(object_last_name);
                resultOBJ.setObjectOwnerId(object_owner_id);
                resultOBJ.setObjectInfo(object_info);
                resultOBJ.setObjectNumCoupons(object_num_coupons);
                resultOBJ.setObjectIsFollowed(object_is_followed);
                resultOBJ.setObjectIsPublic(object_is_public);
                resultOBJ.setObjectNumFollowers(object_nuw_followers);
                resultOBJ.setObjectCreatedAt(object_created_at);
                resultOBJ.setObjectCouponGuids(couponGuild);
                resultOBJ.setObjectThumbnailURL(thumbnail_url);
                JsonHandler couponJsonHandler = new JsonHandler();
                // A missing, JSON-null or unreadable coupons array leaves an empty list, so
                // getObjectCoupon is non-null for these two verbs.
                if (object.has(FollowingJsonHandler.Const.COUPONS) && !object.isNull(FollowingJsonHandler.Const.COUPONS)) {
                    JSONArray theCoupons = null;
                    try {
                        theCoupons = object.getJSONArray(FollowingJsonHandler.Const.COUPONS);
                        List<CouponVO> couponVOs = couponJsonHandler.parseCoupons(theCoupons);
                        Log.d(TAG, "[Coupons size] "+couponVOs.size());
                        resultOBJ.setObjectCoupon(couponVOs);
                    } catch (JSONException e) {
                    	Crashlytics.logException(e);
                        resultOBJ.setObjectCoupon(new ArrayList<CouponVO>());
                    }
                }else{
                    resultOBJ.setObjectCoupon(new ArrayList<CouponVO>());
                }
                resultCollection.add(resultOBJ);
            } else if(discoverEnum.equals(DiscoverEnum.FOLLOWING)){
                final JSONArray subjectarray = JsonHelper.parseArray(theJSONObject, FolowingElement.OBJECT);
                int size = subjectarray.length();
                for(int j = 0; j < size; j++){
                    try{
                        final FeaturedFollowingVO followed = new FeaturedFollowingVO();
                        // A JSONException here skips only this followed element; the catch below
                        // logs it and the loop goes on.
                        JSONObject object =	subjectarray.getJSONObject(j);
                        // The followed user's id comes from ID, where the bundle branches use
                        // OBJECT_ID; both are the key id. It is a Long and is compared below with
                        // the int myid.
                        final Long object_id = JsonHelper.parseLong(object, FolowingElement.ID);
                        final String object_name = JsonHelper.parseString(object, FolowingElement.OBJECT_NAME);
                        final String object_first_name = JsonHelper.parseString(object, FolowingElement.OBJECT_FIRST_NAME);
                        final String object_last_name = JsonHelper.parseString(object, FolowingElement.OBJECT_LAST_NAME);
                        final long object_owner_id = JsonHelper.parseLong(object, FolowingElement.OBJECT_OWNER_ID);
                        final String object_info = JsonHelper.parseString(object, FolowingElement.OBJECT_INFO);
                        final int object_num_coupons = (int) JsonHelper.parseInt(object, FolowingElement.OBJECT_NUM_COUPONS);
                        // These read is_follower and is_following, the same keys the subject's
                        // flags use, but taken from each followed object.
                        final boolean object_is_followed = JsonHelper.parseBoolean(object, FolowingElement.OBJECT_IS_FOLLOWED);
                        final boolean object_is_following = JsonHelper.parseBoolean(object, FolowingElement.OBJECT_IS_FOLLOWING);
                        final boolean object_is_public = JsonHelper.parseBoolean(object, FolowingElement.OBJECT_IS_PUBLIC);
                        final int object_nuw_followers = (int) JsonHelper.parseInt(object, FolowingElement.OBJECT_NUW_FOLLOWERS);
                        final long object_created_at = JsonHelper.parseLong(object, FolowingElement.OBJECT_CREATED_AT);
                        final String thumbnail_url = JsonHelper.parseString(object, FolowingElement.OBJECT_THUMNAIL_URL);

                        followed.setObjectId(object_id);
                        followed.setObjectName(object_name);
                        followed.setObjectFisrtName(object_first_name);
                        followed.setObjectLastName(object_last_name);
                        followed.setObjectOwnerId(object_owner_id);
                        followed.setObjectInfo(object_info);
                        followed.setObjectNumCoupons(object_num_coupons);
                        followed.setObjectNumFollowers(object_nuw_followers);
                        followed.setObjectCreatedAt(object_created_at);
                        followed.setObjectThumbnailURL(thumbnail_url);
                        // Followed users carry no coupons. An empty list keeps getObjectCoupon
                        // non-null for these entries.
                        followed.setObjectCoupon(new ArrayList<CouponVO>());
                        followed.setObjectIsFollowed(object_is_followed);
                        followed.setObjectIsFollowing(object_is_following);
                        followed.setObjectIsPublic(object_is_public);

                        followed.setFirstName(Subfirst_name);
                        followed.setLastName(Subfist_name);
                        followed.setDiscoverEnum(DiscoverEnum.FOLLOWING);
                        followed.setUser_id(Subuser_id);
                        followed.setAt(at);
                        followed.setAvatarImageURL(SubavatarImageURL);
                        followed.setFollower(isFollower);
                        followed.setFollowing(isFollowing);

                        String titleUser = "";
                        // The signed-in profile is looked up again for each followed element. myid
                        // stays -1 when no profile is loaded.
                        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                        int myid = -1;
                        if(profileProxy.getProfile() != null){
                            myid = profileProxy.getProfile().getUser_id();
                        }
                        // Subject title rules: a fixed fallback name when both names are null. The
                        // full name is kept for the signed-in user, or when isFollowing and
                        // isFollower are both true. Otherwise TextUtil.getInitials shortens it. A
                        // single null name becomes empty, so first name F with a null last name
                        // gives "F " before any initials.
                        if(followed.getFirstName() == null && followed.getLastName() == null){
                            titleUser = "SnipSnapper";
                        } else{
                            titleUser = (followed.getFirstName() == null ? "" : followed.getFirstName()) + " "
                                    + (followed.getLastName() == null ? "" : followed.getLastName());
                            if(myid == Subuser_id){
                                titleUser = (followed.getFirstName() == null ? "" : followed.getFirstName()) + " "
                                        + (followed.getLastName() == null ? "" : followed.getLastName());
                            } else if(followed.isFollowing() && followed.isFollower()){
                                titleUser = (followed.getFirstName() == null ? "" : followed.getFirstName()) + " "
                                        + (followed.getLastName() == null ? "" : followed.getLastName());
                            }else{
                                titleUser = TextUtil.getInitials(titleUser);
                            }
                        }
                        followed.setTitleUser(titleUser);

                        // Here a null name becomes a single space rather than an empty string. So
                        // a null first name with last name L gives "  L", with two leading spaces;
                        // the both-null case is caught first by the fallback.
                        String firstName = followed.getObjectFisrtName() == null?" ":followed.getObjectFisrtName();
                        String lastName = followed.getObjectLastName() == null?" ":followed.getObjectLastName();
                        String titleAction = "SnipSnapper";
                        if(followed.getObjectFisrtName() == null && followed.getObjectLastName() == null){
                            titleAction = "SnipSnapper";
                        } else{
                            titleAction = firstName + " " + lastName;
                            // The full name is kept when the followed user is the signed-in user,
                            // or when that user's is_follower and is_following flags are both
                            // true. Otherwise it is shortened to initials.
                            if(myid == object_id){
                                titleAction = firstName + " " + lastName;
                            } else if(object_is_followed && object_is_following){
                                titleAction = firstName + " " + lastName;
                            }else{
                                titleAction =  TextUtil.getInitials(titleAction);
                            }
                        }
                        // titleVerb is the raw verb string from the JSON. For other verbs,
                        // initTitleVerbAndAction picks the text from Const instead.
                        followed.setTitleVerb(verb);
                        followed.setTitleAction(titleAction);
                        followed.setBundleName(followed.getObjectName());
                        // The fraction of at is dropped before multiplying by 1000L; for example,
                        // 1.5 becomes 1000 ms. DateUtils.expirationAgoDiscover turns that into the
                        // shown relative time.
                        CharSequence date = DateUtils.expirationAgoDiscover(followed.getAt().longValue() * 1000L);
                        followed.setTime(date.toString());

                        resultCollection.add(followed);
                    } catch (JSONException e) {
                    	Crashlytics.logException(e);
                        Log.e(TAG, e.getMessage());
                    }
                }
            } else if(discoverEnum.equals(DiscoverEnum.PROMOTER_BUNDLE)){
                // Promoted bundles copy the same bundle fields as the created and updated branch
                // but do not read the coupons array. They also set discoverType explicitly to
                // PROMOTER_BUNDLE.
                JSONObject object = JsonHelper.parseObject(theJSONObject, FolowingElement.OBJECT);
                final long object_id = JsonHelper.parseLong(object, FolowingElement.OBJECT_ID);
                final String object_name = JsonHelper.parseString(object, FolowingElement.OBJECT_NAME);
                final String object_first_name = JsonHelper.parseString(object, FolowingElement.OBJECT_FIRST_NAME);
                final String object_last_name = JsonHelper.parseString(object, FolowingElement.OBJECT_LAST_NAME);
                final long object_owner_id = JsonHelper.parseLong(object, FolowingElement.OBJECT_OWNER_ID);
                final String object_info = JsonHelper.parseString(object, FolowingElement.OBJECT_INFO);
                final int object_num_coupons = (int) JsonHelper.parseInt(object, FolowingElement.OBJECT_NUM_COUPONS);
                final boolean object_is_followed = JsonHelper.parseBoolean(object, FolowingElement.OBJECT_IS_FOLLOWED);
                final boolean object_is_public = JsonHelper.parseBoolean(object, FolowingElement.OBJECT_IS_PUBLIC);
                final int object_nuw_followers = (int) JsonHelper.parseInt(object, FolowingElement.OBJECT_NUW_FOLLOWERS);
                final long object_created_at = JsonHelper.parseLong(object, FolowingElement.OBJECT_CREATED_AT);
                List<String> couponGuild = parceCouponGuid(object);
                final String thumbnail_url = JsonHelper.parseString(object, FolowingElement.OBJECT_THUMNAIL_URL);

                resultOBJ.setObjectId(object_id);
                resultOBJ.setObjectName(object_name);
                resultOBJ.setObjectFisrtName(object_first_name);
                resultOBJ.setObjectLastName(object_last_name);
                resultOBJ.setObjectOwnerId(object_owner_id);
                resultOBJ.setObjectInfo(object_info);
                resultOBJ.setObjectNumCoupons(object_num_coupons);
                resultOBJ.setObjectIsFollowed(object_is_followed);
                resultOBJ.setObjectIsPublic(object_is_public);
                resultOBJ.setObjectNumFollowers(object_nuw_followers);
                resultOBJ.setObjectCreatedAt(object_created_at);
                resultOBJ.setObjectCouponGuids(couponGuild);
                resultOBJ.setObjectThumbnailURL(thumbnail_url);
                resultOBJ.setObjectThumbnailURL(thumbnail_url);
                // discoverType is separate from the discoverEnum set earlier from the verb. The
                // created and updated branch leaves it unset.
                resultOBJ.setDiscoverType(DiscoverEnum.PROMOTER_BUNDLE);
                resultCollection.add(resultOBJ);
            }  else{
                // Every other known verb expects object to be an array of coupons, which the
                // coupons JsonHandler parses. discoverType comes from getEmun, and SNIPPED is
                // promoted to SNIPPED_GALLERY when more than one coupon is present; for example, 3
                // coupons give SNIPPED_GALLERY. If object is not an array, the coupon list is
                // empty and discoverType is not set.
                JSONArray theCouponsObj = null;
                try {
                    theCouponsObj =	theJSONObject.getJSONArray(FolowingElement.OBJECT);
                    JsonHandler couponJsonHandler = new JsonHandler();
                    List<CouponVO> couponVOs = couponJsonHandler.parseCoupons(theCouponsObj);
                    resultOBJ.setObjectCoupon(couponVOs);
                    DiscoverEnum emunEnum = getEmun(resultOBJ);
                    if(DiscoverEnum.SNIPPED.equals(emunEnum) && resultOBJ.getObjectCoupon().size() > 1){
                        emunEnum = DiscoverEnum.SNIPPED_GALLERY;
                    }
                    resultOBJ.setDiscoverType(emunEnum);
                } catch (JSONException e) {
                	Crashlytics.logException(e);
                    Log.e(TAG, e.getMessage());
                    resultOBJ.setObjectCoupon(new ArrayList<CouponVO>());
                }

                // The entry is added even when the coupon array could not be read; it then has an
                // empty coupon list.
                resultCollection.add(resultOBJ);
            }

            // This title is built for every event that passed the verb check, including following
            // events whose resultOBJ is not in the result. The fallback name is used only when
            // both names are null.
            String titleUser = "";
            if(resultOBJ.getFirstName() == null && resultOBJ.getLastName() == null){
                titleUser = "SnipSnapper";
            } else{
                titleUser = (resultOBJ.getFirstName() == null ? "" : resultOBJ.getFirstName()) + " "
                        + (resultOBJ.getLastName() == null ? "" : resultOBJ.getLastName());
            }
            // The profile is looked up once per event. The entry's user id is narrowed with
            // intValue before it is compared with myid.
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            int myid = -1;
            if(profileProxy.getProfile() != null){
                myid = profileProxy.getProfile().getUser_id();
            }
            // The signed-in user and mutual follows keep the full name; every other subject is
            // shortened with TextUtil.getInitials.
            if(myid == resultOBJ.getUser_id().intValue()){
                titleUser = titleUser;
            } else if(resultOBJ.isFollowing() && resultOBJ.isFollower()){
                titleUser = titleUser;
            }else{
                titleUser = TextUtil.getInitials(titleUser);
            }
            resultOBJ.setTitleUser(titleUser);

            // Must run after the coupon list is set, because keys 1 and 5 read getObjectCoupon.
            initTitleVerbAndAction(resultOBJ);

            // The bundle name mirrors the object name. The time uses the same
            // seconds-to-milliseconds step as the followed entries.
            resultOBJ.setBundleName(resultOBJ.getObjectName());
            CharSequence date = DateUtils.expirationAgoDiscover(resultOBJ.getAt().longValue() * 1000L);
            resultOBJ.setTime(date.toString());

        }


        return resultCollection;
	}

    /**
     * Sets titleVerb and titleAction from the numeric key of the entry's DiscoverEnum. Keys 4 and
     * 3 use the updated and created texts, with the object name as the action. Keys 1 and 5 use
     * the snipped and redeemed texts, with a coupon summary as the action. Any other key leaves
     * both titles as they were.
     */
    private void initTitleVerbAndAction(FeaturedFollowingVO resultOBJ) {
        String titleVerb = "";
        String titleAction = "";
        switch (resultOBJ.getDiscoverEnum().getKey()) {
            case 4:
                titleVerb = Const.UPDATED;
                titleAction = resultOBJ.getObjectName();
                resultOBJ.setTitleVerb(titleVerb);
                resultOBJ.setTitleAction(titleAction);
                break;
            case 3:
                titleVerb = Const.CREATED;
                titleAction = resultOBJ.getObjectName();
                resultOBJ.setTitleVerb(titleVerb);
                resultOBJ.setTitleAction(titleAction);
                break;
            case 1:
                titleVerb = Const.SNIPPED;
                List<CouponVO> listCoupons = resultOBJ.getObjectCoupon();
                // Exactly one coupon shows its face value and store, for example face value V and
                // store S gives "V @ S". Zero or several coupons show a count such as "0 coupons"
                // or "3 coupons". The coupon list must be non-null here.
                if(listCoupons.size() == 1){
                    titleAction = resultOBJ.getObjectCoupon().get(0).getFaceValue() + " @ " + resultOBJ.getObjectCoupon().get(0).getStore();
                }else{
                    titleAction = listCoupons.size() + " coupons";
                }
                resultOBJ.setTitleVerb(titleVerb);
                resultOBJ.setTitleAction(titleAction);
                break;
            case 5:
                titleVerb = Const.REDEEMED;
                List<CouponVO> listCoupon = resultOBJ.getObjectCoupon();
                // Same summary as the snipped case, with the redeemed text as the verb.
                if(listCoupon.size() == 1){
                    titleAction = resultOBJ.getObjectCoupon().get(0).getFaceValue() + " @ " + resultOBJ.getObjectCoupon().get(0).getStore();
                }else{
                    titleAction = listCoupon.size() + " coupons";
                }
                resultOBJ.setTitleVerb(titleVerb);
                resultOBJ.setTitleAction(titleAction);
                break;
        }
    }

    /**
     * Starts from the entry's DiscoverEnum and remaps it by key. Key 4 becomes CREATE_BUNDLE. Key
     * 5 becomes SNIPPED_GALLERY when more than one coupon is attached and SNIPPED otherwise. Other
     * keys return the enum unchanged. It is called only after setObjectCoupon, since key 5 reads
     * the list size.
     */
    private DiscoverEnum getEmun(FeaturedFollowingVO resultOBJ) {
        DiscoverEnum emunD = resultOBJ.getDiscoverEnum();
        switch (resultOBJ.getDiscoverEnum().getKey()) {
            case 4:
                emunD = DiscoverEnum.CREATE_BUNDLE;
                break;
            case 5:
                if(resultOBJ.getObjectCoupon().size() > 1){
                    emunD = DiscoverEnum.SNIPPED_GALLERY;
                }else{
                    emunD = DiscoverEnum.SNIPPED;
                }
                break;
        }
        return emunD;
    }

    /**
     * Collects the coupon_guids strings in order. If the array is absent or an element cannot be
     * read, the JSONException is logged and the guids gathered before the failure are returned, so
     * the result is never null.
     */
    private List<String> parceCouponGuid(JSONObject theObj){
        List<String> result = new ArrayList<String>();
        try {
            JSONArray couponGuids = theObj.getJSONArray(FolowingElement.OBJECT_COUPON_GUIDS);
            int size = couponGuids.length();
            for(int i = 0; i < size; i++){
                String guid = couponGuids.getString(i);
                result.add(guid);
            }
        } catch (JSONException e) {
        	Crashlytics.logException(e);
        	e.printStackTrace();
        }
        return  result;
    }

}
