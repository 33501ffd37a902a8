/*
 * Holds one email or phone value belonging to a contact, and converts it to and from a database
 * row with the columns id, data, parent_id and type. Rows are built by ContactDataFactory and read
 * back as plain strings through ContactsProxy.getDataByType.
 */
package com.briredor.model.contacts;

import android.content.ContentValues;
import android.database.Cursor;

import com.ls.database.AbstractEntity;

public class ContactDataVO extends AbstractEntity<Long> {

    /**
     * Starts at -1 until initialize copies the stored id. getContentValues leaves id out of the
     * values it writes.
     */
    private Long id = -1l;
    private String data;
    private ContactDataType type;
    private int parentId;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ContactDataType getType() {
        return type;
    }

    public void setType(ContactDataType type) {
        this.type = type;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("parent_id", parentId);
        values.put("type", type.getKey());
        return values;
    }

    @Override
    public void initialize(Cursor theCursor) {
        int idColumnIndex = theCursor.getColumnIndex("id");
        int dataColumnIndex = theCursor.getColumnIndex("data");
        int parentIdColumnIndex = theCursor.getColumnIndex("parent_id");
        int typeColumnIndex = theCursor.getColumnIndex("type");

        this.id = theCursor.getLong(idColumnIndex);
        this.data = theCursor.getString(dataColumnIndex);
        this.parentId = theCursor.getInt(parentIdColumnIndex);
        this.type = ContactDataType.valueOf(theCursor.getInt(typeColumnIndex));
    }
}
