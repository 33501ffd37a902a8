/*
 * Stores friend rows in the friends table of coupons.db through the AbstractEntityDAO base, and
 * stores each friend's contact-data rows through ContactDataDao. A batch save writes every friend
 * inside one facade transaction, then writes that friend's contact data with the friend's saved id
 * as the parent. Both readers filter rows by the ContactType key. One returns FriendVO objects
 * with their contact data loaded. The other turns each row into a PhoneContact with an invite or
 * follow state. Other methods set the invited or following flag by id, or delete every row of one
 * contact type.
 */
package com.briredor.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.ls.database.AbstractEntityDAO;
import com.ls.database.ILAPIDBFacade;
import com.briredor.model.contacts.ContactDataType;
import com.briredor.model.contacts.ContactDataVO;
import com.briredor.model.contacts.ContactType;
import com.briredor.model.contacts.FriendVO;
import com.briredor.model.profile.Profile;
import com.briredor.signup.contact.Contact;
import com.briredor.signup.contact.NetworkContact;
import com.briredor.signup.contact.PhoneContact;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Manager for friends table
 */
public class FriendsDao extends AbstractEntityDAO<FriendVO, Long> {
    /**
     * Log tag used by deleteContacts.
     */
    private static final String TAG = FriendsDao.class.getSimpleName();

    /**
     * Matches one row by id; the single placeholder is bound by getSearchConditionArguments.
     */
    @Override
    protected String getSearchCondition() {
        String qw = Tables.Friends.COLUMN_ID + " = ?";
        return qw;
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {
        // An id of 42 becomes {"42"}. A null id throws NullPointerException from toString.
        String[] args = {
                theId.toString()
        };
        return args;
    }

    @Override
    protected String getTableName() {
        return Tables.Friends.TABLE_NAME;
    }

    @Override
    protected String getDatabaseName() {
        // The same database name is returned by ProfileDao and StoreDao, so all three work on one
        // database.
        return "coupons.db";
    }

    @Override
    protected FriendVO newInstance() {
        return new FriendVO();
    }


    @Override
    protected String[] getKeyColumns() {

        return new String[]{Tables.Friends.COLUMN_ID};
    }

    @Override
    public void saveDataSafe(List<FriendVO> listFriends) {
        // Opens the facade and starts a transaction before the loop. If any save throws,
        // setTransactionSuccesfull is skipped, but endTransactions still runs in the finally
        // block.
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            facade.beginTransactions();
            FriendVO friendVO = null;
            long id;
            for (int i = 0, size = listFriends.size(); i < size; i++) {
                friendVO = listFriends.get(i);
                // saveData returns the row id. It is narrowed to int before it is used as the
                // parent id.
                id = saveData(friendVO);
                // Runs after the friend is saved, because the contact data needs the friend's id
                // as its parent.
                saveContactsData(friendVO.getContactData(), (int) id);
            }
            facade.setTransactionSuccesfull();
        } finally {
            facade.endTransactions();
        }
    }

    /**
     * A null list is skipped. Each item is changed in place by setParentId, then saved or updated
     * one by one through a fresh ContactDataDao.
     */
    private void saveContactsData(List<ContactDataVO> dataList, int parentId) {
        if (dataList != null) {
            ContactDataDao dao = new ContactDataDao();
            ContactDataVO vO;
            for (int i = 0, size = dataList.size(); i < size; i++) {
                vO = dataList.get(i);
                vO.setParentId(parentId);
                dao.saveOrUpdateSafe(vO);
            }
        }
    }

