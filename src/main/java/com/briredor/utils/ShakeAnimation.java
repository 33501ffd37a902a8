package com.briredor.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shakes a view sideways a few times, as a hint that it has to be tapped first.
 */
public class ShakeAnimation extends Animation {

    private static final long DURATION = 500;
    private static final int CYCLES = 4;
    private static final float AMPLITUDE_PX = 10f;

    public ShakeAnimation() {
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float dx = (float) Math.sin(interpolatedTime * Math.PI * 2 * CYCLES) * AMPLITUDE_PX;
        t.getMatrix().setTranslate(dx, 0);
    }
}
