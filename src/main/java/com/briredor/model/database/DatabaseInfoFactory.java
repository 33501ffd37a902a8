/*
 * Builds an anonymous DBInfo for coupons.db with its own version constant of 1, separate from the
 * 8 in CouponsDB. The DBInfo has no table-creation queries and no migration map.
 */
package com.briredor.model.database;

import android.content.Context;

import com.ls.database.DBInfo;
import com.ls.database.MigrationTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseInfoFactory {

	private static final String DATABASE_NAME = "coupons.db";
	private static final int DATABASE_VERSION = 1;

	public static DBInfo create(Context theContext) {

		DBInfo result = new DBInfo() {
			@Override
			public List<String> getTableCreationQueries() {
				// Returns a new empty list on each call, so the DBInfo defines no tables itself.
				final List<String> queryList = new ArrayList<String>();
				return queryList;
			}

			@Override
			public int getDatabaseVersion() {
				return DATABASE_VERSION;
			}

			@Override
			public String getDatabaseName() {
				return DATABASE_NAME;
			}

			@Override
			public Map<Integer, MigrationTask> getMigrationTasks() {
				// Returns null rather than an empty map.
				return null;
			}
		};

		return result;
	}

}
