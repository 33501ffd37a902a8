/*
 * Maintains links between coupon GUIDs and bundle ids through CouponsRegisterDao, inserting only
 * pairs the DAO does not already contain. Each method creates a fresh DAO and runs synchronously.
 * The batch methods check each pair one by one and save the new ones in a single transactional
 * call. Removal can target one pair, a whole coupon, a whole bundle or everything.
 */
package com.briredor.model;

import com.briredor.model.database.CouponsRegisterDao;

import java.util.ArrayList;
import java.util.List;

public class CouponsRegister {

    /**
     * A pair already present is skipped, so repeated calls add no duplicate rows.
     */
    public static void register(String theCouponGuid, int theBundleId) {

        CouponsRegisterDao dao = new CouponsRegisterDao();
        boolean contains = dao.contains(theCouponGuid, theBundleId);
        CouponsRegisterVO vo = CouponsRegisterVO.create(theCouponGuid, theBundleId);

        if (!contains) {
            List<CouponsRegisterVO> list = new ArrayList<CouponsRegisterVO>();
            list.add(vo);
            dao.saveDataSafe(list);
        }
    }

    /**
     * Example: bundles [1, 2, 2] with only 1 stored yields two pending entries for 2, because
     * contains checks the database, not the pending list. An empty list still reaches
     * saveDataSafeWithTransaction with no rows.
     */
    public static void registerCoupon(String theCouponGuid, List<Integer> theBundleeList) {

        CouponsRegisterDao dao = new CouponsRegisterDao();
        List<CouponsRegisterVO> list = new ArrayList<CouponsRegisterVO>();
        int size = theBundleeList.size();
        for (int i = 0; i < size; i++) {
            int bundleId = theBundleeList.get(i);
            boolean contains = dao.contains(theCouponGuid, bundleId);
            if (!contains) {
                CouponsRegisterVO vo = CouponsRegisterVO.create(theCouponGuid, bundleId);
                list.add(vo);
            }
        }
        dao.saveDataSafeWithTransaction(list);
    }

    /**
     * Mirrors registerCoupon with the bundle fixed; duplicate GUIDs in the input are likewise not
     * filtered against each other.
     */
    public static void registerBundle(int theBundleId, List<String> theCouponGuids) {

        CouponsRegisterDao dao = new CouponsRegisterDao();
        List<CouponsRegisterVO> list = new ArrayList<CouponsRegisterVO>();
        int size = theCouponGuids.size();
        for (int i = 0; i < size; i++) {
            String couponGuid = theCouponGuids.get(i);
            boolean contains = dao.contains(couponGuid, theBundleId);
            if (!contains) {
                CouponsRegisterVO vo = CouponsRegisterVO.create(couponGuid, theBundleId);
                list.add(vo);
            }
        }
        dao.saveDataSafeWithTransaction(list);
    }

    public static void unregister(String theCouponGuid, int theBundleId) {
        CouponsRegisterVO vo = CouponsRegisterVO.create(theCouponGuid, theBundleId);
        CouponsRegisterDao dao = new CouponsRegisterDao();
        dao.deleteDataSafe(vo);
    }

    public static void unregisterCoupon(String theCouponGuid) {
        CouponsRegisterDao dao = new CouponsRegisterDao();
        dao.deleteDataByCouponGuidSafe(theCouponGuid);
    }

    /**
     * Removes all pairs for a bundle id, not for a coupon.
     */
    public static void unregisterCoupon(int theBundleId) {
        CouponsRegisterDao dao = new CouponsRegisterDao();
        dao.deleteDataByBundleIdSafe(theBundleId);
    }

    public static void unregisterAll() {
        CouponsRegisterDao dao = new CouponsRegisterDao();
        dao.deleteAllSafe();
    }
}
