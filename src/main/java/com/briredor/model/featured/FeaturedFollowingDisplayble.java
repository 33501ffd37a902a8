package com.briredor.model.featured;

import android.text.SpannableString;

import com.briredor.enums.DiscoverEnum;
import com.briredor.model.coupons.CouponVO;
import com.briredor.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FeaturedFollowingDisplayble.
 */
public final class FeaturedFollowingDisplayble {

    /**
     * The Class Const.
     */
    private static final class Const {

        /** The Constant FOLLOWING. */
        public static final String FOLLOWING = "is following";
        /** The Constant COUPONS. */
        public static final String COUPONS = "coupons";
        /** The Constant UPDATED. */
        public static final String UPDATED = "updated the bundle";
        /** The Constant CREATED. */
        public static final String CREATED = "created the bundle";
        /** The Constant SNIPPED. */
        public static final String SNIPPED = "snipped";
        /** The Constant REDEEMED. */
        public static final String REDEEMED = "redeemed";
    }

    /** The is followers. */
    private boolean isFollowers;

    /** The id. */
    private int id;

    /** The title user. */
    private String titleUser;

    /** The title verb. */
    private String titleVerb;

    /** The title entity. */
    private String titleEntity;

    /** The at. */
    private CharSequence at;

    /** The discover type. */
    private DiscoverEnum discoverType;

    /** The bundle name. */
    private String bundleName;

    /** The spanned title. */
    private SpannableString spannedTitle;

    /** The user avatar. */
    private String userAvatar;

    /** The is coupon sniped. */
    private boolean isCouponSniped;

    /** The coupon count. */
    private int couponCount;

    /** The expiration date. */
    private Double expirationDate;

    /** The is following. */
    private boolean isFollowing;

    /**
     * Checks if is followers.
     *
     * @return true, if is followers
     */
    public boolean isFollowers() {
        return this.isFollowers;
    }

    /**
     * Gets the title user.
     *
     * @return the title user
     */
    public String getTitleUser() {
        return this.titleUser;
    }

    /**
     * Sets the title user.
     *
     * @param titleUser the new title user
     */
    public void setTitleUser(final String titleUser) {
        this.titleUser = titleUser;
    }

    /**
     * Gets the title verb.
     *
     * @return the title verb
     */
    public String getTitleVerb() {
        return this.titleVerb;
    }

    /**
     * Sets the title verb.
     *
     * @param titleVerb the new title verb
     */
    public void setTitleVerb(final String titleVerb) {
        this.titleVerb = titleVerb;
    }

    /**
     * Gets the title entity.
     *
     * @return the title entity
     */
    public String getTitleEntity() {
        return this.titleEntity;
    }

    /**
     * Sets the title entity.
     *
     * @param titleEntity the new title entity
     */
    public void setTitleEntity(final String titleEntity) {
        this.titleEntity = titleEntity;
    }

    /**
     * Gets the bundle name.
     *
     * @return the bundle name
     */
    public String getBundleName() {
        return this.bundleName;
    }

