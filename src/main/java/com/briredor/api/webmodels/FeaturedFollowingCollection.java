package com.briredor.api.webmodels;

import com.briredor.model.featured.FeaturedFollowingVO;

import java.util.ArrayList;

/**
 * Named ArrayList of FeaturedFollowingVO; subclassing keeps the element type visible to
 * reflection.
 */
public class FeaturedFollowingCollection extends ArrayList<FeaturedFollowingVO> {

    public FeaturedFollowingCollection() {

    }
}
