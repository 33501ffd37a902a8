/*
 * Drives a header strip for the holding-pen coupons: a horizontally scrolling gallery, a summary
 * line with the coupon count in red, and a thumbnail of the last coupon. The constructor loads the
 * list from the coupons proxy held by the Model singleton, then wires the gallery and the
 * open/close toggle. Later calls to refresh, setAdapterEditMode and setAdapterNormalMode reload
 * that list from the proxy and bind a fresh adapter. Each adapter receives this object as its
 * OnUpdateHoldingPen callback, so swipes inside the gallery come back through onCouponSize to
 * update the count.
 */
package com.briredor.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ls.model.Model;
import com.briredor.adapters.CouponHeaderGallery;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.interfaces.OnUpdateHoldingPen;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.CouponDetailsActivity;
import com.briredor.snipsnapapp.R;

import java.util.List;

public class HoldingPenView implements OnUpdateHoldingPen {

	private static final  String TAG = HoldingPenView.class.getName();
	private View headerView; 
	private Gallery gallery;
	private CouponHeaderGallery adapter;
	private List<CouponVO> listCoupons;
	/**
	 * Toggle state read by the header tap listener. openHoldingPen sets it true and
	 * closeHoldingPen sets it false; isOpenHoldingPen can overwrite it from outside without
	 * playing any animation.
	 */
	private boolean isOpenGalleryLayout;
	private LinearLayout galleryLayout;
	private Context context;
	private int couponThumbSize;
	
	/**
	 * Order matters here. listCoupons, context and couponThumbSize must be set before initGallery,
	 * because the adapter and the thumbnail loader read them. galleryLayout must be looked up
	 * before any tap can reach openHoldingPen or closeHoldingPen.
	 */
	public HoldingPenView(View theRootView){

		headerView = theRootView;
		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		listCoupons = proxy.getHoldingPenCoupons(); 
		isOpenGalleryLayout = false;
		context = theRootView.getContext();
		// getDimension returns a float in pixels and the cast truncates it. The same value is used
		// for both the width and the height of the thumbnail request.
		couponThumbSize = (int) context.getResources().getDimension(R.dimen.coupon_item_thubmail_weight);
		initGallery();
		initLayoutAnimation();
	}
	
	public void isOpenHoldingPen(boolean value){
		isOpenGalleryLayout =  value;
	}
	
