/*
 * Shows a coupon's redemption screen: it reads the coupon id from the launching intent, or looks
 * it up by GUID, loads the stored barcode and photo images, and builds a paged view of up to three
 * pages (void notice or barcode, promo code, photos) with matching tab highlights. When no images
 * are stored yet it shows a loading dialog and relies on the app-wide observable, whose update at
 * value 100 reruns the same setup on the UI thread. The static Const.FLIPPER_PROMO_CODE index ties
 * the page order chosen in initValue to the tab click and page-change handlers. onDestroy stops
 * barcode beaming, recycles the decoded bitmaps and unregisters the observer.
 */
package com.briredor.snipsnapapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.adapters.RedeemAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.BeamAdapter;
import com.briredor.model.coupons.CouponImageVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.CouponImageDao;
import com.briredor.utils.ControversialApi;
import com.briredor.utils.ImageUtils;
import com.briredor.utils.Log;
import com.briredor.view.TouchImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RedeemActivity extends BaseActivity implements Observer
{
    private static final String TAG = RedeemActivity.class.getName();

    /**
     * Beams the coupon's barcode while the screen is shown; each call to initBeamAdapter stops the
     * old one before replacing it.
     */
    private BeamAdapter beamAdapter;
    /**
     * Decoded images are kept so onDestroy can recycle them; each stays null when its image is
     * missing or decoding ran out of memory.
     */
    private Bitmap photoBack;
    private Bitmap photoFront;
    private Bitmap barcode;
    /**
     * Coupon id from the intent, or from the GUID lookup when a GUID is present; close returns it
     * to the caller.
     */
    private long objId;
    /**
     * Screen width in pixels, set in onCreate before any decoding and used as both target
     * dimensions.
     */
    private int imageSize;
    /**
     * Created only when no images are stored at load time; otherwise stays null.
     */
    private ProgressDialog dialog;

    /**
     * Shared by the three tab buttons and the Done button. It first clears all three selector
     * highlights, then moves the pager to the index held in Const and highlights only the tapped
     * tab.
     */
    private final View.OnClickListener event = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewPager tabFlipper = (ViewPager) findViewById(R.id.viewFlipper);
            View tabSelectorBarcode = findViewById(R.id.imageView1);
            tabSelectorBarcode.setBackgroundResource(android.R.color.white);
            View tabSelectorPromoCode = findViewById(R.id.ImageView01);
            tabSelectorPromoCode.setBackgroundResource(android.R.color.white);
            View tabSelectorPhotos = findViewById(R.id.ImageView02);
            tabSelectorPhotos.setBackgroundResource(android.R.color.white);
            switch (v.getId()) {
                case R.id.layoutBarCodeB:
                    tabFlipper.setCurrentItem(Const.FLIPPER_BAR_CODE);
                    tabSelectorBarcode.setBackgroundResource(R.color.tab_green_color);
                    break;
                case R.id.layoutPromoCodeB:
                    tabFlipper.setCurrentItem(Const.FLIPPER_PROMO_CODE);
                    tabSelectorPromoCode.setBackgroundResource(R.color.tab_green_color);
                    break;
                case R.id.layoutPhotoB:
                    tabFlipper.setCurrentItem(Const.FLIPPER_PHOTO_CODE);
                    tabSelectorPhotos.setBackgroundResource(R.color.tab_green_color);
                    break;
                // Done finishes the screen with a result for the caller.
                case R.id.redeemDone:
                    close();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * May be called on whichever thread notifies the observable, so the dialog and view work is
     * posted to the UI thread, and any value other than 100 is ignored. Rerunning initThumb
     * rebuilds the pages from the images stored by then.
     */
    @Override
    public void update(Observable observable, Object data) {
        BrireDorObservable obsevable = ((BrireDorApp) getApplication()).getBrireDorObservable();
        if (obsevable.getValue() == 100) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The dialog is null when images were already present at first load;
                    // dismissing is skipped once the activity is finishing.
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                    initThumb();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it during its own setup.
        setShouldMenuDrawerBeAdded(false);
        super.onCreate(savedInstanceState);

        BrireDorUsersStateUtils.addScreenViewed("Redeem");

        setActionbarTitle(getString(R.string.redeem));
        DisplayMetrics dMetrics = getResources().getDisplayMetrics();
        // Must be set before initThumb, which decodes images at this size.
        imageSize = dMetrics.widthPixels;

        setFullBrightness();

        initThumb();

        initTabEvent();

        // Registered after the first load attempt, so a later update to 100 triggers a reload.
        initObserver();

    }

    @Override
    public int getContentView() {
        return R.layout.redeem_view;
    }

    private void initObserver() {
        BrireDorObservable obsevable = ((BrireDorApp) getApplication()).getBrireDorObservable();
        obsevable.addObserver(this);
    }

    /**
     * Overrides this window's brightness with 1.0, the top of its 0 to 1 range; it applies only
     * while this window is shown.
     */
    private void setFullBrightness() {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.screenBrightness = 1.0f;
        w.setAttributes(lp);
    }

    /**
     * Resolves the coupon id, with a GUID taking precedence over the raw id. It then shows the
     * loading dialog when neither barcode nor photo images exist, or else builds the pages. With
     * no extras at all nothing is shown.
     */
    private void initThumb() {
        Intent myIntent = getIntent();
        Bundle bundle = myIntent.getExtras();

        if (bundle != null) {
            objId = bundle.getLong(Const.COUPON_ID);
            String couponGuid = bundle.getString(Const.COUPON_GUID);
            CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
            if (couponGuid != null) {
                objId = proxy.getCouponIdByGUID(couponGuid);
            }

            List<CouponImageVO> listBarcode = new CouponImageDao().getCouponBarcode(objId);

            List<CouponImageVO> listPhoto = new CouponImageDao().getCouponPhotos(objId);

            // Both lists empty means the images are not stored yet; the dialog stays until the
            // observable reaches 100.
            if (listPhoto.isEmpty() && listBarcode.isEmpty()) {
                initLoadingDialog();
            } else {
                initValue(proxy, listBarcode, listPhoto, objId);
            }
        }
    }

    private void initLoadingDialog() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(true);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Builds the pages in a fixed way: the photo page is always added first, then a void or
     * barcode page is inserted in front of it, then a promo page is inserted at 0 or 1. For
     * example, a coupon with barcode images, a promo code and photos ends as [barcode, promo,
     * photos]; one with only a promo code and photos ends as [promo, photos].
     */
    private void initValue(CouponsProxy proxy, List<CouponImageVO> listBarcode, List<CouponImageVO> listPhoto, long objId) {
        ViewPager tabFlipper = (ViewPager) findViewById(R.id.viewFlipper);

        List<CouponVO> coupon = proxy.getCouponByID(objId);

        // Stays true only if none of the void, barcode or promo pages is added; the photo tab is
        // then relabelled as the redeem tab.
        boolean isRedeemCoupon = true;

        LayoutInflater inflater = getLayoutInflater();
        View itemPhotos = inflater.inflate(R.layout.view_promo_photo, null, false);
		
		/* Photos Layout */

        if (listPhoto != null && listPhoto.size() > 0) {

            photoFront = initBitMap(listPhoto.get(0),
                    Const.BITMAP_PHOTOTEMP_FILE_NAME, R.id.layoutPhotoB);

			/* Photos Item */
            TouchImageView imagePhotoFront = (TouchImageView) itemPhotos.findViewById(R.id.touchImageViewFront);

            imagePhotoFront.setImageBitmap(photoFront);
            // Type 2 is treated as void here: the photo is drawn at alpha 127 of 255, about half
            // opacity, and the overlay is shown.
            boolean isVoid = (coupon.get(0).getCouponType() == 2);
            ControversialApi.setAlpha(imagePhotoFront, isVoid ? 127 : 255);
            ImageView imagePhotoFrontOverlay = (ImageView) itemPhotos.findViewById(R.id.touchImageViewFrontOverlay);
            imagePhotoFrontOverlay.setVisibility(isVoid ? View.VISIBLE : View.GONE);

            findViewById(R.id.layoutPhotoB).setVisibility(View.VISIBLE);
        }
        // A second photo becomes the back image and enables the front/back switch.
        if (listPhoto != null && listPhoto.size() > 1) {
            initBackPhoto(itemPhotos, listPhoto.get(1), coupon.get(0).getCouponType());
        }
        List<View> views = new ArrayList<View>();
        views.add(itemPhotos);

        CouponVO couponObj = null;

		/* Voided coupon, cant redeem */
        TextView title;
        TextView about;
        // The assignment inside this condition sets couponObj whenever the list is non-empty, so
        // the barcode and promo branches below can use it.
        if (!coupon.isEmpty() && ((couponObj = coupon.get(0))).getCouponType() == 2) {
            View itemBarCode = inflater.inflate(R.layout.view_layout_bar_code_default, null, false);
            isRedeemCoupon = false;
            View view = findViewById(R.id.layoutBarCodeB);
            view.setVisibility(View.VISIBLE);

            /* Title */
            title = (TextView) itemBarCode
                    .findViewById(R.id.textViewBarCodeTitle);
            title.setText(couponObj.getFaceValue());
            /* Description */
            about = (TextView) itemBarCode
                    .findViewById(R.id.textViewBarCodeDecription);
            if (couponObj.getStore() != null) {
                about.setText(couponObj.getStore());
            } else {
                about.setText(couponObj.getProduct());
            }
            views.add(0, itemBarCode);
        }
		/* Barcode Layout */
        else if (coupon != null && !coupon.isEmpty() && listBarcode != null && !listBarcode.isEmpty()) {
            CouponVO couponVo = coupon.get(0);
            initBeamAdapter(couponVo.getBarcode(), couponVo.getBarcodeType());

            View itemBarCode = inflater.inflate(R.layout.view_layout_bar_code, null, false);
            isRedeemCoupon = false;
            /* Bar Code Item */
            barcode = initBitMap(listBarcode.get(0),
                    Const.BITMAP_BARCODE_TEMP_FILE_NAME, R.id.layoutBarCodeB);
            ImageView imageBarcode = (ImageView) itemBarCode.findViewById(R.id.imageView2);
            imageBarcode.setImageBitmap(barcode);
            TextView code = (TextView) itemBarCode.findViewById(R.id.textViewCode);
            // couponObj was set by the void check above and is the same element as couponVo.
            code.setText(couponObj.getBarcode());

            /* Title */
            title = (TextView) itemBarCode
                    .findViewById(R.id.textViewBarCodeTitle);
            title.setText(couponObj.getFaceValue());
            /* Description */
            about = (TextView) itemBarCode
                    .findViewById(R.id.textViewBarCodeDecription);
            if (couponObj.getStore() != null) {
                about.setText(couponObj.getStore());
            } else {
                String product = couponObj.getProduct();
                // Unlike the other branches, a null product becomes empty text here.
                product = (product == null) ? "" : product;
                about.setText(product);
            }
            views.add(0, itemBarCode);
        }

		/* PromoCode Layout */
        if (coupon != null && !coupon.isEmpty()
                && (couponObj = coupon.get(0)).getPromoCode() != null) {
            isRedeemCoupon = false;

            findViewById(R.id.layoutPromoCodeB).setVisibility(View.VISIBLE);

            View itemPromoCode = inflater.inflate(R.layout.view_promo_code, null, false);
            /* PromoCode */
            TextView promoCode = (TextView) itemPromoCode.findViewById(R.id.textViewPromoCode);
            promoCode.setText(couponObj.getPromoCode());
            /* Title */
            title = (TextView) itemPromoCode.findViewById(R.id.textViewPromo);
            title.setText(couponObj.getFaceValue());

            /* Description */
            about = (TextView) itemPromoCode.findViewById(R.id.textViewPromoDescription);
            if (couponObj.getStore() != null) {
                about.setText(couponObj.getStore());
            } else {
                about.setText(couponObj.getProduct());
            }
            // With no barcode images and a non-void coupon, the promo page goes first: the static
            // index becomes 0 and its tab is highlighted at once. Otherwise the promo page follows
            // the barcode or void page at index 1. The field is static, so its value carries over
            // to later screens and is left unchanged when the coupon has no promo code.
            if (listBarcode.isEmpty() && couponObj.getCouponType() != 2) {
                View tabSelector = findViewById(R.id.ImageView01);
                tabSelector.setBackgroundResource(R.color.tab_green_color);

                View viewSeperator = findViewById(R.id.view1);
                viewSeperator.setVisibility(View.INVISIBLE);

                Const.FLIPPER_PROMO_CODE = 0;

                views.add(0, itemPromoCode);
            } else {
                Const.FLIPPER_PROMO_CODE = 1;
                views.add(1, itemPromoCode);
            }
        }

        if (isRedeemCoupon) {
            initReedemTitle();
        }

        RedeemAdapter adapter = new RedeemAdapter(views);
        tabFlipper.setAdapter(adapter);

        // Recomputes the highlight from the page position, because tab positions depend on which
        // pages exist. With the promo page at 0, position 0 lights both the barcode and promo
        // selectors and position 1 lights photos. With index 1 and two pages, 0 is barcode and 1
        // is photos; with three pages, 0, 1 and 2 map to barcode, promo and photos.
        tabFlipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageSelected(int thePosition) {
                View tabSelectorBarcode = findViewById(R.id.imageView1);
                tabSelectorBarcode.setBackgroundResource(android.R.color.white);
                View tabSelectorPromoCode = findViewById(R.id.ImageView01);
                tabSelectorPromoCode.setBackgroundResource(android.R.color.white);
                View tabSelectorPhotos = findViewById(R.id.ImageView02);
                tabSelectorPhotos.setBackgroundResource(android.R.color.white);
                Log.d(TAG, "Page selected: " + thePosition);
                if (Const.FLIPPER_PROMO_CODE == 0) {
                    if (thePosition == 0) {
                        tabSelectorBarcode
                                .setBackgroundResource(R.color.tab_green_color);
                        tabSelectorPromoCode
                                .setBackgroundResource(R.color.tab_green_color);
                    } else if (thePosition == 1) {
                        tabSelectorPhotos
                                .setBackgroundResource(R.color.tab_green_color);
                    }
                } else if (Const.FLIPPER_PROMO_CODE == 1) {
                    if (views.size() == 2) {
                        if (thePosition == 0) {
                            tabSelectorBarcode
                                    .setBackgroundResource(R.color.tab_green_color);
                        } else if (thePosition == 1) {
                            tabSelectorPhotos
                                    .setBackgroundResource(R.color.tab_green_color);
                        }
                    } else {
                        if (thePosition == 0) {
                            tabSelectorBarcode
                                    .setBackgroundResource(R.color.tab_green_color);
                        } else if (thePosition == 1) {
                            tabSelectorPromoCode
                                    .setBackgroundResource(R.color.tab_green_color);
                        } else if (thePosition == 2) {
                            tabSelectorPhotos
                                    .setBackgroundResource(R.color.tab_green_color);
                        }
                    }
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // Moving to page 1 and back makes the pager report a change to page 0, so onPageSelected
        // sets the first highlight; a pager already on page 0 would not call it. With a single
        // page this is skipped.
        if (tabFlipper.getAdapter().getCount() > 1) {
            tabFlipper.setCurrentItem(1);
            tabFlipper.setCurrentItem(0);
        }
    }

    /**
     * Used when only the photo page exists: the photo tab's label reads Redeem Coupon, and its
     * selector and separator are hidden.
     */
    private void initReedemTitle() {
        TextView button = (TextView) findViewById(R.id.buttonPhoto);

        button.setText("Redeem Coupon");

        View imageView = findViewById(R.id.ImageView02);
        imageView.setVisibility(View.INVISIBLE);

        View viewSeperator = findViewById(R.id.view2);
        viewSeperator.setVisibility(View.INVISIBLE);
    }

    /**
     * Decodes the second photo into photoBack with the same void dimming as the front, and wires
     * the switch to flip the ImageSwitcher between the two. The switch is made visible only here,
     * so it appears only when there are two photos.
     */
    private void initBackPhoto(View itemPhotos, CouponImageVO theIgameVO, int theCouponType) {

        photoBack = initBitMap(theIgameVO, Const.BITMAP_PHOTOTEMP_BACK_FILE_NAME, R.id.layoutPhotoB);

        TouchImageView imagePhotoBack = (TouchImageView) itemPhotos.findViewById(R.id.touchImageViewBack);
        imagePhotoBack.setImageBitmap(photoBack);
        boolean isVoid = (theCouponType == 2);
        ControversialApi.setAlpha(imagePhotoBack, isVoid ? 127 : 255);
        ImageView imagePhotoBackOverlay = (ImageView) itemPhotos.findViewById(R.id.touchImageViewBackOverlay);
        imagePhotoBackOverlay.setVisibility(isVoid ? View.VISIBLE : View.GONE);

        CompoundButton switchPhotoButton = (CompoundButton) itemPhotos.findViewById(R.id.button1);
        switchPhotoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ImageSwitcher image = (ImageSwitcher) findViewById(R.id.imageSwitcher1);
                // child 1 is the back photo, child 0 the front one
                image.setDisplayedChild((isChecked) ? 1 : 0);

            }
        });

        switchPhotoButton.setVisibility(View.VISIBLE);

    }

    /**
     * Decodes the stored bytes and makes the given tab layout visible. Null or empty bytes leave
     * the tab unchanged and return null. An OutOfMemoryError is logged and reported to Crashlytics
     * and also returns null, so the page shows no image instead of crashing.
     */
    private Bitmap initBitMap(CouponImageVO theIgameVO, String theTempName, int theLayourId) {
        byte[] data = theIgameVO.getImageByte();
        Bitmap bmp = null;
        if (data != null && data.length != 0) {
            try {
                bmp = decodeStoreThumbnail(data);
                findViewById(theLayourId).setVisibility(View.VISIBLE);
            } catch (OutOfMemoryError e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Can't decode stored bitmap out of memory");
            }

        }
        return bmp;
    }

    /**
     * Asks ImageUtils for a bitmap with the screen width as both requested dimensions; empty input
     * returns null.
     */
    private Bitmap decodeStoreThumbnail(byte[] theThubmailList) {
        Bitmap result = null;
        if (theThubmailList != null && theThubmailList.length != 0) {
            return ImageUtils.decodeBitmapFromByte(theThubmailList, imageSize, imageSize);
        }
        return result;
    }

    /**
     * All four views share one listener, which tells them apart by view id.
     */
    private void initTabEvent() {
        View barCode = findViewById(R.id.layoutBarCodeB);
        barCode.setOnClickListener(event);
        View promoCode = findViewById(R.id.layoutPromoCodeB);
        promoCode.setOnClickListener(event);
        View Photo = findViewById(R.id.layoutPhotoB);
        Photo.setOnClickListener(event);
        Button done = (Button) findViewById(R.id.redeemDone);
        done.setOnClickListener(event);
    }

    /**
     * Stops any earlier beam first, because initValue can run again after an observable update. A
     * failure in init or start is logged and reported, and the screen carries on without beaming.
     */
    private void initBeamAdapter(String barcode, String barcodeType) {
        stopBeaming();
        beamAdapter = new BeamAdapter(this);
        try {
            beamAdapter.init(barcode, barcodeType);
            beamAdapter.start();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't beam barcode " + barcodeType);
        }
    }

    private void stopBeaming() {
        if (beamAdapter != null) {
            beamAdapter.stop();
        }
    }

    /**
     * Releases what this screen holds: beaming stops, the dialog closes, the three bitmaps are
     * recycled, and the observer is removed so the app-wide observable no longer calls update on
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        stopBeaming();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (photoBack != null) {
            photoBack.recycle();
        }
        if (photoFront != null) {
            photoFront.recycle();
        }

        if (barcode != null) {
            barcode.recycle();
        }

        BrireDorObservable obsevable = ((BrireDorApp) getApplication()).getBrireDorObservable();
        obsevable.deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Returns result code 100 to the caller with button state 2 and the resolved coupon id, then
     * finishes.
     */
    private void close() {
        Intent intent = new Intent();
        intent.putExtra("coupon_snip_button_state", 2);
        intent.putExtra("coupon_id", objId);
        setResult(100, intent);
        finish();
    }

    /**
     * Holds the intent extra keys, temp file names and page indices. The three FLIPPER fields are
     * mutable statics shared by every instance, and initValue rewrites FLIPPER_PROMO_CODE.
     */
    public static class Const {
        public static final String COUPON_ID = "coupon_id";
        public static final String COUPON_GUID = "coupon_guid";
        public static final String ENCODING = "utf-8";
        public static final String MIME_TIME = "text/html";
        public static final String BITMAP_BARCODE_TEMP_FILE_NAME = "barCode.jpg";
        public static final String BITMAP_PROMOCODE_TEMP_FILE_NAME = "promoCode.jpg";
        public static final String BITMAP_PHOTOTEMP_FILE_NAME = "photo.jpg";

        public static final String BITMAP_PHOTOTEMP_BACK_FILE_NAME = "photoBack.jpg";

        public static final int COUPON_STATE_DEFAULT = -1;

        public static int FLIPPER_BAR_CODE = 0;
        public static int FLIPPER_PROMO_CODE = 1;
        public static int FLIPPER_PHOTO_CODE = 2;
    }
}
