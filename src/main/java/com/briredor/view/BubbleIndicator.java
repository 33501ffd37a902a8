/*
 * Lays out a row or column of ImageViews as a page indicator, where the chosen child shows the
 * hover image and the rest the normal one.
 */
package com.briredor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BubbleIndicator extends LinearLayout {

	private int normalStateRes;
	private int hoverStateRes;
	public BubbleIndicator(Context context) {
		super(context);
	}

	public BubbleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public void initBubbles(int count, int distance, int normalStateRes, int hoverStateRes) {
		this.normalStateRes = normalStateRes;
		this.hoverStateRes = hoverStateRes;
		// Old bubbles are cleared so repeated calls replace them; the gap is padding on each
		// bubble's trailing side for the current orientation.
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView bubble = new ImageView(getContext());
			bubble.setImageResource(normalStateRes);
			if(getOrientation() == HORIZONTAL){
				bubble.setPadding(0,0, distance, 0);
			}else if(getOrientation() == VERTICAL){
				bubble.setPadding(0,0, 0, distance);
			}
			addView(bubble);
		}
	}

	public void setCurrentPosition(int position) {
		// A position at or past the child count is ignored, keeping the last highlight; a negative
		// one marks every bubble normal.
		if (position < getChildCount()) {
			for (int i = 0; i < getChildCount(); i++) {
				ImageView view = (ImageView) getChildAt(i);
				if (i == position) {
					view.setImageResource(hoverStateRes);
				} else {
					view.setImageResource(normalStateRes);
				}
			}
		}
	}
}
