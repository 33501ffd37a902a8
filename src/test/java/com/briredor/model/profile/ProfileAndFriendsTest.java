package com.briredor.model.profile;

import android.util.Base64;

import com.briredor.model.ModelTestBase;
import com.briredor.model.contacts.ContactDataFactory;
import com.briredor.model.contacts.ContactDataType;
import com.briredor.model.contacts.ContactType;
import com.briredor.model.contacts.ContactsProxy;
import com.briredor.model.contacts.FriendVO;
import com.briredor.model.database.ProfileDao;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileAndFriendsTest extends ModelTestBase {

    @Test
    public void profileSavedAtSignInIsReadBack() throws Exception {
        assertFalse(new ProfileProxy().isSignedIn());
        assertTrue(new ProfileDao().getCredentials(42).isEmpty());

        // What ProfileProxy.login does with the profile the server returns
        Profile myProfile = new Profile();
        myProfile.setId(42L);
        myProfile.setFirst_name("Ann");
        myProfile.setIsFeatured(true);
        myProfile.setUsername("ann@example.com");
        myProfile.setPassword("secret");
        new ProfileDao().saveOrUpdateSafe(myProfile);

        ProfileProxy proxy = new ProfileProxy();
        assertTrue(proxy.isSignedIn());
        assertEquals("Ann", proxy.getProfile().getFirst_name());
        assertTrue(proxy.getProfile().getIsFeatured());
        assertEquals("ann@example.com", proxy.getCredentials().getUsername());
        String basic = Base64.encodeToString("ann@example.com:secret".getBytes(), Base64.NO_WRAP);
        assertEquals("Basic " + basic, proxy.getAuthHeader());

        proxy.updatePass("changed");
        assertEquals(1, new ProfileDao().getAllSafe().size());
        assertEquals("changed", proxy.getPassword());
        proxy.loginOffline("ann@example.com", "changed");
        assertEquals(42, proxy.getUserId());
    }

    @Test
    public void friendsAreCachedWithTheirContactData() {
        FriendVO bob = new FriendVO();
        bob.setContactType(ContactType.PHONE);
        bob.setDisplayName("Bob");
        bob.setContactData(ContactDataFactory.createDataList(Arrays.asList("bob@example.com"),
                Arrays.asList("555-0100", "555-0101"), 0));
        FriendVO tom = new FriendVO();
        tom.setContactType(ContactType.TWITTER);
        tom.setDisplayName("Tom");
        tom.setInviteParam1("tom_t");
        ContactsProxy.saveFriends(Arrays.asList(bob, tom));

        List<FriendVO> phone = ContactsProxy.getCachedFriends(ContactType.PHONE);
        assertEquals(1, phone.size());
        FriendVO cached = phone.get(0);
        assertEquals("Bob", cached.getDisplayName());
        assertEquals(Collections.singletonList("bob@example.com"), cached.getContactData(ContactDataType.EMAIL));
        assertEquals(Arrays.asList("555-0100", "555-0101"), ContactsProxy.getDataByType(cached.getId(), ContactDataType.PHONE));

        ContactsProxy.changeInvited(cached.getId().intValue());
        ContactsProxy.changeFollowing(cached.getId().intValue(), true);
        cached = ContactsProxy.getCachedFriends(ContactType.PHONE).get(0);
        assertTrue(cached.isInvited());
        assertTrue(cached.isFollowing());
        assertEquals("tom_t", ContactsProxy.getCachedFriends(ContactType.TWITTER).get(0).getInviteParam1());

        ContactsProxy.deleteContactsAndContactsData(ContactType.PHONE);
        assertTrue(ContactsProxy.getCachedFriends(ContactType.PHONE).isEmpty());
        assertEquals(1, ContactsProxy.getCachedFriends(ContactType.TWITTER).size());
    }
}
