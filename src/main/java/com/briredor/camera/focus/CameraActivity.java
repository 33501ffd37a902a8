/*
 * Runs a capture screen for a front and a back coupon image, using the rear camera, with a second
 * mode that scans QR codes. onResume opens the camera, works out its rotation and focus modes and
 * starts the preview once the surface has a size; onPause releases the camera. The capture button
 * sets shouldTakePhoto and either shoots at once, if FocusManager reports focus complete, or
 * starts autofocus; the autofocus callback shoots on success or after its third failure. Each JPEG
 * or gallery image is saved under the front name and then the back name, and shown as an animated
 * thumbnail, with currentDrawable marking which side comes next. QR mode chains one-shot preview
 * frames into background ZXing decodes until a code with the configured URL prefix opens the
 * bundle screen.
 */
package com.briredor.camera.focus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ls.model.AppSettings;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.snipsnapapp.BundlesActivity;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.CropActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.snipsnapapp.VideoTutorialActivity;
import com.briredor.utils.CameraChecker;
import com.briredor.utils.CameraUtils;
import com.briredor.utils.ImageUtils;
import com.briredor.utils.Log;
import com.briredor.utils.MakeToast;
import com.briredor.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as FocusManager's listener, so focus requests, cancels and parameter pushes come back
 * into this activity; it also takes touches on the preview frame and camera error callbacks.
 */
