/*
 * Binds a list of CouponDisplayable items to a list view, with two row kinds: coupon rows and
 * plain title rows. getView inflates or reuses a row, caches its subviews in a holder stored in
 * the view tag, and hands it to populateCoupon. populateCoupon fills text, separator, status badge
 * (populateStatusView), thumbnail (loadCouponThumbnail) and click handlers. Clicks go through
 * openDetailsViewOrCheckIfInEditMode, which either toggles selection in edit mode or opens
 * CouponDetailsActivity. The list, the normal/edit state, the selection counter and the last
 * scroll state are shared across these calls, and setState resets the selection count.
 */
package com.briredor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredor.enums.CouponFeaturedEnum;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.interfaces.OnExpiredCoupons;
import com.briredor.interfaces.OnItemClickedListener;
import com.briredor.interfaces.OnItemLongClickedListener;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.database.StoreDao;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.signup.BrireDor;
import com.briredor.snipsnapapp.CouponDetailsActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.SystemUtils;
import com.briredor.view.FastCouponPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupons adapter. Retrieve and show coupon base data.
 * 
 */
public final class CouponsAdapter extends CoreAdapter implements OnScrollListener {
    
    protected static final String    TAG          = CouponsAdapter.class.getName();
    
    /**
     * Backing items read by every adapter method; the constructor rejects null, while setList
     * swaps it without notifying observers, so callers must call notifyDataSetChanged afterwards.
     */
    private List<CouponDisplayable>  list;
    private LayoutInflater           inflater;
    private Activity                 activity;
	/**
	 * When true, title rows get 5 pixels of top and bottom padding in populateCoupon.
	 */
	private boolean  othersCoupon;
    /**
     * NORMAL_MODE or EDIT_MODE; selects the row layout in populateCoupon and whether a click
     * toggles selection or opens details.
     */
    private CouponsViewStateEnum     state;
    private OnSelectionCountListener listener;
    /**
     * Count of checked coupons reported to the selection listener. setState may instead load it
     * with the number of expired items, which isHasExpired marks so the next toggle restarts the
     * count from zero.
     */
    private int                      selectionCounter;
    private OnExpiredCoupons         expiredLisener;
    private boolean                  isHasExpired;
    /**
     * Thumbnail request size in pixels, used for both width and height.
     */
    private int                      imageSize;
    private int                      action;
    private OnItemClickedListener        onItemClickedListener;
    private OnItemLongClickedListener    onItemLongClickedListener;
    /**
     * -1 means no bundle; any other value is passed to the details screen and the fast preview,
     * and also adds the coupon_index extra.
     */
    private int                      bundleId     = -1;
    /**
     * Last state reported by onScrollStateChanged, read when binding thumbnails.
     */
    private int scrollState               = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Becomes true on the first onScroll callback, which shows that the list view forwards scroll
     * events to this adapter.
     */
    private boolean isSubscribedToOnScroll = false;
    private boolean disabledWaves = false;
    /**
     * When true, thumbnails are requested through the adapter's image loader with a transparent
     * placeholder instead of being read from the database.
     */
    private boolean mLoadImagesFromWeb = false;
    private FastCouponPreview mFastCouponPreview;
    /**
     * Root view handed to the fast preview; without it, thumbnail taps are disabled.
     */
    private View mRootViewForFastPreview;
    /**
     * When set, a normal-mode row click is passed to this callback instead of opening the details
     * screen.
     */
    private CouponActionCallback mCouponActionCallback = null;
    /**
     * When false, the status badge is hidden after populateStatusView has filled it.
     */
    private boolean mShowRatingBanners = false;

