package com.briredor.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brabera.util.BrabeRaImplWrapper;
import com.briredor.enums.CouponImagesEnum;
import com.briredor.enums.ImageType;
import com.briredor.model.ModelTestBase;
import com.briredor.model.coupons.CouponImageVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.database.CouponImageDao;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.RedeemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * RedeemActivity's tabs. Beaming runs through BeamAdapter and BarBeamWrapper's own error path
 * (no emulator nodes here); only the root chmod of BrabeRaImplWrapper is shadowed so no su runs.
 */
@Config(shadows = RedeemJobsTest.NoRootChmod.class, instrumentedPackages = "com.brabera.util")
public class RedeemJobsTest extends ModelTestBase {

    @Implements(BrabeRaImplWrapper.class)
    public static class NoRootChmod {
        static int calls;

        @Implementation
        public static void enableWrapperImpl() {
            calls++;
        }
    }

    @Test
    public void barcodeCouponShowsItsCodeAndStartsBeaming() {
        CouponVO coupon = coupon("g-bar", "FreshMart", nowSeconds(), nowSeconds() + 86400);
        coupon.setCouponType(1);
        coupon.setBarcode("012345678905");
        coupon.setBarcodeType("CODE128");
        coupon.setPromoCode("SAVE5");
        long id = coupons().saveCoupon(coupon);
        saveImage(id, CouponImagesEnum.BAR_CODE);
        NoRootChmod.calls = 0;

        RedeemActivity redeem = open(id);

        ViewPager pager = (ViewPager) redeem.findViewById(R.id.viewFlipper);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("012345678905", ((TextView) pager.findViewById(R.id.textViewCode)).getText().toString());
        assertEquals("SAVE5", ((TextView) pager.findViewById(R.id.textViewPromoCode)).getText().toString());
        assertEquals(1, NoRootChmod.calls);
    }

    @Test
    public void couponWithoutBarcodeOrPhotosOnlyRedeems() {
        CouponVO coupon = coupon("g-plain", "FreshMart", nowSeconds(), nowSeconds() + 86400);
        coupon.setCouponType(1);
        long id = coupons().saveCoupon(coupon);
        saveImage(id, CouponImagesEnum.PHOTO);
        NoRootChmod.calls = 0;

        RedeemActivity redeem = open(id);

        assertEquals("Redeem Coupon", ((TextView) redeem.findViewById(R.id.buttonPhoto)).getText().toString());
        assertEquals(View.INVISIBLE, redeem.findViewById(R.id.ImageView02).getVisibility());
        assertEquals(0, NoRootChmod.calls);
    }

    private RedeemActivity open(long id) {
        Intent intent = new Intent(context, RedeemActivity.class).putExtra(RedeemActivity.Const.COUPON_ID, id);
        return Robolectric.buildActivity(RedeemActivity.class, intent).setup().get();
    }

    private static void saveImage(long couponId, CouponImagesEnum role) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        CouponImageVO image = new CouponImageVO();
        image.setImageParrendId(couponId);
        image.setImageType(ImageType.COUPON.getKey());
        image.setImageCouponType(role.getKey());
        image.setCouponImageIndex(0);
        image.setImageByte(png.toByteArray());
        new CouponImageDao().save(image);
    }
}
