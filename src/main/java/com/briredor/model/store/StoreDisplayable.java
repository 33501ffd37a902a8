/*
 * A parcelable list-row model that stands either for one store or for a section title in a store
 * list. Factories fill it from a stored StoreVO, from a near-me search result, from a top-stores
 * result, or from a bare title string. The title rows have isStoren false and only a name.
 * writeToParcel and the Parcel constructor share a fixed field order, so any field added to one
 * must go in at the same position in the other.
 */
package com.briredor.model.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.briredor.api.webmodels.TopStoresResponse;
import com.briredor.model.search.SearchNearMeResponse;

public class StoreDisplayable implements Parcelable{

	/**
	 * Empty instance that each factory fills through the setters; fields not set keep their
	 * defaults, such as 0 for counts and null for strings.
	 */
	protected StoreDisplayable() {

	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; Parcel values carry no names,
	 * so any change in order shifts every later field.
	 */
	protected StoreDisplayable (Parcel parcel) {
		id = parcel.readLong();
		guid = parcel.readString();
		name = parcel.readString();
		successes = parcel.readInt();
		failures = parcel.readInt();
		updatedAt = parcel.readString();
		defaultImage = parcel.readString();
		imageUrl = parcel.readString();
		// The boolean travels as an int, 1 for true and anything else for false.
		isStore = parcel.readInt() == 1;
		attempts = parcel.readInt();
		percents = parcel.readInt();
		countfollowing = parcel.readInt();
		// a flag tells whether a ranking value follows
		storeRanking = parcel.readInt() == 1 ? parcel.readInt() : null;
		distance = parcel.readString();
	}
	
	/**
	 * Copies a locally stored store and marks the row as a store; distance and storeRanking stay
	 * null because StoreVO supplies neither.
	 */
	public static StoreDisplayable create(StoreVO theStoreVO){
		StoreDisplayable displayable = new StoreDisplayable();
		displayable.setId(theStoreVO.getId());
		displayable.setGuid(theStoreVO.getGuid());
		displayable.setName(theStoreVO.getName());
		displayable.setSuccesses(theStoreVO.getSuccesses());
		displayable.setFailures(theStoreVO.getFailures());
		displayable.setUpdatedAt(theStoreVO.getUpdatedAt());
		displayable.setDefaultImage(theStoreVO.getDefaultImage());
		displayable.setImageUrl(theStoreVO.getImageUrl());
		displayable.setStoren(true);
		displayable.setAttempts(theStoreVO.getAttempts());
		displayable.setPercents(theStoreVO.getPercents());
		displayable.setCountfollowing(theStoreVO.getFollowing());
		
		return displayable;
	}
	
	/**
	 * Builds a store row from a near-me search result, the only factory that sets distance;
	 * updatedAt stays null.
	 */
	public static StoreDisplayable create(SearchNearMeResponse.SearchNearMeStore store){
		StoreDisplayable displayable = new StoreDisplayable();
		displayable.setId(store.id);
		displayable.setGuid(store.guid);
		displayable.setName(store.name);
		displayable.setSuccesses(store.redemptions);
		// Failures are derived rather than copied, e.g. 10 attempts with 4 redemptions give 6
		// failures.
		displayable.setFailures(store.attempts - store.redemptions);
		displayable.setDefaultImage(store.default_image);
		displayable.setImageUrl(store.image_url);
		displayable.setStoren(true);
		displayable.setAttempts(store.attempts);
		displayable.setDistance(store.distance);
		int red = store.redemptions;
		int att = store.attempts;
		// With no attempts the division is skipped and percents keeps its default of 0.
		if(att != 0) {
			// Doubles keep the fraction and the cast truncates, e.g. 2 of 3 gives 66.66… and then
			// 66, and 3 of 4 gives 75.
			displayable.setPercents((int)(red * 1.0/att * 100.0));
		}
		// Here countfollowing receives the store's coupon count, while the StoreVO factory fills
		// it from getFollowing.
		displayable.setCountfollowing(store.num_coupons);
		return displayable;
	}
	
	/**
	 * Same mapping as the near-me factory, including the derived failures and the zero-attempt
	 * guard, but no distance is set.
	 */
	public static StoreDisplayable create(TopStoresResponse.Result store){
		StoreDisplayable displayable = new StoreDisplayable();
		displayable.setId(store.id);
		displayable.setGuid(store.guid);
		displayable.setName(store.name);
		displayable.setSuccesses(store.redemptions);
		displayable.setFailures(store.attempts - store.redemptions);
		displayable.setDefaultImage(store.default_image);
		displayable.setImageUrl(store.image_url);
		displayable.setStoren(true);
		displayable.setAttempts(store.attempts);
		int red = store.redemptions;
		int att = store.attempts;
		if(att != 0) {
			displayable.setPercents((int)(red * 1.0/att * 100.0));
		}
		displayable.setCountfollowing(store.num_coupons);
		return displayable;
	}
	
	
	private int countfollowing;

	public int getCountfollowing() {
		return countfollowing;
	}

	public void setCountfollowing(int countfollowing) {
		this.countfollowing = countfollowing;
	}

	/**
	 * Section-title row: only the name is set, id stays 0, and isStoren false tells this row apart
	 * from store rows.
	 */
	public static StoreDisplayable create(String theTitle){
		StoreDisplayable displayable = new StoreDisplayable();
		displayable.setName(theTitle);
		displayable.setStoren(false);
		return displayable;
	}
	
	private long id;
	private String guid;
	private String name;
	private int successes;
	private int failures;
	private String updatedAt;
	private String defaultImage;
	private String imageUrl;
	private boolean isStore;
	private int attempts;
	private int percents;
	/**
	 * Null means no ranking; writeToParcel sends a presence flag so the null survives the round
	 * trip.
	 */
	private Integer storeRanking = null;

	
	/**
	 * Set only by the near-me factory; otherwise it stays null.
	 */
	private String distance = null;
	

	public long getId() {
		return id;
	}

	/**
	 * Takes a boxed Long that is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSuccesses() {
		return successes;
	}

	public void setSuccesses(int successes) {
		this.successes = successes;
	}

	public int getFailures() {
		return failures;
	}

	public void setFailures(int failures) {
		this.failures = failures;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getDefaultImage() {
		return defaultImage;
	}

	public void setDefaultImage(String defaultImage) {
		this.defaultImage = defaultImage;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isStoren() {
		return isStore;
	}

	public void setStoren(boolean isStoren) {
		this.isStore = isStoren;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public int getPercents() {
		return percents;
	}

	public void setPercents(int percents) {
		this.percents = percents;
	}
	
	public Integer getStoreRanking() {
		return storeRanking;
	}

	public void setStoreRanking(Integer storeRanking) {
		this.storeRanking = storeRanking;
	}
	
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public String toString() {
		return "StoreDisplayable [id=" + id + ", guid=" + guid + ", name="
				+ name + ", successes=" + successes + ", failures=" + failures
				+ ", updatedAt=" + updatedAt + ", defaultImage=" + defaultImage
				+ ", imageUrl=" + imageUrl + ", isStore=" + isStore
				+ ", attempts=" + attempts + ", percents=" + percents
				+ ", countfollowing=" + countfollowing + ", storeRanking="
				+ storeRanking + "]";
	}
	
	@Override
	public void writeToParcel(Parcel dest,int flags){
		dest.writeLong(id);
		dest.writeString(guid);
		dest.writeString(name);
		dest.writeInt(successes);
		dest.writeInt(failures);
		dest.writeString(updatedAt);
		dest.writeString(defaultImage);
		dest.writeString(imageUrl);
		dest.writeInt(isStore ? 1 : 0);
		dest.writeInt(attempts);
		dest.writeInt(percents);
		dest.writeInt(countfollowing);
		// Writes 1 followed by the value when a ranking exists, and only 0 when it is null.
		dest.writeInt(storeRanking != null ? 1 : 0);
		if(storeRanking != null) {
			dest.writeInt(storeRanking);
		}
		dest.writeString(distance);
	}
	
	/**
	 * Rebuilds instances through the protected Parcel constructor, as Android needs when it
	 * restores parcelled objects.
	 */
	public static final Parcelable.Creator<StoreDisplayable> CREATOR = new Parcelable.Creator<StoreDisplayable>(){

		@Override
		public StoreDisplayable createFromParcel(Parcel source) {
			return new StoreDisplayable(source);
		}

		@Override
		public StoreDisplayable[] newArray(int size) {
			return new StoreDisplayable[size];
		}
		
	};
}
