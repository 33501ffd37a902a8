/*
 * Exposes the app's server calls as static methods that each pair one network operation object
 * with a newly created, typed BrireDorHttpClient. Every public method follows the same path: build
 * the operation from the caller's arguments, attach the listener and the class the response is
 * parsed into, then execute it. Results reach the caller only through the listener, since every
 * method here returns void. Several public methods funnel into private helpers that differ only in
 * the user identifier string they forward, with "me" selecting the signed-in account. Requests go
 * out through one of three client calls: execute(operation), executeMultipart(operation) for
 * uploads, or execute(String, operation) for operations built without constructor arguments.
 */
package com.briredor.api.webmodels;

import android.location.Location;
import android.text.TextUtils;
import android.util.Base64;

import com.briredor.api.https.util.ContentBody;
import com.briredor.api.https.util.BrireDorHttpClient;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.netops.ActivateDeactivateNetworkOperation;
import com.briredor.api.netops.AddToSamsungWalletNetworkOperation;
import com.briredor.api.netops.BundleNetworkOperation;
import com.briredor.api.netops.BundlesNetworkOperation;
import com.briredor.api.netops.ChangePasswordNetworkOperation;
import com.briredor.api.netops.CheckFriendsNetworkOperation;
import com.briredor.api.netops.ConfigNetworkOperation;
import com.briredor.api.netops.CouponNetworkOperation;
import com.briredor.api.netops.CouponsAutoCompleteNetworkOperation;
import com.briredor.api.netops.CouponsNetworkOperation;
import com.briredor.api.netops.DiscoverStreamNetworkOperation;
import com.briredor.api.netops.FacebookFriendsNetworkOperation;
import com.briredor.api.netops.FacebookObjectNetworkOperation;
import com.briredor.api.netops.FeaturedBundlesNetworkOperation;
import com.briredor.api.netops.FollowersNetworkOperation;
import com.briredor.api.netops.GetTopBundlesNetworkOperation;
import com.briredor.api.netops.GetTopCouponsNetworkOperation;
import com.briredor.api.netops.GetTopStoresNetworkOperation;
import com.briredor.api.netops.GetTopUsersNetworkOperation;
import com.briredor.api.netops.InviteWSNetworkOperation;
import com.briredor.api.netops.LoadCouponsFromBundleOperation;
import com.briredor.api.netops.LoadSearchStoresOperation;
import com.briredor.api.netops.LoadSingleBundleOperation;
import com.briredor.api.netops.PagedNetworkOperation;
import com.briredor.api.netops.ProfileNetworkOperation;
import com.briredor.api.netops.RecomendedProfilesNetworkOperation;
import com.briredor.api.netops.SampleCouponsNetworkOperation;
import com.briredor.api.netops.SearchCouponsNearMeNetworkOperation;
import com.briredor.api.netops.SearchCouponsNetworkOperation;
import com.briredor.api.netops.SearchStatsNetworkOperation;
import com.briredor.api.netops.SendBundleNetworkOperation;
import com.briredor.api.netops.SendCouponDataNetworkOperation;
import com.briredor.api.netops.SendInterestsNetworkOperation;
import com.briredor.api.netops.SignInNetworkOperation;
import com.briredor.api.netops.SignUpNetworkOperation;
import com.briredor.api.netops.StoreNetworkOperation;
import com.briredor.api.netops.StoresNetworkOperation;
import com.briredor.api.netops.TwitterFollowersNetworkOperation;
import com.briredor.api.netops.UpdateProfileNetworkOperation;
import com.briredor.api.netops.UpdateWSNetworkOperation;
import com.briredor.api.netops.UpdatesNetworkOperation;
import com.briredor.api.netops.WidgetNetworkOperation;
import com.briredor.api.updates.Invite;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.config.Config;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.profile.Profile;
import com.briredor.model.search.SearchCouponVO;
import com.briredor.model.search.SearchNearMeResponse;
import com.briredor.signup.facebook.FacebookObject;

import java.util.AbstractMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Static entry points for the web API. Each method builds one network operation, attaches the
 * caller's listener and the expected result class, and hands it to a new BrireDorHttpClient, so no
 * client instance is shared between calls. BrireDorWebException is never caught here and
 * propagates to the caller.
 */
