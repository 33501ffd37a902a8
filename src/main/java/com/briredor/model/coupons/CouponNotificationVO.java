/*
 * Reads a coupon notification from a cursor row and adds data from two more lookups: the store
 * name through StoreDao and a thumbnail built from the first stored image through CouponImageDao.
 * The entity is read-only, as getContentValues throws. compareTo orders by expiration ascending.
 */
package com.briredor.model.coupons;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.ls.database.AbstractEntity;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.database.StoreDao;
import com.briredor.utils.ImageUtils;

import java.util.List;

public final class CouponNotificationVO extends AbstractEntity<Long> implements Comparable<CouponNotificationVO> {
	
	private String faceValue;
	private String store;
	private long expirationDate;
	private Bitmap thumbnail;
	
	
	@Override
	public ContentValues getContentValues() {
		throw new UnsupportedOperationException("This entity should not be saved");
	}

	@Override
	public void initialize(final Cursor theCursor) {
		final int indexId = theCursor.getColumnIndex("id");
		final int indexFaceValue = theCursor.getColumnIndex("face_value");
		final int indexExpitationDate = theCursor.getColumnIndex("expiration_date");
		final int indexStoreId = theCursor.getColumnIndex("store_id");
		
		id = theCursor.getLong(indexId);
		faceValue = theCursor.getString(indexFaceValue);
		
		// store_id may be absent from the projection; then no store lookup runs and store stays
		// null.
		if (indexStoreId != -1) {
			final long storeId = theCursor.getLong(indexStoreId);
			store = new StoreDao().getStoreNameById(storeId);
		}
		
		// The column holds seconds as a double; the fraction is dropped before scaling to
		// milliseconds, so 1.9 becomes 1000.
		expirationDate = ((long) theCursor.getDouble(indexExpitationDate)) * 1000; // Unix time in seconds
		
		// getting thumbnail
		final List<CouponImageVO> listPhoto = new CouponImageDao().getCouponPhotos(this.id.longValue());
		if (!listPhoto.isEmpty()){
			final CouponImageVO imageVO = listPhoto.get(0);
			final byte[] data = imageVO.getImageByte();
			if ((data != null) && (data.length != 0)) {
				// Sizes follow screen density: at 2.0 the decode is passed 144 and the crop is
				// passed 128.
				final float density = Resources.getSystem().getDisplayMetrics().density;
				
				thumbnail = ImageUtils.decodeStoreThumbnail(data, (int) (72 * density));
				if (thumbnail != null) {
					thumbnail = ImageUtils.getCenterCropBitmap(thumbnail, (int) (64 * density));
					
				}
			}
		}
	}
	
	public Bitmap getIcon() {
		return thumbnail;
	}
	
	public String getStore() {
		return store;
	}
	
	public String getFaceValue() {
		return faceValue;
	}
	
	public long getExpirationDate() {
		return expirationDate;
	}
	
	@Override
	public int compareTo(CouponNotificationVO another) {
		// Equal times compare as 0; an earlier expiration sorts first.
		return (another.expirationDate == expirationDate ? 0 : (another.expirationDate < expirationDate ? 1 : -1));
	}
	
}
