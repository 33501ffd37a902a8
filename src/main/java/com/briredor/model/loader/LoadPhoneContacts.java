/*
 * Reads the device phone book into PhoneContact objects and reports them through onContactsLoaded.
 * It then enriches and stores them before calling onResult. run walks the phone rows and, for each
 * contact not yet collected, queries its numbers and valid emails, keeping it only if it has one
 * or the other. checkFriendsOnSS sends the email lists to the server and updates matching
 * contacts. Invite flags and database ids are then copied from stored phone friends, and the
 * stored phone contacts are replaced. A cancelled run never reaches onResult.
 */
package com.briredor.model.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.FriendsMap;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.contacts.ContactType;
import com.briredor.model.contacts.ContactsProxy;
import com.briredor.model.contacts.FriendVO;
import com.briredor.model.database.FriendsDao;
import com.briredor.model.profile.Profile;
import com.briredor.signup.contact.Contact;
import com.briredor.signup.contact.NetworkContact;
import com.briredor.signup.contact.PhoneContact;
import com.briredor.utils.Log;
import com.briredor.utils.SHAUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class LoadPhoneContacts extends Task<List<NetworkContact>> {

    private static final String TAG = LoadPhoneContacts.class.getSimpleName();
    private final Context mContext;
    /**
     * Filled by run and also read by the checkFriendsOnSS listener, which updates these same
     * PhoneContact objects in place.
     */
    private List<NetworkContact> phoneContacts;

    public LoadPhoneContacts(Context context) {
        mContext = context;
        phoneContacts = new ArrayList<>();
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        ContentResolver contentResolver = mContext.getContentResolver();

        // The Phone table holds one row per number, so a contact with two numbers appears twice.
        // The contains check below skips the repeat only as far as PhoneContact equality treats
        // the two as equal.
        Cursor cursorContacts = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);
        // A null cursor ends run before anything else, so neither onContactsLoaded nor onResult
        // fires.
        if (cursorContacts == null) {
            return;
        }

        // Receives one email list for each contact whose email query returned a cursor. This
        // includes empty lists and contacts later dropped for having no data. The whole list is
        // the request body for checkFriendsOnSS.
        List<List<String>> contactEmails = new ArrayList<>();

        try {
        if (!isCancelled()) {
            while (cursorContacts.moveToNext()) {
                if (isCancelled()) {
                    return;
                }

                String name = cursorContacts.getString(cursorContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                String contactPermanentId = cursorContacts.getString(cursorContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                long contactId = cursorContacts.getLong(cursorContacts.getColumnIndex(ContactsContract.Contacts.Photo.CONTACT_ID));
                int photoId = cursorContacts.getInt(cursorContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                Uri photoUri = ContactsContract.Contacts.CONTENT_URI;
                photoUri = ContentUris.withAppendedId(photoUri, contactId);
                photoUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                List<String> userEmails = new ArrayList<>();
                List<String> userPhones = new ArrayList<>();

                // getInt returns 0 when PHOTO_ID is null, meaning there is no photo, so the URI
                // built above is discarded.
                if (photoId == 0) {
                    photoUri = null;
                }
                PhoneContact contact = new PhoneContact(contactId, name, photoUri, Contact.TYPE.INVITE, userEmails, true);
                contact.setPhoneBookPermanentId(contactPermanentId);
                contact.setPhoneNumbers(userPhones);

                if (!phoneContacts.contains(contact)) {
                    if (!isCancelled()) {
                        contact.setPhoneNumbers(this.fillPhoneNumbers(contactId));
                        if (!isCancelled()) {
                            contact.setEmailSH1(this.fillEmails(contactId, contactEmails));
                            if (!isCancelled()) {
                                // A contact with neither a number nor a valid email is not kept,
                                // though its empty email list was already added to contactEmails.
                                if (!contact.getPhoneNumbers().isEmpty()
                                        || !contact.getEmailSH1().isEmpty()) {
                                    phoneContacts.add(contact);
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
            Log.v(TAG, "Loaded " + phoneContacts.size() + " contacts in " +
                    (System.currentTimeMillis() - startTime));

            // Called without a cancellation check and before the server lookup, so the subclass
            // receives the raw list even if a cancel comes just after the loop.
            onContactsLoaded(phoneContacts);

            if (!isCancelled()) {
                // A cancel during the server call is caught by the next check, which then skips
                // the invite merge, the save and onResult.
                checkFriendsOnSS(contactEmails);
                if (!isCancelled()) {
                    checkInvitedFriendsBySms(phoneContacts);
                    ContactsProxy.deleteContactsAndContactsData(ContactType.PHONE);
                    ContactsProxy.savePhoneContacts(phoneContacts);
                    matchFriendsAndPhoneContactsIds(phoneContacts);
                    onResult(phoneContacts);
                }
            }
        }
        } finally {
            // The finally block also closes the cursor on every early return taken for
            // cancellation inside the loop.
            cursorContacts.close();
        }
    }

    /**
     * For each stored phone friend, finds the first new contact with the same lookup key and
     * copies only a true invited flag onto it. A false stored flag never clears an invited flag
     * the server lookup already set.
     */
    private void checkInvitedFriendsBySms(List<NetworkContact> phoneContacts) {
        FriendsDao dao = new FriendsDao();
        List<FriendVO> oldFriends = dao.getAllFriendsSafe(ContactType.PHONE);
        for (FriendVO oldFriend : oldFriends) {
            for (NetworkContact newNetworkContact : phoneContacts) {
                PhoneContact newPhoneContact = (PhoneContact) newNetworkContact;
                // TextUtils.equals treats two null keys as equal, so a contact and a stored friend
                // that both lack a lookup key match.
                if (TextUtils.equals(newPhoneContact.getPhoneBookPermanentId(), oldFriend.getPhoneBookPermanentId())) {
                    if (oldFriend.isInvited()) {
                        newPhoneContact.setInvited(true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Gives the first new contact whose lookup key matches a stored phone friend that friend's
     * database id. The cast holds because run adds only PhoneContact objects to the list.
     */
    private void matchFriendsAndPhoneContactsIds(List<NetworkContact> phoneContacts) {
        FriendsDao dao = new FriendsDao();
        List<FriendVO> oldFriends = dao.getAllFriendsSafe(ContactType.PHONE);
        for (FriendVO oldFriend : oldFriends) {
            for (NetworkContact newNetworkContact : phoneContacts) {
                PhoneContact newPhoneContact = (PhoneContact) newNetworkContact;
                if (TextUtils.equals(newPhoneContact.getPhoneBookPermanentId(), oldFriend.getPhoneBookPermanentId())) {
                    newPhoneContact.setIdDB(oldFriend.getId());
                    break;
                }
            }
        }
    }

    /**
     * On a non-empty FriendsMap, each matching contact gets the profile, the avatar, the user id
     * and a type of FOLLOWING or FOLLOW. An invited profile overrides this with INVITED, marks the
     * contact invited and clears its profile, but the photo and id are still set. If several
     * emails match, the last match wins.
     */
    private void checkFriendsOnSS(List<List<String>> contactEmails) {
        try {
            BrireDorWebApiAccessor.getCheckFriends(contactEmails, new BrireDorResultListener<FriendsMap>() {
                @Override
                public void onResult(FriendsMap friendsMap) {
                    // The server map is keyed by SHA-1 of the email, while contacts hold plain
                    // addresses, so each address is hashed before lookup, lowercased as it was
                    // when sent.
                    if (!friendsMap.isEmpty()) {
                        int size = phoneContacts.size();
                        for (int i = 0; i < size; i++) {
                            PhoneContact phoneContact = (PhoneContact) phoneContacts.get(i);
                            List<String> emailsList = phoneContact.getEmailSH1();
                            int emailsCount = emailsList.size();
                            for (int emailIndex = 0; emailIndex < emailsCount; emailIndex++) {
                                String email = SHAUtil.sha1(emailsList.get(emailIndex).toLowerCase(Locale.US));
                                Profile friend = friendsMap.get(email);
                                if (friend != null) {
                                    phoneContact.setProfile(friend);
                                    phoneContact.setmPhoto(friend.getAvatar_image_url());
                                    if (friend.getIsFollowing()) {
                                        phoneContact.setType(Contact.TYPE.FOLLOWING);
                                    } else {
                                        phoneContact.setType(Contact.TYPE.FOLLOW);
                                    }
                                    if (friend.isInvited()) {
                                        phoneContact.setType(Contact.TYPE.INVITED);
                                        phoneContact.setInvited(true);
                                        phoneContact.setProfile(null);
                                    }
                                    phoneContact.setUserId(friend.getId().intValue());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(BrireDorWebException e) {
                    LoadPhoneContacts.this.onError(e);
                }
            });
        } catch (BrireDorWebException e1) {
            // A status of 400 or above gives a generic message, and below that NO_CONNECTION gives
            // an offline message with no cause. Neither this path nor a listener error stops run,
            // which still saves and calls onResult unless cancelled.
            if (e1.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else {
                if (e1.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                    onError(new BrireDorWebException("The internet connection appears to be offline"));
                } else {
                    onError(e1);
                }
            }
        }
    }

    /**
     * Receives the same list instance that onResult later receives, before server data and stored
     * flags are merged into it.
     */
    public abstract void onContactsLoaded(List<NetworkContact> contacts);

    private List<String> fillPhoneNumbers(long id) {
        ContentResolver contentResolver = mContext.getContentResolver();
        String phoneQuery = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id;
        List<String> userPhones = new ArrayList<>();

        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, phoneQuery, null, null);

        if (phones != null) {
            while (phones.moveToNext()) {
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Numbers are deduplicated by exact string only, so "555-0100" and "5550100" are
                // both kept.
                if (!userPhones.contains(phoneNumber)) {
                    userPhones.add(phoneNumber);
                }
            }
            phones.close();
        }
        return userPhones;
    }

    private List<String> fillEmails(long id, List<List<String>> contactEmails) {
        ContentResolver contentResolver = mContext.getContentResolver();
        String emailQuery = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
        List<String> userEmails = new ArrayList<>();

        Cursor emails = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, emailQuery, new String[]{String.valueOf(id)}, null);

        if (emails != null) {
            while (emails.moveToNext()) {
                String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                if (isEmailValid(emailAddress) && !userEmails.contains(emailAddress)) {
                    userEmails.add(emailAddress);
                }
            }
            emails.close();
            // Added only when the cursor is non-null, so a contact whose email query returns null
            // adds no entry to the server request.
            contactEmails.add(userEmails);
        }

        return userEmails;
    }

    private boolean isEmailValid(final String emailAddress) {
        // Rejects only null, empty, or strings without "@": "a@" passes, while "ab" does not.
        return !(emailAddress == null || emailAddress.equalsIgnoreCase("") || !emailAddress.contains("@"));
    }
}
