package com.briredor.snipsnapapp;

/**
 * Base of the app's screens. The sliding menu, action bar title, refresh button and activity
 * state all live in {@link BaseFragmentActivity}; this class adds the names the screens use for
 * them and the expire-list action shared with the reminder service.
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    /**
     * Action of the intent that opens My Coupons on the list of coupons about to expire.
     */
    public static final String ACTION_OPEN_EXPIRE_LIST = "com.briredor.snipsnapapp.ACTION_OPEN_EXPIRE_LIST";

    /**
     * Extra holding the ids of the coupons to show with {@link #ACTION_OPEN_EXPIRE_LIST}.
     */
    public static final String EXTRA_IDS = "com.briredor.snipsnapapp.EXTRA_IDS";

    public void setActionbarTitle(CharSequence title) {
        setActionbarTitle(title != null ? title.toString() : null);
    }

    public CharSequence getActionbarTitle() {
        return getSupportActionBarTitle();
    }

    public void showToastMessage(String theMessage) {
        showTostMessage(theMessage);
    }

    public boolean isActivityInForeground() {
        return isActivityActive();
    }

    public BrireDorApp getApp() {
        return (BrireDorApp) getApplication();
    }
}
