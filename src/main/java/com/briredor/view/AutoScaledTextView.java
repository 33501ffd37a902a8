package com.briredor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoScaledTextView extends TextView {
	/** Minimum text size for this text view */
	private int minTextSize = 40;
	/** Maximum text size for this text view */
	private int maxTextSize = 100;
	public AutoScaledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		autoScaleTextViewTextToHeight(w);
	}

	/**
	 * Shrinks the text in 2px steps until its measured width fits w. It never enlarges the text,
	 * and maxTextSize only acts as a guard here.
	 */
	private void autoScaleTextViewTextToHeight(int w) {
		String text = getText().toString();
		int maxWidth = (int)w;
		float textWidth = getPaint().measureText(text);
		while (textWidth > maxWidth) {
			float textSize = getTextSize() - 2;
			// Stops before the size would drop below minTextSize, and stops at once if minTextSize
			// exceeds maxTextSize. Text still wider than w then stays clipped or wrapped.
			if (textSize < minTextSize || minTextSize >maxTextSize){
				break;
			}
			// The pixel unit matches getTextSize(), so each pass removes exactly 2px.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textWidth = getPaint().measureText(text);
		}		
	}

	/**
	 * @return the max allowable text size
	 */
	public int getMaxTextSize() {
		return maxTextSize;
	}

	/**
	 * sets the max allowable text size
	 * @param maxiTextSize 
	 */
	public void setMaxTextSize(int maxiTextSize) {
		this.maxTextSize = maxiTextSize;
	}

	/**
	 * @return the min allowable text size
	 */
	public int getMinTextSize() {
		return minTextSize;
	}

	/**
	 * sets the min allowable text size
	 * @param minTextSize 
	 */
	public void setMinTextSize(int minTextSize) {
		this.minTextSize = minTextSize;
	}
}
