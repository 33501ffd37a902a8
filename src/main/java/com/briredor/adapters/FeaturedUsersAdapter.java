/*
 * Shows a list of user profiles, each with an avatar, a name, a bio or follower count, and a
 * follow toggle. getView inflates or recycles a single row layout whose views are cached in a
 * ViewHolder, and populate fills it. populate picks a grouped background from the row's position,
 * loads the avatar, and sets the labels. It also wires a row click that opens either the launcher
 * or another user's profile screen, and a toggle that updates the Profile and sends a follow or
 * unfollow update through UpdatesService.
 */
package com.briredor.adapters;

import android.app.Activity;
import android.content.Intent;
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
import com.briredor.api.webmodels.UpdateEvent;
import com.briredor.api.webmodels.UserFollow;
import com.briredor.api.webmodels.UserUnFollow;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.UserProfileActivity;
import com.briredor.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public final class FeaturedUsersAdapter extends BaseAdapter
{
    //-------------------------------------

    private final LayoutInflater inflater;
    private final Activity activity;
    private final int avatarWidth;

    //-------------------------------------

    private List<Profile> list;
    private ImagesLoader loader;

    public FeaturedUsersAdapter(Activity activity, List<Profile> theList)
    {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // Uses the shared app-wide image loader rather than one passed in.
        this.loader = ImagesLoader.shared(activity);

        // Avatars are square at one tenth of the screen width; for example, 1080 px gives 108 px.
        avatarWidth = activity.getResources().getDisplayMetrics().widthPixels / 10;


        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        list = theList == null ? new ArrayList<Profile>() : theList;
    }

    //-------------------------------------

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Profile getItem(int thePosition)
    {
        return list.get(thePosition);
    }

    @Override
    public long getItemId(int thePosition)
    {
        // The position is used as the id, so ids do not track profiles when the list changes.
        return thePosition;
    }

    //-------------------------------------

    @Override
    public View getView(int thePosition, View theConvertView, ViewGroup theParent)
    {
        View resultView = theConvertView;

        ViewHolder holder = null;

        if(resultView==null)
        {
            resultView = inflater.inflate(R.layout.list_item_featured_user, null);

            holder = new ViewHolder();
            // The row layout uses the framework's android.R ids for its title, summary, text1,
            // icon and toggle views.
            holder.textLabel = (TextView) resultView.findViewById(android.R.id.title);
            holder.description = (TextView) resultView.findViewById(android.R.id.summary);
            holder.followers = (TextView) resultView.findViewById(android.R.id.text1);
            holder.imageAvatar = (ImageView) resultView.findViewById(android.R.id.icon);
            holder.button = (CompoundButton) resultView.findViewById(android.R.id.toggle);
            // The row root is both the click target and the view whose background shows its place
            // in the group.
            holder.layoutParent = resultView;

            resultView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) resultView.getTag();
        }

        populate(holder, thePosition);

        return resultView;
    }

    //-------------------------------------

    private void populate(final ViewHolder holder, int position)
    {
        final int bgRes = getItemBackground(position);
        holder.layoutParent.setBackgroundResource(bgRes);

        final Profile featuredContact = list.get(position);

        //set avatar
        String photo = featuredContact.getAvatar_image_url();

        ImageLoadObj obj = ImageLoadObj.create(holder.imageAvatar, photo, avatarWidth, avatarWidth);
        // The placeholder shows while the avatar loads; the cache result is not used here.
        loader.load(obj, R.drawable.ic_avatar_placeholder);

        //set labels
        String name = featuredContact.getFirst_name() + " " + featuredContact.getLast_name();
        // The full name is shown only when the follow is mutual. Otherwise the name is reduced by
        // TextUtil.getInitials.
        if(featuredContact.getIsFollower() && featuredContact.getIsFollowing())
        {
            holder.textLabel.setText(name);
        }
        else
        {
            holder.textLabel.setText(TextUtil.getInitials(name));
        }

        // A non-blank bio takes the description line and pushes the follower count to the second
        // line. Otherwise the count, for example "42 Followers", moves up and the second line is
        // cleared.
        if (featuredContact.getBio() != null && !featuredContact.getBio().trim().isEmpty()) {
            holder.description.setText(featuredContact.getBio().trim());
            holder.followers.setText(featuredContact.getNum_followers() + " Followers");
        }  else {
            holder.description.setText(featuredContact.getNum_followers() + " Followers");
            holder.followers.setText("");
        }


        holder.layoutParent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Looks up the signed-in user's profile through the model proxy registered as
                // "profile.proxy".
                final ProfileProxy profileProxy = ((ProfileProxy) Model.instance().getProxy("profile.proxy"));
                long myId = profileProxy.getProfile().getId();

                // Clicking your own entry relaunches through ClearStackLauncherActivity; any other
                // entry opens UserProfileActivity with that user's id. Both paths start the
                // activity with the same request code.
                if(myId==featuredContact.getId().longValue())
                {
                    //if we click on ourself go to profile we know to show
                    final Intent intent = ClearStackLauncherActivity.newInstanceIntentForLaunch(activity.getApplicationContext());
                    // setFlags overwrites whatever flags the intent already carried.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivityForResult(intent, 123);
                }
                else
                {
                    final Intent intent = new Intent(inflater.getContext(), UserProfileActivity.class);
                    intent.putExtra("extra.profile.id", featuredContact.getId().longValue());
                    activity.startActivityForResult(intent, 123);
                }
            }
        });

        // Detach the listener while restoring state so recycling doesn't send follow updates
        holder.button.setOnCheckedChangeListener(null);

        // The toggle is restored from the profile while its listener is detached.
        holder.button.setChecked(featuredContact.getIsFollowing());

        holder.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                UpdateEvent update;

                // Following sends UserFollow and logs an analytics event tagged "featured users";
                // unfollowing sends UserUnFollow and logs nothing.
                if(isChecked)
                {
                    update = new UserFollow(String.valueOf(featuredContact.getId()));
                    ExternalAnalytics.trackFollowWithSource("featured users");
                }
                else
                {
                    update = new UserUnFollow(String.valueOf(featuredContact.getId()));
                }

                // The local profile is updated so that a recycled row redraws with the new state
                // before any server response.
                featuredContact.setIsFollowing(isChecked);
                UpdatesService.getSerivce().sendUpdate(update);
            }
        });
    }

    private int getItemBackground(int thePosition)
    {
        // A single item gets the full rounded background. Otherwise the first row gets the top,
        // the last the bottom, and the rest the middle; for example, three items give top, mid and
        // btm.
        return list.size() == 1 ?  R.drawable.selector_bg_list_full :
                thePosition == 0 ? R.drawable.selector_bg_list_top :
                        thePosition == list.size() - 1 ? R.drawable.selector_bg_list_btm :
                                R.drawable.selector_bg_list_mid;
    }

    //-------------------------------------

    private static final class ViewHolder
    {
        //======================================================
        // Fields.
        //======================================================

        TextView followers;
        TextView textLabel;
        TextView description;
        ImageView imageAvatar;
        CompoundButton button;
        /**
         * The row root, kept so populate can set its background and click listener.
         */
        View layoutParent;
    }

    //-------------------------------------
}
