/*
 * Shows a picture, decoded from a file path or handed in directly, scaled to fit the view, and
 * lets the user drag a crop rectangle over it. The rectangle lives in the decoded bitmap's own
 * pixel coordinates. currentMatrix holds only the quarter-turn rotation, and viewMatrix, rebuilt
 * from it on every draw, adds the fit-and-center step. Touches are mapped back through the inverse
 * of viewMatrix, so all drag math and clamping happen in bitmap pixels. Decoding waits until the
 * view has a measured size, since the downsampling factor depends on it: setImagePath decodes at
 * once if a size is known, and otherwise onMeasure does it.
 */
package com.briredor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.briredor.snipsnapapp.R;
import com.briredor.utils.ImageUtils;

/**
 * This class handles the picture crop interface.
 */
public final class CropView extends View {
    public static final String TAG = CropView.class.getName();

    // Drag modes
    private static final int DRAG_MOVE_NONE = 0;
    /**
     * Values for dragMode, chosen on ACTION_DOWN and acted on by each ACTION_MOVE until ACTION_UP
     * resets the mode to none; each corner mode moves only the two edges meeting at that corner,
     * while DRAG_MOVE_ALL shifts the whole rectangle.
     */
    private static final int DRAG_MOVE_ALL = 1;
    private static final int DRAG_MOVE_TOPLEFT = 2;
    private static final int DRAG_MOVE_TOPRIGHT = 3;
    private static final int DRAG_MOVE_BOTTOMLEFT = 4;
    private static final int DRAG_MOVE_BOTTOMRIGHT = 5;

    // Size of the corner touch zones in dp
    private static final int TOUCH_CORNER_SIZE = 10;

    // Image rotation from whatever the camera returned
    private int cameraRotation;

    // Path to image to display
    private String path;

    // Options for decoding a bitmap
    private BitmapFactory.Options opts;

    // Bitmap represented by the view
    private Bitmap bitmap;

    // Paint object for drawing onto bitmaps
    private Paint paint;

    // View stuff
    private boolean measured;
    /**
     * Rotation applied to the bitmap, built from 90-degree steps in rotateImage, which keeps the
     * mapped bitmap bounds starting at 0,0; updateViewMatrix relies on that when centering.
     */
    private Matrix currentMatrix;
    /**
     * currentMatrix plus the fit scale and centering, replaced in updateViewMatrix on each draw
     * and inverted by the touch listener to turn screen points into bitmap points.
     */
    private Matrix viewMatrix;
    private int dragMode;
    /**
     * Bitmap-space position the current drag step is measured from; each move computes its delta
     * against it and then replaces it.
     */
    private float[] prevPos;

    // Crop handle drawable to use
    private Drawable cropHandle;

    // The current crop rectangle
    private RectF cropRect;

    // View to display while loading
    private View progress;

