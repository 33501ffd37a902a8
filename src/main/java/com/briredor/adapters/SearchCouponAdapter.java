/*
 * Backs an Android list of coupon results. Each CouponVO becomes one of three rows: a plain coupon
 * row, a coupon row with a wide banner image, or a non-coupon title row. getView picks or recycles
 * the layout, and populate binds text, images and click handlers to that row's holder. A row click
 * copies the list into the coupons proxy and starts CouponDetailsActivity for a result, and a
 * thumbnail click opens a FastCouponPreview. A snip click marks the coupon snipped, saves it and
 * sends an update chosen by snipFromState. The snip source, source data, bundle id, search text
 * and details title are fields read at click time, so callers set them through the setters before
 * the user interacts.
 */
package com.briredor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponSnip;
import com.briredor.api.webmodels.CouponSnipBundles;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.CouponDetailsActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.DateUtils;
import com.briredor.utils.Log;
import com.briredor.utils.SoundManager;
import com.briredor.view.FastCouponPreview;
import com.briredor.view.SnipItButton;

import java.util.ArrayList;
import java.util.List;

public final class SearchCouponAdapter extends BaseAdapter {
    /**
     * Request code passed to startActivityForResult in openCouponDetails, so the hosting activity
     * can recognise the details screen's result in onActivityResult.
     */
    public static final int COUPON_DETAILS_RESULT = 10001;

    private static final String TAG = SearchCouponAdapter.class.getName();

    /**
     * Set as the snip button's text, leading spaces included, when the coupon is already snipped;
     * SNIP is used otherwise.
     */
    public static final String SNIPED = "    Snipped";
    public static final String SNIP = "    Snip";

    /**
     * Shared with the caller by reference: the adapter holds the list it is given rather than a
     * copy. Click handlers re-read it by index when they fire, so they see later changes to it.
     */
    private List<CouponVO> list;

    private final LayoutInflater inflater;
    /**
     * Screen metrics, read once in the constructor; only the pixel width is used, to size banner
     * images.
     */
    private DisplayMetrics dMetrics;
    private ImagesLoader imagesLoader;

    private Activity activity;

    private String couponDetailsTitle;
    /**
     * Where the list was opened from. It picks the server update and analytics call on a snip, and
     * which proxy temp list the details screen gets. A null value is treated as DEFAULT_LIST
     * everywhere it is read.
     */
    private SNIP_FROM snipFromState;
    /**
     * Sent with CATEGORY, SEARCH and STORE snip updates, and handed to the fast preview.
     */
    private String sourceData;
    private String sourceType;
    /**
     * Bundle id, sent with BUNDLE snip updates and passed both to the preview and to the details
     * intent.
     */
    private int sourceDataBundle;
    private boolean othersCoupon;
    /**
     * Pixel size used for both the width and the height of every coupon thumbnail load.
     */
    private int couponThumbSize;
    private FastCouponPreview mFastCouponPreview;
    /**
     * Anchor view for the fast preview. When the constructor receives null, thumbnail clicks get
     * no listener and no preview can open.
     */
    private View mRootViewForFastPreview;
    /**
     * Attached to every search-outcome analytics event: snip, redeem and view coupon details.
     */
    private String mSearchText;

    /**
     * Replaces the held list with the caller's list and asks the ListView to redraw from it.
     */
    public void setList(List<CouponVO> theList) {
        list = theList;
        notifyDataSetChanged();
    }

    /**
     * The view type depends only on position: row 0 reports type 1 and every other row type 0. The
     * layout itself is picked in getView from the coupon's contents. There, a recycled view whose
     * holder class does not match is inflated anew rather than reused.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Source of the list, read through snipFromState. DEFAULT_LIST has no case of its own in the
     * switches, so it falls to the default branches, the same as null.
     */
    public enum SNIP_FROM {
        BUNDLE, CATEGORY, SEARCH, STORE, COUPON_LIST, DEFAULT_LIST
    }


