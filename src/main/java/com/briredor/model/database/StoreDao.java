/*
 * Manages the stores table through AbstractEntityDAO, keyed by id. saveStore removes duplicates by
 * store name against getStoreList, which only returns stores that have at least one coupon. The
 * lookups by guid, id or name read single values or rows. When a thumbnail lookup finds a null
 * image_url, it starts a web request for the store and returns null at once. The store fetched by
 * that request is written back with saveOrUpdate, so a later lookup can see the URL.
 */
package com.briredor.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ls.database.AbstractEntityDAO;
import com.ls.database.ILAPIDBFacade;
import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Store;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.model.store.StoreNameIdVO;
import com.briredor.model.store.StoreVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for table STORE. CRUD
 */
public final class StoreDao extends AbstractEntityDAO<StoreVO, Long> {

    @Override
    protected String getSearchCondition() {
        String qw = Tables.Stores.COLUMN_ID + " = ?" ;
        return qw;
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {
        String[] args = {theId.toString()};
        return args;
    }

    @Override
    protected String getTableName() {
        return Tables.Stores.TABLE_NAME;
    }

    @Override
    protected String getDatabaseName() {
        return "coupons.db";
    }

    @Override
    protected StoreVO newInstance() {
        return new StoreVO();
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[] {Tables.Stores.COLUMN_ID};
    }


    /**
     * Matches by name only among the stores getStoreList returns. A same-named store with no
     * coupons is therefore not found, and a new row is inserted. On a match, the existing id is
     * copied onto theStore, the store is updated, and that id is returned. Otherwise the value
     * from db.save is returned.
     */
    public long saveStore(StoreVO theStore) {
        long returnId = 0;
        ILAPIDBFacade db = getFacade().open();
        List<StoreVO> listStores = getStoreList();
        for(int i=0; i< listStores.size(); i++) {

            StoreVO tempStoreVO = listStores.get(i);
            // A null name on a listed store is skipped, and a null name on theStore never equals
            // anything, so it is always inserted.
            if(tempStoreVO.getName()!=null && tempStoreVO.getName().equals(theStore.getName())) {
                theStore.setId(tempStoreVO.getId());
                saveOrUpdateSafe(theStore);
                return tempStoreVO.getId();
            }
        }

        ContentValues cv = theStore.getContentValues();
        returnId = db.save(Tables.Stores.TABLE_NAME, cv);
        return returnId;
    }

    public List<StoreVO> getStoreList() {
        List<StoreVO> listToRetutn = new ArrayList<StoreVO>();
        ILAPIDBFacade facade = getFacade();
        facade.open();
        // Multiplying by 1.0 forces real division: 3 redemptions over 4 attempts gives 75.0
        // instead of an integer 0. With 0 attempts SQLite yields NULL for percents. countfollowing
        // counts coupons whose store_id equals the store id, and the WHERE clause keeps only
        // counts above 0.
        String query ="SELECT stores.*, (redemptions * 1.0 / attempts * 100) as percents, " +
                "(SELECT COUNT(*) FROM coupons WHERE coupons.store_id= stores.id) AS countfollowing " +
                "\t\t FROM stores WHERE countfollowing > 0";
        Cursor cursor = facade.query(query, null);
        // The result of moveToFirst is not checked. On an empty cursor isAfterLast is already
        // true, so the loop body never runs.
        cursor.moveToFirst();
        while( ! cursor.isAfterLast() ) {
            StoreVO obj = new StoreVO();
            obj.initialize(cursor);
            listToRetutn.add(obj);
            cursor.moveToNext();
        }
        if (cursor != null){
            cursor.close();
        }
        return listToRetutn;
    }


    /**
     * Returns null when no row matches. A null guid is turned into the text "null" by
     * String.valueOf before it is escaped.
     */
    public StoreVO getStoreByGuid(String guid) {
        StoreVO vo = null;
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String whereClause = Tables.Stores.COLUMN_GUID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(guid));
        Cursor cursor = facade.getAllRecords(Tables.Stores.TABLE_NAME, null, whereClause);
        if(cursor.moveToFirst()){
            vo = new StoreVO();
            vo.initialize(cursor);
        }

        if (cursor != null){
            cursor.close();
        }
        return vo;
    }

