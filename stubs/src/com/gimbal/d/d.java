/* Stand-in for the Gimbal SDK's internal logger factory com.gimbal.d.d (obfuscated name):
 * d.a(name) returns a logger for that name. */
package com.gimbal.d;

public final class d {
    private d() {
    }

    public static c a(String name) {
        return new c(name);
    }
}
