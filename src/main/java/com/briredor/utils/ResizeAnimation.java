package com.briredor.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's width and top margin through its layout parameters and sets its bottom
 * margin. A width or margin is animated only when both of its ends are zero or more; otherwise it
 * is left as it is.
 */
public class ResizeAnimation extends Animation {

    private static final long DURATION = 300;

    private final View view;
    private final int fromWidth;
    private final int fromTopMargin;
    private final int toWidth;
    private final int toTopMargin;
    private final float bottomMargin;

    public ResizeAnimation(View view, int fromWidth, int fromTopMargin, int toWidth, int toTopMargin,
                           float bottomMargin) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromTopMargin = fromTopMargin;
        this.toWidth = toWidth;
        this.toTopMargin = toTopMargin;
        this.bottomMargin = bottomMargin;
        setDuration(DURATION);
        setFillAfter(true);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        if (fromWidth >= 0 && toWidth >= 0) {
            params.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            if (fromTopMargin >= 0 && toTopMargin >= 0) {
                margins.topMargin = (int) (fromTopMargin + (toTopMargin - fromTopMargin) * interpolatedTime);
            }
            if (bottomMargin >= 0) {
                margins.bottomMargin = (int) bottomMargin;
            }
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
