/*
 * Maps rows of the coupons table in coupons.db to CouponVO objects and back, on top of the
 * AbstractEntityDAO base class and its ILAPIDBFacade. Each read method opens the facade, runs a
 * query, walks the cursor from first to last row, fills one CouponVO per row and closes the cursor
 * before returning. Most full-row reads add a computed percents column, the share of attempts that
 * were redemptions. Writes remove "id" from the coupon's ContentValues, refuse to save when free
 * storage is below 3 MB, and then store images and barcodes through the coupon itself. The
 * is_processed status column splits coupons into the main list, the holding pen, uploading and
 * saved sets, and several updates run SQL text kept in string resources through
 * getDataBySqlQuerySafe.
 */
package com.briredor.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.ls.database.AbstractEntityDAO;
import com.ls.database.ILAPIDBFacade;
import com.briredor.enums.CouponStatus;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.model.coupons.CouponVO;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.snipsnapapp.BrireDorObservable;
import com.briredor.utils.AvailableSpaceHandler;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The generic parameters tie the base class to CouponVO rows keyed by a Long id; the overrides
 * below give it the table, database, key column and row factory.
 */
public final class CouponDao extends AbstractEntityDAO<CouponVO, Long> {

    /**
     * Same value as the -1 that getCouponID returns when no row matches and that the save methods
     * return when storage is too low.
     */
    public static final long DEFAULT_COUPON_ID = -1;
    /**
     * Tag used by Log.e when a save is refused for lack of space.
     */
    private static final String TAG = CouponDao.class.getSimpleName();

    @Override
    protected String getSearchCondition() {
        return "id = ?";
    }

    @Override
    protected String[] getSearchConditionArguments(final Long theId) {
        return new String[]{theId.toString()};
    }

    @Override
    protected String getTableName() {
        return "coupons";
    }

    @Override
    protected String getDatabaseName() {
        return "coupons.db";
    }

    @Override
    protected CouponVO newInstance() {
        return new CouponVO();
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[]{"id"};
    }

