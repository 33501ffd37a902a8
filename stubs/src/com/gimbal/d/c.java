/* Stand-in for the Gimbal SDK's internal logger type com.gimbal.d.c (obfuscated name in the SDK
 * AAR, which is not used here): a named logger. */
package com.gimbal.d;

public class c {
    private final String tag;

    public c(String tag) {
        this.tag = tag;
    }
}
