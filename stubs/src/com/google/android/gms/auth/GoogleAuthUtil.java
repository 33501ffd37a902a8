// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Google Play services auth): only the
// members the app calls. Gives the sign-in token of the one local account (localsignin.LocalAccount)
// for that account's e-mail.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

import localsignin.LocalAccount;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException {
        if (accountName == null || !accountName.equalsIgnoreCase(LocalAccount.email())) {
            throw new IOException("Unknown account: " + accountName);
        }
        return LocalAccount.token();
    }
}
