/*
 * Gives every app fragment a shared base: it tracks whether the fragment is between onResume and
 * onPause, and offers typed access to the host when that host is a BaseFragmentActivity.
 * Subclasses must supply a title string resource through getTitle.
 */
package com.briredor.snipsnapapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.briredor.snipsnapapp.BaseFragmentActivity;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getName();

    /**
     * Volatile so a read from a background callback sees the latest lifecycle state.
     */
    private volatile boolean mIsActivityActive;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		mIsActivityActive = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		mIsActivityActive = true;
		super.onResume();
	}

	public boolean isActivityActive() {
		return mIsActivityActive;
	}

	/**
	 * Does nothing when the fragment is detached or hosted by another activity type.
	 */
	public void setActionbarTitle( String title ){
		final FragmentActivity fa = getActivity();
		if(fa instanceof BaseFragmentActivity) {
			BaseFragmentActivity bfa = (BaseFragmentActivity)fa;
			bfa.setActionbarTitle(title);
		}
	}

	public abstract int getTitle();



	/**
	 * Returns null when not attached or when the host is not a BaseFragmentActivity, so callers
	 * must check.
	 */
	public BaseFragmentActivity getBaseFragmentActivity(){
		BaseFragmentActivity baseFragmentActivity = null;
		FragmentActivity fragmentActivity = getActivity();
		if(fragmentActivity instanceof  BaseFragmentActivity){
			baseFragmentActivity = (BaseFragmentActivity)fragmentActivity;
		}
		return baseFragmentActivity;
	}

}
