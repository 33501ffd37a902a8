/*
 * Shows a full-screen, transparent, cancelable dialog whose content is this view, with a single OK
 * button. The view fades in on show and fades out on OK. The OK handler waits for the 200 ms
 * fade-out to end, then calls the listener and dismisses the dialog. A static flag keeps one
 * warning dialog up at a time across instances. A static listener field is restored or cleared
 * only while it holds this instance's own listener.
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

import com.briredor.snipsnapapp.R;

public class LocationRestrictionWarningPrompt extends FrameLayout {

	private static final int ANIMATION_DURATION = 200;
	private ViewGroup mRootView;
	private Context mContext;
	private Activity mActivity;
	private Dialog mOverlayDialog;
	/**
	 * This flag is shared by every instance. It is cleared when the dialog is dismissed or the view
	 * is detached, so repeat show calls are ignored until then.
	 */
	private static volatile boolean mHasActiveDialog = false;

	/**
	 * Shared and publicly writable. show reinstates this instance's listener only if the field is
	 * null. Dismissal clears the field only while it still equals that listener.
	 */
	public static LocationRestrictionWarningListener mLocationRestrictionWarningListener;
	private LocationRestrictionWarningListener mOwnListener;
	
	public LocationRestrictionWarningPrompt(Context context) {
		this(context, (AttributeSet) null);
	}
	
	public LocationRestrictionWarningPrompt(Context context,
			LocationRestrictionWarningListener locationRestrictionWarningListener) {
		this(context, (AttributeSet) null);
		mLocationRestrictionWarningListener = locationRestrictionWarningListener;
		mOwnListener = locationRestrictionWarningListener;
	}

	public LocationRestrictionWarningPrompt(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Makes the framework call onDraw for this FrameLayout, which by default skips drawing as
		// a container.
		setWillNotDraw(false);

		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.location_restriction_warning_prompt, this);

		mRootView = (ViewGroup) findViewById(R.id.rootView);
		mOverlayDialog = new Dialog(mContext, android.R.style.Theme);
		mOverlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mOverlayDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Because the dialog is cancelable, a back press dismisses it and clears the flag through
		// the listener below, without calling onOkClick.
		mOverlayDialog.setCancelable(true);
		mOverlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				mHasActiveDialog = false;
				if (mOwnListener != null && mLocationRestrictionWarningListener == mOwnListener) {
					mLocationRestrictionWarningListener = null;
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

	public void show(Activity activity) {
		// A call while any warning dialog is active, from this or another instance, returns
		// without effect.
		if (!mHasActiveDialog) {
			mHasActiveDialog = true;
			if (mOwnListener != null && mLocationRestrictionWarningListener == null) {
				mLocationRestrictionWarningListener = mOwnListener;
			}

			mActivity = activity;
			Animation fadeInAnimation = createFadeInAnimation();
			startAnimation(fadeInAnimation);

			View.OnClickListener okClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Animation fadeOutAnimation = createFadeOutAnimation();
					fadeOutAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationEnd(Animation arg0) {
									// Runs only after the fade-out ends, so onOkClick fires once
									// the prompt is fully transparent, just before the dialog is
									// dismissed.
									if (mLocationRestrictionWarningListener != null) {
										mLocationRestrictionWarningListener.onOkClick();
									}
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
			
			Button okButton = (Button) findViewById(R.id.location_restriction_warning_prompt_ok);
			okButton.setOnClickListener(okClickListener);

			// Disconnect from the parent view in case show is called multiple
			// times
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(this);
			}

			// A view can have only one parent, so setContentView works only after the removal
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

	public interface LocationRestrictionWarningListener {
		public void onOkClick();
	}

}
