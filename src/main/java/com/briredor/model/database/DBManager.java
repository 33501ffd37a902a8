/*
 * clearDB has an empty body, so calling it changes nothing.
 */
package com.briredor.model.database;

public class DBManager {

	public static void clearDB() {
	}

}
