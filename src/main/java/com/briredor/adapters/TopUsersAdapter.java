/*
 * Feeds a list view of ranked users, binding each TopUserModel in the caller's list to a recycled
 * row that shows rank, name or initials, snip count and avatar. Each row keeps a ViewHolder in its
 * tag, so getView inflates and looks up child views only when no view is offered for reuse, and
 * then populate fills them. Tapping the follow toggle writes the new state back into the shared
 * model and sends a follow or unfollow update. Tapping the row opens either the current user's own
 * start screen or another user's profile.
 */
package com.briredor.adapters;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.TopUsersResponse;
import com.briredor.api.webmodels.UpdateEvent;
import com.briredor.api.webmodels.UserFollow;
import com.briredor.api.webmodels.UserUnFollow;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.UserProfileActivity;
import com.briredor.utils.TextUtil;

import java.util.List;

public final class TopUsersAdapter extends BaseAdapter {
	
	/**
	 * Holds the data for one row; its fields are public and mutable so the follow toggle can
	 * record the latest state for rows drawn later.
	 */
	public static class TopUserModel {
		
		public boolean isFollowing;
		public boolean isFollower;
		public long userId;
		public String fullName;
		public int totalSnips;
		public String profilePicUrl;
		public int ranking;
		
		private TopUserModel() {
			
		}
		
		/**
		 * Copies one server result and joins first and last name with a single space, so
		 * first_name "X" and last_name "Y" give "X Y". ranking is not set here and stays 0 until
		 * the caller assigns it.
		 */
		public static TopUserModel create(final TopUsersResponse.Result thisUser) {
			final TopUserModel theUserModel = new TopUserModel();
			theUserModel.isFollower = thisUser.is_follower;
			theUserModel.isFollowing = thisUser.is_following;
			theUserModel.userId = thisUser.id;
			theUserModel.fullName = thisUser.first_name + " " + thisUser.last_name;
			theUserModel.totalSnips = thisUser.num_snips;
			theUserModel.profilePicUrl = thisUser.avatar_image_url;
			
			return theUserModel;
		}
	}
	
	/**
	 * Caches the row's child views so a reused row skips findViewById; layoutParent is the row
	 * itself and receives the click handler.
	 */
	private static final class ViewHolder {
		TextView lblRanking;
		TextView lblUsername;
		TextView lblTotalSnips;
		ImageView imgProfilePic;
		CompoundButton btnFollow;
		View layoutParent;
	}
	
	private final LayoutInflater mInflater;
	/**
	 * The caller's own list, stored without copying, so changes made by the caller or by the
	 * follow toggle are what later rows show.
	 */
	private final List<TopUserModel> mList;
	private final ImagesLoader mImagesLoader;
	/**
	 * Pixel size of the avatar, passed as both width and height to the image loader, so avatars
	 * are always requested square.
	 */
	private final int mAvatarWidth;
	private Fragment mFragment;
	
