/*
 * Shows a coupon preview as a full-screen transparent dialog that this view moves itself into.
 * show() fills a pager with the coupon and animates it in from the anchor view while the
 * background fades in and a toolbar slides up, then wires the close, snip and redeem buttons.
 * Close actions fade everything out before dismissing the dialog, and the dialog's dismiss
 * listener clears the shared busy flag and reports to the optional PreviewActionsListener.
 * Snipping saves the coupon through the coupons proxy and sends an update whose payload depends on
 * where the snip came from.
 */
package com.briredor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ls.model.Model;
import com.briredor.adapters.CouponPreviewAdapter;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponSnip;
import com.briredor.api.webmodels.CouponSnipBundles;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.snipsnapapp.CouponDetailsActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.snipsnapapp.BrireDorObservable;
import com.briredor.snipsnapapp.fragments.ViewPagerCustomDuration;
import com.briredor.utils.CouponUtils;
import com.briredor.utils.SoundManager;

public class FastCouponPreview extends RelativeLayout {

    /**
     * Duration in milliseconds for every animation built below, so the in and out transitions of
     * all three areas take the same time.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * Static, so it is shared by every instance. It is set in show() and cleared by the dialog's
     * dismiss listener or when this view leaves its window. While it is true, any show() call
     * returns without doing anything.
     */
    private static volatile boolean mHasActiveDialog = false;

    /**
     * Assigned only in show(); the redeem, snip and single-use paths all read it, so they work
     * only after show() has run.
     */
    private Activity mActivity;
    /**
     * Set only by the listener constructor. When null, the redeem button opens the coupon itself
     * instead of delegating, and dismissals go unreported.
     */
    private PreviewActionsListener mPreviewActionsListener;
    private Dialog mOverlayDialog;
    private Context mContext;
    /**
     * Sum of two dimension resources; it is used both as the toolbar's layout height and as the
     * slide distance, so the toolbar moves by exactly its own height.
     */
    private int mToolBarHeight;
    private CouponVO mCoupon;
    /**
     * Reset to false on each show() and passed to onDismiss, so it reflects only the preview that
     * just closed.
     */
    private boolean mWasCouponSnippedDuringThisPreview = false;

    public FastCouponPreview(Context context) {
        this(context, (AttributeSet)null);
    }

