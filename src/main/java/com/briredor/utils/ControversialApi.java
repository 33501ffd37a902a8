package com.briredor.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

/**
 *
 * This class is designed to make calls to APIs that may result in an exception being thrown on pre-SDK 16
 * devices (no really, these APIs are newer than Ice Cream Sandwich). By calling these APIs through this
 * helper wrapper we atleast mitigate crashes with this piece of our codebase. This also makes includes
 * NewApi annotation to simply this part of the development process.
 *
 */

@SuppressLint("NewApi")
public class ControversialApi {

	/**
	 * Helper method set background regardless of Android SDK version
	 *
	 * @see android.view.View#setBackground()
	 */
	public static void setBackground(final View target, final Drawable value) {
		// View.setBackground exists only from API 16. Older devices use setBackgroundDrawable,
		// which has the same effect.
		if (Build.VERSION.SDK_INT >= 16) {
			target.setBackground(value);
		} else {
			target.setBackgroundDrawable(value);
		}
	}

	/**
	 * Helper method set image alpha regardless of Android SDK version
	 *
	 * @see android.widget.ImageView#setImageAlpha()
	 */
	public static void setAlpha(final ImageView target, final int value) {
		// ImageView.setImageAlpha exists only from API 16. Both paths take alpha in the range 0 to
		// 255.
		if (Build.VERSION.SDK_INT >= 16) {
			target.setImageAlpha(value);
		} else {
			target.setAlpha(value);
		}
	}

}
