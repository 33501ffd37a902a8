package com.briredor.utils;

import android.hardware.Camera;

/**
 * Which cameras the device has.
 */
@SuppressWarnings("deprecation")
public final class CameraChecker {

    private CameraChecker() {
    }

    public static boolean hasFacingBackCamera() {
        return getFacingBackCameraId() != -1;
    }

    /**
     * The id of the first rear-facing camera, or -1 when the device has none.
     */
    public static int getFacingBackCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0, count = Camera.getNumberOfCameras(); id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return -1;
    }
}
