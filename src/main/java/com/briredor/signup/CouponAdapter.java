/*
 * Supplies a ViewPager with one page per coupon from a shared list. instantiateItem inflates a
 * coupon_details page, collects its child views in a Holder, sets a tiled coupon background, fills
 * the fields through populate and adds the page to the container. The page view itself is returned
 * as its key, which isViewFromObject matches by identity. setPrimaryItem records the page in front
 * as currentView.
 */
package com.briredor.signup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briredor.model.coupons.CouponVO;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.ControversialApi;
import com.briredor.utils.DateUtils;
import com.briredor.view.BgCouponTall;
import com.briredor.view.URIImageView;

import java.util.List;

public final class CouponAdapter extends PagerAdapter {
	private final LayoutInflater inflater;
	
	/**
	 * Last view passed to setPrimaryItem; null until the pager first reports a primary page.
	 */
	private View currentView;
	/**
	 * getCount and getCouponByPosition read this directly, so it must be non-null before the pager
	 * first queries the adapter.
	 */
	private List<CouponVO> couponList;
	private final View.OnClickListener listener;
	
	public CouponAdapter(final Context context, final List<CouponVO> theCouponList, final View.OnClickListener theListener) {
		setCouponList(theCouponList);
		this.listener = theListener;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return getCouponList().size();
	}

	public Object instantiateItem(final ViewGroup container, final int position) {
		final View view = this.inflater.inflate(R.layout.coupon_details, container, false);
		
		final CouponVO vo = this.getCouponList().get(position);
		
		// A fresh Holder per page; it is not stored on the view, so it only carries the views to
		// populate.
		final Holder h = new Holder();
		h.title = (TextView) view.findViewById(R.id.textViewCouponDetail);
		h.storeTitle = (TextView) view.findViewById(R.id.textViewStoreTitle);
		h.description = (TextView) view.findViewById(R.id.textViewStoreDescription);
		h.expires = (TextView) view.findViewById(R.id.textViewExpires);
		h.thumb1 = (URIImageView) view.findViewById(R.id.coupon_thum);
		h.thumb2 = (URIImageView) view.findViewById(R.id.coupon_thum2);
		h.skip = view.findViewById(R.id.button_skip);
		h.snip = view.findViewById(R.id.button_snip);
		
		// The background bitmap is decoded again for each page; the second BgCouponTall argument
		// is 5 dp in pixels, for example 10 px at density 2.0.
		final Bitmap tall = BitmapFactory.decodeResource(view.getResources(), R.drawable.bg_coupon_tall_item);
		final BgCouponTall bg = new BgCouponTall(tall, 5 * view.getResources().getDisplayMetrics().density);
		bg.setDrawLines(true);
		ControversialApi.setBackground(view.findViewById(R.id.background), bg);
		
		populate(vo, h);
		
		// The adapter must attach the page itself; destroyItem later removes this same view.
		container.addView(view);
		
		return view;
	}
	@Override
	public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
		this.setCurrentView((View) object);		
	}
	
	@Override
	public void destroyItem(final ViewGroup view, final int position, final Object object) {
		view.removeView((View) object);
	}

	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}
	
	// this is called when notifyDataSetChanged() is called
	public int getItemPosition(final Object object) {	   
	    // refresh all pages when data set changed
	    return PagerAdapter.POSITION_NONE;
	}
	
	public View getCurrentView() {
		return this.currentView;
	}
	
	public void setCurrentView(final View currentView) {
		this.currentView = currentView;
	}
	
	private void populate(final CouponVO theCoupon, final Holder h) {
		h.skip.setOnClickListener(this.listener);
		h.snip.setOnClickListener(this.listener);
		
		h.title.setText(theCoupon.getFaceValue());
	
		// The store name wins and the product is used only when the store is null, so a blank
		// store still hides the title below.
		final String product = theCoupon.getStore() == null ? theCoupon.getProduct() : theCoupon.getStore();
		h.storeTitle.setText(product);
		if (product == null || product.trim().isEmpty()) {
			h.storeTitle.setVisibility(View.GONE);
		}
		h.description.setText(theCoupon.getOfferDetails());
		
		// With no expiration date the text view keeps whatever text the layout defines.
		if(theCoupon.getExpirationDateDouble() != null) {
			final CharSequence exp = DateUtils.expirationDate(theCoupon.getExpirationDateDouble()); 
			h.expires.setText(exp);
		}
		
		final List<String> imageURLList = theCoupon.getThumbs();
		
		// Thumbnails are requested at one twelfth of the screen width, for example 90 x 90 px on a
		// 1080-pixel-wide screen.
		final int size = Resources.getSystem().getDisplayMetrics().widthPixels / 12;
		if(! imageURLList.isEmpty()) {
			// If setImageFromURI reports false, the shared ImagesLoader loads a store image into
			// the same view instead.
			boolean isLoaded = h.thumb1.setImageFromURI(imageURLList.get(0), size, size);
			if(! isLoaded) {
				ImagesLoader.shared(h.thumb1.getContext()).loadImageForStore(h.thumb1, theCoupon);
			}
			if(imageURLList.size() > 1) {
				isLoaded = h.thumb2.setImageFromURI(imageURLList.get(1), size, size);
				if(! isLoaded) {
					ImagesLoader.shared(h.thumb2.getContext()).loadImageForStore(h.thumb2, theCoupon);
				}				
			}
			else {
				// With a single thumb the second slot becomes INVISIBLE and keeps its space; an
				// empty list leaves both slots untouched.
				h.thumb2.setVisibility(View.INVISIBLE);
			}			
		}
	}

	public List<CouponVO> getCouponList() {
		return this.couponList;
	}
	
	public void setCouponList(final List<CouponVO> couponList) {
		this.couponList = couponList;
	}

	public CouponVO getCouponByPosition(final int thePosition) {
		return this.couponList.get(thePosition);
	}
	
	private static final class Holder {
		TextView title;
		TextView description;
		TextView expires;
		TextView storeTitle;
		URIImageView thumb1;
		URIImageView thumb2;
		View skip;
		View snip;
	}
}
