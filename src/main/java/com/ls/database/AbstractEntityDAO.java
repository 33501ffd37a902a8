package com.ls.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table of a registered database. Subclasses name the database, the table,
 * the key and how a row is found by key. The "Safe" methods open the database before they work;
 * the others expect it open.
 *
 * @param <T> entity of one row
 * @param <K> type of its key
 */
public abstract class AbstractEntityDAO<T extends AbstractEntity<K>, K> {

    protected abstract T newInstance();

    protected abstract String getDatabaseName();

    protected abstract String getTableName();

    protected abstract String[] getKeyColumns();

    /**
     * Where clause selecting the rows of one key, with ? for the values of
     * getSearchConditionArguments.
     */
    protected abstract String getSearchCondition();

    protected abstract String[] getSearchConditionArguments(K theId);

    public static boolean getBoolFromInt(final int theValue) {
        return theValue > 0;
    }

    public static int getIntFromBool(final boolean theValue) {
        return theValue ? 1 : 0;
    }

    public ILAPIDBFacade getFacade() {
        return LAPIDBRegister.getInstance().getFacade(getDatabaseName());
    }

    public String getSqlQuery(final int theResId) {
        return getFacade().getQuery(theResId);
    }

    public List<T> getData(final String theCondition, final String[] theArguments) {
        return readAll(getFacade().getAllRecords(getTableName(), null, theCondition, theArguments));
    }

    public List<T> getDataSafe(final K theId) {
        getFacade().open();
        return getData(getSearchCondition(), getSearchConditionArguments(theId));
    }

    public List<T> getAll() {
        return getData(null, null);
    }

    public List<T> getAllSafe() {
        getFacade().open();
        return getAll();
    }

    /**
     * Runs any statement; rows it yields become entities. Statements that change data run as the
     * cursor is read, which this method always does.
     */
    public List<T> getDataBySqlQuery(final String theSql, final String[] theArguments) {
        return readAll(getFacade().query(theSql, theArguments));
    }

    public List<T> getDataBySqlQuerySafe(final String theSql, final String[] theArguments) {
        getFacade().open();
        return getDataBySqlQuery(theSql, theArguments);
    }

    private List<T> readAll(final Cursor theCursor) {
        final List<T> result = new ArrayList<T>();
        try {
            for (boolean moved = theCursor.moveToFirst(); moved; moved = theCursor.moveToNext()) {
                final T obj = newInstance();
                obj.initialize(theCursor);
                result.add(obj);
            }
        } finally {
            theCursor.close();
        }
        return result;
    }

    /**
     * Inserts the entity and returns the new row id (-1 on failure).
     */
    public long saveData(final T theEntity) {
        return getFacade().save(getTableName(), theEntity.getContentValues());
    }

    public void saveData(final List<T> theList) {
        for (T entity : theList) {
            saveData(entity);
        }
    }

    public void saveDataSafe(final List<T> theList) {
        getFacade().open();
        saveData(theList);
    }

    /**
     * Updates the row of the entity's key when it exists, inserts the entity otherwise.
     */
    public void saveOrUpdate(final T theEntity) {
        final ILAPIDBFacade facade = getFacade();
        final K key = theEntity.getId();
        boolean exists = false;
        if (key != null) {
            final Cursor cursor = facade.getAllRecords(getTableName(), getKeyColumns(), getSearchCondition(),
                    getSearchConditionArguments(key));
            try {
                exists = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }
        if (exists) {
            facade.update(getTableName(), getSearchCondition(), getSearchConditionArguments(key),
                    theEntity.getContentValues());
        } else {
            facade.save(getTableName(), theEntity.getContentValues());
        }
    }

    public void saveOrUpdateSafe(final T theEntity) {
        getFacade().open();
        saveOrUpdate(theEntity);
    }

    public int deleteDataSafe(final K theId) {
        return getFacade().open().delete(getTableName(), getSearchCondition(), getSearchConditionArguments(theId));
    }

    public int deleteAllSafe() {
        return getFacade().open().delete(getTableName(), null);
    }
}
