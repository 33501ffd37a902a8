package com.briredor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView the coupon, discover, top and featured-user screens declare in their layouts.
 * Callers use only the plain ListView API on it.
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