    /**
     * Reads only the id and name columns into a StoreNameIdVO, or returns null when nothing
     * matches. The cursor is closed in finally even if the query or initialize throws.
     */
    public StoreNameIdVO getStoreNameAndIdByGUID(String guid) {
        StoreNameIdVO vo = null;
        ILAPIDBFacade facade = getFacade();
        Cursor cursor = null;
        try{
        facade.open();
            cursor = facade.query("SELECT id,name FROM " + getTableName() + " WHERE guid=" + DatabaseUtils.sqlEscapeString(String.valueOf(guid)), null);
            if(cursor.moveToFirst()){
                vo = new StoreNameIdVO();
                vo.initialize(cursor);
            }
        } finally {
            if(cursor!=null)
                cursor.close();
        }

        return vo;
    }

    /**
     * Returns null when no row exists or the name column is absent from the cursor.
     */
    public String getStoreNameById(long id) {
        String value = null;
        ILAPIDBFacade facade = getFacade();
        facade.open();
        Cursor cursor = facade.query("SELECT name FROM " + getTableName() + " WHERE id=" + id, null);
        if(cursor.moveToFirst()){
            int index = cursor.getColumnIndex(Tables.Stores.COLUMN_NAME);
            if(index != -1)
                value = cursor.getString(index);


        }
        if(cursor != null) cursor.close();
        return value;
    }

    /**
     * Returns the stored image_url. When it is null, this call still returns null, but it asks the
     * web API for the store, using the user id from the profile proxy and the id narrowed to int.
     * onResult saves the reply with saveOrUpdate. onError does nothing.
     */
    public String getStoreThumbById(long id) {
        String value = null;
        ILAPIDBFacade facade = getFacade();
        facade.open();
        Cursor cursor = facade.query("SELECT "+Tables.Stores.COLUMN_IMAGE_URL+" FROM " + getTableName() + " WHERE id=" + id, null);
        if(cursor.moveToFirst()){
            final int index = cursor.getColumnIndex(Tables.Stores.COLUMN_IMAGE_URL);
            if(index != -1) {
                value = cursor.getString(index);
                if (value == null){
                    //GET ONLINE THE IMAGE
                    try {
                        ProfileProxy p = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                        BrireDorWebApiAccessor.getStore((int)p.getUserId(), Long.valueOf(id).intValue(), new BrireDorResultListener<Store>() {
                            @Override
                            public void onResult(Store theResult) {
                                StoreVO store = StoreVO.create(theResult);
                                saveOrUpdate(store);
                            }

                            @Override
                            public void onError(BrireDorWebException theException) {

                            }
                        });
                    } catch (BrireDorWebException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
        if(cursor != null) cursor.close();
        return value;
    }

    /**
     * Selects id alongside image_url so the web request can be made with the store's id when the
     * URL is null. Only the first row with that name is used.
     */
    public String getStoreThumbByName(String name) {
        String value = null;
        ILAPIDBFacade facade = getFacade();
        facade.open();
        Cursor cursor = facade.query("SELECT "+Tables.Stores.COLUMN_IMAGE_URL+","+Tables.Stores.COLUMN_ID+" FROM " + getTableName() + " WHERE name=" + DatabaseUtils.sqlEscapeString(name), null);
        if(cursor.moveToFirst()){
            final int index = cursor.getColumnIndex(Tables.Stores.COLUMN_IMAGE_URL);
            final int idIndex = cursor.getColumnIndex(Tables.Stores.COLUMN_ID);
            if(index != -1) {
                value = cursor.getString(index);
                if (value == null){
                    //GET ONLINE THE IMAGE
                    try {
                        ProfileProxy p = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                        // The id is read from the cursor while building the call, before the
                        // cursor is closed below.
                        BrireDorWebApiAccessor.getStore((int)p.getUserId(), cursor.getInt(idIndex), new BrireDorResultListener<Store>() {
                            @Override
                            public void onResult(Store theResult) {
                                StoreVO store = StoreVO.create(theResult);
                                saveOrUpdate(store);
                            }

                            @Override
                            public void onError(BrireDorWebException theException) {

                            }
                        });
                    } catch (BrireDorWebException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
        if(cursor != null) cursor.close();
        return value;
    }


    /**
     * Removes all store rows through deleteAllSafe.
     */
    public void delete() {
        deleteAllSafe();
    }
}
