/*
 * Permission name strings kept as constants in a nested permission class, in the shape of the
 * platform Manifest.
 */
package com.briredor.snipsnapapp;

public final class Manifest{

	public static final class permission
	{
	    public static final String C2D_MESSAGE="com.briredor.snipsnapapp.permission.C2D_MESSAGE";
		public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
		public static final String ACCESS_COARSE_LOCATION="com.briredor.snipsnapapp.permission.ACCESS_COARSE_LOCATION";
	}
}
