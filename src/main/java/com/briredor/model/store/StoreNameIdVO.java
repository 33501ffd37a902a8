/*
 * A read-only entity that holds only a store id and name taken from a cursor row; getContentValues
 * throws, so this entity cannot be saved.
 */
package com.briredor.model.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.ls.database.AbstractEntity;

public final class StoreNameIdVO extends AbstractEntity<Long>{

	private String name;

	@Override
	public ContentValues getContentValues() {
		throw new UnsupportedOperationException("This entity is not intended to be saved");
	}

	@Override
	public void initialize(Cursor theCursor) {
		// Both columns must be present; a missing one gives index -1, and the getter then fails.
		int indexId = theCursor.getColumnIndex("id");
		int indexName = theCursor.getColumnIndex("name");
		this.id = theCursor.getLong(indexId);
		this.name = theCursor.getString(indexName);
	}

	public String getName() {
		return name;
	}

}
