package com.ls.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

/**
 * The facade of one registered database. The schema comes from the DBInfo: a new file gets every
 * creation statement; an older file runs the migration task of each version step and then the
 * creation statements again, which add the tables it lacks (they are written "IF NOT EXISTS").
 */
final class LAPIDBFacade extends SQLiteOpenHelper implements ILAPIDBFacade {

    private final Context context;
    private final DBInfo dbInfo;

    LAPIDBFacade(final Context theContext, final DBInfo theInfo) {
        super(theContext, theInfo.getDatabaseName(), null, theInfo.getDatabaseVersion());
        context = theContext;
        dbInfo = theInfo;
    }

    @Override
    public void onCreate(final SQLiteDatabase theDatabase) {
        createTables(theDatabase);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase theDatabase, final int theOldVersion, final int theNewVersion) {
        final Map<Integer, MigrationTask> tasks = dbInfo.getMigrationTasks();
        for (int version = theOldVersion + 1; version <= theNewVersion; version++) {
            final MigrationTask task = tasks == null ? null : tasks.get(version);
            if (task != null) {
                task.migrate(theDatabase);
            }
        }
        createTables(theDatabase);
    }

    private void createTables(final SQLiteDatabase theDatabase) {
        for (String query : dbInfo.getTableCreationQueries()) {
            theDatabase.execSQL(query);
        }
    }

    private SQLiteDatabase database() {
        return getWritableDatabase();
    }

    @Override
    public ILAPIDBFacade open() {
        database();
        return this;
    }

    @Override
    public Cursor query(final String theSql, final String[] theArgs) {
        return database().rawQuery(theSql, theArgs);
    }

    @Override
    public Cursor getAllRecords(final String theTable, final String[] theColumns, final String theWhere) {
        return getAllRecords(theTable, theColumns, theWhere, null);
    }

    @Override
    public Cursor getAllRecords(final String theTable, final String[] theColumns, final String theWhere,
                                final String[] theArgs) {
        return database().query(theTable, theColumns, theWhere, theArgs, null, null, null);
    }

    @Override
    public long save(final String theTable, final ContentValues theValues) {
        return database().insert(theTable, null, theValues);
    }

    @Override
    public int update(final String theTable, final String theWhere, final ContentValues theValues) {
        return update(theTable, theWhere, null, theValues);
    }

    @Override
    public int update(final String theTable, final String theWhere, final String[] theArgs,
                      final ContentValues theValues) {
        return database().update(theTable, theValues, theWhere, theArgs);
    }

    @Override
    public int delete(final String theTable, final String theWhere) {
        return delete(theTable, theWhere, null);
    }

    @Override
    public int delete(final String theTable, final String theWhere, final String[] theArgs) {
        return database().delete(theTable, theWhere, theArgs);
    }

    @Override
    public boolean containsRecord(final String theTable, final String theWhere, final String[] theColumns) {
        final Cursor cursor = database().query(theTable, theColumns, theWhere, null, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getQuery(final int theResId) {
        return context.getString(theResId);
    }

    @Override
    public void beginTransactions() {
        database().beginTransaction();
    }

    @Override
    public void setTransactionSuccesfull() {
        database().setTransactionSuccessful();
    }

    @Override
    public void endTransactions() {
        database().endTransaction();
    }
}