public final class BrireDorWebApiAccessor {
    /**
     * Read from the JVM system property once, when the class is initialised, so setting the
     * property afterwards changes nothing unless this field is reassigned; being public and
     * non-final, any code can reassign it.
     */
    public static String BASE_URL = System.getProperty("briredor.base.url", "https://api.service.example/v2/");
    /**
     * Alternative endpoint on a separate port, held as a plain public static field in the same way
     * as BASE_URL.
     */
    public static String TEST_URL = "http://api.service.example:9998/v2/";
    /**
     * Evaluates to the simple class name, "BrireDorWebApiAccessor".
     */
    public static String TAG = BrireDorWebApiAccessor.class.getSimpleName();
    /**
     * Identifier of the signed-in user that followers and discoverStream substitute for their
     * sentinel values. getMyProfile, getMyCoupons, getMyStores and getMyUpdates pass the literal
     * "me" themselves, so changing this field alone does not change what those four send.
     */
    public static String MY_ID_STRING = "me";

    /**
     * Forwards all four credential values unchanged to the operation, with no check of which ones
     * are null or empty. Choosing between password sign-in and either token is therefore up to
     * SignInNetworkOperation. The listener receives a SignInObject.
     */
    public static void signIn(String username, String password, String facebookToken, String googleplusToken,
            BrireDorResultListener<SignInObject> brireDorResultListener) throws BrireDorWebException {

        SignInNetworkOperation networkOperation = new SignInNetworkOperation(username, password, facebookToken,
                googleplusToken);
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(SignInObject.class);

        BrireDorHttpClient<SignInObject> httpClient = new BrireDorHttpClient<SignInObject>();
        httpClient.execute(networkOperation);
    }

    /**
     * Unlike signIn, this is sent through executeMultipart, so the User is posted as a multipart
     * body and the response is parsed into SignUpResult.
     */
    public static void signUp(User user, BrireDorResultListener<SignUpResult> brireDorResultListener)
            throws BrireDorWebException {
        SignUpNetworkOperation networkOperation = new SignUpNetworkOperation(user);
        BrireDorHttpClient<SignUpResult> httpClient = new BrireDorHttpClient<SignUpResult>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(SignUpResult.class);
        httpClient.executeMultipart(networkOperation);
    }

    /**
     * Each byte array in the list is handed to the operation as one piece of upload data, and the
     * request goes through executeMultipart. The result class is a single CouponVO even when the
     * list holds several arrays, so the listener gets one coupon object per call.
     */
    public static void sendCouponData(List<byte[]> coupons, boolean share,
                                      BrireDorResultListener<CouponVO> brireDorResultListener) throws BrireDorWebException {
        SendCouponDataNetworkOperation networkOperation = new SendCouponDataNetworkOperation(coupons, share);
        BrireDorHttpClient<CouponVO> httpClient = new BrireDorHttpClient<CouponVO>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(CouponVO.class);
        httpClient.executeMultipart(networkOperation);
    }

