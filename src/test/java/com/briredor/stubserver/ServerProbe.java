package com.briredor.stubserver;

/** Lets the account and onboarding tests read what a stub server holds for one user, and the search tests add coupons. */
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

    /** n public coupons of a store, as the editors' processed coupons are, e.g. "Scarf 1".."Scarf n". */
    public static void addCoupons(StubServer server, String store, String product, int n) {
        synchronized (server) {
            int storeId = server.stores.values().stream().filter(s -> s.name.equals(store)).findFirst().get().id;
            for (int i = 1; i <= n; i++) {
                StubServer.Coupon c = server.newCoupon(server.users.get(1), storeId, true);
                c.product = product + " " + i;
                c.face = i + "% off";
                c.processed = true;
            }
        }
    }
}
