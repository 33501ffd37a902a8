/*
 * Carries one Gson-mapped record made of a subject profile (ids, names, images, counts, follow
 * flags), an object record (name, owner, coupons, coupon guids, counts, follow and public flags)
 * and loose fields such as titles, cursors, time, verb and discover values. The outer class
 * re-exposes every SubjectVO and ObjectVO field through its own getters and setters, which read
 * and write the nested instances its constructor creates. The discover type is derived in two
 * ways: setDiscoverEnum refines any non-UNKNOWN value using the subject's coupon count, and
 * getDiscoverType overrides the stored result from verb whenever verb is non-null.
 */
package com.briredor.model.featured;

import com.google.gson.annotations.SerializedName;
import com.briredor.enums.DiscoverEnum;
import com.briredor.model.coupons.CouponVO;

import java.util.ArrayList;
import java.util.List;

public final class FeaturedFollowingVO {

	/**
	 * Gson reads and writes this under the key bundle_id; being a primitive long, it stays 0 when
	 * the key is absent.
	 */
	@SerializedName("bundle_id")
	private long bundleID;

	/**
	 * Created in the constructor and written through by every profile setter below, such as
	 * setFirstName and setNumCoupons; getSubject hands out this same instance, so changes made
	 * through either path are seen by both.
	 */
	private SubjectVO subject;
	/**
	 * Assigned only through setFolloweds; it stays null until then, and getFolloweds returns it as
	 * is, null included.
	 */
	private List<FollowedVO> followeds;

	/**
	 * The title fields, like bundleName, time, heading and reason, are only stored and returned;
	 * no logic in this class combines or checks them.
	 */
	private String titleUser;
	private String titleVerb;
	private String titleAction;
	private String bundleName;
	private String time;
	/**
	 * Both cursors only pass through their setters and getters, take part in no logic here, and
	 * default to 0.
	 */
	private int cursorAfter;
	private int cursorBefore;

	private String heading;
	private String reason;
	/**
	 * Boxed, so it is null until set, and toString then prints null.
	 */
	private Double at;
	/**
	 * discoverEnum holds the value exactly as given, while discoverType holds the refined result
	 * of checkDiscoverType, a value set directly, or one derived from verb; getDiscoverEnum never
	 * returns the refined value.
	 */
	private DiscoverEnum discoverEnum;
	private DiscoverEnum discoverType;
	/**
	 * Created in the constructor and replaced wholesale by setObjectVO; every object accessor
	 * dereferences it, so a null here makes them throw NullPointerException.
	 */
	private ObjectVO objectVO;

	/**
	 * When non-null, each getDiscoverType call recomputes discoverType from it, taking precedence
	 * over setDiscoverEnum and setDiscoverType.
	 */
	private String verb;
	
	/**
	 * Starts with discoverEnum at UNKNOWN, so the refinement in setDiscoverEnum has not run and
	 * discoverType stays null until something sets it; the nested objects exist from the start so
	 * the delegating accessors have a target.
	 */
	public FeaturedFollowingVO() {
		discoverEnum = DiscoverEnum.UNKNOWN;
		subject = new SubjectVO();
		objectVO = new ObjectVO();
	}

	/**
	 * Returns the live nested instance rather than a copy, so its setters change this record.
	 */
	public SubjectVO getSubject() {
		return subject;
	}

	public String getTitleUser() {
		return titleUser;
	}

	public void setTitleUser(String titleUser) {
		this.titleUser = titleUser;
	}

	public String getTitleVerb() {
		return titleVerb;
	}

	public void setTitleVerb(String titeVerb) {
		this.titleVerb = titeVerb;
	}

	public String getTitleAction() {
		return titleAction;
	}

	public void setTitleAction(String titleAction) {
		this.titleAction = titleAction;
	}

	public DiscoverEnum getDiscoverType() {
		// The getter has a side effect: with verb set, it stores DiscoverEnum.valueof(verb) into
		// discoverType on every call, discarding what setDiscoverType or setDiscoverEnum stored;
		// with verb null it returns the stored field, which may be null.
		if (verb != null) {
			discoverType = DiscoverEnum.valueof(verb);
		}
		return discoverType;
	}

