/*
 * Tells which side of a follow relation is meant: followers or following.
 */
package com.briredor.enums;

public enum FollowType {
    FOLLOWERS, FOLLOWING
}