    /**
     * Sets the bundle name.
     *
     * @param bundleName the new bundle name
     */
    public void setBundleName(final String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * Gets the spanned title.
     *
     * @return the spanned title
     */
    public SpannableString getSpannedTitle() {
        return this.spannedTitle;
    }

    /**
     * Sets the spanned title.
     *
     * @param spannedTitle the new spanned title
     */
    public void setSpannedTitle(final SpannableString spannedTitle) {
        this.spannedTitle = spannedTitle;
    }

    /**
     * Gets the at.
     *
     * @return the at
     */
    public CharSequence getAt() {
        return this.at;
    }

    /**
     * Sets the at.
     *
     * @param at the new at
     */
    public void setAt(final CharSequence at) {
        this.at = at;
    }

    /**
     * Gets the discover type.
     *
     * @return the discover type
     */
    public DiscoverEnum getDiscoverType() {
        return this.discoverType;
    }

    /**
     * Sets the discover type.
     *
     * @param discoverType the new discover type
     */
    public void setDiscoverType(final DiscoverEnum discoverType) {
        this.discoverType = discoverType;
    }

    /**
     * Gets the user avatar.
     *
     * @return the user avatar
     */
    public String getUserAvatar() {
        return this.userAvatar;
    }

    /**
     * Sets the user avatar.
     *
     * @param userAvatar the new user avatar
     */
    public void setUserAvatar(final String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * Checks if is coupon sniped.
     *
     * @return true, if is coupon sniped
     */
    public boolean isCouponSniped() {
        return this.isCouponSniped;
    }

    /**
     * Sets the coupon sniped.
     *
     * @param isCouponSniped the new coupon sniped
     */
    public void setCouponSniped(final boolean isCouponSniped) {
        this.isCouponSniped = isCouponSniped;
    }

    /**
     * Gets the coupon count.
     *
     * @return the coupon count
     */
    public int getCouponCount() {
        return this.couponCount;
    }

    /**
     * Sets the coupon count.
     *
     * @param couponCount the new coupon count
     */
    public void setCouponCount(final int couponCount) {
        this.couponCount = couponCount;
    }

    /**
     * Gets the expiration date.
     *
     * @return the expiration date
     */
    public Double getExpirationDate() {
        return this.expirationDate;
    }

    /**
     * Sets the expiration date.
     *
     * @param expirationDate the new expiration date
     */
    public void setExpirationDate(final Double expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Checks if is following.
     *
     * @return true, if is following
     */
    public boolean isFollowing() {
        return this.isFollowing;
    }

    /**
     * Creates the displayble.
     *
     * @param theObj the obj
     * @return the list
     */
    public static List<FeaturedFollowingDisplayble> createDisplayble(
            final FeaturedFollowingVO theObj) {
        // The list always holds exactly one entry, built from theObj.
        final List<FeaturedFollowingDisplayble> result = new ArrayList<>();

        String user = null;
        String verb = null;
        String entity = null;
        final FeaturedFollowingDisplayble obj = new FeaturedFollowingDisplayble();
        // A null id leaves the int id at its default of 0.
        final Long id = theObj.getObjectId();

        if (id != null) {
            // intValue keeps only the low 32 bits, so ids beyond the int range change value.
            obj.setId(id.intValue());
        }
        String firstname;
        String lastname;
        // The placeholder name is used only when both parts are null. If one part is set, both
        // parts are joined with a space, and a missing part is left empty.
        if (theObj.getFirstName() == null && theObj.getLastName() == null) {
            user = "SnipSnapper";
        } else {
            user = (theObj.getFirstName() == null ? "" : theObj.getFirstName()) + " "
                    + (theObj.getLastName() == null ? "" : theObj.getLastName());
        }

        obj.setTitleUser(user);
        // The follow flags are copied unchanged from the source object, and no setter exists for
        // them.
        obj.isFollowing = theObj.isFollowing();
        obj.isFollowers = theObj.isFollower();

        // The keys here must match those in getEmun. A key added in one switch needs the same key
        // in the other, or the title and the display type disagree.
        switch (theObj.getDiscoverEnum().getKey()) {
            case 0:
                // is following
                verb = Const.FOLLOWING;
                // A missing object name part becomes a single space, so the entity is never null
                // here. Both parts missing gives the placeholder name.
                firstname = theObj.getObjectFisrtName() == null ? " " : theObj
                        .getObjectFisrtName();
                lastname = theObj.getObjectLastName() == null ? " " : theObj
                        .getObjectLastName();
                if (theObj.getObjectFisrtName() == null && theObj.getObjectLastName() == null) {
                    entity = "SnipSnapper";
                } else {
                    entity = firstname + " " + lastname;
                }
                break;
            case 1:
                // snipped
                verb = Const.SNIPPED;
                final List<CouponVO> listCoupons = theObj.getObjectCoupon();
                // Exactly one coupon gives "faceValue @ store". Any other size gives a count, for
                // example 3 gives "3 coupons" and an empty list gives "0 coupons".
                if (listCoupons.size() == 1) {
                    entity = listCoupons.get(0).getFaceValue() + " @ "
                            + theObj.getObjectCoupon().get(0).getStore();
                } else {
                    entity = listCoupons.size() + " " + Const.COUPONS;
                }
                break;
            case 2:
                // Key 2 sets no verb or entity, so both title parts are stored as null.
                break;
            case 3:
                // created
                verb = Const.CREATED;
                entity = theObj.getObjectName();
                break;
            case 4:
                // updated
                verb = Const.UPDATED;
                entity = theObj.getObjectName();
                break;
            case 5:
                // redeemed
                verb = Const.REDEEMED;
                final List<CouponVO> listCoupon = theObj.getObjectCoupon();
                // Same wording as the snipped case: one coupon is described by value and store,
                // and any other size by its count.
                if (listCoupon.size() == 1) {
                    entity = theObj.getObjectCoupon().get(0).getFaceValue() + " @ "
                            + theObj.getObjectCoupon().get(0).getStore();
                } else {
                    entity = listCoupon.size() + " " + Const.COUPONS;
                }
                break;
            default:
                break;
        }

        obj.setTitleVerb(verb);
        obj.setTitleEntity(entity);

        DiscoverEnum type = theObj.getDiscoverEnum();
        // Narrows the incoming type: 0 gives FOLLOWING, 1 and 5 give SNIPPED, 3 and 4 give
        // CREATE_BUNDLE, and 2 or any other key gives null. The stored discover type can therefore
        // be null.
        type = getEmun(type);
        // Runs after getEmun, which maps both snipped (1) and redeemed (5) to SNIPPED, so a
        // redemption of several coupons also becomes SNIPPED_GALLERY. A single coupon keeps
        // SNIPPED.
        if (DiscoverEnum.SNIPPED.equals(type) && theObj.getObjectCoupon().size() > 1) {
            type = DiscoverEnum.SNIPPED_GALLERY;
        }

        obj.setDiscoverType(type);
        // The bundle name is taken from the object name for every type, not only for the bundle
        // types.
        obj.setBundleName(theObj.getObjectName());
        // the timestamp is in seconds, DateUtils expects milliseconds
        final CharSequence dateAt = DateUtils.expirationAgoDiscover(theObj.getAt().longValue() * 1000L);
        obj.setAt(dateAt);
        obj.setUserAvatar(theObj.getAvatarImageURL());

        // With a null coupon list the count stays at its default of 0.
        if (theObj.getObjectCoupon() != null) {
            obj.setCouponCount(theObj.getObjectCoupon().size());
        }

        result.add(obj);

        return result;
    }

    /**
     * Gets the emun.
     *
     * @param theType the the type
     * @return the emun
     */
    private static DiscoverEnum getEmun(final DiscoverEnum theType) {
        DiscoverEnum type = null;

        // Updated (4) shares CREATE_BUNDLE with created (3), so the two differ only in the verb
        // text.
        switch (theType.getKey()) {
            case 0:
                // following
                type = DiscoverEnum.FOLLOWING;
                break;
            case 1:
                // snipped
                type = DiscoverEnum.SNIPPED;
                break;
            case 2:
                break;
            case 3:
                // created
                type = DiscoverEnum.CREATE_BUNDLE;
                break;
            case 4:
                // updated
                type = DiscoverEnum.CREATE_BUNDLE;
                break;
            case 5:
                // redeemed
                type = DiscoverEnum.SNIPPED;
                break;
            default:
                break;
        }

        return type;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The id and the follow flags are left out of this text.
        return "FeaturedFollowingDisplayble [spannedTitle=" + this.spannedTitle + ", at=" + this.at
                + ", discoverType=" + this.discoverType + ", userAvatar=" + this.userAvatar
                + ", bundleName=" + this.bundleName + ", isCouponSnipped=" + this.isCouponSniped
                + ", couponCount=" + this.couponCount + ", titleUser=" + this.titleUser
                + ", titleVerb=" + this.titleVerb + ", titleEntity=" + this.titleEntity + "]";
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public int getId() {
        return this.id;
    }

    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public void setId(final int id) {
        this.id = id;
    }
}
