package com.ls.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch the settings screens look up in their layouts; the platform's switch
 * under this framework's name.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
