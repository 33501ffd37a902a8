/*
 * Reads and writes the profile table through AbstractEntityDAO, keyed by the id column. It adds
 * lookups of the stored username and pass by id, and of a whole profile by username. delete
 * empties the table.
 */
package com.briredor.model.database;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ls.database.AbstractEntityDAO;
import com.ls.database.ILAPIDBFacade;
import com.briredor.model.profile.Credentials;
import com.briredor.model.profile.Profile;

/**
 * DAO for Profile table
 */
public class ProfileDao extends AbstractEntityDAO<Profile, Long> {
    @Override
    protected String getSearchCondition() {
        String qw = Tables.Profile.COLUMN_ID + " = ?" ;
        return qw;
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {
        String[] args = {theId.toString()};
        return args;
    }

    @Override
    protected String getTableName() {
        return Tables.Profile.TABLE_NAME;
    }

    @Override
    protected String getDatabaseName() {
        return "coupons.db";
    }

    @Override
    protected Profile newInstance() {
        return new Profile();
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[] {Tables.Profile.COLUMN_ID};
    }


    /**
     * A negative id throws IllegalArgumentException. When no row matches, it returns a Credentials
     * object with nothing set, never null.
     */
    public Credentials getCredentials(long userId) throws IllegalArgumentException{
        if(userId < 0) throw new IllegalArgumentException("userId can't be less then 0");
        Credentials returnC = new Credentials();
        ILAPIDBFacade db = this.getFacade();
        db.open();
        String whereClause = Tables.Profile.COLUMN_ID + " = " + userId;
        String[] columns = new String[]{Tables.Profile.COLUMN_USERNAME, Tables.Profile.COLUMN_PASS};
        Cursor cursor = db.getAllRecords(Tables.Profile.TABLE_NAME, columns, whereClause);
        // Only the first matching row is read.
        if (cursor != null && cursor.moveToFirst()) {
            int indexUsername = cursor.getColumnIndex(Tables.Profile.COLUMN_USERNAME);
            String username = cursor.getString(indexUsername);

            int indexPass = cursor.getColumnIndex(Tables.Profile.COLUMN_PASS);
            String pass = cursor.getString(indexPass);

            returnC.setUsername(username);
            returnC.setPass(pass);
        }
        if (cursor != null) {
            cursor.close();
        }
        return returnC;
    }

    /**
     * A null username throws IllegalArgumentException. When no row matches, it returns an empty
     * Profile rather than null.
     */
    public Profile getProfileByUsername(String username) throws IllegalArgumentException{
        if(username == null) throw new IllegalArgumentException("username can't be null");
        Profile p = new Profile();
        ILAPIDBFacade db = this.getFacade();
        db.open();
        // sqlEscapeString quotes the value and doubles inner quotes, so O'Neil becomes 'O''Neil'
        // in the clause.
        String whereClause = Tables.Profile.COLUMN_USERNAME + " = " + DatabaseUtils.sqlEscapeString(username);
        Cursor cursor = db.getAllRecords(Tables.Profile.TABLE_NAME, null, whereClause);
        if(cursor != null && cursor.moveToFirst()) {
            p.initialize(cursor);
        }
        if(cursor != null)
            cursor.close();
        return p;
    }

    /**
     * Removes all profile rows through deleteAllSafe.
     */
    public void delete() {
        deleteAllSafe();
    }
}
