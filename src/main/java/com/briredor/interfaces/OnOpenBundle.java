package com.briredor.interfaces;

import com.briredor.model.featured.FeaturedFollowingVO;

/**
 * Callback to open a bundle, given its list position and featured item.
 */
public interface OnOpenBundle {

    public void openBundle(int position, FeaturedFollowingVO item);

}
