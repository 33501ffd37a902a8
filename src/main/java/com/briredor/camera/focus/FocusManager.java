package com.briredor.camera.focus;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tap-to-focus for the camera screen: turns a tap on the preview into focus and metering areas,
 * runs the autofocus through the listener, moves the focus indicator to the tapped point and
 * keeps track of whether the last focus has completed. A touch focus is dropped again after
 * RESET_TOUCH_FOCUS_DELAY ms.
 */
@SuppressWarnings( "deprecation" ) public class FocusManager {

    private static final String TAG = FocusManager.class.getSimpleName();

    /**
     * Preference holding a focus mode the user chose; without one the default modes are used.
     */
    public static final String KEY_FOCUS_MODE = "pref_camera_focusmode_key";

    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;

    private static final int STATE_IDLE = 0; // focus is not active
    private static final int STATE_FOCUSING = 1; // focus is in progress
    private static final int STATE_SUCCESS = 2; // focus finished and succeeded
    private static final int STATE_FAIL = 3; // focus finished and failed

    /**
     * The metering area is this much larger than the focus area around the same tap.
     */
    private static final float METERING_AREA_MULTIPLE = 1.5f;
    private static final int AREA_WEIGHT = 1;

    public interface Listener {
        void autoFocus();

        void cancelAutoFocus();

        boolean capture();

        void setFocusParameters();

        void playSound(int soundId);
    }

    private int mState = STATE_IDLE;
    private boolean mInitialized;
    private final boolean mFocusAreaSupported;
    private final boolean mMeteringAreaSupported;
    private final boolean mLockAeAwbNeeded;
    private boolean mAeAwbLock;
    private final boolean mMirror;
    private final Matrix mMatrix = new Matrix();
    private RotateLayout mFocusIndicatorRotateLayout;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private List<Camera.Area> mFocusArea; // focus area in driver format
    private List<Camera.Area> mMeteringArea; // metering area in driver format
    private String mFocusMode;
    private final String[] mDefaultFocusModes;
    private final Parameters mParameters;
    private final ComboPreferences mPreferences;
    private final Listener mListener;
    private final Handler mHandler;

