package com.briredor.camera.focus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Opening the camera and the screen set-up around it.
 */
public final class Util {

    /**
     * Brightness used while the camera shows, unless the user lets the system adjust it.
     */
    private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;

    private Util() {
    }

    /**
     * A camera switched off by a device policy is not opened. Any failure of the camera itself
     * (in use by another app, missing) comes back wrapped in CameraHardwareException.
     */
    public static Camera openCamera(Activity activity, int cameraId)
            throws CameraHardwareException, CameraDisabledException {
        DevicePolicyManager dpm = (DevicePolicyManager) activity
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new CameraHardwareException("Can't open camera " + cameraId, e);
        }
    }

    /**
     * The dialog can't be cancelled: its only button closes the screen.
     */
    public static void showErrorAndFinish(final Activity activity, int msgId) {
        if (activity.isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(msgId)
                .setNeutralButton(android.R.string.ok, buttonListener)
                .show();
    }

    /**
     * With manual brightness the window is lit at 70% while the camera shows; automatic
     * brightness is left alone.
     */
    public static void initializeScreenBrightness(Window win, ContentResolver resolver) {
        int mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
            win.setAttributes(winParams);
        }
    }
}
