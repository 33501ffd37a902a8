/*
 * Serializable holder for one bundle's data: identity, name, thumbnail, creation time, info text,
 * follower and coupon counts, follow and public flags, button and banner string lists, the coupons
 * themselves and their guids. Each KEY_ constant is a JSON key, and the SETTER_ constants name, as
 * strings, the setters for those keys; every SETTER_ string matches a method declared here, so
 * renaming a setter means changing its constant too.
 */
package com.briredor.api.webmodels;

import com.briredor.model.coupons.CouponVO;

import java.io.Serializable;
import java.util.List;

/**
 * Default Java serialization writes every field, so the objects inside coupons and the other lists
 * must be serializable for a Bundle to serialize; with no serialVersionUID declared, adding or
 * changing fields also changes the computed one and stops older serialized bundles from reading
 * back.
 */
public class Bundle implements Serializable{
	// JSON keys
	public final static String KEY_id = "id";
	public final static String KEY_info = "info";
	public static final String KEY_name = "name";
	public static final String KEY_thumbmailUrl = "thumbnail_url";
	public static final String KEY_createdat = "created_at";
	public static final String KEY_followers = "num_followers";
	public static final String KEY_isFollowed = "is_followed";
	public static final String KEY_ownerId = "owner_id";
	public static final String KEY_numCoupons = "num_coupons";
	public static final String KEY_isPublic = "is_public";
	public static final String KEY_buttons = "buttons";
	public static final String KEY_banners = "banners";
	public static final String KEY_coupons = "coupons";
	public static final String KEY_coupon_guids = "coupon_guids";
	
	// Setters
	public final static String SETTER_id = "setId";
	public final static String SETTER_info = "setInfo";
	public static final String SETTER_name = "setName";
	public static final String SETTER_thumbnailUrl = "setThumbnail_url";
	public static final String SETTER_createdat = "setCreated_at";
	public static final String SETTER_followers = "setNum_followers";
	/**
	 * Breaks the underscore pattern of the other setters: the key is_followed is stored by
	 * setIsFollowed and read back by getIsFollowed.
	 */
	public static final String SETTER_isFollowed = "setIsFollowed";
	public static final String SETTER_ownerId = "setOwner_id";
	public static final String SETTER_numCoupons = "setNum_coupons";
	public static final String SETTER_ispublic = "setIs_public";
	public static final String SETTER_buttons = "setButtons";
	public static final String SETTER_banners = "setBanners";
	public static final String SETTER_coupons = "setCoupons";
	public static final String SETTER_coupon_guids = "setCoupon_guids";
	
	private int id;
	private String name;
	private String thumbnail_url;
	/**
	 * Boxed, so it stays null until setCreated_at runs, while the int and boolean fields start at
	 * 0 and false.
	 */
	private Double created_at;
	private String info;
	private int num_followers;
	private boolean is_followed;
	private boolean is_public;
	private int owner_id;
	private List<String> buttons;
	private List<String> banners;
	/**
	 * Set independently of coupons, so it can differ from coupons.size(); nothing here keeps the
	 * two in step.
	 */
	private int num_coupons;
	private List<CouponVO> coupons;
	/**
	 * Guid strings kept alongside the coupons list; neither is filled from the other here.
	 */
	private List<String> coupon_guids;
	
	public Double getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Double created_at) {
		this.created_at = created_at;
	}

	public boolean isIs_public() {
		return is_public;
	}

	public void setIs_public(boolean is_public) {
		this.is_public = is_public;
	}

	public int getNum_followers() {
		return num_followers;
	}

	public void setNum_followers(int num_followers) {
		this.num_followers = num_followers;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public List<String> getButtons() {
		return buttons;
	}

	public void setButtons(List<String> buttons) {
		this.buttons = buttons;
	}

	public List<String> getBanners() {
		return banners;
	}

	public void setBanners(List<String> banners) {
		this.banners = banners;
	}

	public int getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(int owner_id) {
		this.owner_id = owner_id;
	}

	public int getNum_coupons() {
		return num_coupons;
	}

	public void setNum_coupons(int num_coupons) {
		this.num_coupons = num_coupons;
	}

	public boolean getIsFollowed() {
		return is_followed;
	}

	public void setIsFollowed(boolean is_followed) {
		this.is_followed = is_followed;
	}

	public List<CouponVO> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<CouponVO> coupons) {
		this.coupons = coupons;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
	@Override
	public String toString() {
		// Leaves out created_at, info, num_followers, is_public and coupon_guids, so two bundles
		// differing only there print alike.
		return "Bundle(name=" + name + " thumbnail_url=" + thumbnail_url + " buttons=" + buttons + " banners=" + banners + " owner_id=" + owner_id + " num_coupons=" + num_coupons + " is_followed=" + is_followed + " coupons=" + coupons + " id=" + id + " )";
	}

	public List<String> getCoupon_guids() {
		return coupon_guids;
	}

	public void setCoupon_guids(List<String> coupon_guids){
		this.coupon_guids = coupon_guids;
	}
}
