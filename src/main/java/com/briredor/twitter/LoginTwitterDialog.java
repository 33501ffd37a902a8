package com.briredor.twitter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.briredor.snipsnapapp.R;

/**
 * Dialog window for entering user authorisation data
 */
public class LoginTwitterDialog extends Dialog {

// --------------------------- CONSTRUCTORS ---------------------------

    public LoginTwitterDialog(Context theContext) {
        super(theContext);

        // The layout must be set before initButtons, since findViewById only finds views in the
        // inflated content.
        setContentView(R.layout.dialog_twitter_login);
        initButtons();
    }

// -------------------------- OTHER METHODS --------------------------

    /**
     * Init dialog button actions
     */
    private void initButtons() {
        findViewById(R.id.button_cancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() rather than dismiss(), so any cancel listener set on the dialog also
                // runs.
                cancel();
            }
        });

    }

    /**
     * Return the user login entered
     * 
     * @return a login string
     */
    public String getLogin() {
        EditText loginView = (EditText) findViewById(R.id.login);
        // Returned untrimmed, unlike the PIN, so any spaces typed by the user are kept.
        return loginView.getText().toString();
    }

    /**
     * Return the user password entered
     * 
     * @return the user password
     */
    public String getPassword() {
        EditText passView = (EditText) findViewById(R.id.password);
        return passView.getText().toString();
    }

    /**
     * Add a click listener to the login button
     * 
     * @param theListener a click listener to set
     */
    public void setLoginClickListener(android.view.View.OnClickListener theListener) {
        // Looks the button up on every call; this works only after the constructor has set the
        // layout.
        findViewById(R.id.button_login).setOnClickListener(theListener);
    }

}
