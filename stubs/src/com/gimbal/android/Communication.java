/* Stand-in for Gimbal v2's Communication (com.gimbal.android): a message with an optional URL. */
package com.gimbal.android;

public class Communication {
    private final String url;

    public Communication(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
