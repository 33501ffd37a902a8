package com.ls.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a DBInfo whose table creation statements are string resources.
 */
public final class DBInfoFactory {

    private DBInfoFactory() {
    }

    /**
     * The statements are read from the resources at once; the database itself is not opened.
     */
    public static DBInfo create(final Context theContext, final List<Integer> theQueryIds, final int theVersion,
                                final String theName) {
        final List<String> queries = new ArrayList<String>();
        for (Integer queryId : theQueryIds) {
            queries.add(theContext.getString(queryId));
        }
        final Map<Integer, MigrationTask> migrationTasks = new HashMap<Integer, MigrationTask>();

        return new DBInfo() {
            @Override
            public List<String> getTableCreationQueries() {
                return queries;
            }

            @Override
            public int getDatabaseVersion() {
                return theVersion;
            }

            @Override
            public String getDatabaseName() {
                return theName;
            }

            @Override
            public Map<Integer, MigrationTask> getMigrationTasks() {
                return migrationTasks;
            }
        };
    }
}
