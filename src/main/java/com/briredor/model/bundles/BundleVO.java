/*
 * Holds one bundle, with a list of coupons. Instances are filled from JSON through the Gson field
 * names, from the two web models through the create factories, or from a database row through
 * initialize. getContentValues writes back only the database columns, so the lists, guid, info,
 * ownerText, avatarUrl, bundleRanking and the checked and followed flags exist only in memory.
 * create(Bundle) and initialize differ in what they leave unset. For example, create(Bundle) never
 * sets isBunles, while initialize always sets it to true.
 */
package com.briredor.model.bundles;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.ls.database.AbstractEntity;
import com.briredor.api.webmodels.Bundle;
import com.briredor.api.webmodels.TopBundlesResponse;
import com.briredor.enums.BundleStatus;
import com.briredor.model.coupons.CouponVO;
import com.briredor.utils.Log;

import java.util.List;

public class BundleVO extends AbstractEntity<Long> {

    private static final String TAG                             = BundleVO.class.getSimpleName();

    /**
     * Gson maps the JSON key "name" onto this field.
     */
    @SerializedName("name")
    private String title;
    private boolean isPublic;
    private String bannerUrl;
    private String guid;
    /**
     * This field has no setter. It is filled only from the buttons_url column and written back to
     * that same column.
     */
    private String butttonUrl;
    private String subtitle;
    /**
     * This field is not persisted, and neither factory fills it, because both put the server's
     * info text into subtitle instead.
     */
    private String info;
    /**
     * Stored as a long, but setUpdatedAt accepts only an int.
     */
    private long updatedAt;
    /**
     * Persisted under the added_at column. It stays null until a factory or initialize sets it.
     */
    private Double createdAt;



    /**
     * Neither isChecked nor isFollowed is written to the database.
     */
    private boolean isChecked;
    private boolean isMyBundle;
    /**
     * Set to true by create(TopBundlesResponse.Result) and by initialize, and left false by
     * create(Bundle).
     */
    private boolean isBunles;

    private boolean isFollowed;

    private String publisher;
    private String publisherIcon;

    @SerializedName("thumbnail_url")
    private String thumbUrl;

    private String ownerText;

    /**
     * Kept only in memory and not stored with the bundle row.
     */
    private List<CouponVO> coupons;
    @SerializedName("owner_id")
    private int ownerId;
    @SerializedName("num_followers")
    private int numFollowed;
    private List<String> buttons;
    private List<String> banners;
    /**
     * Filled by both factories and never persisted. UpdatesManager registers these guids under the
     * bundle's server id.
     */
    private List<String> couponGuids;
    @SerializedName("num_coupons")
    private int numCoupons;

    /**
     * The server-side id, persisted as server_id. It is separate from the inherited id, which
     * initialize fills from the row's id column.
     */
    private int serverId;
    /**
     * getContentValues calls getKey() on this field, so it must be set before the bundle is saved.
     * Both factories set it to FROM_SERVER.
     */
    private BundleStatus status;
    @SerializedName("avatar_image_url")
    private String avatarUrl;
    /**
     * Null unless set through the setter, and it is not persisted.
     */
    private Integer bundleRanking = null;

