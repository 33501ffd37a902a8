/*
 * Row model for one cached friend from the phone book, Facebook or Twitter, mapped to and from the
 * friends table by getContentValues and initialize. Booleans are stored as integers, and
 * contactType is stored as its ContactType key. The contactData list is not part of the row:
 * ContactsProxy.savePhoneContacts fills it, getContactData(type) filters it, and initialize leaves
 * it untouched.
 */
package com.briredor.model.contacts;

import android.content.ContentValues;
import android.database.Cursor;

import com.ls.database.AbstractEntity;

import java.util.ArrayList;
import java.util.List;

public class FriendVO extends AbstractEntity<Long> {

    private Long id;
    private String displayName;
    private String avatarUrl;
    private boolean isInvited;
    /**
     * ContactsProxy treats values above 0 as followable, and 0, the default, as someone to invite.
     */
    private int ssId;
    /**
     * Holds the Twitter screen name for Twitter friends and the Facebook object for Facebook
     * friends, as set by FriendsFactory.
     */
    private String inviteParam1;
    /**
     * Only Facebook friends fill this, with the Facebook name.
     */
    private String inviteParam2;
    private boolean isFollowing;
    private String phoneBookPermanentId;
    private List<ContactDataVO> contactData;
    private ContactType contactType;

    @Override
    public Long getId() {
        return id;
    }

    public void setPhoneBookPermanentId(String phoneBookPermanentId) {
        this.phoneBookPermanentId = phoneBookPermanentId;
    }

    public String getPhoneBookPermanentId() {
        return phoneBookPermanentId;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public void setInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    public int getSsId() {
        return ssId;
    }

    public void setSsId(int ssId) {
        this.ssId = ssId;
    }

    public String getInviteParam1() {
        return inviteParam1;
    }

    public void setInviteParam1(String twitterScreenName) {
        this.inviteParam1 = twitterScreenName;
    }

    public String getInviteParam2() {
        return inviteParam2;
    }

    public void setInviteParam2(String facebookUserName) {
        this.inviteParam2 = facebookUserName;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("phone_book_permanent_id", phoneBookPermanentId);
        values.put("avatar_url", avatarUrl);
        values.put("display_name", displayName);
        values.put("invite_param1", inviteParam1);
        values.put("invite_param2", inviteParam2);
        values.put("is_following", getInt(isFollowing));
        values.put("is_invited", getInt(isInvited));
        values.put("ss_id", ssId);
        values.put("contact_type", contactType.getKey());
        return values;
    }

    @Override
    public void initialize(Cursor theCursor) {
        int idIndex = theCursor.getColumnIndex("id");
        int permanentIdIndex = theCursor.getColumnIndex("phone_book_permanent_id");
        int displayNameIndex = theCursor.getColumnIndex("display_name");
        int avatarUrlIndex = theCursor.getColumnIndex("avatar_url");
        int isInvitedIndex = theCursor.getColumnIndex("is_invited");
        int ssIdIndex = theCursor.getColumnIndex("ss_id");
        int inviteParam1Index = theCursor.getColumnIndex("invite_param1");
        int inviteParam2Index = theCursor.getColumnIndex("invite_param2");
        int isFollowingIndex = theCursor.getColumnIndex("is_following");
        int contactTypeIndex = theCursor.getColumnIndex("contact_type");

        id = theCursor.getLong(idIndex);
        phoneBookPermanentId = theCursor.getString(permanentIdIndex);
        displayName = theCursor.getString(displayNameIndex);
        avatarUrl = theCursor.getString(avatarUrlIndex);
        isInvited = getBoolean(theCursor.getInt(isInvitedIndex));
        ssId = theCursor.getInt(ssIdIndex);
        inviteParam1 = theCursor.getString(inviteParam1Index);
        inviteParam2 = theCursor.getString(inviteParam2Index);
        isFollowing = getBoolean(theCursor.getInt(isFollowingIndex));
        contactType = ContactType.valueOf(theCursor.getInt(contactTypeIndex));
    }

    public ContactType getContactType() {
        return contactType;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType;
    }

    public List<ContactDataVO> getContactData() {
        return contactData;
    }

    public void setContactData(List<ContactDataVO> contactData) {
        this.contactData = contactData;
    }

    /**
     * Always returns a new list, empty when no contact data is attached, holding the data strings
     * whose type equals the given one, in list order. Example: rows EMAIL a, PHONE b, EMAIL c with
     * type EMAIL give [a, c]. type must not be null, since equals is called on it.
     */
    public List<String> getContactData(ContactDataType type) {
        List<String> emailsList;
        if (contactData == null) {
            emailsList = new ArrayList<String>();
        } else {
            emailsList = new ArrayList<String>();
            int size = contactData.size();
            for (int i = 0; i < size; i++) {
                ContactDataVO data = contactData.get(i);
                if (type.equals(data.getType())) {
                    emailsList.add(data.getData());
                }
            }
        }
        return emailsList;
    }
}
