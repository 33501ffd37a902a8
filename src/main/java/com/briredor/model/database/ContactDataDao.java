/*
 * Reads ContactDataVO rows from the "contact_data" table of coupons.db, keyed on "id". Lookups by
 * user id load their SQL from string resources through the facade. They bind the id, and
 * optionally a contact type key, as string arguments.
 */
package com.briredor.model.database;

import com.ls.database.AbstractEntityDAO;
import com.ls.database.ILAPIDBFacade;
import com.briredor.model.contacts.ContactDataType;
import com.briredor.model.contacts.ContactDataVO;
import com.briredor.snipsnapapp.R;

import java.util.List;

public class ContactDataDao extends AbstractEntityDAO<ContactDataVO, Long>{

	@Override
	protected String getDatabaseName() {
		return "coupons.db";
	}

	@Override
	protected ContactDataVO newInstance() {
		return new ContactDataVO();
	}

	@Override
	protected String[] getKeyColumns() {
		return new String[]{"id"};
	}

	@Override
	protected String getSearchCondition() {
		return "id = ?";
	}

	@Override
	protected String[] getSearchConditionArguments(Long theId) {
		return new String[]{theId.toString()};
	}

	@Override
	protected String getTableName() {
		return "contact_data";
	}

	public List<ContactDataVO> getContactDataByUserIdSafe(Long theId) {
		ILAPIDBFacade mFacade = getFacade();
		String query = mFacade.getQuery(R.string.get_contact_data_by_user_id);
		// Runs through getDataBySqlQuerySafe; getContactDataByUserId below uses the same query
		// text with getDataBySqlQuery.
		return getDataBySqlQuerySafe(query, new String[]{String.valueOf(theId)});
	}

	public List<ContactDataVO> getContactDataByUserId(Long theId) {
		ILAPIDBFacade mFacade = getFacade();
		String query = mFacade.getQuery(R.string.get_contact_data_by_user_id);
		return this.getDataBySqlQuery(query, new String[]{String.valueOf(theId)});
	}

	public List<ContactDataVO> getContactDataByUserIdSafe(Long theId, ContactDataType theType) {
		ILAPIDBFacade mFacade = getFacade();
		String query = mFacade.getQuery(R.string.get_contact_data_by_user_id_and_type);
		// The type is bound by its key after the user id, so the resource query must list its
		// placeholders in that order.
		return getDataBySqlQuerySafe(query, new String[]{String.valueOf(theId), String.valueOf(theType.getKey())});
	}
}
