package com.briredor.stubserver;

/** Lets the account, onboarding and details tests read what a stub server holds for one user, the search tests add coupons and the details tests mark them; the background-jobs tests set the beacon switch and read the last location. */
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

    /** The user's hold on a coupon as "key=value" text: public, reported, complaint, redeem status; or null when not held. */
    public static String holding(StubServer server, String email, String guid) {
        synchronized (server) {
            StubServer.User u = server.byEmail(email);
            StubServer.Entry e = u == null ? null : u.wallet.get(guid);
            return e == null ? null : "public=" + e.pub + " reported=" + e.reported + " complaint=" + e.complaint + " redeem=" + e.redeem;
        }
    }

    /** Does the back office's processing of an uploaded coupon: its store and face value are read off the photo. */
    public static void process(StubServer server, String guid, String store, String face) {
        synchronized (server) {
            StubServer.Coupon c = server.coupons.get(guid);
            c.store = server.stores.values().stream().filter(s -> s.name.equals(store)).findFirst().get().id;
            c.face = face;
            c.processed = true;
            c.mtime = server.tick();
        }
    }

    /** Makes a coupon usable only near its store (location_restricted). */
    public static void restrictToStore(StubServer server, String guid) {
        synchronized (server) {
            server.coupons.get(guid).restricted = true;
        }
    }

    /** Gives a coupon a click pixel on the server's stand-in for Spotzot's host. */
    public static void addPixel(StubServer server, String guid) {
        synchronized (server) {
            server.coupons.get(guid).pixel = server.baseUrl() + "spotzot/click?c=" + guid;
        }
    }

    /** Makes a coupon an online offer at the given web address. */
    public static void addOffer(StubServer server, String guid, String address) {
        synchronized (server) {
            StubServer.Coupon c = server.coupons.get(guid);
            c.offer = address;
            c.mtime = server.tick();
        }
    }

    /** The query strings of the pixel requests received so far. */
    public static String pixelHits(StubServer server) {
        synchronized (server) {
            return server.pixelHits.toString();
        }
    }

    /** The back office turns the Gimbal beacons on or off for all apps. */
    public static void enableGimbal(StubServer server, boolean on) {
        synchronized (server) {
            server.gimbalEnabled = on;
        }
    }

    /** The user's last location the server was told, "lat,lon", or null. */
    public static String location(StubServer server, String email) {
        synchronized (server) {
            StubServer.User u = server.byEmail(email);
            return u == null || u.lat == null ? null : u.lat + "," + u.lon;
        }
    }
}
