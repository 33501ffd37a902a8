/*
 * Row object for one coupon–bundle pair, converting between its fields and the columns id,
 * coupon_guid and bundle_id. getContentValues writes them for storage, and initialize reads them
 * back from a cursor positioned on a row. Both use the id field inherited from AbstractEntity.
 */
package com.briredor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ls.database.AbstractEntity;

public class CouponsRegisterVO extends AbstractEntity<Long> {

    private String couponGuid;
    private int bundleId;

    /**
     * Leaves the inherited id unset; only the GUID and bundle id are filled.
     */
    public static CouponsRegisterVO create(String theCouponGuid, int theBundleId) {
        CouponsRegisterVO result = new CouponsRegisterVO();
        result.setBundleId(theBundleId);
        result.setCouponGuid(theCouponGuid);
        return result;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("coupon_guid", couponGuid);
        values.put("bundle_id", bundleId);

        return values;
    }

    @Override
    public void initialize(Cursor theCursor) {

        // getColumnIndex returns -1 for a missing column, and reading index -1 throws, so the
        // cursor must include all three columns.
        int indexId = theCursor.getColumnIndex("id");
        int indexCouponGuid = theCursor.getColumnIndex("coupon_guid");
        int indexBundleId = theCursor.getColumnIndex("bundle_id");

        id = theCursor.getLong(indexId);
        couponGuid = theCursor.getString(indexCouponGuid);
        bundleId = theCursor.getInt(indexBundleId);
    }

    public String getCouponGuid() {
        return couponGuid;
    }

    public void setCouponGuid(String couponGuid) {
        this.couponGuid = couponGuid;
    }

    public int getBundleId() {
        return bundleId;
    }

    public void setBundleId(int bundleId) {
        this.bundleId = bundleId;
    }
}
