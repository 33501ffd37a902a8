package com.ls.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema step, run inside the upgrade transaction of the database.
 */
public interface MigrationTask {

    void migrate(SQLiteDatabase theDatabase);
}
