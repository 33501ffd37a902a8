/*
 * Builds a vertical list of featured coupon rows inside a LinearLayout, each showing the coupon's
 * text, a thumbnail and a snip toggle. setCouponsList clears the layout and routes to a one-row
 * layout or a top/middle/bottom styled list. initContent fills each row, picks the thumbnail
 * source and wires the snip button, which saves the coupon through the coupons proxy and posts an
 * update. Tapping a row hands the whole list to the coupons proxy and opens the details activity
 * at that row's position. setImageLoader must be called before setCouponsList, or no thumbnails
 * are requested.
 */
package com.briredor.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ls.model.Model;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponSnipBundles;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.CouponDetailsActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.Log;
import com.briredor.utils.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFeatuedCouponView extends LinearLayout {
    private static final String TAG = DiscoverFeatuedCouponView.class.getSimpleName();

    /**
     * Square edge in pixels for every thumbnail request, a quarter of the screen width; for
     * example 1080 px wide gives 270 x 270.
     */
    private int widthOfSnippedCoupon;
    private LayoutInflater inflater;
    private ImagesLoader imageLoader;

    public DiscoverFeatuedCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        inflater = LayoutInflater.from(context);
        DisplayMetrics dMetrics = getResources().getDisplayMetrics();
        widthOfSnippedCoupon = dMetrics.widthPixels / 4;
    }

    /**
     * initilize the view by list of coupons
     */
    public void setCouponsList(List<CouponVO> theCoupons) {
        // A null or empty list returns before removeAllViews, so any rows already shown stay in
        // place.
        if (theCoupons == null || theCoupons.isEmpty())
            return;

        // Clearing first means repeated calls replace the rows instead of appending to them.
        removeAllViews();
        initView(theCoupons);
    }

    /**
     * initialize view by getting the coupon list
     * if the coupon list contains only one coupon , we have to initialize the only single view
     * else we have to initialize the view for list
     */
    private void initView(List<CouponVO> theCoupons) {
        Log.d(TAG, "the coupon list size: " + theCoupons.size());
        // A single coupon gets a fully rounded background and no separator, so it is built
        // separately from the multi-row styling.
        if (theCoupons.size() == 1) {
            addSingleCouponItem(theCoupons.get(0));
        } else {
            addCouponList(theCoupons);
        }
    }

    /**
     * this is the method to get the list of coupons and add a view for each of them
     */
    private void addCouponList(List<CouponVO> theCouponList) {
        // Only reached with two or more coupons, so the first and last indexes always differ. For
        // three coupons: index 0 gets the top background, 1 the middle, 2 the bottom one without a
        // separator.
        int size = theCouponList.size();
        for (int index = 0; index < size; index++) {
            CouponVO couponItem = theCouponList.get(index);
            // Each listener captures the full list and its own index, so the details screen
            // receives every coupon, not just the tapped one.
            View.OnClickListener event = initEventToOpenCoupondetails(theCouponList, index);
            if (index == 0) {
                /** first item */
                addCouponItem(couponItem, R.drawable.selector_bg_list_top, event, true);
            } else if (index == size - 1) {
                /** last item */
                addCouponItem(couponItem, R.drawable.selector_bg_list_btm, event, false);
            } else {
                addCouponItem(couponItem, R.drawable.selector_bg_list_mid, event, true);
            }
        }
    }

    /**
     * Builds one listener per row, binding the list and that row's position for openCouponDetails.
     */
    private View.OnClickListener initEventToOpenCoupondetails(final List<CouponVO> theList, final int thePosition) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCouponDetails(theList, thePosition);
            }
        };
    }

    private void addCouponItem(final CouponVO theCouponVO, int theBackgroundRes, OnClickListener theOnClick, boolean showBottomSeperator) {
        final View itemView = inflater.inflate(R.layout.discover_featured_coupon_item, null, true);
        // The tag holds the coupon GUID, so the row can be found again by coupon identity.
        itemView.setTag(theCouponVO.getGuid());
        itemView.findViewById(R.id.discover_featured_coupon_root).setBackgroundResource(theBackgroundRes);
        itemView.setOnClickListener(theOnClick);
        // Only the last row hides its separator, so no line is drawn below the bottom of the list.
        if (!showBottomSeperator)
            itemView.findViewById(R.id.seperator).setVisibility(View.GONE);
        // initContent also attaches the row to this layout, so rows appear in the order they are
        // added.
        initContent(itemView, theCouponVO);
    }

    private void addSingleCouponItem(final CouponVO theCoupon) {
        final View itemView = inflater.inflate(R.layout.discover_featured_coupon_item, null, false);
        itemView.findViewById(R.id.discover_featured_coupon_root).setBackgroundResource(R.drawable.selector_bg_list_full);
        itemView.findViewById(R.id.seperator).setVisibility(View.GONE);
        initContent(itemView, theCoupon);
        // The lone coupon is wrapped in a one-element list at position 0, so openCouponDetails
        // gets the same list-plus-index input as in the multi-row case.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CouponVO> list = new ArrayList<CouponVO>();
                list.add(theCoupon);
                openCouponDetails(list, 0);
            }
        });
    }

    /**
     * this is the method to initialize and set the content of view to the views
     */
    private void initContent(View theView, final CouponVO theCoupon) {
        TextView title = (TextView) theView.findViewById(R.id.coupon_title);
        TextView storeName = (TextView) theView.findViewById(R.id.coupon_details);
        TextView promoValue = (TextView) theView.findViewById(R.id.TextViewProduct);
        ImageView thumbnailView = (ImageView) theView.findViewById(R.id.coupon_thumbnail);
        final ToggleButton buttonSnip = (ToggleButton) theView.findViewById(R.id.searchSnip);

        title.setText(theCoupon.getFaceValue());
        // Store and product are only set when non-null; otherwise the text already in the inflated
        // layout stays.
        if (theCoupon.getStore() != null)
            storeName.setText(theCoupon.getStore());

        if (theCoupon.getProduct() != null)
            promoValue.setText(theCoupon.getProduct());

        // Snipped coupons first look for their stored image, falling back to the store image;
        // unsnipped ones load from the coupon's image URL.
        if (theCoupon.isCouponSnipped())
            loadThumbnailFromDB(thumbnailView, theCoupon);
        else
            loadThumbnail(thumbnailView, theCoupon.getImageUrl());

        final SnipItButton snipState = new SnipItButton(buttonSnip, getContext());

        // An already snipped coupon shows a checked, disabled button, so it cannot be snipped
        // twice from this row.
        if (theCoupon.isCouponSnipped()) {
            buttonSnip.setChecked(true);
            buttonSnip.setClickable(false);
            buttonSnip.setEnabled(false);
            buttonSnip.setText("    Snipped");
            snipState.setState(SnipItStateEnum.SNIPED);
        } else {
            buttonSnip.setText("    Snip");
            snipState.setState(SnipItStateEnum.SNIP);
        }
        buttonSnip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The check reads the coupon's own flag, which is set true below, so only the
                // first tap saves and sends an update.
                if (!theCoupon.isCouponSnipped()) {
                    // The button is disabled before saving so further taps cannot start a second
                    // save for this row.
                    buttonSnip.setChecked(true);
                    buttonSnip.setClickable(false);
                    buttonSnip.setEnabled(false);
                    SoundManager.getInstance().playSound(0);
                    snipCoupon(theCoupon);

                    // The flag is set after snipCoupon, which has already stamped the creation
                    // time and saved the coupon through the proxy.
                    theCoupon.setCouponSniped(true);
                    snipState.setState(SnipItStateEnum.SNIPED);
                    buttonSnip.setClickable(false);


                    // Reports the snip with the coupon GUID, the literal "user" and the coupon
                    // owner's id.
                    UpdatesService updateService = UpdatesService.getSerivce();
                    updateService.sendUpdate(new CouponSnipBundles(
                            theCoupon.getGuid(), "user",
                            theCoupon.getOwnerId()
                    ));

                }
            }
        });
        // This is the only place a row is added to the layout; both add methods rely on it.
        addView(theView);
    }

    /**
     * this is method to load image to particular ImageView
     */
    private void loadThumbnail(ImageView theImageView, String theImageURL) {

        // The same quarter-width value is passed for both dimensions, so the requested thumbnail
        // is square.
        ImageLoadObj obj = ImageLoadObj.create(theImageView, theImageURL,
                widthOfSnippedCoupon, widthOfSnippedCoupon);

        // Without a loader nothing is requested and the view keeps whatever image the layout gave
        // it.
        if (imageLoader != null) {
            imageLoader.load(obj, R.drawable.bg_white_default);
        }
    }

    /**
     * this is the method to get save coupon image view from Db if coupon snipped,
     * falling back to the store image if it isn't there
     */
    private void loadThumbnailFromDB(ImageView theImageView, CouponVO theCouponGuid) {
        if (imageLoader != null) {
            ImageLoadObj obj = ImageLoadObj.create(theImageView, theCouponGuid.getImageUrl(),
                    widthOfSnippedCoupon, widthOfSnippedCoupon);

            // Looks the image up in the local database, with the URL type set to GUID; the
            // returned flag tells whether an image was found.
            boolean isLoaded = imageLoader.loadFromDB(obj, ImageLoadObj.UrlType.GUID);

            // The store image is tried only when the database lookup fails and a non-empty store
            // URL exists; if both fail, the view is left as it was.
            if (!isLoaded && theCouponGuid.getStoreImageUrl() != null && !theCouponGuid.getStoreImageUrl().isEmpty()) {
                obj = ImageLoadObj.create(theImageView, theCouponGuid.getStoreImageUrl(),
                        widthOfSnippedCoupon, widthOfSnippedCoupon);
                imageLoader.load(obj, R.drawable.bg_bundle_thumb);
            }
        }
    }


    /**
     * this is the method to set image loader to DiscoverFeatuedCouponView
     */
    public void setImageLoader(ImagesLoader imageLoader) {
        this.imageLoader = imageLoader;
    }


    /**
     * this is method will to access the coupoProxy and snip the coupon
     */
    private void snipCoupon(CouponVO theCouponToSave) {
        // The proxy is looked up by name in the shared Model registry, so this class holds no
        // reference of its own.
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        // Milliseconds are divided by 1000 as longs before the cast, so sub-second parts are
        // dropped: 1,700,000,123,456 ms becomes 1,700,000,123.0 seconds.
        theCouponToSave.setCreatedAt((double) (System.currentTimeMillis() / 1000));
        proxy.saveCoupon(theCouponToSave);
    }

    /**
     * this is the method to open coupon details open the coupon details activity wit hthis details
     * 1. store the list of coupons to memory for accesing
     * 2. start the intent of coupondetails activity
     */
    private void openCouponDetails(List<CouponVO> theCouponList, int thePosition) {
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        // The list is parked in the proxy rather than passed in the intent, so the details
        // activity reads it from there and uses the position extra to pick the coupon.
        proxy.setTempListFromDisplaySearch(theCouponList);

        Intent intent = new Intent(getContext(), CouponDetailsActivity.class);
        intent.putExtra("coupon_index", 109);
        // The row position is sent as a long under the current-coupon key, which indexes into the
        // list stored just above.
        intent.putExtra("extra.current.coupon.id", (long) thePosition);
        intent.putExtra("extra.coupon.details.title", "");
        intent.putExtra("extra.coupon.details.open.from", SearchCouponAdapter.SNIP_FROM.SEARCH.name());
        intent.putExtra("extra.coupon.details.bundle.id", "");
        getContext().startActivity(intent);
    }
}
