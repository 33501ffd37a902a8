/*
 * Manages rows of coupons_register. Lookups, updates and deletes match rows by bundle id and
 * coupon guid through SQL condition strings built in place, and each guid passes through escape
 * before it is quoted. Batch saves run inside one facade transaction, and getRegisters loads every
 * row of one bundle.
 */
package com.briredor.model.database;

import android.database.Cursor;

import com.ls.database.AbstractEntityDAO;
import com.ls.database.ILAPIDBFacade;
import com.briredor.model.CouponsRegisterVO;

import java.util.ArrayList;
import java.util.List;

public class CouponsRegisterDao extends AbstractEntityDAO<CouponsRegisterVO, Long> {

    @Override
    protected String getSearchCondition() {
        return "id = ?";
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {
        return new String[]{theId.toString()};
    }

    @Override
    protected String getTableName() {
        return "coupons_register";
    }

    @Override
    protected String getDatabaseName() {
        return CouponsDB.DATABASE_NAME;
    }

    @Override
    protected CouponsRegisterVO newInstance() {
        return new CouponsRegisterVO();
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[]{"id"};
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escape(String theValue) {
        // Example: a'b becomes a''b. A null input stays null, and string concatenation then writes
        // the literal 'null' into the condition.
        return theValue == null ? null : theValue.replace("'", "''");
    }

    /**
     * Reports whether a row exists for this exact bundle id and guid pair, by passing the built
     * condition to the facade's containsRecord.
     */
    public boolean contains(String theCouponGuid, int theBundleId) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String keyCondition = "bundle_id = " + theBundleId + " and " + "coupon_guid = '" + escape(theCouponGuid) + "'";
        return facade.containsRecord(getTableName(), keyCondition, getKeyColumns());
    }

    public void updateDataSafe(CouponsRegisterVO theRegisterVo) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String keyCondition = "bundle_id = " + theRegisterVo.getBundleId() + " and " + "coupon_guid = '" + escape(theRegisterVo.getCouponGuid()) + "'";

        // The keyCondition selects the rows to change; the values come from the VO's own
        // ContentValues.
        facade.update(getTableName(), keyCondition, theRegisterVo.getContentValues());
    }

    public int deleteDataSafe(CouponsRegisterVO theRegisterVo) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String keyCondition = "bundle_id = " + theRegisterVo.getBundleId() + " and " + "coupon_guid = '" + escape(theRegisterVo.getCouponGuid()) + "'";

        return facade.delete(getTableName(), keyCondition);
    }

    public int deleteDataByBundleIdSafe(int theBundleId) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String keyCondition = "bundle_id = " + theBundleId;

        return facade.delete(getTableName(), keyCondition);
    }

    public int deleteDataByCouponGuidSafe(String theGuid) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String keyCondition = "coupon_guid = '" + escape(theGuid) + "'";

        return facade.delete(getTableName(), keyCondition);
    }

    /**
     * Success is marked only after saveData returns. The finally block ends the transaction
     * whether or not saving threw.
     */
    public void saveDataSafeWithTransaction(List<CouponsRegisterVO> theList) {
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            facade.beginTransactions();
            saveData(theList);
            facade.setTransactionSuccesfull();
        } finally {
            facade.endTransactions();
        }
    }

    public List<CouponsRegisterVO> getRegisters(int bundleId){
        List<CouponsRegisterVO> registerList = new ArrayList<CouponsRegisterVO>();
        ILAPIDBFacade facade = getFacade();
        facade.open();

        // The int is concatenated directly into the SQL, so it needs no quoting.
        String sql = "select * from coupons_register where bundle_id = "+bundleId;

        // The query runs before the try block; if it throws, no cursor exists to close.
        Cursor cursor = facade.query(sql, null);
        try {
            for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                CouponsRegisterVO register = new CouponsRegisterVO();
                register.initialize(cursor);
                registerList.add(register);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return registerList;
    }

    public void delete(){
        deleteAllSafe();
    }
}
