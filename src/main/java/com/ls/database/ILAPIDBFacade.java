package com.ls.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Access to one registered database. Where clauses are SQL text without the WHERE keyword; null
 * selects every row.
 */
public interface ILAPIDBFacade {

    /**
     * Makes sure the database is open (creating or upgrading it on first use) and returns this
     * facade.
     */
    ILAPIDBFacade open();

    Cursor query(String theSql, String[] theArgs);

    Cursor getAllRecords(String theTable, String[] theColumns, String theWhere);

    Cursor getAllRecords(String theTable, String[] theColumns, String theWhere, String[] theArgs);

    /**
     * Inserts a row and returns its row id, or -1 when the insert failed.
     */
    long save(String theTable, ContentValues theValues);

    /**
     * Returns the number of rows changed.
     */
    int update(String theTable, String theWhere, ContentValues theValues);

    int update(String theTable, String theWhere, String[] theArgs, ContentValues theValues);

    /**
     * Returns the number of rows deleted.
     */
    int delete(String theTable, String theWhere);

    int delete(String theTable, String theWhere, String[] theArgs);

    /**
     * True when at least one row matches; theColumns is the projection read (null for all).
     */
    boolean containsRecord(String theTable, String theWhere, String[] theColumns);

    /**
     * The SQL text kept in the given string resource.
     */
    String getQuery(int theResId);

    void beginTransactions();

    void setTransactionSuccesfull();

    void endTransactions();
}
