/*
 * Screen that edits a coupon's consumer restriction and retailer text. The coupon is loaded by
 * GUID from the coupons proxy according to how the screen was opened. The Save menu item writes
 * both fields back through the proxy and returns the coupon id and GUID as the result. With no
 * extras or an unknown open mode, no coupon is loaded and Save simply closes the screen.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.model.Model;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;

public final class LocationRestrictionEditDetailsActivity extends BaseFragmentActivity {

	/**
	 * Values for the COUPON_OPEN_WITH extra, chosen in initWidget.
	 */
	public static final int START_WITH_DB = 1;
	public static final int START_WITH_TEMP_LIST = 2;
	public static final int START_WITH_DISCOVER_SCREEN = 3;
	/**
	 * Set only by initWidget; stays null when extras are missing or the open mode matches no case.
	 */
	private CouponVO theCoupon;
	
	public static final int DEFAULT_VALUE = -1;
	public static final String COUPON_OPEN_WITH = "coupon_temp";
	public static final String DISCOVER_POSITION = "discover_position";
	private static final String TAG_DIALOG = "dialog";

	private static final String TAG = LocationRestrictionEditDetailsActivity.class.getName();
	
	@Override
	protected Integer getOptionMenuResId() {
		return R.menu.coupon_edit_details;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.save:
			saveCouponInfo();
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public int getContentView() {
		return R.layout.location_restriction_edit_details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BrireDorUsersStateUtils.addScreenViewed("Edit Details");
		setActionbarTitle(getString(R.string.edit_coupon_details_screen_title));

		initWidget();
		// Keeps the soft keyboard hidden when the screen opens, even though both fields are
		// editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	//on Resume
		@Override
		public void onResume() {
			// A dialog fragment still tagged "dialog", for example after recreation, is dismissed
			// and removed before the screen resumes.
			FragmentManager fm = getSupportFragmentManager();
			Fragment dialog = fm.findFragmentByTag(TAG_DIALOG);
			if (dialog != null) {
				DialogFragment df = (DialogFragment) dialog;
				df.dismiss();
				fm.beginTransaction().remove(dialog).commit();
			}
			super.onResume();
		}
	
	private void initWidget(){
		Intent myIntent = getIntent();
		Bundle bundle = myIntent.getExtras();
		if (bundle != null) {
			// getInt returns 0 when the extra is absent, and 0 matches no case, so theCoupon stays
			// null.
			int openFromId = bundle.getInt(COUPON_OPEN_WITH);
			CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(
					"coupons.proxy");
			String couponGuid = bundle.getString("extra.coupon.guid");
			switch (openFromId) {
			case START_WITH_DB:
				theCoupon = proxy.getCouponByGuid(couponGuid);
				// From the database path a missing coupon is replaced by an empty CouponVO
				// carrying only the id found for the GUID, so Save still has an object to update.
				if (theCoupon == null){
					theCoupon = new CouponVO();
					theCoupon.setId(proxy.getCouponIdByGUID(couponGuid));
				}
				break;
			case START_WITH_TEMP_LIST:
				theCoupon = proxy.getCouponByGuid(couponGuid);
				break;
			case START_WITH_DISCOVER_SCREEN:
				theCoupon = proxy.getCouponByGuid(couponGuid);
				break;
			}
		}
		// Runs even when no coupon was loaded; the fields are then left as laid out.
		setCouponDetailsInfo();
	}
	
	private void saveCouponInfo(){
		// Expects initWidget to have set theCoupon; without one the screen closes with no result.
		if (theCoupon == null) {
			finish();
			return;
		}
		saveCoupon();
		// The caller gets the coupon's id and GUID back under RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("extra.current.coupon.id",
				theCoupon.getId().longValue());
		intent.putExtra("extra.coupon.guid", theCoupon.getGuid());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setCouponDetailsInfo() {
		TextView editConsumerRestriction = (TextView) findViewById(R.id.editConsumer);
		if (theCoupon != null) {
			if (theCoupon.getConsumerRestriction() != null) {
				// String concatenation turns the stored value into display text; null values leave
				// the field as it is.
				editConsumerRestriction.setText(""+theCoupon.getConsumerRestriction());
			}
			TextView editRetailer = (TextView) findViewById(R.id.editRetailer);
			if (theCoupon.getRetailerLegar() != null){
				editRetailer.setText(""+theCoupon.getRetailerLegar());
			}
		}
	}

	private void saveCoupon() {
		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		
		TextView editConsumer = (TextView) findViewById(R.id.editConsumer);
		// Whatever is in the fields, including empty text, overwrites the coupon's values before
		// the proxy update.
		theCoupon.setConsumerRestriction(editConsumer.getText().toString());
		
		TextView editRetailer = (TextView) findViewById(R.id.editRetailer);
		theCoupon.setRetailerLegar(editRetailer.getText().toString());

		proxy.updateCoupon(theCoupon);
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void showTostMessage(String theMessage) {

		DisplayMetrics dMetrics = getResources().getDisplayMetrics();
		// Places the toast at half the screen height from the top; on a 1920-pixel-high display
		// that is a 960-pixel offset.
		int toastMarginTop = (int) (dMetrics.heightPixels * 0.5);
		Toast toast = Toast.makeText(getApplicationContext(), theMessage,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toastMarginTop);
		toast.show();
	}
	

}
