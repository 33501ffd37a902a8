/*
 * Loads featured user profiles from the web API and shows them in a list under a header, reloading
 * when a result with request code 123 comes back. initContacts starts the request; its success
 * callback switches to the UI thread, adds the header and sets a FeaturedUsersAdapter. Failures,
 * whether reported through the callback or thrown when the request starts, show an offline toast
 * only while the fragment is still attached. clearList removes the current header and adapter
 * before a reload so headers do not pile up.
 */
package com.briredor.snipsnapapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.briredor.adapters.FeaturedUsersAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.ProfilesCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.Log;
import com.briredor.view.MyListView;

public final class FeaturedUserFragment extends BaseFragment {

	private static final String TAG = FeaturedUserFragment.class.getName();

	/**
	 * The header added by the latest successful load; kept so clearList can remove it.
	 */
	private View header;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BrireDorUsersStateUtils.addScreenViewed("Featured");		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {       

		return inflater.inflate(R.layout.fragment_featured_user, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "requestCode : " + requestCode);

		// Any other request code is ignored and the current list stays.
		if (requestCode == 123) {
			clearList();
			initView();
		}
	}

	/**
	 * Removing the old header first matters, because each successful load adds a new header.
	 */
	private void clearList() {
		final Activity fa = getActivity();
		if(fa != null){
			ListView listView = (ListView) fa.findViewById(R.id.featured_user_list);
			if (listView != null) {
				if (header != null) {
					listView.removeHeaderView(header);	
				}				
				listView.setAdapter(null);	
			}
		}		
	}

	private void initView() {
		final FragmentActivity fa = getActivity();
		if(fa != null){
			// Views are looked up on the activity, so the list must already be in its hierarchy.
			MyListView listView = (MyListView) fa.findViewById(R.id.featured_user_list);			
			initContacts(fa, listView);
		}
	}

	/*
	 * Loading the featured users into the list
	 */
	private void initContacts(final Activity activity, final MyListView mContactList) {
		
		try {
			
			BrireDorWebApiAccessor.getFeaturedUsers(new BrireDorResultListener<ProfilesCollection>() {
				@Override
				public void onResult(final ProfilesCollection featuredContact) {
					// The result may arrive off the UI thread, so all view changes are posted to
					// it; the activity captured at request time is used.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {						
							if (mContactList != null) {
								header = View.inflate(mContactList.getContext(),
										R.layout.featured_users_header, null);
								mContactList.addHeaderView(header);	
								
								FeaturedUsersAdapter adapter = new FeaturedUsersAdapter(activity, featuredContact);
								
								mContactList.setAdapter(adapter);
								
								// Fading edges are turned off on the list entirely.
								mContactList.setFadingEdgeLength(0);
								mContactList.setVerticalFadingEdgeEnabled(false);								
							}
						}
					});
					
				}
						
				@Override
				public void onError(BrireDorWebException error) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Skips the toast when the fragment was detached while the request was
							// running.
							if( getActivity() != null ) {
								Toast.makeText(getActivity(), "The internet connection appears to be offline", Toast.LENGTH_LONG).show();
							}
						}
					});									
				}
			});					
		}catch (BrireDorWebException e) {
			// Same message as the callback error, for failures thrown when starting the request.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if( getActivity() != null ) {
						Toast.makeText(getActivity(), "The internet connection appears to be offline", Toast.LENGTH_LONG).show();
					}
				}
			});								
		}			
	}


	@Override
	public int getTitle() {
		return R.string.navigation_bar_text_user;
	}


}
