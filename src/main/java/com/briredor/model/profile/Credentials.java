package com.briredor.model.profile;

import android.text.TextUtils;

/**
 * User name (e-mail) and password stored with the signed-in profile.
 */
public class Credentials {

    private String username;
    private String pass;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    /**
     * True when either part is missing, so the pair cannot be used to sign in.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(username) || TextUtils.isEmpty(pass);
    }
}
