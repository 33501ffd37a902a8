/*
 * Builds FriendVO rows from the three contact sources and fixes contactType on each one, so
 * FriendVO.getContentValues can store it. The overload is chosen by the argument's static type, so
 * a contact held as a NetworkContact always reaches the Twitter overload.
 */
package com.briredor.model.contacts;

import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.briredor.api.webmodels.FacebookFriend;
import com.briredor.model.profile.Profile;
import com.briredor.signup.contact.NetworkContact;
import com.briredor.signup.contact.PhoneContact;

public class FriendsFactory {

    /**
     * With a Profile, the friend takes the following flag, the user id and getPhoto, and getPhoto
     * overwrites the avatar set from the photo URI. Without a Profile, only the invited flag is
     * copied and ssId stays 0.
     */
    public static FriendVO create(PhoneContact contact) {
        FriendVO friend = new FriendVO();
        friend.setContactType(ContactType.PHONE);
        Uri uri = contact.getPhotoUrl();
        if(uri != null)
            friend.setAvatarUrl(uri.toString());
        friend.setDisplayName(contact.getName());
        friend.setPhoneBookPermanentId(contact.getPhoneBookPermanentId());
        Profile profile = contact.getProfile();
        if(profile != null) {
            friend.setFollowing(contact.getProfile().getIsFollowing());
            try {
                friend.setSsId(contact.getUserId());
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            friend.setAvatarUrl(contact.getPhoto());
        } else {
            friend.setInvited(contact.isInvited());
        }
        return friend;
    }

    /**
     * Always tags the friend as TWITTER and stores the screen name in inviteParam1. The Profile id
     * is narrowed to int for ssId.
     */
    public static FriendVO create(NetworkContact contact) {
        FriendVO friend = new FriendVO();
        friend.setContactType(ContactType.TWITTER);
        friend.setAvatarUrl(contact.getPhoto());
        friend.setDisplayName(contact.getName());
        friend.setInviteParam1(contact.getTwitterScreenName());
        Profile profile = contact.getProfile();
        if (profile != null) {
            friend.setFollowing(contact.getProfile().getIsFollowing());
            try {
                friend.setSsId(contact.getProfile().getId().intValue());
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            friend.setAvatarUrl(contact.getPhoto());
        } else {
            friend.setInvited(contact.isInvited());
        }
        return friend;
    }


    /**
     * Copies every field straight across with no Profile check. The Facebook object goes to
     * inviteParam1 and the Facebook name to inviteParam2, where getFacebookContacts reads them
     * back.
     */
    public static FriendVO create(FacebookFriend contact) {
        FriendVO friend = new FriendVO();
        friend.setContactType(ContactType.FACEBOOK);
        friend.setSsId(contact.getUserId());
        friend.setAvatarUrl(contact.getAvatarImageUrl());
        friend.setInviteParam1(contact.getFacebookObject());
        friend.setInviteParam2(contact.getFacebookName());
        friend.setDisplayName(contact.getName());
        friend.setFollowing(contact.getFollowing());
        friend.setInvited(contact.isInvited());
        return friend;
    }
}
