/*
 * Lets the user create a new bundle, or edit or delete an existing one, using a name field and a
 * privacy switch. onCreate reads the intent extras. A "bundle_id" server id selects an existing
 * bundle, and bundle_ID then holds its local id; otherwise bundle_ID stays -1 and the screen
 * creates a bundle. An optional featured-list position picks one coupon to put into a new bundle.
 * Saving a new bundle sends it to the server, stores it locally and attaches coupons from the
 * coupons proxy's temporary GUID list. Saving an existing bundle updates the local row and sends
 * name and privacy updates. Each save or delete finishes with a result code and the bundle id.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ls.model.Model;
import com.ls.widget.Switch;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.BundleDelete;
import com.briredor.api.webmodels.BundleName;
import com.briredor.api.webmodels.BundlePrivacy;
import com.briredor.api.webmodels.CouponBundleMove;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BundleStatus;
import com.briredor.model.CouponsRegister;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.BundlesDao;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for create and update the bundle.
 *
 */

public class BundleSettingsActivity extends BaseActivity implements View.OnClickListener {


    class Const {
        /**
         * These two titles double as keys: onResume compares the action bar title with them to
         * decide which screen view to record.
         */
        private final static String TITLE_SETTINGS = "Bundle Settings";
        private final static String TITLE_CREATE_NEW = "New Bundle";
        public final static String CREATE_NEW_BUNDLE = "create_new_bundle";
        public static final String BUNDLE_SAVE_LIST_ID = "bundle.list.save.id";
        /**
         * -1 marks "no existing bundle". bundle_ID holds it while creating, and it is the default
         * when the "bundle_id" extra is absent.
         */
        private static final int OPEN_BUNDLE_BY_ID = -1;
        protected static final String CREATE_NEW_BUNDLE_COUPONS = "extra.oupons.count";
    }

    private final static String TAG = BundleSettingsActivity.class.getName();
    /**
     * Local database id (getId) of the bundle being edited, or Const.OPEN_BUNDLE_BY_ID when
     * creating. Only initBundle changes it, so on the create path it is still -1 when
     * closeActivity runs.
     */
    private long bundle_ID;
    /**
     * A checked privacy switch means private in both modes, but this flag's meaning depends on the
     * mode. For a new bundle it mirrors the switch (true = private); for an existing one it is the
     * public flag (true = public). doSave and saveOrUpdateBundle invert it to match.
     */
    private boolean switchbuttonState;
    /**
     * Coupon picked from the featured temporary list by the position extras. When it is set, a
     * newly created bundle receives only this coupon.
     */
    private CouponVO couponSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionbarTitle(getString(R.string.bundle_settings));

        // The field would otherwise start at 0; initBundle replaces -1 only when the extra names a
        // bundle the proxy knows.
        bundle_ID = Const.OPEN_BUNDLE_BY_ID;
        initWidgets();
        // initBundle ends with initTitle, which replaces the title set above with one of the Const
        // titles.
        initBundle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is recorded only when the title equals one of the two Const titles; any
        // other title records nothing.
        String title = getActionbarTitle() != null ? getActionbarTitle().toString() : null;
        if (title != null) {
            if (title.equals(Const.TITLE_CREATE_NEW))
                BrireDorUsersStateUtils.addScreenViewed(Const.TITLE_CREATE_NEW);
            else if (title.equals(Const.TITLE_SETTINGS))
                BrireDorUsersStateUtils.addScreenViewed(Const.TITLE_SETTINGS);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.new_bundle_screen;
    }

