package com.ls.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of a table: written through getContentValues and read back by initialize.
 *
 * @param <K> type of the key column "id"
 */
public abstract class AbstractEntity<K> {

    protected K id;

    public K getId() {
        return id;
    }

    public void setId(final K theId) {
        id = theId;
    }

    @SuppressWarnings("unchecked")
    public void setId(final long theId) {
        setId((K) Long.valueOf(theId));
    }

    public void setId(final int theId) {
        setId((long) theId);
    }

    public abstract ContentValues getContentValues();

    public abstract void initialize(Cursor theCursor);

    /**
     * Stored flags are 1 or 0; any positive value reads as true.
     */
    protected boolean getBoolean(final int theValue) {
        return AbstractEntityDAO.getBoolFromInt(theValue);
    }

    protected int getInt(final boolean theValue) {
        return AbstractEntityDAO.getIntFromBool(theValue);
    }
}
