/*
 * Lets the user replace the account email: the current username from the shared profile proxy is
 * shown, and the typed address is checked against Android's email pattern before it is posted as a
 * one-field profile update. Both the Send button and the keyboard action lead into changeEmail,
 * which leads on to doResetEmail and doSendPass. The network reply comes back through a listener
 * and is moved to the UI thread. onPassSent then stores the new username in the proxy and closes
 * the screen. The proxy fetched by the "profile.proxy" key is the state this screen shares with
 * the rest of the app.
 */
package com.briredor.snipsnapapp;

import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ChangeEmailActivity extends BaseActivity
{
    private static final String TAG = ChangeEmailActivity.class.getName();
    


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    
        BrireDorUsersStateUtils.addScreenViewed("Change Email");
        setActionbarTitle(getString(R.string.change_email));
    
        initWidget();
    }
    
    
    @Override
    public int getContentView()
    {
        return R.layout.change_email_view;
    }
    


    private void initWidget()
    {
        TextView currentEmail = (TextView)findViewById(R.id.email);
        final ProfileProxy proxy = (ProfileProxy)Model.instance().getProxy("profile.proxy");
        // Credentials may be absent, in which case the current-email label keeps its layout text.
        if (proxy.getCredentials() != null) {
            currentEmail.setText(proxy.getCredentials().getUsername());
        }
        
        final EditText newEmailView = (EditText)findViewById(R.id.textOldEmail);
        newEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // A hardware Enter key delivers both a down and an up event; the up event is
                // consumed without submitting, so one key press sends one request. A null event,
                // as from a soft-keyboard action, submits.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                {
                    return true;
                }
                changeEmail(v.getText().toString().trim());
                return true;
            }
        });
        
        final View changeEmail = findViewById(R.id.buttonSend);
        changeEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeEmail(newEmailView.getText().toString().trim());
            }
        });
    }
    
    private void changeEmail(String newEmail)
    {
        // matches() tests the whole trimmed string, so an input such as "abc" with no @ fails, and
        // only a toast is shown with no request made.
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(newEmail);
        final boolean isValid = matcher.matches();
        
        if (isValid)
        {
            doResetEmail(newEmail);
        }
        else
        {
            showToastMessage("Incorrect email");
        }
    }
    
    private void doResetEmail(String theEmail) 
    {
        List<AbstractMap.SimpleEntry<String, ContentBody>> listEntries 
        = new ArrayList<AbstractMap.SimpleEntry<String, ContentBody>>();
        // The update carries a single field, keyed "email".
        listEntries.add(new AbstractMap.SimpleEntry<String, ContentBody>("email", new StringContentBody(theEmail)));
        doSendPass(listEntries);
    }
    
    private void doSendPass(List<AbstractMap.SimpleEntry<String, ContentBody>> listEntries) 
    {
        // We post the request to the API
        try 
        {
            // updateProfile can throw at once, which is caught below, or report a failure later
            // through the listener; both failure paths show the same offline message.
            BrireDorWebApiAccessor.updateProfile(listEntries, new BrireDorResultListener<String>()
            {
                @Override
                public void onResult(final String data)
                {
                    // The reply is handed to the UI thread because onPassSent reads a view, shows
                    // a toast and finishes the activity.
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
                    Toast.makeText(ChangeEmailActivity.this, 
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
        // A null reply leaves the screen open with no message. The address stored is read again
        // from the input field when the reply arrives rather than passed along from the request.
        if (result != null) 
        {
            // we read the new user name
            TextView newEmailView = (TextView)findViewById(R.id.textOldEmail);
            String newEmail = newEmailView.getText().toString().trim();
            // we store the credentials
            final ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            proxy.updateUserName(newEmail);
            showToastMessage("Email changed");
            //finish this activity
            finish();
        }
    }

}
