package com.briredor.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.snipsnapapp.BaseActivity;
import com.briredor.snipsnapapp.R;

/**
 * Account chooser shown when nobody is signed in: one button leads to sign in, the other to sign
 * up. The screen stays underneath both, so backing out of either flow returns here.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AccountActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nobody is signed in yet, so there is no sliding menu to offer.
        setShouldMenuDrawerBeAdded(false);
        super.onCreate(savedInstanceState);

        BrireDorUsersStateUtils.addScreenViewed("Account");

        findViewById(R.id.account_sign_in_button).setOnClickListener(this);
        findViewById(R.id.account_sign_up_button).setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.account_screen;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_sign_in_button:
                startActivity(new Intent(this, SigningInActivity.class));
                break;
            case R.id.account_sign_up_button:
                startActivity(SigningUpActivity.createIntent(this));
                break;
            default:
                break;
        }
    }
}
