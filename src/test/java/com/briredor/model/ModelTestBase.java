package com.briredor.model;

import android.content.Context;
import android.os.Environment;

import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.contacts.ContactsProxy;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.CouponsDB;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.model.store.StoreProxy;
import com.ls.database.DBInfo;
import com.ls.database.DBInfoFactory;
import com.ls.database.LAPIDBRegister;
import com.ls.model.Model;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Registers the model proxies and coupons.db with the calls BrireDorApp.initModel makes, on a
 * fresh database per test, with 200 MB of free storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ModelTestBase {

    protected Context context;

    @Before
    public void registerModel() {
        context = RuntimeEnvironment.getApplication();
        setFreeBlocks(50000);
        Model.instance().registerProxy(new CouponsProxy());
        Model.instance().registerProxy(new BundlesProxy());
        Model.instance().registerProxy(new StoreProxy());
        Model.instance().registerProxy(new ProfileProxy());
        Model.instance().registerProxy(new ContactsProxy());
        DBInfo couponDBInfo = DBInfoFactory.create(context, CouponsDB.getQueryIdlist(), 8, "coupons.db");
        LAPIDBRegister.getInstance().register(context, couponDBInfo);
    }

    /** Blocks of 4 KB free on the data partition, as AvailableSpaceHandler reads them. */
    protected static void setFreeBlocks(int theBlocks) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, theBlocks, theBlocks);
    }

    protected static CouponsProxy coupons() {
        return (CouponsProxy) Model.instance().getProxy("coupons.proxy");
    }

    /** A user-snipped coupon; dates in Unix seconds. Type 2 saves no barcode image. */
    protected static CouponVO coupon(String theGuid, String theStore, double theCreatedAt, double theExpiresAt) {
        CouponVO coupon = new CouponVO();
        coupon.setGuid(theGuid);
        coupon.setStore(theStore);
        coupon.setFaceValue("$1 off " + theGuid);
        coupon.setCouponType(2);
        coupon.setCreatedAt(theCreatedAt);
        coupon.setExpirationDateDouble(theExpiresAt);
        return coupon;
    }

    protected static double nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
