/*
 * Static entry points that move contacts between NetworkContact objects and the local friends and
 * contact-data tables. Save methods convert contacts to FriendVO rows through FriendsFactory, then
 * hand the whole list to FriendsDao in one call. For phone contacts they also attach email and
 * phone rows built by ContactDataFactory. Read methods load cached FriendVO rows by ContactType
 * and rebuild NetworkContact objects whose type comes from ssId, isFollowing and isInvited. Every
 * method creates its own DAO, so no state is kept between calls, and the constructor only
 * registers the proxy under NAME.
 */
package com.briredor.model.contacts;

import com.ls.model.Proxy;
import com.briredor.model.database.ContactDataDao;
import com.briredor.model.database.FriendsDao;
import com.briredor.model.profile.Profile;
import com.briredor.signup.contact.Contact;
import com.briredor.signup.contact.NetworkContact;
import com.briredor.signup.contact.PhoneContact;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ContactsProxy extends Proxy {

    public static final String NAME = "contacts.proxy";
    private static final String TAG = ContactsProxy.class.getSimpleName();

    public ContactsProxy() {
        super(NAME);
    }

    public static List<FriendVO> getCachedFriends(ContactType theType) {
        FriendsDao dao = new FriendsDao();
        return dao.getAllFriendsSafe(theType);
    }

    public static void saveFriends(List<FriendVO> theList) {
        FriendsDao dao = new FriendsDao();
        dao.saveDataSafe(theList);
    }

    /**
     * Every element must actually be a PhoneContact, or the cast throws ClassCastException. The
     * cast's static type is also what makes FriendsFactory.create pick the phone overload, which
     * sets ContactType.PHONE. Each friend gets the values from getEmailSH1 and getPhoneNumbers as
     * contact data, all with parent id 0 at this point.
     */
    public static void savePhoneContacts(List<NetworkContact> phoneContacts) {
        if(phoneContacts == null)
            throw new IllegalArgumentException("Phone contacts list can't be null");
        List<FriendVO> listFriends = new ArrayList<FriendVO>();
        int size = phoneContacts.size();
        for(int i = 0; i < size; i++) {
            PhoneContact contact = (PhoneContact) phoneContacts.get(i);
            FriendVO friend = FriendsFactory.create(contact);
            List<ContactDataVO> contactData = ContactDataFactory.createDataList(contact.getEmailSH1(), contact.getPhoneNumbers(), 0);

            friend.setContactData(contactData);
            listFriends.add(friend);
        }
        FriendsDao dao = new FriendsDao();
        dao.saveDataSafe(listFriends);
    }

    /**
     * Twitter friends are stored without contact-data rows. The list may be empty but not null.
     */
    public static void saveTwitterContacts(List<NetworkContact> twitterContacts) {
        if(twitterContacts == null)
            throw new IllegalArgumentException("Twitter contacts list can't be null");
        List<FriendVO> listFriends = new ArrayList<FriendVO>();
        int size = twitterContacts.size();
        for(int i = 0; i < size; i++) {
            NetworkContact contact = twitterContacts.get(i);
            FriendVO friend = FriendsFactory.create(contact);
            friend.setContactType(ContactType.TWITTER);
            listFriends.add(friend);
        }
        FriendsDao dao = new FriendsDao();
        dao.saveDataSafe(listFriends);
    }

    /**
     * Friends are deleted only for theType. deleteAllSafe takes no type argument, so the
     * contact-data removal is not narrowed to theType.
     */
    public static void deleteContactsAndContactsData(ContactType theType) {
        FriendsDao dao = new FriendsDao();
        dao.deleteContacts(theType);

        ContactDataDao contactData = new ContactDataDao();
        contactData.deleteAllSafe();
    }

    public static void deleteContacts(ContactType theType) {
        FriendsDao dao = new FriendsDao();
        dao.deleteContacts(theType);
    }

    /**
     * Widens the int id to long for FriendsDao.updateInvited. No row count is passed back to the
     * caller.
     */
    public static void changeInvited(int userId) {
        FriendsDao dao = new FriendsDao();
        dao.updateInvited((long) userId);
    }

    /**
     * The affected-row count from updateFollowing is only logged, so the caller cannot tell
     * whether any friend matched userId.
     */
    public static void changeFollowing(int userId, boolean isFollowing) {
        Log.e(TAG, "userId : " + userId);
        Log.e(TAG, "isFollowing : " + isFollowing);
        FriendsDao dao = new FriendsDao();
        int rowsAffected = dao.updateFollowing((long) userId, isFollowing);
        Log.e(TAG, "rowsAffected : " + rowsAffected);
    }

    /**
     * Unlike the Facebook and Twitter readers, this method leaves the conversion to NetworkContact
     * to FriendsDao.
     */
    public static List<NetworkContact> getPhoneContacts() {
        FriendsDao dao = new FriendsDao();
        return dao.getAllPhoneContactsSafe(ContactType.PHONE);
    }

    /**
     * Rebuilds Facebook contacts from cached rows, using the friend's local row id as the contact
     * id. ssId and the flags pick the type. Example: ssId 42 with isFollowing true gives
     * FOLLOWING, and with false gives FOLLOW. ssId 0 gives INVITED if isInvited is set, otherwise
     * INVITE.
     */
    public static List<NetworkContact> getFacebookContacts() {
        List<NetworkContact> result = new ArrayList<NetworkContact>();
        List<FriendVO> friendsList = getCachedFriends(ContactType.FACEBOOK);
        int size = friendsList.size();
        for (int i = 0; i < size; i++) {
            FriendVO friend = friendsList.get(i);
            // INVITE is only the starting type, because the branch below always sets it again.
            NetworkContact contact = new NetworkContact(String.valueOf(friend.getId()), friend.getDisplayName(), friend.getAvatarUrl(), Contact.TYPE.INVITE, true);
            // FriendsFactory stores the Facebook object in param 1 and the Facebook name in param 2
            contact.setFacebookName(friend.getInviteParam2());
            contact.setFacebookObject(friend.getInviteParam1());
            contact.setUserId(friend.getSsId());
            contact.setFacebookUserName(friend.getDisplayName());
            // A positive ssId is what makes a friend followable rather than invitable, so a
            // Profile carrying that id is attached.
            if (friend.getSsId() > 0) {
                Profile profile = new Profile();
                profile.setId(friend.getSsId());

                contact.setProfile(profile);

                if (friend.isFollowing())
                    contact.setType(Contact.TYPE.FOLLOWING);
                else
                    contact.setType(Contact.TYPE.FOLLOW);
            } else {
                if (friend.isInvited()) {
                    contact.setType(Contact.TYPE.INVITED);
                    contact.setInvited(true);
                } else {
                    contact.setType(Contact.TYPE.INVITE);
                }
            }
            result.add(contact);
        }

        return result;
    }

    /**
     * Uses the same type mapping as getFacebookContacts. Here inviteParam1 is read back as the
     * Twitter screen name, and the attached Profile also carries isFollowing.
     */
    public static List<NetworkContact> getTwitterContacts() {
        List<NetworkContact> result = new ArrayList<NetworkContact>();
        List<FriendVO> friendsList = getCachedFriends(ContactType.TWITTER);
        int size = friendsList.size();
        for (int i = 0; i < size; i++) {
            FriendVO friend = friendsList.get(i);
            NetworkContact contact = new NetworkContact(String.valueOf(friend.getId()), friend.getDisplayName(), friend.getAvatarUrl(), Contact.TYPE.INVITE, true);
            contact.setTwitterScreenName(friend.getInviteParam1());
            contact.setUserId(friend.getSsId());
            contact.setFacebookUserName(friend.getDisplayName());
            if (friend.getSsId() > 0) {
                Profile profile = new Profile();
                profile.setId(friend.getSsId());
                profile.setIsFollowing(friend.isFollowing());
                contact.setProfile(profile);
                if (friend.isFollowing())
                    contact.setType(Contact.TYPE.FOLLOWING);
                else
                    contact.setType(Contact.TYPE.FOLLOW);
            } else {
                if (friend.isInvited()) {
                    contact.setType(Contact.TYPE.INVITED);
                    contact.setInvited(true);
                } else {
                    contact.setType(Contact.TYPE.INVITE);
                    contact.setInvited(false);
                }
            }
            result.add(contact);
        }

        return result;
    }

    /**
     * Returns only the string values of one type of a user's contact data, in the order the DAO
     * returns them. An empty DAO result gives an empty list.
     */
    public static List<String> getDataByType(Long theId, ContactDataType theType) {
        ContactDataDao dao = new ContactDataDao();
        List<ContactDataVO> dataList = dao.getContactDataByUserIdSafe(theId, theType);
        List<String> result = new ArrayList<String>();
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            ContactDataVO data = dataList.get(i);
            result.add(data.getData());
        }
        return result;
    }
}
