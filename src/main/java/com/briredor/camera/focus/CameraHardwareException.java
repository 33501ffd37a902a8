package com.briredor.camera.focus;

/**
 * The camera could not be opened, configured or started; the cause is the camera's own error.
 */
public class CameraHardwareException extends Exception {

    private static final long serialVersionUID = 1L;

    public CameraHardwareException(String message, Throwable cause) {
        super(message, cause);
    }
}