    /**
     * Only sets is_invited to 1; nothing here clears it. The id is concatenated into the clause,
     * so a null id gives "id = null", which matches no row.
     */
    public void updateInvited(Long theId) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String whereClause = Tables.Friends.COLUMN_ID + " = " + theId;
        ContentValues cv = new ContentValues();
        cv.put(Tables.Friends.COLUMN_IS_INVITED, 1);
        facade.update(Tables.Friends.TABLE_NAME, whereClause, cv);

    }

    /**
     * Writes 1 or 0 into is_following and returns the value reported by facade.update.
     */
    public int updateFollowing(Long theId, boolean isFollow) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        String whereClause = Tables.Friends.COLUMN_ID + " = " + theId;
        ContentValues cv = new ContentValues();
        cv.put(Tables.Friends.COLUMN_IS_FOLLOWING, isFollow ? 1 : 0);
        return facade.update(Tables.Friends.TABLE_NAME, whereClause, cv);
    }

    /**
     * Issues one extra contact-data query per friend row. On SQLiteDiskIOException the error is
     * logged and the friends read so far are returned. The cursor is closed in finally in every
     * case.
     */
    public List<FriendVO> getAllFriendsSafe(ContactType theType) {
        ContactDataDao dataDao = new ContactDataDao();
        List<FriendVO> result = new LinkedList<FriendVO>();
        final String conditionName = Tables.Friends.COLUMN_CONTACT_TYPE + " = ?";
        Cursor cursor = null;
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            // The ContactType key is bound as a string argument to the contact_type placeholder.
            cursor = facade.getAllRecords(getTableName(), null, conditionName, new String[]{String.valueOf(theType.getKey())});
            boolean hasData = cursor.moveToFirst();
            FriendVO obj;
            List<ContactDataVO> listCData;
            while (hasData) {
                obj = newInstance();
                obj.initialize(cursor);
                listCData = dataDao.getContactDataByUserIdSafe(obj.getId());
                obj.setContactData(listCData);
                result.add(obj);
                hasData = cursor.moveToNext();
            }
        } catch (SQLiteDiskIOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Uses the same contact-type filter as getAllFriendsSafe but skips the per-friend contact-data
     * query. Each row goes through convertPhoneContacts. A disk I/O error returns the partial
     * list.
     */
    public List<NetworkContact> getAllPhoneContactsSafe(ContactType theType) {
        List<NetworkContact> result = new ArrayList<>();
        final String conditionName = Tables.Friends.COLUMN_CONTACT_TYPE + " = ?";
        Cursor cursor = null;
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            cursor = facade.getAllRecords(getTableName(), null, conditionName,
                    new String[]{String.valueOf(theType.getKey())});
            boolean hasData = cursor.moveToFirst();
            FriendVO obj;
            PhoneContact phoneCont;
            while (hasData) {
                obj = newInstance();
                obj.initialize(cursor);
                phoneCont = convertPhoneContacts(obj);
                result.add(phoneCont);
                hasData = cursor.moveToNext();
            }
        } catch (SQLiteDiskIOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Starts every contact as INVITE with its email data. An invited friend becomes INVITED and
     * ignores ss_id. Otherwise a positive ss_id gives FOLLOWING or FOLLOW plus a Profile. For
     * example, not invited with ss_id 7 and following true gives FOLLOWING and a profile with id
     * 7.
     */
    private PhoneContact convertPhoneContacts(FriendVO thePh) {
        // The avatar URL becomes a Uri only when it is non-null and ss_id is 0 or less. With a
        // positive ss_id the URL goes into mPhoto and the Profile instead.
        Uri avatarUri = thePh.getAvatarUrl() != null && thePh.getSsId() <= 0 ? Uri.parse(thePh.getAvatarUrl()) : null;
        PhoneContact contact = new PhoneContact(thePh.getId().longValue(),
                thePh.getDisplayName(),
                avatarUri,
                Contact.TYPE.INVITE,
                thePh.getContactData(ContactDataType.EMAIL), true);
        contact.setPhoneNumbers(thePh.getContactData(ContactDataType.PHONE));

        if (thePh.isInvited()) {
            contact.setType(Contact.TYPE.INVITED);
            contact.setInvited(true);
        } else if (thePh.getSsId() > 0) {
            contact.setmPhoto(thePh.getAvatarUrl());
            if (thePh.isFollowing()) {
                contact.setType(Contact.TYPE.FOLLOWING);
            } else {
                contact.setType(Contact.TYPE.FOLLOW);
            }
            Profile profile = new Profile();
            profile.setId(thePh.getSsId());
            profile.setAvatar_image_url(thePh.getAvatarUrl());
            profile.setIsFollowing(thePh.isFollowing());
            contact.setProfile(profile);
        }
        // The friend's row id is narrowed to int for the user id.
        contact.setUserId(thePh.getId().intValue());
        return contact;
    }

    /**
     * Removes every friends row whose contact_type equals the key and logs the count at error
     * level. A disk I/O error is logged and swallowed.
     */
    public void deleteContacts(ContactType theType) {
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            String whereClause = Tables.Friends.COLUMN_CONTACT_TYPE + " = " + theType.getKey();
            int deleted = facade.delete(getTableName(), whereClause);
            Log.e(TAG, "deleted phone contacts : " + deleted);
        } catch (SQLiteDiskIOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
