/*
 * One entry in the profile navigation history: the user id, which screen type was shown and an
 * optional IBaseNavigation payload such as NavigationUsers.
 */
package com.briredor.profile.navigation;

public final class Navigation {
    /**
     * Primitive long, so it reads 0 until set.
     */
    private long userId;

    private ScreenType screenType;

    private IBaseNavigation  value;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public ScreenType getScreenType() {
        return screenType;
    }

    public void setScreenType(ScreenType screenType) {
        this.screenType = screenType;
    }

    public IBaseNavigation getValue() {
        return value;
    }

    public void setValue(IBaseNavigation value) {
        this.value = value;
    }
}
