package com.briredor.api.updates;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;

import java.util.ArrayList;
import java.util.List;

public class InvitesService {

    /**
     * Volatile so the double-checked lock in get() never hands out a partly constructed instance.
     */
    private static volatile InvitesService service;

    /**
     * FIFO queue. At most one invite is in flight, and the next starts only after the previous
     * finishes.
     */
    private List<Invite> queue = new ArrayList<Invite>();

    private ServiceStatus currentStatus = ServiceStatus.IDLE;

    /**
     * Gets invites service singleton
     */
    public static InvitesService get() {
        // double-check lock
        if (service == null) {
            synchronized (InvitesService.class) {
                if (service == null) {
                    service = new InvitesService();
                }
            }
        }
        return service;
    }

    private InvitesService() {
        super();
    }

    public void sendPhoneInvite(String email, String name) {
        PhoneInvite phoneInvite = new PhoneInvite(email, name);
        sendInvite(phoneInvite);
    }


    public void sendFacebookInvite(String facebookObject, String facebookName, String facebookRequest) {
        FacebookInvite facebookInvite = new FacebookInvite(facebookObject, facebookName, facebookRequest);
        sendInvite(facebookInvite);
    }

    public void sendTwitterInvite(String twitterUsername) {
        TwitterInvite twitterInvite = new TwitterInvite(twitterUsername);
        sendInvite(twitterInvite);
    }

    /**
     * While WORKING, the invite just waits in the queue. onResult or onError of the current
     * request picks it up.
     */
    private void sendInvite(Invite invite) {
        queue.add(invite);
        if (ServiceStatus.IDLE.equals(currentStatus)) {
            sendNext();
        }
    }

    private void sendNext() {
        if (queue.size() > 0) {
            // Marked WORKING before the request starts so new invites queue up instead of starting
            // a parallel send.
            currentStatus = ServiceStatus.WORKING;
            Invite invite = queue.remove(0);
            try {
                BrireDorWebApiAccessor.inviteNext(invite, new BrireDorResultListener<String>() {
                    @Override
                    public void onResult(String data) {
                        // Back to IDLE first, so that if the queue is now empty, a later
                        // sendInvite starts sending again.
                        currentStatus = ServiceStatus.IDLE;
                        sendNext();
                    }

                    @Override
                    public void onError(BrireDorWebException error) {
                        currentStatus = ServiceStatus.IDLE;
                        sendNext();
                    }
                });
            } catch (BrireDorWebException e) {
                e.printStackTrace();
                // Not sent: it goes back to the front of the queue, and the next sendInvite
                // retries it.
                queue.add(0, invite);
                currentStatus = ServiceStatus.IDLE;
            }
        }
    }

    private enum ServiceStatus {
        IDLE, WORKING
    }
}
