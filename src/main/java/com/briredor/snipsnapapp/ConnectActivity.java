/*
 * Shows a connect screen whose two social buttons both lead into the main flow. Each click goes
 * through doStartMainActivity, which asks the launcher for the DISCOVER screen and finishes this
 * activity so back does not return here.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;

public class ConnectActivity extends BaseActivity
{
    private static final String TAG = ConnectActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Records the visit under the name "Connect" before the widgets are set up.
        BrireDorUsersStateUtils.addScreenViewed("Connect");
        setActionbarTitle(getString(R.string.connect));

        initModel();
        initWidgets();
    }

    @Override
    public int getContentView()
    {
        return R.layout.connect_screen;
    }

    private void initModel()
    {


    }

    private void initWidgets()
    {
        // we retrieve the facebook button and we assign event
        final View btnFBConnect = findViewById(R.id.button_connect_facebook);
        btnFBConnect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doFBConnect();
            }
        });
        // we retrieve the twitter button and we assign event
        final View btnTWTConnect = findViewById(R.id.button_connect_twitter);
        btnTWTConnect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doTWTConnect();
            }
        });

    }
    
    
    /**
     * Neither connect path performs any sign-in here; both only open the main screen.
     */
    private void doFBConnect()
    {
        doStartMainActivity();
    }
    
    private void doTWTConnect()
    {
        doStartMainActivity();
    }
    
    private void doStartMainActivity()
    {
        final Intent intent = ClearStackLauncherActivity.newInstanceIntentForLaunch(this);
        startActivity(intent);
        // Finishing removes this screen from the back stack after the launcher is started.
        finish();
    }
    
}