    /**
     * Caches the inflater, display metrics and thumbnail size, then builds the fast preview with a
     * listener. That listener reports snips made inside the preview and turns a redeem tap into a
     * details launch.
     */
    public SearchCouponAdapter(final Activity theActivity, List<CouponVO> theList, ImagesLoader theImagesLoader,
                               final View theRootView) {
        list = theList;
        activity = theActivity;
        dMetrics = theActivity.getResources().getDisplayMetrics();
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imagesLoader = theImagesLoader;
        // getDimension returns a float pixel size; the cast drops the fraction, so for example
        // 72.6 px becomes 72.
        couponThumbSize = (int) activity.getResources().getDimension(R.dimen.coupon_item_thubmail_weight);
        mRootViewForFastPreview = theRootView;
        mFastCouponPreview = new FastCouponPreview(theActivity, new FastCouponPreview.PreviewActionsListener() {
            @Override
            public void onDismiss(CouponVO theCoupon, boolean theWasCouponSnippedDuringThisPreview) {
                // Only a snip made during the preview needs a redraw, so the row picks up the new
                // snipped state; a preview closed without snipping changes nothing.
                if (theWasCouponSnippedDuringThisPreview) {
                    notifyDataSetChanged();
                    ExternalAnalytics.trackSearchCompletedWithOutcome("snip", mSearchText, theCoupon != null ? theCoupon.getStore() : null);
                    // Unlike the snip button handlers, this analytics switch sends no server
                    // update. The preview receives snipFromState and the source data itself, which
                    // suggests it handles any update on its own.
                    switch (snipFromState != null ? snipFromState : SNIP_FROM.DEFAULT_LIST) {
                        case BUNDLE:
                            ExternalAnalytics.trackSnipForCouponFromBundle(theCoupon);
                            break;
                        case CATEGORY:
                            ExternalAnalytics.trackSnipForCouponFromCategory(theCoupon);
                            break;
                        case COUPON_LIST:
                            ExternalAnalytics.trackSnipForCouponFromList(theCoupon);
                            break;
                        case SEARCH:
                            ExternalAnalytics.trackSnipForCouponFromSearch(theCoupon);
                            break;
                        case STORE:
                            ExternalAnalytics.trackSnipForCouponFromStore(theCoupon);
                            break;
                        default:
                            ExternalAnalytics.trackSnipForCouponFromUnknown(theCoupon);
                    }
                }
            }

            @Override
            public void onRedeemClick(CouponVO theCoupon) {
                // Looks the coupon up by identity in the current list. For example, a coupon at
                // index 4 opens details at position 4, or at 3 once a leading title row is
                // removed. The details screen is told to launch immediately.
                if (list != null && list.size() > 0) {
                    openCouponDetails(list.indexOf(theCoupon), true);
                    ExternalAnalytics.trackSearchCompletedWithOutcome("redeem", mSearchText, theCoupon != null ? theCoupon.getStore() : null);
                }
            }
        });
    }

