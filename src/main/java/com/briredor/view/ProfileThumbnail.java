/*
 * Custom ImageView that loads a profile picture from a URI and reacts to vertical drags. While
 * isTouch is set, onTouchEvent records the Y of the press and of the latest move, and on release
 * compares their distance with a fifth of startHeight. A long enough downward drag starts
 * ResizeAnimation instances on this view, on scroll and on viewEditPhoto, then clears slaydeClose.
 * A long enough upward drag does the same with the margin arguments 0 and marginTop, then sets the
 * flag again. setImageFromURI shows the progress view and runs a LoadSingleImageTask, and only the
 * newest request may update the view.
 */
package com.briredor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.loader.LoadSingleImageTask;
import com.briredor.utils.Log;
import com.briredor.utils.ResizeAnimation;

public final class ProfileThumbnail extends ImageView {
	private static final String TAG = ProfileThumbnail.class.getSimpleName();

	private static final class Const {
		public static final int TOUCH_WAY_TO_SLIDE = 5;
		public static final int BOTTO_PADDING = 0;
	}

	/**
	 * currentPosition changes only on ACTION_MOVE and is not reset on a new press, so a release
	 * with no move in between compares against the previous gesture's last move.
	 */
	private int startPosition = 0;
	private int currentPosition = 0;
	private boolean isTouch;
	/**
	 * Guards the two animation branches: a downward drag acts only while this is true and clears
	 * it, and an upward drag acts only while it is false and sets it, so repeating the same drag
	 * does nothing.
	 */
	private boolean slaydeClose = true;
	private RelativeLayout.LayoutParams params;
	private int startHeight;
	private int startWidth;
	private int marginTop;
	private LinearLayout scroll;
	private View progress;
	private View viewEditPhoto;
	private boolean loadedSuccessful;
	private int requestId;

	public ProfileThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(View progress) {
		this.progress = progress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isTouch) {
			final int KEY_EVENT = event.getAction();
			// Example: startHeight 500 gives a threshold of 100; a press at 200 and a last move at
			// 350 exceed 300 and take the first branch, while a last move below 100 takes the
			// second.
			final int TOUCH_WAY_TO_SLIDE = startHeight / Const.TOUCH_WAY_TO_SLIDE;
			switch (KEY_EVENT) {
			case MotionEvent.ACTION_DOWN:
				startPosition = (int) event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				currentPosition = (int) event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				final float marginBotton = getDitFromPX(Const.BOTTO_PADDING);
				if (currentPosition > (startPosition + TOUCH_WAY_TO_SLIDE)) {
					if (slaydeClose) {
						final ResizeAnimation animation = new ResizeAnimation(ProfileThumbnail.this, startWidth,
						        params.topMargin, startWidth, 0, marginBotton);
						startAnimation(animation);

						final ResizeAnimation animationScroll = new ResizeAnimation(scroll, startWidth,
						        params.topMargin, startWidth, 0, marginBotton);
						scroll.startAnimation(animationScroll);

						if (viewEditPhoto != null) {
							final ResizeAnimation anim = new ResizeAnimation(viewEditPhoto, 400, -100, -100,
							        400, 400);
							viewEditPhoto.startAnimation(anim);
						}

						slaydeClose = false;
					}
				} else {
					if (currentPosition < (startPosition - TOUCH_WAY_TO_SLIDE)) {
						if (!slaydeClose) {
							final ResizeAnimation animation = new ResizeAnimation(ProfileThumbnail.this,
							        startWidth, 0, startWidth, marginTop, marginBotton);
							startAnimation(animation);

							final ResizeAnimation animationScroll = new ResizeAnimation(scroll, startWidth, 0,
							        startWidth, marginTop, marginBotton);
							scroll.startAnimation(animationScroll);

							if (viewEditPhoto != null) {
								final ResizeAnimation anim = new ResizeAnimation(viewEditPhoto, 400, -100,
								        -100, 400, 400);
								viewEditPhoto.startAnimation(anim);
							}

							slaydeClose = true;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	public void setMargin(int theMarginTop) {
		marginTop = theMarginTop;
	}

	/**
	 * Treats its argument as a dp value and returns the pixel count for the display density, e.g.
	 * 10 at density 2 gives 20; BOTTO_PADDING 0 yields 0.
	 */
	private float getDitFromPX(int px) {
		final Resources r = getResources();
		final float DIT_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());
		return DIT_PX;
	}

	public boolean isSlaydeClose() {
		return slaydeClose;
	}

	public void setSlaydeClose(boolean slaydeClose) {
		this.slaydeClose = slaydeClose;
	}

	public View getViewEditPhoto() {
		return viewEditPhoto;
	}

	public void setViewEditPhoto(View viewEditPhoto) {
		this.viewEditPhoto = viewEditPhoto;
	}

	/**
	 * Each call clears the image and the success flag, shows progress, and requests a square
	 * bitmap of half the screen width, e.g. 540x540 on a display 1080 pixels wide.
	 */
	public void setImageFromURI(String uri) {
		loadedSuccessful = false;
		setImageDrawable(null);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}

		final int SIDE_SIZE = getResources().getDisplayMetrics().widthPixels / 2;
		final ImageLoadObj obj = ImageLoadObj.create(uri, SIDE_SIZE, SIDE_SIZE);
		// If setImageFromURI runs again before this load ends, requestId moves on and the older
		// callbacks return without touching the view.
		final int thisRequest = ++requestId;

		final LoadSingleImageTask task = new LoadSingleImageTask(obj) {
			@Override
			protected void onResult(final Bitmap result) {
				ProfileThumbnail.this.post(new Runnable() {
					@Override
					public void run() {
						if (thisRequest != requestId) {
							return;
						}
						loadedSuccessful = true;
						if (progress != null) {
							progress.setVisibility(View.GONE);
						}
						setImageBitmap(result);
					}
				});
			}

			@Override
			protected void onError(Exception ex) {
				// On error the image stays cleared and loadedSuccessful stays false; only the
				// progress view of the newest request is hidden.
				Log.e(TAG, "ex : " + ex);
				ProfileThumbnail.this.post(new Runnable() {
					@Override
					public void run() {
						if (thisRequest != requestId) {
							return;
						}
						if (progress != null) {
							progress.setVisibility(View.GONE);
						}
					}
				});
			}
		};
		task.execute();
	}

	public boolean isLoadedSuccessful() {
		return loadedSuccessful;
	}
}
