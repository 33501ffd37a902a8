/*
 * Lets the user change the account password after confirming the current one against the value
 * held by the shared profile proxy. The Send button and the keyboard action on the new-password
 * field both call preResetPassword. It runs the local checks in order and, once they pass, builds
 * a one-field "password" update for doSendPass. The reply arrives through a listener and is moved
 * to the UI thread, where onPassSent writes the new password into the proxy and finishes the
 * screen. The two field references are set in initWidget, which onCreate calls, so they exist
 * before any click can reach the checks.
 */
package com.briredor.snipsnapapp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.ContentBody;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.https.util.StringContentBody;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public final class ChangePasswordAcitivy extends BaseActivity
{
    private static final String TAG = ChangePasswordAcitivy.class.getName();
    
    /**
     * Held so preResetPassword can read both fields; assigned in initWidget.
     */
    private TextView oldPasswordView;
    private TextView newPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    
        BrireDorUsersStateUtils.addScreenViewed("Change Password");
        setActionbarTitle(getString(R.string.change_password_screen_title));
    
        initWidget();
    }
    
  
    
    @Override
    public int getContentView()
    {
        return R.layout.change_password_view;
    }
    
    

    private void initWidget()
    {
        // the send button
        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                preResetPassword();
            }
        });
        
        // the old password field
        oldPasswordView = (TextView)findViewById(R.id.textPassOld);

        // the new password field
        newPasswordView = (TextView)findViewById(R.id.editTextNew);
        // we enable input via enter from keyboard
        newPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the key-down of a hardware Enter submits, so one press sends one request; a
                // null event from a soft-keyboard action submits too.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                {
                    return true;
                }
                preResetPassword();
                return true;
            }
        });
    }

    
    
    private void preResetPassword()
    {
        // we retrieve old password and check if it is not empty
        String old = oldPasswordView.getText().toString().trim();
        if (old.isEmpty())
        {
            showToastMessage("Password can't be empty");
        }
        else 
        {
            // we retrieve current password
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            String currentPassword = profileProxy.getPassword();
            
            // we check that old password is equal to current password
            if (! currentPassword.equals(old)) 
            {
                showToastMessage("You did not enter the correct current password.");
            }
            else
            {
                // we retrieve new password
                String newPass = newPasswordView.getText().toString().trim();
                if (newPass.isEmpty())
                {
                    showToastMessage("Password can't be empty");
                }
                else if (newPass.equals(old))
                {
                    showToastMessage("New password matches the old one");
                }
                else
                {
                    // send the new password
                    doResetPassword(newPass);
                }
            }
        }
    }
    
    
    private void doResetPassword(String thePassword) 
    {
        List<AbstractMap.SimpleEntry<String, ContentBody>> listEntries 
            = new ArrayList<AbstractMap.SimpleEntry<String, ContentBody>>();
        // The update carries one field, keyed "password".
        listEntries.add(new AbstractMap.SimpleEntry<String, ContentBody>("password", new StringContentBody(thePassword)));
        doSendPass(listEntries);
    }
    
    private void doSendPass(List<AbstractMap.SimpleEntry<String, ContentBody>> listEntries) 
    {
    
        // We post the request to the API
        try 
        {
            // Failures thrown at once land in the catch below, and failures reported later arrive
            // in onError; both show the same offline message.
            BrireDorWebApiAccessor.updateProfile(listEntries, new BrireDorResultListener<String>()
            {
                @Override
                public void onResult(final String data)
                {
                    // onPassSent touches views and finishes the activity, so the reply is posted
                    // to the UI thread first.
                    runOnUiThread(new Runnable() 
                    {
                        @Override
                        public void run()
                        {
                            onPassSent(data);
                        }
                    });
                }
    
                @Override
                public void onError(BrireDorWebException error)
                {
                    Toast.makeText(ChangePasswordAcitivy.this, 
                            "The internet connection appears to be offline", 
                            Toast.LENGTH_LONG).show();
                }
            });
        } 
        catch (BrireDorWebException e) 
        {
            Crashlytics.logException(e);
            e.printStackTrace();
            Toast.makeText(this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();
        }
    }
    
    
    private void onPassSent(String result)
    {
        Log.d(TAG, result);
        // A null reply does nothing, so the screen stays open for another try. On success the
        // stored password is the new field's text as it reads at that moment.
        if (result != null) 
        {
            // we read the new password
            TextView newPasswordView = (TextView)findViewById(R.id.editTextNew);
            String newPassword = newPasswordView.getText().toString().trim();
            // we store the credentials
            final ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            proxy.updatePass(newPassword);
            showToastMessage("Password changed");
            //finish this activity
            finish();
        }
    }

}