    /**
     * Rejects a null list and starts in NORMAL_MODE with no selection. It also builds the single
     * fast-preview popup shared by all rows, so rows never create their own.
     */
    public CouponsAdapter(Activity theActivity,
            List<CouponDisplayable> theList, OnSelectionCountListener theListener,
            OnItemClickedListener listener, OnItemLongClickedListener onItemLongClickedListener,
            ImagesLoader imagesLoader, View rootViewForFastPreview) {
        super();
        if (theList == null) {
            throw new IllegalArgumentException("Input list can't be null"); //$NON-NLS-1$
        } else {
            activity = theActivity;
            this.onItemClickedListener = listener;
            this.onItemLongClickedListener = onItemLongClickedListener;
            isHasExpired = false;
            list = theList;
            inflater = LayoutInflater.from(theActivity);
            state = CouponsViewStateEnum.NORMAL_MODE;
            this.listener = theListener;
            selectionCounter = 0;
            setImagesLoader(imagesLoader);
            // getDimension returns pixels as a float, truncated here to an int.
            imageSize = (int) activity.getResources().getDimension(R.dimen.coupon_item_thubmail_weight);
            action = 0;
            mRootViewForFastPreview = rootViewForFastPreview;
            mFastCouponPreview = new FastCouponPreview(activity, new FastCouponPreview.PreviewActionsListener() {
                
                @Override
                public void onRedeemClick(CouponVO coupon) {
                    // Redeem from the preview opens the details screen with the immediate-launch
                    // flag set to true.
                    openCouponDetails(coupon, true);
                }

                @Override
                public void onDismiss(CouponVO coupon, boolean wasCouponSnippedDuringThisPreview) {
                    // The list is redrawn only when the coupon was snipped in the preview, so a
                    // plain dismiss costs no rebind.
                    if (wasCouponSnippedDuringThisPreview) {
                        CouponsAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Same as the main constructor, but records a bundle id that later goes into the details
     * intent and the fast preview.
     */
    public CouponsAdapter(Activity theActivity,
            List<CouponDisplayable> theList, OnSelectionCountListener theListener,
                          OnItemClickedListener listener,
                          OnItemLongClickedListener onItemLongClickedListener,
                          ImagesLoader imagesLoader, int mBundleId,
                          View rootViewForFastPreview) {
        this(theActivity, theList, theListener, listener, onItemLongClickedListener, imagesLoader, rootViewForFastPreview);
        this.bundleId = mBundleId;
    }

    public void setDisableWaves(boolean isDisabled) {
        // Set before rows are bound; when true it overrides the separator logic and always hides
        // the wave image.
        disabledWaves = isDisabled;
    }

    public void setShowRatingBanners(boolean showRatingBanners) {
        this.mShowRatingBanners = showRatingBanners;
    }

    public void setLoadImagesFromWeb(boolean loadFromWeb) {
        mLoadImagesFromWeb = loadFromWeb;
    }

    public void setCouponActionCallback(CouponActionCallback listener) {
        mCouponActionCallback = listener;
    }

    public int getAction() {
        return action;
    }
    
    public void setAction(int action) {
        this.action = action;
    }

    public void setList(List<CouponDisplayable> newList){
        // Replaces the backing list without calling notifyDataSetChanged.
        list = newList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
       return list.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(final int thePosition) {
        return list.get(thePosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(final int thePosition) {
        // The row id comes from the item's own id rather than its position.
        return list.get(thePosition).getId(); 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getViewTypeCount(){
        // Two recycled layouts: type 0 for coupon rows, type 1 for title rows, matching
        // getItemViewType.
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override 
    public int getItemViewType(final int position) {
        CouponDisplayable vo = list.get(position);
        // A null item counts as a title row (type 1), as does any item that is not a coupon.
        return (vo != null && vo.isCoupon()) ? 0 : 1; 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int thePosition, View theConvertView, final ViewGroup theParent) {
        View resultView = theConvertView;
        CouponDisplayable vo = list.get(thePosition);
        HolderBase holder;
        
        // The list view recycles only convert views of the same type, so a reused view's tag holds
        // a ViewHolder for coupon rows and a HolderBase for title rows.
        if (vo.isCoupon()) {
            if (resultView == null) {
                // view not created yet, create and configure view
                resultView = inflater.inflate(R.layout.coupon_list_item, null);
                ViewHolder vHolder = new ViewHolder();
                holder = vHolder;
                // store holder in view tag for caching in view recycler
                holder.title = (TextView)resultView.findViewById(android.R.id.title);
                vHolder.expires = (TextView)resultView.findViewById(R.id.coupon_expires);
                vHolder.percents = (TextView)resultView.findViewById(R.id.tvPercents);
                vHolder.storeName = (TextView)resultView.findViewById(R.id.storeName);
                vHolder.thumbImage = (ImageView)resultView.findViewById(R.id.coupon_thumbnail);
                vHolder.checkBox = (CheckBox)resultView.findViewById(R.id.checkBox);
                vHolder.layoutParent = resultView;
                vHolder.arrow = resultView.findViewById(android.R.id.icon1);
                vHolder.itemsDescr = (TextView)resultView.findViewById(R.id.itemsDescr);
                vHolder.seperatorItem = (ImageView)resultView.findViewById(R.id.coupon_wave_image);
                vHolder.lblRanking = (TextView)resultView.findViewById(R.id.lblRanking);
                vHolder.thumbnailBackground = (ImageView)resultView.findViewById(android.R.id.icon);
                vHolder.leftOptionViewsContainer = resultView.findViewById(R.id.leftOptionViewsContainer);
                vHolder.locationRestrictionMarker = (ImageView) resultView.findViewById(R.id.location_restriction_marker);
                resultView.setTag(holder);
            } else {
                // view recycled, get holder object from view
                holder = (HolderBase)resultView.getTag();
            }
        } else {
            if (resultView == null) {
                // view not created yet, create and configure view
                resultView = inflater.inflate(R.layout.coupon_list_item_title, null);
                holder = new HolderBase();
                // The title layout's root view is itself the TextView, so the view is stored as
                // the holder's title.
                holder.title = (TextView)resultView;
                resultView.setTag(holder);
            } else {
                // view recycled, get holder object
                holder = (HolderBase)resultView.getTag();
            }
        }
        
        // The holder, not the passed view, carries all the subviews, so binding works for both new
        // and recycled rows.
        populateCoupon(theConvertView, holder, thePosition);
        
        return resultView;
    }

    /**
     * <p>
     * Populate coupon view elements with coupon data.
     * </p>
     *
     * @param theHolder ViewHolder
     * @param theIndex Coupon list index
     */
    private void populateCoupon(final View view, HolderBase theHolder, final int theIndex) {
        // Every view property is set on each call, because a recycled row still shows whatever the
        // previous item left on it.
        CouponDisplayable vo = list.get(theIndex);

        if(theHolder instanceof ViewHolder) {
            // coupon
            final ViewHolder viewHolder = (ViewHolder)theHolder;
            viewHolder.locationRestrictionMarker.setVisibility(vo.isLocationRestricted() ? View.VISIBLE : View.GONE);
            // The wave separator shows only on a coupon that directly follows a non-coupon row.
            // For items [title, A, B], A at index 1 gets the separator and B at index 2 does not;
            // a coupon at index 0 never gets it.
            if (vo.isCoupon() && theIndex > 0) {
                if (list.get(theIndex - 1).isCoupon()) {
                    viewHolder.seperatorItem.setVisibility(View.GONE);
                } else {
                    viewHolder.seperatorItem.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.seperatorItem.setVisibility(View.GONE);
            }

            if(disabledWaves)viewHolder.seperatorItem.setVisibility(View.GONE);

            // Before any scroll callback arrives, the recycled thumbnail is always cleared before
            // the new load. Once scroll events are seen, it is cleared only while the list is
            // moving, so an idle rebind keeps the old image until the new one replaces it.
            if (!isSubscribedToOnScroll) {
                // Clear image from view, to prevent "image flooding" when ListView
                // is scrolled.
                viewHolder.thumbImage.setImageDrawable(null);
            } else {
                // ListView have subscribed to onScroll, it will fire onScrollStateChanged at the end:
                // disable unnecessary loading only if ListView is actually scrolling
                if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    viewHolder.thumbImage.setImageDrawable(null);
                }
            }

            viewHolder.title.setText(vo.getTitle());
            viewHolder.expires.setText(vo.getExpiration());
            String storeName = vo.getStoreName();
            // A row with no store name shows the product text in the store-name field instead.
            if(storeName == null)
                viewHolder.storeName.setText(vo.getProduct());
            else
                viewHolder.storeName.setText(storeName);

            // fast preview is allowed only for enabled coupons not yet rated
            boolean isSnippableCoupon = true;
            // A row with no aggregated coupon stays snippable, but the fast preview below is
            // attached only when an aggregated coupon exists. A disabled coupon, or one in either
            // rated snip state, gets no preview.
            CouponVO coupon = vo.getAggregatedCouponVO();
            if (coupon != null) {
                SnipItStateEnum snipButtonstate = coupon.getSnipState();
                isSnippableCoupon = !vo.isDisabled()
                        && snipButtonstate != SnipItStateEnum.IT_WORKED_DEFAULT
                        && snipButtonstate != SnipItStateEnum.IT_DONT_WORKED_DEFAULT;
            }
            
            // Listener to whole view
            viewHolder.layoutParent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onItemClick(theIndex);
                    }
                    openDetailsViewOrCheckIfInEditMode(viewHolder.checkBox, v, theIndex);
                }
            });
            
            // Listener to whole view
            viewHolder.layoutParent.setOnLongClickListener(new OnLongClickListener() {
                
                @Override
                public boolean onLongClick(final View v) {
                    if (onItemLongClickedListener != null) {
                        onItemLongClickedListener.onItemLongClick(theIndex);
                    }
                    openDetailsViewOrCheckIfInEditMode(viewHolder.checkBox, v, theIndex);
                    // Returning true consumes the long press, so the same gesture does not also
                    // fire the click listener.
                    return true;                    
                }
            });

            switch(state) {
                case NORMAL_MODE:
                    viewHolder.checkBox.setVisibility(View.GONE);
                    viewHolder.layoutParent.setBackgroundResource(R.drawable.bg_coupon_list_item);
                    if (viewHolder.arrow != null) {
                        viewHolder.arrow.setVisibility(View.VISIBLE);
                    }
                break;
                case EDIT_MODE:
                    // In edit mode the checkbox and background follow the item's checked flag, and
                    // the arrow becomes INVISIBLE so it still holds its space.
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    if(vo.isChecked()) {
                        viewHolder.checkBox.setChecked(true);
                        viewHolder.layoutParent.setBackgroundResource(R.drawable.list_item_background_selected_drawable);
                    } else {
                        viewHolder.checkBox.setChecked(false);
                        viewHolder.layoutParent.setBackgroundResource(R.drawable.list_item_background_drawable);
                    }
                    
                    viewHolder.arrow.setVisibility(View.INVISIBLE);
                break;
            }

            // A ranked coupon shows its rank with a trailing dot, for example 3 gives "3.", plus
            // the store thumbnail background and the left option container.
            if (vo.getCouponRanking() != null) {
                viewHolder.lblRanking.setVisibility(View.VISIBLE);
                viewHolder.lblRanking.setText(vo.getCouponRanking().toString() + ".");
                viewHolder.thumbnailBackground.setImageResource(R.drawable.bg_thumb_store);
                viewHolder.leftOptionViewsContainer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lblRanking.setVisibility(View.GONE);
                viewHolder.thumbnailBackground.setImageResource(R.drawable.thumbnailoverlay);
                viewHolder.leftOptionViewsContainer.setVisibility(View.GONE);
            }

            // Description text falls back from product to description and then to an empty string,
            // so setText never receives null.
            String desc = vo.getProduct();
            if (desc == null) {
                desc = vo.getDescription();
                if (desc == null) desc = "";
            }
            viewHolder.itemsDescr.setText(desc);

            // This runs after the store name and description are set, because its no-store branch
            // overwrites both.
            populateStatusView(theHolder, vo);
            if(!mShowRatingBanners)viewHolder.percents.setVisibility(View.INVISIBLE);

            loadCouponThumbnail(viewHolder.thumbImage, vo);

            // Thumbnail taps open the fast preview only when the coupon, the preview and its root
            // view all exist. A disabled or already rated coupon keeps the listener, but the tap
            // does nothing.
            if (vo.getAggregatedCouponVO() != null && mFastCouponPreview != null && mRootViewForFastPreview != null) {
                final boolean isAllowFastPreview = isSnippableCoupon;
                viewHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (isAllowFastPreview)
                            mFastCouponPreview.show(
                                    viewHolder.thumbImage,
                                    mRootViewForFastPreview,
                                    activity,
                                    vo.getAggregatedCouponVO(),
                                    SearchCouponAdapter.SNIP_FROM.COUPON_LIST,
                                    null,
                                    bundleId);
                    }
                });
            } else {
                // The listener is cleared explicitly, because a recycled view may still carry one
                // from a previous coupon.
                viewHolder.thumbImage.setOnClickListener(null);
                viewHolder.thumbImage.setClickable(false);
            }
        } else {
            if (othersCoupon) {
                // Title rows in the others-coupon list get 5 pixels of vertical padding, which is
                // never reset here once applied.
                theHolder.title.setPadding(0, 5, 0, 5);
            }
            theHolder.title.setText(vo.getTitle());

        }
    }

    /**
     * Outside web mode, the thumbnail is first looked up in the database by the coupon's thumb URL
     * as a GUID. If that finds nothing, it falls back to the store image URL, or else to a store
     * thumb URL found by store name. Fallbacks use the shared loader at unbounded size with no
     * placeholder.
     */
    private void loadCouponThumbnail(ImageView imageView, CouponDisplayable coupon) {
        ImageLoadObj thumbObject
                = ImageLoadObj.create(imageView, coupon.getImageThumbUrl(), imageSize, imageSize);

        // A new StoreDao is created on each bind, but it is used only in the store-name fallback.
        StoreDao storeDao = new StoreDao();
        if (!mLoadImagesFromWeb) {

            // get image from DB
            boolean isLoaded = getImagesLoader().loadFromDB(thumbObject, ImageLoadObj.UrlType.GUID);
            // if image not loaded and coupon has store image url, load store image
            if (!isLoaded) {
                if (coupon.getStoreImageUrl() != null) {
                    ImagesLoader loader = ImagesLoader.shared(activity);
                    ImageLoadObj loadObj = ImageLoadObj.create(imageView, coupon.getStoreImageUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE);
                    loader.load(loadObj, 0);
                } else if (coupon.getStoreName() != null) {
                    String url = storeDao.getStoreThumbByName(coupon.getStoreName());
                    ImagesLoader loader = ImagesLoader.shared(activity);
                    ImageLoadObj loadObj = ImageLoadObj.create(imageView, url, Integer.MAX_VALUE, Integer.MAX_VALUE);
                    loader.load(loadObj, 0);
                }
            }
        } else {
            // first set transparent image
            getImagesLoader().load(thumbObject, R.drawable.transparent_drawable);
        }
    }
    
    /**
     * <p>
     * Configure coupon status view
     * </p>
     * 
     * @param theHolder View holder
     * @param theCoupon Coupon vo
     */
    private void populateStatusView(HolderBase theHolder, CouponDisplayable theCoupon) {
        // Only coupon rows reach here, so the cast always gets a ViewHolder.
        ViewHolder viewHolder = (ViewHolder)theHolder;
        int couponType = theCoupon.getCouponType();

        String storeName = theCoupon.getStoreName();
        String product = theCoupon.getProduct();
        //show status view if available storeName or product
        if((storeName != null && !storeName.isEmpty())||(product != null && !product.isEmpty())) {
            viewHolder.percents.setVisibility(View.VISIBLE);

            // if coupon redeemed just show when coupon was redeemed
            if (theCoupon.getRedeemStatus() != 0) {
                int redeemStatus = theCoupon.getRedeemStatus();
                // getRedeemAt is unboxed directly, so a redeemed coupon must carry a redeem time.
                // The value is in seconds and is multiplied by 1000 before formatting; a time of 0
                // leaves the expiry text unchanged.
                long dateRedeemed = theCoupon.getRedeemAt().longValue();

                if (dateRedeemed != 0) {
                    viewHolder.expires.setText("Used on " +
                            BrireDor.Constants.DATE_FORMAT_DISPLAY.format(Long.valueOf(dateRedeemed * 1000)));
                }

                // Redeem status 2 shows the worked badge and status 1 the not-worked badge.
                if (redeemStatus == 2) {
                    viewHolder.percents.setText(R.string.redeem_status_worked);
                    viewHolder.percents.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success, 0, 0, 0);
                    viewHolder.percents.setBackgroundResource(R.drawable.bg_status_postive);
                } else if (redeemStatus == 1) {
                    viewHolder.percents.setText(R.string.redeem_status_not_worked);
                    viewHolder.percents.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail, 0, 0, 0);
                    viewHolder.percents.setBackgroundResource(R.drawable.bg_status_negative);
                }
            } else {
                if (theCoupon.isFeatured() && theCoupon.getFeaturedType() != CouponFeaturedEnum.DEFAULT_VALUE) {
                    CouponFeaturedEnum type = theCoupon.getFeaturedType();


                    viewHolder.percents.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star, 0, 0, 0);
                    viewHolder.percents.setBackgroundResource(R.drawable.bg_status_special);

                    // The featured key picks the label, while the star icon and special background
                    // are shared by all featured types.
                    switch(type.getKey()) {
                        case 1:
                            viewHolder.percents.setText(R.string.coupon_adapter_featured);
                            break;
                        case 2:
                            viewHolder.percents.setText(R.string.coupon_adapter_special);
                            break;
                        case 3:
                            viewHolder.percents.setText(R.string.coupon_adapter_verified);
                            break;
                        case 4:
                            viewHolder.percents.setText(R.string.coupon_adapter_staff_pick);
                            break;
                    }
                } else if (couponType == 2) {
                    viewHolder.percents.setText(R.string.coupon_adapter_alert);
                    viewHolder.percents.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert, 0, 0, 0);
                    viewHolder.percents.setBackgroundResource(R.drawable.bg_status_negative);
                } else if (theCoupon.getAttempts() <= 10) {
                    viewHolder.percents.setText(R.string.coupon_adapter_new);
                    viewHolder.percents.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star, 0, 0, 0);
                    viewHolder.percents.setBackgroundResource(R.drawable.bg_status_special);
                } else {
                    // Percentage buckets: 29 gives the fail style, 30 through 59 the average
                    // style, and 60 through 100 the success style. For example, 45 shows "45%"
                    // with the average icon.
                    int percents = theCoupon.getPercents();
                    viewHolder.percents.setText(String.valueOf(percents) + "%");
                    if (percents < 30) {
                        viewHolder.percents.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail, 0, 0, 0);
                        viewHolder.percents.setBackgroundResource(R.drawable.bg_status_negative);
                    } else if (percents >= 30 && percents < 60) {
                        viewHolder.percents.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_average, 0, 0, 0);
                        viewHolder.percents.setBackgroundResource(R.drawable.bg_status_medium);
                    } else if (percents >= 60 && percents <= 100) {
                        viewHolder.percents.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success, 0, 0, 0);
                        viewHolder.percents.setBackgroundResource(R.drawable.bg_status_postive);
                    }
                }
            }
        } else {
            // With no store name and no product, the badge is hidden and cleared, the description
            // moves into the store-name field, and the title and store name get right padding
            // computed by SystemUtils.convertPixelsToDp for 50.
            viewHolder.percents.setVisibility(View.GONE);
            String descr = theCoupon.getDescription();
            if(descr == null)descr = "";
            viewHolder.storeName.setText(descr);
            viewHolder.title.setPadding(0, 0, (int) SystemUtils.convertPixelsToDp(50f, activity), 0);
            viewHolder.storeName.setPadding(0, 0, (int)SystemUtils.convertPixelsToDp(50f, activity), 0);
            viewHolder.itemsDescr.setText("");
            viewHolder.percents.setText("");
            viewHolder.percents.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.percents.setBackgroundResource(0);
        }
    }
    
    /**
     * The bounds check skips clicks whose captured position no longer exists after the list has
     * shrunk. Non-coupon rows ignore clicks.
     */
    private void openDetailsViewOrCheckIfInEditMode(CheckBox checkBox, View view, int thePosition) {
        if (thePosition < list.size()) {
            CouponDisplayable coupon = list.get(thePosition);
            if (coupon.isCoupon()){
                if (CouponsViewStateEnum.EDIT_MODE.equals(state)) {
                    boolean isChecked = coupon.isChecked() ? false : true;
                    coupon.setChecked(isChecked);
                    // After setState has counted expired coupons into selectionCounter, the first
                    // toggle restarts the count. For example, 3 expired, then one check, gives 0
                    // and then 1.
                    if (isHasExpired) {
                        selectionCounter = 0;
                        isHasExpired = false;
                    }
                    if(isChecked) {
                        selectionCounter++;
                        view.setBackgroundResource(R.drawable.list_item_background_drawable);
                    } else {
                        selectionCounter--;
                        view.setBackgroundResource(R.drawable.list_item_background_selected_drawable);
                    }
                    
                    if(listener != null) {
                        listener.onSelectionCountChanged(selectionCounter);
                    }
                    // A full rebind redraws each row's checkbox and background from its checked
                    // flag, so the background set just above does not last.
                    this.notifyDataSetChanged();
                } else if(mCouponActionCallback != null) {
                    mCouponActionCallback.onCouponClicked(thePosition);
                }else if (coupon.getAggregatedCouponVO() != null) {
                    SystemUtils.hideKeyboard(view);
                    openCouponDetails(coupon.getAggregatedCouponVO(), false);
                }
            }
        }
    }

    /**
     * Requires a non-null coupon; a row click calls it only when getAggregatedCouponVO() is non-null. Request
     * code 0 is used for the result.
     */
    private void openCouponDetails(CouponVO coupon, boolean isLaunchImmediate) {
        // The bundle id is always sent, including -1; coupon_index is added only when a bundle id
        // was given.
        Intent intent = new Intent(activity, CouponDetailsActivity.class);
        intent.putExtra("extra.current.coupon.id", coupon.getId());
        intent.putExtra("extra.current.guid.coupon.id", coupon.getGuid());
        intent.putExtra("extra.coupon.details.bundle.id", bundleId);
        if (bundleId != -1) {
            intent.putExtra("coupon_index", 184);
        }
        intent.putExtra("extra.coupon.details.coupon.launch.immediate", isLaunchImmediate);
        // Started for a result with request code 0, so the hosting activity receives the outcome
        // in onActivityResult.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * <p>Set {@link CouponsViewStateEnum}</p>
     *
     * @param theState
     */
    public void setState(final CouponsViewStateEnum theState) {
        // Switching state always sets selectionCounter to 0, but only NORMAL_MODE reports a count
        // of 0 to the selection listener.
        state = theState;
        if (CouponsViewStateEnum.NORMAL_MODE.equals(state)) {
            if(listener != null) {
                listener.onSelectionCountChanged(0);
            }
        }
        selectionCounter = 0;
        // With an expired listener set, each item whose expiration in seconds is earlier than the
        // current time is counted and its guid collected. For example, expiration 100 with now at
        // 150 seconds counts as expired. The count replaces the selection count and flags
        // isHasExpired.
        if(expiredLisener != null) {
            List<String> expirsationcoupons = new ArrayList<>();
            for (int i = 0; i < list.size(); i ++){
                Double expirationDate = list.get(i).getExpirationDate();
                if (expirationDate != null) {
                    Long value = expirationDate.longValue();
                    if (System.currentTimeMillis() / 1000 > value) {
                        isHasExpired = true;
                        selectionCounter++;
                        expirsationcoupons.add(list.get(i).getGuid());
                    }
                }
            }
            expiredLisener.onExpiredCoupons(selectionCounter, expirsationcoupons);
        }

    }

    /**
     * Must be set before setState for the expired scan to run.
     */
    public void setExpiredLisener(OnExpiredCoupons expiredLisener) {
        this.expiredLisener = expiredLisener;
    }

    public boolean isOthersCoupon() {
		return othersCoupon;
	}

	public void setOthersCoupon(boolean othersCoupon) {
		this.othersCoupon = othersCoupon;
	}

	/**
     * Class holding basic view objects
     *
     */
    private class HolderBase{
        TextView title;
    }
    
    /**
     * Class holding coupon list view objects
     *
     */
    private final class ViewHolder extends HolderBase {
        TextView expires;
        TextView percents;
        TextView storeName;
        TextView itemsDescr;
        TextView lblRanking;
        ImageView thumbImage;
        ImageView locationRestrictionMarker;
        ImageView seperatorItem;
        CheckBox checkBox;
        ImageView thumbnailBackground;
        View layoutParent;
        View leftOptionViewsContainer;
        View arrow;
    }
    
    /*
        Method to know onScroll event was enabled from ListView
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Calls the parent handler first, then records that scroll events arrive here; the flag is
        // never reset.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        isSubscribedToOnScroll = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Stored so that thumbnails of rows bound during a scroll are blanked before loading.
        this.scrollState = scrollState;
    }

    /**
     * Lets a host take over normal-mode row clicks; it receives the clicked position.
     */
    public interface CouponActionCallback {
        void onCouponClicked(int position);
    }

}
