/*
 * Shows or hides the snip-coupon strip and button inside a given layout, wiring the button to open
 * the camera screen through ClearStackLauncherActivity. Both methods return quietly on null input,
 * and hiding also clears the click listener.
 */
package com.briredor.utils;

import android.content.Context;
import android.view.View;

import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.R;

public class CouponsViewSnipButtonHelper {

	public static void showSnipCouponButton(final Context context, final View baseView) {
		if(context == null || baseView == null) {
			return;
		}

		baseView.findViewById(R.id.btnSnipCouponStrip).setVisibility(View.VISIBLE);

		View btnSnipCoupon = baseView.findViewById(R.id.btnSnipCoupon);
		btnSnipCoupon.setVisibility(View.VISIBLE);
		btnSnipCoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(ClearStackLauncherActivity.newInstanceIntent(context, ClearStackLauncherActivity.ScreenToLaunch.CAMERA));
			}
		});
	}

	public static void hideSnipCouponButton(final View baseView) {
		if(baseView == null) {
			return;
		}

		baseView.findViewById(R.id.btnSnipCouponStrip).setVisibility(View.GONE);

		View btnSnipCoupon = baseView.findViewById(R.id.btnSnipCoupon);
		btnSnipCoupon.setVisibility(View.GONE);
		// Dropping the listener releases the Context that the show method's listener captured.
		btnSnipCoupon.setOnClickListener(null);
	}
}
