package com.ls.database;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one facade per registered database name. The DAOs find theirs by getDatabaseName().
 */
public final class LAPIDBRegister {

    private static LAPIDBRegister instance;

    private final Map<String, LAPIDBFacade> facades = new HashMap<String, LAPIDBFacade>();

    private LAPIDBRegister() {
    }

    public static synchronized LAPIDBRegister getInstance() {
        if (instance == null) {
            instance = new LAPIDBRegister();
        }
        return instance;
    }

    /**
     * Registering a name again replaces the earlier facade and closes it, so a database file that
     * was deleted meanwhile is created anew on the next open.
     */
    public synchronized void register(final Context theContext, final DBInfo theInfo) {
        final LAPIDBFacade old = facades.put(theInfo.getDatabaseName(),
                new LAPIDBFacade(theContext.getApplicationContext(), theInfo));
        if (old != null) {
            old.close();
        }
    }

    /**
     * @throws IllegalStateException when no database of that name was registered
     */
    public synchronized ILAPIDBFacade getFacade(final String theDatabaseName) {
        final ILAPIDBFacade facade = facades.get(theDatabaseName);
        if (facade == null) {
            throw new IllegalStateException("Database " + theDatabaseName + " is not registered");
        }
        return facade;
    }
}
