package com.briredor.profile.navigation;

import com.briredor.model.profile.Profile;

/**
 * Navigation payload carrying one Profile.
 */
public class NavigationProfile implements IBaseNavigation {
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
