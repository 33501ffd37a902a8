/*
 * Queues follow and unfollow actions per user id and later sends them to UpdatesService as update
 * events. Sending each entry clears the queue.
 */
package com.briredor.model;

import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.UpdateEvent;
import com.briredor.api.webmodels.UserFollow;
import com.briredor.api.webmodels.UserUnFollow;
import com.briredor.utils.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class UsersFollowRegister {

    private final static String         TAG                             = UsersFollowRegister.class.getSimpleName();
    //true boolean = follow action, false boolean = unfollow
    private Map<Integer, Boolean>       followsMap;

    public UsersFollowRegister() {
        followsMap                      = new TreeMap<Integer, Boolean>();
    }

    /**
     * Registers a follow or unfollow event; opposite events for the same user cancel each other out.
     * @param theId - user id from server
     */
    public void registerFollowEvent(int theId, boolean isFollow) {


        // Example: follow(7) then unfollow(7) removes the entry, so nothing is sent. follow(7)
        // twice keeps a single entry, because a repeat of the same action changes nothing.
        Boolean savedValue          = followsMap.get(theId);
        if(savedValue != null) {
            if( savedValue.booleanValue() != isFollow) {
                followsMap.remove(theId);
                Log.d(TAG, "User with id " + theId + " removed from queue. Queue size " + followsMap.size());

            }
        } else {
            followsMap.put(theId, isFollow);
            Log.d(TAG, "User with id " + theId + " added to queue. Queue size " + followsMap.size());

        }
    }

    /**
     * Returns the live map, not a copy, so any change a caller makes alters what sendUpdates will
     * send.
     */
    public Map<Integer, Boolean> retrieveQueue() {
        return followsMap;
    }

    public void sendUpdates() {

        // The TreeMap sends events in ascending user-id order.
        Iterator<Integer> i         = followsMap.keySet().iterator();
        while(i.hasNext()) {
            int key                             = i.next();
            boolean isFollow                    = followsMap.get(key);
            UpdateEvent event;
            if(isFollow)
                event                           = new UserFollow(String.valueOf(key));
            else
                event                           = new UserUnFollow(String.valueOf(key));
            UpdatesService.getSerivce().sendUpdate(event);
        }

        // The queue is cleared only after every entry has been passed to sendUpdate.
        followsMap.clear();
    }

}
