/*
 * Feeds auto-complete suggestion rows from a list of coupon entries. getView inflates or recycles
 * a row and caches its title and thumbnail views in a Holder tag, then populateCoupon fills them
 * from the entry at that position. Observers register through a private DataSetObservable, and
 * only notifyDataSetChanged fires it. The filter ignores the typed text and returns the whole list
 * every time.
 */
package com.briredor.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.coupons.CouponAutoCompleteVO;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.R;

import java.util.List;

/* 
 *  ListAdapter reads data from a list and populates views.
 *  This adapter uses search_auto_complete.xml as list item view layout.
 */
public final class AutoCompleteAdapter implements ListAdapter, Filterable {

	/*	The dataset observable to notify observers of changes to the adapter. */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	/*	The object used to instantiate views. */
	private final LayoutInflater inflater;

	/**
	 * This holds the caller's list reference, not a copy. getCount, getItem, populateCoupon and
	 * the filter all read it directly, so a change to it should be followed by
	 * notifyDataSetChanged.
	 */
	private final List<CouponAutoCompleteVO> items;

	private final ImagesLoader imageLoader;

	/*	The metrics necessary for image resizing. */
	private final DisplayMetrics metrics;


	/*	The List<T> filter */
	private ArrayFilter mFilter;

	/*	Simple view holder */
	private static final class Holder {
		ImageView image;
		TextView textView;
	}

	public AutoCompleteAdapter(
			Context context, 
			int textViewResourceId,
			List<CouponAutoCompleteVO> theList,
			ImagesLoader imageLoader) {

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = theList;
		this.metrics = context.getResources().getDisplayMetrics();
		this.imageLoader = imageLoader;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// A null convertView means there is no recycled row. A new row is inflated and its
		// looked-up children are cached in a Holder tag. A recycled row reuses that tag and skips
		// the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_auto_complete, null);
			holder = new Holder();
			holder.textView = (TextView) convertView.findViewById(R.id.coupon_title);
			holder.image = (ImageView) convertView.findViewById(R.id.coupon_thumbnail);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		populateCoupon(holder, position);

		return convertView;
	}

	/*	Here we populate the view using the data from the model. */
	private void populateCoupon(Holder theHolder, int theIndex) {
		if (theIndex <= items.size()) {

			CouponAutoCompleteVO coupon = items.get(theIndex);
			theHolder.textView.setText(coupon.getStoreName());

			// Row 0 and every non-store entry show the entry's built-in icon resource. Only store
			// entries after the first row request a remote image.
			if (theIndex == 0 || coupon.isStore()==false) {
				theHolder.image.setImageResource(coupon.getDefaultIcon());
			} else {
				String url = coupon.getImageUrl();
				// Thumbnails are requested square at a quarter of the screen width. For example, a
				// screen 1080 px wide gives 270 x 270.
				int width = (int) (metrics.widthPixels / 4.0f);

				ImageLoadObj obj = ImageLoadObj.create(theHolder.image, url, width, width);
				imageLoader.load(obj, 0);
			}
		}
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CouponAutoCompleteVO getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}


	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * This is not part of ListAdapter. Callers invoke it after changing the list so that
	 * registered observers redraw.
	 */
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}


	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, which matches hasStableIds reporting false.
		return position;
	}


	@Override
	public Filter getFilter() {
		// The filter is created on the first request and the same instance is reused afterward.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}


	/*	Pass-through filter that always returns all items. */
	private final class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The prefix is ignored. The results always hold the full list and its size.
			results.values = items;
			results.count = items.size();

			return results;
		}

		@Override
		protected void publishResults(final CharSequence constraint, FilterResults results) {
		}
	}
}
