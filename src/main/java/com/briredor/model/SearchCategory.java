/*
 * Immutable pair of Android resource ids, one for a category's name and one for its image.
 */
package com.briredor.model;

public class SearchCategory {

    private int mNameResId;
    private int mImageResId;

    public SearchCategory(int nameResId, int imageResId) {
        mNameResId = nameResId;
        mImageResId = imageResId;
    }

    public int getNameResId() {
        return mNameResId;
    }

    public int getImageResId() {
        return mImageResId;
    }
}