    @Override
    protected Integer getOptionMenuResId() {
        return R.menu.bundle_settings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean toReturn;

        switch (item.getItemId()) {
            case R.id.save:
                saveBundle();
                toReturn = true;
                break;

            default:
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    private void initBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // The extra carries the server id, and the local id is taken from the bundle that is
            // found. If no bundle has that server id, bundle_ID stays -1 and saving creates a new
            // bundle.
            long bundleId = bundle.getLong("bundle_id", Const.OPEN_BUNDLE_BY_ID);

            if (bundleId != Const.OPEN_BUNDLE_BY_ID) {
                BundlesProxy proxy = (BundlesProxy) Model.instance()
                        .getProxy("bundles.proxy");

                BundleVO bundleObj = proxy.getBundleByServerId((int) bundleId);

                if (bundleObj != null) {
                    bundle_ID = bundleObj.getId();
                    initWidget(bundleObj);
                }
            } else {
                // For a new bundle the switch starts unchecked, so switchbuttonState is false,
                // which doSave turns into a public bundle.
                Switch switchPrivate = (Switch) findViewById(R.id.switchBundlePrivacy);
                switchbuttonState = false;
                switchPrivate.setChecked(false);
                switchPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switchbuttonState = isChecked;
                    }
                });
                SystemUtils.showKeyboard(this);
            }

            int position = bundle.getInt("extra.position", MoveToBundleActivity.DEFAULT_FOLLOWING_POSITION);
            int positionCoupon = bundle.getInt("extra.position.coupon", MoveToBundleActivity.DEFAULT_FOLLOWING_POSITION);
            if (position != MoveToBundleActivity.DEFAULT_FOLLOWING_POSITION) {
                FeaturedProxy proxyFeatured = (FeaturedProxy) Model.instance().getProxy("featured.proxy");
                if (proxyFeatured != null) {
                    List<FeaturedFollowingVO> list = proxyFeatured.getTempList();
                    if (list != null) {
                        // The position is checked against the temp list size before it is used as
                        // an index.
                        if (position < list.size()) {
                            couponSave = (CouponVO) ((FeaturedFollowingVO) proxyFeatured.getTempList().get(position)).getObjectCoupon().get(positionCoupon);
                        }
                    }
                }
            }
        }

        initTitle();
    }

    private void initWidget(BundleVO theBundle) {
        EditText editName = (EditText) findViewById(R.id.editName);
        String title = theBundle.getTitle();
        editName.setText(title);
        Log.v(TAG, "is show keyboard : " + (title != null && title.trim().length() > 0));

        SystemUtils.hideKeyboard(editName);

        // For example, a public bundle gives switchbuttonState true and an unchecked switch;
        // checking the switch sets the flag to false, which is saved as private.
        boolean isPublicBundle = theBundle.getIsPublic();
        this.switchbuttonState = isPublicBundle;
        Switch switchPrivate = (Switch) findViewById(R.id.switchBundlePrivacy);
        switchPrivate.setChecked(!switchbuttonState);
        switchPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchbuttonState = !isChecked;
                Log.d(TAG, "" + switchbuttonState);
            }
        });
    }

    private void initTitle() {
        Bundle bundle = getIntent().getExtras();
        String newBundle = null;

        if (bundle != null) {
            newBundle = bundle.getString(Const.CREATE_NEW_BUNDLE);
        }

        // Any non-null CREATE_NEW_BUNDLE extra marks creation. INVISIBLE hides the delete button
        // but keeps its space in the layout.
        if (newBundle != null) {
            findViewById(R.id.buttonDelete).setVisibility(View.INVISIBLE);
            setActionbarTitle(Const.TITLE_CREATE_NEW);
        } else {
            setActionbarTitle(Const.TITLE_SETTINGS);
        }
    }

    private void initWidgets() {
        Button buttonDelete = (Button) findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(this);
    }

    private void doSave() {
        EditText editName = (EditText) findViewById(R.id.editName);
        String bundleName = editName.getText().toString();

        // Whitespace-only names are rejected too, and the user stays on the screen.
        if (bundleName.trim().isEmpty()) {
            showToastMessage("Bundle name can't be empty.");
        } else {
            BundleVO bundle = new BundleVO();

            if (bundle_ID != Const.OPEN_BUNDLE_BY_ID) {
                BundlesProxy proxy = (BundlesProxy) Model.instance()
                        .getProxy("bundles.proxy");

                // For an existing bundle, the stored object replaces the fresh BundleVO, so only
                // its title, subtitle and privacy change before the update.
                BundleVO bundleObj = proxy.getBundle(bundle_ID);
                bundle = bundleObj;
            } else {
                bundle.setMyBundle(true);

                Bundle bundleextra = getIntent().getExtras();
                int discoverId = bundleextra != null
                        ? bundleextra.getInt("extra.position", MoveToBundleActivity.DEFAULT_FOLLOWING_POSITION)
                        : MoveToBundleActivity.DEFAULT_FOLLOWING_POSITION;
                if (discoverId != MoveToBundleActivity.DEFAULT_FOLLOWING_POSITION) {
                    int couponPosition = bundleextra.getInt("extra.position.coupon");
                    FeaturedProxy proxyFeatured = (FeaturedProxy) Model.instance().getProxy("featured.proxy");
                    // Picks couponSave from the featured temp list in the same way initBundle
                    // does.
                    couponSave = (CouponVO) ((FeaturedFollowingVO) proxyFeatured.getTempList().get(discoverId)).getObjectCoupon().get(couponPosition);
                } else {
                    CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy(
                            "coupons.proxy");
                    int numCoupons = 0;
                    // Counts the coupon GUIDs waiting in the proxy's temporary list, or 0 when
                    // there is no list.
                    if (couponProxy.getTempListCouponId() != null)
                        numCoupons = couponProxy.getTempListCouponId().size();
                    bundle.setNumCoupons(numCoupons);
                }
            }

            bundle.setTitle(bundleName);
            bundle.setSubtitle(bundleName);
            // Converts the mode-dependent flag into a public flag. A new bundle with the switch
            // checked has flag true and becomes false (private); an existing bundle passes its
            // public flag through unchanged.
            bundle.setIsPublic(bundle_ID == Const.OPEN_BUNDLE_BY_ID ? !switchbuttonState : switchbuttonState);

            saveOrUpdateBundle(bundle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy(
                "coupons.proxy");
        // putStringArrayList needs an ArrayList, so the proxy's list is copied into one. Nothing
        // is saved when the list is null.
        if (couponProxy.getTempListCouponId() != null) {
            // Convert to ArrayList, DON'T CAST! then save to Bundle
            ArrayList<String> values = new ArrayList<String>(couponProxy.getTempListCouponId());
            savedInstanceState.putStringArrayList(Const.BUNDLE_SAVE_LIST_ID, values);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        List<String> values = savedInstanceState.getStringArrayList(Const.BUNDLE_SAVE_LIST_ID);
        CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy(
                "coupons.proxy");
        // A list already in the proxy is kept over the saved copy. values is null when nothing was
        // saved, which leaves the proxy's list null.
        if (couponProxy.getTempListCouponId() == null)
            couponProxy.setTempListCouponId(values);
    }

    private void saveOrUpdateBundle(BundleVO theBundle) {
        UpdatesService updateService = UpdatesService.getSerivce();
        BundlesDao dao = new BundlesDao();

        if (bundle_ID == Const.OPEN_BUNDLE_BY_ID) {
            try {
                BundleVO finalBundle = theBundle;
                // The server receives the title and the public flag. closeActivity below runs as
                // soon as sendBundle returns or throws, whenever the listener is called; the
                // listener reads switchbuttonState and couponSave at the time it runs.
                BrireDorWebApiAccessor.sendBundle(finalBundle.getTitle(), !switchbuttonState,
                        new BrireDorResultListener<com.briredor.api.webmodels.Bundle>() {
                            @Override
                            public void onResult(com.briredor.api.webmodels.Bundle bundle) {
                                BundleVO bundleVO = BundleVO.create(bundle);
                                ProfileProxy proxy = (ProfileProxy) Model
                                        .instance().getProxy("profile.proxy");
                                // The bundle is marked as the user's own only when the server
                                // owner id equals the profile id.
                                if (proxy.getProfile().getId().intValue() == bundleVO.getOwnerId())
                                    bundleVO.setMyBundle(true);
                                Log.d(TAG, bundleVO.toString());
                                bundleVO.setNumCoupons(finalBundle.getNumCoupons());
                                bundleVO.setIsPublic(!switchbuttonState);
                                dao.saveOrUpdateBundle(bundleVO);
                                // snipCoupon must run before registerCoupon because it replaces
                                // the temporary GUID list with the single coupon's GUID. For
                                // example, list [a, b] with couponSave c registers only c.
                                if (couponSave != null) {
                                    snipCoupon(couponSave);
                                }
                                registerCoupon(bundleVO.getServerId());
                            }

                            @Override
                            public void onError(BrireDorWebException error) {
                                // On error the bundle is stored locally with status SAVED, and its
                                // local row id also serves as its server id, so coupons are
                                // registered against that id.
                                finalBundle.setStatus(BundleStatus.SAVED);
                                Long bundleId = dao.saveDataSafe(finalBundle);
                                finalBundle.setId(bundleId);
                                finalBundle.setServerId(bundleId.intValue());
                                dao.saveOrUpdateBundleById(finalBundle);
                                if (couponSave != null) {
                                    snipCoupon(couponSave);
                                }
                                registerCoupon(bundleId.intValue());
                            }
                        });
            } catch (BrireDorWebException e) {
                // Same local fallback as onError, here for a BrireDorWebException thrown by
                // sendBundle itself.
                theBundle.setStatus(BundleStatus.SAVED);
                Long bundleId = dao.saveDataSafe(theBundle);
                theBundle.setId(bundleId);
                theBundle.setServerId(bundleId.intValue());
                dao.saveOrUpdateBundleById(theBundle);
                if (couponSave != null) {
                    snipCoupon(couponSave);
                }
                registerCoupon(bundleId.intValue());
            }

            closeActivity();
        } else {
            BundlesProxy proxy = (BundlesProxy) Model.instance()
                    .getProxy("bundles.proxy");
            // The server id is read again from the stored bundle so that the updates below address
            // the server-side bundle.
            theBundle.setServerId(proxy.getBundle(bundle_ID).getServerId());

            dao.update(theBundle);

            updateService.sendUpdate(new BundleName(String.valueOf(theBundle.getServerId()),
                    theBundle.getTitle()));
            // For existing bundles switchbuttonState is already the public flag, so it is sent
            // unchanged.
            updateService.sendUpdate(new BundlePrivacy(String.valueOf(theBundle.getServerId()),
                    switchbuttonState));

            closeActivity();
        }
    }

    /**
     * Reads the temporary list when called, so after snipCoupon the list holds only that coupon's
     * GUID.
     */
    private void registerCoupon(int bundleId) {

        CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy(
                "coupons.proxy");

        Log.d(TAG, "list size to coupon register: " + couponProxy.getTempListCouponId());
        doRegisterCoupons(bundleId, couponProxy.getTempListCouponId());
    }

    /**
     * Register the coupons to the server bundle.
     *
     * @param theBundleServerId
     * @param list the GUIDs of the coupons to register
     */
    private void doRegisterCoupons(int theBundleServerId, List<String> list) {
        int size;
        List<String> listCouponGuids = list;

        // A null list registers nothing. Each GUID is registered locally and a CouponBundleMove is
        // sent through UpdatesService, so a repeated GUID is handled twice.
        if (listCouponGuids != null) {
            size = listCouponGuids.size();

            for (int i = 0; i < size; i++) {
                CouponsRegister.register(listCouponGuids.get(i), theBundleServerId);
                UpdatesService.getSerivce().sendUpdate(new CouponBundleMove(listCouponGuids.get(i),
                        String.valueOf(theBundleServerId)));
            }
        }
    }


    public void closeActivity() {
        Intent intent = new Intent();
        intent.putExtra("extra.bunle.id", bundle_ID);
        // Result code 105 follows a save. The id extra is the local id for an edit and -1 for a
        // new bundle.
        setResult(105, intent);
        finish();
    }

    private void snipCoupon(final CouponVO theCouponToSave) {
        final CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(
                "coupons.proxy");

        String couponGuid;
        long result = proxy.getCouponIdByGUID(theCouponToSave.getGuid());
        // -1 means no stored coupon has this GUID, so the coupon is saved on the UI thread.
        // runOnUiThread runs the save at once when already on that thread and posts it otherwise;
        // both branches use the same GUID.
        if (result == -1) {
            BundleSettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    proxy.saveCoupon(theCouponToSave);
                }
            });
            couponGuid = theCouponToSave.getGuid();
        } else {
            couponGuid = theCouponToSave.getGuid();
        }
        List<String> result2 = new ArrayList<String>();
        result2.add(couponGuid);
        CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy(
                "coupons.proxy");
        // The list is replaced rather than appended to, so registerCoupon then handles this coupon
        // alone.
        couponProxy.setTempListCouponId(result2);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonDelete) {
            deleteBundle();
        }
    }

    private void saveBundle() {
        EditText promo = (EditText) findViewById(R.id.editName);
        SystemUtils.hideKeyboard(promo);
        doSave();
    }

    private void deleteBundle() {
        BundlesProxy proxy = (BundlesProxy) Model.instance()
                .getProxy("bundles.proxy");

        BundleVO bundle = proxy.getBundle(bundle_ID);

        // For an unknown id, including -1 on the create screen, nothing happens and the screen
        // stays open.
        if (bundle != null) {
            // The server id is read before the local delete so the BundleDelete update can still
            // name the bundle.
            int bundleServerId = bundle.getServerId();

            proxy.deleteBundle(bundle_ID);
            Intent intent = new Intent();
            intent.putExtra("extra.bunle.id", bundle_ID);
            // Result code 104 reports a deletion, together with the local id.
            setResult(104, intent);

            UpdatesService updateService = UpdatesService.getSerivce();
            updateService.sendUpdate(new BundleDelete(String.valueOf(bundleServerId)));

            EditText promo = (EditText) findViewById(R.id.editName);
            SystemUtils.hideKeyboard(promo);
            finish();
        }
    }
}
