package com.briredor.stubserver;

/** Lets the account and onboarding tests read what a stub server holds for one user. */
public final class ServerProbe {

    private ServerProbe() {
    }

    /** The user's fields as "key=value" text: e-mail, password, tokens, avatar, interests, invites, follows, coupons. */
    public static String user(StubServer server, String email) {
        for (StubServer.User u : server.users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return "email=" + u.email + " password=" + u.password + " fbToken=" + u.fbToken + " gToken=" + u.gToken
                        + " avatar=" + (u.avatar != null) + " interests=" + u.interests + " invites=" + u.invites
                        + " following=" + u.following + " wallet=" + u.wallet.keySet();
            }
        }
        return null;
    }
}