    @Override
    public List<CouponVO> getData(final String theCondition, final String[] theArguments) {
        final List<CouponVO> result = new LinkedList<CouponVO>();
        // "coupons.*" keeps every stored column, and the alias "percents" is the name initialize
        // can read the computed value under.
        final String[] coupons_percent_column = new String[]{"coupons.*", "(coupons.redemptions * 1.0 / coupons.attempts * 100) as percents"};
        final ILAPIDBFacade facade = this.getFacade();
        final Cursor cursor = facade.getAllRecords(this.getTableName(), coupons_percent_column, theCondition, theArguments);
        if (cursor != null) {
            boolean moved = cursor.moveToFirst();
            for (; moved; moved = cursor.moveToNext()) {
                final CouponVO obj = this.newInstance();
                obj.initialize(cursor);
                result.add(obj);
            }
            if (cursor != null)

            {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same query and mapping as getData, but it opens the facade itself before querying, so
     * callers need not have opened it.
     */
    public List<CouponVO> getCouponsSafe(final String theCondition, final String[] theArguments) {

        final List<CouponVO> result = new LinkedList<CouponVO>();
        final String[] coupons_percent_column = new String[]{"coupons.*", "(coupons.redemptions * 1.0 / coupons.attempts * 100) as percents"};
        final ILAPIDBFacade facade = this.getFacade();
        facade.open();
        final Cursor cursor = facade.getAllRecords(this.getTableName(), coupons_percent_column, theCondition, theArguments);
        boolean moved = cursor.moveToFirst();
        for (; moved; moved = cursor.moveToNext()) {
            final CouponVO obj = this.newInstance();
            obj.initialize(cursor);
            result.add(obj);
        }
        if (cursor != null)

        {
            cursor.close();
        }

        return result;
    }

    /**
     * Uses the same where clause as getCoupons(), so the count equals the size of that list. Rows
     * in PROCESSING or SAVED state are left out, while INVALID and UPLOADING rows are counted.
     */
    public int getCouponsCount() {

        int count = 0;
        final ILAPIDBFacade facade = this.getFacade();
        String whereClause = "is_processed != " + CouponStatus.PROCESSING.getKey() + " and is_processed != "
                + CouponStatus.SAVED.getKey();
        facade.open();
        // COUNT(*) always returns one row, so the moveToFirst check only guards against an empty
        // cursor; count stays 0 otherwise.
        final Cursor cursor = facade.query("select COUNT(*) from coupons where " + whereClause + " ", null);
        boolean moved = cursor.moveToFirst();
        if (moved) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return count;

    }

    /**
     * Returns the main coupon list: every row not in PROCESSING or SAVED state, each fully
     * initialized with percents. INVALID rows appear both here and in getHoldingPenCoupons.
     */
    public List<CouponVO> getCoupons() {

        List<CouponVO> listToRetutn = new ArrayList<CouponVO>();
        final ILAPIDBFacade facade = this.getFacade();
        String whereClause = "is_processed != " + CouponStatus.PROCESSING.getKey() + " and is_processed != "
                + CouponStatus.SAVED.getKey();
        facade.open();
        // The status keys are concatenated into the SQL as plain values, so no argument array is
        // passed.
        final Cursor cursor = facade.query("select *, (redemptions * 1.0 / attempts * 100) as percents from coupons where " + whereClause + " ", null);

        boolean moved = cursor.moveToFirst();
        for (; moved; moved = cursor.moveToNext()) {

            final CouponVO obj = new CouponVO();
            obj.initialize(cursor);
            listToRetutn.add(obj);
        }
        if (cursor != null) {
            cursor.close();
        }

        return listToRetutn;
    }

    /**
     * Checks whether the coupons table has a feature_type column. LIMIT 0,1 reads at most one row,
     * but the cursor still reports the column names even when the table is empty.
     */
    public boolean isFeaturedTypeFieldExists() {
        final ILAPIDBFacade facade = this.getFacade();
        boolean isExists = true;
        try {
            facade.open();
            final Cursor cursor = facade.query("select * from coupons LIMIT 0,1", null);
            // getColumnIndex returns -1 when the cursor has no column by that name.
            if (cursor.getColumnIndex("feature_type") == -1) {
                isExists = false;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            isExists = false;
        }
        return isExists;
    }

    /**
     * Returns a list although id is the key column, so it holds one coupon or is empty. The
     * numeric id is concatenated directly into the SQL.
     */
    public List<CouponVO> getCoupons(final long theCouponID) {

        List<CouponVO> listToRetutn = new ArrayList<CouponVO>();
        final ILAPIDBFacade facade = this.getFacade();
        facade.open();
        final Cursor cursor = facade.query("select coupons.*, (coupons.redemptions * 1.0 / coupons.attempts * 100) as percents from coupons where coupons.id = "
                + theCouponID + ";", null);

        boolean moved = cursor.moveToFirst();
        for (; moved; moved = cursor.moveToNext()) {

            final CouponVO obj = new CouponVO();
            obj.initialize(cursor);
            listToRetutn.add(obj);
        }
        if (cursor != null) {
            cursor.close();
        }

        return listToRetutn;
    }

    /**
     * Joins coupons with coupons_register, keeping coupons whose guid appears as coupon_guid in a
     * register row with the given bundle_id. The selected row holds the columns of both tables
     * plus percents, and initialize reads from that combined row.
     */
    public List<CouponVO> getCouponsByBundleServerID(final int theBundleId) {

        List<CouponVO> listToRetutn = new ArrayList<CouponVO>();
        final ILAPIDBFacade facade = this.getFacade();
        facade.open();
        final String query = "select DISTINCT guid, *, (redemptions * 1.0 / attempts * 100) as percents from coupons, coupons_register where coupons_register.bundle_id = "
                + theBundleId + " and  coupons_register.coupon_guid = coupons.guid ";

        final Cursor cursor = facade.query(query, null);

        boolean moved = cursor.moveToFirst();
        for (; moved; moved = cursor.moveToNext()) {

            final CouponVO obj = new CouponVO();
            obj.initialize(cursor);
            listToRetutn.add(obj);
        }
        if (cursor != null) {
            cursor.close();
        }

        return listToRetutn;
    }

    /**
     * Saves without an observable, so no status code is reported when storage is low or while
     * images are saved.
     */
    public long saveCoupon(final CouponVO theCoupon) {
        return saveCouponValue(theCoupon, null);
    }

    public long saveCoupon(final CouponVO theCoupon, final BrireDorObservable theMessageId) {
        return saveCouponValue(theCoupon, theMessageId);
    }

    /**
     * Shared body of both saveCoupon overloads. Removing "id" before the insert leaves the key to
     * the database, and the value save returns is what keys the images and barcode. On low storage
     * it shows the warning dialog, sets the observable to 107 when one was given, writes nothing
     * and returns -1.
     */
    private long saveCouponValue(final CouponVO theCoupon, final BrireDorObservable theMessageId) {

        final ContentValues value = theCoupon.getContentValues();
        long id;
        value.remove("id");
        final ILAPIDBFacade facade = this.getFacade().open();
        // Less than 3 MB of free storage: do not save
        if (AvailableSpaceHandler.getAvailableSpaceInMB() < 3L) {
            Log.e(CouponDao.TAG, "Storage doesn't have free space");
            BrireDorApp.showOutOfStorageWarningDialog();
            if (theMessageId != null) {
                theMessageId.setValue(107);
            }
            id = -1;
        } else {
            id = facade.save("coupons", value);
            // Images are saved only after the row exists, because they are keyed by the id just
            // returned.
            theCoupon.saveImage(id, theCoupon.getPhotos(), theMessageId);
            // Coupons of type 2 get no barcode saved; every other type has its barcode, barcode
            // type and barcode URL stored under the new id.
            if (theCoupon.getCouponType() != 2) {
                theCoupon.saveBarCode(id, theCoupon.getBarcode(), theCoupon.getBarcodeType(), theCoupon.getBarcodeUrl());
            }
        }
        return id;
    }

    /**
     * Writes every column of the coupon except id to the row whose id equals the coupon's id, and
     * returns what facade.update returns. No storage check and no image or barcode save happen
     * here.
     */
    public int updateCoupon(final CouponVO theCoupon) {
        final ContentValues value = theCoupon.getContentValues();
        value.remove("id");
        final ILAPIDBFacade facade = this.getFacade().open();
        final String whereClause = "id = " + String.valueOf(theCoupon.getId());
        final int updated = facade.update("coupons", whereClause, value);
        return updated;
    }

    /**
     * Like updateCoupon, but also re-saves the coupon's single image URL and, for types other than
     * 2, its barcode. Unlike the save path it does not check free storage first.
     */
    public int updateCouponWithImageUpdate(final CouponVO theCoupon, final BrireDorObservable theMessageId) {
        final ContentValues value = theCoupon.getContentValues();
        value.remove("id");
        final ILAPIDBFacade facade = this.getFacade().open();
        final String whereClause = "id = " + String.valueOf(theCoupon.getId());
        // facade.update returns the number of rows it changed; saveImage and saveBarCode use the
        // coupon's own id.
        final long updated = facade.update("coupons", whereClause, value);
        // saveImage takes a list, so the one image URL is wrapped in a single-element list.
        final List<String> image = new ArrayList<String>();
        image.add(theCoupon.getImageUrl());
        theCoupon.saveImage(theCoupon.getId(), image, theMessageId);
        if (theCoupon.getCouponType() != 2) {
            theCoupon.saveBarCode(theCoupon.getId(), theCoupon.getBarcode(), theCoupon.getBarcodeType(), theCoupon.getBarcodeUrl());
        }
        return (int) updated;
    }

    /**
     * Prefix search on face_value: a query "5" matches values starting with "5" such as "5 off" or
     * "50%". SQLite's LIKE ignores case for ASCII letters, and a null query would fail at the
     * replace call.
     */
    public List<CouponVO> getCouponsSearch(String theQuery) {

        List<CouponVO> listToRetutn = new ArrayList<CouponVO>();
        // Escape single quotes for the SQL string literal
        theQuery = theQuery.replace("'", "''");
        final ILAPIDBFacade facade = this.getFacade();
        facade.open();
        final Cursor cursor = facade.query("select *, (redemptions * 1.0 / attempts * 100) as percents from coupons where coupons.face_value LIKE '"
                + theQuery + "%';", null);

        boolean moved = cursor.moveToFirst();
        for (; moved; moved = cursor.moveToNext()) {

            final CouponVO obj = new CouponVO();
            obj.initialize(cursor);
            listToRetutn.add(obj);
        }
        if (cursor != null) {
            cursor.close();
        }

        return listToRetutn;
    }

    /**
     * Returns fully initialized coupons, with percents, whose store_id equals the given id; the
     * Long is concatenated into the SQL, so a null id becomes the text null.
     */
    public List<CouponVO> getCouponsByStoreId(final Long theStoreId) {

        final List<CouponVO> listToRetutn = new ArrayList<CouponVO>();
        final ILAPIDBFacade facade = this.getFacade();
        facade.open();
        final Cursor cursor = facade.query("select coupons.*, (redemptions * 1.0 / attempts * 100) as percents from coupons where coupons.store_id = "
                + theStoreId + ";", null);

        boolean moved = cursor.moveToFirst();
        for (; moved; moved = cursor.moveToNext()) {

            final CouponVO obj = new CouponVO();
            obj.initialize(cursor);
            listToRetutn.add(obj);
        }
        if (cursor != null) {
            cursor.close();
        }

        return listToRetutn;
    }

    /**
     * Builds partial coupons for rows in PROCESSING, INVALID or SAVED state, reading only five
     * columns. Each one is marked as the user's own, sniped and in TAP_TO_REDEEM state, so callers
     * must not expect the other fields to be filled.
     */
    public List<CouponVO> getHoldingPenCoupons() {
        final List<CouponVO> listToRetutn = new ArrayList<CouponVO>();
        final ILAPIDBFacade facade = this.getFacade();
        facade.open();

        final String whereClause = "is_processed=" + CouponStatus.PROCESSING.getKey() + " or is_processed=" + CouponStatus.INVALID.getKey()
                + " or is_processed=" + CouponStatus.SAVED.getKey();
        // Every column read in the loop below must be listed here, or getColumnIndex returns -1
        // for it.
        final String[] columns = {"id", "is_processed", "is_public", "guid", "image_thumb_url"};
        final Cursor cursor = facade.getAllRecords("coupons", columns, whereClause);

        for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
            final CouponVO obj = new CouponVO();

            final int indexId = cursor.getColumnIndex("id");
            final long id = cursor.getLong(indexId);

            final int indexIsProcessed = cursor.getColumnIndex("is_processed");
            final int isProcessed = cursor.getInt(indexIsProcessed);

            final int indexIsPublic = cursor.getColumnIndex("is_public");
            final int publicValue = cursor.getInt(indexIsPublic);

            final int indexGuid = cursor.getColumnIndex("guid");
            final String guid = cursor.getString(indexGuid);

            obj.setId(id);
            obj.setIsProcessed(isProcessed);
            obj.setGuid(guid);
            obj.setMyCoupon(true);
            // is_public is stored as an integer and turned into a boolean by the base-class helper
            // before it is set on the coupon.
            boolean isPublicCoupon = this.getBoolFromInt(publicValue);
            obj.setIsPublic(isPublicCoupon);
            obj.setSnipState(SnipItStateEnum.TAP_TO_REDEEM);
            obj.setCouponSniped(true);
            obj.setImageThumbUrl(cursor.getString(cursor.getColumnIndex("image_thumb_url")));
            listToRetutn.add(obj);
        }
        if (cursor != null) {
            cursor.close();
        }

        return listToRetutn;
    }

    /**
     * Returns rows in UPLOADING state with only id, is_processed and is_public filled.
     */
    public List<CouponVO> getUploadingCoupons() {
        final List<CouponVO> listToRetutn = new ArrayList<CouponVO>();
        final ILAPIDBFacade facade = this.getFacade();
        facade.open();

        final String whereClause = "is_processed=" + CouponStatus.UPLOADING.getKey();
        final String[] columns = {"id", "is_processed", "is_public"};
        final Cursor cursor = facade.getAllRecords("coupons", columns, whereClause);

        for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
            final CouponVO obj = new CouponVO();

            final int indexId = cursor.getColumnIndex("id");
            final long id = cursor.getLong(indexId);

            final int indexIsProcessed = cursor.getColumnIndex("is_processed");
            final int isProcessed = cursor.getInt(indexIsProcessed);

            final int indexIsPublic = cursor.getColumnIndex("is_public");
            final int publicValue = cursor.getInt(indexIsPublic);

            obj.setId(id);
            obj.setIsProcessed(isProcessed);
            final boolean isCouponPublic = this.getBoolFromInt(publicValue);
            obj.setIsPublic(isCouponPublic);
            listToRetutn.add(obj);
        }
        if (cursor != null) {
            cursor.close();
        }

        return listToRetutn;
    }

    /**
     * Returns rows in SAVED state with only id, is_processed and is_public filled; the loop is the
     * same as in getUploadingCoupons.
     */
    public List<CouponVO> getSavedCoupons() {
        final List<CouponVO> listToRetutn = new ArrayList<CouponVO>();
        final ILAPIDBFacade facade = this.getFacade();
        facade.open();

        final String whereClause = "is_processed=" + CouponStatus.SAVED.getKey();
        final String[] columns = {"id", "is_processed", "is_public"};
        final Cursor cursor = facade.getAllRecords("coupons", columns, whereClause);

        for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
            final CouponVO obj = new CouponVO();

            final int indexId = cursor.getColumnIndex("id");
            final long id = cursor.getLong(indexId);

            final int indexIsProcessed = cursor.getColumnIndex("is_processed");
            final int isProcessed = cursor.getInt(indexIsProcessed);

            final int indexIsPublic = cursor.getColumnIndex("is_public");
            final int publicValue = cursor.getInt(indexIsPublic);

            obj.setId(id);
            obj.setIsProcessed(isProcessed);
            final boolean isCouponPublic = this.getBoolFromInt(publicValue);
            obj.setIsPublic(isCouponPublic);
            listToRetutn.add(obj);
        }
        if (cursor != null) {
            cursor.close();
        }

        return listToRetutn;
    }

    /**
     * Sets is_processed to the key of the given status on the row with this id. The update result
     * is dropped, so a missing id goes unnoticed.
     */
    public void updateCouponStatus(final long theId, final CouponStatus theStatus) {
        final ContentValues value = new ContentValues();
        value.put("is_processed", theStatus.getKey());
        final ILAPIDBFacade facade = this.getFacade().open();
        final String whereClause = "id = " + theId;
        facade.update("coupons", whereClause, value);
    }

    /**
     * The SQL comes from a string resource, so the order of this argument array, bundle id first
     * and coupon id second, must match the placeholder order in that resource text.
     */
    public void updateBundleId(final String theCouponID, final int theBunleId) {
        final ILAPIDBFacade facade = getFacade();
        final String query = facade.open().getQuery(R.string.update_coupon_bundle_id);
        getDataBySqlQuerySafe(query, new String[]{String.valueOf(theBunleId), String.valueOf(theCouponID)});
    }

    /**
     * Stores the boolean as an integer through the base-class helper; the integer comes first and
     * the guid second, matching the resource statement's placeholders.
     */
    public void updatePublicState(final String theCouponGuid, final boolean isPublic) {
        final ILAPIDBFacade facade = getFacade();
        final String query = facade.open().getQuery(R.string.update_coupon_public_state);
        getDataBySqlQuerySafe(query, new String[]{String.valueOf(this.getIntFromBool(isPublic)), theCouponGuid});
    }

    /**
     * Same as updatePublicState but keyed by row id, both arguments passed as strings.
     */
    public void updatePublicStateById(final long theCouponId, final boolean isPublic) {
        final ILAPIDBFacade facade = getFacade();
        final String query = facade.open().getQuery(R.string.update_coupon_public_state_by_id);
        getDataBySqlQuerySafe(query, new String[]{String.valueOf(this.getIntFromBool(isPublic)), String.valueOf(theCouponId)});
    }

    /**
     * A null guid is skipped here, so no statement runs for it.
     */
    public void deleteCouponByGuid(final String theCouponGuid) {
        if (theCouponGuid != null) {
            final ILAPIDBFacade facade = getFacade();
            final String query = facade.open().getQuery(R.string.delete_coupon_by_guid);
            getDataBySqlQuerySafe(query, new String[]{theCouponGuid});
        }
    }

    /**
     * The id arrives as a String and is bound as the single placeholder value of the resource
     * statement.
     */
    public void deleteCouponById(final String theCouponId) {
        final ILAPIDBFacade facade = getFacade();
        final String query = facade.open().getQuery(R.string.delete_coupon_by_id);
        getDataBySqlQuerySafe(query, new String[]{theCouponId});
    }

    /**
     * Passes the row id from getCouponID, narrowed to int, to the base-class int-to-boolean
     * helper; a guid with no row gives -1.
     */
    public boolean checkIsCouponSnipped(final String theCouponGUID) {
        return this.getBoolFromInt((int) this.getCouponID(theCouponGUID));
    }

    /**
     * Binds the guid as a parameter and walks every matching row, so if several rows share a guid
     * the id of the last one read is returned. With no match it returns -1.
     */
    public long getCouponID(final String theCouponGUID) {
        final ILAPIDBFacade facade = this.getFacade();
        long coupondID = -1;
        facade.open();
        // String.valueOf turns a null guid into the text "null", so it is matched as that string
        // rather than failing.
        final Cursor cursor = facade.query("select id from coupons where guid = ?;", new String[]{String.valueOf(theCouponGUID)});

        boolean moved = cursor.moveToFirst();
        for (; moved; moved = cursor.moveToNext()) {
            final int indexId = cursor.getColumnIndex("id");
            coupondID = cursor.getLong(indexId);

        }
        if (cursor != null) {
            cursor.close();
        }
        return coupondID;
    }

    /**
     * Reads coupon_state for the guid; if several rows match, the last one read wins, and with no
     * match the default of 1 is returned.
     */
    public long getCouponRedeemState(final String theCouponGUID) {
        final ILAPIDBFacade facade = this.getFacade();
        long redeemStatus = 1;
        facade.open();
        final Cursor cursor = facade.query("select coupon_state from coupons where guid = ?;", new String[]{String.valueOf(theCouponGUID)});

        boolean moved = cursor.moveToFirst();
        for (; moved; moved = cursor.moveToNext()) {
            final int indexId = cursor.getColumnIndex("coupon_state");
            redeemStatus = cursor.getLong(indexId);

        }
        if (cursor != null) {
            cursor.close();
        }
        return redeemStatus;
    }

    /**
     * Wraps a value as a quoted SQL literal, doubling inner quotes: O'Neil becomes 'O''Neil'.
     * String.valueOf maps null to "null", so a null value becomes the literal 'null'.
     */
    private static String toSqlLiteral(final String theValue) {
        return "'" + String.valueOf(theValue).replace("'", "''") + "'";
    }

    /**
     * Inserts the coupon when no row has its guid, otherwise updates that row. The return value
     * differs by path: the save result on insert, the updated-row count on update, and -1 when
     * storage is below 3 MB. Images are saved only on insert, and no barcode is saved on either
     * path.
     */
    public long saveOrUpdateCoupon(final CouponVO theCoupon) {
        final ContentValues values = theCoupon.getContentValues();
        values.remove("id");
        long id;
        final ILAPIDBFacade facade = this.getFacade().open();
        final String whereClause = "guid = " + toSqlLiteral(theCoupon.getGuid());
        // The existence check runs before the storage check, so the lookup happens even when
        // nothing will be written.
        final boolean isContains = facade.containsRecord("coupons", whereClause, null);
        if (AvailableSpaceHandler.getAvailableSpaceInMB() < 3L) {
            BrireDorApp.showOutOfStorageWarningDialog();
            id = -1;
        } else if (!isContains) {
            id = facade.save("coupons", values);
            theCoupon.saveImage(id, theCoupon.getPhotos(), null);
        } else {
            id = facade.update("coupons", whereClause, values);
        }
        return id;
    }

    /**
     * Same insert-or-update logic as the single-argument overload, but the observable is passed to
     * saveImage on insert; on update or low storage it is never touched.
     */
    public long saveOrUpdateCoupon(final CouponVO theCoupon, final BrireDorObservable obsevable) {
        final ContentValues values = theCoupon.getContentValues();
        values.remove("id");
        long id;
        final ILAPIDBFacade facade = this.getFacade().open();
        final String whereClause = "guid = " + toSqlLiteral(theCoupon.getGuid());
        final boolean isContains = facade.containsRecord("coupons", whereClause, null);
        if (AvailableSpaceHandler.getAvailableSpaceInMB() < 3L) {
            BrireDorApp.showOutOfStorageWarningDialog();
            id = -1;
        } else if (!isContains) {
            id = facade.save("coupons", values);
            theCoupon.saveImage(id, theCoupon.getPhotos(), obsevable);
        } else {
            id = facade.update("coupons", whereClause, values);
        }
        return id;
    }

    /**
     * Removes every coupon row through the base-class deleteAllSafe.
     */
    public void delete() {
        this.deleteAllSafe();
    }

    /**
     * Runs the same resource statement as deleteCouponByGuid but without the null check, and
     * always returns 0 whatever was deleted.
     */
    public int deleteCouponsByGuid(final String theGuid) {

        final ILAPIDBFacade facade = this.getFacade();
        final String query = facade.open().getQuery(R.string.delete_coupon_by_guid);
        this.getDataBySqlQuerySafe(query, new String[]{theGuid});
        return 0;
    }

    /**
     * Collects the ids of coupons whose expiration_date is at or before now. Now is taken in whole
     * seconds, so expiration_date must be stored in seconds: 1,234,567 ms gives 1234. Rows in
     * PROCESSING, UPLOADING, INVALID or SAVED state are never returned.
     */
    public List<Long> getExpiredCouponsIds() {
        final ILAPIDBFacade facade = this.getFacade();
        Cursor cursor = null;
        final List<Long> result = new LinkedList<Long>();
        try {
            facade.open();
            final StringBuilder query = new StringBuilder("SELECT ");
            query.append("id");
            query.append(" FROM ");
            query.append(this.getTableName());
            query.append(" WHERE ");
            query.append("expiration_date");
            query.append('<');
            query.append('=');
            // Integer division drops the milliseconds, so a coupon expiring in the current second
            // already counts as expired.
            query.append(System.currentTimeMillis() / 1000);
            query.append(" AND ");
            query.append("is_processed");
            query.append("!=");
            query.append(CouponStatus.PROCESSING.getKey());
            query.append(" AND ");
            query.append("is_processed");
            query.append("!=");
            query.append(CouponStatus.UPLOADING.getKey());
            query.append(" AND ");
            query.append("is_processed");
            query.append("!=");
            query.append(CouponStatus.INVALID.getKey());
            query.append(" AND ");
            query.append("is_processed");
            query.append("!=");
            query.append(CouponStatus.SAVED.getKey());

            cursor = facade.query(query.toString(), null);
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                final int indexId = cursor.getColumnIndex("id");
                final long id = cursor.getLong(indexId);

                result.add(id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns full coupons with percents for the guid, bound as a parameter; an unknown guid gives
     * an empty list.
     */
    public List<CouponVO> getCouponsByGuid(final String theCouponGUID) {
        final List<CouponVO> listToRetutn = new ArrayList<CouponVO>();
        final ILAPIDBFacade facade = this.getFacade();
        facade.open();
        final Cursor cursor = facade.query("select coupons.*, (coupons.redemptions * 1.0 / coupons.attempts * 100) as percents from coupons where  coupons.guid = ?;",
                new String[]{String.valueOf(theCouponGUID)});

        boolean moved = cursor.moveToFirst();
        for (; moved; moved = cursor.moveToNext()) {

            final CouponVO obj = new CouponVO();
            obj.initialize(cursor);
            listToRetutn.add(obj);
        }
        if (cursor != null) {
            cursor.close();
        }

        return listToRetutn;
    }

    /**
     * Returns the ids of all coupons for a store, with no status filter, so processing and saved
     * rows are included; the cursor is closed in finally.
     */
    public List<Long> getCouponIdsByStoreId(final long storeId) {
        final ILAPIDBFacade facade = this.getFacade();
        Cursor cursor = null;
        final List<Long> result = new LinkedList<Long>();
        try {
            facade.open();
            cursor = facade.query("SELECT id FROM " + this.getTableName() + " WHERE store_id=" + storeId, null);
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                final int indexId = cursor.getColumnIndex("id");
                final long id = cursor.getLong(indexId);

                result.add(id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Sets the coupon state for a guid through a resource statement; the new state is the first
     * argument and the guid the second.
     */
    public void updateCouponState(final String guid, final int theCouponState) {
        final ILAPIDBFacade facade = getFacade();
        final String query = facade.open().getQuery(R.string.update_coupon_state);
        getDataBySqlQuerySafe(query, new String[]{String.valueOf(theCouponState), guid});
    }

    /**
     * Id-keyed variant of updateCouponState; both integers are converted to strings for binding.
     */
    public void updateCouponStateById(final int theCouponId, final int theRedeemStatus) {
        final ILAPIDBFacade facade = getFacade();
        final String query = facade.open().getQuery(R.string.update_coupon_state_by_id);
        getDataBySqlQuerySafe(query, new String[]{String.valueOf(theRedeemStatus), String.valueOf(theCouponId)});
    }

    /**
     * The argument order, redeem time, status, then guid, must match the placeholders of the
     * update_redeem_status resource statement.
     */
    public void updateRedeemStatus(final String theCouponGuid, final long theRedeedemAt, final int theStatus) {
        final ILAPIDBFacade facade = getFacade();
        final String query = facade.open().getQuery(R.string.update_redeem_status);
        getDataBySqlQuerySafe(query, new String[]{String.valueOf(theRedeedemAt), String.valueOf(theStatus), theCouponGuid});
    }

    /**
     * Despite the parameter name, the first argument is an int row id, bound last as the key of
     * the id-based resource statement.
     */
    public void updateRedeemStatusById(final int theCouponGuid, final long theRedeedemAt, final int theStatus) {
        final ILAPIDBFacade facade = getFacade();
        final String query = facade.open().getQuery(R.string.update_redeem_status_by_id);
        getDataBySqlQuerySafe(query, new String[]{String.valueOf(theRedeedemAt), String.valueOf(theStatus), String.valueOf(theCouponGuid)});
    }
}