    public FastCouponPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.coupon_fast_preview, this);
        mToolBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.abs__action_bar_default_height) +
                context.getResources().getDimensionPixelOffset(R.dimen.actionbar_bottom_strip_height);
        // One dialog per instance, reused by every show(); the full-screen theme plus a
        // transparent window background leaves only this view's own layout visible.
        mOverlayDialog = new Dialog(mContext, android.R.style.Theme);
        mOverlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mOverlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mOverlayDialog.setCancelable(true);
        mOverlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag is cleared before the listener runs, so a listener that opens another
                // preview is not blocked.
                mHasActiveDialog = false;
                if(mPreviewActionsListener != null) {
                    mPreviewActionsListener.onDismiss(mCoupon, mWasCouponSnippedDuringThisPreview);
                }
            }
        });
    }

    /**
     * The listener is assigned after the dismiss callback was created, which still works because
     * the callback reads the field when it fires.
     */
    public FastCouponPreview(Context context, PreviewActionsListener previewActionsListener) {
        this(context, (AttributeSet)null);
        this.mPreviewActionsListener = previewActionsListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The dialog window can be torn down with its host without a dismiss callback.
        mHasActiveDialog = false;
    }

    /**
     * Shows preview for coupon
     * @param anchor - view that should be used as anchor for coupon preview appearing
     * @param rootView - root view of the UI to calculate offset
     * @param activity - activity, used when user open rede/print coupon
     * @param couponVO - coupon's data
     */
    public void show(final View anchor, final View rootView, final Activity activity, final CouponVO couponVO,
                     final SearchCouponAdapter.SNIP_FROM snipFromState, final String sourceData, final int bundleId) {

        // A second request while any preview is open is dropped rather than queued.
        if(mHasActiveDialog) {
            return;
        }

        this.mWasCouponSnippedDuringThisPreview = false;
        mHasActiveDialog = true;
        this.mActivity = activity;
        final CouponVO coupon = couponVO;
        this.mCoupon = coupon;

        final ViewPagerCustomDuration previewSwitcher = (ViewPagerCustomDuration) findViewById(R.id.previewSwitcher);

        final ViewGroup previewToolBar = (ViewGroup) findViewById(R.id.previewToolBar);
        RelativeLayout.LayoutParams params = (LayoutParams) previewToolBar.getLayoutParams();
        // Changes the existing params in place; the new height applies when the view is laid out
        // inside the dialog.
        params.height = mToolBarHeight;

        // Slides the toolbar up from mToolBarHeight below its place; if that height is 60 px it
        // starts 60 px lower and ends at 0.
        Animation toolbarAnimation = createToolBarInAnimation();
        toolbarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(previewToolBar != null){
                    previewToolBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        previewToolBar.startAnimation(toolbarAnimation);


        final ViewGroup previewBackground = (ViewGroup) findViewById(R.id.previewBackground);
        Animation bgAnimation = createFadeInAnimation();
        bgAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (previewBackground != null && previewSwitcher != null) {
                    previewBackground.setVisibility(View.VISIBLE);
                    previewSwitcher.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Shared close action: one fade-out runs on the background and pager, and only its end
        // hides them and dismisses the dialog, while the toolbar slides down in parallel and just
        // hides itself. The view argument is never read.
        final OnClickListener commonDismissListener = new OnClickListener() {

            @Override
            public void onClick(View v) { //dismiss
                if (previewBackground != null && previewSwitcher != null) {
                    Animation previewOutAnimation = createFadeOutAnimation();
                    previewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(previewBackground != null && previewSwitcher != null && mOverlayDialog != null) {
                                previewBackground.setVisibility(View.INVISIBLE);
                                previewSwitcher.setVisibility(View.INVISIBLE);
                                mOverlayDialog.dismiss();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The same Animation object drives both views, so a single end callback
                    // triggers the dismissal.
                    previewBackground.startAnimation(previewOutAnimation);
                    previewSwitcher.startAnimation(previewOutAnimation);
                }
                if(previewToolBar != null){
                    Animation previewToolbarOutAnimation = createToolBarOutAnimation();
                    previewToolbarOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(previewToolBar != null){
                                previewToolBar.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    previewToolBar.startAnimation(previewToolbarOutAnimation);
                }
            }
        };

        // The adapter receives the close action so pages inside the pager can close the preview
        // too.
        previewSwitcher.setAdapter(new CouponPreviewAdapter(mContext, couponVO, commonDismissListener));
        previewBackground.startAnimation(bgAnimation);

        // The pager grows and moves from the anchor's position; see
        // createPreviewSwitcherInAnimation.
        Animation switcherInAnimation = createPreviewSwitcherInAnimation(activity, anchor, rootView);
        previewSwitcher.startAnimation(switcherInAnimation);

        previewBackground.setOnClickListener(commonDismissListener);
        previewSwitcher.setOnClickListener(commonDismissListener);

        ImageView previewCloseButton = (ImageView) findViewById(R.id.previewCloseButton);
        previewCloseButton.setOnClickListener(commonDismissListener);

        final Button buttonSnip = (Button) findViewById(R.id.buttonSnip);
        Button buttonRedeem = (Button) findViewById(R.id.buttonRedeem);

        boolean isOnlyViewCoupon = false;
        // View-only applies when the coupon is location restricted and the check is still running
        // or was not approved; restricted, not checking and not approved gives true, while an
        // unrestricted coupon is never view-only.
        if(coupon.isLocationRestricted() && (coupon.isLocationChecking() || !coupon.isLocationApproved())) {
            isOnlyViewCoupon = true;
        }

        // This wrapper sets the redeem button's state, either opening the details screen or
        // redeeming.
        SnipItButton snipButton = new SnipItButton(buttonRedeem, mContext);
        snipButton.setState(isOnlyViewCoupon ? SnipItStateEnum.VIEW_COUPON_PREVIEW : SnipItStateEnum.REDEEM_PREVIEW);

        // The snip button is offered only for coupons not yet snipped; otherwise it is removed
        // from layout entirely.
        if(!coupon.isCouponSnipped()) {
            buttonSnip.setVisibility(View.VISIBLE);
            buttonRedeem.setVisibility(View.VISIBLE);
            final SnipItButton snipItButton = new SnipItButton(buttonSnip, mContext);
            snipItButton.setState(SnipItStateEnum.SNIP_PREVIEW);

            buttonSnip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Re-checked on each tap because the coupon is marked snipped right away, so a
                    // second tap during the fade-out does nothing.
                    if (!coupon.isCouponSnipped()) {
                        mWasCouponSnippedDuringThisPreview = true;
                        performCouponSnipping(coupon, snipFromState, sourceData, bundleId);

                        // Closes with the animated path, passing null since the close action
                        // ignores its view.
                        commonDismissListener.onClick(null);
                    }
                }

            });

        } else {
            buttonSnip.setVisibility(View.GONE);
            buttonRedeem.setVisibility(View.VISIBLE);
        }

        final boolean isViewOnly = isOnlyViewCoupon;
        buttonRedeem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In view-only mode the details activity is started with the coupon id, guid and
                // bundle id; the extra index is added only when the bundle id is not -1.
                if(isViewOnly){
                    Intent couponDetailsIntent = new Intent(mActivity, CouponDetailsActivity.class);
                    couponDetailsIntent.putExtra("extra.current.coupon.id", coupon.getId());
                    couponDetailsIntent.putExtra("extra.current.guid.coupon.id", coupon.getGuid());
                    couponDetailsIntent.putExtra("extra.coupon.details.bundle.id", bundleId);
                    if(bundleId != -1) {
                        couponDetailsIntent.putExtra("coupon_index", 184);
                    }
                    mActivity.startActivity(couponDetailsIntent);

                } else {
                    // Redeeming an unsnipped coupon snips it first, which also gives it the id
                    // returned by the save.
                    if(!coupon.isCouponSnipped()) {
                        mWasCouponSnippedDuringThisPreview = true;
                        performCouponSnipping(coupon, snipFromState, sourceData, bundleId);
                    }
                    if(mPreviewActionsListener != null) {
                        mPreviewActionsListener.onRedeemClick(coupon);
                    } else {
                        if(coupon.isSingleUse()) {
                            openSingleCoupon(coupon);
                        } else {
                            openThubmail(coupon);
                        }
                    }
                }
                // Runs in both branches and dismisses at once, skipping the fade-out used by the
                // other close actions.
                mOverlayDialog.dismiss();


            }
        });


        // The view is reused across shows and may still have a parent from the last one; a view
        // with a parent cannot be set as content, so it is detached first.
        if(getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }

        mOverlayDialog.setContentView(this);
        mOverlayDialog.show();
    }

    private void openThubmail(CouponVO theCoupon) {
        CouponUtils.openRedeemCoupon(mActivity, theCoupon, 100);
    }


    /**
     * Shows a confirmation dialog; continuing opens the coupon, closes the dialog and marks the
     * coupon IT_WORKED_DEFAULT both in the proxy and on the object.
     */
    private void openSingleCoupon(final CouponVO theCoupon) {
        final SingleCouponDialog singleCouponDialog = new SingleCouponDialog(mActivity);
        singleCouponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        singleCouponDialog.setContinueEvent(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openThubmail(theCoupon);
                singleCouponDialog.dismiss();
                CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
                couponProxy.updateCouponState(SnipItStateEnum.IT_WORKED_DEFAULT, theCoupon.getGuid());
                theCoupon.setSnipState(SnipItStateEnum.IT_WORKED_DEFAULT);
            }
        });
        singleCouponDialog.show();
    }

    /**
     * Stamps the creation time in whole seconds as a double, for example 12,345 ms becomes 12 and
     * then 12.0, saves the coupon with a notification through the app's observable and stores the
     * returned id on the object.
     */
    private void snipCoupon(CouponVO theCouponToSave) {
        theCouponToSave.setCreatedAt(Long.valueOf(System.currentTimeMillis() / 1000).doubleValue());
        CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        BrireDorObservable observable = ((BrireDorApp)mActivity.getApplication()).getBrireDorObservable();
        long couponId = couponsProxy.saveCouponWithMessageNotification(theCouponToSave, observable);
        theCouponToSave.setId(couponId);
    }

    /**
     * Order matters: the coupon is saved and gets its id before being marked snipped and before
     * the update that carries its guid is sent.
     */
    private void performCouponSnipping(CouponVO coupon, SearchCouponAdapter.SNIP_FROM snipFromState, String sourceData, int bundleId) {
        coupon.setCreatedAt(Long.valueOf(System.currentTimeMillis() / 1000).doubleValue());
        SoundManager.getInstance().playSound(0);
        snipCoupon(coupon);
        coupon.setCouponSniped(true);
        coupon.setSnipSearchState(SnipItStateEnum.SNIPED);

        UpdatesService updateService = UpdatesService.getSerivce();
        // A null origin is treated as DEFAULT_LIST, which also keeps the switch from failing on
        // null; that value reaches the default branch and sends nothing.
        snipFromState = snipFromState == null ? SearchCouponAdapter.SNIP_FROM.DEFAULT_LIST : snipFromState;
        switch(snipFromState) {
            // Search, category and store snips all send a CouponSnip tagged "search" carrying the
            // caller's source string.
            case SEARCH:
            case CATEGORY:
            case STORE:
                updateService.sendUpdate(new CouponSnip(coupon.getGuid(),
                        "search",
                        sourceData));
                break;

            // COUPON_LIST sends the bundle form with the numeric bundle id instead of a string
            // source.
            case COUPON_LIST:
                updateService.sendUpdate(new CouponSnipBundles(coupon.getGuid(),
                        "bundle",
                        bundleId));
                break;

            // BUNDLE sends a CouponSnip tagged "user" with the coupon's owner id as a string.
            case BUNDLE:
                updateService.sendUpdate(new CouponSnip(coupon.getGuid(),
                        "user",
                        String.valueOf(coupon.getOwnerId())));
                break;

            // Any other origin sends no update, though the coupon has already been saved locally.
            default: break;
        }

    }

    private Animation createFadeInAnimation() {
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(ANIMATION_DURATION);

        return fadeInAnimation;

    }

    private Animation createFadeOutAnimation() {
        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(ANIMATION_DURATION);

        return fadeOutAnimation;
    }

    private Animation createToolBarInAnimation() {
        Animation toolBarInAnimation;
        // Moves from mToolBarHeight below to the final position; the out version below reverses
        // the two y values.
        toolBarInAnimation = new TranslateAnimation(0, 0, mToolBarHeight, 0);
        toolBarInAnimation.setDuration(ANIMATION_DURATION);
        return toolBarInAnimation;
    }

    private Animation createToolBarOutAnimation() {
        Animation toolBarOutAnimation;
        toolBarOutAnimation = new TranslateAnimation(0, 0, 0, mToolBarHeight);
        toolBarOutAnimation.setDuration(ANIMATION_DURATION);
        return toolBarOutAnimation;
    }

    /**
     * Starts the pager at the anchor's spot: offset is screen height minus the root view's
     * measured height, the space above the root. With a 1920 px screen, a 1845 px root and an
     * anchor at y 600, offset is 75 and the start y is 525. The set grows from 30% size with the
     * default top-left pivot, moves to zero and fades in, all over the same duration.
     */
    private Animation createPreviewSwitcherInAnimation(Activity activity, View anchor, View rootView) {
        int [] visOnScreenLoc = new int[2];
        anchor.getLocationInWindow(visOnScreenLoc);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float offset = dm.heightPixels - rootView.getMeasuredHeight();

        final float x = visOnScreenLoc[0];
        final float y = visOnScreenLoc[1] - offset;

        // False lets each child keep its own interpolator instead of sharing one.
        AnimationSet animationSet =  new AnimationSet(false);

        ScaleAnimation inAnimSc = new ScaleAnimation(0.3f, 1f, 0.3f, 1f);
        inAnimSc.setFillAfter(false);
        inAnimSc.setDuration(ANIMATION_DURATION);
        animationSet.addAnimation(inAnimSc);

        Animation inAnimMv = new TranslateAnimation(x, 0, y, 0);
        inAnimMv.setDuration(ANIMATION_DURATION);
        animationSet.addAnimation(inAnimMv);

        Animation animation = createFadeInAnimation();
        animationSet.addAnimation(animation);

        return animationSet;
    }

    /**
     * Callbacks for the host: onDismiss fires on every dialog dismissal with whether this preview
     * snipped the coupon, and onRedeemClick replaces the built-in opening of the coupon.
     */
    public interface PreviewActionsListener {
        void onDismiss(CouponVO coupon, boolean wasCouponSnipped);
        void onRedeemClick(CouponVO coupon);
    }
}
