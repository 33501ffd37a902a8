/* Stand-in for Gimbal v2's CommunicationListener (com.gimbal.android): notification callbacks. */
package com.gimbal.android;

import java.util.Collection;
import java.util.List;

public abstract class CommunicationListener {
    public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Visit visit) {
        return communications;
    }

    public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Push push) {
        return communications;
    }

    public void onNotificationClicked(List<Communication> communications) {
    }
}
