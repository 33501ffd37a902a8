package com.briredor.snipsnapapp;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.briredor.model.profile.Profile;
import com.briredor.utils.RefreshAnimationHelper;
import com.briredor.utils.SlidingMenuHelper;

import java.lang.reflect.Field;

/**
 * Fragment Activity for managing the sliding menu globally
 *
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    private static final String TAG = BaseFragmentActivity.class.getName();
    public static final int INVALID_VIEW_ID = -1;

    private boolean mShouldMenuDrawerBeAdded = true;

    // Holds the status of the current activity
    private volatile boolean mIsActivityActive;
    // Holds a reference to the helper class which manages the sliding menu
    private SlidingMenuHelper mSlidingMenuHelper = new SlidingMenuHelper();
    // Holds a backup of the title that is shown on the default action bar
    private CharSequence mTitleBackup;

    private RefreshAnimationHelper mRefreshHelper = new RefreshAnimationHelper();

    /**
     * Shows a toast message in the middle of the screen
     *
     * @param theMessage to show
     */
    public void showTostMessage(final String theMessage) {

        // runOnUiThread lets callers on any thread use this; on the UI thread it runs the toast at
        // once, otherwise it is queued.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dMetrics = BaseFragmentActivity.this.getResources().getDisplayMetrics();

                // Place the toast at half the screen height
                int toastMarginTop = (int) (dMetrics.heightPixels * 0.5);

                Toast toast = Toast.makeText(BaseFragmentActivity.this.getApplicationContext(), theMessage, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toastMarginTop);
                toast.show();
            }
        });
    }

    public abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Force the overflow menu even on devices with a hardware menu key
            final ViewConfiguration config = ViewConfiguration.get(this);
            // A missing field or refused access lands in the catch below and leaves the platform's
            // menu-key behaviour unchanged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
            // On a fresh instance mTitleBackup is still null here, so no title shows until
            // setActionbarTitle runs after super.onCreate.
            actionBar.setTitle(mTitleBackup);
            actionBar.setIcon(R.drawable.ic_menu_launcher);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The flag is read only once, here, so a subclass must call setShouldMenuDrawerBeAdded
        // before super.onCreate for it to take effect.
        if (mShouldMenuDrawerBeAdded) {
            // Setup the menuDrawer helper only if it should be added

            mSlidingMenuHelper.setupSlidingMenu(this, getSupportActionBar(), getContentView());

            // Change the title when the menu drawer is opened
            mSlidingMenuHelper.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

                @Override
                public void onOpened() {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
                        // A set backup is written to the bar and then read back before blanking, so
                        // mTitleBackup holds the bar's own copy and onClosed can restore it.
                        if (mTitleBackup != null) {
                            getSupportActionBar().setTitle(mTitleBackup);
                        }
                        mTitleBackup = getSupportActionBarTitle();
                        getSupportActionBar().setTitle("");
                        getSupportActionBar().setIcon(R.drawable.ic_menu_ss_logo);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                    // Refresh the badges on the sliding menu
                    updateSlidingMenuBadges();
                    refreshUpIcon();
                    // Invalidating makes onPrepareOptionsMenu run again, which hides every item
                    // while the drawer is open.
                    supportInvalidateOptionsMenu();
                }
            });

            // Restore the title when the menu drawer is closed
            mSlidingMenuHelper.setOnClosedListener(new SlidingMenu.OnClosedListener() {

                @Override
                public void onClosed() {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
                        getSupportActionBar().setTitle(mTitleBackup);
                        getSupportActionBar().setIcon(R.drawable.ic_menu_launcher);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                    refreshUpIcon();
                    // Invalidating re-runs onCreateOptionsMenu, so the items hidden while the
                    // drawer was open come back visible.
                    supportInvalidateOptionsMenu();
                }
            });
        } else if (getContentView() != INVALID_VIEW_ID) {
            // For screens that should not have the menuDrawer, fall back to the default setContentView
            setContentView(getContentView());
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume; the field is volatile so other threads calling
        // isActivityActive see the change.
        mIsActivityActive = true;
        // Log an event when the activity is opened
        AppEventsLogger.activateApp(this, getString(R.string.applicationId));
        mSlidingMenuHelper.refreshUpIcon(isTopScreen());

        super.onResume();
    }

    @Override
    protected void onPause() {
        mIsActivityActive = false;
        super.onPause();
    }

    /**
     * Set Action Bar Title if the slide menu is closed
     *
     * @param title
     */
    public void setActionbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            mTitleBackup = title;

            // While the drawer is open only the backup changes; onClosed shows it later.
            if (!getSlidingMenuHelper().isSlidingMenuOpen()) {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Try to fetch the ActionBar title.
     *
     * @return the title, or null if there is no action bar
     */
    protected CharSequence getSupportActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar != null ? actionBar.getTitle() : null;
    }

    /**
     * dismissDialog throws IllegalArgumentException for an id never shown through showDialog; that
     * is logged to Crashlytics instead of crashing.
     */
    public void safeDismissDialog(int dialogId) {
        try {
            dismissDialog(dialogId);
        } catch (IllegalArgumentException ex) {
            Crashlytics.logException(ex);
        }
    }

    public void setShouldMenuDrawerBeAdded(boolean shouldMenuDrawerBeAdded) {
        this.mShouldMenuDrawerBeAdded = shouldMenuDrawerBeAdded;
    }

    @Override
    public void onBackPressed() {
        // On the top screen the first back press opens the drawer and only a second one, with the
        // drawer open, leaves.
        if (isTopScreen()) {
            // If this activity is the top 'main' screen, perform defined action
            if (!mSlidingMenuHelper.isSlidingMenuOpen()) {
                // Open the drawer
                mSlidingMenuHelper.openSlidingMenu();
            } else {
                super.onBackPressed();
            }
        } else {
            // Let the sliding menu consume the event first
            if (!mSlidingMenuHelper.interceptEvent()) {
                super.onBackPressed();
            }
        }

    }


    /**
     * Provides the options menu inflated by {@link #onCreateOptionsMenu(android.view.Menu)}.
     * All its items are hidden by {@link #onPrepareOptionsMenu(android.view.Menu)} while the sliding menu is open.
     *
     * @return The Menu's resource identifier, or null for no menu
     */
    protected Integer getOptionMenuResId() {
        // Returning null means onCreateOptionsMenu inflates nothing and returns false.
        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Integer menuId = getOptionMenuResId();

        if (menuId != null) {
            getMenuInflater().inflate(menuId, menu);

            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);

                // Set the font size
                SpannableString spanString = new SpannableString(menu.getItem(i).getTitle()
                        .toString());
                int end = spanString.length();

                // The size is 20 dp because the second argument is true, so it scales with screen
                // density.
                spanString.setSpan(new AbsoluteSizeSpan(20, true), 0, end, 33);

                item.setTitle(spanString);
            }

            // The refresh button is registered only when a menu was inflated.
            mRefreshHelper.registerRefreshButton(menu);

            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The subclass hook gets the first chance; otherwise the top screen or an open
                // drawer toggles the drawer, and any other screen finishes.
                if (!onHomePressed()) {
                    if (isTopScreen() || mSlidingMenuHelper.isSlidingMenuOpen()) {
                        mSlidingMenuHelper.toggleSlidingMenu();
                    } else {
                        finish();
                    }
                }

                return true;

            case R.id.refresh:
                onRefresh();
                // Returning false lets the selection carry on to other handlers, such as
                // fragments, after the refresh starts.
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Override super's method and provide custom action on home item pressed
     *
     * @return Was pressed item handled by current activity
     */
    protected boolean onHomePressed() {
        return false;
    }
    /**
     * Should be overridden by the extending classes to tell if the current displayed screen is the top one.
     *
     * @return true if this is the top screen
     */
    protected boolean isTopScreen() {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items hidden here stay hidden until the menu is invalidated and inflated again.
        if (mSlidingMenuHelper.isSlidingMenuOpen()) {
            // Hide all menu items if the sliding menu is opened
            for (int x = 0; x < menu.size(); x++) {
                menu.getItem(x).setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRefresh() {

        mRefreshHelper.onRefresh(this);
    }

    protected void onRefreshComplete() {

        mRefreshHelper.onRefreshComplete();
    }

    public void setSlidingMenuEnabled(boolean b) {
        mSlidingMenuHelper.setSlidingEnabled(b);
    }

    public boolean isSlidingMenuEnabled() {
        return mSlidingMenuHelper.isSlidingEnabled();
    }

    public void setSlidingMenuProfile(Profile profile) {
        mSlidingMenuHelper.setProfile(profile);
    }

    public void updateSlidingMenuBadges() {
        mSlidingMenuHelper.updateBadges();
    }

    public SlidingMenuHelper getSlidingMenuHelper() {
        return mSlidingMenuHelper;
    }

    public boolean isActivityActive() {
        return mIsActivityActive;
    }

    public void refreshUpIcon() {
        mSlidingMenuHelper.refreshUpIcon(isTopScreen());
    }
}
