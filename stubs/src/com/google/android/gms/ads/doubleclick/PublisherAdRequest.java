// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Play services
// ads): an empty request built by its Builder. Only the members the app calls.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
