/*
 * Stores BundleVO rows in the "bundles" table of coupons.db. It supplies the table name, the key
 * column and the id search condition that the AbstractEntityDAO base class uses for its generic
 * operations. Methods that work directly on the facade open it first. The save-or-update methods
 * also refuse to write when free storage is below 3 MB, showing a warning dialog and returning -1.
 * Sorted and filtered lists come from SQL text kept in string resources and run through the base
 * class query helpers.
 */
package com.briredor.model.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ls.database.AbstractEntityDAO;
import com.ls.database.ILAPIDBFacade;
import com.briredor.model.CouponsRegister;
import com.briredor.model.bundles.BundleVO;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.utils.AvailableSpaceHandler;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BundlesDao extends AbstractEntityDAO<BundleVO, Long>{

	private static final String TAG = BundlesDao.class.getSimpleName();

	@Override
	protected String getDatabaseName() {
		return "coupons.db";
	}

	@Override
	protected BundleVO newInstance() {
		return new BundleVO();
	}

	@Override
	protected String[] getKeyColumns() {
		return new String[]{"id"};
	}

	@Override
	protected String getSearchCondition() {
		return "id = ?";
	}

	@Override
	protected String[] getSearchConditionArguments(Long theId) {
		// The single argument fills the one placeholder in getSearchCondition.
		return new String[]{theId.toString()};
	}

	@Override
	protected String getTableName() {
		return "bundles";
	}

	/**
	 * Opens the facade before delegating to the base save and makes no storage check, unlike
	 * saveOrUpdateBundle.
	 */
	public long saveDataSafe(BundleVO theBundle) {
		ILAPIDBFacade mFacade = getFacade();
		mFacade.open();
		return super.saveData(theBundle);
	}

	public void update(BundleVO theBundle) {
		ILAPIDBFacade mFacade = getFacade();
		mFacade.open();
		super.saveOrUpdate(theBundle);
	}

	/**
	 * If bundle with the same "server_id" exists in database, immediately
	 * updates existing. Otherwise inserts new one.
	 *
	 * @return result of the update or insert, or -1 if storage is low
	 */
	public long saveOrUpdateBundle(BundleVO theBundle) {
		ILAPIDBFacade mFacade = getFacade();
		mFacade.open();
		ContentValues cv = theBundle.getContentValues();
		long returnId;
		// With 2 MB free, for example, the dialog is shown and nothing is written; with 3 MB or
		// more the write proceeds.
		if (AvailableSpaceHandler.getAvailableSpaceInMB() < 3L) {
			BrireDorApp.showOutOfStorageWarningDialog();
			returnId = -1;
		} else {
			// The server id is written straight into the clause. Whether a match already exists
			// decides between update and insert, so the row for a server id is reused rather than
			// duplicated.
			String where = "server_id = " + theBundle.getServerId();
			if (mFacade.containsRecord(getTableName(), where, null)) {
				returnId = mFacade.update(getTableName(), where, cv);
			} else {
				returnId = (int) mFacade.save(getTableName(), cv);
			}
		}

		return returnId;
	}


	/**
	 * Same as {@link #saveOrUpdateBundle(BundleVO)}, but matches the bundle by its local "id".
	 */
	public long saveOrUpdateBundleById(BundleVO theBundle) {
		ILAPIDBFacade mFacade = getFacade();
		mFacade.open();
		long returnId;
		if (AvailableSpaceHandler.getAvailableSpaceInMB() < 3L) {
			BrireDorApp.showOutOfStorageWarningDialog();
			Log.e(TAG, "Storage doesn't have free space");
			returnId = -1;
		} else {
			ContentValues cv = theBundle.getContentValues();
			// Matches on the local id instead, so a bundle whose id is not yet stored is inserted
			// as a new row.
			String where = "id = " + String.valueOf(theBundle.getId());
			if (mFacade.containsRecord(getTableName(), where, null)) {
				returnId = mFacade.update(getTableName(), where, cv);
			} else {
				returnId = (int) mFacade.save(getTableName(), cv);
			}
		}
		return returnId;
	}

	/**
	 * Method returns list of bundles with some server id.
	 * 
	 * @return list of bundles with this id.
	 */
	public List<BundleVO> getBundlesByServerId(int theServerId) {
		List<BundleVO> list = new ArrayList<BundleVO>();

		ILAPIDBFacade mFacade = getFacade();
		mFacade.open();
		String query = "select * from bundles where server_id = " + theServerId;
		Cursor cursor = mFacade.query(query, null);
		// Each row is mapped into a fresh BundleVO through initialize; an empty result gives an
		// empty list.
		for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
			BundleVO obj = newInstance();
			obj.initialize(cursor);
			list.add(obj);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	public int deleteByServerId(int theServerId) {
		ILAPIDBFacade mFacade = getFacade();
		mFacade.open();
		String where = "server_id = " + theServerId;
		mFacade.delete(getTableName(), where);

		// Removing the bundle rows also unregisters the same id from CouponsRegister. The method
		// returns 0 however many rows were deleted.
		CouponsRegister.unregisterCoupon(theServerId);
		return 0;
	}

	public void delete() {
		// Clears every row of the table through the base class.
		deleteAllSafe();
	}

	public void updateNumFollowers(int numFollowersm, long serverId) {
		String query = getSqlQuery(R.string.update_bundle_num_following);
		// The follower count and the server id are bound in that order to the placeholders of the
		// resource query; the returned list is discarded.
		getDataBySqlQuerySafe(query, new String[]{String.valueOf(numFollowersm), String.valueOf(serverId)});
	}


	public List<BundleVO> getBundlesSorted() {
		String sql = getSqlQuery(R.string.get_sorted_bundle);
		return this.getDataBySqlQuerySafe(sql, null);
	}

	public int getBundlesCount() {
		int count = 0;
		ILAPIDBFacade mFacade = getFacade();
		mFacade.open();
		String query = "select COUNT(*) from bundles";

		Cursor cursor = mFacade.query(query, null);
		// If no row comes back, the count stays at 0.
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	public List<BundleVO> getMyBundlesSorted() {
		String sql = getSqlQuery(R.string.get_sorted_my_bundles);
		return this.getDataBySqlQuerySafe(sql, null);
	}

	public List<BundleVO> getFollowedBundlesSorted() {
		String sql = getSqlQuery(R.string.get_sorted_followed_bundles);
		return this.getDataBySqlQuerySafe(sql, null);
	}

	public List<BundleVO> getNotSubmitBundle() {
		String sql = getSqlQuery(R.string.get_not_submit_bundle);
		return this.getDataBySqlQuerySafe(sql, null);
	}
}