    public FocusManager(ComboPreferences preferences, String[] defaultFocusModes,
                        RotateLayout focusIndicatorRotate, Parameters parameters, Listener listener,
                        boolean mirror, Looper looper) {
        mPreferences = preferences;
        mDefaultFocusModes = defaultFocusModes;
        mParameters = parameters;
        mListener = listener;
        mMirror = mirror;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == RESET_TOUCH_FOCUS) {
                    cancelAutoFocus();
                }
            }
        };
        mFocusAreaSupported = parameters.getMaxNumFocusAreas() > 0
                && isSupported(Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes());
        mMeteringAreaSupported = parameters.getMaxNumMeteringAreas() > 0;
        mLockAeAwbNeeded = parameters.isAutoExposureLockSupported()
                || parameters.isAutoWhiteBalanceLockSupported();
        setFocusAreaIndicator(focusIndicatorRotate);
    }

    public void setFocusAreaIndicator(RotateLayout focusIndicatorRotate) {
        mFocusIndicatorRotateLayout = focusIndicatorRotate;
        updateFocusUI();
    }

    /**
     * Taps are mapped from preview pixels to the camera's -1000..1000 area coordinates, so
     * nothing is focused by touch before the preview size is known.
     */
    public void setPreviewSize(int previewWidth, int previewHeight) {
        if (previewWidth <= 0 || previewHeight <= 0) {
            return;
        }
        if (mPreviewWidth != previewWidth || mPreviewHeight != previewHeight) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            Matrix matrix = new Matrix();
            matrix.setScale(mMirror ? -1 : 1, 1);
            matrix.postScale(previewWidth / 2000f, previewHeight / 2000f);
            matrix.postTranslate(previewWidth / 2f, previewHeight / 2f);
            matrix.invert(mMatrix);
        }
        mInitialized = true;
    }

    public void onPreviewStarted() {
        mState = STATE_IDLE;
        updateFocusUI();
    }

    public boolean isFocusCompleted() {
        return mState == STATE_SUCCESS || mState == STATE_FAIL;
    }

    /**
     * Only a focus this manager started (a tap) is tracked. A successful one locks exposure and
     * white balance where the camera can, and the touch focus is dropped after a while.
     */
    public void onAutoFocus(boolean focused) {
        if (mState != STATE_FOCUSING) {
            return;
        }
        mState = focused ? STATE_SUCCESS : STATE_FAIL;
        updateFocusUI();
        if (focused) {
            if (mLockAeAwbNeeded && !mAeAwbLock) {
                mAeAwbLock = true;
                mListener.setFocusParameters();
            }
            mListener.playSound(MediaActionSound.FOCUS_COMPLETE);
        }
        if (mFocusArea != null) {
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    /**
     * A tap while an earlier touch focus is still held starts over. The indicator is centred on
     * the tap, kept inside the preview.
     */
    public void onSingleTapUp(int x, int y) {
        if (!mInitialized || mFocusIndicatorRotateLayout == null) {
            return;
        }
        if (mFocusArea != null && mState != STATE_IDLE) {
            cancelAutoFocus();
        }
        int focusWidth = mFocusIndicatorRotateLayout.getWidth();
        int focusHeight = mFocusIndicatorRotateLayout.getHeight();
        if (mFocusAreaSupported) {
            mFocusArea = tapArea(focusWidth, focusHeight, 1f, x, y);
        }
        if (mMeteringAreaSupported) {
            mMeteringArea = tapArea(focusWidth, focusHeight, METERING_AREA_MULTIPLE, x, y);
        }

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusIndicatorRotateLayout
                .getLayoutParams();
        int left = clamp(x - focusWidth / 2, 0, mPreviewWidth - focusWidth);
        int top = clamp(y - focusHeight / 2, 0, mPreviewHeight - focusHeight);
        p.setMargins(left, top, 0, 0);
        p.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        mFocusIndicatorRotateLayout.requestLayout();

        mListener.setFocusParameters();
        if (mFocusAreaSupported) {
            autoFocus();
        } else {
            updateFocusUI();
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    /**
     * Hides the indicator, as when a picture is about to be taken; the focus state is kept.
     */
    public void focusIndecatorClear() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        if (mFocusIndicatorRotateLayout != null) {
            mFocusIndicatorRotateLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drops the touch focus: areas and locks are cleared and the indicator goes back to the
     * centre, hidden. The camera picks this up at the next setFocusParameters.
     */
    public void resetTouchFocus() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        if (mFocusIndicatorRotateLayout != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusIndicatorRotateLayout
                    .getLayoutParams();
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            p.setMargins(0, 0, 0, 0);
            mFocusIndicatorRotateLayout.requestLayout();
        }
        mFocusArea = null;
        mMeteringArea = null;
        mAeAwbLock = false;
        mState = STATE_IDLE;
        updateFocusUI();
    }

    public boolean getAeAwbLock() {
        return mAeAwbLock;
    }

    public List<Camera.Area> getFocusAreas() {
        return mFocusArea;
    }

    public List<Camera.Area> getMeteringAreas() {
        return mMeteringArea;
    }

    /**
     * A touch focus needs auto mode. Otherwise the user's choice, else the first supported
     * default mode; a mode the camera doesn't list falls back to auto, else to the camera's
     * current mode.
     */
    public String getFocusMode() {
        List<String> supportedFocusModes = mParameters.getSupportedFocusModes();
        if (mFocusAreaSupported && mFocusArea != null) {
            mFocusMode = Parameters.FOCUS_MODE_AUTO;
        } else {
            mFocusMode = mPreferences.getString(KEY_FOCUS_MODE, null);
            if (mFocusMode == null) {
                for (String mode : mDefaultFocusModes) {
                    if (isSupported(mode, supportedFocusModes)) {
                        mFocusMode = mode;
                        break;
                    }
                }
            }
        }
        if (!isSupported(mFocusMode, supportedFocusModes)) {
            if (isSupported(Parameters.FOCUS_MODE_AUTO, supportedFocusModes)) {
                mFocusMode = Parameters.FOCUS_MODE_AUTO;
            } else {
                mFocusMode = mParameters.getFocusMode();
            }
        }
        return mFocusMode;
    }

    private void autoFocus() {
        mListener.autoFocus();
        mState = STATE_FOCUSING;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void cancelAutoFocus() {
        resetTouchFocus();
        mListener.cancelAutoFocus();
        mListener.setFocusParameters();
    }

    /**
     * The indicator shows while a focus runs or a touch area is held; a failed focus shows it
     * faded.
     */
    private void updateFocusUI() {
        if (mFocusIndicatorRotateLayout == null) {
            return;
        }
        boolean visible = mState != STATE_IDLE || mFocusArea != null || mMeteringArea != null;
        mFocusIndicatorRotateLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mFocusIndicatorRotateLayout.setAlpha(mState == STATE_FAIL ? 0.4f : 1f);
    }

    /**
     * The area is areaMultiple times the indicator, centred on the tap and kept inside the
     * preview, in the camera's coordinates.
     */
    private List<Camera.Area> tapArea(int focusWidth, int focusHeight, float areaMultiple, int x,
                                      int y) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int left = clamp(x - areaWidth / 2, 0, mPreviewWidth - areaWidth);
        int top = clamp(y - areaHeight / 2, 0, mPreviewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        Rect rect = new Rect(clamp(Math.round(rectF.left), -1000, 1000),
                clamp(Math.round(rectF.top), -1000, 1000),
                clamp(Math.round(rectF.right), -1000, 1000),
                clamp(Math.round(rectF.bottom), -1000, 1000));
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(rect, AREA_WEIGHT));
        return areas;
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    private static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }
}
