/*
 * Marker interface with no members, for payloads attached to a Navigation entry.
 */
package com.briredor.profile.navigation;

public interface IBaseNavigation {
}
