package com.briredor.signup;

import com.briredor.signup.contact.NetworkContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the find-friends lists: people with an account first, then the others, each part by
 * name.
 */
public final class ContactUtils {

    private ContactUtils() {
    }

    /**
     * Contacts matched to a profile come first.
     */
    public static List<NetworkContact> createSortedListByProfile(List<NetworkContact> contacts) {
        List<NetworkContact> withProfile = new ArrayList<NetworkContact>();
        List<NetworkContact> others = new ArrayList<NetworkContact>();
        for (NetworkContact contact : contacts) {
            if (contact.getProfile() != null) {
                withProfile.add(contact);
            } else {
                others.add(contact);
            }
        }
        return join(withProfile, others);
    }

    /**
     * Contacts with a user id (above 0) come first.
     */
    public static List<NetworkContact> createSortedListByUserId(List<NetworkContact> contacts) {
        List<NetworkContact> withUserId = new ArrayList<NetworkContact>();
        List<NetworkContact> others = new ArrayList<NetworkContact>();
        for (NetworkContact contact : contacts) {
            if (contact.getUserId() > 0) {
                withUserId.add(contact);
            } else {
                others.add(contact);
            }
        }
        return join(withUserId, others);
    }

    private static List<NetworkContact> join(List<NetworkContact> first, List<NetworkContact> second) {
        Collections.sort(first, BY_NAME);
        Collections.sort(second, BY_NAME);
        List<NetworkContact> result = new ArrayList<NetworkContact>(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    private static final Comparator<NetworkContact> BY_NAME = new Comparator<NetworkContact>() {
        @Override
        public int compare(NetworkContact lhs, NetworkContact rhs) {
            String left = lhs.getName() == null ? "" : lhs.getName();
            String right = rhs.getName() == null ? "" : rhs.getName();
            return left.compareToIgnoreCase(right);
        }
    };
}
