/*
 * Retrofit interface for three HTTP endpoints. A coupon lookup by guid and a featured-activity
 * fetch run asynchronously through a Callback and take an Authorization header. The config call
 * returns its BeaconConfig directly, so it blocks the calling thread.
 */
package com.briredor.updatednetwork;

import com.briredor.beacons.BeaconConfig;
import com.briredor.updatednetwork.model.Coupon;
import com.briredor.updatednetwork.model.FeaturedItems;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public interface BrireDorApi {

    @GET("/coupons/{guid}")
    public void getCoupon(@Header("Authorization") String authHeader,
			  @Path("guid") String couponGuid,
			  Callback<Coupon> cb);

    @GET("/config")
    public BeaconConfig getConfig();

	@GET("/users/me/activity/featured?before=-1&widgets=true")
	void getBannerCarousel(@Header("Authorization") String auth, Callback<FeaturedItems> cb);
}
