/*
 * Acts as a pass-through screen: callers build an intent naming a ScreenToLaunch, and onCreate
 * turns that value into the intent for the real destination, starts it and records launch
 * analytics. Its own intent carries CLEAR_TOP and NO_HISTORY, and onResume finishes it the second
 * time it resumes, so it does not linger behind the screen it opened. An "extra.need.new.pass"
 * flag changes how the destination is started and stacks a new-password screen above it. The
 * incoming extras Bundle is handed to CouponsActivity.createIntent for the bundles and coupons
 * modes.
 */
package com.briredor.snipsnapapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.externalanalytics.ExternalAnalyticsProperties;
import com.briredor.camera.focus.CameraActivity;

public class ClearStackLauncherActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback
{
    @SuppressWarnings("unused")
    private static final String TAG = ClearStackLauncherActivity.class.getName();

    /**
     * Extra key under which the ScreenToLaunch value travels as a Serializable.
     */
    private static final String KEY_ARG_SCREEN_TO_LAUNCH = "KEY_ARG_SCREEN_TO_LAUNCH";

    private static final int FINE_LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * CLEAR_TOP removes activities above an existing instance of this screen, and NO_HISTORY keeps
     * it out of the back stack once the user leaves it.
     */
    public static Intent newInstanceIntent(final Context context,
                                           final ScreenToLaunch screenToLaunch)
    {
        final Intent intent = new Intent(context, ClearStackLauncherActivity.class);
        intent.putExtra(KEY_ARG_SCREEN_TO_LAUNCH, screenToLaunch);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    /**
     * App start opens the DISCOVER screen.
     */
    public static Intent newInstanceIntentForLaunch(final Context context)
    {
        return newInstanceIntent(context, ScreenToLaunch.DISCOVER);
    }

    /**
     * A notification tap opens the COUPONS screen.
     */
    public static Intent newInstanceIntentForNotification(final Context context)
    {
        return newInstanceIntent(context, ScreenToLaunch.COUPONS);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        if (intent != null)
        {
            final Bundle bundle = intent.getExtras();

            // With no intent or no extras nothing is launched or tracked, since the screen value
            // and the launch type both come from the extras.
            if (bundle != null)
            {
                final String intentAction = intent.getAction();

                Intent launchIntent = null;

                final ScreenToLaunch screenToLaunch =
                        (ScreenToLaunch) bundle.getSerializable(KEY_ARG_SCREEN_TO_LAUNCH);

                // Values with no branch here, such as CATEGORIES, FRIENDS and START_SNIPPING,
                // leave launchIntent null, so nothing is started. NEAR_ME, QUERY and SEARCH all
                // lead to the same search screen.
                if (screenToLaunch == ScreenToLaunch.BUNDLES)
                {
                    launchIntent = CouponsActivity.createIntent(this, CouponsActivity.ModeEnum.BUNDLES,
                            intentAction, bundle);
                }
                else if (screenToLaunch == ScreenToLaunch.CAMERA)
                {
                    launchIntent = new Intent(this, CameraActivity.class);
                }
                else if (screenToLaunch == ScreenToLaunch.CONTAINER)
                {
                    launchIntent = new Intent(this, WebViewActivity.class);
                }
                else if (screenToLaunch == ScreenToLaunch.COUPONS)
                {
                    launchIntent = CouponsActivity.createIntent(this, CouponsActivity.ModeEnum.COUPONS,
                            intentAction, bundle);
                }
                else if (screenToLaunch == ScreenToLaunch.DISCOVER)
                {
                    launchIntent = new Intent(this, DiscoverFragmentActivity.class);
                }
                else if (screenToLaunch == ScreenToLaunch.NEAR_ME)
                {
                    launchIntent = new Intent(this, SearchActivity.class);
                }
                else if (screenToLaunch == ScreenToLaunch.PROFILE)
                {
                    launchIntent = new Intent(this, ProfileActivity.class);
                }
                else if (screenToLaunch == ScreenToLaunch.QUERY)
                {
                    launchIntent = new Intent(this, SearchActivity.class);
                }
                else if (screenToLaunch == ScreenToLaunch.SEARCH)
                {
                    launchIntent = new Intent(this, SearchActivity.class);
                }
                else if (screenToLaunch == ScreenToLaunch.SETTINGS)
                {
                    launchIntent = SettingsActivity.createIntent(this, true);
                }
                else if (screenToLaunch == ScreenToLaunch.TOP_BUNDLES)
                {
                    launchIntent = TopScreenFragmentActivity.createIntent(this,
                            TopScreenFragmentActivity.FragmentToOpen.TOP_BUNDLES);
                }
                else if (screenToLaunch == ScreenToLaunch.TOP_COUPONS)
                {
                    launchIntent = TopScreenFragmentActivity.createIntent(this,
                            TopScreenFragmentActivity.FragmentToOpen.TOP_COUPONS);
                }
                else if (screenToLaunch == ScreenToLaunch.TOP_STORES)
                {
                    launchIntent = TopScreenFragmentActivity.createIntent(this,
                            TopScreenFragmentActivity.FragmentToOpen.TOP_STORES);
                }
                else if (screenToLaunch == ScreenToLaunch.TOP_USERS)
                {
                    launchIntent = TopScreenFragmentActivity.createIntent(this,
                            TopScreenFragmentActivity.FragmentToOpen.TOP_USERS);
                }

                if (launchIntent != null)
                {
                    // setFlags replaces any flags the createIntent helpers set. When a new
                    // password is needed the flags become 0, so the destination stays in history
                    // beneath the password screen; otherwise it gets NO_HISTORY.
                    launchIntent.setFlags(intent.getBooleanExtra("extra.need.new.pass", false)
                            ? 0 : Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(launchIntent);

                    // A sign-in that the server answered with needs_new_password goes on to
                    // pick a new password, over the main screen.
                    if (intent.getBooleanExtra("extra.need.new.pass", false))
                    {
                        startActivity(new Intent(this, NewPasswordActivity.class));
                    }

                    // The launch type is tracked only when present and non-empty; a value of
                    // "local notification" also records the "notification source" extra.
                    final String launchType = intent.getStringExtra("KEY_ARG_LAUNCH_TYPE");

                    if (!TextUtils.isEmpty(launchType))
                    {
                        ExternalAnalyticsProperties.setLaunchType(launchType);
                        ExternalAnalytics.trackLaunch();

                        if (launchType.equals("local notification"))
                        {
                            ExternalAnalytics.trackLocalNotificationOpened(intent.getStringExtra("notification source"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Becomes false after the first onResume, so the next resume means the user came back from the
     * launched screen.
     */
    private boolean mIsFirstResume = true;

    @Override
    protected void onResume()
    {
        super.onResume();

        // finish once the user returns here from the launched screen
        if (!mIsFirstResume)
        {
            finish();
        }

        mIsFirstResume = false;
    }

    /**
     * Destinations a caller can request through newInstanceIntent; onCreate maps each handled
     * value to an intent.
     */
    public enum ScreenToLaunch
    {
        BUNDLES,
        CAMERA,
        CATEGORIES,
        CONTAINER,
        COUPONS,
        DISCOVER,
        FRIENDS,
        NEAR_ME,
        PROFILE,
        QUERY,
        SEARCH,
        SETTINGS,
        START_SNIPPING,
        TOP_BUNDLES,
        TOP_COUPONS,
        TOP_STORES,
        TOP_USERS,
    }
}
