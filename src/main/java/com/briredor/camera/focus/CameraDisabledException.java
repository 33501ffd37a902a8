package com.briredor.camera.focus;

/**
 * The camera is switched off by a device policy, so it is not opened at all.
 */
public class CameraDisabledException extends Exception {

    private static final long serialVersionUID = 1L;

    public CameraDisabledException() {
        super("The camera is disabled by a device policy.");
    }
}
