/*
 * Binds a list of feed entries to list rows, using one of six layouts chosen by each entry's
 * DiscoverEnum key. getView inflates a layout and caches its child views in a holder subclass when
 * no recycled view is given, and otherwise reuses the holder tagged on the recycled view.
 * populateCoupon then fills the shared header (title segments, time, avatar) and the part specific
 * to the row type. Taps launch profile, coupon-detail, coupon-list or move-to-bundle screens, post
 * codes to the application observable, or pass the entry to the OnOpenBundle callback. Snip
 * buttons save the coupon through the coupons proxy, mark it snipped in memory, send an update and
 * record analytics.
 */
package com.briredor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponSnipBundles;
import com.briredor.enums.DiscoverEnum;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.interfaces.OnOpenBundle;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.CouponDetailsActivity;
import com.briredor.snipsnapapp.DiscoverCouponList;
import com.briredor.snipsnapapp.MoveToBundleActivity;
import com.briredor.snipsnapapp.ProfileActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.snipsnapapp.UserProfileActivity;
import com.briredor.utils.Log;
import com.briredor.utils.SnipUtils;
import com.briredor.utils.SoundManager;
import com.briredor.utils.ViewUtils;
import com.briredor.view.DiscoverFeatuedCouponView;
import com.briredor.view.MultiClickableTextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public final class DiscoverAdapter extends CoreAdapter implements AbsListView.OnScrollListener {

    private static final String TAG = DiscoverAdapter.class.getSimpleName();
    /**
     * Where the list is shown. A non-null value switches snip analytics to the user variant when
     * it is PROFILE, and makes taps on the matching profile post 104 instead of 105 or opening
     * ProfileActivity.
     */
    public enum OPEN_FROM {PROFILE, DISCOVER_TAB};

    /**
     * Backing data, indexed by list position; every click listener reads it again at click time,
     * so it must still hold the row's entry when the tap happens.
     */
    private List<FeaturedFollowingVO> featuredList;
    private LayoutInflater inflater;
    private Context context;
    private DisplayMetrics dMetrics;
    /**
     * Full screen width in pixels; it is the target width for coupon images in single-coupon rows.
     */
    private int widthOfSnippedCoupon;
    /**
     * Height derived from the width. For example, a 1080-pixel-wide screen gives 1080 / 2.12 =
     * 509.43, truncated to 509.
     */
    private int heightOfSnippedCoupon;
    /**
     * Receives bundle taps; may be null, and every call site checks it first.
     */
    private OnOpenBundle openBundle;
    /**
     * Profile id compared against each entry's user id; a match posts 105 to the observable
     * instead of opening a screen.
     */
    private long userId;
    /**
     * Stays null until setOpenFrom is called.
     */
    private OPEN_FROM openFrom;

    /**
     * Call before rows are bound or tapped; listeners read the field when they fire, so a later
     * change affects rows that are already shown.
     */
    public void setOpenFrom(OPEN_FROM theOpenFrom) {
        this.openFrom = theOpenFrom;
    }

    /**
     * The list is stored by reference, not copied. A null imageLoader is first stored and then
     * replaced with the shared instance for this context.
     */
    public DiscoverAdapter(Context theContext, OnOpenBundle theOpenBundle, List<FeaturedFollowingVO> featuredList, ImagesLoader imageLoader, long userId) {
        this.context = theContext;
        inflater = LayoutInflater.from(context);
        this.openBundle = theOpenBundle;
        this.featuredList = featuredList;
        setImagesLoader(imageLoader);
        
        if (null == imageLoader) {
            setImagesLoader(ImagesLoader.shared(context));             
        }

        // Coupon image sizes are computed once from the screen metrics at construction and do not
        // follow later configuration changes.
        dMetrics = theContext.getResources().getDisplayMetrics();
        widthOfSnippedCoupon = dMetrics.widthPixels;
        heightOfSnippedCoupon =  (int) ((double)widthOfSnippedCoupon / 2.12d);
        this.userId = userId;
    }

    public List<FeaturedFollowingVO> getFeaturedList() {
        return featuredList;
    }

    /**
     * Only swaps the reference; listeners already attached read the new list by their captured
     * position.
     */
    public void setFeaturedList(List<FeaturedFollowingVO> featuredList) {
        this.featuredList = featuredList;
    }

    @Override
    public int getCount() {
        return featuredList.size();
    }

    @Override
    public boolean isEmpty() {
        return featuredList.isEmpty();
    }

    @Override
    public Object getItem(int position) {
        return featuredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
    	// The enum key doubles as the view-type index that getView switches on; the list view
    	// expects it to lie in 0 to getViewTypeCount() - 1.
    	FeaturedFollowingVO obj = featuredList.get(position);
        DiscoverEnum type = obj.getDiscoverType();
        return type.getKey();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant, so recycled views are only handed back to rows of the
        // same key.
        return DiscoverEnum.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Recycled views come only from rows of the same type, so casting the tag to HolderBase
    	// and using it as the matching subclass holds.
    	int type = getItemViewType(position);
        HolderBase holder = null;
        switch (type) {
	        // Key 0 is a header-only row: title, time and avatar, with no type-specific views.
	        case 0:
	            if (convertView == null) {
	                // The placeholder background stays behind whatever the image loader later puts
	                // into the avatar.
	                convertView = inflater.inflate(R.layout.discover_featured_following, null, false);
	                holder = new HolderFollowed();
	                holder.titleUserVerbEntity = (MultiClickableTextView) convertView.findViewById(android.R.id.title);
	                holder.timeAgo = (TextView) convertView.findViewById(android.R.id.text1);
	                holder.userAvatar = (ImageView) convertView.findViewById(android.R.id.icon);
	                holder.userAvatar.setBackgroundResource(R.drawable.ic_avatar_placeholder);
	                convertView.setTag(holder);
	            } else {
	                holder = (HolderBase) convertView.getTag();
	            }
	            break;
	        // Key 1 is a single-coupon row; its holder also carries the coupon image, snip counter
	        // and add/snip toggles.
	        case 1:
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.discover_featured_item, null, false);
	                holder = new HolderSnipped();
	                HolderSnipped holderSn = (HolderSnipped) holder;
	                holder.titleUserVerbEntity = (MultiClickableTextView) convertView.findViewById(android.R.id.title);
	                holder.timeAgo = (TextView) convertView.findViewById(android.R.id.text1);
	                holder.userAvatar = (ImageView) convertView.findViewById(android.R.id.icon);
	                holder.userAvatar.setBackgroundResource(R.drawable.ic_avatar_placeholder);
	
	                holderSn.couponImage = (ImageView) convertView.findViewById(R.id.imageViewDiscoverItemBunne);
	                holderSn.snipCounter = (TextView) convertView.findViewById(R.id.textView2);
	                holderSn.buttonAdd = (ToggleButton) convertView.findViewById(R.id.Button01);
	                holderSn.buttonSnip = (ToggleButton) convertView.findViewById(R.id.buttondistoversnip);
	             
	                convertView.setTag(holder);
	            } else {
	                holder = (HolderBase) convertView.getTag();
	            }
	            break;
	        // Key 2 is like key 1, but shows the row's coupons in a Gallery instead of a single
	        // image.
	        case 2:
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.discover_featured_item_with_gallery, null, false);
	                holder = new HolderSnippedGallery();
	                HolderSnippedGallery holderSnG = (HolderSnippedGallery) holder;
	                holder.titleUserVerbEntity = (MultiClickableTextView) convertView.findViewById(android.R.id.title);
	                holder.timeAgo = (TextView) convertView.findViewById(android.R.id.text1);
	                holder.userAvatar = (ImageView) convertView.findViewById(android.R.id.icon);
	                holder.userAvatar.setBackgroundResource(R.drawable.ic_avatar_placeholder);

	                holderSnG.couponsGallery = (Gallery) convertView.findViewById(R.id.imageViewDiscoverItemBunner);
	                
	                holderSnG.snipCounter = (TextView) convertView.findViewById(R.id.textView2);
	                holderSnG.buttonAdd = (ToggleButton) convertView.findViewById(R.id.Button01);
	                holderSnG.buttonSnip = (ToggleButton) convertView.findViewById(R.id.buttondistoversnip);

	                convertView.setTag(holder);
	            } else {
	                holder = (HolderBase) convertView.getTag();
	            }
	            break;
	        // Key 3 is a bundle row with thumbnail, name, coupon count and a clickable area.
	        case 3:
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.discover_featurer_created_bundles, null, false);
	                holder = new HolderBundle();
	                HolderBundle holderB = (HolderBundle) holder;
	
	                holder.titleUserVerbEntity = (MultiClickableTextView) convertView.findViewById(android.R.id.title);
	                holder.timeAgo = (TextView) convertView.findViewById(android.R.id.text1);
	                holder.userAvatar = (ImageView) convertView.findViewById(android.R.id.icon);
	                holder.userAvatar.setBackgroundResource(R.drawable.ic_avatar_placeholder);
	
	                holderB.bundleThumbnail = (ImageView) convertView.findViewById(android.R.id.icon1);
	                holderB.bundleName = (TextView) convertView.findViewById(android.R.id.message);
	                holderB.bundleCouponCoupnter = (TextView) convertView.findViewById(android.R.id.text2);
	                holderB.layoutOpenMoveToBundle = convertView.findViewById(android.R.id.content);
	
	                convertView.setTag(holder);
	            } else {
	                holder = (HolderBase) convertView.getTag();
	            }
	            break;

	        // Key 6 sets no header fields, so populateCoupon skips the title, time and avatar for
	        // it.
	        case 6:
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.discover_featured_coupons, null, false);
	                holder = new HolderFeaturedCoupons();
	                HolderFeaturedCoupons holderFC = (HolderFeaturedCoupons) holder;
	
	                holderFC.couponsView = (DiscoverFeatuedCouponView) convertView.findViewById(R.id.couponcontent);
	                holderFC.reason = (TextView) convertView.findViewById(R.id.reason);
	
	                convertView.setTag(holder);
	            } else {
	                holder = (HolderBase) convertView.getTag();
	            }
	            break;

	        // Key 7 points the title field at a heading view and leaves the avatar and time null.
	        case 7:
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.discover_promoted_bundle, null, false);
	                holder = new HolderPromotedBundle();
	                holder.titleUserVerbEntity = (MultiClickableTextView) convertView.findViewById(R.id.heading);
	
	                HolderPromotedBundle holderFC = (HolderPromotedBundle) holder;
	
	                holderFC.reason = (TextView) convertView.findViewById(R.id.reason);
	                holderFC.bundleName = (TextView) convertView.findViewById(R.id.promo_bundle_title);
	                holderFC.bundleCouponCount = (TextView) convertView.findViewById(R.id.promo_bundle_details);
	
	                holderFC.couponcontent = convertView.findViewById(R.id.couponcontent);
	
	                holderFC.bundleThumbnail = (ImageView) convertView.findViewById(R.id.coupon_thumbnail);
	
	                convertView.setTag(holder);
	            } else {
	                holder = (HolderBase) convertView.getTag();
	            }
	            break;
        }

        // Runs on every bind, new or recycled, so all text, images and listeners are reset here
        // rather than at inflation.
        populateCoupon(convertView, holder, position);
        return convertView;
    }

    /**
     * Fills the header first, then one type-specific branch chosen by the holder's class, then the
     * avatar. Listeners capture thePosition and look the entry up again when tapped.
     */
    private void populateCoupon(View theView, HolderBase holder, final int thePosition) {
        FeaturedFollowingVO vo = featuredList.get(thePosition);
        
        if (null != holder.titleUserVerbEntity) {
        	// A recycled view still holds the previous row's segments, so they are cleared before
        	// rebuilding user, verb and action.
        	holder.titleUserVerbEntity.clear();
        	if (null != vo.getTitleUser()) {
        		// The user name is bolded across its whole length and, when tapped, opens that
        		// user's profile.
        		Spannable spannable = new SpannableString(vo.getTitleUser());
        		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		
        		holder.titleUserVerbEntity.addText(spannable, new View.OnClickListener() {
    				@Override
					public void onClick(View v) {
    					openProfile(thePosition);
    				}
    			});
        	}
        	
        	// The verb is added as plain text with no listener.
        	if (null != vo.getTitleVerb())
        		holder.titleUserVerbEntity.addText(vo.getTitleVerb());
        	
        	// The action is bolded and opens the followed object's profile; type-specific branches
        	// below may replace this listener at index 2.
        	if (null != vo.getTitleAction()) {
        		Spannable spannable = new SpannableString(vo.getTitleAction());
        		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		
        		holder.titleUserVerbEntity.addText(spannable, new View.OnClickListener() {
    				@Override
					public void onClick(View v) {
    					openFollowedProfile(thePosition);
    				}
    			});
        	}
        }

        if (holder.timeAgo != null)
            holder.timeAgo.setText(vo.getTime());

        // HolderSnipped and HolderSnippedGallery share a parent but are separate classes, so only
        // one of these branches runs.
        if (holder instanceof HolderSnipped) {
            final List<CouponVO> theCoupons = featuredList.get(thePosition).getObjectCoupon();
            CouponVO tmp1;

            final HolderSnipped holderSnipped = (HolderSnipped) holder;
            final CouponVO vo1;

            // An empty coupon list binds against a blank CouponVO so the row still renders; its
            // null id later opens details with id 0.
            if (theCoupons.size() > 0) {
            	tmp1 = theCoupons.get(0);
            } else {
                tmp1 = new CouponVO();
            }
            vo1 = tmp1;
            
            // Snipped state is set before the image load so the toggle reflects the current coupon
            // even on a recycled view.
            boolean isCouponSnipped = vo1.isCouponSnipped();
            SnipUtils.setSnippedState(context, holderSnipped.buttonSnip, isCouponSnipped);
            
            if (isCouponSnipped) {
                holderSnipped.buttonSnip.setChecked(true);
                holderSnipped.buttonSnip.setClickable(false);
                holderSnipped.buttonSnip.setEnabled(false);

                // Clears the recycled image first so the previous row's coupon does not show while
                // loading.
                holderSnipped.couponImage.setImageResource(R.drawable.bg_white_default);

                // Snipped coupons are looked up in the local store by GUID at a square size (width
                // by width).
                boolean isLoaded = getImagesLoader().loadFromDB(ImageLoadObj.create(holderSnipped.couponImage, vo1.getImageThumbUrl(), widthOfSnippedCoupon, widthOfSnippedCoupon), ImageLoadObj.UrlType.GUID);

                // If the store lookup returns false, the image is loaded through the shared loader
                // for this coupon instead.
                if (!isLoaded) {
                	ImagesLoader.shared(holderSnipped.couponImage.getContext()).loadImageForStore(holderSnipped.couponImage, vo1);
                }
            } else {
                // Unsnipped coupons re-enable the toggle, which a recycled snipped row may have
                // disabled, and load the thumbnail URL at width by the derived height.
                holderSnipped.buttonSnip.setClickable(true);
                holderSnipped.buttonSnip.setChecked(false);
                holderSnipped.buttonSnip.setEnabled(true);                
                holderSnipped.couponImage.setImageResource(R.drawable.bg_white_default);
                
                ImageLoadObj obj = ImageLoadObj.create(holderSnipped.couponImage, vo1.getImageThumbUrl(), widthOfSnippedCoupon, heightOfSnippedCoupon);
                getImagesLoader().load(obj, R.drawable.bg_white_default);
            }

            // Index 2 is the third addText call above (the action) when user, verb and action were
            // all present; here it opens coupon details instead of a profile.
            holderSnipped.titleUserVerbEntity.replaceOnClickListener(2, new View.OnClickListener() {
    			@Override
				public void onClick(View v) {
                    if(vo1.getId() != null)
                        openCouponDetals(thePosition, vo1.getId().intValue());
                    else
                        openCouponDetals(thePosition, 0);
                }
    		});
            
            // Rewrites the verb segment with the same text added above.
            holder.titleUserVerbEntity.replaceText(1, vo.getTitleVerb());
            // For example, 1234567 snips shows as "1,234,567 Snips" in a locale that uses commas.
            holderSnipped.snipCounter.setText(getDisplayableSnipsCount(vo1.getSnipped()));

            holderSnipped.couponImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(vo1.getId() != null)
                        openCouponDetals(thePosition, vo1.getId().intValue());
                    else
                        openCouponDetals(thePosition, 0);
                }
            });

            holderSnipped.buttonSnip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Reads the list again at tap time; an empty list makes the tap do nothing,
                	// even though the row was bound with a blank coupon.
                	List<CouponVO> theCoupons = featuredList.get(thePosition).getObjectCoupon();
                	if (!theCoupons.isEmpty()) {
                		CouponVO couponVO = theCoupons.get(0);
                		// Only the first tap snips. The toggle is locked before saving so a second
                		// tap cannot save twice, and the in-memory flag keeps the state on rebind.
                		if (!couponVO.isCouponSnipped()) {
                			holderSnipped.buttonSnip.setChecked(true);
                			holderSnipped.buttonSnip.setClickable(false);
                			holderSnipped.buttonSnip.setEnabled(false);
                			SnipUtils.setSnippedState(context, holderSnipped.buttonSnip, true);
                			SoundManager.getInstance().playSound(0);
                			snipCoupon(couponVO);
                			couponVO.setCouponSniped(true);
                			holderSnipped.buttonSnip.setClickable(false);
                			
                			UpdatesService updateService = UpdatesService.getSerivce();
                			// Sends the coupon's GUID with the literal "user" and its owner id
                			// through the shared updates service.
                			updateService.sendUpdate(new CouponSnipBundles(theCoupons.get(0).getGuid() ,"user", theCoupons.get(0).getOwnerId()));
                			
                            // PROFILE records the user variant; a null or DISCOVER_TAB value
                            // records the list variant.
                            if(openFrom != null && openFrom.equals(OPEN_FROM.PROFILE))
                                ExternalAnalytics.trackSnipForCouponFromUser(couponVO);
                            else
                                ExternalAnalytics.trackSnipForCouponFromList(couponVO);
                		}
                	}
                }
            });

            holderSnipped.buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single-coupon rows always pass coupon index 0; the toggle is unchecked
                    // straight away so it acts as a push button.
                    openMoveToBundle(thePosition, 0);
                    holderSnipped.buttonAdd.setChecked(false);
                    ExternalAnalytics.trackAddToBundleFromDiscover();
                }
            });

        } else if (holder instanceof HolderSnippedGallery) {
            final HolderSnippedGallery holderGallery = (HolderSnippedGallery) holder;
            // The counter and initial snip state come from the first coupon, which the gallery is
            // reset to below; an empty or null list leaves the state unsnipped.
            final List<CouponVO> theCoupons = featuredList.get(thePosition).getObjectCoupon();
            boolean isCouponSniped = false;
            if (theCoupons != null && theCoupons.size() > 0) {
                holderGallery.snipCounter.setText(getDisplayableSnipsCount(theCoupons.get(0).getSnipped()));
                isCouponSniped = theCoupons.get(0).isCouponSnipped();
            }

            holderGallery.buttonSnip.setChecked(isCouponSniped);
            SnipUtils.setSnippedState(context, holderGallery.buttonSnip, isCouponSniped);

            holder.titleUserVerbEntity.replaceText(1, vo.getTitleVerb());

            // One gallery adapter lives per holder and is refilled with the current row's coupons
            // on rebind, so the gallery's views are recycled as well.
            if (holderGallery.adapter == null) {
                holderGallery.adapter = new DiscoverGalleryAdapter(context, theCoupons, getImagesLoader());
                holderGallery.couponsGallery.setAdapter(holderGallery.adapter);
            } else {
                holderGallery.adapter.setList(theCoupons);
                holderGallery.adapter.notifyDataSetChanged();
            }

            // Resets to the first coupon because a recycled gallery may keep the previous row's
            // selection. gallerySelectedItem is reset with it so the listener ignores the matching
            // selection event.
            holderGallery.couponsGallery.setSelection(0);
            holderGallery.gallerySelectedItem = 0;

            // With fling callbacks off, a selection event is only sent once a fling settles.
            holderGallery.couponsGallery.setCallbackDuringFling(false);
            // Selection changes are applied after a 100 ms delay, and only when the index is valid
            // for this row's list and differs from the last one applied; that index is then
            // recorded.
            holderGallery.couponsGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, final int position, long id) {
                    holderGallery.couponsGallery.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (position < theCoupons.size() && position != holderGallery.gallerySelectedItem) {
                                holderGallery.snipCounter.setText(getDisplayableSnipsCount(theCoupons.get(position).getSnipped()));

                                boolean isCouponSniped = theCoupons.get(position).isCouponSnipped();
                                if (isCouponSniped) {
                                    holderGallery.buttonSnip.setClickable(false);
                                    holderGallery.buttonSnip.setEnabled(false);
                                } else {
                                    holderGallery.buttonSnip.setClickable(true);
                                    holderGallery.buttonSnip.setEnabled(true);
                                }

                                holderGallery.buttonSnip.setChecked(isCouponSniped);
                                SnipUtils.setSnippedState(context, holderGallery.buttonSnip, isCouponSniped);

                                holderGallery.gallerySelectedItem = position;
                            }
                        }
                    }, 100);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            holderGallery.couponsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, final int itemPosition, long arg3) {
                    // Gallery taps pass the item's index within the row in the coupon-id slot of
                    // openCouponDetals.
                    openCouponDetals(thePosition, itemPosition);
                }
            });

            // Index 2 is the third title segment (the action); for gallery rows it opens the full
            // coupon list for this entry.
            holderGallery.titleUserVerbEntity.replaceOnClickListener(2, new View.OnClickListener() {
    			@Override
				public void onClick(View v) {
                    openCouponsView(thePosition);
                }
    		});
            
            holderGallery.buttonSnip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target is the gallery's current selection, checked against the row's
                    // list at tap time; a missing list or an index out of range makes the tap do
                    // nothing.
                    final int position = holderGallery.couponsGallery.getSelectedItemPosition();
                    final List<CouponVO> rowCoupons = featuredList.get(thePosition).getObjectCoupon();
                    if (rowCoupons == null || position < 0 || position >= rowCoupons.size()) {
                        return;
                    }
                    final CouponVO theCoupon = rowCoupons.get(position);

                    // Same snip sequence as the single-coupon row, applied to the selected coupon.
                    if (!theCoupon.isCouponSnipped()) {
                        SnipUtils.setSnippedState(context, holderGallery.buttonSnip, true);
                        SoundManager.getInstance().playSound(0);
                        snipCoupon(theCoupon);
                        theCoupon.setCouponSniped(true);
                        holderGallery.buttonSnip.setChecked(true);
                        holderGallery.buttonSnip.setClickable(false);
                        
                        UpdatesService updateService = UpdatesService.getSerivce();
                		updateService.sendUpdate(new CouponSnipBundles(theCoupon.getGuid(), "user", theCoupon.getOwnerId()));
                		
                		if(openFrom != null && openFrom.equals(OPEN_FROM.PROFILE))
            		        ExternalAnalytics.trackSnipForCouponFromUser(theCoupon);
                        else
                            ExternalAnalytics.trackSnipForCouponFromList(theCoupon);
                    }
                }
            });

            holderGallery.buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the selected gallery index as the coupon position for the
                    // move-to-bundle screen.
                    int position = holderGallery.couponsGallery.getSelectedItemPosition();

                    openMoveToBundle(thePosition, position);
                    holderGallery.buttonAdd.setChecked(false);
                    ExternalAnalytics.trackAddToBundleFromDiscover();
                }
            });

        } else if (holder instanceof HolderBundle) {
            HolderBundle holderBundle = (HolderBundle) holder;

            // The dimension is converted to pixels and truncated, and is used as both width and
            // height of the square thumbnail.
            int width  = (int) context.getResources().getDimension(R.dimen.discover_item_thubmail_weight_1);
            
            ImageLoadObj obj = ImageLoadObj.create(holderBundle.bundleThumbnail, featuredList.get(thePosition).getObjectThumbnailURL(), width, width);
            // bg_bundle_thumb is shown until the thumbnail loads.
            getImagesLoader().load(obj, R.drawable.bg_bundle_thumb);

            holderBundle.bundleName.setText(vo.getBundleName());            
            holder.titleUserVerbEntity.replaceText(1, vo.getTitleVerb());

            // Uses the count reported by the entry, not the size of any coupon list.
            holderBundle.bundleCouponCoupnter.setText(featuredList.get(thePosition).getObjectNumCoupons() + " Coupons");

            holderBundle.layoutOpenMoveToBundle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bounds check skips the callback if the list has shrunk since the row was
                    // bound.
                    if (openBundle != null && thePosition < featuredList.size())
                        openBundle.openBundle(thePosition, featuredList.get(thePosition));
                }
            });

            // The action segment opens the same bundle as the content area.
            holderBundle.titleUserVerbEntity.replaceOnClickListener(2, new View.OnClickListener() {
    			@Override
				public void onClick(View v) {
    				if (openBundle != null) {
    					openBundle.openBundle(thePosition, featuredList.get(thePosition));
    				}
    			}
    		});
            
        } else if (holder instanceof HolderFeaturedCoupons) {
            HolderFeaturedCoupons holderFeaturedCoupns = (HolderFeaturedCoupons) holder;
            // The loader is set before the list, so the view can load images when it receives the
            // coupons.
            holderFeaturedCoupns.couponsView.setImageLoader(getImagesLoader());
            holderFeaturedCoupns.couponsView.setCouponsList(vo.getObjectCoupon());

            String reason = vo.getReason();
            Log.d(TAG, "reason : " + reason);
            // A null or empty reason hides the view instead of showing blank space.
            ViewUtils.setTextViewGoneIfEmpty(((HolderFeaturedCoupons) holder).reason, reason);

        } else if (holder instanceof HolderPromotedBundle) {
            HolderPromotedBundle h = (HolderPromotedBundle) holder;

        	// The header built above used the title field; for promoted bundles it is cleared and
        	// replaced with the heading as plain text, so the user and action segments and their
        	// listeners do not apply here.
        	holder.titleUserVerbEntity.clear();
            holder.titleUserVerbEntity.setText(vo.getHeading());
            
            ViewUtils.setTextViewGoneIfEmpty(h.reason, vo.getReason());

            h.bundleName.setText(vo.getObjectName());

            // A null GUID list shows "0 Coupons".
            int couponsListSize = 0;
            if (vo.getObjectCouponGuids() != null) {
                couponsListSize = vo.getObjectCouponGuids().size();
            }
            h.bundleCouponCount.setText(couponsListSize + " Coupons");

            // A tap opens the bundle only when the callback is set and the position is still
            // inside the list.
            h.couponcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "click");
                    if (openBundle != null) {
                        Log.d(TAG, "not null");
                        if (thePosition < featuredList.size()) {
                            Log.d(TAG, "open");
                            openBundle.openBundle(thePosition, featuredList.get(thePosition));
                        }
                    }
                }
            });

            int width  = (int) context.getResources().getDimension(R.dimen.discover_item_thubmail_weight_1);
            ImageLoadObj obj = ImageLoadObj.create(h.bundleThumbnail, vo.getAvatarImageURL(), width, width);
            // Passes 0 as the placeholder resource, unlike the other image loads here.
            getImagesLoader().load(obj, 0);
        }
        
        // Only holders that found an avatar view get it; featured-coupon and promoted-bundle rows
        // leave it null and skip this step.
        if (holder.userAvatar != null) {
        	int width  = (int) context.getResources().getDimension(R.dimen.discover_item_icon_size_1);
        	ImageLoadObj obj = ImageLoadObj.create(holder.userAvatar, vo.getAvatarImageURL(), width, width);
        	getImagesLoader().load(obj, R.drawable.ic_avatar_placeholder);
        	holder.userAvatar.setOnClickListener(new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
        		    openProfile(thePosition);
        		}
        	});        	
        }
    }
    
   
    
    /**
     * Three outcomes: the adapter's own user id posts 105; the profile proxy's user id opens
     * ProfileActivity when openFrom is null and posts 104 otherwise; any other id opens
     * UserProfileActivity with the id as an extra.
     */
    private void openProfile(final int thePosition) {
    	long userId = featuredList.get(thePosition).getUser_id();
        if (userId == this.userId) {
            ((BrireDorApp) context.getApplicationContext()).getBrireDorObservable().setValue(105);
        } else {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            Intent intent = new Intent();
            if (userId == profileProxy.getUserId()) {
                // In the else branch openFrom is non-null, so that path always posts 104.
                if (null == openFrom) {
                    intent.setClass(context, ProfileActivity.class);
                    context.startActivity(intent);
                } else {
                    if (null == this.openFrom) {
                        ((BrireDorApp) context.getApplicationContext()).getBrireDorObservable().setValue(105);
                    } else
                        ((BrireDorApp) context.getApplicationContext()).getBrireDorObservable().setValue(104);
                }
            } else {
                intent.setClass(context, UserProfileActivity.class);
                intent.putExtra("extra.profile.id", userId);
                context.startActivity(intent);
            }

        }
    }
    
    /**
     * Works like openProfile but uses the entry's object id. It does nothing when the position is
     * out of range or the id is null, and it never opens ProfileActivity; a match with the proxy
     * posts 105 or 104.
     */
    private void openFollowedProfile(final int position) {
    	if (null != featuredList && featuredList.size() > position) {
    		if(featuredList.get(position).getObjectId() != null) {
    			long userId = featuredList.get(position).getObjectId();

    			if (userId == this.userId) {
    				Log.d(TAG,"scrool top");
    				((BrireDorApp) context.getApplicationContext()).getBrireDorObservable().setValue(105);
    			} else {
    				ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
    				long userID = featuredList.get(position).getObjectId();
    				if (userID == profileProxy.getUserId()) {
    					Log.d(TAG, "OPEN_FROM.PROFILE.equals(openFrom): " + OPEN_FROM.PROFILE.equals(openFrom));
    					Log.d(TAG, "OPEN_FROM.PROFILE.equals(openFrom): " + openFrom);
    					if (null == openFrom)
    						((BrireDorApp) context.getApplicationContext()).getBrireDorObservable().setValue(105);
    					else
    						((BrireDorApp) context.getApplicationContext()).getBrireDorObservable().setValue(104);
    				} else {
    					this.openProfileByUserId(userID);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Starts the profile screen for any other user and passes the id as "extra.profile.id".
     */
    private void openProfileByUserId(long theUserId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("extra.profile.id", theUserId);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, because the screen is started for a result with request
     * code 107. Both positions are sent so the result can find the coupon within the row.
     */
    private void openMoveToBundle(final int thePosition, int theCouponPosition) {

        Intent intent = new Intent(context, MoveToBundleActivity.class);
        intent.putExtra("extra.position", thePosition);
        intent.putExtra("extra.position.coupon", theCouponPosition);
        ((Activity) context).startActivityForResult(intent, 107);
    }

    /**
     * Stamps the creation time in whole epoch seconds before saving; integer division truncates,
     * so 12345 ms becomes 12.0.
     */
    private void snipCoupon(final CouponVO theCouponToSave) {
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        theCouponToSave.setCreatedAt(Long.valueOf(System.currentTimeMillis() / 1000).doubleValue());
        proxy.saveCoupon(theCouponToSave);
    }

    /**
     * couponId is widened to long for the extra; it is 0 when the coupon has no id, and for
     * gallery taps it holds the item index.
     */
    private void openCouponDetals(final int thePosition, int couponId) {
        Intent intent = new Intent(context, CouponDetailsActivity.class);
        // Also sends the row position and the COUPON_LIST origin name with the coupon id.
        intent.putExtra("coupon_index", 108);

        intent.putExtra("extra.position", thePosition);
        intent.putExtra("extra.current.coupon.id", (long) couponId);
        intent.putExtra("extra.coupon.details.open.from",
                SearchCouponAdapter.SNIP_FROM.COUPON_LIST.name());
        context.startActivity(intent);
    }

    /**
     * Opens the coupon list screen for the whole row, using the same origin extra as coupon
     * details.
     */
    private void openCouponsView(final int thePosition) {
        Intent intent = new Intent(context, DiscoverCouponList.class);
        intent.putExtra(" coupon_index", 108);

        intent.putExtra("extra.position", thePosition);
        intent.putExtra("extra.coupon.details.open.from",
                SearchCouponAdapter.SNIP_FROM.COUPON_LIST.name());
        context.startActivity(intent);
    }

    /**
     * Formats with grouping every three digits, using the default locale's separator, and appends
     * " Snips". If formatting throws, the exception is logged and the raw number is used.
     */
    private String getDisplayableSnipsCount(final int count) {
        NumberFormat formatter = new DecimalFormat("###,###,###");
        String res;
        try {
            res = formatter.format(count) + " Snips";
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            res = count + " Snips";
        }
        return res;
    }

    // ///////////////////////////////////////////
    // //////////// Holders //////////////////////
    // ///////////////////////////////////////////

    private static class HolderBase {
        /**
         * Header views shared by all row types; any of the three may be null when a layout sets no
         * such view, and populateCoupon checks each before use.
         */
        private ImageView userAvatar;
        protected MultiClickableTextView titleUserVerbEntity;
        private TextView timeAgo;
    }

    /**
     * Counter and toggles shared by the single-coupon and gallery rows.
     */
    private static class HolderSnippedBase extends HolderBase {
        protected TextView snipCounter;
        protected ToggleButton buttonAdd;
        protected ToggleButton buttonSnip;
    }

    /**
     * The image for the row's first coupon.
     */
    private static final class HolderSnipped extends HolderSnippedBase {
        private ImageView couponImage;
    }

    private static final class HolderBundle extends HolderBase {
        private ImageView bundleThumbnail;
        private TextView bundleName;
        private TextView bundleCouponCoupnter;
        /**
         * Area whose tap passes the entry to the OnOpenBundle callback.
         */
        private View layoutOpenMoveToBundle;
    }

    protected static final class HolderSnippedGallery extends HolderSnippedBase {
        protected Gallery couponsGallery;
        /**
         * Created on the first bind and refilled on later binds of a recycled view.
         */
        protected DiscoverGalleryAdapter adapter;
        /**
         * Last gallery index applied to the counter and toggle; the delayed selection handler
         * skips events that match it.
         */
        protected int gallerySelectedItem = 0;
    }

    /**
     * Adds nothing; key 0 rows use only the base header fields.
     */
    private static final class HolderFollowed extends HolderBase {
    }

    /**
     * The coupons view and the reason line; no header fields are set for this holder.
     */
    private static final class HolderFeaturedCoupons extends HolderBase {
        private DiscoverFeatuedCouponView couponsView;
        private TextView reason;
    }

    private static final class HolderPromotedBundle extends HolderBase {
        private TextView reason;

        private TextView bundleName;
        private TextView bundleCouponCount;

        /**
         * The tappable area that opens the promoted bundle.
         */
        private View couponcontent;

        private ImageView bundleThumbnail;
    }

}
