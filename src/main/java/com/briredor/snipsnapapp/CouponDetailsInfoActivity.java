/*
 * Shows a read-only details screen for one coupon. onCreate first takes a coupon serialized into
 * the intent by newInstanceIntent. If there is none, initThumb looks it up through a model proxy
 * chosen by an integer opening-mode extra: a database id plus position, a temp list indexed by an
 * id extra, or a featured entry. setCouponDetailsInfo then fills disabled EditTexts with the
 * coupon's fields, hides each field and its label and divider views when the value is absent, and
 * appends values to startTextInfo.
 */
package com.briredor.snipsnapapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ls.model.Model;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.signup.BrireDor;

import java.util.ArrayList;
import java.util.List;

public class CouponDetailsInfoActivity extends BaseActivity {

    private static final String TAG = CouponDetailsInfoActivity.class.getName();

    /**
     * COUPON_ID_DATABASE keys the long id passed to getCouponByID; COUPON_ID keys an int position
     * into the resulting list, and into a featured entry's coupons in the discover case.
     */
    public static final String COUPON_ID_DATABASE = "coupon_guid";
    public static final String COUPON_ID = "coupon id";
    public static final int START_WITH_DB = 1;

    /**
     * COUPON_OPEN_WITH keys one of the START_WITH_* values that picks the lookup path in
     * initThumb; COUPON_OPEN_FROM_STATE keys the name of a SNIP_FROM constant.
     */
    public static final String COUPON_OPEN_WITH = "coupon_temp";
    public static final String COUPON_OPEN_FROM_STATE = "open_from_state";
    public static final int START_WITH_TEMP_LIST = 2;
    public static final int START_WITH_DISCOVER_SCREEN = 3;
    public static final int DEFAULT_VALUE = -1;

    /**
     * Index into the featured proxy's temp list, read only for START_WITH_DISCOVER_SCREEN.
     */
    public static final String DISCOVER_POSITION = "discover_position";
    /**
     * Key under which newInstanceIntent stores the coupon and onCreate reads it back.
     */
    private static final String KEY_ARG_BANNER_CAROUSEL_COUPON_VO = "KEY_ARG_BANNER_CAROUSEL_COUPON_VO";

    /**
     * Stays null until onCreate or initThumb resolves it; if it is still null,
     * setCouponDetailsInfo leaves every view untouched.
     */
    private CouponVO theCoupon;
    /**
     * Collects coupon field values in display order; it must be created by initWidget before
     * setCouponDetailsInfo appends to it.
     */
    private List<String> startTextInfo;

