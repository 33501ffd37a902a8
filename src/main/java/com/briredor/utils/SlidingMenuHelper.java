/*
 * Builds and drives a left-side drawer menu for an activity: setupSlidingMenu sets the content
 * view, attaches a SlidingMenu, wires click listeners on the menu rows and fills their labels,
 * icons and badge counts from the model proxies. Choosing a section other than the one held in the
 * static sSelectedSection swaps the screen for a loading view, stores the launch intent and closes
 * the drawer. The drawer's closed listener then starts that intent and finishes the activity.
 * Because the selection is static, it carries over to the helper of the next activity, where
 * setupSlidingMenu highlights it again. setupSlidingMenu must run before any other method that
 * touches the activity or the menu.
 */
package com.briredor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ls.model.Model;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.view.ProfilePicImageView;

/**
 * This class helps with the setup of the sliding menu and also listens to the top views in order to manage intents
 * launching.
 */
public class SlidingMenuHelper {

    /**
     * Upper bound handed to TextUtil.clipNumber together with the coupon and bundle counts when
     * the badge text is built.
     */
    private static final int MAX_BADGE_NUMBER = 999;

    /**
     * Static so the choice outlives this helper and its activity. Each new setupSlidingMenu
     * re-applies it, and the open methods compare against it to skip relaunching the section
     * already on screen. Starts as MY_COUPONS.
     */
    private static SelectedSection sSelectedSection = SelectedSection.MY_COUPONS;

    private Activity mActivity;
    private ActionBar mActionBar;
    private SlidingMenu mSlidingMenu;
    /**
     * Intent waiting for the drawer to finish closing. The private openSection sets it, and the
     * closed listener starts it and then clears it.
     */
    private Intent mIntentToLaunch;
    /**
     * Outside listener kept by setOnClosedListener. It is called on close only when no intent is
     * pending.
     */
    private SlidingMenu.OnClosedListener mOnClosedListenerDelegate;

    /**
     * Keeps track of the section which is selected.  This way, if the user selects the section that is
     * already on screen, we don't do any extra work.  We simply close the sliding menu under the assumption
     * that the content view for the section is already on screen.
     */
    public enum SelectedSection{
        /**
         * setSelection has rows only for PROFILE, MY_COUPONS, MY_BUNDLES, DISCOVER, SETTINGS and
         * the four TOP_ values. Selecting SEARCH, CAMERA, FRIENDS, QUERY, CONTAINER or NONE
         * therefore leaves every row unhighlighted.
         */
        PROFILE, MY_COUPONS, MY_BUNDLES, DISCOVER, SETTINGS, SEARCH, CAMERA, TOP_COUPONS, TOP_BUNDLES, TOP_STORES,
        TOP_USERS, FRIENDS, QUERY, CONTAINER, NONE;
    }

    /**
     * Sets up the sliding menu
     * @param activitySettingSliding    activity that wants the sliding menu
     * @param actionBar                 ActionBar on screen
     * @param contentViewId             resource id for the section view
     */
    public void setupSlidingMenu(Activity activitySettingSliding, ActionBar actionBar, int contentViewId){

        mActivity = activitySettingSliding;
        mActionBar = actionBar;
        // Set before the drawer is created, so the section's own views are already in place when
        // the menu is attached around them.
        mActivity.setContentView(contentViewId);

        // null builds a fresh menu from R.layout.sliding_menu, left closed. The next three calls
        // find the menu rows through mActivity, so the menu has to be attached first.
        createSlidingMenu(null);
        setupClickHandlers();
        populateViews();
        // Re-applies the static selection so the highlighted row matches the section chosen before
        // this activity started.
        setSelection(sSelectedSection);
    }

    public void tutorialCompleteCallback(){
        // Closes the drawer with animation. There is no null check, so setupSlidingMenu must have
        // run first.
        mSlidingMenu.showContent(true);
    }

    /**
     * Creates a new left drawer and attaches it to the activity. When sameMenuView is given, it is
     * reused as the menu and shown open at once without animation; otherwise the menu layout is
     * inflated and left closed.
     */
    private void createSlidingMenu(View sameMenuView){
        mSlidingMenu = new SlidingMenu(mActivity);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        mSlidingMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT);

