/*
 * Drives a header bar held in a ViewFlipper: the constructor inflates the default bar layout and
 * adds it to the flipper, and the other methods fill its title, byline and avatar or switch the
 * shown child. The right-hand control is either a settings button or a follow toggle, chosen by
 * initButtonBackground; the settings button stays hidden until then. Clicking settings opens
 * BundleSettingsActivity for the id set through setBunldeIdToOpen.
 */
package com.briredor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.briredor.snipsnapapp.BundleSettingsActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.Log;

/**
 * Class that show the header bar information {@link Button} text.
 */
public final class BundlesHeaderBar implements View.OnClickListener {
	// Debugging
	private static final String TAG = BundlesHeaderBar.class.getSimpleName();

	/**
	 * Flipper child indexes; DEFAULT_VIEW expects the default bar to be the first child, and
	 * USER_GENERATED_VIEW points at a second child this class never adds itself.
	 */
	private static final class Views {
		private static final int DEFAULT_VIEW = 0;
		private static final int USER_GENERATED_VIEW = 1;
	}

	private long mBundleId;
	private final View mActionBarDefault;
	private final ViewFlipper mFlipper;

	public BundlesHeaderBar(ViewFlipper theFlipper) {
		mFlipper = theFlipper;
		mActionBarDefault = LayoutInflater.from(mFlipper.getContext()).inflate(
				R.layout.bundles_action_bar_normal, null);
		mFlipper.addView(mActionBarDefault);
		Button settingButton=(Button)mActionBarDefault.findViewById(R.id.tbFollow);
		settingButton.setVisibility(View.GONE);
		initWidget();
	}

	private void initWidget(){
		Button settingButton=(Button)mActionBarDefault.findViewById(R.id.tbFollow);
		settingButton.setOnClickListener(this);
	}
	
	public void enableDefault() {
		mFlipper.setDisplayedChild(Views.DEFAULT_VIEW);
	}

	public void enableUserGenerated() {
		mFlipper.setDisplayedChild(Views.USER_GENERATED_VIEW);
	}

	/**
	 * A null argument leaves the matching text unchanged, so either field can be set alone.
	 */
	public void initActionBarDefault(String theBundleName, String theByName) {

		if (theBundleName != null) {
			final TextView textView = (TextView) mActionBarDefault.findViewById(R.id.textViewFeaturedBundleNam);
			textView.setText(theBundleName);
		}
		
		if (theByName != null) {
			final TextView textView = (TextView) mActionBarDefault.findViewById(R.id.textViewFeaturedBundleBy);
			textView.setText(theByName);
		}
	}

	/**
	 * Writes to the same bundle-name view as initActionBarDefault and updateTitle, so whichever
	 * runs last sets the title; updateTitle has no null check.
	 */
	public void setTitleFeaturedBy(String thefeaturedBy) {
		if (thefeaturedBy != null) {
			final TextView textView = (TextView) mActionBarDefault.findViewById(R.id.textViewFeaturedBundleNam);
			textView.setText(thefeaturedBy);
		}
	}
	
    public void setImageIcon(final Context context, final String theUrl) {
		final URIImageView imageView = (URIImageView) mActionBarDefault.findViewById(R.id.imageViewAvatar);

		// The placeholder is set before loading so an earlier avatar is replaced; a null or empty
		// URL keeps only the placeholder.
		imageView.setImageResource(R.drawable.ic_avatar_placeholder);
		if (!TextUtils.isEmpty(theUrl)) {
			// One dimension resource gives both width and height, so the requested avatar is
			// square.
			final int size = (int) context.getResources().getDimension(R.dimen.feauted_bundle_avatar_size);
            imageView.setImageFromURI(theUrl, size, size);
		} else {
			imageView.setImageResource(R.drawable.ic_avatar_placeholder);
		}
		
		imageView.setScaleType(ScaleType.CENTER_CROP);
	}

	public void updateTitle(String theTitle) {
		final TextView textView = (TextView) mActionBarDefault.findViewById(R.id.textViewFeaturedBundleNam);
		textView.setText(theTitle);
	}
	
	/**
	 * Own bundles get the settings button; others get the follow toggle, whose listener fires on
	 * each checked-state change, including ones made by setFollowState.
	 */
	public void initButtonBackground(boolean isMyBundle, OnCheckedChangeListener listener) {
		if(isMyBundle){
			buttonSetting();
		}else{
			butttonFollow(listener);
		}
	}

	private void buttonSetting(){
    	Button settingButton=(Button)mActionBarDefault.findViewById(R.id.tbFollow);
    	final ToggleButton button1 = (ToggleButton)mActionBarDefault.findViewById(R.id.toggleButton1);
    	settingButton.setVisibility(View.VISIBLE);
    	button1.setVisibility(View.GONE);
	}
	
	public void setFollowState(boolean isFollow){
		final ToggleButton button1 = (ToggleButton)mActionBarDefault.findViewById(R.id.toggleButton1);
		button1.setChecked(isFollow);
	}
	
	public boolean isFollowing(){
		final ToggleButton button1 = (ToggleButton)mActionBarDefault.findViewById(R.id.toggleButton1);
		return button1.isChecked();
	}
	
    private void butttonFollow(OnCheckedChangeListener listener){
    	final ToggleButton button1 = (ToggleButton)mActionBarDefault.findViewById(R.id.toggleButton1);
    	button1.setVisibility(View.VISIBLE);
    	Button settingButton=(Button)mActionBarDefault.findViewById(R.id.tbFollow);
    	settingButton.setVisibility(View.GONE);
    	button1.setOnCheckedChangeListener(listener);
    }
    
    @Override
    public void onClick(final View v) {
            switch(v.getId()) {
                    case R.id.tbFollow:
                            openSettings();
                            break;
            }
    }
    
    public void setBunldeIdToOpen(long theBundleId){
    	mBundleId = theBundleId;
    }
    
    private void openSettings() {
        final Intent intent = new Intent(mActionBarDefault.getContext(), BundleSettingsActivity.class);
		// Stays 0 when setBunldeIdToOpen was never called.
		final long bundleId = mBundleId;
                
        Log.d(TAG, "[onBundleSelected] bundle id:"+ bundleId);
        // Sent under the key bundle_id; the result returns to the hosting Activity with request
        // code 103, and the cast needs the bar's context to be an Activity.
        intent.putExtra("bundle_id", bundleId);

        ((Activity) mActionBarDefault.getContext()).startActivityForResult(intent, 103);
    }

}