    public Double getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Double createdAt) {
        this.createdAt = createdAt;
    }

    public List<String> getButtons() {
        return buttons;
    }

    public void setButtons(List<String> theButtons) {
        this.buttons = theButtons;
    }

    public List<String> getBanners() {
        return banners;
    }

    public void setBanners(List<String> bunners) {
        this.banners = bunners;
    }

    public String getOwnerText() {
        return ownerText;
    }

    public void setOwnerText(String ownerText) {
        this.ownerText = ownerText;
    }



    public int getNumFollowed() {
        return numFollowed;
    }

    public void setNumFollowed(int numFollowed) {
        this.numFollowed = numFollowed;
    }

    /**
     * isMyBundle is set from the server's isFollowed flag, and the server's info goes into
     * subtitle. thumbUrl is assigned twice with the same value. guid, bannerUrl, publisher and
     * isBunles are left at their defaults.
     */
    public static BundleVO create(Bundle theBundle) {
        BundleVO bundle                             = new BundleVO();

        bundle.setServerId(theBundle.getId());
        bundle.setMyBundle(theBundle.getIsFollowed());
        bundle.setTitle(theBundle.getName());
        bundle.setOwnerId(theBundle.getOwner_id());
        bundle.setThumbUrl(theBundle.getThumbnail_url());
        bundle.setIsPublic(theBundle.isIs_public());
        bundle.setNumCoupons(theBundle.getNum_coupons());
        bundle.setStatus(BundleStatus.FROM_SERVER);
        bundle.setCouponGuids(theBundle.getCoupon_guids());
        bundle.setCreatedAt(theBundle.getCreated_at());
        bundle.setSubtitle(theBundle.getInfo());
        bundle.setNumFollowed(theBundle.getNum_followers());
        bundle.setThumbUrl(theBundle.getThumbnail_url());
        return bundle;
    }

    /**
     * Maps the same fields as the Bundle factory, reading public fields instead of getters. It
     * also sets isBunles to true and assigns thumbUrl only once.
     */
    public static BundleVO create(TopBundlesResponse.Result theBundle) {
        BundleVO bundle                             = new BundleVO();

        bundle.setServerId(theBundle.id);
        bundle.setMyBundle(theBundle.is_followed);
        bundle.setTitle(theBundle.name);
        bundle.setOwnerId(theBundle.owner_id);
        bundle.setThumbUrl(theBundle.thumbnail_url);
        bundle.setIsPublic(theBundle.is_public);
        bundle.setNumCoupons(theBundle.num_coupons);
        bundle.setStatus(BundleStatus.FROM_SERVER);
        bundle.setCouponGuids(theBundle.coupon_guids);
        bundle.setCreatedAt(theBundle.created_at);
        bundle.setSubtitle(theBundle.info);
        bundle.setNumFollowed(theBundle.num_followers);
        bundle.setIsBundle(true);
        return bundle;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The int argument is widened to long for storage.
     */
    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public boolean getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isMyBundle() {
        return isMyBundle;
    }

    public void setMyBundle(boolean isMyBundle) {
        this.isMyBundle = isMyBundle;
    }

    public boolean isBunles() {
        return isBunles;
    }

    /**
     * Writes the isBunles field, despite the setter's different spelling.
     */
    public void setIsBundle(boolean isBunles) {
        this.isBunles = isBunles;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisherIcon() {
        return publisherIcon;
    }

    public void setPublisherIcon(String publisherIcon) {
        this.publisherIcon = publisherIcon;
    }

    public List<CouponVO> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<CouponVO> coupons) {
        this.coupons = coupons;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    

    public List<String> getCouponGuids() {
        return couponGuids;
    }

    public void setCouponGuids(List<String> couponGuids) {
        this.couponGuids = couponGuids;
    }

    public int getNumCoupons() {
        return numCoupons;
    }

    public void setNumCoupons(int numCoupons) {
        this.numCoupons = numCoupons;
    }


    public BundleStatus getStatus() {
        return status;
    }

    public void setStatus(BundleStatus status) {
        this.status = status;
    }

    /**
     * Maps the persisted fields onto their column names. The inherited id is not written, and
     * neither are guid, info, the lists, avatarUrl or bundleRanking. status must be non-null or
     * getKey() fails.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values                    = new ContentValues();
        values.put("title", title);
        values.put("subtitle", subtitle);
        // is_public is stored as an integer, 1 or 0, and initialize reads any value of 1 or more
        // back as true.
        int i                                   = isPublic ? 1 : 0;
        Log.d(TAG, "isMyBundle : "+isMyBundle);
        values.put("is_public", i);
        values.put("banner_url", bannerUrl);
        values.put("buttons_url", butttonUrl);
        values.put("updated_at", updatedAt);
        values.put("added_at", createdAt);
        values.put("publisher", publisher);
        values.put("publisher_icon_url", publisherIcon);
        values.put("owner_id", ownerId);
        // is_my is put as a Boolean, unlike is_public, and initialize treats any stored value
        // above 0 as true.
        values.put("is_my", isMyBundle);
        values.put("server_id", serverId);
        values.put("num_followers", numFollowed);
        values.put("num_coupons", numCoupons);
        // The enum is stored as its key and turned back into the enum by BundleStatus.valueOf(int)
        // in initialize.
        values.put("bundle_status", status.getKey());
        values.put("url", thumbUrl );
        return values;
    }

    @Override
    public void initialize(Cursor theCursor) {
        // Each column is looked up by name, and getColumnIndex returns -1 for a name missing from
        // the cursor, so the query must include all of these columns. couponId holds the index of
        // the id column, which fills the inherited id.
        int couponId                            = theCursor.getColumnIndex("id");
        int titleCol                            = theCursor.getColumnIndex("title");
        int subTitleCol                         = theCursor.getColumnIndex("subtitle");
        int isPublicCol                         = theCursor.getColumnIndex("is_public");
        int bannerUrlCol                        = theCursor.getColumnIndex("banner_url");
        int buttonsUrlCol                       = theCursor.getColumnIndex("buttons_url");
        int updatedCol                          = theCursor.getColumnIndex("updated_at");
        int addedCol                            = theCursor.getColumnIndex("added_at");
        int publisherCol                        = theCursor.getColumnIndex("publisher");
        int publisherIconCol                    = theCursor.getColumnIndex("publisher_icon_url");
        int ownerIdCol                          = theCursor.getColumnIndex("owner_id");
        int isMyBundleCol                       = theCursor.getColumnIndex("is_my");
        int serverIdCol                         = theCursor.getColumnIndex("server_id");
        int numFollowersCol                     = theCursor.getColumnIndex("num_followers");
        int numCouponsCol                       = theCursor.getColumnIndex("num_coupons");
        int bundleStatusCol                     = theCursor.getColumnIndex("bundle_status");
        int urlCol                              = theCursor.getColumnIndex("url");

        id                                              = theCursor.getLong(couponId);
        this.title                             = theCursor.getString(titleCol);
        this.subtitle                           = theCursor.getString(subTitleCol);
        int isPublic                            = theCursor.getInt(isPublicCol);
        // Example: a stored 1 gives true, and 0 gives false.
        this.isPublic                          = isPublic >= 1 ;
        this.bannerUrl                         = theCursor.getString(bannerUrlCol);
        this.butttonUrl                       = theCursor.getString(buttonsUrlCol);
        this.updatedAt                        = theCursor.getLong(updatedCol);
        // The added_at value is read as a primitive double and boxed into createdAt.
        this.createdAt                          = theCursor.getDouble(addedCol);
        this.ownerId                            = theCursor.getInt(ownerIdCol);
        this.publisher                          = theCursor.getString(publisherCol);
        this.publisherIcon                      = theCursor.getString(publisherIconCol);
        int isMy                              = theCursor.getInt(isMyBundleCol);
        // Starts false, so any value of 0 or below keeps the bundle marked as not owned by the
        // user.
        this.isMyBundle                         = false;
        if(isMy > 0)
            this.isMyBundle                     = true;
        Log.d(TAG, "isMyBundle : "+this.isMyBundle);
        this.serverId                          = theCursor.getInt(serverIdCol);
        this.numFollowed                        = theCursor.getInt(numFollowersCol);
        this.numCoupons                       = theCursor.getInt(numCouponsCol);
        // Any row loaded from the database is marked as a bundle, whichever factory or path first
        // saved it.
        this.isBunles                        = true;
        int bundleStatusKey                     = theCursor.getInt(bundleStatusCol);
        // The stored key is mapped back through BundleStatus.valueOf, the reverse of getKey() in
        // getContentValues.
        this.status                          = BundleStatus.valueOf(bundleStatusKey);
        this.thumbUrl                           = theCursor.getString(urlCol);
    }

    @Override
    public String toString() {
        // Prints every field except the inherited id. The coupons list is printed through each
        // CouponVO's own toString, so the output can be long.
        return "BundleVO [serverId=" + serverId + ", guid=" + guid
                + ", title=" + title + ", subtitle=" + subtitle
                + ", bannerUrl=" + bannerUrl + ", butttonUrl=" + butttonUrl
                + ", info=" + info + ", updatedAt=" + updatedAt
                + ", createdAt=" + createdAt + ", isIs_public=" + isPublic
                + ", isChecked=" + isChecked + ", isMyBundle=" + isMyBundle
                + ", isBunles=" + isBunles + ", isFollowed=" + isFollowed
                + ", publisher=" + publisher + ", publisherIcon="
                + publisherIcon + ", thumbUrl=" + thumbUrl + ", ownerText="
                + ownerText + ", coupons=" + coupons + ", ownerId=" + ownerId
                + ", numFollowed=" + numFollowed + ", buttons=" + buttons
                + ", banners=" + banners + ", couponGuids=" + couponGuids
                + ", numCoupons=" + numCoupons + ", status=" + status
                + ", avatarUrl=" + avatarUrl + ", bundleRanking=" + bundleRanking
                + "]";
    }

    /**
     * @return the avatarUrl
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * @param avatarUrl the avatarUrl to set
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * @return the bundleRanking
     */
    public Integer getBundleRanking() {
        // Both the getter and the setter use the Integer wrapper, so callers must handle the
        // default null.
        return bundleRanking;
    }

    /**
     * @param bundleRanking the bundleRanking to set
     */
    public void setBundleRanking(Integer bundleRanking) {
        this.bundleRanking = bundleRanking;
    }
    
}
