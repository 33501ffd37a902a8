/*
 * Base type for invites: each subclass supplies its request fields as named content parts.
 */
package com.briredor.api.updates;

import com.briredor.api.https.util.ContentBody;

import java.util.AbstractMap;
import java.util.List;

public abstract class Invite {
    public abstract List<AbstractMap.SimpleEntry<String, ContentBody>> getEntries();
}
