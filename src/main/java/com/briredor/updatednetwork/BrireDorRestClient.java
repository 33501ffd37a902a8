package com.briredor.updatednetwork;

import com.briredor.api.webmodels.BrireDorWebApiAccessor;

import retrofit.RestAdapter;

/**
 * Holds the one Retrofit service of the app, on the same server as the Volley requests
 * (BrireDorWebApiAccessor.BASE_URL).
 */
public class BrireDorRestClient {

    private static BrireDorApi api;

    private BrireDorRestClient() {
    }

    public static synchronized BrireDorApi get() {
        if (api == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(BrireDorWebApiAccessor.BASE_URL)
                    .build();
            api = restAdapter.create(BrireDorApi.class);
        }
        return api;
    }
}
