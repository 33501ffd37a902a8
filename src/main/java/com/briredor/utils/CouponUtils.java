/*
 * Decides how a coupon is redeemed and launches it. A redeem URL opens in the external browser;
 * otherwise a plain URL does the same, after a promo-code dialog if there is a code; with neither,
 * the in-app RedeemActivity starts. A negative resultCode means no result is wanted and selects
 * the plain browser call, while a non-negative one is passed through so the caller gets a result
 * back. If opening the coupon URL fails, the flow falls back to RedeemActivity.
 */
package com.briredor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.briredor.model.coupons.CouponVO;
import com.briredor.snipsnapapp.RedeemActivity;

public class CouponUtils {

	/**
	 * Negative, so passing it as resultCode selects the branches that expect no result.
	 */
	public static final int NO_BUNDLE = -1;

	public static void openRedeemCoupon(final Activity activity, final CouponVO coupon, final int resultCode) {
		if (coupon == null) {
			return;
		}

		// 1. Check for redemption url
		if (!TextUtils.isEmpty(coupon.getRedeemUrl())) {
			// The redeem URL has no fallback: the browser call's return value is ignored here,
			// unlike in tryToOpenInBrowser.
			if(resultCode < 0) {
				SystemUtils.openUrlInExternalBrowser(activity, coupon.getRedeemUrl());
			}
			else {
				SystemUtils.openUrlInExternalBrowserWithResult(activity, coupon.getRedeemUrl(), resultCode);
			}
		}
		// 2. Check for url
		else if (!TextUtils.isEmpty(coupon.getUrl())) {

			// 2.1 Check for promo-code
			if (!TextUtils.isEmpty(coupon.getPromoCode())) {
				// The code is copied before the dialog appears, so it is already on the clipboard
				// when the user taps OK.
				SystemUtils.copyToClipboardText(activity, coupon.getPromoCode());

				// Not cancelable, so the only way out is OK, which always continues to the
				// browser.
				AlertDialog.Builder builder =
					new AlertDialog.Builder(activity)
					.setTitle("Promo Code")
					.setCancelable(false)
					.setMessage(String.format("This is an online offer. The promo code [%s] has been copied to your clipboard. You will now be redirected to the website.", coupon.getPromoCode()))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Open in external browser
							tryToOpenInBrowser(activity, coupon, resultCode);
						}
					});

				builder.create().show();
			}
			else {

				// Open in external browser
				tryToOpenInBrowser(activity, coupon, resultCode);
			}
		}
		// 3. Otherwise redeem in the app
		else {
			openInActivity(activity, coupon, resultCode);
		}
	}

	/***		Helper	methods		***/

	public static void openUrlWithPromoCode(final Activity activity, final String url, final String promoCode) {
		// Same dialog as the redeem flow but for a bare URL; the browser result is ignored and
		// there is no in-app fallback.
		SystemUtils.copyToClipboardText(activity, promoCode);

		AlertDialog.Builder builder =
			new AlertDialog.Builder(activity)
			.setTitle("Promo Code")
			.setCancelable(false)
			.setMessage(String.format("This is an online offer. The promo code [%s] has been copied to your clipboard. You will now be redirected to the website.", promoCode))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Open in external browser
					SystemUtils.openUrlInExternalBrowser(activity, url);
				}
			});

		builder.create().show();
	}

	private static void tryToOpenInBrowser(final Activity activity, final CouponVO coupon, final int resultCode) {
		boolean result = false;
		if(resultCode < 0) {
			result = SystemUtils.openUrlInExternalBrowser(activity, coupon.getUrl());
		}
		else {
			result = SystemUtils.openUrlInExternalBrowserWithResult(activity, coupon.getUrl(), resultCode);
		}

		// Try to open in an activity
		if(!result) {
			// Reached only when the browser call reports failure, for either value of resultCode.
			openInActivity(activity, coupon, resultCode);
		}
	}

	private static void openInActivity(final Activity activity, final CouponVO coupon, final int resultCode) {
		// Redeem via app in case of :
		//	1. Failed to open in external browser or no uri exists
		if(coupon != null) {

			Intent rIntent = new Intent(activity, RedeemActivity.class);

			// Set coupon id
			if(coupon.getId() != null) {
				rIntent.putExtra("coupon_id", coupon.getId().longValue());
			}

			rIntent.putExtra("coupon_guid", coupon.getGuid());

			// Android treats a negative request code like startActivity, so no onActivityResult
			// follows in that case.
			activity.startActivityForResult(rIntent, resultCode);
		}
	}

}
