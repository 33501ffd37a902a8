package com.briredor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Creating custom layout for track soft keyboard
 */

public class LayoutKeyboarbTrack extends LinearLayout {
    private OnSoftKeyboardListener onSoftKeyboardListener;


    public LayoutKeyboarbTrack(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors do this, so inflated and code-created instances start alike.
        SystemUtils.hideKeyboard(this);


    }

    public LayoutKeyboarbTrack(Context context) {
        super(context);
        SystemUtils.hideKeyboard(this);


    }

    /**
     * This method is called by the android framework to figure out how big you want your view to be.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (onSoftKeyboardListener != null) {
            // getMeasuredHeight still holds the previous pass's height, so it must be read before
            // super.onMeasure replaces it.
            final int newSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
            final int measuredHeight = getMeasuredHeight();

            // Less height offered than last time means the keyboard took space. This fires on
            // every measure pass, so listeners can see repeated calls. The first pass (measured
            // height 0) reports hidden.
            if (measuredHeight > newSpecSize) {
                onSoftKeyboardListener.onShown();
            } else {
                onSoftKeyboardListener.onHidden();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set the listener to receive callbacks on whether the soft keyboard is visible or not.
     * @param listener
     */

    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.onSoftKeyboardListener = listener;
    }

    public static interface OnSoftKeyboardListener {
        //Called with a soft keyboard is hidden (screen is larger)
        void onHidden();

        //Called with a soft keyboard is shown (screen is smaller)
        void onShown();
    }

}
