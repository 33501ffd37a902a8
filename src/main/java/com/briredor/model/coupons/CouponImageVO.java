/*
 * Maps one coupon image row to and from ContentValues and a Cursor under the AbstractEntity
 * contract. getContentValues and initialize use the same six column names, so a row written by one
 * reads back through the other; renaming a column means changing both. The image bytes are stored
 * as a blob in the image column.
 */
package com.briredor.model.coupons;

import android.content.ContentValues;
import android.database.Cursor;

import com.ls.database.AbstractEntity;

public class CouponImageVO extends AbstractEntity<Long> {

	private long imageParrendId;
	private int imageType;
	private int imageCouponType;
	private int imageCouponIntex;
	private byte[] imageByte;
	
	public long getImageParrendId() {
		return imageParrendId;
	}
	
	public void setImageParrendId(long parrendId) {
		this.imageParrendId = parrendId;
	}

	public int getCouponImageIndex() {
		return imageCouponIntex;
	}

	public void setCouponImageIndex(int imageIndex) {
		this.imageCouponIntex = imageIndex;
	}
	
	public byte[] getImageByte() {
		return imageByte;
	}

	public void setImageByte(byte[] image) {
		this.imageByte = image;
	}
	
	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public int getImageCouponType() {
		return imageCouponType;
	}

	public void setImageCouponType(int imageCouponType) {
		this.imageCouponType = imageCouponType;
	}

	@Override
	public ContentValues getContentValues() {
		final ContentValues cv = new ContentValues();
		// id comes from AbstractEntity as a Long and is written as is, so an entity without an id
		// writes a null id value.
		cv.put("id", id);
		cv.put("parent_id", imageParrendId);
		cv.put("image_type", imageType);
		cv.put("image_coupon_type", imageCouponType);
		cv.put("image_coupon_index", imageCouponIntex);
		cv.put("image", imageByte);
		return cv;
	}

	@Override
	public void initialize(Cursor theCursor) {
		// getColumnIndex returns -1 for a column missing from the cursor, and that -1 is then
		// passed to the getters below, so all six columns must be in the query's projection.
		final int indexId = theCursor.getColumnIndex("id");
		final int imageParrendId = theCursor.getColumnIndex("parent_id");
		final int indexType = theCursor.getColumnIndex("image_type");
		final int indexImageCouponType = theCursor.getColumnIndex("image_coupon_type");
		final int indexImageCouponIntex = theCursor.getColumnIndex("image_coupon_index");
		final int indexImageByte = theCursor.getColumnIndex("image");
		
		this.id = theCursor.getLong(indexId);
		this.imageParrendId = theCursor.getLong(imageParrendId);
		this.imageType = theCursor.getInt(indexType);
		this.imageCouponType = theCursor.getInt(indexImageCouponType);
		this.imageCouponIntex = theCursor.getInt(indexImageCouponIntex);
		this.imageByte = theCursor.getBlob(indexImageByte);
	}
	
	@Override
	public String toString() {
		// The imageByte label is printed with no value, so the image bytes never reach the log.
		return "CouponImageVO [imageParrendId=" + imageParrendId + ", imageType=" + imageType + ", imageCouponType=" + imageCouponType
				+ ", imageCouponIntex=" + imageCouponIntex + ", imageByte=" + ", id=" + id + "]";
	}
}
