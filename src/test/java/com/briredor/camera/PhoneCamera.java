package com.briredor.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's camera: Robolectric's, plus what the hardware does by itself. It can focus on one
 * area (where the user taps), an autofocus finishes (in focus) a moment later, and a picture is a real JPEG of what is in front of the
 * lens ({@link #scene}), not Robolectric's empty array. Its parameters are handed out as a copy
 * that changes the camera only through setParameters, not Robolectric's live object.
 */
@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    /** The JPEG the camera delivers when it takes a picture. */
    static byte[] scene;
    /** The camera the app opened last. */
    static Camera opened;
    /** How many times it was asked to focus. */
    static int focusRuns;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        ((PhoneCamera) Shadow.extract(opened)).live().set("max-num-focus-areas", 1);
        focusRuns = 0;
        return opened;
    }

    private Camera.Parameters live() {
        return super.getParameters();
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, camera));
        copy.unflatten(super.getParameters().flatten());
        return copy;
    }

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        focusRuns++;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (hasRequestedAutoFocus()) {
                invokeAutoFocusCallback(true, camera);
            }
        });
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(scene.clone(), camera);
        }
    }
}
