package com.briredor.camera.focus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the focus indicator (its single child) over the camera preview. FocusManager moves it to
 * the tapped point through its layout margins and shows or hides it.
 */
public class RotateLayout extends ViewGroup {

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        measureChild(child, widthSpec, heightSpec);
        setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthSpec),
                resolveSize(child.getMeasuredHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            child.layout(0, 0, r - l, b - t);
        }
    }
}
