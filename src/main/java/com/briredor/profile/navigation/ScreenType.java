/*
 * Kinds of profile screen that a Navigation entry can record.
 */
package com.briredor.profile.navigation;

public enum ScreenType  {
    FOLLOWING,
    FOLLOWERS,
    USER_PROFILE
}