    /**
     * Last specs passed to onMeasure, stored only so the getters can hand them out.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    private boolean locked;

    public CropView(Context context) {
        super(context);
        init(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        measured = false;
        paint = new Paint();
        opts = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888, which is
        // enough for an opaque photo.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        cropHandle = context.getResources().getDrawable(R.drawable.bg_crop_handle);
        dragMode = DRAG_MOVE_NONE;

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (bitmap == null) return false; // If no bitmap is loaded for some reason, it doesn't make sense to handle the touch
                float[] pos = new float[] { e.getX(), e.getY() };
                Matrix inversed = new Matrix();
                // The inverse of viewMatrix takes a screen touch back into bitmap pixels; e.g.
                // with a 0.5 scale and a 50 px left margin, a touch at x = 150 becomes (150 - 50)
                // / 0.5 = 200.
                viewMatrix.invert(inversed);
                inversed.mapPoints(pos);
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Recorded before the zone tests so the first move of any drag measures
                        // from the press point.
                        prevPos = pos;
                        float cornerTouchDpScale = getContext().getResources().getDisplayMetrics().density;
                        // 10 dp becomes screen pixels through the display density, then mapRadius
                        // through the inverse matrix turns it into bitmap pixels, so the zone
                        // stays finger-sized at any zoom; e.g. at density 2 it is 20 px, and with
                        // a view scale of 0.5 that is 40 bitmap pixels on each side of a corner.
                        float scaledRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCH_CORNER_SIZE, getContext().getResources().getDisplayMetrics());
                        float scaledTouchSize = inversed.mapRadius(scaledRadius);

                        // Corner zones are tested in this order and the first hit wins, which
                        // decides the mode when the rectangle is small enough for zones to
                        // overlap; a press outside every zone and outside the rectangle leaves
                        // dragMode unchanged.
                        RectF topLeftCorner = new RectF(cropRect.left - scaledTouchSize,
                                cropRect.top - scaledTouchSize,
                                cropRect.left + scaledTouchSize,
                                cropRect.top + scaledTouchSize);
                        if (topLeftCorner.contains(pos[0], pos[1])) {
                            dragMode = DRAG_MOVE_TOPLEFT;
                            break;
                        }

                        RectF bottomLeftCorner = new RectF(cropRect.left - scaledTouchSize,
                                cropRect.bottom - scaledTouchSize,
                                cropRect.left + scaledTouchSize,
                                cropRect.bottom + scaledTouchSize);
                        if (bottomLeftCorner.contains(pos[0], pos[1])) {
                            dragMode = DRAG_MOVE_BOTTOMLEFT;
                            break;
                        }

                        RectF topRightCorner = new RectF(cropRect.right - scaledTouchSize,
                                cropRect.top - scaledTouchSize,
                                cropRect.right + scaledTouchSize,
                                cropRect.top + scaledTouchSize);
                        if (topRightCorner.contains(pos[0], pos[1])) {
                            dragMode = DRAG_MOVE_TOPRIGHT;
                            break;
                        }

                        RectF bottomRightCorner = new RectF(cropRect.right - scaledTouchSize,
                                cropRect.bottom - scaledTouchSize,
                                cropRect.right + scaledTouchSize,
                                cropRect.bottom + scaledTouchSize);
                        if (bottomRightCorner.contains(pos[0], pos[1])) {
                            dragMode = DRAG_MOVE_BOTTOMRIGHT;
                            break;
                        }

                        if (cropRect.contains(pos[0], pos[1])) {
                            dragMode = DRAG_MOVE_ALL;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        dragMode = DRAG_MOVE_NONE;
                        break;
                    // With no active mode a move changes nothing, but it is still consumed below.
                    case MotionEvent.ACTION_MOVE:
                        switch (dragMode) {
                            case DRAG_MOVE_ALL:
                                // Each axis is clamped so the rectangle stays inside the bitmap;
                                // e.g. with left at 5, a shift of -12 is cut to -5 and the left
                                // edge stops at 0.
                                float shiftX = pos[0] - prevPos[0];
                                float shiftY = pos[1] - prevPos[1];
                                if (shiftX < 0) shiftX = Math.max(-cropRect.left, shiftX);
                                if (shiftX > 0) shiftX = Math.min(bitmap.getWidth() - cropRect.right, shiftX);
                                if (shiftY < 0) shiftY = Math.max(-cropRect.top, shiftY);
                                if (shiftY > 0) shiftY = Math.min(bitmap.getHeight() - cropRect.bottom, shiftY);
                                cropRect.offset(shiftX, shiftY);
                                prevPos = pos;
                                invalidate();
                                break;
                            case DRAG_MOVE_TOPLEFT:
                                // A corner is limited by the bitmap edge on one side and by the
                                // opposite edge on the other, so the rectangle can shrink to zero
                                // width or height but never flip; e.g. left 10, right 50 and a
                                // delta of +60 clamps to +40, leaving left equal to right.
                                float topLeftDeltaX = pos[0] - prevPos[0];
                                float topLeftDeltaY = pos[1] - prevPos[1];
                                if (topLeftDeltaX < 0) topLeftDeltaX = Math.max(-cropRect.left, topLeftDeltaX);
                                if (topLeftDeltaX > 0) topLeftDeltaX = Math.min(cropRect.right - cropRect.left, topLeftDeltaX);
                                if (topLeftDeltaY < 0) topLeftDeltaY = Math.max(-cropRect.top, topLeftDeltaY);
                                if (topLeftDeltaY > 0) topLeftDeltaY = Math.min(cropRect.bottom - cropRect.top, topLeftDeltaY);
                                cropRect.left += topLeftDeltaX;
                                cropRect.top += topLeftDeltaY;
                                prevPos = pos;
                                invalidate();
                                break;
                            case DRAG_MOVE_BOTTOMLEFT:
                                // Same rule for the bottom-left corner: the bottom edge may rise
                                // to the top edge and sink to the bitmap height.
                                float bottomLeftDeltaX = pos[0] - prevPos[0];
                                float bottomLeftDeltaY = pos[1] - prevPos[1];
                                if (bottomLeftDeltaX < 0) bottomLeftDeltaX = Math.max(-cropRect.left, bottomLeftDeltaX);
                                if (bottomLeftDeltaX > 0) bottomLeftDeltaX = Math.min(cropRect.right - cropRect.left, bottomLeftDeltaX);
                                if (bottomLeftDeltaY < 0) bottomLeftDeltaY = Math.max(cropRect.top - cropRect.bottom, bottomLeftDeltaY);
                                if (bottomLeftDeltaY > 0) bottomLeftDeltaY = Math.min(bitmap.getHeight() - cropRect.bottom, bottomLeftDeltaY);
                                cropRect.left += bottomLeftDeltaX;
                                cropRect.bottom += bottomLeftDeltaY;
                                prevPos = pos;
                                invalidate();
                                break;
                            case DRAG_MOVE_TOPRIGHT:
                                // Mirror of the top-left case: the right edge moves between the
                                // left edge and the bitmap width.
                                float topRightDeltaX = pos[0] - prevPos[0];
                                float topRightDeltaY = pos[1] - prevPos[1];
                                if (topRightDeltaX < 0) topRightDeltaX = Math.max(cropRect.left - cropRect.right, topRightDeltaX);
                                if (topRightDeltaX > 0) topRightDeltaX = Math.min(bitmap.getWidth() - cropRect.right, topRightDeltaX);
                                if (topRightDeltaY < 0) topRightDeltaY = Math.max(-cropRect.top, topRightDeltaY);
                                if (topRightDeltaY > 0) topRightDeltaY = Math.min(cropRect.bottom - cropRect.top, topRightDeltaY);
                                cropRect.right += topRightDeltaX;
                                cropRect.top += topRightDeltaY;
                                prevPos = pos;
                                invalidate();
                                break;
                            case DRAG_MOVE_BOTTOMRIGHT:
                                // Both edges move between their opposite edge and the bitmap's
                                // width or height.
                                float bottomRightDeltaX = pos[0] - prevPos[0];
                                float bottomRightDeltaY = pos[1] - prevPos[1];
                                if (bottomRightDeltaX < 0) bottomRightDeltaX = Math.max(cropRect.left - cropRect.right, bottomRightDeltaX);
                                if (bottomRightDeltaX > 0) bottomRightDeltaX = Math.min(bitmap.getWidth() - cropRect.right, bottomRightDeltaX);
                                if (bottomRightDeltaY < 0) bottomRightDeltaY = Math.max(cropRect.top - cropRect.bottom, bottomRightDeltaY);
                                if (bottomRightDeltaY > 0) bottomRightDeltaY = Math.min(bitmap.getHeight() - cropRect.bottom, bottomRightDeltaY);
                                cropRect.right += bottomRightDeltaX;
                                cropRect.bottom += bottomRightDeltaY;
                                prevPos = pos;
                                invalidate();
                                break;
                        }
                        break;
                }
                // Returning true for every event, ACTION_DOWN included, keeps the rest of the
                // gesture coming to this listener.
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        // The sample size is worked out once per image: measured latches true after the first pass
        // with a nonzero size, and setImagePath clears it again.
        if (!measured) {
            if (path != null) {
                setOptionsFromFile();
            }
            // Decodes here only if the sample size was just set and no bitmap exists yet, i.e.
            // setImagePath ran before the view had a size.
            if (measured && path != null && bitmap == null) {
                initBitmap();
                invalidate();
            }
        }
    }

    /**
     * Leaves measured false while the view has no size, which makes initBitmap and onMeasure skip
     * decoding until a later call.
     */
    private void setOptionsFromFile() {
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            // BitmapFactory decodes with this downsampling factor, so crop coordinates refer to
            // the smaller decoded bitmap, not the file's full pixel size.
            opts.inSampleSize = ImageUtils.calculateInSampleSize(path, getMeasuredWidth(), getMeasuredHeight());
            measured = true;
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && measured) {
            updateViewMatrix();

            // Draw everything
            canvas.drawBitmap(bitmap, viewMatrix, paint);
            // The bitmap's on-screen bounds, so the dimming covers exactly the image and not the
            // margins left by the 0.9 fit.
            RectF screenRect = new RectF(0, 0,
                    bitmap.getWidth(),
                    bitmap.getHeight());
            viewMatrix.mapRect(screenRect);

            // Dim the whole image with translucent black
            paint.setColor(Color.rgb(0, 0, 0));
            // An alpha of 125 out of 255 darkens the image by roughly half.
            paint.setAlpha(125);
            canvas.drawRect(screenRect, paint);

            // Draw bitmap with a clipping rect
            paint.setAlpha(255);
            // Full alpha must be restored before the clipped redraw, or the crop area would also
            // come out translucent; the save/restore pair keeps the clip from cutting off the
            // border and handles drawn after it.
            canvas.save();
            RectF mappedCropRect = new RectF(cropRect);
            viewMatrix.mapRect(mappedCropRect);
            canvas.clipRect(mappedCropRect);
            canvas.drawBitmap(bitmap, viewMatrix, paint);
            canvas.restore();

            // Draw guides
            // Draw them under the handles
            paint.setColor(Color.rgb(255,255,255));
            paint.setAlpha(255);
            paint.setStrokeWidth(4f);
            // i = 0 draws the left and top edges, i = 1 the right and bottom.
            for (int i = 0; i <= 1; i++) { // Draw the crop border
                float currX = mappedCropRect.left + mappedCropRect.width() * i;
                canvas.drawLine(currX, mappedCropRect.top, currX, mappedCropRect.bottom, paint);
                float currY = mappedCropRect.top + mappedCropRect.height() * i;
                canvas.drawLine(mappedCropRect.left, currY, mappedCropRect.right, currY, paint);
            }

            // Draw handles
            float deltaScaled = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCH_CORNER_SIZE, this.getContext().getResources().getDisplayMetrics());
            // Each handle is a square twice the 10 dp zone size, centred on a corner, matching the
            // zones the touch listener tests.
            cropHandle.setBounds((int) (mappedCropRect.left - deltaScaled), (int) (mappedCropRect.top - deltaScaled), (int) (mappedCropRect.left + deltaScaled), (int) (mappedCropRect.top + deltaScaled));
            cropHandle.draw(canvas);
            cropHandle.setBounds((int) (mappedCropRect.left - deltaScaled), (int) (mappedCropRect.bottom - deltaScaled), (int) (mappedCropRect.left + deltaScaled), (int) (mappedCropRect.bottom + deltaScaled));
            cropHandle.draw(canvas);
            cropHandle.setBounds((int) (mappedCropRect.right - deltaScaled), (int) (mappedCropRect.top - deltaScaled), (int) (mappedCropRect.right + deltaScaled), (int) (mappedCropRect.top + deltaScaled));
            cropHandle.draw(canvas);
            cropHandle.setBounds((int) (mappedCropRect.right - deltaScaled), (int) (mappedCropRect.bottom - deltaScaled), (int) (mappedCropRect.right + deltaScaled), (int) (mappedCropRect.bottom + deltaScaled));
            cropHandle.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    private void updateViewMatrix() { // Fits the transformed bitmap into the view
        // Resize by a scale factor
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        currentMatrix.mapRect(bounds);
        // Uses the smaller ratio so both sides fit, then 0.9 leaves a margin; e.g. a 1000x800 view
        // and 2000x1000 rotated bounds give min(0.8, 0.5) = 0.5, so 0.45.
        float scaleFactor = Math.min(this.getHeight() / bounds.height(), this.getWidth() / bounds.width());
        float additionalScale = 0.9f;
        // A copy, so currentMatrix keeps only the rotation.
        viewMatrix = new Matrix(currentMatrix);
        viewMatrix.postScale(scaleFactor * additionalScale, scaleFactor * additionalScale);

        // Center on screen
        float deltaX = this.getWidth() - bounds.width() * (scaleFactor * additionalScale);
        float deltaY = this.getHeight() - bounds.height() * (scaleFactor * additionalScale);
        // Half the leftover space on each axis centres the image, assuming the rotated bounds
        // start at 0,0; in the example above the 900x450 image gets offsets 50 and 175.
        viewMatrix.postTranslate(deltaX / 2, deltaY / 2);
    }

