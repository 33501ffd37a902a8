/*
 * Keeps the base ImageView on matrix scaling and places the picture itself. The chosen scale type
 * is stored locally, and calculateScales derives fit, inside and crop factors from the measured
 * view and image sizes and picks one of them. snap then translates the matrix so the scaled image
 * lands at a target corner, edge or center. The image setters record the image size, while
 * setScaleType and onMeasure reapply the scale; both always snap to code 98, the case labeled
 * BOTTOM_CENTER. Nothing is applied while either size is zero.
 */
package com.briredor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that scales its picture through a matrix by one of the scale-types
 * CENTER_CROP (default), CENTER_INSIDE or FIT_CENTER and snaps it to a position
 * inside the view.
 */
public final class SnappableImageView extends ImageView {

	/**
	 * Position codes accepted by snap; the switch also handles further codes written as literals.
	 */
	private static final int SNAP_CENTER = 67;
	private static final int SNAP_CENTER_VERTICAL = 65;
	private static final int SNAP_LEFT = 68;
	private static final int SNAP_RIGHT = 80;
	private static final int SNAP_TOP = 72;
	private static final int SNAP_BOTTOM = 96;
	private static final int SNAP_CENTER_HORIZONTAL = 66;

	/**
	 * Size of the current image in pixels; it stays 0 until an image is set, and a zero size skips
	 * every scale calculation.
	 */
	private int imageWidth;
	private int imageHeight;

	/**
	 * values is a nine-entry buffer filled by Matrix.getValues to read the current translation.
	 */
	private Matrix matrix;
	private float[] values;

	private float scaleTypeCurrent = 1.0f;

	private float centerFit;
	private float centerInside;
	private float centerCrop;

	/**
	 * Holds only CENTER_CROP, CENTER_INSIDE or FIT_CENTER. An XML scale type can set it during
	 * ImageView's constructor, before init runs, and it survives because the field has no
	 * initializer to reset it.
	 */
	private ScaleType imageViewscaleType;

	public SnappableImageView(final Context context) {
		super(context);
		init();
	}

