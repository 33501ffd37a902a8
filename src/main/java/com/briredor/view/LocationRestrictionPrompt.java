/*
 * Shows a full-screen, transparent, cancelable dialog whose content is this view. The dialog tells
 * the user that a coupon is valid only at a named store's locations and offers OK and View Details
 * buttons. The constructor builds the dialog once and show reuses it, fading the view in. Either
 * button notifies the listener, then fades the view out before dismissing. A static flag blocks a
 * second prompt across all instances until dismissal or detach. A static listener field is shared
 * with any code that assigns it, so each instance restores or clears it only while the field holds
 * this instance's own listener.
 */
package com.briredor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briredor.snipsnapapp.R;

public class LocationRestrictionPrompt extends FrameLayout {

	private static final int ANIMATION_DURATION = 200;
	private Context mContext;
	private Activity mActivity;
	private Dialog mOverlayDialog;
	/**
	 * This flag is static and shared by every instance. show sets it, and the dialog's dismiss
	 * listener or the view's detach clears it. While a dialog is up, further show calls do nothing.
	 */
	private static volatile boolean mHasActiveDialog = false;

	/**
	 * Shared across instances and publicly writable. show falls back to this instance's own
	 * listener only when the field is null. Dismissal nulls the field only if it still holds that
	 * same listener, so a listener set by other code is left in place.
	 */
	public static LocationRestrictionListener mLocationRestrictionListener;
	private LocationRestrictionListener mOwnListener;
	
	public LocationRestrictionPrompt(Context context) {
		this(context,(AttributeSet) null);
	}
	
	/**
	 * Stores the listener both as the shared static one and as this instance's own copy, so a
	 * later show can reinstate it after the static field was cleared.
	 */
	public LocationRestrictionPrompt(Context context,
			LocationRestrictionListener locationRestrictionListener) {
		this(context,(AttributeSet) null);
		mLocationRestrictionListener = locationRestrictionListener;
		mOwnListener = locationRestrictionListener;
	}

	public LocationRestrictionPrompt(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.location_restriction_prompt, this);

		// android.R.style.Theme gives a window that fills the screen; with the transparent
		// background, only the inflated layout shows over the activity. Because the dialog is
		// cancelable, a back press dismisses it, which runs the dismiss listener but neither
		// button callback.
		mOverlayDialog = new Dialog(mContext, android.R.style.Theme);
		mOverlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mOverlayDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mOverlayDialog.setCancelable(true);
		mOverlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				mHasActiveDialog = false;
				if (mOwnListener != null && mLocationRestrictionListener == mOwnListener) {
					mLocationRestrictionListener = null;
				}

			}
		});

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The dialog window can be torn down with its host without a dismiss callback.
		mHasActiveDialog = false;
	}

	public void show(Activity activity, String storeName) {
		if (!mHasActiveDialog) {
			mHasActiveDialog = true;
			if (mOwnListener != null && mLocationRestrictionListener == null) {
				mLocationRestrictionListener = mOwnListener;
			}

			mActivity = activity;
			// Shared by both buttons. It fades the view out over 200 ms and dismisses the dialog
			// only when the fade ends, so the shared flag stays set during the fade.
			final View.OnClickListener commonDismissListener = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Animation fadeOutAnimation = createFadeOutAnimation();
					fadeOutAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationEnd(Animation arg0) {
									mOverlayDialog.dismiss();
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationStart(Animation arg0) {
								}
							});
					startAnimation(fadeOutAnimation);

				}
			};
			
			final TextView messageTextView = (TextView) findViewById(R.id.message);
			// storeName fills the %s; String.format writes a null storeName as "null".
			messageTextView.setText(String.format("This coupon is eligible to use only at \nparticipating %s locations. \nTap the View Details button for more information.", storeName));
			
			Button okButton = (Button) findViewById(R.id.location_restriction_prompt_ok);
			Button viewDetailsButton = (Button) findViewById(R.id.location_restriction_prompt_view_details);

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is notified before the fade-out starts, so its callback runs
					// while the prompt is still fully visible.
					if (mLocationRestrictionListener != null) {
						mLocationRestrictionListener.onOkClick();
					}
					commonDismissListener.onClick(null);
				}
			});
			
			viewDetailsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLocationRestrictionListener != null) {
						mLocationRestrictionListener.onViewDetailsClick();
					}
					commonDismissListener.onClick(null);
				}
			});

			Animation fadeInAnimation = createFadeInAnimation();
			startAnimation(fadeInAnimation);

			// Disconnect from the parent view in case show is called multiple
			// times
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(this);
			}

			// A view can have only one parent, so setContentView succeeds only after the removal
			// above.
			mOverlayDialog.setContentView(this);
			mOverlayDialog.show();
		}
	}

	private Animation createFadeInAnimation() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}

	private Animation createFadeOutAnimation() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}

	/**
	 * The interface to implement to react to the prompt's
	 * OK and View Details buttons.
	 */
	public interface LocationRestrictionListener {
		public void onViewDetailsClick();
		public void onOkClick();
	}

}
