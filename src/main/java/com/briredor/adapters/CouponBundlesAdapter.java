/*
 * Shows a list that mixes bundle rows and plain title rows, choosing the layout by isBunles.
 * getView builds or recycles the holder that matches the row, then populate fills the text,
 * ranking, separator waves, thumbnail and edit-mode checkbox, and attaches click handlers.
 * Checkbox changes update the bundle's checked flag and a running selectionCounter, which is
 * reported to the OnSelectionCountListener; setState clears that count. The adapter also listens
 * to scrolling, and its scroll callbacks decide whether a recycled row may keep its current
 * thumbnail.
 */
package com.briredor.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.model.Model;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.Log;
import com.briredor.view.URIImageView;

import java.util.List;

public final class CouponBundlesAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private static final String TAG = CouponBundlesAdapter.class.getSimpleName();

	/*	The object used to instantiate views. */
	private final LayoutInflater inflater;

	/*	Our custom listener. */
	private final OnSelectionCountListener listener;

	/*	Current state. */
	private CouponsViewStateEnum state;

	/*	Selection count to be communicated to the parent. */
	private int selectionCounter;

	/* The list of bundles. */
	private List<BundleVO> list;

	/* Is the list containing the others coupon */
	private boolean othersCoupon;


	/*	Custom images loader. */
	private final ImagesLoader imageLoader;


	/*	The image width as a quarter of screen width. */
	private final int width;

	/**
	 * This is optional. When it is set, each bundle row also gets a long-click handler that calls
	 * it and then flips the row's checkbox.
	 */
	private View.OnLongClickListener onItemLongClickListener;

	/**
	 * When true, the separator image is hidden on every bundle row, overriding the position rule
	 * in populate.
	 */
	private boolean disabledWaves = false;
	/* Holder base class. */
	private static class HolderBase {
		TextView textTitle;
	}

	/* Holder for public/private/follow and more text. */
	private static final class ViewHolder extends HolderBase {
		TextView textByName, textFollowing,lblRanking;
		URIImageView imageViewThumbnail;
		View layoutParent;
		CheckBox checkBox;
		View arrow;
		ImageView seperatorItem;
		/**
		 * This is the bundle last drawn into the row. populate compares it by reference to tell
		 * whether a recycled row still shows the same bundle.
		 */
		BundleVO boundBundle;
	}

	/* Holder for more text. */
	private static final class HolderMore extends HolderBase {
	}

	/* Class constructor. */
	public CouponBundlesAdapter(Context context, 
			List<BundleVO> theList,
			final OnSelectionCountListener theListener,
			final ImagesLoader imageLoader, View.OnLongClickListener onItemLongClickListener) {

		this.inflater = LayoutInflater.from(context);
		this.list = theList;
		this.onItemLongClickListener = onItemLongClickListener;
		this.state = CouponsViewStateEnum.NORMAL_MODE;
		this.listener = theListener;
		this.selectionCounter = 0;

		this.imageLoader = imageLoader;

		// This uses the system display metrics, not the context's. A screen 1080 px wide gives
		// thumbnails of 270 x 270.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		this.width = (int) (metrics.widthPixels / 4.0);
	}

	/*	The count is the size of the list.	*/
	@Override
	public int getCount() {
		return list.size();
	}

	/*	Retrieve one item at index. */
	@Override
	public BundleVO getItem(int position) {
		return list.get(position);
	}

	/*	The id is not used in this instance.*/
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/*	We have two types of cells, thus two types of views.*/
	@Override
	public int getItemViewType(int position) {
		// Bundle rows are type 0 and title rows are type 1. The list therefore only hands a
		// recycled view to a row of the same kind, which keeps the holder stored in its tag
		// matching that row.
		return list.get(position).isBunles()  ? 0 : 1;
	}

	/*	We have two types of cells, thus two types of views.*/
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Replaces the list reference and redraws all rows.
	 */
	public void setList(List<BundleVO> theList) {
		list = theList;
		notifyDataSetChanged();
	}


	/*      This method is called when a cell is being modified or added. */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderBase holder;

		final BundleVO bundle = list.get(position);
		if (bundle.isBunles()) {
			if (convertView == null) {

				// The row is inflated against the parent without being attached, so its layout
				// params come from the list.
				convertView = inflater.inflate(R.layout.bundles_list_item, parent, false);

				holder = new ViewHolder();
				((ViewHolder) holder).textTitle    = (TextView) convertView.findViewById(R.id.bundlesTitle);
				((ViewHolder) holder).textByName   = (TextView) convertView.findViewById(R.id.bundlesBy);
				((ViewHolder) holder).textFollowing= (TextView) convertView.findViewById(R.id.bundlesFollowing);
				((ViewHolder) holder).imageViewThumbnail = (URIImageView) convertView.findViewById(R.id.bundles_thumbnail); 
				((ViewHolder) holder).layoutParent = convertView;

				((ViewHolder) holder).checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				((ViewHolder) holder).arrow = convertView.findViewById(android.R.id.icon1);
				((ViewHolder) holder).seperatorItem = (ImageView) convertView.findViewById(R.id.coupon_wave_image);

				((ViewHolder) holder).lblRanking = (TextView) convertView.findViewById(R.id.lblRanking);

				convertView.setTag(holder);
			} else {
				holder = (HolderBase) convertView.getTag();
			}
		} else {
			if (convertView == null) {
				// The root of the title layout is itself the TextView, so the root is stored
				// directly as the holder's title.
				convertView = (View) inflater.inflate(R.layout.coupon_list_item_title, null);
				holder = new HolderBase();
				holder.textTitle = (TextView) convertView;
				convertView.setTag(holder);
			} else {
				holder = (HolderBase) convertView.getTag();
			}
		}
		populate(holder, position);
		return convertView;
	}


	/**
	 * This is set by the first onScroll callback. Until then, populate reloads thumbnails on every
	 * bind.
	 */
	private boolean mIsSubscribedToOnScroll = false;
	/**
	 * This holds the latest state from onScrollStateChanged. populate reloads thumbnails whenever
	 * it is not idle.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;


	/*      Here we populate the view using the data from the model. */
	public void populate(final HolderBase theHolder, final int theIndex) {
		final BundleVO bundle = list.get(theIndex);

		if (theHolder instanceof ViewHolder) {

			final ViewHolder viewHolder = (ViewHolder)theHolder;

			viewHolder.textTitle.setText(bundle.getTitle());

			//Set rankings
			if(bundle.getBundleRanking() != null){
				viewHolder.lblRanking.setVisibility(View.VISIBLE);
				viewHolder.lblRanking.setText(bundle.getBundleRanking().toString()+".");
			}
			else{
				viewHolder.lblRanking.setVisibility(View.GONE);
			}

			//show only on the first bundle the waves image
			if(bundle.isBunles() && theIndex > 0){
				if(list.get(theIndex -1).isBunles()){
					viewHolder.seperatorItem.setVisibility(View.GONE);
				}else{
					viewHolder.seperatorItem.setVisibility(View.VISIBLE);
				}
			} else if (theIndex == 0) {
				viewHolder.seperatorItem.setVisibility(View.VISIBLE);
			}
			if(disabledWaves){
				viewHolder.seperatorItem.setVisibility(View.GONE);
			}


			// Images are requested before any scroll callback arrives, or while the list is not
			// idle; when idle after scrolling, the current image is kept if the row still shows
			// the same bundle.
			boolean isNeedToRetakeImages = viewHolder.boundBundle != bundle;
			viewHolder.boundBundle = bundle;

			if (mIsSubscribedToOnScroll) {
				if (mScrollState != SCROLL_STATE_IDLE) {
					isNeedToRetakeImages = true;
				}
			} else {
				isNeedToRetakeImages = true;
			}

			// Own bundles take their thumbnail from the first stored coupon in the bundle, then
			// from the bundle's thumb URL, and otherwise show the default drawable. The default is
			// set first so a recycled row drops its previous image before the load starts.
			if (bundle.isMyBundle()) {
				if (isNeedToRetakeImages) {

					viewHolder.imageViewThumbnail.setImageResource(R.drawable.bg_bundle_thumb);

					// The coupons proxy is looked up by name from the shared Model on each reload.
					CouponsProxy couponsProxy = (CouponsProxy)Model.instance().getProxy("coupons.proxy");
					List<CouponDisplayable> couponsByBundle = couponsProxy.getCouponByBundleServerId(bundle.getServerId());

					if (couponsByBundle.size() > 0) {
						ImageLoadObj obj = ImageLoadObj.create(viewHolder.imageViewThumbnail, couponsByBundle.get(0).getImageThumbUrl(), width, width);
						imageLoader.loadFromDB(obj, ImageLoadObj.UrlType.GUID);
					} else {

						String thmb = bundle.getThumbUrl();
						if (thmb != null) {
							ImageLoadObj obj = ImageLoadObj.create(viewHolder.imageViewThumbnail, bundle.getThumbUrl(), width, width);
							imageLoader.load(obj, R.drawable.bg_bundle_thumb);
						}
						else {
							viewHolder.imageViewThumbnail.setImageResource(R.drawable.bg_bundle_thumb);
						}
					}
				}

				// An own bundle shows its visibility; other bundles show their subtitle instead.
				String textByText = "Private";
				if (bundle.getIsPublic()) {
					textByText = "Public";
				}
				viewHolder.textByName.setText(textByText);

				String countByText = bundle.getNumCoupons() + " coupons, "
						+ bundle.getNumFollowed() + " followers";
				viewHolder.textFollowing.setText(countByText);

			} else {
				if (isNeedToRetakeImages) {

					ImageLoadObj obj = ImageLoadObj.create(viewHolder.imageViewThumbnail, bundle.getThumbUrl(), width, width);
					imageLoader.load(obj, R.drawable.bg_bundle_thumb);
				}

				viewHolder.textByName.setText(bundle.getSubtitle());

				String countByText = bundle.getNumCoupons() + " coupons, "
						+ bundle.getNumFollowed() + " followers";
				viewHolder.textFollowing.setText(countByText);
			}

			// Edit mode colours the row by its checked flag and hides the arrow. Normal mode
			// resets the background so a recycled row loses any selected colour.
			if (state == CouponsViewStateEnum.EDIT_MODE) {
				if (bundle.isChecked()) {
					viewHolder.checkBox.setChecked(true);
					viewHolder.layoutParent.setBackgroundResource(R.drawable.bg_table_cell_selected);
				} else {
					viewHolder.checkBox.setChecked(false);
					viewHolder.layoutParent.setBackgroundResource(R.drawable.bg_table_cell);
				}
				viewHolder.arrow.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.arrow.setVisibility(View.VISIBLE);
				viewHolder.layoutParent.setBackgroundResource(R.drawable.bg_coupon_list_item);
			}
			// Listeners are set again on every bind because rows are recycled. Each one closes
			// over this call's index and bundle.
			viewHolder.layoutParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDetailsView(v, theIndex);
				}
			});

			if (onItemLongClickListener != null) {
				viewHolder.layoutParent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (onItemLongClickListener != null) {
							onItemLongClickListener.onLongClick(v);
						}
						// The new checkbox value is taken from the bundle's stored flag.
						// updateCheckedData then copies it back into the bundle and adjusts the
						// count.
						boolean newValue = !bundle.isChecked();

						viewHolder.checkBox.setChecked(newValue);
						updateCheckedData(viewHolder, theIndex);

						return true;
					}
				});
			}

			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateCheckedData(viewHolder, theIndex);
				}
			});
			// The checkbox is visible only in edit mode. NORMAL_MODE resets the background a
			// second time for recycled rows.
			switch (state) {
			case EDIT_MODE:
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				break;
			case NORMAL_MODE:
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.layoutParent.setBackgroundResource(R.drawable.bg_coupon_list_item);
				break;
			default:
				break;
			}
		} else {
			//set the padding to the others coupon element manualy
			if (othersCoupon) {
				theHolder.textTitle.setPadding(0, 0, 0, 0);
				theHolder.textTitle.invalidate();
			}
			theHolder.textTitle.setText(bundle.getTitle());
		}
	}

	/**
	 * Reads the checkbox after it has changed, stores that value in the bundle and moves
	 * selectionCounter by one. For example, checking two rows and then unchecking one reports 1.
	 */
	private void updateCheckedData(ViewHolder viewHolder, int theIndex) {
		boolean isChecked = viewHolder.checkBox.isChecked();

		list.get(theIndex).setChecked(isChecked);

		if (isChecked) {
			selectionCounter ++;
			viewHolder.layoutParent.setBackgroundResource(R.drawable.bg_table_cell_selected);
		} else {
			selectionCounter --;
			viewHolder.layoutParent.setBackgroundResource(R.drawable.bg_table_cell);
		}
		if (listener != null) {				
			listener.onSelectionCountChanged(selectionCounter);
		}
	}

	/*	Handle opening a bundle. */
	private void openDetailsView(View view, int thePosition) {
		final BundleVO bundle = list.get(thePosition);
		// In edit mode a tap marks the bundle checked and redraws the rows. It then clicks the
		// row's checkbox, so the checkbox listener runs updateCheckedData with the checkbox's new
		// state.
		if (CouponsViewStateEnum.EDIT_MODE.equals(state)) {
			// Ignore the item selection, and just select the checkbox.
			bundle.setChecked(true);
			notifyDataSetChanged();
			CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
			boolean clicked = cb.performClick();
			Log.d(TAG, "clicked: " + clicked);
		} else {
			Log.d(TAG, "clicked BundleVO: " + bundle.toString());
			// listener is called here without a null check, so a tap in normal mode needs a
			// listener.
			listener.openBundleById(bundle);
		}
	}

	/*	Set the state of this Adapter. */
	public void setState(CouponsViewStateEnum theState) {
		// Switching to normal mode reports zero selections. The count is reset in every state,
		// while the bundles' checked flags are left unchanged.
		state = theState;
		// If we returned to normal state, notify the listener.
		if (CouponsViewStateEnum.NORMAL_MODE.equals(state) && listener != null) {
			listener.onSelectionCountChanged(0);
		}
		selectionCounter = 0;
	}
	public boolean isOthersCoupon() {
		return othersCoupon;
	}
	public void setOthersCoupon(boolean othersCoupon) {
		this.othersCoupon = othersCoupon;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Any scroll callback marks the adapter as driven by scroll state from then on.
		mIsSubscribedToOnScroll = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The new state is only recorded. It takes effect at the next bind, since no rows are
		// redrawn here.
		mScrollState = scrollState;
	}

	public void setDisableWaves(boolean isDisabled){
		this.disabledWaves = isDisabled;
	}
}
