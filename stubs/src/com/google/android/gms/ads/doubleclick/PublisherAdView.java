// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdView (Google Play services ads,
// DFP banner): an empty view that serves no ads. Only the members the app calls.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PublisherAdView extends FrameLayout {

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad network here: the request is accepted and nothing is shown. */
    public void loadAd(PublisherAdRequest request) {
    }
}
