package com.briredor.model.bundles;

import com.briredor.enums.BundleStatus;
import com.briredor.model.CouponsRegister;
import com.briredor.model.ModelTestBase;
import com.briredor.model.database.BundlesDao;
import com.briredor.model.database.CouponsRegisterDao;
import com.briredor.model.coupons.CouponVO;
import com.ls.model.Model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BundlesTest extends ModelTestBase {

    private final BundlesDao dao = new BundlesDao();

    private static BundlesProxy bundles() {
        return (BundlesProxy) Model.instance().getProxy("bundles.proxy");
    }

    /** As BundleSettingsActivity stores a new bundle while the server can't be reached. */
    private BundleVO create(String theTitle) {
        BundleVO bundle = new BundleVO();
        bundle.setMyBundle(true);
        bundle.setTitle(theTitle);
        bundle.setSubtitle(theTitle);
        bundle.setIsPublic(true);
        bundle.setStatus(BundleStatus.SAVED);
        Long bundleId = dao.saveDataSafe(bundle);
        bundle.setId(bundleId);
        bundle.setServerId(bundleId.intValue());
        dao.saveOrUpdateBundleById(bundle);
        return bundle;
    }

    @Test
    public void bundleIsCreatedRenamedAndMadePrivate() {
        BundleVO created = create("Groceries");
        create("Apparel");

        BundleVO bundle = bundles().getBundle(created.getId());
        bundle.setTitle("Food");
        bundle.setSubtitle("Food");
        bundle.setIsPublic(false);
        bundle.setServerId(bundles().getBundle(created.getId()).getServerId());
        dao.update(bundle);

        BundleVO stored = bundles().getBundle(created.getId());
        assertEquals("Food", stored.getTitle());
        assertFalse(stored.getIsPublic());
        assertTrue(stored.isMyBundle());
        assertEquals(created.getId().intValue(), stored.getServerId());
        assertEquals(2, bundles().getBundlesCount());
        assertEquals(Arrays.asList("My Bundles (2)", "Apparel", "Food"), titles(bundles().getBundles()));
        // Both wait to be sent to the server
        assertEquals(2, dao.getNotSubmitBundle().size());
        bundles().updateNumFollowers(7, created.getServerId());
        assertEquals(7, bundles().getBundleByServerId(created.getServerId()).getNumFollowed());
    }

    @Test
    public void couponsAreAddedAndMovedBetweenBundles() {
        int food = create("Food").getServerId();
        int toys = create("Toys").getServerId();
        for (String guid : new String[]{"g1", "g2"}) {
            CouponVO coupon = coupon(guid, "Acme", nowSeconds(), 0);
            coupons().saveCoupon(coupon, null, null);
        }
        CouponsRegister.register("g1", food);
        CouponsRegister.registerBundle(food, Arrays.asList("g1", "g2"));
        assertEquals(2, new CouponsRegisterDao().getRegisters(food).size());

        // Move g1: registered in the new bundle, removed from the old one
        CouponsRegister.register("g1", toys);
        CouponsRegister.unregister("g1", food);

        assertEquals(Arrays.asList("g2"), guids(coupons().getCouponsByBundleServerID(food)));
        assertEquals(Arrays.asList("g1"), guids(coupons().getCouponsByBundleServerID(toys)));
    }

    @Test
    public void deletedBundleIsGoneWithItsRegisters() {
        BundleVO food = create("Food");
        BundleVO toys = create("Toys");
        CouponsRegister.register("g1", toys.getServerId());

        bundles().deleteBundle(food.getId());
        assertNull(bundles().getBundle(food.getId()));

        bundles().deleteBundleByServerId(toys.getServerId());
        assertTrue(bundles().getAllBundles().isEmpty());
        assertTrue(new CouponsRegisterDao().getRegisters(toys.getServerId()).isEmpty());
    }

    private static List<String> titles(List<BundleVO> theBundles) {
        List<String> result = new ArrayList<String>();
        for (BundleVO bundle : theBundles) {
            result.add(bundle.getTitle());
        }
        return result;
    }

    private static List<String> guids(List<CouponVO> theCoupons) {
        List<String> result = new ArrayList<String>();
        for (CouponVO coupon : theCoupons) {
            result.add(coupon.getGuid());
        }
        return result;
    }
}
