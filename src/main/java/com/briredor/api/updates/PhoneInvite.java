/*
 * Carries an email and a name and turns them into two named content parts for the invite queued by
 * InvitesService.sendPhoneInvite.
 */
package com.briredor.api.updates;

import com.briredor.api.https.util.ContentBody;
import com.briredor.api.https.util.StringContentBody;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class PhoneInvite extends Invite {

    private String email;

    private String name;

    public PhoneInvite(String email, String name) {
        super();
        this.email = email;
        this.name = name;
    }

    public List<AbstractMap.SimpleEntry<String, ContentBody>> getEntries() {
        // Both entries are always added in this order; unlike FacebookInvite, a null value is not
        // filtered out.
        List<AbstractMap.SimpleEntry<String, ContentBody>> result = new ArrayList<AbstractMap.SimpleEntry<String, ContentBody>>();
        result.add(new AbstractMap.SimpleEntry<String, ContentBody>("email", new StringContentBody(email)));
        result.add(new AbstractMap.SimpleEntry<String, ContentBody>("name", new StringContentBody(name)));
        return result;
    }
}
