/*
 * Reads and writes image rows in the "images" table of the coupons database, using the
 * AbstractEntityDAO hooks below to supply the table, database name, key column and an id-based
 * search condition. The coupon photo, barcode and store lookups each load a named query from
 * string resources and bind positional arguments: the owner id, an ImageType key, and for coupons
 * a CouponImagesEnum key that picks photos or barcodes. Each public method opens the facade before
 * it queries or writes. The three list lookups that go through getDataBySqlQuerySafe report an
 * SQLiteException and return an empty list instead.
 */
package com.briredor.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.ls.database.AbstractEntityDAO;
import com.ls.database.ILAPIDBFacade;
import com.briredor.enums.CouponImagesEnum;
import com.briredor.enums.ImageType;
import com.briredor.model.coupons.CouponImageVO;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.utils.AvailableSpaceHandler;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CouponImageDao extends AbstractEntityDAO<CouponImageVO, Long> {

    private static final String TAG = CouponImageDao.class.getSimpleName();

	@Override
	protected String getSearchCondition() {
		// The "?" is filled by getSearchConditionArguments, which calls toString on the id, so a
		// null id throws NullPointerException.
		return "id = ?";
	}

	@Override
	protected String[] getSearchConditionArguments(Long theId) {
		return new String[]{theId.toString()};
	}

	@Override
	protected String getTableName() {
		return "images";
	}

	@Override
	protected String getDatabaseName() {
		return CouponsDB.DATABASE_NAME;
	}

	@Override
	protected CouponImageVO newInstance() {
		return new CouponImageVO();
	}

	@Override
	protected String[] getKeyColumns() {
		return new String[] { "id" };
	}

	/**
	 * Writes nothing when less than 3 MB is free and only shows a warning dialog. The method
	 * returns void, so the caller cannot tell that the row was dropped. The facade is opened in
	 * both cases.
	 */
	public void save(CouponImageVO theObj) {
		ContentValues value = theObj.getContentValues();
		ILAPIDBFacade facade = getFacade().open();
        if (AvailableSpaceHandler.getAvailableSpaceInMB() < 3) {
            Log.e(TAG, "Storage doesn't have free space");
            BrireDorApp.showOutOfStorageWarningDialog();
        } else {
            facade.save(getTableName(), value);
        }
	}

    /**
     * Unlike the lookups below, this method does not catch SQLiteException; it propagates to the
     * caller, but the finally block still closes the cursor.
     */
    public List<Long> getCouponPhotosId(long couponId) {
        String query;
        Cursor cursor = null;
        ILAPIDBFacade facade = getFacade();
        List<Long> imageIdList = new LinkedList<Long>();
        try {
            facade.open();
            query = facade.getQuery(R.string.get_coupon_thumbnails_id);

            // The arguments must follow the order of the placeholders in the resource query:
            // coupon id, COUPON type key, then PHOTO kind key.
            cursor = facade.query(query, new String[]{
                    String.valueOf(couponId),
                    String.valueOf(ImageType.COUPON.getKey()),
                    String.valueOf(CouponImagesEnum.PHOTO.getKey())
            });

            for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                // getColumnIndex is resolved on every row. It returns -1 if the query yields no
                // column named "id".
                int columnIndex = cursor.getColumnIndex("id");
                long imageId = cursor.getLong(columnIndex);
                imageIdList.add(imageId);
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }


        return imageIdList;
    }

    /**
     * Uses the same resource query as getCouponBarcode. The two methods differ only in the third
     * argument, PHOTO here and BAR_CODE there.
     */
    public List<CouponImageVO> getCouponPhotos(long theCouponIds) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String query = facade.getQuery(R.string.get_coupon_thumbnails);
        List<CouponImageVO> list;

        try {
            list = getDataBySqlQuerySafe(
                     query,
                    new String[]{
                            String.valueOf(theCouponIds),
                            String.valueOf(ImageType.COUPON.getKey()),
                            String.valueOf(CouponImagesEnum.PHOTO.getKey())
                        }
                );
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            e.printStackTrace();

            list = new ArrayList<CouponImageVO>() ;
        }

        return list;
    }

    /**
     * Returns 0 both when the query yields no row and when an SQLiteException is caught.
     */
    public int getCouponPhotosCount(long theCouponIds) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String query = facade.getQuery(R.string.get_coupon_thumbnails_count);

        int count = 0;
        Cursor cursor = null;

        try {
            cursor = facade.query(query,
                    new String[]{
                            String.valueOf(theCouponIds),
                            String.valueOf(ImageType.COUPON.getKey()),
                            String.valueOf(CouponImagesEnum.PHOTO.getKey())
                    });

                boolean hasItem = cursor.moveToFirst();
                if (hasItem) {
                    // Reads the first column of the first row, so the count query must put the
                    // count in column 0.
                    count = cursor.getInt(0);
                }

        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    public List<CouponImageVO> getCouponBarcode(long theCouponIds) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String query = facade.getQuery(R.string.get_coupon_thumbnails);
        List<CouponImageVO> list;

        try {
            list = getDataBySqlQuerySafe(
                     query,
                    new String[]{
                            String.valueOf(theCouponIds),
                            String.valueOf(ImageType.COUPON.getKey()),
                            String.valueOf(CouponImagesEnum.BAR_CODE.getKey())
                    }
            );
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            e.printStackTrace();

            list = new ArrayList<CouponImageVO>() ;
        }

        return list;
    }

    /**
     * Binds only two arguments, the store id and the STORE type key, so the store query must have
     * exactly two placeholders.
     */
    public List<CouponImageVO> getStoreThumbmail(long theStoreId) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String query = facade.getQuery(R.string.get_store_thumbnails);
        List<CouponImageVO> list;

        try {
            list = getDataBySqlQuerySafe(
                    query,
                    new String[]{
                            String.valueOf(theStoreId),
                            String.valueOf(ImageType.STORE.getKey())
                    }
            );
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            e.printStackTrace();

            list = new ArrayList<CouponImageVO>() ;
        }

        return list;
    }

	/**
	 * Removes every row of the images table, not a single image.
	 */
	public void delete() {
		deleteAllSafe();
	}
}