	public void setDiscoverType(DiscoverEnum discoverType) {
		this.discoverType = discoverType;
	}

	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * From here on the profile accessors do no work of their own; each reads or writes the
	 * matching SubjectVO field, so boxed ids come back null when unset while counts and flags
	 * default to 0 and false.
	 */
	public Long getId() {
		return subject.id;
	}

	public void setId(Long id) {
		subject.id = id;
	}

	public Long getUser_id() {
		return subject.user_id;
	}

	public void setUser_id(Long user_id) {
		subject.user_id = user_id;
	}

	public Long getGuid() {
		return subject.guid;
	}

	public void setGuid(Long guid) {
		subject.guid = guid;
	}

	public String getFirstName() {
		return subject.firstName;
	}

	public void setFirstName(String firstName) {
		subject.firstName = firstName;
	}

	public String getLastName() {
		return subject.lastName;
	}

	public void setLastName(String lastName) {
		subject.lastName = lastName;
	}

	public String getAvatarImageURL() {
		return subject.avatarImageURL;
	}

	public void setAvatarImageURL(String avatarImageURL) {
		subject.avatarImageURL = avatarImageURL;
	}

	public String getCoverImageURL() {
		return subject.coverImageURL;
	}

	public void setCoverImageURL(String coverImageURL) {
		subject.coverImageURL = coverImageURL;
	}

	public String getLocation() {
		return subject.location;
	}

	public void setLocation(String location) {
		subject.location = location;
	}

	public String getBio() {
		return subject.bio;
	}

	public void setBio(String bio) {
		subject.bio = bio;
	}

	public int getNumCoupons() {
		return subject.numCoupons;
	}

	/**
	 * Changing the count after setDiscoverEnum does not update discoverType, because the gallery
	 * choice in checkDiscoverType is made only at the moment setDiscoverEnum runs.
	 */
	public void setNumCoupons(int numCoupons) {
		subject.numCoupons = numCoupons;
	}

	public int getNumFollowers() {
		return subject.numFollowers;
	}

	public void setNumFollowers(int numFollowers) {
		subject.numFollowers = numFollowers;
	}

	public int getNumFollowing() {
		return subject.numFollowing;
	}

	public void setNumFollowing(int numFollowing) {
		subject.numFollowing = numFollowing;
	}

	public boolean isFeatured() {
		return subject.isFeatured;
	}

	public void setFeatured(boolean isFeatured) {
		subject.isFeatured = isFeatured;
	}

	public boolean isFollower() {
		return subject.isFollower;
	}

	public void setFollower(boolean isFollower) {
		subject.isFollower = isFollower;
	}

	public boolean isFollowing() {
		return subject.isFollowing;
	}

	public void setFollowing(boolean isFollowing) {
		subject.isFollowing = isFollowing;
	}

	public DiscoverEnum getDiscoverEnum() {
		return discoverEnum;
	}

	/**
	 * Call order matters: set the subject's coupon count before this, since the refinement reads
	 * it immediately.
	 */
	public void setDiscoverEnum(DiscoverEnum discoverEnum) {
		this.discoverEnum = discoverEnum;
		// Only a non-UNKNOWN value triggers refinement, so passing UNKNOWN leaves discoverType as
		// it was; a null argument passes this test and then fails with NullPointerException when
		// checkDiscoverType calls getKey.
		if (!DiscoverEnum.UNKNOWN.equals(discoverEnum)) {
			this.discoverType = checkDiscoverType();

		}

	}

	// Refines the discover type by key; a snip of more than one coupon is shown as a gallery
	private DiscoverEnum checkDiscoverType() {
		// Keys other than 4 and 5 match no case, so the stored enum is returned unchanged.
		DiscoverEnum result = discoverEnum;

		switch (discoverEnum.getKey()) {
		case 4:
			// Key 4 ignores every count and maps straight to CREATE_BUNDLE.
			result = DiscoverEnum.CREATE_BUNDLE;

			break;
		case 5:
			// Uses the subject's count, not objectVO's objectNumCoupons: numCoupons 3 gives
			// SNIPPED_GALLERY, while 1 or the default 0 gives SNIPPED.
			if (this.subject.numCoupons > 1) {
				result = DiscoverEnum.SNIPPED_GALLERY;
			} else {
				result = DiscoverEnum.SNIPPED;
			}
			break;

		}

		return result;

	}