	/**
	 * Reads the inflater, shared image loader and avatar size through the fragment's activity, so
	 * the fragment must already be attached when the adapter is built.
	 */
	public TopUsersAdapter(final Fragment thisFragment, final List<TopUserModel> theList) {
		super();
		
		mInflater = thisFragment.getActivity().getLayoutInflater();
		mImagesLoader = ImagesLoader.shared(thisFragment.getActivity());
		
		mAvatarWidth = thisFragment.getActivity().getResources().getDimensionPixelSize(R.dimen.discover_item_icon_size_1);
		
		mList = theList;
		mFragment = thisFragment;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public TopUserModel getItem(int thePosition) {
		return mList.get(thePosition);
	}

	@Override
	public long getItemId(int thePosition) {
		// The id is just the position, so it tracks the row slot rather than the user and changes
		// if the list is reordered.
		return thePosition;
	}

	@Override
	public View getView(int thePosition, View theConvertView, ViewGroup theParent) {
		View theResultView = theConvertView;
		ViewHolder theHolder;
		// With no view to reuse, a new row is inflated and its child views are kept in a
		// ViewHolder set as the tag, which the else branch reads back for recycled rows.
		if (theResultView == null) {
			theResultView = mInflater.inflate(R.layout.list_item_top_user, null);
			theHolder = new ViewHolder();
			theHolder.lblRanking = (TextView) theResultView.findViewById(R.id.lblRanking);
			theHolder.lblUsername = (TextView) theResultView.findViewById(R.id.lblUsername);
			theHolder.lblTotalSnips = (TextView) theResultView.findViewById(R.id.lblTotalSnips);
			theHolder.imgProfilePic = (ImageView) theResultView.findViewById(R.id.imgProfilePic);
			theHolder.btnFollow = (CompoundButton) theResultView.findViewById(R.id.btnFollow);
			theHolder.layoutParent = theResultView;
			theResultView.setTag(theHolder);
		}
		else {
			theHolder = (ViewHolder) theResultView.getTag();
		}
		
		populate(theHolder, thePosition);
		
		return theResultView;
	}
	
	private void populate(final ViewHolder theHolder, final int thePosition) {
		final TopUserModel topUser = mList.get(thePosition);
		final ImageLoadObj theLoadObj = ImageLoadObj.create(theHolder.imgProfilePic, topUser.profilePicUrl, mAvatarWidth, mAvatarWidth);
		// The placeholder shows until the avatar at profilePicUrl has loaded into this row's image
		// view.
		mImagesLoader.load(theLoadObj, R.drawable.ic_avatar_placeholder);
		// full names are shown only for mutual followers
		if (topUser.isFollower && topUser.isFollowing) {
			theHolder.lblUsername.setText(topUser.fullName);
		}
		else {
			// Any user with only one of isFollower or isFollowing set, or neither, gets initials
			// instead of the full name.
			theHolder.lblUsername.setText(TextUtil.getInitials(topUser.fullName));
		}
		// Ranking 3 is shown as "3.".
		theHolder.lblRanking.setText(Integer.toString(topUser.ranking) + ".");
		theHolder.lblTotalSnips.setText(Integer.toString(topUser.totalSnips));
		// The listener is cleared first because a recycled row still holds the previous user's
		// listener, and setChecked with it attached would send a follow or unfollow for that other
		// user.
		theHolder.btnFollow.setOnCheckedChangeListener(null);
		theHolder.btnFollow.setChecked(topUser.isFollowing);
		theHolder.btnFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				UpdateEvent theUpdate = null;
				// Only follows are reported to external analytics, with the source "top users"; an
				// unfollow sends just the update.
				if (isChecked)  {
					theUpdate = new UserFollow(String.valueOf(topUser.userId));
					ExternalAnalytics.trackFollowWithSource("top users");
				}
				else {
					theUpdate = new UserUnFollow(String.valueOf(topUser.userId));
				}
				// Storing the new state in the model keeps the toggle correct when this row
				// scrolls away and is bound again.
				topUser.isFollowing = isChecked;
				UpdatesService.getSerivce().sendUpdate(theUpdate);

			}
		});
		
		theHolder.layoutParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View theView) {
				final ProfileProxy theProfileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
				final long theMyProfileId = theProfileProxy.getProfile().getId();
				// Tapping your own entry opens the launcher activity instead of a profile, with
				// flags that start it in a new task and clear any activities above an existing
				// instance.
				if (theMyProfileId == topUser.userId) {
					final Intent theIntent = ClearStackLauncherActivity.newInstanceIntentForLaunch(mFragment.getActivity().getApplicationContext());
					theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mFragment.startActivityForResult(theIntent, 123);
				}
				else {
					// Any other user opens UserProfileActivity with the user id as a long extra;
					// both branches pass the same request code, 123.
					final Intent theIntent = new Intent(mInflater.getContext(), UserProfileActivity.class);
					theIntent.putExtra("extra.profile.id", topUser.userId);
					mFragment.startActivityForResult(theIntent, 123);
				}
			}
		});

	}

}
