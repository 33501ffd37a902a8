/*
 * A persisted store record that maps to a database row through getContentValues and back through
 * initialize(Cursor), and can also be built from a web Store. The written and the read columns
 * differ: percents and following are never written, and they are read only when the cursor carries
 * the "percents" and "countfollowing" columns. Redemptions, attempts, created_at and num_coupons
 * are written, but of these only redemptions is read back.
 */
package com.briredor.model.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.ls.database.AbstractEntity;
import com.briredor.api.webmodels.Store;

public class StoreVO extends AbstractEntity<Long>{
	
	/**
	 * Copies a web Store; successes, failures and percents are not set and stay 0.
	 */
	public static StoreVO create(Store store) {
		StoreVO result = new StoreVO();
		result.setId((long)store.getId());
		result.setName(store.getName());
		result.setGuid(store.getGuid());
		result.setAttempts(store.getAttempts());
		result.setRedemptions(store.getRedemptions());
		result.setDefaultImage(store.getDefault_image());
		result.setImageUrl(store.getImage_url());
		// created_at is narrowed to int through intValue().
		result.setCreatedAt(store.getCreated_at().intValue());
		result.setCouponstCount(store.getNum_coupons());
		return result;
	}
	
	private String guid;
	private String name;
	private int successes;
	private int failures;
	private String updatedAt;
	private String defaultImage;
	private String imageUrl;
	/**
	 * Saved under the column name num_coupons.
	 */
	private int couponstCount;
	/**
	 * Filled only from a "countfollowing" cursor column when one is present.
	 */
	private int following;
	private int createdAt;
	private int attempts;
	private int percents;
	private int redemptions;
	
	
	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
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

	public int getCouponstCount() {
		return couponstCount;
	}

	public void setCouponstCount(int couponstCount) {
		this.couponstCount = couponstCount;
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
	
	@Override
	public ContentValues getContentValues() {
		// Keys are database column names; id is included, so a saved row keeps this entity's id.
		ContentValues values = new ContentValues();
		values.put("id", this.id);
		values.put("guid", guid);
		values.put("name", name);
		values.put("successes", successes);
		values.put("failures", failures);
		values.put("updated_at", updatedAt);
		values.put("default_image", defaultImage);
		values.put("image_url", imageUrl);
		values.put("attempts", attempts);
		values.put("redemptions", redemptions);
		values.put("created_at", createdAt);
		values.put("num_coupons", couponstCount);
		return values;
	}

	/**
	 * The required columns are read directly, while percents and countfollowing may be missing
	 * from a query.
	 */
	@Override
	public void initialize(Cursor theCursor) {
		int indexId = theCursor.getColumnIndex("id");
		int indexName = theCursor.getColumnIndex("name");
		int indexGuid = theCursor.getColumnIndex("guid");
		int indexFailures = theCursor.getColumnIndex("failures");
		int indexSuccesses = theCursor.getColumnIndex("successes");
		int indexImageUrl = theCursor.getColumnIndex("image_url");
		int indexDefaultImage = theCursor.getColumnIndex("default_image");
		int indexUpdateAt = theCursor.getColumnIndex("updated_at");
		int indexPercents = theCursor.getColumnIndex("percents");
		int indexCountFollowing = theCursor.getColumnIndex("countfollowing");
		int indexRedempTions = theCursor.getColumnIndex("redemptions");
		
		this.id = theCursor.getLong(indexId);
		this.redemptions = theCursor.getInt(indexRedempTions);
		this.name = theCursor.getString(indexName);
		this.guid = theCursor.getString(indexGuid);
		this.failures = theCursor.getInt(indexFailures);
		this.successes = theCursor.getInt(indexSuccesses);
		this.imageUrl = theCursor.getString(indexImageUrl);
		this.defaultImage = theCursor.getString(indexDefaultImage);
		this.updatedAt = theCursor.getString(indexUpdateAt);
		// getColumnIndex returns -1 for an absent column, so this guard leaves the default 0 in
		// that case.
		if(indexPercents > -1){
			this.percents = theCursor.getInt(indexPercents);
		}
		if(indexCountFollowing > -1){
			this.following = theCursor.getInt(indexCountFollowing);
		}
	}
	
	public int getRedemptions() {
		return redemptions;
	}

	public void setRedemptions(int redemptions) {
		this.redemptions = redemptions;
	}

	public int getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}

	@Override
	public String toString() {
		return "StoreVO [guid=" + guid + ", name=" + name + ", successes="
				+ successes + ", failures=" + failures + ", updatedAt="
				+ updatedAt + ", defaultImage=" + defaultImage + ", imageUrl="
				+ imageUrl + ", couponstCount=" + couponstCount
				+ ", following=" + following + ", createdAt=" + createdAt
				+ ", attempts=" + attempts + ", percents=" + percents
				+ ", redemptions=" + redemptions + "]";
	}

	
	
}
