/*
 * Shows a list of profiles as rows with a name, an avatar and a follow toggle. getView builds or
 * reuses a row and its holder, and populate then fills that row. Flipping the toggle updates the
 * profile's following flag and reports the change to the follow register. Tapping a row pushes a
 * Navigation entry onto the shared navigation proxy, which carries the clicked user id, the screen
 * type and this same list. It then opens that user's profile and finishes the hosting activity.
 */
package com.briredor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.model.Model;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.UsersFollowRegister;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.profile.Profile;
import com.briredor.profile.navigation.Navigation;
import com.briredor.profile.navigation.NavigationHolderProxy;
import com.briredor.profile.navigation.NavigationUsers;
import com.briredor.profile.navigation.ScreenType;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.UserProfileActivity;
import com.briredor.utils.Log;
import com.briredor.utils.TextUtil;

import java.util.List;

public final class FollowAdapter extends BaseAdapter {

    private final static String TAG = FollowAdapter.class.getSimpleName();

    private final List<Profile> list;
    private final LayoutInflater inflater;
    private final ImagesLoader loader;
    private final Activity activity;
    private final ScreenType screenType;
    private final int avatarWidth;
    /**
     * Receives each follow or unfollow change, keyed by the profile id narrowed to an int.
     */
    private UsersFollowRegister followRegister;

    public FollowAdapter(List<Profile> theList, Activity theActivity, final ScreenType theScreenType,
                         ImagesLoader loader, UsersFollowRegister followRegister) {
        inflater = LayoutInflater.from(theActivity);
        list = theList;
        activity = theActivity;
        screenType = theScreenType;
        this.loader = loader;
        // The avatar is requested at the full screen width in both dimensions, for example 1080 by
        // 1080 on a screen 1080 pixels wide.
        avatarWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        this.followRegister = followRegister;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Profile getItem(final int thePosition) {
        return list.get(thePosition);
    }

    @Override
    public long getItemId(final int thePosition) {
        // The id is just the position, so it is not stable when the list changes order.
        return thePosition;
    }

    @Override
    public View getView(final int thePosition, final View theConvertView, ViewGroup theParent) {
        View resultView = theConvertView;
        ViewHolder holder;
        if (resultView == null) {
            // The row is inflated without a parent, so it is not attached here; the list attaches
            // it when it is returned.
            resultView = inflater.inflate(R.layout.followers_list_item, null);
            holder = new ViewHolder();
            holder.textLabel = (TextView) resultView.findViewById(R.id.txtTitle);
            holder.imageAvatar = (ImageView) resultView.findViewById(R.id.imageViewAvatar);
            holder.button = (CompoundButton) resultView.findViewById(R.id.tbFollow);
            // The root view is kept so populate can set its background and its click listener on
            // each bind.
            holder.layoutParent = resultView;

            resultView.setTag(holder);
        } else {
            holder = (ViewHolder) resultView.getTag();
        }

        populate(holder, thePosition);

        return resultView;
    }

    /**
     * Joins the first and last names with a space, skipping empty parts. For example, "Ann" with
     * no last name gives "Ann", while only "Lee" as a last name gives " Lee".
     */
    private String generateName(Profile profile) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(profile.getFirst_name()))
            builder.append(profile.getFirst_name());
        if (!TextUtils.isEmpty(profile.getLast_name())) {
            builder.append(" ").append(profile.getLast_name());
        }

        return builder.toString();
    }

    /**
     * The full name is shown only when the profile both follows and is followed. Otherwise the
     * name is reduced to initials by TextUtil.
     */
    private String generateNameWithPrivacy(Profile profile) {
        return profile.getIsFollower() && profile.getIsFollowing() ? generateName(profile) :
                TextUtil.getInitials(generateName(profile));
    }

    private void populate(final ViewHolder holder, final int position) {
        // Done on every bind because a reused row may have held a different position.
        holder.layoutParent.setBackgroundResource(getItemBackground(position));
        final Profile item = list.get(position);
        holder.textLabel.setText(generateNameWithPrivacy(item));
        final ImageLoadObj obj = ImageLoadObj.create(holder.imageAvatar, item.getAvatar_image_url(),
                avatarWidth, avatarWidth);
        loader.load(obj, R.drawable.ic_avatar_placeholder);
        // The old listener is removed first. Otherwise setChecked on a recycled row would fire the
        // previous item's listener and register a follow change nobody made.
        holder.button.setOnCheckedChangeListener(null);
        holder.button.setChecked(item.getIsFollowing());
        // The listener captures this bind's item, so a change always updates the profile currently
        // shown in the row.
        holder.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setIsFollowing(isChecked);
                followRegister.registerFollowEvent(item.getId().intValue(), isChecked);
            }
        });
        holder.layoutParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation holder proxy is looked up by its string key in the Model
                // singleton. The cast assumes that key was registered with a
                // NavigationHolderProxy.
                final NavigationHolderProxy proxy = (NavigationHolderProxy) Model.instance().
                        getProxy("navigation.holder.proxy");
                Navigation navigationObj = new Navigation();
                navigationObj.setUserId(item.getId());
                navigationObj.setScreenType(screenType);
                Log.d(TAG, "screen type: " + screenType.name());
                NavigationUsers navigationElement = new NavigationUsers();
                navigationElement.setListUsers(list);
                navigationObj.setValue(navigationElement);
                // The entry is recorded before the new screen starts and the current activity
                // finishes.
                proxy.addItem(navigationObj);
                doOpenProfile(item.getId());
                activity.finish();
            }
        });
    }

    private void doOpenProfile(long profileId) {
        Intent intent = new Intent(inflater.getContext(), UserProfileActivity.class);
        intent.putExtra("extra.profile.id", profileId);
        inflater.getContext().startActivity(intent);
    }

    /**
     * Picks a background by the row's place in the list. A single row gets the full background.
     * Otherwise the first row gets the top one, the last row the bottom one, and the rest the
     * middle one. For example, with 3 items, positions 0, 1 and 2 get top, mid and bottom.
     */
    private int getItemBackground(final int thePosition) {
        return list.size() == 1 ? R.drawable.selector_bg_list_full : thePosition == 0 ? R.drawable.selector_bg_list_top
                : thePosition == list.size() - 1 ? R.drawable.selector_bg_list_btm : R.drawable.selector_bg_list_mid;
    }

    private static final class ViewHolder {
        TextView textLabel;
        ImageView imageAvatar;
        CompoundButton button;
        View layoutParent;
    }

}
