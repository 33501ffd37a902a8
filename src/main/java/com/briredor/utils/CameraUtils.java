package com.briredor.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera size choice.
 */
public final class CameraUtils {

    private static final double ASPECT_TOLERANCE = 0.1;

    private CameraUtils() {
    }

    /**
     * The size whose aspect ratio is within 0.1 of w x h and whose shorter side is closest to the
     * shorter of w and h; when no size has that ratio, the one with the closest shorter side.
     * Camera sizes are landscape, so a portrait w x h is compared turned on its side. Null for a
     * null or empty list.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        double targetRatio = shortSide > 0 ? (double) longSide / shortSide : 0;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        if (targetRatio > 0) {
            for (Camera.Size size : sizes) {
                double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                    continue;
                }
                int diff = Math.abs(Math.min(size.width, size.height) - shortSide);
                if (diff < minDiff) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int diff = Math.abs(Math.min(size.width, size.height) - shortSide);
                if (diff < minDiff) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }
        return optimalSize;
    }
}