	public Double getAt() {
		return at;
	}

	public void setAt(Double at) {
		this.at = at;
	}

	/**
	 * The object accessors delegate to whichever ObjectVO is current, so after setObjectVO they
	 * act on the new instance and values set earlier stay with the old one.
	 */
	public Long getObjectId() {
		return this.objectVO.objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectVO.objectId = objectId;
	}

	public String getObjectName() {
		return this.objectVO.objectName;
	}

	public void setObjectName(String objectName) {
		this.objectVO.objectName = objectName;
	}

	public Long getObjectOwnerId() {
		return this.objectVO.objectOwnerId;
	}

	public void setObjectOwnerId(Long objectOwnerId) {
		this.objectVO.objectOwnerId = objectOwnerId;
	}

	public String getObjectInfo() {
		return this.objectVO.objectInfo;
	}

	public void setObjectInfo(String objectInfo) {
		this.objectVO.objectInfo = objectInfo;
	}

	public int getObjectNumCoupons() {
		return this.objectVO.objectNumCoupons;
	}

	public void setObjectNumCoupons(int objectNumCoupons) {
		this.objectVO.objectNumCoupons = objectNumCoupons;
	}

	/**
	 * Naming differs from the JSON: objectIsFollowed is filled from the key is_follower, while
	 * isObjectIsFollowing near the end of the class reads the field filled from is_following.
	 */
	public boolean isObjectIsFollowed() {
		return this.objectVO.objectIsFollowed;
	}

	public void setObjectIsFollowed(boolean objectIsFollowed) {
		this.objectVO.objectIsFollowed = objectIsFollowed;
	}

	public boolean isObjectIsPublic() {
		return this.objectVO.objectIsPublic;
	}

	public void setObjectIsPublic(boolean objectIsPublic) {
		this.objectVO.objectIsPublic = objectIsPublic;
	}

	public int getObjectNumFollowers() {
		return this.objectVO.objectNumFollowers;
	}

	public void setObjectNumFollowers(int objectNumFollowers) {
		this.objectVO.objectNumFollowers = objectNumFollowers;
	}

	public Long getObjectCreatedAt() {
		return this.objectVO.objectCreatedAt;
	}

	public void setObjectCreatedAt(Long objectCreatedAt) {
		this.objectVO.objectCreatedAt = objectCreatedAt;
	}

	public List<String> getObjectCouponGuids() {
		return this.objectVO.objectCouponGuids;
	}

	public void setObjectCouponGuids(List<String> objectCouponGuids) {
		this.objectVO.objectCouponGuids = objectCouponGuids;
	}

	public String getObjectThumbnailURL() {
		return this.objectVO.objectThumbnailURL;
	}

	public void setObjectThumbnailURL(String objectThumbnailURL) {
		this.objectVO.objectThumbnailURL = objectThumbnailURL;
	}

	/**
	 * Returns the live list, so adding to it changes this record; it is the empty list from the
	 * field initializer unless replaced.
	 */
	public List<CouponVO> getObjectCoupon() {
		return this.objectVO.objectCoupon;
	}

	public void setObjectCoupon(List<CouponVO> objectCoupon) {
		this.objectVO.objectCoupon = objectCoupon;
	}

	public String getObjectFisrtName() {
		return this.objectVO.objectFisrtName;
	}

	public void setObjectFisrtName(String objectFisrtName) {
		this.objectVO.objectFisrtName = objectFisrtName;
	}

	public String getObjectLastName() {
		return this.objectVO.objectLastName;
	}

	public void setObjectLastName(String objectLastName) {
		this.objectVO.objectLastName = objectLastName;
	}

	public List<FollowedVO> getFolloweds() {
		return followeds;
	}

	public void setFolloweds(List<FollowedVO> followeds) {
		this.followeds = followeds;
	}

	public int getCursorBefore() {
		return cursorBefore;
	}

	public void setCursorBefore(int cursorBefore) {
		this.cursorBefore = cursorBefore;
	}

	public int getCursorAfter() {
		return cursorAfter;
	}

	public void setCursorAfter(int cursorAfter) {
		this.cursorAfter = cursorAfter;
	}

	public int getOfferId() {
		return subject.offerId;
	}

