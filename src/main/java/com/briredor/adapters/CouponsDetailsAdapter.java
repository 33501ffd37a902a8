/*
 * Shows one coupon detail page per entry of a caller-owned CouponVO list inside a ViewPager. The
 * constructor caches the status colors and builds a fast preview for thumbnail taps. For each
 * page, instantiateItem inflates the layout, fills a Holder, and calls populate (text, thumbnails,
 * buttons, privacy toggle) and then populateStatusView (the colored status bar). Snipping saves
 * the coupon through the coupons proxy, sends an update message and tracks analytics. The update
 * message depends on openFrom, sourceData and bundleID, which click handlers read at tap time, so
 * the setters should run before users act. Opening the redeem or add-to-bundle screens records
 * openCouponId and isSingleUseCoupon, which the host reads back through the getters.
 */
package com.briredor.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.adapters.SearchCouponAdapter.SNIP_FROM;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponPrivacy;
import com.briredor.api.webmodels.CouponSnip;
import com.briredor.api.webmodels.CouponSnipBundles;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.enums.CouponFeaturedEnum;
import com.briredor.enums.CouponStatus;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.locationlistener.LocationMonitor;
import com.briredor.model.coupons.CouponImageVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.CouponDao;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.LocationRestrictionEditDetailsActivity;
import com.briredor.snipsnapapp.MoveToBundleActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.snipsnapapp.BrireDorObservable;
import com.briredor.tasks.ShortUrlLoader;
import com.briredor.utils.AvailableSpaceHandler;
import com.briredor.utils.ControversialApi;
import com.briredor.utils.CouponUtils;
import com.briredor.utils.DateUtils;
import com.briredor.utils.ImageUtils;
import com.briredor.utils.Log;
import com.briredor.utils.ShakeAnimation;
import com.briredor.utils.ShareHelper;
import com.briredor.utils.SoundManager;
import com.briredor.utils.SystemUtils;
import com.briredor.view.BgCouponTall;
import com.briredor.view.FastCouponPreview;
import com.briredor.view.LocationRestrictionPrompt;
import com.briredor.view.SingleCouponDialog;
import com.briredor.view.SnipItButton;
import com.briredor.view.URIImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class CouponsDetailsAdapter extends PagerAdapter {

  /**
   * TAG name for Log message;
   */
  private static final String TAG = CouponsDetailsAdapter.class.getSimpleName();

  /**
   * Status-bar text colors, resolved once from resources; they are static, so every adapter
   * instance shares them and each constructor call overwrites them.
   */
  private static final class Statuses {
    private static int red;
    private static int yellow;
    private static int green;
    private static int blue;

    /**
     * Must run before populateStatusView or initPercentStatus use the colors; the adapter
     * constructor calls it, so unresolved colors stay 0 until then.
     */
    protected static void init (final Resources res) {
      red    = res.getColor(R.color.coupon_detail_diw_bar_red);
      yellow = res.getColor(R.color.coupon_detail_diw_bar_yellow);
      green  = res.getColor(R.color.coupon_detail_diw_bar_green);
      blue   = res.getColor(R.color.coupon_detail_diw_bar_blue);
    }
  }

  private ImagesLoader            loader;

  public interface AddToOnClickListener {
    void onClick(Intent intent, int requestCode, String couponId);
  }

  /**
   * Holder of views in coupon details view
   * 
   */
  private static final class Holder {
    /**
     * Hidden with INVISIBLE, keeping its space, when the coupon has no positive expiration date.
     */
    TextView   expire;
    /**
     * Privacy toggle; it is shown only for the user's own coupons that have no publisher image,
     * and is otherwise INVISIBLE.
     */
    CompoundButton lock;
    /**
     * Despite the name, it carries every status message, including location warnings and featured
     * labels, not only percentages.
     */
    TextView   percents;
    TextView   product;
    TextView   storeTitle;
    TextView   storeDescription;
    ImageView  status;
    /**
     * This button runs the share action (doShare); it is enabled or disabled together with the
     * share button.
     */
    CompoundButton  more;
    /**
     * This button runs the add-to-bundle action through setOnClickListenerForAddToButton, not
     * sharing.
     */
    CompoundButton  share;
    TextView   title;
    URIImageView thumb1;
    URIImageView thumb2;
    /**
     * Tapping this layout opens the fast preview or the redeem flow; it gets no listener when the
     * coupon is disabled or already marked redeemed.
     */
    View      thumbLayout1;
    /**
     * Hidden with GONE when the coupon has fewer than two thumbnails on some load paths.
     */
    View      thumbLayout2;
    /**
     * Progress views are GONE for disabled coupons and visible otherwise; URL loads on thumb1 hand
     * progress1 to the image view.
     */
    View      progress1;
    View      progress2;
    View      publisherLayout;
    URIImageView publisherImageView;
    Button snip;
    ImageButton locationRestrictionDetails;
  }

  /**
   * Hosts the dialogs and resource lookups and starts the activities opened from pages.
   */
  private final Activity              activity;
  /**
   * The caller's list object itself is kept, not a copy, so update and refreshCoupon change the
   * caller's list too.
   */
  private final List<CouponVO>        couponsList;
  /**
   * Holds the single-use flag of the coupon most recently sent to the redeem screen; the host
   * reads it through isSingleCoupon.
   */
  private boolean isSingleUseCoupon;

  private final LayoutInflater        inflater;
  private final ShareHelper           shareHelper;
  private AddToOnClickListener        mAddToOnClickListener;

  /**
   * Thumbnail edge in pixels, a seventh of the screen width with integer division; for example,
   * 1080 / 7 gives 154.
   */
  private final int                   size;
  /**
   * Local id of the coupon last opened for redeem or add-to-bundle; it keeps its previous value
   * when the coupon has no id.
   */
  private long                        openCouponId;
  private String                      sourceData;
  /**
   * Where the pages were opened from; null is treated as DEFAULT_LIST for analytics and sends no
   * snip update message.
   */
  private SNIP_FROM                   openFrom;
  private int                         bundleID;

  /**
   * Anchor for the fast preview; when it is null, thumbnail taps fall back to the shake or redeem
   * logic in populate.
   */
  private View                        mRootViewForFastPreview;
  private FastCouponPreview           mFastCouponPreview;

  /*
   * Constructor of coupon detail view adapter class;
   * Also creates the fast preview used for coupon thumbnails.
   */
  public CouponsDetailsAdapter(Activity activity, List<CouponVO> theCouponsList, boolean loadImage, ImagesLoader load,
                               AddToOnClickListener addToOnClickListener, View rootViewForFastPreview) {
    // The constructor performs no null checks, so the activity and the list must be non-null
    // before any page is built.
    this.activity = activity;
    this.couponsList = theCouponsList; 
    this.inflater = LayoutInflater.from(activity);
    this.shareHelper = new ShareHelper(activity);
    // Resources.getSystem() reports the whole display width, independent of the activity's layout.
    this.size = Resources.getSystem().getDisplayMetrics().widthPixels / 7;
    this.loader = load;
    this.mAddToOnClickListener = addToOnClickListener;
    Statuses.init(activity.getResources());
    mRootViewForFastPreview = rootViewForFastPreview;

    // The preview reports back here, so a snip inside it rebuilds the pages and is tracked the
    // same way as a snip from the page button.
    mFastCouponPreview = new FastCouponPreview(activity, new FastCouponPreview.PreviewActionsListener() {
      @Override
      public void onDismiss( CouponVO coupon, boolean couponSnippedDuringThisPreview ) {
        // A preview closed without a snip changes nothing, so no rebuild or tracking happens.
        if (couponSnippedDuringThisPreview ) {
          // Works because getItemPosition returns POSITION_NONE, so every page is rebuilt and
          // shows the coupon's new snip state.
          notifyDataSetChanged();

          SearchCouponAdapter.SNIP_FROM openFromParam = openFrom != null ? openFrom : SearchCouponAdapter.SNIP_FROM.DEFAULT_LIST;
          switch (openFromParam) {
            case BUNDLE:
              ExternalAnalytics.trackSnipForCouponFromBundle(coupon);
              break;
            case CATEGORY:
              ExternalAnalytics.trackSnipForCouponFromCategory(coupon);
              break;
            case COUPON_LIST:
              ExternalAnalytics.trackSnipForCouponFromList(coupon);
              break;
            case SEARCH:
              ExternalAnalytics.trackSnipForCouponFromSearch(coupon);
              break;
            case STORE:
              ExternalAnalytics.trackSnipForCouponFromStore(coupon);
              break;
            default:
              ExternalAnalytics.trackSnipForCouponFromUnknown(coupon);
              break;
          }
        }
      }

      @Override
      public void onRedeemClick(CouponVO coupon) {
        if ( couponsList != null ) {
          // indexOf relies on CouponVO.equals; a coupon that is no longer in the list (index -1)
          // is ignored.
          int position = couponsList.indexOf(coupon);

          if ( position >= 0 ) {
            openRedeemCouponActivityWithLocationRestrictionCheck(position);
          }
        }

      }
    });
  }

  /**
   * Remove the page view from ViewPager
   * 
   * @return void
   */

  @Override
  public void destroyItem(ViewGroup collection, int position, Object view) {
    // Pages are plain Views returned by instantiateItem, so removing the view is all the cleanup
    // needed.
    collection.removeView((View) view);
  }

  /**
   * Get position of current item
   * 
   * @return POSITION_NONE integer value
   */

  @Override
  public int getItemPosition(Object object) {
    // Returning POSITION_NONE makes ViewPager destroy and recreate every page on
    // notifyDataSetChanged, which is how state changes made by clicks reach the screen.
    return POSITION_NONE;
  }

  /**
   * Get count of coupons in the list
   * 
   * @return return size of coupons array
   */

  @Override
  public int getCount() {
    return couponsList.size();
  }

  /**
   * Not a PagerAdapter method; callers use it to check whether any coupon pages exist.
   */
  public boolean isEmpty() {
    return couponsList.isEmpty();
  }

  /**
   * Initialize new PageItem with new coupon, populate coupon info to created
   * view and add new coupon view to ViewPager
   * 
   * @return view - instance of node's view
   */
  @Override
  public Object instantiateItem(ViewGroup collection, final int position) {
    View view = null;
    try{
    // The inflate runs inside the out-of-memory guard; when inflation fails, view stays null, no
    // page is added, and null is returned as the page object.
    view = (View)
    SystemUtils.performSafeOomTask( new SystemUtils.SafeOomTask() {

      @Override
      public Object doWork() {
        // Passing null as the parent means the layout's own root layout params are not applied
        // until addView.
        return inflater.inflate(R.layout.coupon_details_view, null);
      }

      @Override
      public Throwable onError(Error error) {
        return null;
      }

    });
  } catch (Throwable e) {
    e.printStackTrace();
    Crashlytics.logException(e);
  }

    // The coupon is fetched even when inflation failed, so position must still be within the list.
    final CouponVO vo = couponsList.get(position);
    // A fresh Holder is built for each page because pages are recreated rather than recycled.
    final Holder holder = new Holder();
    if (view != null) {
      holder.title = (TextView) view.findViewById(R.id.textViewCouponDetail);
      holder.storeTitle = (TextView) view.findViewById(R.id.textViewStoreTitle);
      holder.product = (TextView) view.findViewById(R.id.textViewStoreProduct);
      holder.storeDescription = (TextView) view.findViewById(R.id.textViewStoreDescription);
      holder.percents = (TextView) view.findViewById(R.id.tvPercents);
      holder.status = (ImageView) view.findViewById(R.id.imageStatus);
      holder.thumbLayout1 = view.findViewById(R.id.thumbnail_layout);
      holder.thumbLayout2 = view.findViewById(R.id.thumbnail_layout2);
      holder.thumb1 = (URIImageView) view.findViewById(R.id.coupon_thum);
      holder.thumb2 = (URIImageView) view.findViewById(R.id.coupon_thum2);
      holder.progress1 = view.findViewById(R.id.progressBar1);
      holder.progress2 = view.findViewById(R.id.progressBar2);
      holder.lock = (CompoundButton) view.findViewById(R.id.tbLockText);
      holder.expire = (TextView) view.findViewById(R.id.textViewExpires);
      holder.more = (CompoundButton) view.findViewById(R.id.CouponsButtonView01);
      holder.share = (CompoundButton) view.findViewById(R.id.btnShare);
      holder.snip = (Button) view.findViewById(R.id.CouponsButtonView03);
      holder.locationRestrictionDetails = (ImageButton) view.findViewById(R.id.locationRestrictionButton);
      holder.publisherLayout = view.findViewById(R.id.publisherLayout);
      holder.publisherImageView = (URIImageView) view.findViewById(R.id.publisherImageView);

      Bitmap tall = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_coupon_tall_item);
      // The tall background bitmap is wrapped with a value of 5 dp converted to pixels through the
      // screen density, for example 10 px at density 2.
      BgCouponTall bg = new BgCouponTall(tall, 5 * activity.getResources().getDisplayMetrics().density);
      bg.setDrawLines(true);
      ControversialApi.setBackground(view.findViewById(R.id.background), bg);

      // populate must run before populateStatusView; both write into the same holder, and the
      // status view only touches the status and percents views.
      populate(vo, holder, position);

      populateStatusView(holder, vo);


      // The view is added to the pager only after it is fully populated, so it never appears
      // half-filled.
      collection.addView(view);
    }

    return view;
  }

  /**
   * Populate coupon info to view
   * 
   * @param theCoupon
   *          Coupon object for populating
   * @param holder
   *          Holder instance of node's view
   * @return void
   */
  private void populate(final CouponVO theCoupon, final Holder holder, final int position) {

    // Text layout by case: with no store name, the title row shows the product and the offer
    // details go into the product view in small brown text; with a store but no product, the
    // details go into the product view; with both, the product and details fill their own views.
    holder.title.setText(theCoupon.getFaceValue());
    String storeName = theCoupon.getStore();
    String product = theCoupon.getProduct();
    if (storeName == null || storeName.isEmpty()) {
      holder.storeTitle.setText(product);
      String details = theCoupon.getOfferDetails();
      // The empty-details case clears both lower views so that no layout placeholder text remains.
      if (details == null || details.trim().isEmpty()) {
        holder.storeDescription.setText("");
        holder.product.setText("");
      } else {
        holder.product.setTextSize(14);
        holder.product.setTextColor(activity.getResources().getColor(R.color.medium_brown));
        holder.product.setText(details);
      }
    } else {
      holder.storeTitle.setText(storeName.trim());
      String details = theCoupon.getOfferDetails();
      if (product == null || product.isEmpty()) {
        holder.product.setTextSize(14);
        holder.product.setTextColor(activity.getResources().getColor(R.color.medium_brown));
        holder.product.setText(details == null ? "" : details);
      } else {
        holder.product.setText(product);
        holder.storeDescription.setText(details == null ? "" : details);
      }

    }

    Double expDate = theCoupon.getExpirationDateDouble();

    // A null, zero or negative expiration hides the label but keeps its space.
    if (expDate != null && expDate > 0) {
      CharSequence exp = DateUtils.expirationDate(expDate);
      holder.expire.setText(exp);
    } else {
      holder.expire.setVisibility(View.INVISIBLE);
    }
    // SNIP_IT means the coupon has not been saved yet, so its images come from thumbnail URLs; in
    // every other state they are looked up locally first.
    if (theCoupon.getSnipState() == SnipItStateEnum.SNIP_IT) {
      loadCouponThubnails(theCoupon.getThumbs(), holder);
    } else {
      loadImagesFromDataBase(theCoupon, holder);
    }

    SnipItStateEnum snipButtonstate = theCoupon.getSnipState();
    final CouponStatus status = CouponStatus.valueOf(theCoupon.getIsProcessed());
    // Share and add-to stay disabled for disabled coupons, coupons not yet snipped, coupons
    // already marked redeemed, and coupons whose processing status is PROCESSED, PROCESSING or
    // SAVED; the snip click handler can enable them later.
    if (theCoupon.isDisabled()
        || snipButtonstate == SnipItStateEnum.SNIP_IT
        || snipButtonstate == SnipItStateEnum.IT_WORKED_DEFAULT
        || snipButtonstate == SnipItStateEnum.IT_DONT_WORKED_DEFAULT
        || CouponStatus.PROCESSED.equals(status)
        || CouponStatus.PROCESSING.equals(status)
        || CouponStatus.SAVED.equals(status)) {
      Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_cd_share_disabled);
      holder.more.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
      holder.more.setClickable(false);

      Drawable drawableShare = activity.getResources().getDrawable(R.drawable.ic_cd_add_disabled);
      holder.share.setCompoundDrawablesWithIntrinsicBounds(null, drawableShare, null, null);
      holder.share.setClickable(false);
    } else {
      holder.more.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          doShare(theCoupon.getFaceValue(), theCoupon.getGuid(), theCoupon);
        }
      });

      setOnClickListenerForAddToButton(holder.share, theCoupon);
    }

    // Both progress views stay hidden for disabled coupons because no image load is started for
    // their spinners.
    holder.progress1.setVisibility(theCoupon.isDisabled() ? View.GONE : View.VISIBLE);
    holder.progress2.setVisibility(theCoupon.isDisabled() ? View.GONE : View.VISIBLE);

    final SnipItButton snip = new SnipItButton(holder.snip, activity);
    snip.setDisabled(theCoupon.isDisabled());

    // For snipped coupons, a location restriction disables the button while the location is still
    // being checked or once it is not approved.
    if(theCoupon.getSnipState() != SnipItStateEnum.SNIP_IT) {
      snip.setDisabled(theCoupon.isLocationRestricted() && (theCoupon.isLocationChecking() || ! theCoupon.isLocationApproved()));
    }

    snip.setState(theCoupon.getSnipState());

    // The info button appears for every location-restricted coupon but gets a click action only
    // when the coupon is not disabled.
    holder.locationRestrictionDetails.setVisibility(theCoupon.isLocationRestricted() ? View.VISIBLE : View.GONE);
    if ( ! theCoupon.isDisabled()) {
      if ( theCoupon.isLocationRestricted() ) {
        holder.locationRestrictionDetails.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            LocationRestrictionPrompt prompt = new LocationRestrictionPrompt(activity,
                new LocationRestrictionPrompt.LocationRestrictionListener() {
                  @Override
                  public void onOkClick() {
                  }

                  @Override
                  public void onViewDetailsClick() {
                    openLocationRestrictionEditView(theCoupon);
                  }
                });
            // The store name is passed to the prompt; choosing details opens the edit screen for
            // this coupon.
            prompt.show(activity, theCoupon.getStore());
          }
        });
      }

      // The snip state is read again at click time, not taken from populate's captured value,
      // because a previous tap may have changed it.
      holder.snip.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.e(TAG, AvailableSpaceHandler.getAvailableSpaceInMB() + " free space");
          SnipItStateEnum snipButtonstate = theCoupon.getSnipState();
          if (snipButtonstate == SnipItStateEnum.IT_WORKED_DEFAULT
              || snipButtonstate == SnipItStateEnum.IT_DONT_WORKED_DEFAULT) {
            // Already redeemed coupons ignore taps on the snip button
          } else {
            // These states mean the coupon is already saved, so a tap opens the redeem flow
            // instead of saving it again.
            if (snipButtonstate == SnipItStateEnum.TAP_TO_REDEEM || snipButtonstate == SnipItStateEnum.IT_WORKED_ENABLE
                || snipButtonstate == SnipItStateEnum.IT_WORKED || snipButtonstate == SnipItStateEnum.IT_DONT_WORKED) {
              openRedeemCouponActivityWithLocationRestrictionCheck(position);
            } else {
              // Recomputes the location-based disabled state, since after this tap the coupon
              // counts as saved and the same rule as for snipped coupons applies.
              snip.setDisabled(theCoupon.isLocationRestricted() && (theCoupon.isLocationChecking() || ! theCoupon.isLocationApproved()));
              // The state is set on the coupon before saving, so snipCoupon persists the coupon as
              // TAP_TO_REDEEM and the button shows that state at once.
              theCoupon.setSnipState(SnipItStateEnum.TAP_TO_REDEEM);
              snip.setState(SnipItStateEnum.TAP_TO_REDEEM);
              SoundManager.getInstance().playSound(0);
              snipCoupon(theCoupon);
              UpdatesService updateService = UpdatesService.getSerivce();
              // The update message depends on the source: search, store and category send the
              // stored sourceData, bundle sends bundleID, and the coupon list sends the owner id;
              // any other source, or a null one, sends no message.
              if (openFrom != null) {
                if (openFrom.equals(SNIP_FROM.SEARCH) || openFrom.equals(SNIP_FROM.STORE)
                    || openFrom.equals(SNIP_FROM.CATEGORY)) {
                  updateService.sendUpdate(new CouponSnip(theCoupon.getGuid(), "search", sourceData));
                } else if (openFrom.equals(SNIP_FROM.BUNDLE)) {
                  updateService.sendUpdate(new CouponSnipBundles(theCoupon.getGuid(), "bundle", bundleID));
                } else if (openFrom.equals(SNIP_FROM.COUPON_LIST)) {
                  updateService.sendUpdate(new CouponSnip(theCoupon.getGuid(), "user", String.valueOf(theCoupon
                                                                                                          .getOwnerId())));
                }
              }

              // This switch matches the one in the fast preview's onDismiss, so both snip paths
              // report to the same analytics events.
              SearchCouponAdapter.SNIP_FROM openFromParam = openFrom != null ? openFrom : SearchCouponAdapter.SNIP_FROM.DEFAULT_LIST;
              switch (openFromParam) {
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
                  break;
              }
            }
            // Runs for both redeem and new-snip taps; the early return below keeps share and
            // add-to disabled for coupons the status check blocks.
            theCoupon.setCouponSniped(true);
            final CouponStatus status = CouponStatus.valueOf(theCoupon.getIsProcessed());
            if (CouponStatus.PROCESSED.equals(status) || CouponStatus.PROCESSING.equals(status)
                || CouponStatus.SAVED.equals(status)) {
              return;
            }

            // Enabled drawables and fresh listeners replace the disabled ones set in populate,
            // because those buttons may have had no listener at all.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.coupon_share_state);
            holder.more.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            holder.more.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                doShare(theCoupon.getFaceValue(), theCoupon.getGuid(), theCoupon);
              }
            });

            Drawable drawableShare = activity.getResources().getDrawable(R.drawable.coupon_add_state);
            holder.share.setCompoundDrawablesWithIntrinsicBounds(null, drawableShare, null, null);
            setOnClickListenerForAddToButton(holder.share, theCoupon);

            holder.share.setClickable(true);
            holder.more.setClickable(true);
          }
        }
      });

      // Uses the snip state captured when the page was built, so a coupon that was already
      // redeemed when the page was built gets no thumbnail tap action.
      boolean openUBbyClickToThimblayout = !theCoupon.isDisabled() &&
       (snipButtonstate != SnipItStateEnum.IT_WORKED_DEFAULT && snipButtonstate != SnipItStateEnum.IT_DONT_WORKED_DEFAULT);
      if (openUBbyClickToThimblayout) {
        holder.thumbLayout1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // mFastCouponPreview is always created in the constructor, so the fallback branch runs
            // only when no root view was supplied.
            if (mFastCouponPreview != null && mRootViewForFastPreview != null) {
              mFastCouponPreview.show(holder.thumbLayout1, mRootViewForFastPreview, activity, theCoupon, openFrom, sourceData, bundleID);
            } else if (theCoupon.getSnipState() != SnipItStateEnum.IT_WORKED_DEFAULT
                && theCoupon.getSnipState() != SnipItStateEnum.IT_DONT_WORKED_DEFAULT) {
              SnipItStateEnum snipButtonstate = theCoupon.getSnipState();
              // A tap on an unsaved coupon shakes the snip button as a hint instead of opening
              // anything.
              if (snipButtonstate == SnipItStateEnum.SNIP_IT) {
                ShakeAnimation shake = new ShakeAnimation();
                holder.snip.startAnimation(shake);
              } else {
                if (theCoupon.isSingleUse()) {
                  openSingleCoupon(theCoupon, position);
                } else {
                  isSingleUseCoupon = theCoupon.isSingleUse();
                  openThubmail(theCoupon);
                }
              }
            }
          }
        });
      }
    }



    final String publisherImageUrl = theCoupon.getPublisherImageUrl();

    Uri publisherUri = null;
    // An empty or null URL, or one that fails to parse, leaves publisherUri null, and the
    // publisher layout stays hidden.
    if ( ! TextUtils.isEmpty(publisherImageUrl)) {
      try {
        publisherUri = Uri.parse(publisherImageUrl);
      } catch (Exception ex) {
        ex.printStackTrace();
        Crashlytics.logException(ex);
      }
    }

    holder.lock.setVisibility(View.INVISIBLE);
    if ( publisherUri == null ) {
      holder.publisherLayout.setVisibility(View.INVISIBLE);
    } else {
      holder.publisherLayout.setVisibility(View.VISIBLE);
    }

    // The lock toggle is offered only for the user's own coupons without a publisher image; a
    // coupon with a publisher image shows that image instead.
    if (theCoupon.isMyCoupon() && publisherUri == null) {
      holder.publisherLayout.setVisibility(View.INVISIBLE);

      holder.lock.setVisibility(View.VISIBLE);

      final CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
      // The checked state is set before the listener is attached, so restoring the current value
      // does not trigger a server update.
      holder.lock.setChecked(theCoupon.isPublic());

      holder.lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // A coupon with a guid updates its public flag locally and on the server. A coupon with
          // only a local id is updated locally, and no server message is sent. The page's coupon
          // keeps the new flag, so a rebuilt page shows it.
          theCoupon.setIsPublic(isChecked);
          if (theCoupon.getGuid() != null) {
            proxy.updateCouponPublicState(theCoupon.getGuid(), isChecked);
            UpdatesService.getSerivce().sendUpdate(new CouponPrivacy(theCoupon.getGuid(), isChecked));
          } else if (theCoupon.getId() != null) {
            proxy.updateCouponPublicStateById(theCoupon.getId(), isChecked);
          }
        }
      });
    } else if (publisherUri != null) {
      // Integer.MAX_VALUE is passed for both bounds instead of the thumbnail size used for coupon
      // images.
      holder.publisherImageView.setImageFromURI(theCoupon.getPublisherImageUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
  }


  /**
   * Currently only delegates; the fast preview and the snip button both go through this entry
   * point.
   */
  public void openRedeemCouponActivityWithLocationRestrictionCheck(final int position) {
      openRedeemCouponActivity(position);
  }

  /**
   * Single-use coupons first show a confirmation dialog; other coupons open the redeem screen
   * directly. position must be within the list.
   */
  public void openRedeemCouponActivity(final int position) {

    CouponVO coupon = couponsList.get(position);
    if (coupon.isSingleUse()) {
      openSingleCoupon(coupon, position);
    } else {
      // This branch only runs for coupons that are not single-use, so the flag is always set to
      // false here.
      isSingleUseCoupon = coupon.isSingleUse();
      openThubmail(coupon);
    }
  }


  private void setOnClickListenerForAddToButton(CompoundButton button, final CouponVO coupon) {
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Without a host listener the tap does nothing; the host starts the returned intent
        // itself.
        if (mAddToOnClickListener == null) return;

        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        List<String> couponId = new ArrayList<String>();
        // The coupon's guid is stored as the proxy's temporary id list, where the bundle screen
        // can read it.
        couponId.add(coupon.getGuid());
        proxy.setTempListCouponId(couponId);

        try {
          // getId returns a Long, so a coupon without a local id throws when unboxed; the catch
          // keeps the previous openCouponId.
          openCouponId = coupon.getId();
        } catch (Exception ex) {
          ex.printStackTrace();
          Crashlytics.logException(ex);
        }

        Intent intent = new Intent(activity, MoveToBundleActivity.class);
        intent.putExtra("extra.current.coupon.id", openCouponId);
        intent.putExtra("extra.coupon.guid", coupon.getGuid());

        // Request code 101 is passed to the host for starting the activity; the redeem screen uses
        // 100.
        mAddToOnClickListener.onClick(intent, 101, coupon.getGuid());

        ExternalAnalytics.trackAddToBundleFromCouponDetails();
      }
    });

  }

  /*
   * Load coupon images from the database (or from thumbnail URLs for server
   * coupons) and set them to thumb1 and thumb2 views
   * 
   * @param theCoupon coupon whose images are loaded
   * 
   * @param holder Holder instance of node's view
   * 
   * @return void
   */

  private void loadImagesFromDataBase(CouponVO theCoupon, Holder holder) {

    CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
    // A coupon found by guid uses the stored id; -1 means no match, and the coupon's own id is
    // used instead.
    long couponId = couponProxy.getCouponIdByGUID(theCoupon.getGuid());

    Bitmap bitMap = null;
    if (couponId == -1) couponId = theCoupon.getId();

    final CouponStatus status = CouponStatus.valueOf(theCoupon.getIsProcessed());
    if (!CouponStatus.FROM_SERVER.equals(status)) {

      CouponImageDao imageDao = new CouponImageDao();
      List<CouponImageVO> listImages = imageDao.getCouponPhotos(couponId);
      BitmapFactory.Options options = new BitmapFactory.Options();
      // A sample size of 8 decodes at one eighth of the width and height, for example 1600 by 1200
      // down to 200 by 150.
      options.inSampleSize = 8;
      if (listImages.size() > 0) {
        CouponImageVO imageVo = listImages.get(0);
        byte[] bytes = imageVo.getImageByte();
        // Only the first two stored photos are shown; with no photos, thumb1 keeps whatever the
        // layout provides.
        bitMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        holder.thumb1.setImageBitmap(bitMap);
      }

      if (listImages.size() > 1) {
        CouponImageVO imageVo = listImages.get(1);
        byte[] bytes = imageVo.getImageByte();
        bitMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        holder.thumb2.setImageBitmap(bitMap);
      } else holder.thumb2.setVisibility(View.GONE);
    } else {
      CouponImageDao imageDao = new CouponImageDao();
      List<Long> listImages = imageDao.getCouponPhotosId(couponId);
      List<String> imageURLList = theCoupon.getThumbs();

      if (imageURLList != null) {
        if (!imageURLList.isEmpty()) {
          holder.thumb1.setProgressView(holder.progress1);
          // setImageFromURI returns false when it cannot load, and the store image is then used as
          // a fallback.
          boolean isLoaded = holder.thumb1.setImageFromURI(imageURLList.get(0), size, size);
          if (!isLoaded)
            ImagesLoader.shared(activity).loadImageForStore(holder.thumb1, theCoupon);
        }
      } else ImagesLoader.shared(activity).loadImageForStore(holder.thumb1, theCoupon);

      // The second thumbnail is shown only when the database holds more than one photo id for the
      // coupon; otherwise its layout is removed.
      if (listImages.size() > 1) {
        loader.loadFromDB(theCoupon.getGuid(), holder.thumb2, size, 1);
        if (imageURLList != null && imageURLList.size() > 1) {
          boolean isLoaded = holder.thumb2.setImageFromURI(imageURLList.get(1), size, size);
          if (!isLoaded)
            ImagesLoader.shared(activity).loadImageForStore(holder.thumb2, theCoupon);
        }
      } else holder.thumbLayout2.setVisibility(View.GONE);
    }
  }

  /*
   * Get message for sharing coupon details and start Share dialog
   * 
   * @param theFaceValue String representation of coupon's face value
   * 
   * @param theGuid GUID of current coupon
   * 
   * @return void
   */

  private void doShare(final String theFaceValue, String theGuid, final CouponVO theCouponVO) {
    // A coupon without a guid cannot get a short link, so sharing does nothing for it.
    if (theGuid != null) {
      String url = BrireDorWebApiAccessor.BASE_URL + "short_url";
      ShortUrlLoader loader = new ShortUrlLoader(url) {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
          dialog = new ProgressDialog(activity);
          dialog.setMessage("Please wait...");
          dialog.setCancelable(true);
          dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
              // Cancelling the dialog cancels the task, which leads to onCancelled, which closes
              // the dialog.
              cancel(true);
            }
          });
          // The dialog is not shown while the activity is finishing, which avoids attaching a
          // window to a closing activity.
          if (!activity.isFinishing()) dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
          super.onPostExecute(result);
          // Only a null store falls back to the product; an empty store name is used as it is.
          String storeOrProduct = theCouponVO.getStore() == null ? theCouponVO.getProduct() : theCouponVO.getStore();
          String title = theFaceValue + activity.getString(R.string.coupon);
          String messageBody = theFaceValue + activity.getString(R.string.coupon) + " for " + storeOrProduct;
          String message = activity.getString(R.string.aw_snap_i_just_saved_) + messageBody
                           + activity.getString(R.string.with_the_briredor_app_);
          // When the short URL request gives no result, the message is shared without a link and
          // the link passed to the share helper is null.
          if (result != null) {
            message = message + " Check it out: " + result;
          }
          if (dialog != null)
            dialog.dismiss();
          shareHelper.setShareDetails(title, message, result);
          shareHelper.showActionChooser();
          ExternalAnalytics.trackShareCouponViaUnknown();
        }

        @Override
        protected void onCancelled() {
          if (dialog != null)
            dialog.dismiss();
        }
      };
      // The coupon guid is the only parameter sent to the short URL endpoint.
      loader.execute(new BasicNameValuePair("coupon_guid", theGuid));
    }
  }

  /*
   * Set creation time for the coupon, save it through the coupons proxy and
   * store the new local id in the coupon
   * 
   * @param theCouponToSave coupon that we want to snip
   * 
   * @return void
   */

  private void snipCoupon(CouponVO theCouponToSave) {
    // Creation time is stored in whole seconds as a double; for example, 12,345 ms becomes 12 and
    // then 12.0.
    theCouponToSave.setCreatedAt(Long.valueOf(System.currentTimeMillis() / 1000).doubleValue());
    CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
    BrireDorObservable observable = ((BrireDorApp) activity.getApplication()).getBrireDorObservable();
    // The save also notifies the app-wide observable; the returned local id is written back so
    // later opens and refreshCoupon can find the coupon by id.
    long couponId =  proxy.saveCouponWithMessageNotification(theCouponToSave, observable);
    theCouponToSave.setId(couponId);
  }

  public void authorizeCallback(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Pages are the Views themselves, so identity comparison is enough.
    return view == object;
  }

  public void update(List<CouponVO> theCoupons) {
    // Clears and refills the caller's list in place, then rebuilds every page through
    // POSITION_NONE.
    couponsList.clear();
    couponsList.addAll(theCoupons);
    notifyDataSetChanged();
  }
  /**
   * Replaces only the first coupon with a matching id, reloaded from the database at the same
   * index; a null id or an empty database result changes nothing.
   */
  public void refreshCoupon(final Long id){
    for(int i=0;i<couponsList.size();i++){
      final CouponVO vo = couponsList.get(i);
      if(vo.getId()!=null && vo.getId().equals(id)){
        final List<CouponVO> res = new CouponDao().getDataSafe(id);
        if(!res.isEmpty()){
          couponsList.remove(i);
          couponsList.add(i, res.get(0));
          notifyDataSetChanged();
        }
        break;
      }
    }
  }
  public CouponVO getCouponByPosition(int theItemPosition) {
    // Returns null for positions at or past the end of the list.
    return (theItemPosition < couponsList.size()) ? couponsList.get(theItemPosition) : null;
  }

  public long getOpenCouponId() {
    return openCouponId;
  }

  public boolean isSingleCoupon() {
    return isSingleUseCoupon;
  }

  /**
   * The stored value is sent with snip updates from search, store and category sources; it is read
   * at tap time, so it must be set before users snip.
   */
  public void setSourceData(String theCode) {
    this.sourceData = theCode;

  }

  /*
   * Decode Store thumbnail from byte array to bitmap image
   * 
   * @param theThubmailList Store's thumbnail in byte format
   * 
   * @return decoded bitmap or null for empty data
   */

  private Bitmap decodeStoreThumbnail(byte[] theThubmailList) {
    return (theThubmailList != null && theThubmailList.length != 0) ? ImageUtils.decodeBitmapFromByte(theThubmailList,
                                                                                                      size,
                                                                                                      size) : null;
  }

  /*
   * Load thumbnails from URL to coupon's thumblist views
   * 
   * @param theListOfUrl list of URL thumbnails
   * 
   * @param holder holder of UI elements for coupon's thumblist
   * 
   * @return void
   */

  private void loadCouponThubnails(List<String> theListOfUrl, Holder holder) {
    // A null or empty URL list leaves both thumbnails untouched; a single URL hides the second
    // thumbnail layout and its spinner.
    if (theListOfUrl != null && !theListOfUrl.isEmpty()) {
      holder.thumb1.setImageFromURI(theListOfUrl.get(0), size, size);
      if (theListOfUrl.size() > 1) {
        holder.thumb2.setImageFromURI(theListOfUrl.get(1), size, size);
      } else // hide second imageView
      {
        holder.thumbLayout2.setVisibility(View.GONE);
        holder.progress2.setVisibility(View.INVISIBLE);
      }
    }
  }

  private void openSingleCoupon(final CouponVO theCoupon, final int thePosition) {
    final SingleCouponDialog singleCouponDialog = new SingleCouponDialog(activity);
    // A color of 0 makes the dialog window background fully transparent, so only the dialog's own
    // layout is visible.
    singleCouponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    singleCouponDialog.setContinueEvent(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the redeem screen and then marks the coupon IT_WORKED_DEFAULT both in storage and
        // on the object; the rebuild then shows the page in its redeemed state with share and
        // add-to disabled.
        isSingleUseCoupon = theCoupon.isSingleUse();
        openThubmail(theCoupon);
        singleCouponDialog.dismiss();
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        proxy.updateCouponState(SnipItStateEnum.IT_WORKED_DEFAULT, theCoupon.getGuid());
        theCoupon.setSnipState(SnipItStateEnum.IT_WORKED_DEFAULT);
        notifyDataSetChanged();

      }
    });
    singleCouponDialog.show();
  }

  /**
   * Open redeem screen for current coupon
   * 
   * @param theCoupon
   *          Coupon object to start with
   * @return void
   */

  private void openThubmail(CouponVO theCoupon) {
    // A null coupon is ignored; otherwise the local id is recorded before the redeem screen opens
    // with request code 100.
    if (theCoupon != null) {
      try {
        openCouponId = theCoupon.getId();
      } catch (Exception ex) {
        ex.printStackTrace();
        Crashlytics.logException(ex);
      }

      CouponUtils.openRedeemCoupon(activity, theCoupon, 100);
    }
  }

  /**
   * Open LocationRestrictionEditDetailsActivity activity with temporar version of current coupon
   *
   * @param coupon current coupon
   */
  private void openLocationRestrictionEditView(CouponVO coupon) {
    // The edit screen receives the coupon guid and a coupon_temp flag of 1, and is started without
    // waiting for a result.
    Intent intent = new Intent(activity, LocationRestrictionEditDetailsActivity.class);
    intent.putExtra("coupon_temp", 1);
    intent.putExtra("extra.coupon.guid", coupon.getGuid());
    activity.startActivity(intent);
  }

  /**
   * Initialize status and percent view fro Coupon Details node
   * 
   * @param theCoupon
   *          Coupon object for populating
   * @param holder
   *          Holder instance of node's view
   * @return void
   */
  private void populateStatusView(Holder holder, final CouponVO theCoupon) {

    // Location problems take priority: a network provider that is off, a pending check, or a
    // missing approval each shows its own warning and skips the success rating.
    if (theCoupon.isLocationRestricted()) {
      if ( ! LocationMonitor.isNetworkProviderAvailable(activity)) {
        holder.percents.setText(R.string.loc_restricted_services_off_coupons);
        holder.status.setImageResource(R.drawable.ic_alert);
        holder.status.setBackgroundResource(R.drawable.bg_actionbar_diw_red);
        holder.percents.setTextColor(Statuses.red);
        return;
      }

      if (theCoupon.isLocationChecking()) {
        holder.percents.setText(R.string.loc_restricted_services_checking_location_coupons);
        holder.status.setImageResource(R.drawable.ic_alert);
        holder.status.setBackgroundResource(R.drawable.bg_actionbar_diw_yellow);
        holder.percents.setTextColor(Statuses.yellow);
        return;
      }

      if (! theCoupon.isLocationApproved()) {
        holder.percents.setText(R.string.loc_restricted_services_location_not_approved_coupons);
        holder.status.setImageResource(R.drawable.ic_alert);
        holder.status.setBackgroundResource(R.drawable.bg_actionbar_diw_red);
        holder.percents.setTextColor(Statuses.red);
        return;
      }
    }


    int attempats = theCoupon.getAttempts();

    // Type 2 always shows the manufacturer label in red, before the featured and percentage
    // checks.
    if (theCoupon.getCouponType() == 2) {
      holder.percents.setText(R.string.manufacturer_coupons);
      holder.status.setImageResource(R.drawable.ic_alert);
      holder.status.setBackgroundResource(R.drawable.bg_actionbar_diw_red);
      holder.percents.setTextColor(Statuses.red);
    } else if ((theCoupon.getStore() != null && !theCoupon.getStore().isEmpty())
               || (theCoupon.getProduct() != null && !theCoupon.getProduct().isEmpty())) {
      // Featured labels need the featured flag and a non-default featured state; a key outside 1
      // to 4 sets the star and blue color but leaves the text unchanged.
      if (theCoupon.isFeatured()
          && theCoupon.getCouponFeaturedState() != null
          && theCoupon.getCouponFeaturedState() != CouponFeaturedEnum.DEFAULT_VALUE) {
        CouponFeaturedEnum type = theCoupon.getCouponFeaturedState();
        holder.status.setImageResource(R.drawable.ic_star);
        holder.status.setBackgroundResource(R.drawable.bg_actionbar_diw_blue);
        holder.percents.setTextColor(Statuses.blue);
        switch (type.getKey()) {
          case 1:
            holder.percents.setText(R.string.featured_coupon);
            break;
          case 2:
            holder.percents.setText(R.string.special_offer);
            break;
          case 3:
            holder.percents.setText(R.string.verified_coupon);
            break;
          case 4:
            holder.percents.setText(R.string.staff_pick);
            break;
        }
      } else {
        int percents = theCoupon.getPercents();
        initPercentStatus(holder, attempats, percents, theCoupon.getStore());
      }
    } else {
      // With neither a store nor a product, a generic rating label is shown with no status icon or
      // background.
      holder.percents.setText(R.string.success_rating);
      holder.status.setImageBitmap(null);
      holder.status.setBackgroundResource(0);
      holder.percents.setTextColor(Statuses.blue);
    }
  }

  /**
   * Helper for setting correct percents status in localized application
   * 
   * @param holder
   *          Holder instacne of node's view
   * @param attempats
   *          attempts number from Store entity
   * @param percents
   *          percent value from Store entity
   * @param store
   *          store name from Store entity
   * @return void
   */
  private void initPercentStatus(Holder holder, int attempats, int percents, String store) {
    // Ten attempts or fewer count as a new store; for example, 10 shows the new-store label and 11
    // shows the percentage.
    if (attempats <= 10) {
      holder.percents.setText(R.string.new_store);
      holder.status.setImageResource(R.drawable.ic_star);
      holder.status.setBackgroundResource(R.drawable.bg_actionbar_diw_blue);
      holder.percents.setTextColor(Statuses.blue);
    } else {
      // Colors by percentage: below 30 red, 30 to 59 yellow, 60 to 100 green; for example, 45
      // gives "45%  success at" plus the store in yellow, and a value above 100 sets only the
      // text.
      holder.percents.setText(String.valueOf(percents) + "%  success at " + store);
      if (percents < 30) {
        holder.status.setImageResource(R.drawable.ic_fail);
        holder.status.setBackgroundResource(R.drawable.bg_actionbar_diw_red);
        holder.percents.setTextColor(Statuses.red);
      } else if (percents >= 30 && percents < 60) {
        holder.status.setImageResource(R.drawable.ic_average);
        holder.status.setBackgroundResource(R.drawable.bg_actionbar_diw_yellow);
        holder.percents.setTextColor(Statuses.yellow);
      } else if (percents >= 60 && percents <= 100) {
        holder.status.setImageResource(R.drawable.ic_success);
        holder.status.setBackgroundResource(R.drawable.bg_actionbar_diw_green);
        holder.percents.setTextColor(Statuses.green);
      }
    }
  }

  public SNIP_FROM getOpenFrom() {
    return openFrom;
  }

  /**
   * Read by click handlers at tap time, so a change also applies to pages that are already built.
   */
  public void setOpenFrom(SNIP_FROM openFrom) {
    this.openFrom = openFrom;
  }

  public int getBundleID() {
    return bundleID;
  }

  /**
   * Sent with snip updates only when openFrom is BUNDLE, and passed to the fast preview.
   */
  public void setBundleID(int bundleID) {
    this.bundleID = bundleID;
  }
}
