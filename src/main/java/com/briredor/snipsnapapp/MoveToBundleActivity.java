/*
 * Screen that adds coupons to a bundle. The coupons come either from one coupon picked on the
 * discover list, by position extras, or from the coupons proxy's temporary GUID list. Tapping a
 * bundle first saves the discover coupon locally if it is not stored yet. It then registers every
 * GUID with the bundle's server id, sends a move update for each, and returns the local bundle id
 * with result code 106. With no bundles, the create-bundle screen opens at once, and its result or
 * cancellation also closes this screen.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ls.model.Model;
import com.briredor.adapters.MoveToBundlesAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponBundleMove;
import com.briredor.model.CouponsRegister;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.featured.FeaturedProxy;

import java.util.ArrayList;
import java.util.List;

public class MoveToBundleActivity extends BaseActivity {

	public static final String TAG = MoveToBundleActivity.class.getName();
	public static final String BUNDLE_ID = "bundle_id";
	/**
	 * Sentinel -1 meaning no discover position; both position fields start at this value.
	 */
	public static int DEFAULT_FOLLOWING_POSITION = -1;

	/**
	 * GUIDs to register with the chosen bundle; null on the discover path until snipCoupon fills
	 * it.
	 */
	private List<String> listCoupon;

	/**
	 * Passed to the create-bundle screen so it can find the same discover coupon.
	 */
	private int discoverPosition;
	private int couponPosition;
	private CouponVO couponToSave;
	private List<BundleVO> listBundles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BrireDorUsersStateUtils
				.addScreenViewed("Add To Bundle");
		setActionbarTitle(getString(R.string.add_to_bundle));

		
		discoverPosition = DEFAULT_FOLLOWING_POSITION;
		couponPosition = DEFAULT_FOLLOWING_POSITION;
		initModel();
		initWisgets();
	}

	@Override
	public int getContentView() {
		return R.layout.move_to_bundle_screen;
	}

	private void initModel() {
		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(
				"coupons.proxy");

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// These locals shadow the fields; the fields change only at the end of a successful
			// lookup, so a position out of range leaves both at -1 and couponToSave null.
			int discoverPosition = bundle.getInt(
					"extra.position",
					DEFAULT_FOLLOWING_POSITION);
			if (discoverPosition != DEFAULT_FOLLOWING_POSITION) {
				FeaturedProxy proxyFeatured = (FeaturedProxy) Model.instance()
						.getProxy("featured.proxy");
				// Defaults to 0 when the coupon position extra is absent.
				int couponPosition = bundle
						.getInt("extra.position.coupon");
				if (discoverPosition < proxyFeatured.getTempList().size()) {
					FeaturedFollowingVO vo = (FeaturedFollowingVO) proxyFeatured.getTempList().get(
							discoverPosition);

					if (vo.getObjectCoupon() != null
							&& couponPosition < vo.getObjectCoupon().size()) {
						couponToSave = (CouponVO) ((FeaturedFollowingVO) proxyFeatured.getTempList()
								.get(discoverPosition)).getObjectCoupon()
								.get(couponPosition);

						this.discoverPosition = discoverPosition;
						this.couponPosition = couponPosition;
					}
				}
				
			} else {
				// Without a discover position, the coupons to move are the proxy's temporary GUID
				// list.
				listCoupon = proxy
						.getTempListCouponId();
			}
		} else {
			listCoupon = proxy
					.getTempListCouponId();
		}

	}

	private void initWisgets() {
		Button btnCreateNew = (Button) findViewById(R.id.buttonCreate);
		btnCreateNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoveToBundleActivity.this,
						BundleSettingsActivity.class);
				intent.putExtra("extra.position", discoverPosition);
				intent.putExtra("extra.position.coupon", couponPosition);
				intent.putExtra("create_new_bundle", "");
				
				
				// Request code 101 is the one onActivityResult handles.
				startActivityForResult(intent, 101);

			}
		});

		BundlesProxy proxy = (BundlesProxy) Model.instance().getProxy(
				"bundles.proxy");

		listBundles = proxy.getSortedBundle();
		// An empty bundle list opens the create screen straight away; a null list skips this and
		// reaches the adapter as null.
		if (listBundles != null && listBundles.isEmpty()) {
			Intent intent = new Intent(this, BundleSettingsActivity.class);
			intent.putExtra("extra.position", discoverPosition);
			intent.putExtra("extra.position.coupon", couponPosition);
			intent.putExtra("create_new_bundle", "");
			
			startActivityForResult(intent, 101);
		}

		ListView listView = (ListView) findViewById(android.R.id.list);
		MoveToBundlesAdapter adapter = new MoveToBundlesAdapter(this,
				listBundles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Runs before registration so that on the discover path listCoupon becomes the
				// single saved coupon's GUID.
				snipCoupon(couponToSave);
				if (listBundles != null) {
					BundleVO bundle = listBundles.get(position);
					long bundleId = bundle.getId().longValue();
					// Registration uses the bundle's server id, while the result carries its local
					// id.
					doRegisterCoupons(bundle.getServerId(), listCoupon);

					Intent intent = new Intent();
					intent.putExtra("extra.bunle.id", bundleId);
					// Result code 106 tells the caller that a bundle was picked from the list
					// rather than created.
					setResult(106,
							intent);
					finish();
				}

			}
		});
	}

	private void doRegisterCoupons(int theBundleServerId,
			List<String> listCouponGuids) {
		// A null list registers nothing; each GUID is registered locally and then a move update is
		// sent with the server id as text.
		if (listCouponGuids != null) {
			int size = listCouponGuids.size();
			for (int i = 0; i < size; i++) {
				String guid = listCouponGuids.get(i);
				CouponsRegister.register(guid, theBundleServerId);
				UpdatesService.getSerivce().sendUpdate(
						new CouponBundleMove(guid, String
								.valueOf(theBundleServerId)));

			}

		}
	}

	private void snipCoupon(CouponVO theCouponToSave) {
		if (theCouponToSave != null) {
			CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(
					"coupons.proxy");

			String couponGuid;
			// -1L from the id lookup means the coupon is not stored locally, so it is saved first;
			// either way its GUID is used.
			if (proxy.getCouponIdByGUID(theCouponToSave.getGuid()) == -1L) {
				proxy.saveCoupon(theCouponToSave);
				couponGuid = theCouponToSave.getGuid();
			} else {
				couponGuid = theCouponToSave.getGuid();
			}
			// Replaces any earlier list, so only this coupon is registered.
			listCoupon = new ArrayList<String>();
			listCoupon.add(couponGuid);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 101) {
				// Stays -1 when no data or no bundle id extra comes back from the create screen.
				long id = -1L;
				if (data != null) {
					id = data.getLongExtra(
							"extra.bunle.id", -1L);
				}
				// Forwards the bundle id with RESULT_OK; it is -1 after a create.
				Intent intent = new Intent();
				intent.putExtra(
						"extra.bunle.id", id);
				setResult(RESULT_OK, intent);
				finish();

			}
		} else if (requestCode == 101 && listBundles != null && listBundles.isEmpty()) {
			// The create screen opened at once because there were no bundles; cancelling it
			// leaves this screen too.
			finish();
		}
	}

}
