/*
 * Hosts the friend finder: a three-page ViewPager with phone contacts, Facebook and Twitter pages,
 * each driven by a helper object built over its inflated view. Swiping and tapping the tab headers
 * keep the pager and the tab indicator views in step, and choosing the Facebook or Twitter page
 * asks its helper to show friends. The Facebook helper also receives authorization results through
 * authorizeCallback, and onDestroy releases each helper's loader before the fragment is destroyed.
 */
package com.briredor.snipsnapapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.briredor.adapters.FindFriendsAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.signup.FacebookContactFragment2;
import com.briredor.signup.PhoneContactFragment2;
import com.briredor.signup.TwitterContactFragment2;
import com.briredor.snipsnapapp.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = FriendsFragment.class.getName();

	/**
	 * Page indexes; they match the order pages are added in initWidget, so adding a page or
	 * changing that order shifts them.
	 */
	private static final class Const {
		public static final int CONTACT = 0;
		public static final int FACEBOOK = 1;
		public static final int TWITTER = 2;
	}
	
	/**
	 * Helper objects for each page, created only when the pager exists, so they stay null
	 * otherwise.
	 */
	private FacebookContactFragment2 facebook;
	
	private TwitterContactFragment2 twitter;
	
	private PhoneContactFragment2 phone;
	
	private ViewPager viewPager;
	
	private TabHost tabHost;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Logged in onCreateView, so it counts each time the view is rebuilt, not once per
		// fragment.
		BrireDorUsersStateUtils.addScreenViewed("Friends Friends");
		return inflater.inflate(R.layout.fragment_contact, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initWidget();
	}


	private void initWidget() {

		// The pager and tab header views are found on the activity, so they must already be in its
		// hierarchy.
		viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);

		List<View> pages = new ArrayList<View>();

		if (viewPager != null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			View contactsView = inflater.inflate(R.layout.fragment_phone_contact, null);
			if (contactsView != null) {
				phone = new PhoneContactFragment2(contactsView, getActivity());
				pages.add(contactsView);		
			}

			View facebookView = inflater.inflate(R.layout.fragment_facebook_contact, null);
			if (facebookView != null) {
				facebook = new FacebookContactFragment2(facebookView, getActivity());
				pages.add(facebookView);		
			}

			View twitterView = inflater.inflate(R.layout.fragment_twitter_contact2, null);
			if (twitterView != null) {
				twitter = new TwitterContactFragment2(twitterView, getActivity());
				pages.add(twitterView);		
			}

			FindFriendsAdapter friendsAdapter = new FindFriendsAdapter(pages);
			viewPager.setAdapter(friendsAdapter);

			// Swipes are handled here; taps on the tab headers are handled in onClick, and both
			// show one indicator and hide the other two.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// The indicators are read from the fragment's own view, so nothing changes
					// while that view is gone.
					if (getView() != null) {
						View tabContacts = getView().findViewById(android.R.id.icon);
						View tabFb = getView().findViewById(android.R.id.icon1);
						View tabTwitter = getView().findViewById(android.R.id.icon2);

						switch (position) {
						case Const.CONTACT:
							tabContacts.setVisibility(View.VISIBLE);
							tabFb.setVisibility(View.INVISIBLE);
							tabTwitter.setVisibility(View.INVISIBLE);

							viewPager.setCurrentItem(Const.CONTACT, true);
							break;
						case Const.FACEBOOK:
							tabFb.setVisibility(View.VISIBLE);
							tabContacts.setVisibility(View.INVISIBLE);
							tabTwitter.setVisibility(View.INVISIBLE);

							viewPager.setCurrentItem(Const.FACEBOOK, true);
							// Friends are requested each time the page is selected, not when the
							// page is built.
							facebook.showFriends();
							break;
						case Const.TWITTER:
							tabTwitter.setVisibility(View.VISIBLE);
							tabFb.setVisibility(View.INVISIBLE);
							tabContacts.setVisibility(View.INVISIBLE);

							viewPager.setCurrentItem(Const.TWITTER, true);
							twitter.showFriends();
							break;

						default:
							break;
						}
					}
				}

				@Override
				public void onPageScrolled(int itemPosition, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

		}


		// These locals are the tab header views and only share names with the helper fields, which
		// onClick still uses.
		View contact = getActivity().findViewById(R.id.layoutBarCode);
		if (contact != null) {
			contact.setOnClickListener(this);
		}

		View facebook = getActivity().findViewById(R.id.layoutPromoCode);
		if (facebook != null) {
			facebook.setOnClickListener(this);
		}

		View twitter = getActivity().findViewById(R.id.layoutPhoto);
		if (twitter != null) {
			twitter.setOnClickListener(this);		
		}
	}

	/**
	 * Forwards an authorization result only to the Facebook page helper; nothing happens before
	 * initWidget has created it.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (facebook != null) {
			facebook.authorizeCallback(requestCode, resultCode, data);
		}	
	}	
	
	@Override
	public void onClick(View v) {
		// Hides all three indicators first, then shows the one for the tapped header, so exactly
		// one is visible.
		if (getView() != null) {
			View s1 = getView().findViewById(android.R.id.icon);
			s1.setVisibility(View.INVISIBLE);

			View s2 = getView().findViewById(android.R.id.icon1);
			s2.setVisibility(View.INVISIBLE);

			View s3 = getView().findViewById(android.R.id.icon2);
			s3.setVisibility(View.INVISIBLE);

			switch (v.getId()) {
			case R.id.layoutBarCode:
				s1.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(Const.CONTACT, true);
				break;
			case R.id.layoutPromoCode:			
				s2.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(Const.FACEBOOK, true);
				facebook.showFriends();
				break;
			case R.id.layoutPhoto:
				s3.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(Const.TWITTER, true);
				twitter.showFriends();
				break;
			}
		}		
	}

	@Override
	public int getTitle() {
		return R.string.navigation_bar_text_contact;
	}

	@Override
	public void onDestroy() {
		//Stop the Contact loader
		if(phone!=null){
			phone.releaseLoader();
		}


		//Stop the Facebook loader

		if(facebook!=null){
			facebook.releaseLoader();
		}


		//Stop the Twitter loader

		if(twitter!=null){
			twitter.releaseLoader();
		}


		super.onDestroy();
	}

}