@SuppressWarnings( "deprecation" ) public final class CameraActivity extends
        Activity implements FocusManager.Listener, OnTouchListener,
        Camera.ErrorCallback {

    /**
     * Shared constants: the gallery request code, the two mode values, the flash button labels,
     * the QR prefix and the launch count that stops tooltips.
     */
    public static final class Const {
        public static final int SELECT_PICTURE = 1;
        public static final int MODE_PHOTO = 0;
        public static final int MODE_QR = 1;
        public static final String TEXT_ON = "On";
        public static final String TEXT_OFF = "Off";
        public static final String TEXT_AUTO = "Auto";
        /**
         * Read once, when the class loads, from a system property with a built-in default; scanned
         * QR text must start with this prefix to open the bundle screen.
         */
        public static final String CAMERA_QR_URL = System.getProperty("briredor.qr.url", "http://app.example/bundles/");
        /**
         * Both tooltips are skipped once the app's launch count reaches this value, so they appear
         * only during the first few launches.
         */
        public static final int SHOW_POP_UP = 4;
    }
    /**
     * Holds PORTRAIT or LANDSCAPE for the last orientation bucket handled; it starts at PORTRAIT,
     * so portrait readings are ignored until a landscape reading arrives.
     */
    private int lastOrientation = 1;
    /**
     * Quarter positions used by changeOrientation: 0 is the 0–45 portrait range, 1 is 225–315, 2
     * is 135–225 and 3 is 45–135. from is the last position reached and to the new one, and their
     * order picks a +90 or -90 step.
     */
    private int from = 0;
    private int to = 0;

    public static final String TAG = CameraActivity.class.getSimpleName();

    public static final String PHOTO_FRONT_NAME = "photoFront.jpg";
    public static final String PHOTO_BACK_NAME = "photoBack.jpg";

    /**
     * State codes passed to setCameraState from the focus callbacks.
     */
    private static final int PREVIEW_STOPPED = 0;
    private static final int IDLE = 1; // preview is active
    private static final int FOCUSING = 2; // auto-focus is in progress
    private static final int SNAPSHOT_IN_PROGRESS = 3;

    private static final int THRESHOLD = 45;
    /**
     * Values stored in lastOrientation.
     */
    private static final int PORTRAIT = 1;
    private static final int LANDSCAPE = 0;

    /**
     * Counts failed autofocus results for the current shot; the capture button resets it to zero,
     * and the third failure shoots anyway.
     */
    private int focusAttempts;

    /**
     * Rotation stored for each side when its thumbnail is placed; being public static, the values
     * outlive this instance, which finishes when the crop screen starts.
     */
    public static float frontRotation;
    public static float backRotation;

    /**
     * Milliseconds a tooltip stays before its Timer hides it.
     */
    private static final int TOOLTIP_TIMEOUT = 4000;

    /**
     * Preview size chosen in initCameraDimensions; the QR decoder reads preview frames with this
     * width and height, so it must be set before scanning starts.
     */
    private Camera.Size cameraResolution;

    /**
     * shouldTakePhoto tells the autofocus callback that a shot is pending and is cleared after
     * takePicture; currentDrawable is 0 while the front image is next and 1 once the front is
     * filled.
     */
    private boolean hasFlash, shouldTakePhoto;
    private int mode, currentDrawable;
    /**
     * A Camera.Parameters flash mode string, restored from AppSettings and saved again on each
     * flash button tap.
     */
    private String flashModeState;
    private MultiFormatReader multiFormatReader;
    private View qrTooltip, useButton, libraryButton, cameraButton, invalidBundleCode,
            scanBeam, switchLayout;
    private ImageView frontThumb, backThumb, previewOverlay, thumbnailImage;

    private View backsideTooltip;
    /**
     * Each time a tooltip is shown a new Timer is created; hiding the tooltip cancels that Timer
     * so a stale hide does not fire.
     */
    private Timer qrTooltipTimer, backsideTooltipTimer;

    /**
     * Set when the Use button is pressed; onResume then clears both thumbnails and restores the
     * capture controls.
     */
    public boolean shouldReset;

    private SurfaceView preview;
    private SurfaceHolder previewHolder;
    /**
     * previewCreated follows the surface (set in surfaceChanged, cleared in surfaceDestroyed);
     * inPreview is true from a successful startPreview until closeCamera; cameraConfigured gates
     * startPreview and is cleared whenever the camera closes; mUsedCameraToSnap picks the
     * analytics event on Use.
     */
    private boolean previewCreated, inPreview, cameraConfigured,
            mUsedCameraToSnap;

    /**
     * The four capability flags are filled by initializeCapabilities and decide which FocusManager
     * values updateCameraParametersPreference copies into the camera parameters.
     */
    private RotateLayout mFocusAreaIndicator;
    private FocusManager mFocusManager;
    private Camera.Parameters mInitialParams;
    private boolean mAeLockSupported;
    private boolean mAwbLockSupported;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;
    /**
     * Set only after startPreview succeeds; the picture callback restarts the preview only when
     * this is true.
     */
    private boolean subFaceInit;

    /**
     * Views rotated together when the device turns, so they stay upright while the activity keeps
     * a fixed layout.
     */
    private View[] controls;
    private View[] movingControls;

    /**
     * Running rotation in degrees applied to controls; it changes by plus or minus 90 per step and
     * is never wrapped to 0–359.
     */
    private int angle;
    /**
     * True from onPause until onResume; the capture button does nothing while the camera is
     * released.
     */
    private boolean mPause;
    private OrientationEventListener orientationEventListener;
    /**
     * Clockwise rotation from sensor to display, computed in onResume; it rotates camera
     * thumbnails and is passed to the crop screen.
     */
    private int cameraRotation;
    ComboPreferences mPreferences;
    /**
     * Chosen by initFocusModes: the default mode drives the preview and is restored after each
     * shot, and the picture mode is set just before capture.
     */
    private String focus_mode_default;
    private String focus_mode_picture;

    private Camera camera;

    /**
     * Sizes the preview frame once the window has its layout: height is top_frame's height minus
     * the tab bar's height. The thumbnail image gets the same height so its shrink animation
     * starts by covering the preview. The touch listener for tap-to-focus is attached here as
     * well.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        RelativeLayout previewFrame = (RelativeLayout) findViewById(R.id.preview_layout);
        previewFrame.setOnTouchListener(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewFrame
                .getLayoutParams();
        params.height = this.findViewById(R.id.top_frame).getHeight()
                - findViewById(R.id.camera_tabbar).getHeight();
        previewFrame.setLayoutParams(params);

        // thubmanil image
        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumbnailImage.getLayoutParams();
        thumbParams.height = params.height;
        thumbnailImage.setLayoutParams(thumbParams);

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a rear camera the toast is posted one second later and setup still continues;
        // initWidget then disables and hides the capture controls, leaving the gallery picker
        // usable.
        if (!CameraChecker.hasFacingBackCamera()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MakeToast.showTostMessage(
                            "Aw rats. The device you're on does not have a rear-facing camera, which CouponLens requires to snap coupons. To save coupons, head over to the Search or Discover screens.",
                            CameraActivity.this);
                }
            }, 1000);
        }

        // The layout must be inflated before any init method looks up views.
        setContentView(R.layout.camera_view);
        mPreferences = new ComboPreferences(this);

        subFaceInit = false;
        // Initialize variables
        initModel();
        // initWidget assigns qrTooltip and backsideTooltip, which initClosePopup needs, and it
        // must also run before initOrientationListener collects the controls.
        initWidget();
        initPreview();

        // Runs after initModel because it reads hasFlash and flashModeState.
        initButtonLight();
        initHelpButton();

        initClosePopup();
        initOrientationListener();

        mUsedCameraToSnap = false;
    }

    private void initOrientationListener() {
        controls = new View[] { findViewById(R.id.buttonHelp),
                findViewById(R.id.buttonLight),
                findViewById(R.id.camera_library),

                findViewById(R.id.camera_library),

                findViewById(R.id.imageViewCam),
                findViewById(R.id.imageViewQrCode),

                findViewById(R.id.camera_back_thumb),
                findViewById(R.id.camera_front_thumb),
                findViewById(R.id.camera_button_icon) };
        movingControls = new View[] { findViewById(R.id.buttonHelp),
                findViewById(R.id.buttonLight) };

        // Created here but only enabled in onResume and disabled in onPause, so sensor updates
        // stop while the screen is not visible.
        orientationEventListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int orientation) {
                changeOrientation(orientation);
            }
        };
    }

    /**
     * Acts only when the reading moves from the portrait bucket to the landscape bucket or back; a
     * swing from one portrait range straight to the other without a landscape reading in between
     * changes nothing. Example starting at angle 0, from 0: a reading of 270 gives to 1 and from <
     * to, so angle becomes 90; a later reading of 10 gives to 0 and from > to, so angle returns to
     * 0.
     */
    private void changeOrientation(int orientation) {
        // The landscape test runs first, so the shared boundary readings 45, 135 and 225 count as
        // landscape; readings above 315 and -1 (unknown) match neither bucket and are ignored.
        if (isLandscape(orientation)) {
            boolean changedOrientation = lastOrientation != LANDSCAPE;
            if (!changedOrientation)
                return;

            lastOrientation = LANDSCAPE;

            if (isRightLandscape(orientation)) {
                to = 1;
                // Moving toward a higher quarter adds 90 and toward a lower one subtracts 90, so
                // the controls turn the short way.
                angle = from > to ? angle - 90 : angle + 90;
                for (int i = 0; i < controls.length; i++) {
                    ViewPropertyAnimator.animate(controls[i]).setDuration(500)
                            .rotation(angle);
                }
                from = 1;
            } else {
                to = 3;
                // From position 0 the plain comparison would give +90, so this case subtracts 90
                // instead. Example: angle 0 and a reading of 90 give angle -90.
                if (from == 0)
                    angle -= 90;
                else
                    angle = from > to ? angle - 90 : angle + 90;
                for (int i = 0; i < controls.length; i++) {
                    ViewPropertyAnimator.animate(controls[i]).setDuration(500)
                            .rotation(angle);
                }
                from = 3;
            }

            // In landscape the help and flash buttons move down by half the padding dimension and
            // 10 px in opposite horizontal directions; the portrait branch below returns them to
            // zero offset.
            ViewPropertyAnimator
                    .animate(findViewById(R.id.buttonHelp))
                    .setDuration(500)
                    .translationY(
                            getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.camera_button_help_right_padding) / 2f)
                    .translationX(10);
            ViewPropertyAnimator
                    .animate(findViewById(R.id.buttonLight))
                    .setDuration(500)
                    .translationY(
                            getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.camera_button_help_right_padding) / 2f)
                    .translationX(-10);

        } else if (isPortrait(orientation)) {
            boolean changedOrientation = lastOrientation != PORTRAIT;
            if (!changedOrientation)
                return;
            lastOrientation = PORTRAIT;
            if (isNormalPortrait(orientation)) {
                to = 0;

                // Mirrors the special case above: returning from quarter 3 adds 90, so -90 goes
                // back to 0 instead of -180.
                if (from == 3)
                    angle += 90;
                else
                    angle = from > to ? angle - 90 : angle + 90;
                for (int i = 0; i < controls.length; i++) {
                    ViewPropertyAnimator.animate(controls[i]).setDuration(500)
                            .rotation(angle);
                }
                from = 0;
            } else {
                to = 2;
                // Same rule as right landscape: the sign of the step follows the order of from and
                // to.
                angle = from > to ? angle - 90 : angle + 90;
                for (int i = 0; i < controls.length; i++) {
                    ViewPropertyAnimator.animate(controls[i]).setDuration(500)
                            .rotation(angle);
                }
                from = 2;
            }

            ViewPropertyAnimator.animate(findViewById(R.id.buttonHelp))
                    .setDuration(500).translationY(0).translationX(0);
            ViewPropertyAnimator.animate(findViewById(R.id.buttonLight))
                    .setDuration(500).translationY(0).translationX(0);

        }
    }

    /**
     * Readings are degrees from OrientationEventListener; each helper tests a closed range, so
     * neighbouring ranges share their end values.
     */
    private boolean isRightLandscape(int orientation) {
        return (orientation >= 225 && orientation <= 315);
    }

    private boolean isLeftLandscape(int orientation) {
        return (orientation >= 45 && orientation <= 135);
    }

    private boolean isRotatedPortrait(int orientation) {
        return (orientation >= 135 && orientation <= 225);
    }

    private boolean isNormalPortrait(int orientation) {
        return (orientation >= 0 && orientation <= 45);
    }

    /**
     * Left and right landscape ranges together cover 45–315 except the 135–225 portrait range,
     * which the landscape test claims at its two ends.
     */
    private boolean isLandscape(int orientation) {
        return (isLeftLandscape(orientation) || isRightLandscape(orientation));
    }

    private boolean isPortrait(int orientation) {
        return (isNormalPortrait(orientation) || isRotatedPortrait(orientation));
    }

    /**
     * Back goes to the discover screen through ClearStackLauncherActivity and then finishes,
     * instead of returning to whatever screen was below.
     */
    @Override
    public void onBackPressed() {
        Intent intent = ClearStackLauncherActivity.newInstanceIntent(
                CameraActivity.this,
                ClearStackLauncherActivity.ScreenToLaunch.DISCOVER);
        startActivity(intent);

        this.finish();
    }

    /**
     * Invalidate popup when touch it
     */
    private void initClosePopup() {
        // Invalidate qr-popup when touch it
        qrTooltip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap hides the tooltip at once and cancels its auto-hide timer.
                showQrTooltip(false);

            }
        });

        // Invalidate back-side popup when touch it
        backsideTooltip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showBacksideTooltip(false);
                backsideTooltip.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Flash support comes from the system feature list; the flash mode is restored from the saved
     * setting, and the screen always opens in photo mode with no shot pending.
     */
    private void initModel() {
        this.hasFlash = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        flashModeState = AppSettings.getCameraFlashMode(this);
        this.mode = Const.MODE_PHOTO;
        this.shouldTakePhoto = false;

    }

    /**
     * Opens the tutorial video screen, passing the video URL as an intent extra.
     */
    private void initHelpButton() {
        Button openHelp = (Button) findViewById(R.id.buttonHelp);

        openHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraActivity.this,
                        VideoTutorialActivity.class);
                intent.putExtra(
                        "extra_video_url",
                        "http://static.example/videos/android/camera-tutorial.m4v");
                startActivity(intent);
            }
        });

    }

    /**
     * Registers surfaceCallback, which configures and starts the preview when the surface reports
     * its size; it is called from onCreate and again from onResume.
     */
    private void initPreview() {
        preview = (SurfaceView) findViewById(R.id.preview);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        // Push-buffer type is required for camera preview surfaces on old Android versions and is
        // ignored on newer ones.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Cancels any running autofocus before starting a new one; a RuntimeException from the camera
     * is logged and not rethrown, so the caller carries on.
     */
    private void rerequestFocus() {
        canselFocus();
        try {
            camera.autoFocus(callAutoFucus);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Runtime errors from cancelAutoFocus are logged and swallowed, which lets cleanup paths call
     * this without guarding.
     */
    private void canselFocus() {
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Looks up and wires every control on the screen: use, gallery, capture and mode switch. When
     * no rear camera exists it disables the capture path, and it sets both QR widgets hidden until
     * QR mode is chosen.
     */
    private void initWidget() {
        // The front label starts grey and the back label starts white; the label methods force
        // grey whenever there is no rear camera.
        updateFrontLabel(true);
        updateBackLabel(false);
        switchLayout = findViewById(R.id.camera_switchlayout);
        previewOverlay = (ImageView) findViewById(R.id.preview_overlay);

        cameraButton = findViewById(R.id.camera_button);
        libraryButton = findViewById(R.id.camera_library);
        frontThumb = (ImageView) findViewById(R.id.camera_front_thumb);
        backThumb = (ImageView) findViewById(R.id.camera_back_thumb);
        useButton = findViewById(R.id.camera_usebutton);

        // qr scan code
        invalidBundleCode = findViewById(R.id.invalid_bundle_code);
        scanBeam = findViewById(R.id.scan_beam);

        thumbnailImage = (ImageView) findViewById(R.id.thumbnail_image);
        qrTooltip = findViewById(R.id.qr_tooltip);
        Button buttonFlash = (Button) findViewById(R.id.buttonLight);
        Button buttonHelp = (Button) findViewById(R.id.buttonHelp);
        backsideTooltip = findViewById(R.id.backside_tooltip_layout);

        previewOverlay.setImageDrawable(getResources().getDrawable(
                R.drawable.camera_coupon_guides));

        // Final so the mode switch listener can slide the cursor and hide the mini title bar.
        final View switchCursor = findViewById(R.id.camera_switchcursor);
        final LinearLayout miniTitlebar = (LinearLayout) findViewById(R.id.camera_minititlebar);

        // Disable all button of back-camera if it disconnected
        if (!CameraChecker.hasFacingBackCamera()) {
            // Capture and mode switching are disabled; dimming uses setAlpha, which exists only
            // from API 11. Flash, help and the preview are hidden, but the gallery button stays
            // usable.
            cameraButton.setEnabled(false);
            switchLayout.setEnabled(false);
            if (Build.VERSION.SDK_INT >= 11) {
                cameraButton.setAlpha(0.5f);
                switchLayout.setAlpha(0.5f);
            }

            // flash
            buttonFlash.setVisibility(View.INVISIBLE);
            buttonHelp.setVisibility(View.INVISIBLE);

            View preview = findViewById(R.id.preview_layout);
            preview.setVisibility(View.INVISIBLE);
        } else {
            // QR tooltip connected
            showQrTooltip(true);
        }

        // QR-only widgets stay hidden until the mode switch selects QR.
        invalidBundleCode.setVisibility(View.INVISIBLE);
        scanBeam.setVisibility(View.INVISIBLE);

        // Use records whether the image came from the camera or the album, then marks a reset for
        // the next resume, opens the crop screen with cameraRotation and finishes.
        this.useButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mUsedCameraToSnap) {
                    ExternalAnalytics.trackSnapFromCamera();
                } else {
                    ExternalAnalytics.trackSnapFromPhotoAlbum();
                }

                shouldReset = true;

                // Start crop activity
                Intent intent = new Intent(CameraActivity.this,
                        CropActivity.class);
                intent.putExtra("initial.camera.rotation",
                        cameraRotation);
                startActivityForResult(intent, 120);

                finish();

            }
        });

        // Asks the system for any openable image through ACTION_GET_CONTENT; the choice comes back
        // in onActivityResult under SELECT_PICTURE. A toast appears instead when no app can handle
        // the intent.
        this.libraryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);

                if (SystemUtils.canSystemHandleIntent(CameraActivity.this,
                        intent)) {
                    startActivityForResult(intent, Const.SELECT_PICTURE);
                } else {
                    Toast.makeText(CameraActivity.this,
                            "Cannot find application to pick an image.",
                            Toast.LENGTH_SHORT).show();
                }
            }

        });

        this.cameraButton.setOnClickListener(new OnClickListener() {

            // Capture flow: it is ignored while paused or finishing, because the camera is
            // released then. It clears the focus indicator, applies flash, switches to the picture
            // focus mode, and then either shoots at once or leaves the shot to the autofocus
            // callback.
            @Override
            public void onClick(View v) {

                // check is pause
                if (mPause || isFinishing())
                    return;
                // stop focusing if not completed
                if (mFocusManager != null)
                    mFocusManager.focusIndecatorClear();

                // Each new shot gets a fresh count of three autofocus tries.
                focusAttempts = 0;

                // Stays disabled until the picture callback or the failure branch below turns it
                // back on, so a second takePicture cannot start while one is running.
                cameraButton.setEnabled(false);
                // Only a non-off mode is pushed here; the picture callback turns flash off again
                // after the shot. A hardware error is shown as a toast and capture continues.
                if (hasFlash) {
                    if (!flashModeState.equals(Parameters.FLASH_MODE_OFF)) {
                        try {
                            updateFlashLightState(flashModeState);
                        } catch (final CameraHardwareException e) {
                            Toast.makeText(getApplicationContext(),
                                    e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }

                // Pauses the main thread for 400 ms before changing focus parameters and starting
                // the shot.
                try {
                    Thread.sleep(400);
                } catch (final InterruptedException e1) {
                    Log.e(TAG, e1.getMessage());
                }

                try {

                    // Set before any autofocus call so callAutoFucus knows to take the picture.
                    shouldTakePhoto = true;
                    Camera.Parameters parameters = camera.getParameters();

                    try {
                        // A device that rejects these parameters only logs the error; capture
                        // still proceeds with the current settings.
                        parameters.setFocusMode(focus_mode_picture);
                        parameters.setFlashMode(flashModeState);

                        camera.setParameters(parameters);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }

                    // If a tap-to-focus has already finished, the picture is taken at once and the
                    // touch focus is reset; otherwise autofocus runs and callAutoFucus shoots.
                    if (mFocusManager != null) {
                        if (mFocusManager.isFocusCompleted()) {
                            camera.takePicture(null, null, takePhotoCallback);
                            shouldTakePhoto = false;
                            if (mFocusManager != null) {
                                mFocusManager.resetTouchFocus();
                            }
                        } else {
                            camera.autoFocus(callAutoFucus);
                        }
                    } else {
                        camera.autoFocus(callAutoFucus);
                    }

                } catch (Exception e) {
                    // Any failure here restarts the preview and re-enables the button so the user
                    // can try again.
                    Log.d(TAG, e.getMessage());
                    if (camera != null) {
                        camera.startPreview();
                    }
                    CameraActivity.this.cameraButton.setEnabled(true);
                }
            }
        });

        switchLayout.setOnClickListener(new OnClickListener() {

            // Toggles between photo and QR mode, swapping the overlay and the controls that are
            // visible, then slides the switch cursor to match.
            @Override
            public void onClick(View v) {

                // Entering QR mode hides photo-only controls and starts the scanner loop; the beam
                // sweeps between 15% and 80% of the parent height, 1 s per pass, reversing
                // forever.
                if (mode == Const.MODE_PHOTO) {
                    mode = Const.MODE_QR;
                    // qrTooltip is disabled whenever it has been hidden, so this clears it only if
                    // it may still be showing.
                    if (qrTooltip.isEnabled()) {
                        qrTooltip.setAnimation(null);
                        qrTooltip.setVisibility(View.GONE);
                    }
                    previewOverlay.setImageDrawable(getResources().getDrawable(
                            R.drawable.bg_qr_grid));
                    miniTitlebar.setVisibility(View.GONE);
                    libraryButton.setVisibility(View.GONE);
                    findViewById(R.id.camera_button_container).setVisibility(
                            View.GONE);

                    startQRScanner();
                    scanBeam.setVisibility(View.VISIBLE);
                    TranslateAnimation animation = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_PARENT, 0,
                            TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, .15f,
                            TranslateAnimation.RELATIVE_TO_PARENT, .80f);
                    animation.setDuration(1000);
                    animation.setRepeatMode(TranslateAnimation.REVERSE);
                    animation.setRepeatCount(TranslateAnimation.INFINITE);
                    scanBeam.setAnimation(animation);

                    Button buttonFlash = (Button) findViewById(R.id.buttonLight);
                    buttonFlash.setVisibility(View.INVISIBLE);
                    Button buttonHelp = (Button) findViewById(R.id.buttonHelp);
                    buttonHelp.setVisibility(View.INVISIBLE);
                    findViewById(R.id.frame_layout).setVisibility(View.INVISIBLE);

                } else {
                    // Returning to photo mode restores the controls and stops the beam; the
                    // scanner loop ends by itself because each frame checks the mode.
                    mode = Const.MODE_PHOTO;
                    previewOverlay.setImageDrawable(getResources().getDrawable(
                            R.drawable.camera_coupon_guides));
                    miniTitlebar.setVisibility(View.VISIBLE);
                    libraryButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.camera_button_container).setVisibility(
                            View.VISIBLE);
                    invalidBundleCode.setVisibility(View.INVISIBLE);
                    scanBeam.clearAnimation();
                    scanBeam.setVisibility(View.INVISIBLE);
                    Button buttonFlash = (Button) findViewById(R.id.buttonLight);
                    buttonFlash.setVisibility(View.VISIBLE);
                    Button buttonHelp = (Button) findViewById(R.id.buttonHelp);
                    buttonHelp.setVisibility(View.VISIBLE);
                    findViewById(R.id.frame_layout)
                            .setVisibility(View.VISIBLE);
                }

                // distance is a fraction of the parent width: 1 minus the cursor's share of the
                // switch minus 0.03. Example: cursor 100 px in a 250 px switch gives 1 - 0.4 -
                // 0.03 = 0.57.
                float padding = 0.03f;
                float distance = 1 - (float) switchCursor.getWidth()
                        / switchLayout.getWidth() - padding;

                // Entering QR slides from 0 to distance and returning to photo slides back; these
                // locals hide the fields of the same name.
                float from = mode == Const.MODE_PHOTO ? distance : 0;
                float to = mode == Const.MODE_PHOTO ? 0 : distance;

                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, from,
                        TranslateAnimation.RELATIVE_TO_PARENT, to,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0);
                animation.setDuration(300);
                // Fill-after keeps the cursor at its end position, because the animation does not
                // move the view itself.
                animation.setFillAfter(true);
                switchCursor.startAnimation(animation);
            }
        });

        updateFrontLabel(true);

        updateBackLabel(false);

    }

    /**
     * A show request is skipped once the launch count reaches SHOW_POP_UP or the app's
     * camera-session flag is false. Any call that passes, including every hide, clears that flag,
     * which also blocks later QR tooltip show requests.
     */
    private void showBacksideTooltip(boolean visible) {

        if (visible && (getApp().getAppLauch() >= Const.SHOW_POP_UP
                || !getApp().getCameraSession()))
            return;
        else
            getApp().setCameraSession(false);

        // Alpha fades from 0 to 1 on show and from 1 to 0 on hide.
        float to = visible ? 1 : 0f;
        float from = visible ? 0 : 1f;

        if (visible) {
            backsideTooltip.setEnabled(true);
            backsideTooltip.setClickable(true);
            backsideTooltip.setVisibility(View.VISIBLE);
            // The timer thread cannot touch views, so the hide is posted to the UI thread through
            // runOnUiThread.
            backsideTooltipTimer = new Timer();
            backsideTooltipTimer.schedule(new TimerTask() {

                @Override
                public void run() {

                    CameraActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showBacksideTooltip(false);
                        }
                    });

                }
            }, TOOLTIP_TIMEOUT);

        } else {
            // Hiding disables the tooltip, cancels the pending timer and removes it from layout at
            // once.
            backsideTooltip.setEnabled(false);

            if (backsideTooltipTimer != null) {
                backsideTooltipTimer.cancel();
            }

            Log.d(TAG, "invisible");
            backsideTooltip.setVisibility(View.GONE);
        }

        // The fade lasts 500 ms, and fill-after holds the final alpha after it ends.
        AlphaAnimation aa = new AlphaAnimation(from, to);
        aa.setDuration(500);
        // Only the hide path adds a listener that clears the animation and keeps the view GONE
        // when the fade ends.
        aa.setFillAfter(true);

        if (!visible) {
            aa.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    backsideTooltip.clearAnimation();
                    backsideTooltip.setVisibility(View.GONE);
                }
            });
        }

        backsideTooltip.startAnimation(aa);
    }

    /**
     * Uses the same launch-count and session gate as the backside tooltip but never changes the
     * session flag, so it does not block the backside tooltip.
     */
    private void showQrTooltip(boolean visible) {

        if (visible && (getApp().getAppLauch() >= Const.SHOW_POP_UP
                || !getApp().getCameraSession()))
            return;

        float to = visible ? 1 : 0f;
        float from = visible ? 0 : 1f;

        if (visible) {
            qrTooltip.setVisibility(View.VISIBLE);
            // Auto-hides after TOOLTIP_TIMEOUT by posting to the UI thread.
            qrTooltipTimer = new Timer();
            qrTooltipTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    CameraActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showQrTooltip(false);

                        }
                    });

                }
            }, TOOLTIP_TIMEOUT);

        } else {
            // Hiding clears the animation, removes the view and disables it; the mode switch reads
            // that enabled state.
            qrTooltip.setAnimation(null);
            qrTooltip.clearAnimation();
            qrTooltip.setVisibility(View.GONE);
            qrTooltip.setEnabled(false);
            if (qrTooltipTimer != null) {
                qrTooltipTimer.cancel();
            }
        }

        // Fade in or out over 500 ms, matching the backside tooltip.
        AlphaAnimation aa = new AlphaAnimation(from, to);

        aa.setFillAfter(true);
        if (!visible) {
            aa.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    qrTooltip.clearAnimation();
                    qrTooltip.setVisibility(View.GONE);

                }
            });
        }
        aa.setDuration(500);
        aa.setFillAfter(true);
        qrTooltip.startAnimation(aa);
    }

    /**
     * Builds a reader that looks only for QR_CODE, set through the POSSIBLE_FORMATS hint, so each
     * frame tries one format.
     */
    private void initZxing() {
        multiFormatReader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(
                1);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>(1);
        formats.add(BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        multiFormatReader.setHints(hints);
    }

    /**
     * Does nothing unless a camera is open and QR mode is active. onResume drops the reader, so it
     * is rebuilt here on first use after each resume. One frame is requested at a time, and each
     * finished decode requests the next one, so at most one decode is running.
     */
    private void startQRScanner() {
        if (camera == null || mode != Const.MODE_QR)
            return;

        if (multiFormatReader == null) {
            initZxing();
        }

        // A one-shot callback receives a single frame and then unregisters itself, which is why
        // each outcome below calls startQRScanner again.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {

            // Carries the decode result to the UI thread: the decoded Result or null, and whether
            // the reader must be rebuilt first.
            final class QRResult {
                public Result result;
                public boolean needReinit;

                public QRResult(Result res, boolean reinit) {
                    result = res;
                    needReinit = reinit;
                }
            }

            public void onPreviewFrame(byte[] data, Camera cam) {
                // A frame that arrives after the user has left QR mode is dropped, which ends the
                // loop.
                if (mode != Const.MODE_QR)
                    return;

                // Decoding runs off the main thread; onPostExecute then updates views and
                // schedules the next frame on the main thread.
                new AsyncTask<byte[], Integer, QRResult>() {

                    @Override
                    protected QRResult doInBackground(byte[]... params) {
                        // Reads the frame as a luminance plane of cameraResolution width by
                        // height, uses the whole frame as the crop and does not mirror it; in the
                        // default NV21 preview format the first width×height bytes are the Y
                        // plane.
                        PlanarYUVLuminanceSource rawSource = new PlanarYUVLuminanceSource(
                                params[0], cameraResolution.width,
                                cameraResolution.height, 0, 0,
                                cameraResolution.width, cameraResolution.height,
                                false);
                        BinaryBitmap bitmap = new BinaryBitmap(
                                new HybridBinarizer(rawSource));

                        try {
                            // decodeWithState keeps reader state between calls, so finally resets
                            // it after every frame.
                            Result res = multiFormatReader
                                    .decodeWithState(bitmap);
                            return new QRResult(res, false);
                        } catch (ReaderException ex) {
                            // A ReaderException means no code was found in this frame, the usual
                            // outcome; the result is null and the reader is kept.
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            return new QRResult(null, false);
                        } catch (Exception ex) {
                            // Any other exception marks the reader for rebuilding before the next
                            // frame.
                            Log.e(TAG, "ZXING FAILED WITH EXCEPTION", ex);
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            return new QRResult(null, true);
                        } finally {
                            // If onResume cleared the reader during this decode, it is rebuilt
                            // here so that reset works.
                            if (multiFormatReader == null) {
                                initZxing();
                            }
                            multiFormatReader.reset();
                        }
                    }

                    @Override
                    protected void onPostExecute(QRResult res) {
                        // The user may have left QR mode while the decode ran, so the result is
                        // discarded and no new frame is requested.
                        if (mode != Const.MODE_QR)
                            return;

                        // if needed reinit.
                        if (res.needReinit) {
                            // Rebuilds the reader and requests a fresh frame.
                            Log.e(TAG, "REINITIALIZING ZXING");
                            initZxing();
                            startQRScanner();
                        } else {
                            // decode
                            Result result = res.result;
                            // No code in this frame: any earlier invalid-code message is hidden
                            // and scanning continues.
                            if (result == null) {
                                Log.e("ERROR", "decoding failed");
                                invalidBundleCode.setVisibility(View.INVISIBLE);
                                startQRScanner();
                            } else {
                                // Only text starting with CAMERA_QR_URL opens the bundle screen,
                                // and this activity then finishes; any other QR code shows the
                                // invalid-code label and scanning continues.
                                if (result.getText().startsWith(Const.CAMERA_QR_URL)) {
                                    invalidBundleCode
                                            .setVisibility(View.INVISIBLE);
                                    doOpenBundleActivity(result.getText());
                                    CameraActivity.this.finish();
                                } else {
                                    invalidBundleCode.setVisibility(View.VISIBLE);
                                    startQRScanner();
                                }

                                Log.i("TMP", "QR scanner result: " + result);
                            }
                        }
                    }
                }.execute(data);

            }
        });

    }

    /**
     * Passes the scanned URL with ".json" appended, plus a false flag, to the bundle screen.
     * Example: scanned text prefix + "abc" becomes prefix + "abc.json".
     */
    private void doOpenBundleActivity(String theUrl) {
        final Intent bundlesIntent = new Intent(this, BundlesActivity.class);
        bundlesIntent.putExtra("extra.is.bunle.my", false);
        bundlesIntent.putExtra("extra.bunle.url", theUrl
                + ".json");
        startActivity(bundlesIntent);
    }

    /**
     * Shows a freshly captured or picked image over the preview and then moves it into the next
     * thumbnail slot. The mode switch is hidden and Use appears, because at least one side now
     * exists.
     */
    private void addDrawable(Bitmap bitmap, final float rotation) {

        switchLayout.setVisibility(View.INVISIBLE);
        useButton.setVisibility(View.VISIBLE);

        thumbnailImage.setVisibility(View.VISIBLE);

        // Only a rotation above 1 triggers rotation, and then by cameraRotation. Gallery images
        // pass 0 and stay as decoded; a camera shot with cameraRotation 90 is rotated 90 degrees.
        if (rotation > 1) {
            Matrix mtx = new Matrix();

            mtx.postRotate(cameraRotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 1,
                    bitmap.getHeight() / 1, mtx, true);
        }

        final Bitmap uiBitmap = bitmap;

        thumbnailImage.setImageBitmap(uiBitmap);
        thumbnailImage.setScaleType(ScaleType.FIT_XY);

        // With a rear camera the image shrinks to 10% of its size about its top-left corner while
        // moving down by the overlay height, and also right by half the overlay width when it is
        // the second image. The thumbnail is set when the animation ends.
        if (CameraChecker.hasFacingBackCamera()) {
            // animation
            AnimationSet s = new AnimationSet(true);
            ScaleAnimation scaleAnim = new ScaleAnimation(1, 0.1f, 1, 0.1f);
            scaleAnim.setDuration(500);
            s.addAnimation(scaleAnim);

            float translateX = currentDrawable == 0 ? 0 : previewOverlay
                    .getWidth() / 2;

            // move
            TranslateAnimation traAnim = new TranslateAnimation(0, translateX,
                    0, previewOverlay.getHeight());
            // Scale and translation run together over 500 ms inside one set.
            traAnim.setDuration(500);
            s.addAnimation(traAnim);

            // The thumbnail is assigned only after the animation finishes, so the large image
            // disappears just as its small copy appears.
            s.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    setBackOrFrontThumbBitmap(uiBitmap, rotation);
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            thumbnailImage.startAnimation(s);

        } else {
            setBackOrFrontThumbBitmap(uiBitmap, rotation);
        }
    }

    /**
     * Clears the large image and files the bitmap by currentDrawable. The first image goes into
     * backThumb, advances currentDrawable to 1 and offers the backside tooltip. The second goes
     * into frontThumb and disables capture and gallery, so no more than two images are taken until
     * a reset.
     */
    private void setBackOrFrontThumbBitmap(Bitmap bitmap, float rotation) {
        thumbnailImage.setImageBitmap(null);
        thumbnailImage.setVisibility(View.INVISIBLE);
        if (currentDrawable == 0) {
            CameraActivity.frontRotation = rotation;

            backThumb.setImageBitmap(ImageUtils.getRoundedBitmap(bitmap));
            // Switching to 1 makes the next save use PHOTO_BACK_NAME and the next thumbnail
            // animation move right.
            currentDrawable = 1;

            showBacksideTooltip(true);
        } else {
            CameraActivity.backRotation = rotation;
            frontThumb.setImageBitmap(ImageUtils.getRoundedBitmap(bitmap));

            cameraButton.setEnabled(false);
            libraryButton.setEnabled(false);

        }
    }

    /**
     * Reopens the rear camera on every resume because onPause releases it. The steps run in order:
     * apply base parameters, compute the display rotation, configure sizes if the surface already
     * exists, create FocusManager, start the preview, push focus parameters, and resume QR
     * scanning when in QR mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        // tracking analytics screen
        BrireDorUsersStateUtils.addScreenViewed("Camera");

        // Orientation tracking runs only while the screen is in the foreground.
        if (orientationEventListener != null)
            orientationEventListener.enable();

        mPause = false;

        // Forces startQRScanner to build a new reader for this session.
        multiFormatReader = null;

        // A Use press before leaving means the flow starts over: both slots empty, front next,
        // capture controls restored.
        if (shouldReset) {
            shouldReset = false;
            this.currentDrawable = 0;
            frontThumb.setImageDrawable(null);
            backThumb.setImageDrawable(null);
            switchLayout.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.INVISIBLE);

            cameraButton.setEnabled(true);
            libraryButton.setEnabled(true);
        }

        final int id = CameraChecker.getFacingBackCameraId();

        // -1 means no rear camera, so no camera is opened and the hidden preview stays unused.
        if (id != -1) {
            // An open failure shows the error and finishes; camera stays null, so the block below
            // is skipped.
            try {
                camera = Util.openCamera(this, id);
            } catch (CameraHardwareException e) {
                Util.showErrorAndFinish(this, R.string.camera_error_message);
            } catch (CameraDisabledException e) {
                Util.showErrorAndFinish(this, R.string.camera_error_message);
            }
            if (camera != null) {
                camera.setErrorCallback(this);

                try {
                    // JPEG output at quality 70 with the default focus mode; if the device rejects
                    // these, the error is printed and setup continues.
                    Parameters params = camera.getParameters();
                    initFocusModes(params);

                    params.set("jpeg-quality", 70);
                    params.setPictureFormat(ImageFormat.JPEG);
                    params.setFocusMode(focus_mode_default);

                    camera.setParameters(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                initializeCapabilities();
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(id, info);
                // Standard rotation formula. Example: rear sensor orientation 90 with display
                // ROTATION_0 gives (90 - 0 + 360) % 360 = 90, so the preview is turned 90 degrees.
                int rotation = getWindowManager().getDefaultDisplay()
                        .getRotation();
                int degrees = 0;
                int result;
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }
                // A front camera mirrors its preview, so the display value is inverted. Example:
                // sensor orientation 270 at ROTATION_0 gives cameraRotation 270 and display
                // rotation (360 - 270) % 360 = 90.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraRotation = (info.orientation + degrees) % 360;
                    result = (360 - cameraRotation) % 360;
                } else {
                    cameraRotation = (info.orientation - degrees + 360) % 360;
                    result = cameraRotation;
                }

                camera.setDisplayOrientation(result);
                initPreview();

                // When the surface survived the pause, surfaceChanged will not run again, so sizes
                // are applied here; otherwise surfaceChanged does it.
                if (previewCreated) {
                    initCameraDimensions();
                }
                // Created only on the first resume and kept for later resumes.
                initializeFocusManager();
                Util.initializeScreenBrightness(getWindow(),
                        getContentResolver());
                // startPreview returns without starting until sizes are configured; a hardware
                // failure shows the error and finishes.
                try {
                    startPreview();
                } catch (CameraHardwareException e) {
                    Util.showErrorAndFinish(this,
                            R.string.camera_error_message);
                }

                // Runs after initializeFocusManager, because it reads focus areas and locks from
                // mFocusManager.
                updateCameraParametersPreference();
                startQRScanner();

            }
        }
    }

    /**
     * Builds FocusManager once, from current preferences, the default focus mode list, the
     * indicator view and a snapshot of the camera parameters, then tells it the preview has
     * started. Later resumes reuse it as is.
     */
    private void initializeFocusManager() {
        // if mFocusManager not null, reuse it
        // otherwise create a new instance
        if (mFocusManager == null) {
            mFocusAreaIndicator = (RotateLayout) findViewById(R.id.focus_indicator_rotate_layout);
            mInitialParams = camera.getParameters();
            mPreferences = new ComboPreferences(this);
            mFocusManager = new FocusManager(
                    mPreferences,
                    getResources().getStringArray(
                            R.array.pref_camera_focusmode_default_array),
                    mFocusAreaIndicator, mInitialParams, this, true,
                    getMainLooper());
            mFocusAreaIndicator = (RotateLayout) findViewById(R.id.focus_indicator_rotate_layout);
            mFocusManager.setFocusAreaIndicator(mFocusAreaIndicator);
            mFocusManager.onPreviewStarted();
        }
    }

    /**
     * Probes area and lock support on API 16 and above; on older versions, or when no parameters
     * are returned, every flag is false and only the focus mode is pushed to the camera.
     */
    @SuppressLint( "NewApi" ) private void initializeCapabilities() {

        // code requires jb

        if (Build.VERSION.SDK_INT >= 16) {
            mInitialParams = camera.getParameters();
            if (mInitialParams != null) {
                // Focus areas count as supported only if the device allows at least one area and
                // also offers FOCUS_MODE_AUTO.
                mFocusAreaSupported = (mInitialParams.getMaxNumFocusAreas() > 0 && isSupported(
                        Parameters.FOCUS_MODE_AUTO,
                        mInitialParams.getSupportedFocusModes()));
                mMeteringAreaSupported = (mInitialParams
                        .getMaxNumMeteringAreas() > 0);
                mAeLockSupported = mInitialParams
                        .isAutoExposureLockSupported();
                mAwbLockSupported = mInitialParams
                        .isAutoWhiteBalanceLockSupported();
            } else {
                failInitFocusParams();
            }
        } else {
            failInitFocusParams();
        }
    }

    /**
     * Turns every optional focus and exposure feature off, so none of them is written to the
     * camera.
     */
    private void failInitFocusParams() {
        mFocusAreaSupported = false;
        mMeteringAreaSupported = false;
        mAeLockSupported = false;
        mAwbLockSupported = false;
    }

    /**
     * Copies FocusManager's current lock, area and focus mode choices into fresh camera
     * parameters. It is reached from onResume and from FocusManager through setFocusParameters. It
     * returns quietly when the camera is closed or its parameters cannot be read, and logs a
     * rejected setParameters.
     */
    @SuppressLint( "NewApi" ) private void updateCameraParametersPreference() {
        if (camera == null) {
            return;
        }
        try {
            mInitialParams = camera.getParameters();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            return;
        }
        if (mInitialParams == null)
            return;

        // Each value is set only when the matching capability flag is true, since unsupported keys
        // could make setParameters fail.
        if (mAeLockSupported) {
            mInitialParams.setAutoExposureLock(mFocusManager.getAeAwbLock());
        }
        if (mAwbLockSupported) {
            mInitialParams.setAutoWhiteBalanceLock(mFocusManager.getAeAwbLock());
        }

        if (mFocusAreaSupported) {

            mInitialParams.setFocusAreas(mFocusManager.getFocusAreas());
        }
        if (mMeteringAreaSupported) {
            mInitialParams
                    .setMeteringAreas(mFocusManager.getMeteringAreas());
        }
        // The focus mode is always written, even when no capability flag is set.
        try {
            mInitialParams.setFocusMode(mFocusManager.getFocusMode());

            camera.setParameters(mInitialParams);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Picks the preview focus mode in this order: continuous picture, EDOF, fixed, infinity, else
     * the first supported mode. The picture mode is continuous picture when that is the default,
     * otherwise auto, otherwise macro, and is left as it was if none is available. Example: a
     * device offering only auto and fixed gets fixed for preview and auto for the shot.
     */
    private void initFocusModes(Parameters params) {
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                focus_mode_default = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF))
                focus_mode_default = Camera.Parameters.FOCUS_MODE_EDOF;
            else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
                focus_mode_default = Camera.Parameters.FOCUS_MODE_FIXED;
            else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
                focus_mode_default = Camera.Parameters.FOCUS_MODE_INFINITY;
            else
                focus_mode_default = focusModes.get(0);

            if (focus_mode_default.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                focus_mode_picture = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                focus_mode_picture = Camera.Parameters.FOCUS_MODE_AUTO;
            else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
                focus_mode_picture = Camera.Parameters.FOCUS_MODE_MACRO;
        }
    }

    /**
     * mPause is set before the camera is released, so a capture click arriving during teardown is
     * ignored.
     */
    @Override
    public void onPause() {
        mPause = true;
        // Releases the camera so other apps can open it; onResume reopens it.
        closeCamera();
        if (orientationEventListener != null)
            orientationEventListener.disable();
        super.onPause();
    }

    /**
     * Cancels any running autofocus if a camera is still held, and clears the app's camera-session
     * flag that the tooltip methods check.
     */
    @Override
    protected void onDestroy() {
        if (camera != null) {
            canselFocus();
        }
        getApp().setCameraSession(false);
        super.onDestroy();
    }

    /**
     * Handles only a successful gallery pick. It resolves a content URI through ImageUtils and a
     * file URI from its path; any other scheme, a null URI or an unresolved path shows a toast and
     * stops.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == Const.SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();

                if (selectedImageUri == null) {
                    Toast.makeText(this, "Can't load this image",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                String scheme = selectedImageUri.getScheme();
                if (scheme == null) {
                    Toast.makeText(this, "Can't load this image",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                String selectedImagePath = null;
                // MEDIA GALLERY
                if (scheme.equals("content")) {
                    selectedImagePath = ImageUtils.getPath(selectedImageUri,
                            this);
                }
                // FILE EXPLORER
                else if (scheme.equals("file")) {
                    selectedImagePath = selectedImageUri.getPath();
                }

                if (selectedImagePath == null) {
                    Toast.makeText(this, "Can't load this image",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // check that selected file is image file
                BitmapFactory.Options checkIsImage = new BitmapFactory.Options();
                // Bounds-only decoding reads the header without loading pixels; a null MIME type
                // means the file cannot be decoded as an image.
                checkIsImage.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, checkIsImage);
                if (checkIsImage.outMimeType == null) {
                    Toast.makeText(this, "Not an image", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                getImageFromGallery(selectedImagePath);
            }
        }
    }

    /**
     * Loads the picked image at the screen's pixel size, re-encodes it as JPEG at quality 100 and
     * saves it under the front or back name according to currentDrawable, as the camera path does.
     * It is then shown with rotation 0, so it is never rotated.
     */
    private void getImageFromGallery(String selectedImagePath) {
        DisplayMetrics dMetrics = getResources().getDisplayMetrics();
        final Bitmap bitmap = ImageUtils.decodeBitmapFromFile(
                selectedImagePath, dMetrics.widthPixels, dMetrics.heightPixels);
        if (bitmap == null) {
            Toast.makeText(this, "Can't load this image", Toast.LENGTH_SHORT)
                    .show();
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bitMapData = stream.toByteArray();

            // The same label and file rules as the picture callback: the first image is the front
            // and the second the back.
            if (currentDrawable == 0) {
                updateFrontLabel(false);
                updateBackLabel(true);
                ImageUtils.saveImage(bitMapData, PHOTO_FRONT_NAME);
            } else {
                updateFrontLabel(true);
                updateBackLabel(true);
                ImageUtils.saveImage(bitMapData, PHOTO_BACK_NAME);
            }

            addDrawable(bitmap, 0);
        }
    }

    /**
     * Attaches the preview surface on every call but chooses sizes only once per camera opening,
     * because closeCamera clears cameraConfigured. It needs both an open camera and an existing
     * surface.
     */
    private void initCameraDimensions() {
        if (camera == null || previewHolder.getSurface() == null)
            return;

        try {
            camera.setPreviewDisplay(previewHolder);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        if (cameraConfigured)
            return;

        Parameters parameters = camera.getParameters();

        RelativeLayout previewLayout = ((RelativeLayout) findViewById(R.id.preview_layout));
        // The preview size is the best fit for preview_layout's current size, and the picture size
        // is the best supported match for that preview size.
        cameraResolution = CameraUtils.getOptimalPreviewSize(
                parameters.getSupportedPreviewSizes(),
                previewLayout.getWidth(), previewLayout.getHeight());
        Camera.Size pictureSize = CameraUtils.getOptimalPreviewSize(
                parameters.getSupportedPictureSizes(), cameraResolution.width,
                cameraResolution.height);

        if (cameraResolution != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setPreviewSize(cameraResolution.width,
                    cameraResolution.height);
            parameters.setFocusMode(focus_mode_default);
            camera.setParameters(parameters);
            cameraConfigured = true;
        }
        // FocusManager maps taps using the preview frame's size, the same view whose touches reach
        // onTouch.
        if (mFocusManager != null)
            mFocusManager.setPreviewSize(previewLayout.getWidth(),
                    previewLayout.getHeight());

    }

    /**
     * Does nothing until sizes are configured. A failure closes the camera and rethrows as
     * CameraHardwareException, so callers must not use camera afterwards.
     */
    private void startPreview() throws CameraHardwareException {
        if (!cameraConfigured || camera == null) {
            return;
        }

        // The surface is attached again before starting, in case it changed since
        // initCameraDimensions.
        setPreviewDisplay(previewHolder);

        try {
            camera.startPreview();
        } catch (Throwable ex) {
            closeCamera();
            throw new CameraHardwareException("Camera init exeption", ex);
        }

        // subFaceInit tells the picture callback that a preview once ran and may be restarted
        // after a shot.
        inPreview = true;
        subFaceInit = true;

    }

    /**
     * Stops the preview only if it was started, then releases the camera and clears the state so
     * the next resume reconfigures from scratch.
     */
    private void closeCamera() {
        if (inPreview)
            camera.stopPreview();
        if (camera != null)
            camera.release();
        camera = null;
        inPreview = false;
        cameraConfigured = false;

        if (camera != null) {
            canselFocus();
        }
    }

    /**
     * Wraps any failure as CameraHardwareException after closing the camera, so callers see one
     * checked error type.
     */
    private void setPreviewDisplay(SurfaceHolder holder)
            throws CameraHardwareException {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            closeCamera();
            throw new CameraHardwareException("setPreviewDisplay failed", ex);
        }
    }

    /**
     * The flash button is shown only when the device has flash and a rear camera. Its initial text
     * reflects the saved mode: On for torch, Auto for auto, and the layout's text otherwise.
     */
    private void initButtonLight() {

        if (hasFlash && CameraChecker.hasFacingBackCamera()) {

            final Button button = (Button) findViewById(R.id.buttonLight);
            button.setVisibility(View.VISIBLE);

            if (flashModeState.equals(Parameters.FLASH_MODE_TORCH)) {
                button.setText(Const.TEXT_ON);
            } else if (flashModeState.equals(Parameters.FLASH_MODE_AUTO)) {
                button.setText(Const.TEXT_AUTO);
            }

            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Taps cycle torch to off, off to auto, and anything else to torch, saving
                    // each choice; the mode reaches the camera only at the next capture.
                    if (flashModeState.equals(Parameters.FLASH_MODE_TORCH)) {
                        flashModeState = Parameters.FLASH_MODE_OFF;
                        button.setText(Const.TEXT_OFF);
                    } else if (flashModeState.equals(Parameters.FLASH_MODE_OFF)) {
                        flashModeState = Parameters.FLASH_MODE_AUTO;
                        button.setText(Const.TEXT_AUTO);
                    } else {
                        flashModeState = Parameters.FLASH_MODE_TORCH;
                        button.setText(Const.TEXT_ON);
                    }
                    AppSettings.setCameraFlashMode(getApplicationContext(),
                            flashModeState);
                }
            });
        }

    }

    /**
     * Applies the mode only if the camera lists it as supported; an unsupported mode or a null
     * camera is ignored without error, and a rejected setParameters is wrapped as
     * CameraHardwareException.
     */
    private void updateFlashLightState(String flashMode)
            throws CameraHardwareException {
        if (flashMode == null || camera == null)
            return;

        Camera.Parameters params = camera.getParameters();
        List<String> supportedFlashModes = params.getSupportedFlashModes();
        if (supportedFlashModes != null
                && supportedFlashModes.contains(flashMode)) {
            params.setFlashMode(flashMode);
            try {
                camera.setParameters(params);
            } catch (RuntimeException caught) {
                throw new CameraHardwareException(
                        "Can't set flash parameters.", caught);
            }
        }

    }

    private void updateFrontLabel(boolean success) {
        TextView labelFront = (TextView) findViewById(R.id.camera_front_thumb_label);
        // true, or a missing rear camera, gives grey (160,160,160); false gives white.
        if (success || !CameraChecker.hasFacingBackCamera()) {
            int colorDeActive = Color.rgb(160, 160, 160);
            labelFront.setTextColor(colorDeActive);
        } else {
            int colorActive = Color.rgb(255, 255, 255);
            labelFront.setTextColor(colorActive);
        }
    }

    private void updateBackLabel(boolean success) {
        TextView labelBack = (TextView) findViewById(R.id.camera_back_thumb_label);
        if (success || !CameraChecker.hasFacingBackCamera()) {
            int colorDeActive = Color.rgb(160, 160, 160);
            labelBack.setTextColor(colorDeActive);
        } else {
            int colorActive = Color.rgb(255, 255, 255);
            labelBack.setTextColor(colorActive);
        }
    }

    private BrireDorApp getApp() {
        return (BrireDorApp) getApplication();
    }

    /**
     * A finger lift on the preview frame sends the tap point to FocusManager for area focus on API
     * 16 and above. The event is always reported as consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                if (mFocusManager != null) {
                    mFocusManager.onSingleTapUp((int) event.getX(),
                            (int) event.getY());
                }
            }

        }
        return true;
    }

    /**
     * A null supported list, as the camera can return, is treated as no support.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    private void setCameraState(int state) {

    }

    /**
     * Called by FocusManager to start a focus run; results arrive in callAutoFucus, and a camera
     * exception is logged rather than crashing.
     */
    @Override
    public void autoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(callAutoFucus);
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e(TAG, "OS crashed while trying to focus");
            }
        }
        setCameraState(FOCUSING);
    }

    @Override
    public void cancelAutoFocus() {

        if (camera != null) {
            canselFocus();
        }
        setCameraState(IDLE);

    }

    /**
     * Returns false to FocusManager; the shot is taken from the capture button and the autofocus
     * callback instead.
     */
    @Override
    public boolean capture() {
        return false;
    }

    /**
     * FocusManager calls this after it changes focus areas or locks, so they reach the camera.
     */
    @Override
    public void setFocusParameters() {
        updateCameraParametersPreference();

    }

    /**
     * JPEG callback for each shot. It restores the default focus mode, switches flash off, saves
     * the bytes under the side's name and shows a thumbnail. It then restarts the preview and
     * re-enables the capture button.
     */
    private Camera.PictureCallback takePhotoCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bitMapData, Camera camera) {
            Log.e(TAG, "onPictureTaken");

            // The field is used because the callback's own camera parameter hides it; any pending
            // focus is cancelled before focus mode returns to the preview default.
            if (CameraActivity.this.camera != null) {
                canselFocus();
                Parameters params = CameraActivity.this.camera.getParameters();

                if (params != null) {
                    try {

                        params.setFocusMode(focus_mode_default);
                        CameraActivity.this.camera.setParameters(params);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        ex.printStackTrace();
                    }

                }
            }
            if (hasFlash) {
                try {
                    updateFlashLightState(Parameters.FLASH_MODE_OFF);
                } catch (CameraHardwareException e) {
                    Crashlytics.logException(e);
                    Toast.makeText(getApplicationContext(), e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }

            // The file is saved before the thumbnail is decoded, so the image is kept even if the
            // thumbnail fails.
            if (currentDrawable == 0) {
                updateFrontLabel(false);
                updateBackLabel(true);
                ImageUtils.saveImage(bitMapData, PHOTO_FRONT_NAME);
            } else {
                updateFrontLabel(true);
                updateBackLabel(true);
                ImageUtils.saveImage(bitMapData, PHOTO_BACK_NAME);
            }

            // Get bitmap thumbnail for drawable
            final int reqWidth = getResources().getDisplayMetrics().widthPixels / 4;
            final int reqHeight = reqWidth;
            final Bitmap bitMap = ImageUtils.decodeBitmapFromByte(bitMapData,
                    reqWidth, reqHeight);
            // If the thumbnail fails for the first image, the labels go back to their starting
            // colors and currentDrawable stays 0.
            if (bitMap == null) {

                if (currentDrawable == 0) {
                    updateFrontLabel(true);
                    updateBackLabel(false);
                }

            } else {
                mUsedCameraToSnap = true;
                addDrawable(bitMap, CameraActivity.this.cameraRotation);
            }

            // Android stops the preview after takePicture, so it is restarted here once a preview
            // has run.
            if (subFaceInit)
                try {
                    CameraActivity.this.camera.startPreview();
                } catch (Throwable e) {
                    Crashlytics.logException(e);
                    Log.d(TAG, e.getMessage());
                }
            // Re-enabled here, matching the disable in the capture click handler.
            cameraButton.setEnabled(true);

        }
    };

    /**
     * Surface events drive preview startup: surfaceChanged configures and starts the camera, and
     * surfaceDestroyed marks the surface gone.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

            // Tells onResume that the surface exists, so a later resume can configure sizes
            // without waiting for another change event.
            previewCreated = true;
            LinearLayout miniTitlebar = (LinearLayout) findViewById(R.id.camera_minititlebar);

            try {
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    Camera.Size size = params.getPreviewSize();

                    // Chooses and applies preview and picture sizes once per camera opening.
                    initCameraDimensions();

                    // The aspect ratio comes from the preview size read before
                    // initCameraDimensions ran. Example in portrait: with a 1280×720 size, ratio
                    // 1.78 and height 1000 + 80 title bar = 1080 give width 1080 / 1.78 ≈ 607. In
                    // landscape the width is kept and the height becomes width / ratio.
                    float ratio = (float) size.width / size.height;

                    ViewGroup.LayoutParams pp = preview.getLayoutParams();

                    int currentWidth = preview.getWidth();
                    int currentHeight = preview.getHeight()
                            + miniTitlebar.getHeight();

                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        pp.height = currentHeight;
                        pp.width = (int) (currentHeight / ratio);
                    } else {
                        pp.width = currentWidth;
                        pp.height = (int) (currentWidth / ratio);
                    }

                    preview.setLayoutParams(pp);
                    params = camera.getParameters();
                    params.setPreviewSize(pp.width, pp.height);

                    // A surface that no longer exists cannot take a preview, so setup stops here.
                    if (holder.getSurface() == null) {
                        // preview surface does not exist
                        return;
                    }

                    // Attaches the surface that has just changed and starts the preview, which is
                    // a no-op unless cameraConfigured is set.
                    setPreviewDisplay(holder);

                    startPreview();
                }

            } catch (NullPointerException ex) {
                // A null camera object here is logged and skipped, and the preview is left
                // unstarted.
                Crashlytics.logException(ex);
                ex.printStackTrace();

            } catch (CameraHardwareException ex) {

                // A hardware error while attaching or starting shows the error and closes the
                // screen.
                Crashlytics.logException(ex);
                ex.printStackTrace();
                Util.showErrorAndFinish(CameraActivity.this,
                        R.string.camera_error_message);

            }

        }

        // Lets the next onResume know it must wait for surfaceChanged before configuring.
        public void surfaceDestroyed(SurfaceHolder holder) {
            previewCreated = false;
        }
    };
    /**
     * Autofocus result handler for both tap focus and capture. FocusManager is told first; if a
     * shot is pending, success shoots at once. Failures retry until the third, which shoots
     * anyway. Example: fail, fail, fail gives attempts 1 and 2 with a refocus each, then a picture
     * on 3.
     */
    private final Camera.AutoFocusCallback callAutoFucus = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.e(TAG, "[onAutoFocus] success = " + success);
            setCameraState(IDLE);
            mFocusManager.onAutoFocus(success);
            if (shouldTakePhoto) {

                if (success) {
                    try {
                        camera.takePicture(null, null, takePhotoCallback);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        Log.e(TAG, "Unable to take picture");
                    }
                    shouldTakePhoto = false;
                } else {
                    focusAttempts++;
                    // focusAttempts was reset by the capture button, so this bounds each shot to
                    // three autofocus runs.
                    if (focusAttempts < 3) {
                        rerequestFocus();
                    } else {
                        // After three failed focus runs the picture is taken anyway, out of focus
                        // or not.
                        try {
                            camera.takePicture(null, null, takePhotoCallback);
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                            Log.e(TAG, "Unable to take picture");
                        }
                        shouldTakePhoto = false;
                    }

                }
            }

        }
    };

    /**
     * FocusManager's sound requests produce no sound here.
     */
    @Override
    public void playSound(int soundId) {
    }

    /**
     * Camera errors only show a toast; the camera is neither closed nor reopened here.
     */
    @Override
    public void onError(int error, Camera camera) {
        Toast.makeText(getApplicationContext(),
                "Can't connection to camera...", Toast.LENGTH_SHORT).show();
    }
}