    /**
     * Hides the loading view at once if a bitmap is already decoded; otherwise it is left as it
     * is.
     */
    public void setProgressView(View progress) {
        this.progress = progress;
        if (bitmap != null) {
            this.progress.setVisibility(View.GONE);
        }
    }

    /**
     * The previous bitmap is recycled, so a reference to it obtained earlier must not be drawn any
     * more.
     */
    public void setImagePath(String path) {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        this.path = path;
        // A new file gets its own crop rectangle and rotation on its first decode.
        cropRect = null;
        currentMatrix = null;
        // Clearing measured forces a new sample size for the new file.
        measured = false;
        // Decodes immediately if the view already has a size; otherwise onMeasure does it later.
        initBitmap();
        if (bitmap != null) {
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        // Decodes on demand, but can still return null when no path is set, the view has no size
        // yet, or decoding fails.
        if (bitmap == null) initBitmap();
        return bitmap;
    }

    public boolean isMeasured() {
        return measured;
    }

    public int getWidthMeasureSpec() {
        return widthMeasureSpec;
    }

    public int getHeightMeasureSpec() {
        return heightMeasureSpec;
    }

    /**
     * Only read by initBitmap when currentMatrix is null, so it affects the next first decode of
     * an image.
     */
    public void setCameraRotation(int rotation) {
        cameraRotation = rotation;
    }

    // Initializes the bitmap if it can be decoded
    private void initBitmap() {
        if (path == null) return;
        if (!measured) setOptionsFromFile();
        if (measured) {
            bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap != null) {
                // An existing crop rectangle and matrices are kept when the same image is decoded
                // again. Only its first decode sets them up.
                if (cropRect == null) {
                    cropRect = new RectF(0, 0,
                            bitmap.getWidth(),
                            bitmap.getHeight());
                }
                if (viewMatrix == null) {
                    viewMatrix = new Matrix();
                }
                if (currentMatrix == null) {
                    currentMatrix = new Matrix();
                    // One rotateImage call per 90 degrees, e.g. 270 gives three; currentMatrix
                    // must exist before the loop because rotateImage copies it.
                    int rotation = cameraRotation;
                    while (rotation != 0) {
                        rotateImage();
                        rotation -= 90;
                    }
                }
                // A fresh bitmap never continues a drag begun on the previous one.
                dragMode = DRAG_MOVE_NONE;
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // Null clears only the bitmap; the crop rectangle and matrices are kept, and onDraw falls
        // back to the plain view.
        if (bitmap == null) {
            this.bitmap = null;
        } else {
            // A crop covering the whole bitmap and no rotation.
            setBitmap(bitmap, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Matrix());
        }
    }

    /**
     * The rectangle and matrix are held as given, not copied: drags change the caller's RectF in
     * place, while rotateImage replaces currentMatrix with a new one. Marking measured true keeps
     * onMeasure from starting a decode from path.
     */
    public void setBitmap(Bitmap bitmap, RectF cropRect, Matrix transformMatrix) {
        this.bitmap = bitmap;
        this.measured = true;
        this.cropRect = cropRect;
        this.currentMatrix = transformMatrix;
        this.viewMatrix = new Matrix();
        this.dragMode = DRAG_MOVE_NONE;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The live rectangle in unrotated bitmap pixels, changed in place by drags; null before the
     * first decode or setBitmap.
     */
    public RectF getCropRect() {
        return this.cropRect;
    }

    /**
     * Rotation only, without the on-screen fit; rotateImage replaces rather than mutates it, so a
     * matrix returned earlier keeps its value.
     */
    public Matrix getCurrentMatrix() {
        return this.currentMatrix;
    }
    
    /**
     * Adds a 90-degree clockwise turn, then shifts right by the turned height so the result starts
     * at x = 0 again: W x H bounds turn to x from -H to 0, and the shift brings that to 0 to H.
     * Nothing happens before a bitmap exists.
     */
    public void rotateImage() {
        if (bitmap != null) {
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            currentMatrix = new Matrix(currentMatrix);
            currentMatrix.mapRect(bounds);
            currentMatrix.postRotate(90);
            currentMatrix.postTranslate(bounds.height(), 0);
            invalidate();
        }
    }

    public boolean isBitMapNull() {
        return bitmap == null;
    }
}
