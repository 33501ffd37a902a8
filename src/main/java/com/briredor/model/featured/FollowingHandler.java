/*
 * Turns discover feed responses into lists of FeaturedFollowingVO entries ready for display. parse
 * checks whether the text is an object holding an "events" array or a bare array, passes the array
 * to parseArray, and for the object form stores the two cursors on the first entry. parseArray
 * decodes each event with Gson, maps its verb to a DiscoverEnum and branches: bundle and promoter
 * events get one decoded object, following events expand into one entry per followed object, and
 * every other verb gets a coupon list. Entries then receive a user title, verb and action titles,
 * a bundle name and a relative time string. JSON errors are reported to Crashlytics, and the
 * affected part is skipped instead of failing the whole call.
 */
package com.briredor.model.featured;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.parser.GsonParser;
import com.briredor.api.webmodels.CouponsCollection;
import com.briredor.api.webmodels.FeaturedFollowingCollection;
import com.briredor.enums.DiscoverEnum;
import com.briredor.model.coupons.CouponVO;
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
 * Class to parse all response from webservices of model FeaturedFollowingVO
 * 
 */

public class FollowingHandler
{

    private static final String TAG = FollowingHandler.class.getSimpleName();


    /**
     * Parses a discover response, either an object holding an "events" array with cursors
     * or a plain array of events.
     * 
     * @param aData
     *            json formatted String
     * @return the parsed events
     */

    public List<FeaturedFollowingVO> parse( String aData )
    {
        // The result stays empty when the text begins with neither "{" nor "[", when it fails to
        // parse, or when an object has no "events" key.
        FeaturedFollowingCollection featuredList = new FeaturedFollowingCollection();

        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        // A null aData throws NullPointerException here, before any parsing. Leading whitespace
        // also makes neither prefix test match.
        if( aData.startsWith( "{" ) )
        {
            // response is an object
            try
            {
                jsonObject = new JSONObject( aData );
            }
            catch( JSONException e )
            {
                // A malformed object is logged and jsonObject stays null, so control falls through
                // to returning the empty list.
                Crashlytics.logException( e );
                e.printStackTrace();
            }
        }
        else if( aData.startsWith( "[" ) )
        {
            // response is an array
            try
            {
                jsonArray = new JSONArray( aData );
            }
            catch( JSONException e )
            {
                Crashlytics.logException( e );
                e.printStackTrace();
            }
        }

        JSONArray eventsArray = null;
        if( jsonObject != null )
        {
            // An object without an "events" key yields no entries. Any other keys in it are
            // ignored.
            if( jsonObject.has( "events" ) )
            {
                try
                {
                    eventsArray = jsonObject.getJSONArray( "events" );
                }
                catch( JSONException e )
                {
                    Crashlytics.logException( e );
                    e.printStackTrace();
                }
            }
        }

        if( eventsArray != null )
        {
            // Both cursors are read from the outer object and stored only on the first entry. If
            // no event survives parsing, they are dropped.
            int cursorBefore = JsonHelper.parseInt( jsonObject, "cursor_before" );
            int cursorAfter = JsonHelper.parseInt( jsonObject, "cursor_after" );
            featuredList.addAll( parseArray( eventsArray ) );
            if( !featuredList.isEmpty() )
            {
                featuredList.get( 0 ).setCursorAfter( cursorAfter );
                featuredList.get( 0 ).setCursorBefore( cursorBefore );
            }
        }
        else if( jsonArray != null )
        {
            // A bare array has no cursors, so no cursor is set on any entry.
            featuredList.addAll( parseArray( jsonArray ) );
        }

        return featuredList;
    }

