// Stand-in for com.google.android.gms.common.api.Scope (Google Play services): the type of
// Plus.SCOPE_PLUS_LOGIN.
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String scopeUri) {
    }
}