        // Set the screen margin which has an effect in the touch controls
        int margin = (int) mActivity.getResources().getDimension(R.dimen.sliding_menu_bezel_touch_margin);
        mSlidingMenu.setTouchmodeMarginThreshold(margin);
        // Closing is the hook for section changes. A pending intent is started, cleared so a later
        // close cannot relaunch it, and the activity is finished with transitions set to 0,0 so
        // the switch has no animation. Without a pending intent, the close is passed to the
        // outside listener if one is set.
        mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener(){

            @Override
            public void onClosed(){
                if(mIntentToLaunch != null){
                    mActivity.startActivity(mIntentToLaunch);
                    mIntentToLaunch = null;
                    mActivity.finish();
                    mActivity.overridePendingTransition(0,0);
                }
                else if(mOnClosedListenerDelegate != null){
                    mOnClosedListenerDelegate.onClosed();
                }
            }
        });

        if(sameMenuView != null){
            mSlidingMenu.setMenu(sameMenuView);
            mSlidingMenu.showMenu(false);
        }
        else{
            mSlidingMenu.setMenu(R.layout.sliding_menu);
        }
    }

    /**
     * Replaces the screen with a loading spinner and rebuilds the drawer around it, keeping the
     * old menu view. useBlackBackground also turns the action bar and root view black and hides
     * the home icon. Does nothing if no menu has been created yet.
     */
    private void removeContentView(boolean useBlackBackground){
        if(mSlidingMenu != null){
            // Keep the current menu view so the new sliding menu shows it open while the content is swapped out
            View previousMenu = mSlidingMenu.getMenu();
            mActivity.setContentView(R.layout.blank_screen_with_loading_spinner);
            // The old drawer gets a blank menu before previousMenu is handed to the new drawer in
            // createSlidingMenu.
            mSlidingMenu.setMenu(R.layout.blank_screen);

            if(mActionBar != null){
                mActionBar.setTitle("");
            }
            // The new drawer is created over the loading layout that was just set as the content
            // view.
            createSlidingMenu(previousMenu);
            if(useBlackBackground){
                if(mActionBar != null){
                    mActionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                    mActionBar.setDisplayShowHomeEnabled(false);
                }
                // Relies on the loading layout containing a view with id rootView.
                mActivity.findViewById(R.id.rootView).setBackgroundColor(Color.BLACK);
            }
        }
    }

    public void openDiscoverSectionScreen(){
        openSection(ClearStackLauncherActivity.ScreenToLaunch.DISCOVER, SelectedSection.DISCOVER);
    }

    public void openSearchSectionScreen(){
        // Search opens only when neither coarse nor fine location is denied. Otherwise a long
        // toast shows the permission error, and the drawer and selection stay as they are. The
        // btnSearch click handler runs the same check.
        if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_DENIED && ContextCompat.checkSelfPermission(mActivity, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED){
            openSection(ClearStackLauncherActivity.ScreenToLaunch.SEARCH, SelectedSection.SEARCH);
        }
        else{
            Toast.makeText(mActivity,
                    R.string.msg_err_permission, Toast.LENGTH_LONG).show();
        }
    }

    public void openProfileSectionScreen(){
        openSection(ClearStackLauncherActivity.ScreenToLaunch.PROFILE, SelectedSection.PROFILE);
    }

    public void openTopStoresSectionScreen(){
        openSection(ClearStackLauncherActivity.ScreenToLaunch.TOP_STORES, SelectedSection.TOP_STORES);
    }

    public void openTopBundlesSectionScreen(){
        openSection(ClearStackLauncherActivity.ScreenToLaunch.TOP_BUNDLES, SelectedSection.TOP_BUNDLES);
    }

    public void openTopCouponsSectionScreen(){
        openSection(ClearStackLauncherActivity.ScreenToLaunch.TOP_COUPONS, SelectedSection.TOP_COUPONS);
    }

    public void openTopUsersSectionScreen(){
        openSection(ClearStackLauncherActivity.ScreenToLaunch.TOP_USERS, SelectedSection.TOP_USERS);
    }

    public void openFriendsSectionScreen(){
        openSection(ClearStackLauncherActivity.ScreenToLaunch.FRIENDS, SelectedSection.FRIENDS);
    }

    public void openQuerySectionScreen(){
        openSection(ClearStackLauncherActivity.ScreenToLaunch.QUERY, SelectedSection.QUERY);
    }

    public void openCameraSectionScreen(){
        openSection(ClearStackLauncherActivity.ScreenToLaunch.CAMERA, SelectedSection.CAMERA);
    }

    public void openContainerSectionScreen(){
        openSection(ClearStackLauncherActivity.ScreenToLaunch.CONTAINER, SelectedSection.CONTAINER);
    }

    /**
     * Relaunches only for a section other than the current one; picking the current section just
     * closes the drawer. Example: with DISCOVER shown, openDiscoverSectionScreen only closes the
     * menu, while openProfileSectionScreen builds a ClearStackLauncherActivity intent for PROFILE
     * and swaps the screen without a black background.
     */
    public void openSection(ClearStackLauncherActivity.ScreenToLaunch sectionToLaunchIntentFor,
            SelectedSection sectionBeingOpened){

        if(sSelectedSection != sectionBeingOpened){

            openSection(ClearStackLauncherActivity.newInstanceIntent(mActivity, sectionToLaunchIntentFor),
                    sectionBeingOpened, false);
        }
        else{
            mSlidingMenu.showContent();
        }
    }

    /**
     * Order matters here. The selection is saved and highlighted first, then the content is
     * swapped and the drawer rebuilt, and only then is the intent stored. The closed listener sees
     * it when the posted showContent closes the new drawer. A null section leaves the stored
     * selection unchanged.
     */
    private void openSection(Intent intentToLaunch, SelectedSection sectionBeingOpened, boolean withBlackBackground){

        if(sectionBeingOpened != null){
            setSelection(sectionBeingOpened);
        }
        removeContentView(withBlackBackground);
        mIntentToLaunch = intentToLaunch;
        // Posted, so the close runs later on the UI thread rather than inside this call.
        mSlidingMenu.post(new Runnable(){
            @Override
            public void run(){
                mSlidingMenu.showContent();
            }
        });
    }

    /**
     * Wires each menu row and button to its section. The camera button and the four top-list rows
     * call the private openSection directly, with the same-section check written inline; only the
     * camera passes true for a black background. Every id looked up here must exist in the layout,
     * because the listener is set on the result without a null check.
     */
    private void setupClickHandlers(){

        // Camera is the only section that switches with a black action bar and a black root view.
        mActivity.findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                if(sSelectedSection != SelectedSection.CAMERA){
                    openSection(ClearStackLauncherActivity.newInstanceIntent(mActivity,
                            ClearStackLauncherActivity.ScreenToLaunch.CAMERA), SelectedSection.CAMERA, true);
                }
                else{
                    mSlidingMenu.showContent();
                }
            }
        });

        mActivity.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_DENIED
                        && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_DENIED){

                    openSection(ClearStackLauncherActivity.ScreenToLaunch.SEARCH, SelectedSection.SEARCH);
                }
                else{
                    Toast.makeText(mActivity,
                            R.string.msg_err_permission, Toast.LENGTH_LONG).show();
                }
            }
        });

        // My coupons (coupons proxy) section view
        mActivity.findViewById(R.id.sectionMyCoupons).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The coupons row launches the COUPONS screen but records the selection as
                // MY_COUPONS.
                openSection(ClearStackLauncherActivity.ScreenToLaunch.COUPONS, SelectedSection.MY_COUPONS);
            }
        });

        mActivity.findViewById(R.id.sectionMyBundles).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Likewise, the bundles row launches BUNDLES and records MY_BUNDLES.
                openSection(ClearStackLauncherActivity.ScreenToLaunch.BUNDLES, SelectedSection.MY_BUNDLES);
            }
        });

        mActivity.findViewById(R.id.sectionDiscover).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openSection(ClearStackLauncherActivity.ScreenToLaunch.DISCOVER, SelectedSection.DISCOVER);
            }
        });

        mActivity.findViewById(R.id.sectionProfile).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openSection(ClearStackLauncherActivity.ScreenToLaunch.PROFILE, SelectedSection.PROFILE);
            }
        });

        mActivity.findViewById(R.id.sectionSettings).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openSection(ClearStackLauncherActivity.ScreenToLaunch.SETTINGS, SelectedSection.SETTINGS);
            }
        });

        mActivity.findViewById(R.id.sectionTopCoupons).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(sSelectedSection != SelectedSection.TOP_COUPONS){
                    openSection(ClearStackLauncherActivity.newInstanceIntent(mActivity,
                            ClearStackLauncherActivity.ScreenToLaunch.TOP_COUPONS), SelectedSection.TOP_COUPONS,
                            false);
                }
                else{
                    mSlidingMenu.showContent();
                }
            }
        });

        mActivity.findViewById(R.id.sectionTopStores).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(sSelectedSection != SelectedSection.TOP_STORES){
                    openSection(ClearStackLauncherActivity.newInstanceIntent(mActivity,
                            ClearStackLauncherActivity.ScreenToLaunch.TOP_STORES), SelectedSection.TOP_STORES,
                            false);
                }
                else{
                    mSlidingMenu.showContent();
                }
            }
        });

        mActivity.findViewById(R.id.sectionTopBundles).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(sSelectedSection != SelectedSection.TOP_BUNDLES){
                    openSection(ClearStackLauncherActivity.newInstanceIntent(mActivity,
                            ClearStackLauncherActivity.ScreenToLaunch.TOP_BUNDLES), SelectedSection.TOP_BUNDLES,
                            false);
                }
                else{
                    mSlidingMenu.showContent();
                }
            }
        });

        // The featured users row maps to the TOP_USERS screen and selection.
        mActivity.findViewById(R.id.sectionFeaturedUsers).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(sSelectedSection != SelectedSection.TOP_USERS){
                    openSection(ClearStackLauncherActivity.newInstanceIntent(mActivity,
                            ClearStackLauncherActivity.ScreenToLaunch.TOP_USERS), SelectedSection.TOP_USERS,
                            false);
                }
                else{
                    mSlidingMenu.showContent();
                }
            }
        });
    }

    /**
     * Stores the section in the static field and marks only the matching row selected, clearing
     * the other eight. A section without a row, such as CAMERA, leaves all nine rows unselected.
     */
    public void setSelection(SelectedSection selection){
        sSelectedSection = selection;
        mActivity.findViewById(R.id.sectionProfile).setSelected(selection == SelectedSection.PROFILE);
        mActivity.findViewById(R.id.sectionMyCoupons).setSelected(selection == SelectedSection.MY_COUPONS);
        mActivity.findViewById(R.id.sectionMyBundles).setSelected(selection == SelectedSection.MY_BUNDLES);
        mActivity.findViewById(R.id.sectionDiscover).setSelected(selection == SelectedSection.DISCOVER);
        mActivity.findViewById(R.id.sectionSettings).setSelected(selection == SelectedSection.SETTINGS);
        mActivity.findViewById(R.id.sectionTopCoupons).setSelected(selection == SelectedSection.TOP_COUPONS);
        mActivity.findViewById(R.id.sectionTopBundles).setSelected(selection == SelectedSection.TOP_BUNDLES);
        mActivity.findViewById(R.id.sectionTopStores).setSelected(selection == SelectedSection.TOP_STORES);
        mActivity.findViewById(R.id.sectionFeaturedUsers).setSelected(selection == SelectedSection.TOP_USERS);
    }

    /**
     * Re-reads the profile and the counts from the model and refills every row, badges included.
     */
    public void updateBadges(){
        populateViews();
    }

    /**
     * Fills the profile row with the full name plus either the avatar URL or, when the URL is null
     * or empty, a placeholder drawable. It then refreshes the coupon and bundle badges. A null
     * profile changes nothing.
     */
    public void setProfile(Profile profile){
        if(profile != null){

            ImageView profileImage;
            if(TextUtils.isEmpty(profile.getAvatar_image_url())){
                profileImage = populateSection(
                        R.id.sectionProfile,
                        profile.getFullName(),
                        mActivity.getResources().getDrawable(R.drawable.ic_drawer_avatar_placeholder));
            }
            else{
                profileImage = populateSection(
                        R.id.sectionProfile,
                        profile.getFullName(),
                        profile.getAvatar_image_url());
            }

            // The stroke color is applied only when the icon view is a ProfilePicImageView. If the
            // row is missing, populateSection returns null, which fails instanceof and skips this
            // step.
            if(profileImage instanceof ProfilePicImageView){
                ProfilePicImageView profilePicImageView = (ProfilePicImageView) profileImage;
                profilePicImageView.setBorderColor(mActivity.getResources().getColor(R.color
                        .slidingmenu_item_selected_stroke));
            }
            populateSection(
                    R.id.sectionMyCoupons,
                    mActivity.getString(R.string.my_coupons),
                    mActivity.getResources().getDrawable(R.drawable.ic_drawer_menu_coupons),
                    TextUtil.clipNumber(getNumberOfCoupons(), MAX_BADGE_NUMBER));
            populateBundlesRow();
        }
    }

    private void populateViews(){
        // The profile proxy is used without a null check, so it must be registered under this key.
        // The coupon and bundle lookups below do tolerate a missing proxy.
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = profileProxy.getProfile();
        if(profile != null){
            setProfile(profile);
        }

        // Runs even without a profile. When a profile exists, setProfile has already filled these
        // rows, so they are filled twice.
        populateSection(
                R.id.sectionMyCoupons,
                mActivity.getString(R.string.my_coupons),
                mActivity.getResources().getDrawable(R.drawable.ic_drawer_menu_coupons),
                TextUtil.clipNumber(getNumberOfCoupons(), MAX_BADGE_NUMBER));
        populateBundlesRow();

        // Discover and Settings get an icon but no badge.
        populateSection(
                R.id.sectionDiscover,
                mActivity.getString(R.string.discover),
                mActivity.getResources().getDrawable(R.drawable.ic_drawer_menu_discover));
        populateSection(
                R.id.sectionSettings,
                mActivity.getString(R.string.settings),
                mActivity.getResources().getDrawable(R.drawable.ic_action_settings));
        // The top-list rows get text only; with no icon and no URL, their icon view is hidden.
        populateSection(R.id.sectionTopCoupons, mActivity.getString(R.string.top_coupons));
        populateSection(R.id.sectionTopStores, mActivity.getString(R.string.top_stores));
        populateSection(R.id.sectionTopBundles, mActivity.getString(R.string.top_bundles));
        populateSection(R.id.sectionFeaturedUsers, mActivity.getString(R.string.top_users));
    }

    private void populateBundlesRow(){

        populateSection(
                R.id.sectionMyBundles,
                mActivity.getString(R.string.my_bundles),
                mActivity.getResources().getDrawable(R.drawable.ic_drawer_menu_bundle),
                TextUtil.clipNumber(getNumberOfBundles(), MAX_BADGE_NUMBER));
    }

    /**
     * Returns 0 when no coupons proxy is registered, so the badge still receives a number.
     */
    private int getNumberOfCoupons(){
        CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        return couponsProxy != null ? couponsProxy.getCouponsCount() : 0;
    }

    /**
     * Same fallback to 0 for a missing bundles proxy.
     */
    private int getNumberOfBundles(){
        BundlesProxy bundlesProxy = (BundlesProxy) Model.instance().getProxy("bundles.proxy");
        return bundlesProxy != null ? bundlesProxy.getBundlesCount() : 0;
    }

    /**
     * These overloads fill in the unused arguments. Only the overload that takes badgeText sets
     * showBadge to true; the others pass an empty badge and a null URL unless one is given.
     */
    private ImageView populateSection(int sectionRootViewId, String text){
        return populateSection(sectionRootViewId, text, null, false, "", null);
    }

    private ImageView populateSection(int sectionRootViewId, String text, String imageUrl){
        return populateSection(sectionRootViewId, text, null, false, "", imageUrl);
    }

    private ImageView populateSection(int sectionRootViewId, String text, Drawable icon){
        return populateSection(sectionRootViewId, text, icon, false, "", null);
    }

    private ImageView populateSection(int sectionRootViewId, String text, Drawable icon, String badgeText){
        return populateSection(sectionRootViewId, text, icon, true, badgeText, null);
    }

    /**
     * Looks up the row by id and returns its icon view, or null if the row is absent. A non-empty
     * imageUrl takes priority over icon; with neither, the icon view is hidden. Example:
     * setProfile with an empty avatar URL passes the placeholder drawable, so the icon comes from
     * that drawable. The badge container is only made visible here, never hidden.
     */
    private ImageView populateSection(int sectionRootViewId, String text, Drawable icon, boolean showBadge,
            String badgeText, String imageUrl){

        View rootView = mActivity.findViewById(sectionRootViewId);
        ImageView icon_view = null;
        if(rootView != null){
            ((TextView) rootView.findViewById(R.id.lblText)).setText(text);
            icon_view = (ImageView) rootView.findViewById(R.id.imgIcon);

            if(!TextUtils.isEmpty(imageUrl)){
                icon_view.setVisibility(View.VISIBLE);
                ImageUtils.setImageFromUrl(imageUrl, icon_view);
            }
            else if(icon != null){
                icon_view.setVisibility(View.VISIBLE);
                icon_view.setImageDrawable(icon);
            }
            else{
                icon_view.setVisibility(View.GONE);
            }

            // An empty badge text is skipped even when showBadge is true, so the container keeps
            // its previous visibility.
            if(showBadge && !TextUtils.isEmpty(badgeText)){
                rootView.findViewById(R.id.badgeContainer).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.lblBadgeText)).setText(String.valueOf(badgeText));
            }
        }
        return icon_view;
    }

    /**
     * Closes the sliding menu if it is open.
     *
     * @return true if the sliding menu was open and the action was consumed, false otherwise.
     */
    public boolean interceptEvent(){
        if(mSlidingMenu != null && mSlidingMenu.isMenuShowing()){
            mSlidingMenu.showContent();
            return true;
        }
        return false;
    }

    /**
     * The null checks in these menu helpers make them do nothing before setupSlidingMenu has run.
     */
    public void toggleSlidingMenu(){
        if(mSlidingMenu != null){
            mSlidingMenu.toggle();
        }
    }

    public boolean isSlidingMenuOpen(){
        return mSlidingMenu != null  && mSlidingMenu.isMenuShowing();
    }

    public void openSlidingMenu(){
        if(mSlidingMenu != null){
            mSlidingMenu.showMenu();
        }
    }

    /**
     * Passed straight to the library, so the menu must already exist.
     */
    public void setOnOpenedListener(SlidingMenu.OnOpenedListener listener){
        mSlidingMenu.setOnOpenedListener(listener);
    }

    /**
     * Stored rather than set on the menu, because createSlidingMenu installs its own closed
     * listener, and that listener forwards here when no intent is pending.
     */
    public void setOnClosedListener(SlidingMenu.OnClosedListener listener){
        mOnClosedListenerDelegate = listener;
    }

    /**
     * No null check, so setupSlidingMenu must have run first.
     */
    public void setSlidingEnabled(boolean enabled){
        mSlidingMenu.setSlidingEnabled(enabled);
    }

    public boolean isSlidingEnabled(){
        return mSlidingMenu.isSlidingEnabled();
    }

    /**
     * Picks the home indicator: the shifted drawer icon while the menu is open, the drawer icon on
     * a top-level screen, and the up arrow otherwise. The open-menu check comes first, so any
     * screen shows the shifted icon while the menu is open.
     */
    public void refreshUpIcon(boolean inTopScreen){

        if(mActionBar != null){

            if(mSlidingMenu != null && mSlidingMenu.isMenuShowing()){
                mActionBar.setHomeAsUpIndicator(mActivity.getResources().getDrawable(R.drawable.ic_drawer_shifted));
            }
            else if(inTopScreen){

                mActionBar.setHomeAsUpIndicator(mActivity.getResources().getDrawable(R.drawable.ic_drawer));
            }
            else{
                mActionBar.setHomeAsUpIndicator(mActivity
                        .getResources().getDrawable(R.drawable.ic_up_carrot));
            }
        }
    }
}
