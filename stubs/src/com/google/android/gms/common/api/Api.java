// Stand-in for com.google.android.gms.common.api.Api (Google Play services): the type of Plus.API.
package com.google.android.gms.common.api;

public final class Api<O> {

    public Api(String name) {
    }
}