    /**
     * Hands the coupon over directly, so initThumb skips all proxy lookups; the CouponVO goes in
     * through putSerializable.
     */
    public static Intent newInstanceIntent(Context context, CouponVO couponVO) {
        Intent intent = new Intent(context, CouponDetailsInfoActivity.class);
        Bundle args = new Bundle();
        args.putSerializable(KEY_ARG_BANNER_CAROUSEL_COUPON_VO, couponVO);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrireDorUsersStateUtils.addScreenViewed("Coupon Details Info");
        setActionbarTitle(getString(R.string.coupon_details));
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                theCoupon = (CouponVO) bundle.getSerializable(KEY_ARG_BANNER_CAROUSEL_COUPON_VO);
            }
        }
        // initWidget must run before initThumb, because initThumb ends in setCouponDetailsInfo,
        // which adds to startTextInfo and would throw a NullPointerException on an uncreated list.
        initWidget();
        initThumb();
        // Every field is disabled and used for display only, so the soft keyboard is kept hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public int getContentView() {
        // Layout holding the views that setCouponDetailsInfo finds by id.
        return R.layout.view_coupon_details_info;
    }

    private void initWidget() {

        startTextInfo = new ArrayList<String>();
    }

    private void initThumb() {

        // Without a coupon passed directly, look it up from the source the screen was opened from
        if (theCoupon == null) {
            Intent myIntent = getIntent();
            Bundle bundle = myIntent.getExtras();
            if (null != bundle) {
                // Bundle.getInt returns 0 for a missing key, and 0 matches no case, so a missing
                // mode falls to default and leaves theCoupon null.
                int fromWhereOpeningState = bundle.getInt(COUPON_OPEN_WITH);
                int couponPosition = bundle.getInt(COUPON_ID);
                // The id is stored as a long but narrowed to int here, and it is used as a list
                // index in the temp-list case.
                int currentCouponId = (int) bundle.getLong("extra.current.coupon.id");
                long couponIdDB = bundle.getLong(COUPON_ID_DATABASE);
                String openFromString= bundle.getString(COUPON_OPEN_FROM_STATE);
                SearchCouponAdapter.SNIP_FROM openFromState;
                // A missing origin defaults to SEARCH; valueOf throws IllegalArgumentException for
                // a name that is not a SNIP_FROM constant.
                if (openFromString!= null) {
                    openFromState = SearchCouponAdapter.SNIP_FROM.valueOf(openFromString);
                } else {
                    openFromState = SearchCouponAdapter.SNIP_FROM.SEARCH;
                }

                switch (fromWhereOpeningState) {
                    case START_WITH_DB:
                        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
                        List<CouponVO> couponVOs = proxy.getCouponByID(couponIdDB);
                        // The size check keeps the position in range: with 3 results, position 3
                        // fails the check and theCoupon stays null.
                        if (couponVOs != null && couponVOs.size() > couponPosition) {
                            theCoupon = proxy.getCouponByID(couponIdDB).get(couponPosition);
                        }
                        break;

                    case START_WITH_TEMP_LIST:

                        CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
                        // Search, store and category openings read the search temp list; every
                        // other origin reads the display temp list.
                        if (openFromState == SearchCouponAdapter.SNIP_FROM.SEARCH ||
                                openFromState == SearchCouponAdapter.SNIP_FROM.STORE ||
                                openFromState == SearchCouponAdapter.SNIP_FROM.CATEGORY) {
                            if (couponProxy.getTempListFromDisplaySearch() != null) {
                                theCoupon = couponProxy.getTempListFromDisplaySearch().get(currentCouponId);
                            }  else {
                                Log.e(TAG, "No coupon found");
                                // A blank CouponVO keeps theCoupon non-null, so
                                // setCouponDetailsInfo still runs its field checks.
                                theCoupon = new CouponVO();

                            }
                        } else if (couponProxy.getTempListForDisplay() != null) {

                            theCoupon = couponProxy.getTempListForDisplay().get(currentCouponId);
                        } else {
                            Log.e(TAG, "No coupon found");
                            theCoupon = new CouponVO();
                        }

                        break;
                    case START_WITH_DISCOVER_SCREEN:
                        // The position picks a featured entry, then couponPosition picks a coupon
                        // inside it; neither index is bounds-checked, so an out-of-range value
                        // throws.
                        int position = bundle.getInt(DISCOVER_POSITION);
                        FeaturedProxy proxyFeatured = (FeaturedProxy) Model.instance().getProxy("featured.proxy");
                        FeaturedFollowingVO obj = ((FeaturedFollowingVO)proxyFeatured.getTempList().get(position));
                        List<CouponVO> coupon = obj.getObjectCoupon();
                        theCoupon = coupon.get(couponPosition);
                        break;

                    default:
                        break;
                }
            }
        }

        // Reached whether the coupon came from the intent or from a proxy lookup.
        setCouponDetailsInfo();
    }

    private void setCouponDetailsInfo() {
        if (null != theCoupon) {

            EditText editTextIhop = (EditText) findViewById(R.id.editTextIhop);
            editTextIhop.setEnabled(false);
            String sAux = theCoupon.getStore();
            editTextIhop.setText(sAux);
            // The store text is set before this check; on null, the field and its lStore label are
            // hidden and nothing is added to the list.
            if (theCoupon.getStore() != null) {
                startTextInfo.add(theCoupon.getStore());
            } else {
                editTextIhop.setVisibility(View.GONE);
                findViewById(R.id.lStore).setVisibility(View.GONE);
            }

            EditText textFaceValue = (EditText) findViewById(R.id.text);
            textFaceValue.setEnabled(false);
            // Concatenating with "" turns a null face value into the text "null", but the field is
            // hidden in that case by the check below.
            sAux = theCoupon.getFaceValue() + "";
            textFaceValue.setText(sAux);
            if (theCoupon.getFaceValue() != null) {
                startTextInfo.add(theCoupon.getFaceValue());
            } else {
                textFaceValue.setVisibility(View.GONE);
                findViewById(R.id.lFaceValue).setVisibility(View.GONE);
                findViewById(R.id.view1).setVisibility(View.GONE);
            }

            EditText eitTextexpirationDate = (EditText) findViewById(R.id.eitTextexpirationDate);
            eitTextexpirationDate.setEnabled(false);
            CharSequence expirationDateValue = null;
            Double dateD = theCoupon.getExpirationDateDouble();
            // A null and a zero date both mean no date. Seconds are multiplied by 1000 for the
            // formatter, so 86400 becomes 86400000 milliseconds.
            long date = dateD == null ? 0 : dateD.longValue();
            if (date != 0) {
                // Expiration date is stored in seconds
                expirationDateValue = BrireDor.Constants.DATE_FORMAT_DISPLAY.format(1000 * date);
            }
            // Without a formatted date, the field, its lExtDate label and the view2 divider are
            // hidden.
            if (expirationDateValue != null) {
                eitTextexpirationDate.setText(expirationDateValue);
            } else {
                eitTextexpirationDate.setVisibility(View.GONE);
                findViewById(R.id.lExtDate).setVisibility(View.GONE);
                findViewById(R.id.view2).setVisibility(View.GONE);
            }

            EditText editProduct = (EditText) findViewById(R.id.editProduct);
            editProduct.setEnabled(false);
            // Unlike the store and face value, the product is appended even when it is null.
            startTextInfo.add(theCoupon.getProduct());
            if (theCoupon.getProduct() != null) {
                editProduct.setText(theCoupon.getProduct());
            } else {
                editProduct.setVisibility(View.GONE);
                findViewById(R.id.lProduct).setVisibility(View.GONE);
                findViewById(R.id.view3).setVisibility(View.GONE);
            }

            EditText editOfferDeatils = (EditText) findViewById(R.id.editOfferDeatils);
            editOfferDeatils.setEnabled(false);
            // The offer details are appended unconditionally; only the field and its textView1
            // label depend on the null check.
            startTextInfo.add(theCoupon.getOfferDetails());
            if (theCoupon.getOfferDetails() != null) {
                editOfferDeatils.setText(theCoupon.getOfferDetails());
            } else {
                editOfferDeatils.setVisibility(View.GONE);
                findViewById(R.id.textView1).setVisibility(View.GONE);
            }

            EditText editConsumer = (EditText) findViewById(R.id.editConsumer);
            editConsumer.setEnabled(false);
            // The consumer restriction is appended unconditionally; a null value hides the field
            // and its textView2 label.
            startTextInfo.add(theCoupon.getConsumerRestriction());
            if (theCoupon.getConsumerRestriction() != null) {
                editConsumer.setText(theCoupon.getConsumerRestriction());
            } else {
                editConsumer.setVisibility(View.GONE);
                findViewById(R.id.textView2).setVisibility(View.GONE);
            }

            EditText editRetailer = (EditText) findViewById(R.id.editRetailer);
            editRetailer.setEnabled(false);
            // The list entry comes from getRestriction, while the field's text and visibility
            // depend on getRetailerLegar.
            startTextInfo.add(theCoupon.getRestriction());
            if (theCoupon.getRetailerLegar() != null) {
                editRetailer.setText(theCoupon.getRetailerLegar());
            } else {
                findViewById(R.id.textView3).setVisibility(View.GONE);
                editRetailer.setVisibility(View.GONE);
            }

            // The promo row is shown only for a non-empty code, and the promo code is never added
            // to startTextInfo; the else branch hides only lPromo and view4.
            if (theCoupon.getPromoCode() != null && !theCoupon.getPromoCode().isEmpty()) {
                EditText editAdPromo = (EditText) findViewById(R.id.editPromoCode);
                editAdPromo.setEnabled(false);
                sAux = theCoupon.getPromoCode();
                editAdPromo.setText(sAux);
            } else {
                findViewById(R.id.lPromo).setVisibility(View.GONE);
                findViewById(R.id.view4).setVisibility(View.GONE);
            }
        }
    }
}