    /**
     * The result class is String, so the listener is typed on the raw response text rather than on
     * a parsed model object.
     */
    public static void sendInterests(List<String> interest, BrireDorResultListener<String> brireDorResultListener)
            throws BrireDorWebException {
        SendInterestsNetworkOperation networkOperation = new SendInterestsNetworkOperation(interest);
        BrireDorHttpClient<String> httpClient = new BrireDorHttpClient<String>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(String.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Contacts arrive as a list of lists of strings, one inner list per contact. The operation
     * receives them unchanged, and the response is parsed into a FriendsMap.
     */
    public static void getCheckFriends(List<List<String>> contacts,
                                       BrireDorResultListener<FriendsMap> brireDorResultListener)
            throws BrireDorWebException {
        CheckFriendsNetworkOperation networkOperation = new CheckFriendsNetworkOperation(contacts);
        BrireDorHttpClient<FriendsMap> httpClient = new BrireDorHttpClient<FriendsMap>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(FriendsMap.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The username and follower list go to the operation unchanged; the response is handed to the
     * listener as a JSONObject, not mapped onto a model class.
     */
    public static void getTwitterFollowers(String username, List<String> followers,
                                          BrireDorResultListener<JSONObject> brireDorResultListener)
            throws BrireDorWebException {
        TwitterFollowersNetworkOperation networkOperation = new TwitterFollowersNetworkOperation(username, followers);
        BrireDorHttpClient<JSONObject> httpClient = new BrireDorHttpClient<JSONObject>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(JSONObject.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The access token is the only input; the response is parsed into FacebookFriendsCollection.
     */
    public static void getFacebookFriends(String token, BrireDorResultListener<FacebookFriendsCollection> brireDorResultListener)
            throws BrireDorWebException {
        FacebookFriendsNetworkOperation networkOperation = new FacebookFriendsNetworkOperation(token);
        BrireDorHttpClient<FacebookFriendsCollection> httpClient = new BrireDorHttpClient<FacebookFriendsCollection>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(FacebookFriendsCollection.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Takes no arguments and uses the recommended-profiles operation; its response is parsed into
     * a ProfilesCollection, the same type the follower calls produce.
     */
    public static void getFeaturedUsers(BrireDorResultListener<ProfilesCollection> brireDorResultListener)
            throws BrireDorWebException {
        RecomendedProfilesNetworkOperation networkOperation = new RecomendedProfilesNetworkOperation();
        BrireDorHttpClient<ProfilesCollection> httpClient = new BrireDorHttpClient<ProfilesCollection>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(ProfilesCollection.class);
        httpClient.execute(networkOperation);
    }

    public static void getSampleCoupons(BrireDorResultListener<CouponsCollection> brireDorResultListener)
            throws BrireDorWebException {
        SampleCouponsNetworkOperation networkOperation = new SampleCouponsNetworkOperation();
        BrireDorHttpClient<CouponsCollection> httpClient = new BrireDorHttpClient<CouponsCollection>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(CouponsCollection.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Passes a null authorization to profile, so this overload behaves exactly like
     * getProfile(username, null, listener).
     */
    public static void getProfile(String username, BrireDorResultListener<Profile> brireDorResultListener)
            throws BrireDorWebException {
        profile(username, null, brireDorResultListener);
    }

    /**
     * The username and password are used only to build the credentials. The identifier sent to
     * profile is always "me", so the server decides whose profile is returned from the
     * Authorization header alone.
     */
    public static void getMyProfile(String username, String password, BrireDorResultListener<Profile> brireDorResultListener)
            throws BrireDorWebException {

        // Basic authentication joins the two values with a colon; for example "ann" and "pw"
        // become "ann:pw".
        String userAndPassword = username + ":" + password;
        // Base64 of "ann:pw" is "YW5uOnB3", giving "Basic YW5uOnB3". NO_WRAP keeps the encoder
        // from adding line breaks, which would otherwise end up inside the header value.
        String header = "Basic " + Base64.encodeToString(userAndPassword.getBytes(), Base64.NO_WRAP);
        profile("me", header, brireDorResultListener);
    }

    /**
     * Forwards both arguments unchanged; a null authorization gives the same request as the
     * two-argument getProfile.
     */
    public static void getProfile(String userId, String authorization, BrireDorResultListener<Profile> brireDorResultListener)
            throws BrireDorWebException {
        profile(userId, authorization, brireDorResultListener);
    }

    /**
     * Shared by all three profile entry points, which differ only in the identifier and
     * authorization they supply.
     */
    private static void profile(String userIdStr, String authorization,
                               BrireDorResultListener<Profile> brireDorResultListener) throws BrireDorWebException {

        ProfileNetworkOperation networkOperation = new ProfileNetworkOperation(userIdStr, authorization);
        BrireDorHttpClient<Profile> httpClient = new BrireDorHttpClient<Profile>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(Profile.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The long is turned into its decimal string by concatenation, so 42 becomes "42" before
     * reaching the shared helper.
     */
    public static void getCoupons(long userId, BrireDorResultListener<CouponsCollection> brireDorResultListener)
            throws BrireDorWebException {
        coupons(userId + "", brireDorResultListener);
    }

    /**
     * Uses the literal "me" rather than a numeric id, so the same helper and operation serve the
     * signed-in user.
     */
    public static void getMyCoupons(BrireDorResultListener<CouponsCollection> brireDorResultListener) throws BrireDorWebException {
        coupons("me", brireDorResultListener);
    }

    /**
     * Common path for getCoupons and getMyCoupons; the string identifier goes straight into
     * CouponsNetworkOperation.
     */
    private static void coupons(String userId,
                               BrireDorResultListener<CouponsCollection> brireDorResultListener)
            throws BrireDorWebException {
        CouponsNetworkOperation networkOperation = new CouponsNetworkOperation(userId);
        BrireDorHttpClient<CouponsCollection> httpClient = new BrireDorHttpClient<CouponsCollection>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(CouponsCollection.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Looks up one coupon by its guid with no location, using the one-argument
     * CouponNetworkOperation constructor.
     */
    public static void getCoupon(String guid, BrireDorResultListener<CouponVO> brireDorResultListener)
        throws BrireDorWebException {
        CouponNetworkOperation networkOperation = new CouponNetworkOperation(guid);
        BrireDorHttpClient<CouponVO> httpClient = new BrireDorHttpClient<CouponVO>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(CouponVO.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Same request as the guid-only overload, but the coordinates are also handed to the
     * operation; the result is still a CouponVO.
     */
    public static void getCoupon(String guid, double latitude, double longitude, BrireDorResultListener<CouponVO> brireDorResultListener)
            throws BrireDorWebException {
        CouponNetworkOperation networkOperation = new CouponNetworkOperation(guid, latitude, longitude);
        BrireDorHttpClient<CouponVO> httpClient = new BrireDorHttpClient<CouponVO>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(CouponVO.class);
        httpClient.execute(networkOperation);
    }

    /**
     * An int id is turned into its decimal string, so 7 becomes "7". Only this numeric entry point
     * leads to bundles; no caller here passes "me".
     */
    public static void getBundles(int userId, BrireDorResultListener<BundlesCollection> brireDorResultListener)
            throws BrireDorWebException {
        bundles(userId + "", brireDorResultListener);
    }

    private static void bundles(String userId,
                               BrireDorResultListener<BundlesCollection> brireDorResultListener)
            throws BrireDorWebException {
        // The identifier reaches BundlesNetworkOperation exactly as received, with no sentinel
        // substitution.
        BundlesNetworkOperation networkOperation = new BundlesNetworkOperation(userId);
        BrireDorHttpClient<BundlesCollection> httpClient = new BrireDorHttpClient<BundlesCollection>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(BundlesCollection.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Fetches one bundle by numeric id. The result class is Bundle, referenced without an import,
     * so it is a type from this same package.
     */
    public static void getBundle(int bundleId, BrireDorResultListener<Bundle> brireDorResultListener)
            throws BrireDorWebException {
        BundleNetworkOperation networkOperation = new BundleNetworkOperation(bundleId);
        BrireDorHttpClient<Bundle> httpClient = new BrireDorHttpClient<Bundle>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(Bundle.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The string id is passed on without conversion, so a caller may pass "me" here and get the
     * same request as getMyStores.
     */
    public static void getStores(String userId, BrireDorResultListener<StoreCollection> brireDorResultListener)
            throws BrireDorWebException {
        stores(userId, brireDorResultListener);
    }

    public static void getMyStores(BrireDorResultListener<StoreCollection> brireDorResultListener)
            throws BrireDorWebException {
        stores("me", brireDorResultListener);
    }

    /**
     * Common path for getStores and getMyStores.
     */
    private static void stores(String userId,
                               BrireDorResultListener<StoreCollection> brireDorResultListener)
            throws BrireDorWebException {
        StoresNetworkOperation networkOperation = new StoresNetworkOperation(userId);
        BrireDorHttpClient<StoreCollection> httpClient = new BrireDorHttpClient<StoreCollection>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(StoreCollection.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Only the user id is turned into a string; storeId stays an int all the way into
     * StoreNetworkOperation.
     */
    public static void getStore(int userId, int storeId, BrireDorResultListener<Store> brireDorResultListener)
            throws BrireDorWebException {
        store(userId + "", storeId, brireDorResultListener);
    }

    private static void store(String userId, int storeId, BrireDorResultListener<Store> brireDorResultListener)
            throws BrireDorWebException {
        StoreNetworkOperation networkOperation = new StoreNetworkOperation(userId, storeId);
        BrireDorHttpClient<Store> httpClient = new BrireDorHttpClient<Store>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(Store.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Asks for the accounts that follow userId; the shared helper receives "followers" as the list
     * selector.
     */
    public static void getFollowers(long userId, BrireDorResultListener<ProfilesCollection> brireDorResultListener)
            throws BrireDorWebException {
        followers(userId, "followers", brireDorResultListener);
    }

    /**
     * Same helper with "following"; for example getFollowing(17) builds the operation with "17"
     * and "following".
     */
    public static void getFollowing(long userId, BrireDorResultListener<ProfilesCollection> brireDorResultListener)
            throws BrireDorWebException {
        followers(userId, "following", brireDorResultListener);
    }

    /**
     * Passes the sentinel -2, which followers turns into MY_ID_STRING, giving "me" and
     * "following".
     */
    public static void getMyFollowing(BrireDorResultListener<ProfilesCollection> brireDorResultListener)
            throws BrireDorWebException {
        followers(-2, "following", brireDorResultListener);
    }

    /**
     * Any caller passing -2 as userId, including getFollowers(-2), is sent as the signed-in user,
     * because the check is on the value and not on which method called.
     */
    private static void followers(long userId, String followersOrFollowing,
                                 BrireDorResultListener<ProfilesCollection> brireDorResultListener)
            throws BrireDorWebException {
        // -2 stands for the signed-in user
        FollowersNetworkOperation networkOperation = new FollowersNetworkOperation(
                userId == -2 ? MY_ID_STRING : Long.toString(userId), followersOrFollowing);
        BrireDorHttpClient<ProfilesCollection> httpClient = new BrireDorHttpClient<ProfilesCollection>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(ProfilesCollection.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Only the signed-in user's updates can be requested through this class; the updates string is
     * forwarded to the operation unchanged.
     */
    public static void getMyUpdates(String updates, BrireDorResultListener<Updates> brireDorResultListener)
            throws BrireDorWebException {
        updates("me", updates, brireDorResultListener);
    }

    private static void updates(String userId, String updates,
                               BrireDorResultListener<Updates> brireDorResultListener) throws BrireDorWebException {
        UpdatesNetworkOperation networkOperation = new UpdatesNetworkOperation(userId, updates);
        BrireDorHttpClient<Updates> httpClient = new BrireDorHttpClient<Updates>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(Updates.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Sends the bundle name and visibility flag; the response is parsed into a Bundle, the same
     * type getBundle produces.
     */
    public static void sendBundle(String name, boolean isPublic,
                                 BrireDorResultListener<Bundle> brireDorResultListener) throws BrireDorWebException {
        SendBundleNetworkOperation networkOperation = new SendBundleNetworkOperation(name, isPublic);
        BrireDorHttpClient<Bundle> httpClient = new BrireDorHttpClient<Bundle>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(Bundle.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The coupon's GUID is the only input, and the response is parsed into
     * AddToSamsungWalletResult.
     */
    public static void addCouponToSamsungWallet(String GUID,
                                                BrireDorResultListener<AddToSamsungWalletResult> brireDorResultListener) throws BrireDorWebException {
        AddToSamsungWalletNetworkOperation networkOperation = new AddToSamsungWalletNetworkOperation(GUID);
        BrireDorHttpClient<AddToSamsungWalletResult> httpClient = new BrireDorHttpClient<AddToSamsungWalletResult>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(AddToSamsungWalletResult.class);
        httpClient.execute(networkOperation);
    }

    /**
     * One boolean selects between the two actions; the listener receives the response as a String.
     */
    public static void activateOrDeactivate(boolean activate,
                                            BrireDorResultListener<String> brireDorResultListener)
            throws BrireDorWebException {
        ActivateDeactivateNetworkOperation networkOperation = new ActivateDeactivateNetworkOperation(
                activate);
        BrireDorHttpClient<String> httpClient = new BrireDorHttpClient<String>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(String.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Takes no arguments; the response is parsed into Config.
     */
    public static void getConfig(BrireDorResultListener<Config> brireDorResultListener)
            throws BrireDorWebException {
        ConfigNetworkOperation networkOperation = new ConfigNetworkOperation();
        BrireDorHttpClient<Config> httpClient = new BrireDorHttpClient<Config>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(Config.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The page number and discovery period go to the operation unchanged. Only the exact string
     * "0" is replaced: "15" stays "15", "00" is not matched, and because TextUtils.equals accepts
     * null, a null sUserId is passed on as null without an exception here.
     */
    public static void discoverStream(String sUserId, DiscoverStreamNetworkOperation.DiscoveryPeriod discoveryPeriod, int iPage,
                                      BrireDorResultListener<FeaturedFollowingCollection> brireDorResultListener)
            throws BrireDorWebException {

        // "0" stands for the signed-in user
        DiscoverStreamNetworkOperation networkOperation = new DiscoverStreamNetworkOperation(
                TextUtils.equals(sUserId, "0") ? MY_ID_STRING : sUserId, discoveryPeriod, iPage);
        BrireDorHttpClient<FeaturedFollowingCollection> httpClient = new BrireDorHttpClient<FeaturedFollowingCollection>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(FeaturedFollowingCollection.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The object id is the only input; the response is parsed into FacebookObject.
     */
    public static void getFacebookObject(String facebookObjectId,
                                         BrireDorResultListener<FacebookObject> brireDorResultListener) throws BrireDorWebException {

        FacebookObjectNetworkOperation networkOperation = new FacebookObjectNetworkOperation(facebookObjectId);
        BrireDorHttpClient<FacebookObject> httpClient = new BrireDorHttpClient<FacebookObject>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(FacebookObject.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The listener is raw-typed because the result class depends on queryMode. NEAR_ME produces a
     * SearchNearMeResponse, any other mode produces a SearchCouponVO, so the caller must supply a
     * listener for the type matching the mode it passes.
     */
    public static void searchCoupons(final String input, final int page,
                                     SearchCouponsNetworkOperation.QueryMode queryMode, Location currentLocation,
                                     BrireDorResultListener brireDorResultListener) throws BrireDorWebException {

        // Enum constants are compared by identity, so a null queryMode simply takes the else
        // branch rather than throwing here.
        if (queryMode == SearchCouponsNetworkOperation.QueryMode.NEAR_ME) {
            searchNearMeCoupons(input,page, queryMode, currentLocation, brireDorResultListener);
        } else {
            searchAllCoupons(input, page, queryMode, currentLocation, brireDorResultListener);
        }

    }

    /**
     * On this path queryMode is always NEAR_ME, yet it is still handed to the operation together
     * with the search text, page and location.
     */
    private static void searchNearMeCoupons(final String input, final int page,
                                            SearchCouponsNetworkOperation.QueryMode queryMode, Location currentLocation,
                                            BrireDorResultListener<SearchNearMeResponse> brireDorResultListener)
            throws BrireDorWebException {

        SearchCouponsNearMeNetworkOperation networkOperation = new SearchCouponsNearMeNetworkOperation(input,
                page, queryMode,
                currentLocation);

        BrireDorHttpClient<SearchNearMeResponse> httpClient = new BrireDorHttpClient<SearchNearMeResponse>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(SearchNearMeResponse.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Reached for every mode other than NEAR_ME, including null; the location is forwarded here as
     * well, so it is not limited to near-me searches.
     */
    private static void searchAllCoupons(final String input, final int page,
                                         SearchCouponsNetworkOperation.QueryMode queryMode, Location currentLocation,
                                         BrireDorResultListener<SearchCouponVO> brireDorResultListener) throws BrireDorWebException {

        SearchCouponsNetworkOperation networkOperation = new SearchCouponsNetworkOperation(input, page, queryMode,
                currentLocation);
        BrireDorHttpClient<SearchCouponVO> httpClient = new BrireDorHttpClient<SearchCouponVO>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(SearchCouponVO.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The variable is typed on PagedNetworkOperation so that setPage is available; the page is set
     * before execute, and the number is passed on without any range check.
     */
    public static void getTopCoupons(int pageNumber, BrireDorResultListener<TopCouponsResponse> brireDorResultListener) throws BrireDorWebException {

        PagedNetworkOperation<TopCouponsResponse> networkOperation = new GetTopCouponsNetworkOperation();
        networkOperation.setPage(pageNumber);

        BrireDorHttpClient<TopCouponsResponse> httpClient = new BrireDorHttpClient<TopCouponsResponse>();

        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(TopCouponsResponse.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Same paged pattern as getTopCoupons, with the result parsed into TopBundlesResponse.
     */
    public static void getTopBundles(int pageNumber, BrireDorResultListener<TopBundlesResponse> brireDorResultListener) throws BrireDorWebException {

        PagedNetworkOperation<TopBundlesResponse> networkOperation = new GetTopBundlesNetworkOperation();
        networkOperation.setPage(pageNumber);

        BrireDorHttpClient<TopBundlesResponse> httpClient = new BrireDorHttpClient<TopBundlesResponse>();

        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(TopBundlesResponse.class);
        httpClient.execute(networkOperation);

    }

    /**
     * Same paged pattern, with the result parsed into TopStoresResponse.
     */
    public static void getTopStores(int pageNumber, BrireDorResultListener<TopStoresResponse> brireDorResultListener) throws BrireDorWebException {

        PagedNetworkOperation<TopStoresResponse> networkOperation = new GetTopStoresNetworkOperation();
        networkOperation.setPage(pageNumber);

        BrireDorHttpClient<TopStoresResponse> httpClient = new BrireDorHttpClient<TopStoresResponse>();

        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(TopStoresResponse.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The client is created before setPage here, which changes nothing: the client's constructor
     * takes no arguments and it only receives the operation at execute.
     */
    public static void getTopUsers(int pageNumber, BrireDorResultListener<TopUsersResponse> brireDorResultListener) throws BrireDorWebException {

        PagedNetworkOperation<TopUsersResponse> networkOperation = new GetTopUsersNetworkOperation();
        BrireDorHttpClient<TopUsersResponse> httpClient = new BrireDorHttpClient<TopUsersResponse>();
        networkOperation.setPage(pageNumber);


        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(TopUsersResponse.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The result class is the WidgetModelBundle type nested in WidgetNetworkOperation rather than
     * a model from this package.
     */
    public static void getWidgetData(BrireDorResultListener<WidgetNetworkOperation.WidgetModelBundle> brireDorResultListener) throws BrireDorWebException {
        WidgetNetworkOperation networkOperation = new WidgetNetworkOperation();
        BrireDorHttpClient<WidgetNetworkOperation.WidgetModelBundle> httpClient = new BrireDorHttpClient<WidgetNetworkOperation.WidgetModelBundle>();
        networkOperation.setResultListener(brireDorResultListener);
        networkOperation.setClazz(WidgetNetworkOperation.WidgetModelBundle.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The operation is built without arguments, so the typed text reaches the request only through
     * the string argument of execute.
     */
    public static void getCouponsAutoComplete(final String complete, BrireDorResultListener<CouponsAutoCompleteCollection> resultListener) throws BrireDorWebException{
        CouponsAutoCompleteNetworkOperation networkOperation = new CouponsAutoCompleteNetworkOperation();
        BrireDorHttpClient<CouponsAutoCompleteCollection> httpClient = new BrireDorHttpClient<CouponsAutoCompleteCollection>();
        networkOperation.setClazz(CouponsAutoCompleteCollection.class);
        networkOperation.setResultListener(resultListener);

        // This overload of execute takes the string first and the operation second; the other
        // operations built without arguments use the same call.
        httpClient.execute(complete, networkOperation);
    }

    /**
     * The bundle id is passed to execute as a string, alongside an operation built without
     * arguments; the result class BundleVO matches loadSingleBundle.
     */
    public static void loadCouponsFromBundle(String bundleId, BrireDorResultListener<BundleVO> resultListener) throws BrireDorWebException{

        LoadCouponsFromBundleOperation networkOperation = new LoadCouponsFromBundleOperation();
        BrireDorHttpClient<BundleVO> httpClient = new BrireDorHttpClient<BundleVO>();
        networkOperation.setResultListener(resultListener);
        networkOperation.setClazz(BundleVO.class);
        httpClient.execute(bundleId, networkOperation);
    }

    public static void inviteNext(Invite invite, BrireDorResultListener<String> resultListener) throws BrireDorWebException {
        // Only the invite's entries are sent. A null invite throws a NullPointerException here,
        // before any client call is made.
        InviteWSNetworkOperation networkOperation = new InviteWSNetworkOperation(invite.getEntries());
        BrireDorHttpClient<String> httpClient = new BrireDorHttpClient<String>();
        networkOperation.setResultListener(resultListener);
        networkOperation.setClazz(String.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The UpdateEvent object goes to the operation unchanged; the listener receives the response
     * as a String.
     */
    public static void updateWS(UpdateEvent updateEvent, BrireDorResultListener<String> resultListener) throws BrireDorWebException {
        UpdateWSNetworkOperation networkOperation = new UpdateWSNetworkOperation(updateEvent);
        BrireDorHttpClient<String> httpClient = new BrireDorHttpClient<String>();
        networkOperation.setResultListener(resultListener);
        networkOperation.setClazz(String.class);
        httpClient.execute(networkOperation);
    }

    /**
     * Takes no arguments; the response is parsed into SearchStatCollections.
     */
    public static void searchInfo(BrireDorResultListener<SearchStatCollections> resultListener) throws BrireDorWebException {
        SearchStatsNetworkOperation networkOperation = new SearchStatsNetworkOperation();
        BrireDorHttpClient<SearchStatCollections> httpClient = new BrireDorHttpClient<SearchStatCollections>();
        networkOperation.setResultListener(resultListener);
        networkOperation.setClazz(SearchStatCollections.class);
        httpClient.execute(networkOperation);
    }

    /**
     * The two setters run in the opposite order to most methods here; both still run before
     * execute is called.
     */
    public static void loadFeatured(BrireDorResultListener<FeaturedCollection> resultListener) throws BrireDorWebException {
        FeaturedBundlesNetworkOperation networkOperation = new FeaturedBundlesNetworkOperation();
        BrireDorHttpClient<FeaturedCollection> httpClient = new BrireDorHttpClient<FeaturedCollection>();
        networkOperation.setClazz(FeaturedCollection.class);
        networkOperation.setResultListener(resultListener);
        httpClient.execute(networkOperation);
    }

    /**
     * Parameters are a list of name and body pairs rather than a map, so the same name may appear
     * more than once. The request goes through executeMultipart so file bodies can be uploaded
     * alongside other fields.
     */
    public static void updateProfile(List<AbstractMap.SimpleEntry<String, ContentBody>> params, BrireDorResultListener<String> resultListener)  throws BrireDorWebException {
        UpdateProfileNetworkOperation netops = new UpdateProfileNetworkOperation(params);
        BrireDorHttpClient<String> httpClient = new BrireDorHttpClient<String>();
        netops.setResultListener(resultListener);
        netops.setClazz(String.class);
        httpClient.executeMultipart(netops);
    }

    /**
     * The form fields go into the operation, while urlEnd is passed separately to execute, so the
     * request target and its body come from two different arguments.
     */
    public static void changePassword(String urlEnd, List<AbstractMap.SimpleEntry<String, String>> params, BrireDorResultListener<String> resultListener) throws BrireDorWebException {
        ChangePasswordNetworkOperation netops = new ChangePasswordNetworkOperation(params);
        BrireDorHttpClient<String> httpClient = new BrireDorHttpClient<String>();
        netops.setResultListener(resultListener);
        netops.setClazz(String.class);
        httpClient.execute(urlEnd, netops);
    }

    /**
     * The operation is built without arguments, and the bundle to load is identified only by
     * urlEnd; the response is parsed into BundleVO.
     */
    public static void loadSingleBundle(String urlEnd, BrireDorResultListener<BundleVO> resultListener) throws BrireDorWebException {
        BrireDorHttpClient<BundleVO> httpClient = new BrireDorHttpClient<BundleVO>();
        LoadSingleBundleOperation netops = new LoadSingleBundleOperation();
        netops.setResultListener(resultListener);
        netops.setClazz(BundleVO.class);
        httpClient.execute(urlEnd, netops);
    }
    
    /**
     * The whole url string is handed to execute, and the result class String means the listener
     * receives the raw response text rather than parsed store objects.
     */
    public static void loadSearchStores(String url, BrireDorResultListener<String> resultListener) throws BrireDorWebException {
        BrireDorHttpClient<String> httpClient = new BrireDorHttpClient<String>();
        LoadSearchStoresOperation netops = new LoadSearchStoresOperation();
        netops.setResultListener(resultListener);
        netops.setClazz(String.class);
        httpClient.execute(url, netops);
    }
}
