package com.briredor.snipsnapapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ls.model.Model;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.SettingsProxy;
import com.briredor.model.loader.SignOutTask;
import com.briredor.services.ExpiredCouponsDeleter;
import com.briredor.signup.AccountActivity;
import com.briredor.utils.SlidingMenuHelper;
import com.briredor.utils.UrlTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings hub: a plain list of rows, each opening one settings page or web page, and a last row
 * that signs out. Opened from the sliding menu it is a top screen and opens the account screen
 * itself after signing out; opened from the profile it returns {@link #RESULT_SIGNED_OUT} with
 * an extra instead, and the profile opens the account screen.
 */
public class SettingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Result code and extra set when the user signed out. The profile screen treats any result
     * with extras as a sign-out.
     */
    public static final int RESULT_SIGNED_OUT = 113;
    public static final String EXTRA_SIGNED_OUT = "settings.signed.out";

    private static final String EXTRA_FROM_MENU = "settings.from.menu";
    private static final String TAG = SettingsActivity.class.getName();

    private enum Row {
        PRIVACY(R.string.settings_row_privacy),
        EXPIRATION(R.string.settings_row_expiration),
        CHANGE_EMAIL(R.string.settings_row_change_email),
        CHANGE_PASSWORD(R.string.settings_row_change_password),
        TUTORIAL(R.string.settings_row_tutorial),
        FAQ(R.string.settings_row_faq),
        ABOUT(R.string.settings_row_about),
        TERMS(R.string.settings_row_terms),
        PRIVACY_POLICY(R.string.settings_row_privacy_policy),
        SIGN_OUT(R.string.settings_row_sign_out);

        private final int titleResId;

        Row(int titleResId) {
            this.titleResId = titleResId;
        }
    }

    private boolean mFromMenu;

    /**
     * @param fromMenu true when opened as a section of the sliding menu, false when opened for a
     *                 result from another screen
     */
    public static Intent createIntent(Context context, boolean fromMenu) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(EXTRA_FROM_MENU, fromMenu);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFromMenu = getIntent().getBooleanExtra(EXTRA_FROM_MENU, false);
        setActionbarTitle(getString(R.string.settings));
        if (mFromMenu) {
            getSlidingMenuHelper().setSelection(SlidingMenuHelper.SelectedSection.SETTINGS);
        }

        List<String> titles = new ArrayList<String>();
        for (Row row : Row.values()) {
            titles.add(getString(row.titleResId));
        }
        ListView list = (ListView) findViewById(R.id.settingsList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);

        // The expired-coupon cleanup runs each night while this is on; turning it off cancels it.
        final SettingsProxy proxy = (SettingsProxy) Model.instance().getProxy(SettingsProxy.NAME);
        CompoundButton deleteExpired = (CompoundButton) findViewById(R.id.switchDeleteExpired);
        deleteExpired.setChecked(proxy.isDeleteExpiredCoupons());
        deleteExpired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                proxy.setDeleteExpiredCoupons(getApplicationContext(), checked);
                startService(new Intent(getApplicationContext(), ExpiredCouponsDeleter.class).putExtra(ExpiredCouponsDeleter.EXTRA_ACTION,
                        checked ? ExpiredCouponsDeleter.ACTION_CHECK : ExpiredCouponsDeleter.ACTION_DISABLE));
            }
        });

        BrireDorUsersStateUtils.addScreenViewed("Settings");
    }

    @Override
    public int getContentView() {
        return R.layout.settings_screen;
    }

    @Override
    protected boolean isTopScreen() {
        return mFromMenu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (Row.values()[position]) {
            case PRIVACY:
                startActivity(new Intent(this, PrivacySettingsActivity.class));
                break;
            case EXPIRATION:
                startActivity(new Intent(this, ExpirationNotificationActivity.class));
                break;
            case CHANGE_EMAIL:
                startActivity(new Intent(this, ChangeEmailActivity.class));
                break;
            case CHANGE_PASSWORD:
                startActivity(new Intent(this, ChangePasswordAcitivy.class));
                break;
            case TUTORIAL:
                Intent tutorial = new Intent(this, TutorialActivity.class);
                tutorial.putExtra(TutorialActivity.SETTINGS_MODE_EXTRA, true);
                startActivity(tutorial);
                break;
            case FAQ:
                openWebPage(UrlTypeEnum.FAQ);
                break;
            case ABOUT:
                openWebPage(UrlTypeEnum.ABOUT);
                break;
            case TERMS:
                openWebPage(UrlTypeEnum.TOS);
                break;
            case PRIVACY_POLICY:
                openWebPage(UrlTypeEnum.PRIVACY);
                break;
            case SIGN_OUT:
                signOut();
                break;
            default:
                break;
        }
    }

    private void openWebPage(UrlTypeEnum type) {
        Intent intent = new Intent(this, TOSActivity.class);
        intent.putExtra(TOSActivity.WEBVIEW_TYPE_EXTRA, type);
        startActivity(intent);
    }

    /**
     * Clears the signed-in user's data off the UI thread, then leaves for the account screen.
     */
    private void signOut() {
        new SignOutTask(getApplicationContext()) {
            @Override
            protected void onResult(Void result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSignedOut();
                    }
                });
            }
        }.execute();
    }

    private void onSignedOut() {
        if (mFromMenu) {
            Intent intent = new Intent(this, AccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_SIGNED_OUT, true);
            setResult(RESULT_SIGNED_OUT, data);
        }
        finish();
    }
}