	public SnappableImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SnappableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public final void setImageBitmap(final Bitmap bm) {
		super.setImageBitmap(bm);
		imageWidth = bm.getWidth();
		imageHeight = bm.getHeight();
		// Only the factors are recomputed here; the matrix is updated on the next onMeasure or
		// scale-type change.
		if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
			calculateScales();
		}
	}

	@Override
	public final void setImageDrawable(final Drawable drawable) {
		super.setImageDrawable(drawable);
		imageWidth = drawable.getIntrinsicWidth();
		imageHeight = drawable.getIntrinsicHeight();
		if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
			calculateScales();
		}
	}

	@Override
	public final void setImageResource(final int resId) {
		// Routed through setImageDrawable so the image size is recorded for resources too.
		setImageDrawable(getResources().getDrawable(resId));
	}

	@Override
	public final void setScaleType(final ScaleType scaleType) {
		// Any other type, such as FIT_XY or MATRIX, falls back to CENTER_CROP. The base view keeps
		// MATRIX because init calls super.setScaleType, which bypasses this override.
		switch (scaleType) {
		case CENTER_CROP:
			imageViewscaleType = ScaleType.CENTER_CROP;
			break;
		case CENTER_INSIDE:
			imageViewscaleType = ScaleType.CENTER_INSIDE;
			break;
		case FIT_CENTER:
			imageViewscaleType = ScaleType.FIT_CENTER;
			break;
		default:
			imageViewscaleType = ScaleType.CENTER_CROP;
			break;
		}
		onScaleTypeReset();
	}

	private void onScaleTypeReset() {
		// matrix is null when ImageView's constructor calls setScaleType from XML, before init()
		// runs. scaleTypeCurrent is recomputed here once an image size is known.
		if (matrix != null && getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
			if (imageWidth != 0 && imageHeight != 0) {
				calculateScales();
			}
			matrix.reset();
			matrix.setScale(scaleTypeCurrent, scaleTypeCurrent);
			snap(98);
		}
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (imageWidth != 0 && imageHeight != 0 && getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
			calculateScales();
			// setScale replaces the whole matrix, so the new scale is not multiplied onto the old
			// one and snap starts from a translation of 0,0.
			matrix.setScale(scaleTypeCurrent, scaleTypeCurrent);
			snap(98);
		}
	}

	private void init() {
		// Calls super directly so this override does not swap MATRIX for the stored type.
		super.setScaleType(ScaleType.MATRIX);
		if (imageViewscaleType == null) {
			imageViewscaleType = ScaleType.CENTER_CROP;
		}
		matrix = new Matrix();
		values = new float[9];
	}

	/**
	 * Example: view 400x300, image 200x100: pictureAspect 2 > 1.33, so centerFit 2 and centerCrop
	 * 3; BOTTOM_CENTER then gives x -100, y 0.
	 */
	private void calculateScales() {
		final float mw = getMeasuredWidth();
		final float mh = getMeasuredHeight();
		final float aspect = mw / mh;
		final float pictureAspect = (float) imageWidth / (float) imageHeight;

		// A picture relatively wider than the view fits by width and crops by height, and the
		// roles swap otherwise. Example: view 400x300, image 100x200: 0.5 < 1.33, so centerFit is
		// 1.5, centerInside 1 and centerCrop 4.
		if (pictureAspect > aspect) {
			centerFit = (mw) / (float) imageWidth;
			centerInside = Math.min(1.0f, centerFit);
			centerCrop = mh / imageHeight;
		} else {
			centerFit = mh / (float) imageHeight;
			centerInside = Math.min(1.0f, centerFit);
			centerCrop = mw / (float) imageWidth;
		}

		// The stored type can match only one of these checks, so exactly one factor is chosen.
		if (imageViewscaleType == ScaleType.CENTER_CROP) {
			scaleTypeCurrent = centerCrop;
		}
		if (imageViewscaleType == ScaleType.CENTER_INSIDE) {
			scaleTypeCurrent = centerInside;
		} else if (imageViewscaleType == ScaleType.FIT_CENTER) {
			scaleTypeCurrent = centerFit;
		}
	}

	/**
	 * Reads the matrix's current translation and moves the image so its scaled top-left corner
	 * lands on the target. Targets are negative when the scaled image is larger than the view.
	 * Codes not listed reach default and leave both the matrix and the view untouched.
	 */
	private void snap(final int where) {
		matrix.getValues(values);

		final float x = values[Matrix.MTRANS_X];
		final float y = values[Matrix.MTRANS_Y];

		switch (where) {
		case SNAP_CENTER:
			// center
			final float centerHorizontalMaxX = (getMeasuredWidth() - imageWidth * scaleTypeCurrent) / 2;
			final float centerHorizontalMaxY = (getMeasuredHeight() - imageHeight * scaleTypeCurrent) / 2;
			translate(x, centerHorizontalMaxX, y, centerHorizontalMaxY);
			break;

		case SNAP_CENTER_HORIZONTAL:
			// CENTER_HORIZONTAL
			final float centerHorizontalX = (getMeasuredWidth() - imageWidth * scaleTypeCurrent) / 2;
			final float centerHorizontalY = y;
			translate(x, centerHorizontalX, y, centerHorizontalY);
			break;

		case SNAP_CENTER_VERTICAL:
			// CENTER_VERTICAL
			final float centerVerticalX = x;
			final float centerVertical = (getMeasuredHeight() - imageHeight * scaleTypeCurrent) / 2;
			translate(x, centerVerticalX, y, centerVertical);
			break;

		case SNAP_TOP:
			// top
			final float topX = x;
			final float topY = 0;
			translate(x, topX, y, topY);
			break;

		case SNAP_LEFT:
			// left
			final float leftX = 0;
			final float leftY = y;
			translate(x, leftX, y, leftY);
			break;

		case SNAP_RIGHT:
			// right
			final float rightX = getMeasuredWidth() - imageWidth * scaleTypeCurrent;
			final float rightY = y;
			translate(x, rightX, y, rightY);
			break;

		case SNAP_BOTTOM:
			// bottom
			final float bottomX = x;
			final float bottomY = getMeasuredHeight() - imageHeight * scaleTypeCurrent;
			translate(x, bottomX, y, bottomY);
			break;
		case 74:
			// TOP_CENTER_HORIZONTAL
			final float tchX = (getMeasuredWidth() - imageWidth * scaleTypeCurrent) / 2;
			final float tchY = 0;
			translate(x, tchX, y, tchY);
			break;

		case 76:
			// TOP_LEFT
			final float topLeftX = 0;
			final float topLeftY = 0;
			translate(x, topLeftX, y, topLeftY);
			break;

		case 88:
			// TOP_RIGHT
			final float bottomRightX = (getMeasuredWidth() - imageWidth * scaleTypeCurrent);
			final float bottomRightY = 0;
			translate(x, bottomRightX, y, bottomRightY);
			break;

		case 112:
			// BOTTOM_RIGHT
			final float bottomRightXO = (getMeasuredWidth() - imageWidth * scaleTypeCurrent);
			final float bottomRightYO = getMeasuredHeight() - imageHeight * scaleTypeCurrent;
			translate(x, bottomRightXO, y, bottomRightYO);
			break;

		case 81:
			// RIGHT_CENTER_VERTICAL
			final float rcvX = getMeasuredWidth() - imageWidth * scaleTypeCurrent;
			final float rcvY = (getMeasuredHeight() - imageHeight * scaleTypeCurrent) / 2;
			translate(x, rcvX, y, rcvY);
			break;

		// Example: view 400x300 and image 100x200 at crop 4 (400x800) give x (400-400)/2 = 0 and y
		// 300-800 = -500, so the image's bottom meets the view's bottom.
		case 98:
			// BOTTOM_CENTER
			final float bottomCenterX = (getMeasuredWidth() - imageWidth * scaleTypeCurrent) / 2;
			final float bottomCenterY = getMeasuredHeight() - imageHeight * scaleTypeCurrent;
			translate(x, bottomCenterX, y, bottomCenterY);
			break;

		case 100:
			// BOTTOM_LEFT
			final float bottomLeftX = 0;
			final float bottomLeftY = getMeasuredHeight() - imageHeight * scaleTypeCurrent;
			translate(x, bottomLeftX, y, bottomLeftY);
			break;

		case 69:
			// LEFT CENTER
			final float leftCenterX = 0;
			final float leftCenterY = (getMeasuredHeight() - imageHeight * scaleTypeCurrent) / 2;
			translate(x, leftCenterX, y, leftCenterY);
			break;

		default:
			break;
		}
	}

	/**
	 * Posts only the difference, e.g. from x -30 to a target of -100 it adds -70, so the result is
	 * absolute whatever the starting offset; setImageMatrix then hands the matrix to the view.
	 */
	private void translate(final float x, final float xTarget, final float y, final float yTarget) {
		final float translateX = xTarget - x;
		final float translateY = yTarget - y;

		matrix.postTranslate(translateX, translateY);
		setImageMatrix(matrix);
	}
}
