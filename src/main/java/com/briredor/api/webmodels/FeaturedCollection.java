package com.briredor.api.webmodels;

import com.briredor.model.featured.FeaturedVO;

import java.util.ArrayList;

/**
 * Named ArrayList of FeaturedVO; subclassing keeps the element type visible to reflection.
 */
public class FeaturedCollection extends ArrayList<FeaturedVO> {

    public FeaturedCollection() {

    }
}