    private List<FeaturedFollowingVO> parseArray( JSONArray theJSONArray )
    {
        FeaturedFollowingCollection featuredList = new FeaturedFollowingCollection();

        // Each element is handled on its own. An element that is not a JSON object is logged and
        // skipped, and the loop continues.
        for( int i = 0, size = theJSONArray.length(); i < size; i++ )
        {
            JSONObject temp = null;
            try
            {
                temp = theJSONArray.getJSONObject( i );
            }
            catch( JSONException e )
            {
                Crashlytics.logException( e );
                e.printStackTrace();
            }
            if( temp != null )
            {
                final JSONObject featured = temp;
                GsonParser<FeaturedFollowingVO> gsonParer = new GsonParser<FeaturedFollowingVO>();
                GsonParser<FeaturedFollowingVO.ObjectVO> gsonParser2 = new GsonParser<FeaturedFollowingVO.ObjectVO>();

                // This decoding comes first because the verb it yields selects the branch below.
                // The mapped enum is kept as discoverEnum, which initTitleVerbAndAction later
                // switches on.
                final FeaturedFollowingVO resultObject = gsonParer.parse( featured, FeaturedFollowingVO.class );

                DiscoverEnum discoverEnum = DiscoverEnum.valueof( resultObject.getVerb() );
                resultObject.setDiscoverEnum( discoverEnum );

                // Create and update bundle events carry a single object, decoded into ObjectVO
                // from the string form of "object". These events do not set discoverType.
                if( DiscoverEnum.CREATE_BUNDLE.equals( discoverEnum )
                        || DiscoverEnum.UPDATE_BUNDLE.equals( discoverEnum ) )
                {
                    FeaturedFollowingVO.ObjectVO objectvo = gsonParser2.parse( JsonHelper.getString( featured, "object" ),
                            FeaturedFollowingVO.ObjectVO.class );
                    resultObject.setObjectVO( objectvo );
                    featuredList.add( resultObject );
                }
                else if( discoverEnum.equals( DiscoverEnum.FOLLOWING ) )
                {
                    // one entry per followed object
                    JSONArray arrayFollowed = JsonHelper.parseArray( featured, "object" );
                    // Here "object" is an array. Each element becomes its own entry, decoded again
                    // from the whole event so that entries share no state. resultObject itself is
                    // not added to the list in this branch.
                    for( int j = 0, sizearray = arrayFollowed.length(); j < sizearray; j++ )
                    {
                        try
                        {
                            FeaturedFollowingVO followed = gsonParer.parse( featured, FeaturedFollowingVO.class );
                            FeaturedFollowingVO.ObjectVO followedObject = gsonParser2
                                    .parse( arrayFollowed.getString( j ), FeaturedFollowingVO.ObjectVO.class );
                            followed.setObjectVO( followedObject );
                            followed.setDiscoverEnum( DiscoverEnum.FOLLOWING );

                            // The current user's id comes from the proxy registered under
                            // "profile.proxy". Without a profile it stays -1, so the self checks
                            // below treat every id other than -1 as someone else.
                            ProfileProxy profile = ( ProfileProxy ) Model.instance()
                                    .getProxy( "profile.proxy" );
                            int myid = -1;
                            if( profile.getProfile() != null )
                            {
                                myid = profile.getProfile().getUser_id();
                            }

                            // FIRST NAME / LAST NAME
                            String firstnamelastname = "SnipSnapper";
                            // The user name is shown in full only when the event's user is the
                            // current user, or when both isFollowing and isFollower are true.
                            // Otherwise TextUtil.getInitials shortens it. When both name parts are
                            // null, the fixed default name is kept and is not shortened.
                            if( followed.getFirstName() != null || followed.getLastName() != null )
                            {
                                firstnamelastname = followed.getFirstName() + " " + followed.getLastName();
                                if( myid != followed.getId() )
                                {
                                    firstnamelastname = followed.getFirstName() + " " + followed.getLastName();
                                    if( !followed.isFollowing() || !followed.isFollower() )
                                    {
                                        firstnamelastname = TextUtil.getInitials( firstnamelastname );
                                    }
                                }
                            }
                            followed.setTitleUser( firstnamelastname );
                            // Object FIRST NAME / Object LAST NAME
                            String name = ( followed.getObjectFisrtName() == null ) ? " " : followed
                                    .getObjectFisrtName();
                            // A missing object name part becomes a single space. For example,
                            // first name "Ann" with no last name gives "Ann" plus two spaces,
                            // before any shortening.
                            name += " ";
                            name += ( followed.getObjectLastName() == null ) ? " " : followed.getObjectLastName();
                            // The object's name stays in full only when the object is the current
                            // user, or when both objectIsFollowed and objectIsFollowing are true.
                            if( myid != followed.getObjectId() )
                            {
                                if( !followed.isObjectIsFollowed() || !followed.isObjectIsFollowing() )
                                {
                                    name = TextUtil.getInitials( name );
                                }
                            }
                            // Following entries use the raw verb string as their title verb, not
                            // one of the Const labels.
                            followed.setTitleVerb( followed.getVerb() );
                            followed.setTitleAction( name );
                            followed.setBundleName( followed.getObjectName() );
                            // getAt is scaled by 1000.0 before the cast to long, so 12.5 becomes
                            // 12500 and the fractional part survives as milliseconds.
                            CharSequence expiration = DateUtils.expirationAgoDiscover( ( long ) ( followed.getAt() * 1000.0 ) );
                            followed.setTime( expiration.toString() );
                            featuredList.add( followed );
                        }
                        catch( JSONException e )
                        {
                            // A bad element in the followed array is logged and skipped, and the
                            // remaining elements still produce entries.
                            Crashlytics.logException( e );
                            Log.e( TAG, e.getMessage() );
                        }
                    }
                }
                else if( discoverEnum.equals( DiscoverEnum.PROMOTER_BUNDLE))
                {
                    FeaturedFollowingVO.ObjectVO objectvo = gsonParser2.parse( JsonHelper.getString( featured, "object" ),
                            FeaturedFollowingVO.ObjectVO.class );
                    resultObject.setObjectVO( objectvo );
                    // Promoter bundles also set discoverType explicitly, which the create and
                    // update bundle branch does not.
                    resultObject.setDiscoverType( DiscoverEnum.PROMOTER_BUNDLE );
                    featuredList.add( resultObject );
                }
                else
                {
                    try
                    {
                        // Every remaining verb lands here. "object" holds a coupon array, decoded
                        // into CouponsCollection, which is itself the List<CouponVO> stored on the
                        // entry.
                        CouponsCollection couponlist = new GsonParser<CouponsCollection>().parse(
                                featured.getString( "object" ), CouponsCollection.class );
                        List<CouponVO> objectList = couponlist;

                        resultObject.setObjectCoupon( objectList );
                        DiscoverEnum discoverType = getEmun( resultObject );
                        // getEmun may already have refined the type. This check also turns a
                        // SNIPPED result with more than one coupon into SNIPPED_GALLERY: three
                        // coupons give a gallery, while one stays SNIPPED.
                        if( DiscoverEnum.SNIPPED.equals( discoverType ) && resultObject.getObjectCoupon().size() > 1 )
                        {
                            discoverType = DiscoverEnum.SNIPPED_GALLERY;
                        }
                        resultObject.setDiscoverType( discoverType );
                    }
                    catch( JSONException e )
                    {
                        Crashlytics.logException( e );
                        Log.e( TAG, e.getMessage() );
                        // When "object" is absent, the entry is still added, with an empty coupon
                        // list, so later code sees size 0 instead of null. discoverType stays
                        // unset in that case.
                        resultObject.setObjectCoupon( new ArrayList<CouponVO>() );
                    }
                    featuredList.add( resultObject );
                }

                // Title User
                String firstnamelastname = "SnipSnapper";
                // The user title runs for every event, including following events, whose
                // resultObject was not added to the list. A name is built only when a subject
                // exists and at least one name part is set; otherwise the fixed default name is
                // used.
                if( ( resultObject.getSubject() != null )
                        && ( resultObject.getFirstName() != null || resultObject.getLastName() != null ) )
                {
                    firstnamelastname = resultObject.getFirstName() + " " + resultObject.getLastName();
                }
                ProfileProxy profile = ( ProfileProxy ) Model.instance().getProxy( "profile.proxy" );
                int myid = -1;
                if( profile.getProfile() != null )
                {
                    myid = profile.getProfile().getUser_id();
                }

                // Initials apply only when three things hold: there is a subject, the event's user
                // is not the current user (a null user_id counts as someone else), and the two
                // users do not both follow each other.
                if( resultObject.getSubject() != null
                        && ( resultObject.getUser_id() == null || myid != resultObject.getUser_id() ) )
                {
                    if( !resultObject.isFollowing() || !resultObject.isFollower() )
                    {
                        firstnamelastname = TextUtil.getInitials( firstnamelastname );
                    }
                    resultObject.setTitleUser( firstnamelastname );
                }
                else
                {
                    resultObject.setTitleUser( firstnamelastname );
                }

                // Title Verb + Title Action
                initTitleVerbAndAction( resultObject );

                // Bundle Name
                String bundleName = resultObject.getObjectName();
                // The bundle name is copied from the object name for every event type, including
                // coupon events.
                resultObject.setBundleName( bundleName );

                // Time
                CharSequence expiration = DateUtils.expirationAgoDiscover( ( long ) ( resultObject.getAt() * 1000.0 ) );
                resultObject.setTime( expiration.toString() );
            }
        }
        return featuredList;
    }

