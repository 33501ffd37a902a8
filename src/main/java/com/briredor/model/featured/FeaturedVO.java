/*
 * Holds one featured item as Gson decodes it from JSON. It carries an id, a name, an owner,
 * counts, follow and visibility flags, and three lists: coupons, button strings and banner
 * strings. Fields with @SerializedName take their values from the snake_case keys named there. The
 * lists start empty, so the add methods work on a fresh instance. The getters return the live
 * lists, so anything changed through them changes this object too.
 */
package com.briredor.model.featured;

import com.google.gson.annotations.SerializedName;
import com.briredor.model.coupons.CouponVO;

import java.util.ArrayList;
import java.util.List;

public class FeaturedVO
{

    private long id;

    private String name;

    @SerializedName("owner_id")
    private String ownerId;

    @SerializedName("num_coupons")
    private int numCoupons;

    @SerializedName("is_followed")
    private boolean isFollowed;
    
    private boolean isPublic;

    private String info;

    @SerializedName("num_followers")
    private int numFollowers;

    /**
     * If the "coupons" key carries JSON null, Gson sets this field to null, and addCoupon then
     * throws NullPointerException. The same holds for the buttons and banners lists.
     */
    @SerializedName("coupons")
    private List<CouponVO> couponList = new ArrayList<CouponVO>();

    @SerializedName("buttons")
    private List<String> buttonList = new ArrayList<String>();

    @SerializedName("banners")
    private List<String> bannerList = new ArrayList<String>();
    
    private String userAvatar;
    
    @SerializedName("thumbnail_url")
	private String thumbnail;

    public long getId()
    {
        return id;
    }

    public void setId( long id )
    {
        this.id = id;
    }

    public int getNumFollowers()
    {
        return numFollowers;
    }

    public void setNumFollowers( int numFollowers )
    {
        this.numFollowers = numFollowers;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public List<CouponVO> getCouponList()
    {
        return couponList;
    }

    public void addCoupon( CouponVO coupon )
    {
        couponList.add( coupon );
    }

    /**
     * Appends every element of the given list in order. The argument must not be null, since
     * addAll on null throws NullPointerException.
     */
    public void addCoupon( List<CouponVO> couponList )
    {
        this.couponList.addAll( couponList );
    }

    public List<String> getButtonList()
    {
        return buttonList;
    }

    public void addButton( String button )
    {
        buttonList.add( button );
    }

    public void addButton( List<String> buttonList )
    {
        this.buttonList.addAll( buttonList );
    }

    public List<String> getBannerList()
    {
        return bannerList;
    }

    public void addBanner( String banner )
    {
        bannerList.add( banner );
    }

    public void addBanner( List<String> bannerList )
    {
        this.bannerList.addAll( bannerList );
    }

    public String getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId( String ownerId )
    {
        this.ownerId = ownerId;
    }

    public int getNumCoupons()
    {
        return numCoupons;
    }

    public void setNumCoupons( int numCoupons )
    {
        this.numCoupons = numCoupons;
    }

    public boolean isFollowed()
    {
        return isFollowed;
    }

    public void setFollowed( boolean isFollowed )
    {
        this.isFollowed = isFollowed;
    }

    public boolean isPublic()
    {
        return isPublic;
    }

    public void setPublic( boolean isPublic )
    {
        this.isPublic = isPublic;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo( String info )
    {
        this.info = info;
    }

    /**
     * Stores the given list reference without copying it. Later addCoupon calls therefore change
     * the caller's list, and passing null makes the add methods throw.
     */
    public void setCouponList( List<CouponVO> couponList )
    {
        this.couponList = couponList;
    }

    public void setButtonList( List<String> buttonList )
    {
        this.buttonList = buttonList;
    }

    public void setBannerList( List<String> bannerList )
    {
        this.bannerList = bannerList;
    }

    public String getUserAvatar()
    {
        return userAvatar;
    }

    public void setUserAvatar( String userAvatar )
    {
        this.userAvatar = userAvatar;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail( String thumbnail )
    {
        this.thumbnail = thumbnail;
    }

    /**
     * The debug string covers the fields up to bannerList and leaves out userAvatar and thumbnail.
     * Each list prints through its own toString, so coupon entries show whatever CouponVO's
     * toString gives.
     */
    @Override
    public String toString()
    {
        return "FeaturedVO [id=" + id + ", name=" + name + ", ownerId=" + ownerId + ", numCoupons=" + numCoupons
                + ", isFollowed=" + isFollowed + ", isIs_public=" + isPublic + ", info=" + info + ", numFollowers="
                + numFollowers + ", couponList=" + couponList + ", buttonList=" + buttonList + ", bannerList="
                + bannerList + "]";
    }

}
