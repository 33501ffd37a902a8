package com.ls.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.briredor.snipsnapapp.R;
import com.briredor.utils.ImageUtils;
import com.briredor.view.URIImageView;

/**
 *
 * An image view which draws a content image clipped beneath an overlay image
 */
public final class OverlayImageView extends URIImageView {

	/**
	 * Each matrix is replaced whenever its image is set. The two Calculated flags make
	 * calculateScales compute each matrix once, until onMeasure or a new image clears them.
	 */
	private Matrix contMatrix, overMatrix;
	private Bitmap content, overlay;
	private boolean overCalculated, contCalculated;
	private Paint paint;
	private int paddingLeft, paddingRight, paddingTop, paddingBottom, rotation;
	private RectF contentRect;

	public OverlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getStuff(context, attrs, defStyle);
		init();
	}

	public OverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getStuff(context, attrs, 0);
		init();
	}

	public OverlayImageView(Context context) {
		super(context);
		init();
	}

	private void getStuff(Context context, AttributeSet attrs, int defStyle) {
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.OverlayImageView, defStyle, 0);
		// styleable indices: 0 padding, 1 paddingBottom, 2 paddingLeft, 3 paddingRight, 4 paddingTop, 5 rotation, 6 overlay
		int all = (int) attributes.getDimension(0, -1);
		// -1 means no padding attribute is set. A set padding value overrides all four sides.
		if (all == -1) {
			paddingLeft = (int) attributes.getDimension(2, 0);
			paddingRight = (int) attributes.getDimension(3, 0);
			paddingTop = (int) attributes.getDimension(4, 0);
			paddingBottom = (int) attributes.getDimension(1, 0);
		} else {
			paddingLeft = all;
			paddingRight = all;
			paddingTop = all;
			paddingBottom = all;
		}
		rotation = attributes.getInteger(5, 0);
		int res = attributes.getResourceId(6, -1);
		// The overlay id is already read, so the array can be recycled before the overlay is
		// decoded.
		attributes.recycle();
		if (res != -1) {
			// This can run before the view is measured. setOverlayImage then skips scaling, and
			// onMeasure computes it later.
			setOverlayResource(res);
		}
	}

	@SuppressLint("NewApi")
	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setFilterBitmap(true);
		// setLayerType exists only from API 11; the lint suppression covers this guarded call.
		if (Build.VERSION.SDK_INT >= 11) {
			// render this view in a software layer
			setLayerType(LAYER_TYPE_SOFTWARE, paint);			
		}
	}

	public void setOverlayImage(Bitmap theOverlay) {
		overCalculated = false;
		overlay = theOverlay;
		overMatrix = new Matrix();
		int mw = getMeasuredWidth();
		int mh = getMeasuredHeight();
		// Scales need a measured size; until then onMeasure computes them.
		if (mw != 0 && mh != 0) {
			calculateScales(mw, mh);
		}
		invalidate();
	}

	public Bitmap getContentBitmap() {
		return content;
	}
	
	private void setContentImage(Bitmap theBitmap) {
		contCalculated = false;
		content = theBitmap;
		contMatrix = new Matrix();
		int mw = getMeasuredWidth();
		int mh = getMeasuredHeight();
		if (mw != 0 && mh != 0) {
			calculateScales(mw, mh);
		}
		invalidate();
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mw = getMeasuredWidth();
		int mh = getMeasuredHeight();
		// Both flags are cleared so that a size change recomputes both matrices.
		if ((content != null || overlay != null) && mw != 0 && mh != 0) {
			contCalculated = false;
			overCalculated = false;
			calculateScales(mw, mh);
		}
	}

	@Override
	public void setImageBitmap(Bitmap theBitmap) {
		if (theBitmap == null) {
			content = null;
			invalidate();
		} else {
			setContentImage(theBitmap);
		}
	}

	@Override
	public void setImageResource(int theResource) {
		if (theResource == 0) {
			content = null;
			invalidate();
		} else {
			setContentImage(BitmapFactory.decodeResource(getResources(), theResource));
		}
	}

	@Override
	public void setImageDrawable(Drawable theDrawable) {
		if (theDrawable == null) {
			content = null;
			invalidate();
		} else {
			setContentImage(drawableToBitmap(theDrawable));
		}
	}

	public void setOverlayResource(int theResource) {
		if (theResource == 0) {
			overlay = null;
			// Without an overlay there is no contentRect, so the content image is not drawn
			// either.
			contentRect = null;
			invalidate();
		} else {
			setOverlayImage(BitmapFactory.decodeResource(getResources(), theResource));
		}
	}

	public void setOverlayDrawable(Drawable theDrawable) {
		if (theDrawable == null) {
			overlay = null;
			contentRect = null;
			invalidate();
		} else {
			setOverlayImage(drawableToBitmap(theDrawable));
		}
	}

	private void calculateScales(float mw, float mh) {
		// The overlay must be scaled first, because the content step needs the contentRect it
		// produces.
		if (overlay != null && !overCalculated) {
			overCalculated = true;
			// basic calculation of the necessary scale
			float overWidth = rotatedWidth(overlay.getWidth(), overlay.getHeight(), (float) Math.toRadians(rotation));
			float overHeight = rotatedHeight(overlay.getWidth(), overlay.getHeight(), (float) Math.toRadians(rotation));
			float pictureAspect = overWidth / overHeight;
			float aspect = mw / mh;
			float centerFit;
			// Example: a 400x200 view and a 100x50 overlay at 0 degrees give pictureAspect 2 >
			// 0.5, so centerFit = 200/100 = 2, transX = 100, transY = 50.
			if (pictureAspect > (1 / aspect)) {
				centerFit = mh / overWidth;
			} else {
				centerFit = mw / overHeight;
			}
			float transX = (mw - overlay.getWidth() * centerFit) / 2;
			float transY = (mh - overlay.getHeight() * centerFit) / 2;
			overMatrix.setScale(centerFit, centerFit);
			overMatrix.postTranslate(transX, transY);
			float rectW = mw - paddingLeft - paddingRight - transX;
			float rectH = mh - paddingTop - paddingBottom - transY;
			// With zero padding the example gives the rect (100, 50, 300, 150), the 200x100 area
			// the overlay covers.
			contentRect = new RectF(paddingLeft + transX, paddingTop + transY, rectW, rectH);
		}
		if (content != null && !contCalculated && contentRect != null) {
			contCalculated = true;
			float w = contentRect.right - contentRect.left;
			float h = contentRect.bottom - contentRect.top;
			float contWidth = content.getWidth();
			float contHeight = content.getHeight();
			float xScale = w / contWidth;
			float yScale = h / contHeight;
			// The larger scale makes the content cover the whole rect; the overflow is clipped at
			// draw time. A 100x100 image in a 200x100 rect scales by 2.
			float centerCrop = Math.max(xScale, yScale);
			contMatrix.setScale(centerCrop, centerCrop);
			// The content is centred on the view, not on contentRect.
			contMatrix.postTranslate((mw - contWidth * centerCrop) / 2f, (mh - contHeight * centerCrop) / 2f);
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		if (Build.VERSION.SDK_INT >= 11) {
			drawContents(canvas);
		} else {
			// on older devices paint to an offscreen bitmap first
			Bitmap buffer = ImageUtils.createBitmapSafe(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			if (buffer == null) {
				// The buffer could not be allocated, so drawing goes straight to the canvas.
				System.gc();
				drawContents(canvas);
			} else {
				Canvas bufferCanvas = new Canvas(buffer);
				drawContents(bufferCanvas);				
				canvas.drawBitmap(buffer, 0, 0, paint);
				if(!isInEditMode()) {
					buffer.recycle();
				}	
			}
		}
	}

	private void drawContents(Canvas canvas) {
		canvas.save();
		// Rotation applies to content and overlay together, around the view centre.
		canvas.rotate(rotation, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		if (content != null && contentRect != null) {
			canvas.clipRect(contentRect);
			canvas.drawBitmap(content, contMatrix, paint);
			// REPLACE resets the clip to the whole canvas, so the overlay is not cut to
			// contentRect.
			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
		}
		if (overlay != null) {
			canvas.drawBitmap(overlay, overMatrix, paint);
		}
		canvas.restore();
	}

	/**
	 * Converts a drawable to a bitmap.
	 * 
	 * @param drawable Drawable to be converted to Bitmap
	 * @return the bitmap, or null if it could not be created
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap b;
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap, not a new one.
			b = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Other drawables are drawn at their intrinsic size; the result is null when no bitmap
			// can be created.
			b = ImageUtils.createBitmapSafe(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			if (b != null) {
				Canvas canvas = new Canvas(b);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			}
		}
		return b;
	}

	/**
	 * Width of a w x h box rotated by the given angle.
	 */
	private static float rotatedWidth(float w, float h, float radians) {
		return (float) (w * Math.cos(radians) + h * Math.sin(radians));
	}

	/**
	 * Height of a w x h box rotated by the given angle.
	 */
	private static float rotatedHeight(float w, float h, float radians) {
		return (float) (w * Math.sin(radians) + h * Math.cos(radians));
	}
}
