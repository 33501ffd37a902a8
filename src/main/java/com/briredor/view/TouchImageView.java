package com.briredor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Pinch-zoom image view for the redeem photos: two fingers zoom between 1x and 3x around the
 * pinch centre, one finger drags the zoomed image.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final Matrix fitted = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float scale = MIN_SCALE;
    private ScaleType fitType;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        fitType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The first pinch takes over the fitted placement, then zooms from there.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    fitted.set(matrix);
                    setScaleType(ScaleType.MATRIX);
                }
                float factor = detector.getScaleFactor();
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                if (scale <= MIN_SCALE) {
                    matrix.set(fitted);
                } else {
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging only moves a zoomed image, and not while a pinch is going on.
                if (scale > MIN_SCALE && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                last.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A new image starts unzoomed, fitted to the view as the layout's scale type would fit it.
     */
    @Override
    public void setImageBitmap(android.graphics.Bitmap bm) {
        super.setImageBitmap(bm);
        scale = MIN_SCALE;
        matrix.reset();
        if (fitType != null) {
            setScaleType(fitType);
        }
    }

}
