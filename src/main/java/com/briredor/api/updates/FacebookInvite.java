/*
 * Holds up to three optional strings and turns each one that is set into a named content part for
 * the invite request. InvitesService builds it in sendFacebookInvite and hands it to
 * BrireDorWebApiAccessor.inviteNext.
 */
package com.briredor.api.updates;

import com.briredor.api.https.util.ContentBody;
import com.briredor.api.https.util.StringContentBody;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class FacebookInvite extends Invite {

    private String facebookObject;
    private String facebookName;
    private String requestId;

    public FacebookInvite(String facebookObject, String facebookName, String facebookRequest) {
        super();
        this.facebookObject = facebookObject;
        this.facebookName = facebookName;
        // The facebookRequest argument is stored as requestId and is later sent under the key
        // facebook_request.
        this.requestId = facebookRequest;
    }

    public List<AbstractMap.SimpleEntry<String, ContentBody>> getEntries() {
        List<AbstractMap.SimpleEntry<String, ContentBody>> result = new ArrayList<AbstractMap.SimpleEntry<String, ContentBody>>();
        // Each null field is skipped, so the list holds zero to three entries in a fixed order;
        // e.g. with only a name set it holds one facebook_name entry.
        if (facebookObject != null) {
            result.add(new AbstractMap.SimpleEntry<String, ContentBody>(
                    "facebook_object",
                    new StringContentBody(facebookObject)));
        }
        if (facebookName != null) {
            result.add(new AbstractMap.SimpleEntry<String, ContentBody>(
                    "facebook_name",
                    new StringContentBody(facebookName)));
        }
        if (requestId != null) {
            result.add(new AbstractMap.SimpleEntry<String, ContentBody>(
                    "facebook_request",
                    new StringContentBody(requestId)));
        }
        return result;
    }
}
