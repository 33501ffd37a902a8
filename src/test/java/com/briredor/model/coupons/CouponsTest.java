package com.briredor.model.coupons;

import android.graphics.Bitmap;

import com.briredor.analytics.persistance.model.GsonObject;
import com.briredor.enums.CouponFeaturedEnum;
import com.briredor.enums.CouponPhotoImageIndex;
import com.briredor.enums.CouponStatus;
import com.briredor.enums.SortTypeEnum;
import com.briredor.model.ModelTestBase;
import com.briredor.model.database.CouponDao;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.database.CouponNotificationDAO;
import com.briredor.model.store.StoreProxy;
import com.briredor.model.store.StoreVO;
import com.briredor.model.store.StoreDisplayable;
import com.briredor.updatednetwork.model.Coupon;
import com.briredor.utils.DateUtils;
import com.ls.model.Model;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CouponsTest extends ModelTestBase {

    private static final double DAY = 86400;

    @Test
    public void storedCouponComesBackWithItsImages() {
        Bitmap front = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap back = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        CouponVO staffPick = coupon("g1", "Acme", nowSeconds(), nowSeconds() + DAY);
        staffPick.setFeature_type(CouponFeaturedEnum.Const.STAFF_PICK);
        coupons().saveCoupon(staffPick, front, back);

        long id = coupons().getCouponIdByGUID("g1");
        CouponVO stored = coupons().getCouponByID(id).get(0);
        assertEquals("$1 off g1", stored.getFaceValue());
        assertEquals("Acme", stored.getStore());
        assertTrue(coupons().checkIsCouponSnipped("g1"));
        assertEquals(CouponFeaturedEnum.STAFF_PICK, stored.getCouponFeaturedState());

        CouponImageDao images = new CouponImageDao();
        List<CouponImageVO> photos = images.getCouponPhotos(id);
        assertEquals(2, photos.size());
        assertEquals(CouponPhotoImageIndex.FRONT.getKey(), photos.get(0).getCouponImageIndex());
        assertEquals(CouponPhotoImageIndex.BACK.getKey(), photos.get(1).getCouponImageIndex());
        assertTrue(photos.get(0).getImageByte().length > 0);
        assertEquals(2, images.getCouponPhotosCount(id));
        assertEquals(photos.get(0).getId(), images.getCouponPhotosId(id).get(0));
        assertTrue(images.getCouponBarcode(id).isEmpty());
    }

    @Test
    public void anExpiryBeforeTodayIsCountedInWholeDaysBack() {
        long noonYesterday = LocalDate.now().minusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        assertEquals("Expired  yesterday", DateUtils.expirationDate((double) noonYesterday).toString());
    }

    @Test
    public void aBannerCarouselCouponKeepsItsRedeemTime() {
        // the details screen builds a banner's coupon from the item's JSON
        Coupon banner = GsonObject.fromJson("{\"guid\":\"b1\",\"redeem_status\":1,\"redeemed_at\":1500000000}", Coupon.class);
        assertEquals(1500000000d, CouponVO.createCouponFromBannerCarousel(banner).getRedeemAt(), 0);
    }

    @Test
    public void couponListComesInEachSortOrder() {
        double now = nowSeconds();
        coupons().saveCoupon(coupon("g1", "Best", now - 3 * DAY, now + 9 * DAY), null, null);
        coupons().saveCoupon(coupon("g2", "Acme", now - 1 * DAY, now + 5 * DAY), null, null);
        coupons().saveCoupon(coupon("g3", null, now - 2 * DAY, now + 7 * DAY), null, null);
        coupons().saveCoupon(coupon("g4", "Acme", now - 4 * DAY, now + 1 * DAY), null, null);

        assertArrayEquals(new String[]{"g2", "g4", "g1", "g3"}, guids(coupons().getSortedCoupon(SortTypeEnum.NAME)));
        assertArrayEquals(new String[]{"g2", "g3", "g1", "g4"}, guids(coupons().getSortedCoupon(SortTypeEnum.DATE)));
        assertArrayEquals(new String[]{"g4", "g2", "g3", "g1"}, guids(coupons().getSortedCoupon(SortTypeEnum.EXPIRATION)));

        List<String> rows = new ArrayList<String>();
        for (CouponDisplayable row : coupons().getCouponsList(SortTypeEnum.NAME)) {
            rows.add(row.isCoupon() ? row.getGuid() : "[" + row.getTitle() + "]");
        }
        assertEquals("[[Acme], g2, g4, [Best], g1, [Unknown], g3]", rows.toString());
        // One header per day: four coupons added on four days
        assertEquals(8, coupons().getCouponsList(SortTypeEnum.DATE).size());
    }

    @Test
    public void expiringCouponsAreFoundAndExpiredOnesDeleted() {
        double now = nowSeconds();
        CouponDao dao = new CouponDao();
        coupons().saveCoupon(coupon("soon", "Acme", now, now + DAY), null, null);
        coupons().saveCoupon(coupon("later", "Acme", now, now + 10 * DAY), null, null);
        coupons().saveCoupon(coupon("gone", "Acme", now, now - 2 * DAY), null, null);
        CouponVO pending = coupon("pen", "Acme", now, now - 2 * DAY);
        pending.setIsProcessed(CouponStatus.SAVED.getKey());
        coupons().saveCoupon(pending, null, null);

        // Default reminder window: from today's midnight two days on
        List<CouponNotificationVO> expiring = new CouponNotificationDAO().getExpire(context);
        assertEquals(1, expiring.size());
        assertEquals("$1 off soon", expiring.get(0).getFaceValue());

        // As ExpiredCouponsDeleter does; coupons still in the holding pen are kept
        List<Long> expired = dao.getExpiredCouponsIds();
        assertEquals(1, expired.size());
        for (Long id : expired) {
            dao.deleteDataSafe(id);
        }
        assertEquals(-1, dao.getCouponID("gone"));
        assertEquals(3, dao.getAll().size());
    }

    @Test
    public void storesAreGroupedFromTheirCoupons() {
        StoreProxy stores = (StoreProxy) Model.instance().getProxy(StoreProxy.NAME);
        long acme = stores.saveStore(store("Acme"));
        long best = stores.saveStore(store("Best"));
        stores.saveStore(store("Zed"));
        for (String guid : new String[]{"a1", "a2"}) {
            CouponVO coupon = coupon(guid, "Acme", nowSeconds(), 0);
            coupon.setStoreId((int) acme);
            new CouponDao().saveCoupon(coupon);
        }
        CouponVO coupon = coupon("b1", "Best", nowSeconds(), 0);
        coupon.setStoreId((int) best);
        new CouponDao().saveCoupon(coupon);

        // Only stores with coupons are listed, each with its coupon count
        List<StoreVO> listed = stores.getAllStores();
        assertEquals(2, listed.size());
        assertEquals("Acme", listed.get(0).getName());
        assertEquals(2, listed.get(0).getFollowing());
        List<String> rows = new ArrayList<String>();
        for (StoreDisplayable row : stores.getAllDisplayable()) {
            rows.add(row.isStoren() ? row.getName() : "[" + row.getName() + "]");
        }
        assertEquals("[[A], Acme, [B], Best]", rows.toString());
        // A listed store is found by name instead of stored twice
        assertEquals(acme, stores.saveStore(store("Acme")));
        assertEquals(2, coupons().getCouponByStoreId(acme).size());
    }

    @Test
    public void nothingIsSavedWhenStorageIsLow() {
        setFreeBlocks(256);
        assertEquals(-1, new CouponDao().saveCoupon(coupon("g1", "Acme", nowSeconds(), 0)));
        assertTrue(coupons().getAllCoupons().isEmpty());
    }

    private static StoreVO store(String theName) {
        StoreVO store = new StoreVO();
        store.setName(theName);
        return store;
    }

    private static String[] guids(List<CouponVO> theCoupons) {
        String[] result = new String[theCoupons.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = theCoupons.get(i).getGuid();
        }
        return result;
    }
}