    // Sets the title verb and action shown for the event type

    private void initTitleVerbAndAction( FeaturedFollowingVO resultOBJ )
    {
        // Only keys 1, 3, 4 and 5 set titles; for any other key the entry keeps whatever titles it
        // already had. The switch reads discoverEnum, which comes from the raw verb, not the
        // refined discoverType.
        String action = null, verb = null;
        switch( resultOBJ.getDiscoverEnum().getKey() )
        {
            case 1:
                verb = Const.SNIPPED;
                List<CouponVO> listCoupons = resultOBJ.getObjectCoupon();
                // With exactly one coupon, the action reads face value, " @ ", then store; a face
                // value "2.00" at store "X" gives "2.00 @ X". Any other count, including zero,
                // gives "N coupons", such as "0 coupons".
                if( listCoupons.size() == 1 )
                {// 1 coupon

                    action = listCoupons.get( 0 ).getFaceValue() + " @ " + resultOBJ.getObjectCoupon().get( 0 ).getStore();
                }
                else
                {
                    action = listCoupons.size() + " coupons";
                }
                resultOBJ.setTitleVerb( verb );
                resultOBJ.setTitleAction( action );
                break;
            case 3:
                verb = Const.CREATED;
                // Keys 3 and 4 both use the object name as the action, paired with the created or
                // updated label.
                action = resultOBJ.getObjectName();
                resultOBJ.setTitleVerb( verb );
                resultOBJ.setTitleAction( action );
                break;
            case 4:
                verb = Const.UPDATED;
                action = resultOBJ.getObjectName();
                resultOBJ.setTitleVerb( verb );
                resultOBJ.setTitleAction( action );
                break;
            case 5:
                verb = Const.REDEEMED;
                List<CouponVO> listCoupon = resultOBJ.getObjectCoupon();
                // Key 5 builds its action the same way as key 1, one coupon giving "face value @
                // store" and any other count "N coupons", but with the redeemed label.
                if( listCoupon.size() == 1 )
                {
                    action = resultOBJ.getObjectCoupon().get( 0 ).getFaceValue() + " @ "
                            + resultOBJ.getObjectCoupon().get( 0 ).getStore();
                }
                else
                {
                    action = listCoupon.size() + " coupons";
                }
                resultOBJ.setTitleVerb( verb );
                resultOBJ.setTitleAction( action );
                break;
        }

    }

