/*
 * Sets up a rounded image view for profile pictures. Each constructor calls init, which applies a
 * border color, a border width and a corner radius read from resources, truncating the dimensions
 * to whole pixels, and then calls mutateBackground with true.
 */
package com.briredor.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.RoundedImageView;
import com.briredor.snipsnapapp.R;

public class ProfilePicImageView extends RoundedImageView {
    public ProfilePicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ProfilePicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfilePicImageView(Context context) {
        super(context);
        init();
    }

    private void init()
    {
        setBorderColor(getResources().getColor(R.color.profile_pic_border));
        setBorderWidth((int)getResources().getDimension(R.dimen.profile_pic_border_width));
        setCornerRadius((int)getResources().getDimension(R.dimen.profile_pic_corner_radius));

        mutateBackground(true);
    }

}