	private void initGallery(){
		
		gallery = (Gallery) headerView.findViewById(R.id.gallery1);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				openCouponDetails(position);
			}
		});
		
		// Runs before the adapter is set, so the negative left margin is already in place when the
		// items are first laid out.
		initGalleryLeftSide();
		gallery.setSelected(false);
		gallery.setSpacing(10);
		adapter = new CouponHeaderGallery(headerView.getContext(),listCoupons,this);
		gallery.setAdapter(adapter);
		headerText();
		initHeaderImage();
	}
	
	private void initLayoutAnimation(){
		galleryLayout = (LinearLayout)headerView.findViewById(R.id.galleryHeader);
		initOpenButton();
	}
	
	private void initGalleryLeftSide(){
		
		WindowManager wm = (WindowManager) headerView.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		ViewGroup.MarginLayoutParams mlp = ( ViewGroup.MarginLayoutParams )gallery.getLayoutParams( );
		
		// Shifts the gallery left by half the screen width plus 86 dp converted to pixels. For
		// example, on a 1080 px wide screen at density 3, 86 dp is 258 px, so the left margin
		// becomes -(540 + 258) = -798. The top, right and bottom margins keep their values.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86, headerView.getContext().getResources().getDisplayMetrics());
		int screenWidth = display.getWidth();
		
		mlp.setMargins(-(screenWidth / 2 + px), mlp.topMargin, mlp.rightMargin , mlp.bottomMargin );
		gallery.setLayoutParams( mlp );
	}

	private void initOpenButton(){
		
		LinearLayout layot = (LinearLayout)headerView.findViewById(R.id.headerOpen);
		layot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag flips as soon as an animation starts, not when it ends. So a second tap
				// during an animation starts the opposite animation at once.
				if(isOpenGalleryLayout){
					closeHoldingPen();
				}
				else{
					openHoldingPen();
				}
			}
		});
	}

	/**
	 * Plays the out animation on the gallery and a downward rotation on the button. galleryLayout
	 * has its animation cleared and is set to GONE only when the gallery animation finishes.
	 * setFillAfter holds the button in its rotated pose after the rotation ends.
	 */
	public void openHoldingPen(){
		
		ImageButton button = (ImageButton)headerView.findViewById(R.id.buttonOpenClose);
		
		Animation headerOutAnim = AnimationUtils.loadAnimation(context, R.anim.coupon_header_out);
		Animation headerOutAnimButton = AnimationUtils.loadAnimation(context, R.anim.coupon_header_button_rotation_down);
		headerOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				galleryLayout.clearAnimation();
				galleryLayout.setVisibility(View.GONE);
			}
		});
		
		headerOutAnimButton.setFillAfter(true);
		gallery.startAnimation(headerOutAnim);
		button.startAnimation(headerOutAnimButton);
		isOpenGalleryLayout = true;
	}
	
	/**
	 * Sets galleryLayout to VISIBLE before starting, and again at the start and end of the in
	 * animation, so the layout hidden by openHoldingPen is shown while the gallery slides back.
	 * The button keeps its final rotation through setFillAfter.
	 */
	public void closeHoldingPen(){
		
		ImageButton button = (ImageButton)headerView.findViewById(R.id.buttonOpenClose);
		
		Animation headerInAnim = AnimationUtils.loadAnimation(context, R.anim.coupon_header_in);
		Animation headerInAnimButton = AnimationUtils.loadAnimation(context, R.anim.coupon_header_button_rotation_up);
		galleryLayout.setVisibility(View.VISIBLE);
		
		headerInAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				galleryLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				galleryLayout.clearAnimation();
				galleryLayout.setVisibility(View.VISIBLE);
			}
		});
		
		headerInAnimButton.setFillAfter(true);
		gallery.startAnimation(headerInAnim);
		button.startAnimation(headerInAnimButton);
		isOpenGalleryLayout = false;
	 }
	
	/**
	 * Rereads the list from the proxy and replaces the listCoupons field with it. The text is
	 * header_text_1, a space, the count phrase with a trailing space, then header_text_2. With 3
	 * coupons the phrase is "3 coupons " (10 chars). The red span starts at header1.length(),
	 * which is the separating space, and runs 10 chars, so it covers " 3 coupons" and leaves the
	 * trailing space uncolored. A count of exactly 1 uses "coupon".
	 */
	private void headerText(){
		
		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		listCoupons = proxy.getHoldingPenCoupons();
		
		Resources res = headerView.getResources(); 
		int gallerySize = listCoupons.size();
		
		String header1 = res.getString(R.string.header_text_1);
		String header2 = (gallerySize == 1) ? gallerySize +" coupon " : gallerySize +" coupons ";
		
		StringBuilder sb = new StringBuilder();
		sb.append(header1).append(" ").append(header2).append(res.getString(R.string.header_text_2));
		
		// set red color
	    SpannableString spannableString = new SpannableString(sb.toString());
	    int startRedColor = header1.length();
	    int endRedColor = startRedColor + header2.length();
	    
		spannableString.setSpan(new ForegroundColorSpan(Color.RED), 
				header1.length()
				,endRedColor
				, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		TextView textHeader = (TextView) headerView.findViewById(R.id.textViewHeaderText);
		textHeader.setText(spannableString);
	}
	
	private void initHeaderImage(){
		
		URIImageView image = (URIImageView) headerView.findViewById(R.id.coupon_thumbnail);
		
		// Only the last coupon in the list supplies the thumbnail, requested as a couponThumbSize
		// square. With an empty list, the image view keeps whatever it showed before.
		if(listCoupons.size() > 0){  //set last item
			CouponVO vo = listCoupons.get(listCoupons.size() - 1);
			ImageLoadObj obj = ImageLoadObj.create(image, vo.getImageThumbUrl(), couponThumbSize, couponThumbSize);
			ImagesLoader.shared(context).loadFromDB(obj, (ImageLoadObj.UrlType.ID));
		}
	}
	
	/**
	 * Refills listCoupons in place from the proxy and binds a new adapter with edit mode on. The
	 * header text and thumbnail are not redrawn.
	 */
	public void setAdapterEditMode(){
		
		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		listCoupons.clear();
		listCoupons.addAll(proxy.getHoldingPenCoupons());
		
		adapter = new CouponHeaderGallery(context, listCoupons,this);
		adapter.setEditMode(true);
		gallery.setAdapter(adapter);
	}
	
	/**
	 * Same as setAdapterEditMode except that the new adapter gets edit mode off.
	 */
	public void setAdapterNormalMode(){
		
		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		listCoupons.clear();
		listCoupons.addAll(proxy.getHoldingPenCoupons());
		
		adapter = new CouponHeaderGallery(context, listCoupons,this);
		adapter.setEditMode(false);
		gallery.setAdapter(adapter);
	}
	
	/**
	 * With an empty list, the whole couponHeaderLaout container is hidden and the gallery keeps
	 * its previous adapter. Otherwise the container is shown, the text and thumbnail are redrawn,
	 * and a new adapter is bound without calling setEditMode.
	 */
	public void refresh(){
		
		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		listCoupons.clear();
		listCoupons.addAll(proxy.getHoldingPenCoupons());
		if(listCoupons.isEmpty()){
			headerView.findViewById(R.id.couponHeaderLaout).setVisibility(View.GONE);
		} else {
			headerView.findViewById(R.id.couponHeaderLaout).setVisibility(View.VISIBLE);
			headerText();
			initHeaderImage();
			adapter = new CouponHeaderGallery(context, listCoupons, this);
			gallery.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void openCouponDetails(int thePosition){
		
		// Positions at or past the list size are ignored. The whole list is handed to the proxy as
		// the temporary display list before the details activity starts. The chosen coupon's id
		// goes in as a long.
		if(listCoupons.size() > thePosition){
			
			CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
			proxy.setTempListForDisplay(listCoupons);
			
			Intent intent = new Intent(context, CouponDetailsActivity.class);
			intent.putExtra("coupon_index", 118);
			intent.putExtra("extra.current.coupon.id", listCoupons.get(thePosition).getId().longValue());
			context.startActivity(intent);
		}
	}
	/**
	 * When the user swipe coupons from the holding pen the header text must change number of holding pen coupons
	 * */
	@Override
	public void onCouponSize(int size) {
		// The size argument is not used; headerText rereads the count from the proxy.
		headerText();
	}
}