    @Override
    public View getView(final int theIndex, View theView, ViewGroup theParent) {
        BaseHolder holder;
        CouponVO coupon = list.get(theIndex);
        if (coupon.isCoupon()) {
            // trim() makes a banner URL of spaces count as no banner, so such coupons get the
            // plain layout.
            if (coupon.getBannerUrl() == null || coupon.getBannerUrl().trim().isEmpty()) {
                if (theView == null) {
                    theView = inflater.inflate(R.layout.search_item, theParent, false);
                    holder = new Holder();
                    Holder vHolder = (Holder) holder;

                    holder.title = (TextView) theView.findViewById(R.id.coupon_title);
                    vHolder.details = (TextView) theView.findViewById(R.id.coupon_details);
                    vHolder.product = (TextView) theView.findViewById(R.id.TextViewProduct);
                    vHolder.thumbnail = (ImageView) theView.findViewById(R.id.coupon_thumbnail);
                    vHolder.snip = (Button) theView.findViewById(R.id.searchSnip);
                    vHolder.layout = theView;
                    vHolder.expirationDate = (TextView) theView.findViewById(R.id.textViewSearchExpirationDate);
                    vHolder.seperatorItem = (ImageView) theView.findViewById(R.id.coupon_wave_image);
                    vHolder.locationRestrictionMarker = (ImageView) theView.findViewById(R.id.location_restriction_marker);

                    theView.setTag(holder);
                } else {
                    holder = (BaseHolder) theView.getTag();
                    if (!(holder instanceof Holder)) {
                        theView = inflater.inflate(R.layout.search_item, theParent, false);
                        holder = new Holder();
                        Holder vHolder = (Holder) holder;

                        holder.title = (TextView) theView.findViewById(R.id.coupon_title);
                        vHolder.details = (TextView) theView.findViewById(R.id.coupon_details);
                        vHolder.product = (TextView) theView.findViewById(R.id.TextViewProduct);
                        vHolder.thumbnail = (ImageView) theView.findViewById(R.id.coupon_thumbnail);
                        vHolder.snip = (Button) theView.findViewById(R.id.searchSnip);
                        vHolder.layout = theView;
                        vHolder.expirationDate = (TextView) theView.findViewById(R.id.textViewSearchExpirationDate);
                        vHolder.seperatorItem = (ImageView) theView.findViewById(R.id.coupon_wave_image);
                        vHolder.locationRestrictionMarker = (ImageView) theView.findViewById(R.id.location_restriction_marker);

                        theView.setTag(holder);
                    }
                }
            } else {
                if (theView == null) {
                    theView = inflater.inflate(R.layout.search_item_with_logo, theParent, false);
                    holder = new HolderLogo();
                    HolderLogo vHolder = (HolderLogo) holder;

                    holder.title = (TextView) theView.findViewById(R.id.coupon_title);
                    vHolder.details = (TextView) theView.findViewById(R.id.coupon_details);
                    vHolder.product = (TextView) theView.findViewById(R.id.TextViewProduct);
                    vHolder.thumbnail = (ImageView) theView.findViewById(R.id.coupon_thumbnail);
                    vHolder.snip = (Button) theView.findViewById(R.id.searchSnip);
                    vHolder.layout = theView;
                    vHolder.expirationDate = (TextView) theView.findViewById(R.id.textViewSearchExpirationDate);
                    vHolder.seperatorItem = (ImageView) theView.findViewById(R.id.coupon_wave_image);
                    vHolder.logo = (ImageView) theView.findViewById(R.id.imageViewBunner);

                    theView.setTag(holder);
                } else {
                    holder = (BaseHolder) theView.getTag();
                    if (!(holder instanceof HolderLogo)) {
                        theView = inflater.inflate(R.layout.search_item_with_logo, theParent, false);
                        holder = new HolderLogo();
                        HolderLogo vHolder = (HolderLogo) holder;

                        holder.title = (TextView) theView.findViewById(R.id.coupon_title);
                        vHolder.details = (TextView) theView.findViewById(R.id.coupon_details);
                        vHolder.product = (TextView) theView.findViewById(R.id.TextViewProduct);
                        vHolder.thumbnail = (ImageView) theView.findViewById(R.id.coupon_thumbnail);
                        vHolder.snip = (Button) theView.findViewById(R.id.searchSnip);
                        vHolder.layout = theView;
                        vHolder.expirationDate = (TextView) theView.findViewById(R.id.textViewSearchExpirationDate);
                        vHolder.seperatorItem = (ImageView) theView.findViewById(R.id.coupon_wave_image);
                        vHolder.logo = (ImageView) theView.findViewById(R.id.imageViewBunner);

                        theView.setTag(holder);
                    }
                }
            }
        } else {
            if (theView == null) {
                // Title rows are inflated without a parent, so their layout parameters come from
                // the ListView when it attaches them.
                theView = inflater.inflate(R.layout.coupon_list_item_title, null);
                holder = new BaseHolder();
                holder.title = (TextView) theView.findViewById(R.id.tvDate);

                theView.setTag(holder);
            } else {
                holder = (BaseHolder) theView.getTag();
                // A recycled title row is kept only if its tag is a BaseMore. Any other holder,
                // including the plain BaseHolder set just above, leads to a fresh inflation tagged
                // with a BaseMore.
                if (!(holder instanceof BaseMore)) {
                    theView = inflater.inflate(R.layout.coupon_list_item_title, null);
                    holder = new BaseMore();
                    holder.title = (TextView) theView.findViewById(R.id.tvDate);

                    theView.setTag(holder);
                }
            }
        }


        populate(holder, theIndex);

        return theView;
    }

