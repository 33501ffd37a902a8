/*
 * Wraps one username as a single named content part for an invite queued through
 * InvitesService.sendTwitterInvite.
 */
package com.briredor.api.updates;

import com.briredor.api.https.util.ContentBody;
import com.briredor.api.https.util.StringContentBody;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class TwitterInvite extends Invite {

    private String twitterUsername;

    public TwitterInvite(String twitterUsername) {
        super();
        this.twitterUsername = twitterUsername;
    }

    public List<AbstractMap.SimpleEntry<String, ContentBody>> getEntries() {
        // Always returns exactly one twitter_username entry, even when the username is null.
        List<AbstractMap.SimpleEntry<String, ContentBody>> result = new ArrayList<AbstractMap.SimpleEntry<String, ContentBody>>();
        result.add(new AbstractMap.SimpleEntry<String, ContentBody>(
                "twitter_username",
                new StringContentBody(twitterUsername)));
        return result;
    }
}