	public void setOfferId(int offerId) {
		subject.offerId = offerId;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing FeaturedFollowingVO; the
	 * outer class reads its private fields directly, which Java allows within one top-level class,
	 * and the annotations map snake_case JSON keys onto the camelCase fields.
	 */
	public class SubjectVO {
		private Long id;
		private Long user_id;
		private Long guid;

		@SerializedName("first_name")
		private String firstName;
		@SerializedName("last_name")
		private String lastName;
		@SerializedName("avatar_image_url")
		private String avatarImageURL;
		@SerializedName("cover_image_url")
		private String coverImageURL;
		private String location;
		private String bio;

		@SerializedName("num_coupons")
		private int numCoupons;
		@SerializedName("num_followers")
		private int numFollowers;
		@SerializedName("num_following")
		private int numFollowing;
		@SerializedName("is_featured")
		private boolean isFeatured;
		@SerializedName("is_follower")
		private boolean isFollower;
		@SerializedName("is_following")
		private boolean isFollowing;

		@SerializedName("offer_id")
		private int offerId;

		/**
		 * Copies each argument as is, with no null or range checks; the no-argument constructor
		 * instead leaves boxed fields null, counts at 0 and flags false.
		 */
		public SubjectVO(Long id, Long user_id, Long guid, String firstName,
				String lastName, String avatarImageURL, String coverImageURL,
				String location, String bio, int numCoupons, int numFollowers,
				int numFollowing, boolean isFeatured, boolean isFollower,
				boolean isFollowing, int offerId) {
			super();
			this.id = id;
			this.user_id = user_id;
			this.guid = guid;
			this.firstName = firstName;
			this.lastName = lastName;
			this.avatarImageURL = avatarImageURL;
			this.coverImageURL = coverImageURL;
			this.location = location;
			this.bio = bio;
			this.numCoupons = numCoupons;
			this.numFollowers = numFollowers;
			this.numFollowing = numFollowing;
			this.isFeatured = isFeatured;
			this.isFollower = isFollower;
			this.isFollowing = isFollowing;
			this.offerId = offerId;
		}

		public SubjectVO() {
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public Long getUser_id() {
			return user_id;
		}

		public void setUser_id(Long user_id) {
			this.user_id = user_id;
		}

		public Long getGuid() {
			return guid;
		}

		public void setGuid(Long guid) {
			this.guid = guid;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getAvatarImageURL() {
			return avatarImageURL;
		}

		public void setAvatarImageURL(String avatarImageURL) {
			this.avatarImageURL = avatarImageURL;
		}

		public String getCoverImageURL() {
			return coverImageURL;
		}

		public void setCoverImageURL(String coverImageURL) {
			this.coverImageURL = coverImageURL;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getBio() {
			return bio;
		}

		public void setBio(String bio) {
			this.bio = bio;
		}

		public int getNumCoupons() {
			return numCoupons;
		}

		public void setNumCoupons(int numCoupons) {
			this.numCoupons = numCoupons;
		}

		public int getNumFollowers() {
			return numFollowers;
		}

		public void setNumFollowers(int numFollowers) {
			this.numFollowers = numFollowers;
		}

		public int getNumFollowing() {
			return numFollowing;
		}

		public void setNumFollowing(int numFollowing) {
			this.numFollowing = numFollowing;
		}

		public boolean isFeatured() {
			return isFeatured;
		}

		public void setFeatured(boolean isFeatured) {
			this.isFeatured = isFeatured;
		}

		public boolean isFollower() {
			return isFollower;
		}

		public void setFollower(boolean isFollower) {
			this.isFollower = isFollower;
		}

		public boolean isFollowing() {
			return isFollowing;
		}

		public void setFollowing(boolean isFollowing) {
			this.isFollowing = isFollowing;
		}

		public int getOfferId() {
			return offerId;
		}

		public void setOfferId(int offerId) {
			this.offerId = offerId;
		}

	}

	/**
	 * Field names carry an object prefix to keep them apart from the subject's, while the JSON
	 * keys are unprefixed, so keys such as first_name and last_name found inside the object's JSON
	 * land here rather than in SubjectVO.
	 */
	public class ObjectVO {

		public ObjectVO() {
		}

		/**
		 * Assigns every field from its argument, including objectCoupon, so passing null replaces
		 * the empty default list with null.
		 */
		public ObjectVO(Long objectId, String objectName,
				String objectFisrtName, String objectLastName,
				Long objectOwnerId, String objectInfo, int objectNumCoupons,
				boolean objectIsFollowed, boolean objectIsFollowing,
				boolean objectIsPublic, int objectNumFollowers,
				Long objectCreatedAt, List<String> objectCouponGuids,
				String objectThumbnailURL, List<CouponVO> objectCoupon) {
			this.objectId = objectId;
			this.objectName = objectName;
			this.objectFisrtName = objectFisrtName;
			this.objectLastName = objectLastName;
			this.objectOwnerId = objectOwnerId;
			this.objectInfo = objectInfo;
			this.objectNumCoupons = objectNumCoupons;
			this.objectIsFollowed = objectIsFollowed;
			this.objectIsFollowing = objectIsFollowing;
			this.objectIsPublic = objectIsPublic;
			this.objectNumFollowers = objectNumFollowers;
			this.objectCreatedAt = objectCreatedAt;
			this.objectCouponGuids = objectCouponGuids;
			this.objectThumbnailURL = objectThumbnailURL;
			this.objectCoupon = objectCoupon;
		}

		/**
		 * Initialised to an empty list, so an ObjectVO built with the no-argument constructor
		 * returns an empty list rather than null from getObjectCoupon until setObjectCoupon
		 * changes it.
		 */
		@SerializedName("coupons")
		private List<CouponVO> objectCoupon = new ArrayList<CouponVO>();

		@SerializedName("id")
		private Long objectId;
		@SerializedName("name")
		private String objectName;
		@SerializedName("first_name")
		private String objectFisrtName;
		@SerializedName("last_name")
		private String objectLastName;
		@SerializedName("owner_id")
		private Long objectOwnerId;
		@SerializedName("info")
		private String objectInfo;
		@SerializedName("num_coupons")
		private int objectNumCoupons;
		@SerializedName("is_follower")
		private boolean objectIsFollowed;
		@SerializedName("is_following")
		private boolean objectIsFollowing;
		@SerializedName("is_public")
		private boolean objectIsPublic;
		/**
		 * Gson writes this under the primary name and, when reading, accepts either that name or
		 * num_followers.
		 */
		@SerializedName(value = "nuw_followers", alternate = {"num_followers"})
		private int objectNumFollowers;
		@SerializedName("created_at")
		private Long objectCreatedAt;
		/**
		 * The guids are held as strings, separately from the full CouponVO list in objectCoupon,
		 * and nothing here keeps the two in step.
		 */
		@SerializedName("coupon_guids")
		private List<String> objectCouponGuids;
		@SerializedName("thumbnail_url")
		private String objectThumbnailURL;

		public Long getObjectId() {
			return objectId;
		}

		public void setObjectId(Long objectId) {
			this.objectId = objectId;
		}

		public String getObjectName() {
			return objectName;
		}

		public void setObjectName(String objectName) {
			this.objectName = objectName;
		}

		public String getObjectFisrtName() {
			return objectFisrtName;
		}

		public void setObjectFisrtName(String objectFisrtName) {
			this.objectFisrtName = objectFisrtName;
		}

		public String getObjectLastName() {
			return objectLastName;
		}

		public void setObjectLastName(String objectLastName) {
			this.objectLastName = objectLastName;
		}

		public Long getObjectOwnerId() {
			return objectOwnerId;
		}

		public void setObjectOwnerId(Long objectOwnerId) {
			this.objectOwnerId = objectOwnerId;
		}

		public String getObjectInfo() {
			return objectInfo;
		}

		public void setObjectInfo(String objectInfo) {
			this.objectInfo = objectInfo;
		}

		public int getObjectNumCoupons() {
			return objectNumCoupons;
		}

		public void setObjectNumCoupons(int objectNumCoupons) {
			this.objectNumCoupons = objectNumCoupons;
		}

		public boolean isObjectIsFollowed() {
			return objectIsFollowed;
		}

		public void setObjectIsFollowed(boolean objectIsFollowed) {
			this.objectIsFollowed = objectIsFollowed;
		}

		public boolean isObjectIsFollowing() {
			return objectIsFollowing;
		}

		public void setObjectIsFollowing(boolean objectIsFollowing) {
			this.objectIsFollowing = objectIsFollowing;
		}

		public boolean isObjectIsPublic() {
			return objectIsPublic;
		}

		public void setObjectIsPublic(boolean objectIsPublic) {
			this.objectIsPublic = objectIsPublic;
		}

		public int getObjectNumFollowers() {
			return objectNumFollowers;
		}

		public void setObjectNumFollowers(int objectNumFollowers) {
			this.objectNumFollowers = objectNumFollowers;
		}

		public Long getObjectCreatedAt() {
			return objectCreatedAt;
		}

		public void setObjectCreatedAt(Long objectCreatedAt) {
			this.objectCreatedAt = objectCreatedAt;
		}

		public List<String> getObjectCouponGuids() {
			return objectCouponGuids;
		}

		public void setObjectCouponGuids(List<String> objectCouponGuids) {
			this.objectCouponGuids = objectCouponGuids;
		}

		public String getObjectThumbnailURL() {
			return objectThumbnailURL;
		}

		public void setObjectThumbnailURL(String objectThumbnailURL) {
			this.objectThumbnailURL = objectThumbnailURL;
		}

		public List<CouponVO> getObjectCoupon() {
			return objectCoupon;
		}

		public void setObjectCoupon(List<CouponVO> objectCoupon) {
			this.objectCoupon = objectCoupon;
		}

	}

	public long getBundleID() {
		return bundleID;
	}

	public void setBundleID(long bundleID) {
		this.bundleID = bundleID;
	}

	public boolean isObjectIsFollowing() {
		return this.objectVO.objectIsFollowing;
	}

	public void setObjectIsFollowing(boolean objectIsFollowing) {
		this.objectVO.objectIsFollowing = objectIsFollowing;
	}

	@Override
	public String toString() {
		// Built from the nested fields directly; it leaves out offerId, the object's first and
		// last names, objectIsFollowing, the titles, cursors, bundle fields, heading, reason,
		// time, verb, discoverType and followeds, so two records that differ only there print
		// alike.
		return "FeaturedFollowingVO [id=" + subject.id + ", user_id="
				+ subject.user_id + ", guid=" + subject.guid + ", firstName="
				+ subject.firstName + ", lastName=" + subject.lastName
				+ ", avatarImageURL=" + subject.avatarImageURL
				+ ", coverImageURL=" + subject.coverImageURL + ", location="
				+ subject.location + ", bio=" + subject.bio + ", numCoupons="
				+ subject.numCoupons + ", numFollowers=" + subject.numFollowers
				+ ", numFollowing=" + subject.numFollowing + ", isFeatured="
				+ subject.isFeatured + ", isFollower=" + subject.isFollower
				+ ", isFollowing=" + subject.isFollowing + ", discoverEnum="
				+ discoverEnum + ", at=" + at + ", objectId=" + this.objectVO.objectId
				+ ", objectName=" + this.objectVO.objectName + ", objectOwnerId="
				+ this.objectVO.objectOwnerId + ", objectInfo=" + this.objectVO.objectInfo + ", objectNumCoupons="
				+ this.objectVO.objectNumCoupons + ", objectIsFollowed=" + this.objectVO.objectIsFollowed + ", objectIsPublic="
				+ this.objectVO.objectIsPublic + ", objectNumFollowers=" + this.objectVO.objectNumFollowers
				+ ", objectCreatedAt=" + this.objectVO.objectCreatedAt + ", objectCouponGuids="
				+ this.objectVO.objectCouponGuids + ", objectThumbnailURL=" + this.objectVO.objectThumbnailURL
				+ ", objectCoupon=" + this.objectVO.objectCoupon + "]";
	}

	public String getVerb() {
		return verb;
	}

	/**
	 * Setting verb changes what getDiscoverType returns on its next call; setting it back to null
	 * leaves the last derived value in discoverType rather than restoring the earlier one.
	 */
	public void setVerb(String verb) {
		this.verb = verb;
	}

	/**
	 * Replaces the object record wholesale; nothing is copied over from the previous instance.
	 */
	public void setObjectVO(ObjectVO objectVO) {
		this.objectVO = objectVO;
	}

}