    /**
     * These are fixed English labels used as title verbs by initTitleVerbAndAction.
     */
    private static final class Const
    {
        public static final String SNIPPED = "snipped";
        public static final String COUPONS = "coupons";
        public static final String FOLLOWING = "is following";
        public static final String CREATED = "created the bundle";
        public static final String UPDATED = "updated the bundle";
        public static final String REDEEMED = "redeemed";
    }

    /**
     * Remaps discoverEnum for coupon events: key 4 becomes CREATE_BUNDLE, and key 5 becomes
     * SNIPPED_GALLERY with more than one coupon or SNIPPED otherwise, so two coupons give
     * SNIPPED_GALLERY. Any other key keeps discoverEnum. The coupon list must be set first, which
     * is why parseArray calls this after setObjectCoupon.
     */
    private DiscoverEnum getEmun( FeaturedFollowingVO resultOBJ )
    {
        DiscoverEnum discoverType;
        switch( resultOBJ.getDiscoverEnum().getKey() )
        {
            case 4:
                discoverType = DiscoverEnum.CREATE_BUNDLE;
                break;
            case 5:
                if( resultOBJ.getObjectCoupon().size() > 1 )
                {
                    discoverType = DiscoverEnum.SNIPPED_GALLERY;
                }
                else
                {
                    discoverType = DiscoverEnum.SNIPPED;
                }
                break;
            default:
                discoverType = resultOBJ.getDiscoverEnum();
        }

        return discoverType;
    }
}
