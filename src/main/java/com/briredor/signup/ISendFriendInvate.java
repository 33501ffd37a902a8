/*
 * Declares one callback that sends an invite to a friend given by an id string.
 */
package com.briredor.signup;

public interface ISendFriendInvate {
    public void sendFriendInvate(String theFriendId);
}
