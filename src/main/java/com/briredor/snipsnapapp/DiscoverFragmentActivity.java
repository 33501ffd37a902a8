/*
 * Top-level Discover screen with two tabs, Featured and Following, in a ViewPager fed by an inner
 * adapter that makes one section fragment per page and keeps soft references to them. onCreate
 * takes the starting tab from the saved config, lets a pending push override it or open another
 * screen, then selects the page and sets the title. mCurrentActiveTabMode is shared state: page
 * changes and push handling write it, and the options menu reads it to pick the fragment that gets
 * menu items.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MenuItem;

import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalyticsProperties;
import com.briredor.deeplink.DeepLinkFragmentActivity;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.config.Config;
import com.briredor.signup.SignUpFlowActivity;
import com.briredor.utils.SlidingMenuHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DiscoverFragmentActivity extends BaseFragmentActivity {

	private static final String TAG = BaseFragmentActivity.class.getName();
	/**
	 * Page indices must match the order of mSections, where Featured is added first, and the
	 * branches in getItem.
	 */
	private static final int PAGE_FEATURED = 0;
	private static final int PAGE_FOLLOWING = 1;
	private ViewPager mPager;
	/**
	 * Tab titles; their count is also the adapter's page count.
	 */
	private List<String> mSections = new ArrayList<String>();
	/**
	 * Set only by onPushReceived; when it stays null the default Discover title is used.
	 */
	private String mPushTitle;

	private DiscoverSectionFragment.ModeEnum mCurrentActiveTabMode = DiscoverSectionFragment.ModeEnum.FEATURED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSections.add(getString(R.string.featured));
		mSections.add(getString(R.string.following));

		FragmentPagerAdapter mAdapter = new DiscoverSectionsAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator.setOnPageChangeListener(mOnPageChangeListener);
		getSlidingMenuHelper().setSelection(SlidingMenuHelper.SelectedSection.DISCOVER);
		// The server's config (saved at sign-in and app start) picks the first tab, Featured until
		// one is saved.
		if (!AppSettings.getBoolean(Config.DISCOVER_DEFAULTS_TO_FEATURED, this, true)) {
			mCurrentActiveTabMode = DiscoverSectionFragment.ModeEnum.FOLLOWING;
		}
		// Runs after the config check and before the page switch, so a DISCOVER_FEATURED or
		// DISCOVER_FOLLOWING push overrides the saved default and the pager opens on that tab.
		onPushReceived();
		
		switch (mCurrentActiveTabMode) {
			case FEATURED:
				mPager.setCurrentItem(PAGE_FEATURED);
				break;
			case FOLLOWING:
				mPager.setCurrentItem(PAGE_FOLLOWING);
				break;
		}

		if (mPushTitle != null) {
			setActionbarTitle(mPushTitle);
		} else {
			setActionbarTitle(getString(R.string.discover));
		}

        // Reports the current location-tracking setting to analytics on every create.
        if(AppSettings.isTrackLocation(DiscoverFragmentActivity.this)){
                ExternalAnalyticsProperties.setLocationPermissionGranted(true);
        }else{
                ExternalAnalyticsProperties.setLocationPermissionGranted(false);
        }


	}

	@Override
	protected boolean isTopScreen() {
		return true;
	}

	@Override
	public int getContentView() {
		return R.layout.simple_tabs;
	}

	@Override
	protected Integer getOptionMenuResId() {
		return R.menu.discover;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		int iCurrentPage = 0;
		switch (item.getItemId()) {

			// The add-user item opens the contact flow and is handled here alone, without reaching
			// the fragment or the base class.
			case R.id.add_user:
				openContact();
				consumed = true;
				break;
			default:
				 // Other items go to the fragment for the current tab mode; when that fragment was
				 // never made or its soft reference was cleared, only the base class sees the
				 // item.
				 iCurrentPage = (mCurrentActiveTabMode == DiscoverSectionFragment.ModeEnum.FEATURED) ? PAGE_FEATURED : PAGE_FOLLOWING;
				DiscoverSectionFragment discF = ((DiscoverSectionsAdapter) mPager.getAdapter()).getFragment(iCurrentPage);
				 
				 if (discF != null) {
					consumed = discF.onOptionsItemSelected(item);
				 }
				// The base activity still sees the item (it starts the refresh animation); its
				// result does not undo the fragment's.
				boolean baseConsumed = super.onOptionsItemSelected(item);
				// The item counts as handled if either the fragment or the base class handled it.
				consumed = consumed || baseConsumed;
				break;
		}

		return consumed;
	}

	private class DiscoverSectionsAdapter extends FragmentPagerAdapter {

		/**
		 * Fragments keyed by page index and held softly, so this map alone does not keep them from
		 * being reclaimed under memory pressure.
		 */
		private SparseArray<SoftReference<DiscoverSectionFragment>> mFragments;

		public DiscoverSectionsAdapter(FragmentManager fm) {
			super(fm);
			mFragments = new SparseArray<SoftReference<DiscoverSectionFragment>>();
		}

		/**
		 * Returns null when the page's fragment was never created here or has been reclaimed.
		 */
		public DiscoverSectionFragment getFragment(int key) {
			SoftReference<DiscoverSectionFragment> fragment = mFragments.get(key);
			return fragment != null ? mFragments.get(key).get() : null;
		}

		@Override
		public Fragment getItem(int position) {
			DiscoverSectionFragment myFragment;
			// Any position other than 0 gets a Following fragment.
			if (position == PAGE_FEATURED) {
				myFragment = DiscoverSectionFragment.create(DiscoverSectionFragment.ModeEnum.FEATURED);
				mFragments.put(position, new SoftReference<DiscoverSectionFragment>(myFragment));
			} else {
				myFragment = DiscoverSectionFragment.create(DiscoverSectionFragment.ModeEnum.FOLLOWING);
				mFragments.put(position, new SoftReference<DiscoverSectionFragment>(myFragment));
			}
			return myFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range; with two sections, position 3 maps to index 1,
			// "Following".
			return mSections.get(position % mSections.size());
		}

		@Override
		public int getCount() {
			return mSections.size();
		}
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {
			DiscoverSectionFragment sectionFragment;
			if (page == PAGE_FEATURED) {
				mCurrentActiveTabMode = DiscoverSectionFragment.ModeEnum.FEATURED;
				sectionFragment = ((DiscoverSectionsAdapter) mPager.getAdapter())
						.getFragment(PAGE_FEATURED);
				if (sectionFragment != null) {
					sectionFragment.onCheckIfSectionActive();
				}
			} else {
				mCurrentActiveTabMode = DiscoverSectionFragment.ModeEnum.FOLLOWING;
				sectionFragment = ((DiscoverSectionsAdapter) mPager.getAdapter())
						.getFragment(PAGE_FOLLOWING);
				if (sectionFragment != null) {
					sectionFragment.onCheckIfSectionActive();
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * When a push is pending, it stores the push title and routes by screen type. Only the LIST,
	 * CATEGORIES, CAMERA, FRIENDS, START_SNIPPING and DISCOVER branches release the proxy; the
	 * others leave it as it is.
	 */
	private void onPushReceived() {
		PushInfoProxy proxy = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");

		if (proxy.isPushReceived()) {
			ScreenTypes type = proxy.getType();
			String target = type.getTarget();
			// The title is kept even when the push opens another screen.
			mPushTitle = type.getTitle();
			switch (type) {
				case COUPON:
					getSlidingMenuHelper().openSection(ClearStackLauncherActivity.ScreenToLaunch.COUPONS, SlidingMenuHelper.SelectedSection.NONE);
					break;
				case COUPONS:
					getSlidingMenuHelper().openSection(ClearStackLauncherActivity.ScreenToLaunch.COUPONS, SlidingMenuHelper.SelectedSection.NONE);
					break;
				case COUPON_OBJECT:
					getSlidingMenuHelper().openSection(ClearStackLauncherActivity.ScreenToLaunch.COUPONS, SlidingMenuHelper.SelectedSection.NONE);
					break;
				case BUNDLE:
					getSlidingMenuHelper().openSection(ClearStackLauncherActivity.ScreenToLaunch.COUPONS, SlidingMenuHelper.SelectedSection.NONE);
					break;
				case BUNDLES:
					getSlidingMenuHelper().openSection(ClearStackLauncherActivity.ScreenToLaunch.COUPONS, SlidingMenuHelper.SelectedSection.NONE);
					break;
				case NEAR_ME:
					getSlidingMenuHelper().openSearchSectionScreen();
					break;
				case SEARCH:
					getSlidingMenuHelper().openSearchSectionScreen();
					break;
				case STORES:
					getSlidingMenuHelper().openSection(ClearStackLauncherActivity.ScreenToLaunch.COUPONS, SlidingMenuHelper.SelectedSection.NONE);
					break;
				case STORE:
					getSlidingMenuHelper().openSection(ClearStackLauncherActivity.ScreenToLaunch.COUPONS, SlidingMenuHelper.SelectedSection.NONE);
					break;
				case LIST:
					// The target is matched against the top-list screen names; with no match
					// nothing opens, but the proxy is still released.
					if (target.equals(ScreenTypes.TOP_COUPONS.getScreenName())) {
						getSlidingMenuHelper().openTopCouponsSectionScreen();
					} else if (target.equals(ScreenTypes.TOP_USERS.getScreenName())) {
						getSlidingMenuHelper().openTopUsersSectionScreen();
					} else if (target.equals(ScreenTypes.TOP_BUNDLES.getScreenName())) {
						getSlidingMenuHelper().openTopBundlesSectionScreen();
					} else if (target.equals(ScreenTypes.TOP_STORES.getScreenName())) {
						getSlidingMenuHelper().openTopStoresSectionScreen();
					}
					proxy.release();
					break;
				case CONTAINER:
					getSlidingMenuHelper().openContainerSectionScreen();
					break;
				case CATEGORIES:
					final Intent categoriesIntent = DeepLinkFragmentActivity
							.newInstanceIntent(this, DeepLinkFragmentActivity.DeepLinkPageName.CATEGORIES);
					startActivity(categoriesIntent);
					proxy.release();
					break;
				case CATEGORY:
					getSlidingMenuHelper().openSearchSectionScreen();
					break;
				case CAMERA:
					getSlidingMenuHelper().openCameraSectionScreen();
					proxy.release();
					break;
				case PROFILE:
					getSlidingMenuHelper().openProfileSectionScreen();
					break;
				case FRIENDS:
					final Intent friendsIntent = DeepLinkFragmentActivity.newInstanceIntent(this,
							DeepLinkFragmentActivity.DeepLinkPageName.FIND_FRIENDS);
					startActivity(friendsIntent);
					proxy.release();
					break;
				case START_SNIPPING:
					final Intent snippingIntent = DeepLinkFragmentActivity.newInstanceIntent(this,
							DeepLinkFragmentActivity.DeepLinkPageName.START_SNIPPING);
					startActivity(snippingIntent);
					proxy.release();
					break;
				case QUERY:
					getSlidingMenuHelper().openQuerySectionScreen();
					break;
				// The Discover cases change only the starting tab, which the switch in onCreate
				// then applies.
				case DISCOVER_FEATURED:
					mCurrentActiveTabMode = DiscoverSectionFragment.ModeEnum.FEATURED;
					proxy.release();
					break;
				case DISCOVER_FOLLOWING:
					mCurrentActiveTabMode = DiscoverSectionFragment.ModeEnum.FOLLOWING;
					proxy.release();
					break;
			}
		}
	}
	
	private void openContact() {
		final Intent intent = new Intent(this, SignUpFlowActivity.class);
		// The receiving activity must read this exact key; the value passed is 1.
		intent.putExtra("open_constacts", 1);
		startActivity(intent);
}

	/**
	 * Returns the tab mode as last set by page selection or push handling.
	 */
	public DiscoverSectionFragment.ModeEnum getCurrentActiveTabMode(){
		return mCurrentActiveTabMode;
	}
}