    /**
     * Binds the coupon at theIndex to an already-matched holder. Holder and HolderLogo rows get
     * text, the expiry date, the thumbnail, a banner (HolderLogo only), row and snip click
     * handlers, and a thumbnail preview listener. Title rows get only their heading text.
     * Listeners are recreated on every bind, so each one captures the current index and coupon.
     */
    public void populate(BaseHolder theHolder, final int theIndex) {
        final CouponVO coupon = list.get(theIndex);

        final SnipItStateEnum snipButtonstate = coupon.getSnipState();
        // A coupon can open the fast preview only if it is not disabled and its snip state is
        // neither IT_WORKED_DEFAULT nor IT_DONT_WORKED_DEFAULT.
        final boolean isSnippableCoupon = !coupon.isDisabled()
                && snipButtonstate != SnipItStateEnum.IT_WORKED_DEFAULT
                && snipButtonstate != SnipItStateEnum.IT_DONT_WORKED_DEFAULT;

        if (theHolder instanceof Holder) {
            final Holder theHolder1 = (Holder) theHolder;
            if (coupon.isCoupon()) {
                // The separator shows only where a coupon follows a non-coupon row, for example
                // the first coupon under a title. Consecutive coupons hide it. Row 0 is left as
                // the layout or the recycled view had it.
                if (theIndex > 0) {
                    if (list.get(theIndex - 1).isCoupon()) {
                        theHolder1.seperatorItem.setVisibility(View.GONE);
                    } else {
                        theHolder1.seperatorItem.setVisibility(View.VISIBLE);
                    }
                }
            }

            theHolder1.locationRestrictionMarker.setVisibility(coupon.isLocationRestricted() ? View.VISIBLE : View.GONE);

            // The bitmap is cleared before the load, so a recycled row does not show the previous
            // coupon's thumbnail while the new one arrives.
            theHolder1.thumbnail.setImageBitmap(null);
            if (mFastCouponPreview != null && mRootViewForFastPreview != null) {
                final boolean snippable = isSnippableCoupon;
                theHolder1.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (snippable) {
                            mFastCouponPreview.show(theHolder1.thumbnail, mRootViewForFastPreview, activity, coupon, snipFromState, sourceData, sourceDataBundle);
                        }
                    }
                });
            }
            theHolder1.title.setText(coupon.getFaceValue());

            Double expDate = coupon.getExpirationDateDouble();

            // A null or non-positive expiry value hides the date view instead of showing a
            // formatted date.
            if (expDate != null && expDate > 0) {
                CharSequence exp = DateUtils.expirationDate(coupon.getExpirationDateDouble());
                theHolder1.expirationDate.setText(exp);
                theHolder1.expirationDate.setVisibility(View.VISIBLE);
            } else {
                theHolder1.expirationDate.setVisibility(View.GONE);
            }

            // With no store, the details text is left unset, so a recycled row keeps whatever text
            // it last showed.
            if (coupon.getStore() != null) {
                theHolder1.details.setText(coupon.getStore());
            }

            theHolder1.product.setText(getProductText(coupon));

            // A disabled coupon loads the first entry of its thumbs list instead of its image
            // thumb URL. That list must then be non-empty, or get(0) throws.
            ImageLoadObj obj = ImageLoadObj.create(theHolder1.thumbnail, coupon.isDisabled() ? coupon.getThumbs()
                    .get(0) : coupon.getImageThumbUrl(), couponThumbSize, couponThumbSize);

            imagesLoader.loadFromDB(obj, ImageLoadObj.UrlType.GUID);

            theHolder1.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View theView) {
                    String store = null;
                    // The coupon is read from the list again at click time, so a list changed
                    // after binding supplies the coupon now at this index.
                    CouponVO couponVO = list.get(theIndex);
                    if (couponVO != null) {
                        store = couponVO.getStore();
                    }

                    ExternalAnalytics.trackSearchCompletedWithOutcome("view coupon details", mSearchText, store);
                    openCouponDetails(theIndex, false);

                }
            });
            // Disabled coupons keep the button's space in the layout (INVISIBLE, not GONE) but get
            // no listener or state.
            if (coupon.isDisabled()) {
                theHolder1.snip.setVisibility(View.INVISIBLE);
            } else {
                theHolder1.snip.setVisibility(View.VISIBLE);
                // The SnipItButton wrapper is created per bind and captured by the click listener
                // below, so the handler updates this same button's visual state.
                final SnipItButton snipState = new SnipItButton(theHolder1.snip, activity);
                if (coupon.isCouponSnipped()) {
                    theHolder1.snip.setText(SNIPED);
                    snipState.setState(SnipItStateEnum.SNIPED);
                } else {
                    theHolder1.snip.setText(SNIP);
                    snipState.setState(SnipItStateEnum.SNIP);
                }

                theHolder1.snip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against a list that shrank after this row was bound. An
                        // out-of-range index then makes the click do nothing.
                        if (theIndex < (list.size())) {
                            CouponVO info = list.get(theIndex);
                            Log.d(TAG, info.toString());
                            // Clicking an already-snipped coupon does nothing; snipping happens
                            // once and is not toggled off here.
                            if (!info.isCouponSnipped()) {
                                // The creation time is stored in whole seconds. For example,
                                // 12,345,678 ms becomes 12345 and then 12345.0.
                                info.setCreatedAt((double) (Long.valueOf(System.currentTimeMillis() / 1000).doubleValue()));
                                SoundManager.getInstance().playSound(0);

                                // The in-memory coupon is marked snipped before it is saved, so
                                // both the proxy and later binds of this row see the snipped
                                // state.
                                info.setCouponSniped(true);
                                info.setSnipSearchState(SnipItStateEnum.SNIPED);
                                snipState.setState(info.getSnipSearchState());

                                CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
                                proxy.saveCoupon(info);
                                UpdatesService updateService = UpdatesService.getSerivce();

                                // Each source sends its own update payload. BUNDLE sends
                                // sourceType with the bundle id, COUPON_LIST sends "user" with the
                                // coupon's owner id, and CATEGORY, SEARCH and STORE send
                                // sourceType with sourceData. DEFAULT_LIST and null send no
                                // update, only the unknown-source analytics event. The
                                // search-outcome event fires only for CATEGORY, SEARCH and STORE.
                                switch (snipFromState != null ? snipFromState : SNIP_FROM.DEFAULT_LIST) {
                                    case BUNDLE:
                                        // update for bundle snip
                                        updateService.sendUpdate(new CouponSnipBundles(info.getGuid(), sourceType,
                                                sourceDataBundle));
                                        ExternalAnalytics.trackSnipForCouponFromBundle(info);
                                        break;
                                    case CATEGORY:
                                        // update for category snip
                                        updateService.sendUpdate(new CouponSnip(info.getGuid(), sourceType, sourceData));
                                        ExternalAnalytics.trackSnipForCouponFromCategory(info);
                                        ExternalAnalytics.trackSearchCompletedWithOutcome("snip", mSearchText, info.getStore());
                                        break;
                                    case COUPON_LIST:
                                        // update for user list snip
                                        updateService.sendUpdate(new CouponSnip(info.getGuid(), "user", String.valueOf(info.getOwnerId())));
                                        ExternalAnalytics.trackSnipForCouponFromList(info);
                                        break;
                                    case SEARCH:
                                        // update for search snip
                                        updateService.sendUpdate(new CouponSnip(info.getGuid(), sourceType, sourceData));
                                        ExternalAnalytics.trackSnipForCouponFromSearch(info);
                                        ExternalAnalytics.trackSearchCompletedWithOutcome("snip", mSearchText, info.getStore());
                                        break;
                                    case STORE:
                                        // update for store snip
                                        updateService.sendUpdate(new CouponSnip(info.getGuid(), sourceType, sourceData));
                                        ExternalAnalytics.trackSnipForCouponFromStore(info);
                                        ExternalAnalytics.trackSearchCompletedWithOutcome("snip", mSearchText, info.getStore());
                                        break;
                                    default:
                                        ExternalAnalytics.trackSnipForCouponFromUnknown(info);
                                }
                            }
                        }
                    }
                });
            }

        } else if (theHolder instanceof HolderLogo) {
            // Banner rows are bound like plain rows, with three differences: the wide banner load,
            // no location marker, and a snip button that is always shown, even for a disabled
            // coupon.
            final HolderLogo theHolder1 = (HolderLogo) theHolder;
            if (coupon.isCoupon()) {
                if (theIndex > 0) {
                    if (list.get(theIndex - 1).isCoupon()) {
                        theHolder1.seperatorItem.setVisibility(View.GONE);

                    } else {
                        theHolder1.seperatorItem.setVisibility(View.VISIBLE);

                    }
                }
            }
            theHolder1.thumbnail.setImageBitmap(null);
            if (mFastCouponPreview != null && mRootViewForFastPreview != null) {
                final boolean snippable = isSnippableCoupon;
                theHolder1.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (snippable) {
                            mFastCouponPreview.show(theHolder1.thumbnail, mRootViewForFastPreview, activity, coupon, snipFromState, sourceData, sourceDataBundle);
                        }
                    }
                });
            }
            theHolder1.title.setText(coupon.getFaceValue());

            Double expDate = coupon.getExpirationDateDouble();

            if (expDate != null && expDate > 0) {
                CharSequence exp = DateUtils.expirationDate(coupon.getExpirationDateDouble());
                theHolder1.expirationDate.setText(exp);
                theHolder1.expirationDate.setVisibility(View.VISIBLE);
            } else {
                theHolder1.expirationDate.setVisibility(View.GONE);
            }

            if (coupon.getStore() != null) {
                theHolder1.details.setText(coupon.getStore());
            }

            theHolder1.product.setText(getProductText(coupon));

            // Unlike the plain row, this always loads getImageThumbUrl, whether or not the coupon
            // is disabled.
            ImageLoadObj obj = ImageLoadObj.create(theHolder1.thumbnail, coupon.getImageThumbUrl(), couponThumbSize,
                    couponThumbSize);
            imagesLoader.loadFromDB(obj, ImageLoadObj.UrlType.GUID);

            // The banner spans the full screen width, with its height derived from it. For
            // example, 1080 px / 3.16 = 341.77, and the int cast gives 341.
            final int width = dMetrics.widthPixels;
            final int height = (int) (width / 3.16);

            obj = ImageLoadObj.create(theHolder1.logo, coupon.getBannerUrl(), width, height);
            // The old banner drawable is cleared first, so a recycled row does not show another
            // coupon's banner during the load.
            theHolder1.logo.setImageDrawable(null);
            imagesLoader.load(obj, 0);
            final SnipItButton snipState = new SnipItButton(theHolder1.snip, activity);
            if (coupon.isCouponSnipped()) {
                theHolder1.snip.setText(SNIPED);
                snipState.setState(SnipItStateEnum.SNIPED);
            } else {
                theHolder1.snip.setText(SNIP);
                snipState.setState(SnipItStateEnum.SNIP);
            }

            theHolder1.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View theView) {
                    String store = null;
                    CouponVO couponVO = list.get(theIndex);
                    if (couponVO != null) {
                        store = couponVO.getStore();
                    }

                    ExternalAnalytics.trackSearchCompletedWithOutcome("view coupon details", mSearchText, store);
                    openCouponDetails(theIndex, false);
                }
            });

            theHolder1.snip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reads the list by index with no size check here, so this click relies on the
                    // list still holding theIndex.
                    CouponVO info = list.get(theIndex);

                    Log.d(TAG, info.toString());
                    if (!info.isCouponSnipped()) {
                        info.setCreatedAt((double) (Long.valueOf(System.currentTimeMillis() / 1000).doubleValue()));
                        SoundManager.getInstance().playSound(0);

                        info.setCouponSniped(true);
                        info.setSnipSearchState(SnipItStateEnum.SNIPED);
                        snipState.setState(info.getSnipSearchState());

                        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
                        proxy.saveCoupon(info);
                        UpdatesService updateService = UpdatesService.getSerivce();

                        switch (snipFromState != null ? snipFromState : SNIP_FROM.DEFAULT_LIST) {
                            case BUNDLE:
                                // update for bundle snip
                                updateService.sendUpdate(new CouponSnipBundles(info.getGuid(), sourceType,
                                        sourceDataBundle));
                                ExternalAnalytics.trackSnipForCouponFromBundle(info);
                                break;
                            case CATEGORY:
                                // update for category snip
                                updateService.sendUpdate(new CouponSnip(info.getGuid(), sourceType, sourceData));
                                ExternalAnalytics.trackSnipForCouponFromCategory(info);
                                ExternalAnalytics.trackSearchCompletedWithOutcome("snip", mSearchText, info.getStore());
                                break;
                            case COUPON_LIST:
                                // update for user list snip
                                updateService.sendUpdate(new CouponSnip(info.getGuid(), "user", String.valueOf(info.getOwnerId())));
                                ExternalAnalytics.trackSnipForCouponFromList(info);
                                break;
                            case SEARCH:
                                // update for search snip
                                updateService.sendUpdate(new CouponSnip(info.getGuid(), sourceType, sourceData));
                                ExternalAnalytics.trackSnipForCouponFromSearch(info);
                                ExternalAnalytics.trackSearchCompletedWithOutcome("snip", mSearchText, info.getStore());
                                break;
                            case STORE:
                                // update for store snip
                                updateService.sendUpdate(new CouponSnip(info.getGuid(), sourceType, sourceData));
                                ExternalAnalytics.trackSnipForCouponFromStore(info);
                                ExternalAnalytics.trackSearchCompletedWithOutcome("snip", mSearchText, info.getStore());
                                break;
                            default:
                                ExternalAnalytics.trackSnipForCouponFromUnknown(info);
                        }
                    }

                }
            });
        } else {
            // For a title row with no text, setText is not called and only the padding changes.
            // Otherwise the face value is rendered as HTML, so markup in it is shown as styled
            // text.
            if (coupon.getFaceValue() == null || coupon.getFaceValue().length() == 0) {
                theHolder.title.invalidate();
                theHolder.title.setPadding(0, 5, 5, 0);
            } else {
                theHolder.title.setText(Html.fromHtml(coupon.getFaceValue()));
            }
        }
    }

    /**
     * Prefers the product name and falls back to the offer details when the product is null or
     * empty.
     */
    private String getProductText(CouponVO coupon) {
        String text = TextUtils.isEmpty(coupon.getProduct()) ? coupon.getOfferDetails() : coupon.getProduct();
        return text;
    }

    /**
     * Hands the details screen a copy of the list through the coupons proxy, then starts
     * CouponDetailsActivity for a result. Working on the copy keeps the adapter's own list
     * unchanged when the leading title row is removed.
     */
    private void openCouponDetails(final int thePosition, boolean isLaunchImmediate) {
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");

        List<CouponVO> tempList = new ArrayList<CouponVO>(list);
        int position = thePosition;
        // a leading title row is not a coupon and is skipped in the details list
        if (tempList.size() > 0 && !tempList.get(0).isCoupon()) {
            tempList.remove(0);
            // Positions shift down by one with the title row gone. For example, adapter row 3
            // becomes index 2 in tempList, so the details screen opens on the same coupon.
            position--;
        }
        // SEARCH, STORE and CATEGORY lists go to the search-specific temp list on the proxy. Every
        // other source, including null, goes to the general display list.
        if (snipFromState == SNIP_FROM.SEARCH || snipFromState == SNIP_FROM.STORE
                || snipFromState == SNIP_FROM.CATEGORY) {

            proxy.setTempListFromDisplaySearch(tempList);

        } else {
            proxy.setTempListForDisplay(tempList);
        }

        Intent intent = new Intent(activity, CouponDetailsActivity.class);
        intent.putExtra("coupon_index", 109);
        // The position in the copied list travels as a long under this id key, and the details
        // screen reads it together with the temp list set above.
        intent.putExtra("extra.current.coupon.id", (long) position);
        intent.putExtra("extra.coupon.details.title", couponDetailsTitle);
        // Sent as the enum's name, with null mapped to DEFAULT_LIST, so the receiver always gets a
        // valid SNIP_FROM name.
        intent.putExtra("extra.coupon.details.open.from",
                (snipFromState != null ? snipFromState : SNIP_FROM.DEFAULT_LIST).name());
        intent.putExtra("extra.coupon.details.bundle.id", sourceDataBundle);
        intent.putExtra("extra.coupon.details.coupon.launch.immediate", isLaunchImmediate);
        activity.startActivityForResult(intent, COUPON_DETAILS_RESULT);
    }

    /**
     * Views of the plain coupon layout, looked up once in getView and reused while the recycled
     * view keeps this holder as its tag.
     */
    private static final class Holder extends BaseHolder {
        TextView details;
        TextView expirationDate;
        TextView product;
        ImageView thumbnail;
        Button snip;
        View layout;
        ImageView seperatorItem;
        ImageView locationRestrictionMarker;
    }

    /**
     * Views of the banner layout. logo holds the banner image. locationRestrictionMarker is not
     * assigned in getView, and populate does not use it for these rows.
     */
    private static final class HolderLogo extends BaseHolder {
        TextView details;
        TextView expirationDate;
        TextView product;
        ImageView thumbnail;
        Button snip;
        View layout;
        ImageView seperatorItem;
        ImageView logo;
        ImageView locationRestrictionMarker;
    }

    /**
     * Marker class for recycled title rows: getView reuses a title view only when its tag is an
     * instance of this class.
     */
    private static class BaseMore extends BaseHolder {

    }

    /**
     * Common base of all three holders. title is the face value text for coupon rows and the
     * heading for title rows.
     */
    private static class BaseHolder {
        TextView title;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public String getSourceData() {
        return sourceData;
    }

    /**
     * Stored for use at click time by snip updates and the fast preview, so it must be set before
     * the user snips.
     */
    public void setSourceData(final String theQeury) {
        this.sourceData = theQeury;
    }

    public String getSourceType() {
        return sourceType;
    }

    /**
     * Sent as the source type in CATEGORY, SEARCH, STORE and BUNDLE snip updates.
     */
    public void setSourceType(String courseType) {
        this.sourceType = courseType;
    }

    public String getCouponDetailsTitle() {
        return couponDetailsTitle;
    }

    /**
     * Passed unchanged to the details activity as its title extra.
     */
    public void setCouponDetailsTitle(String couponDetailsTitle) {
        this.couponDetailsTitle = couponDetailsTitle;
    }

    public boolean isOthersCoupon() {
        return othersCoupon;
    }

    public void setOthersCoupon(final boolean othersCoupon) {
        this.othersCoupon = othersCoupon;
    }

    public int getSourceDataBundle() {
        return sourceDataBundle;
    }

    /**
     * Bundle id used by BUNDLE snip updates, the fast preview and the details intent.
     */
    public void setSourceDataBundle(final int sourceDataBundle) {
        this.sourceDataBundle = sourceDataBundle;
    }

    public SNIP_FROM getSnipFromState() {
        return snipFromState;
    }

    /**
     * Changing this affects later clicks on rows already shown, because every handler reads the
     * field when it fires.
     */
    public void setSnipFromState(SNIP_FROM snipFromState) {
        this.snipFromState = snipFromState;
    }

    /**
     * Used only for analytics: it is attached to search-outcome events when the user snips,
     * redeems or opens details.
     */
    public void setSearchText(String theSearchText) {
        mSearchText = theSearchText;
    }
}
