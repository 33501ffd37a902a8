/*
 * Shows a mixed list of store rows and title rows in the same list. Each item's isStoren flag
 * decides both the view type and the layout. getView inflates or reuses a row with the matching
 * holder, then populate fills it. Store rows get a name, an optional distance, a coupon count, a
 * logo, a rating badge, an optional ranking and a click that reports the item's position to the
 * selection listener. A wave separator image appears on a store row only when the row above is a
 * title row, unless waves are turned off through setDisableWaves.
 */
package com.briredor.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredor.image.loader.ImageLoadObj;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.store.StoreDisplayable;
import com.briredor.snipsnapapp.R;

import java.util.List;

/**
 * The list items adapter
 */
public final class StoresAdapter extends BaseAdapter {

    /**
     * Backed list
     */
    private final List<StoreDisplayable> list;

    /**
     * Layout inflater used to create a view from an XML layout reference
     */
    private final LayoutInflater inflater;

    /**
     * Current display metrics
     */
    private final DisplayMetrics dMetrics;

    /**
     * Listener notified when a store item is clicked
     */
    private OnSelectionCountListener selectionCounter;
    
    /**
     * When true, the wave separator is hidden on every store row, whatever the row above is.
     */
    private boolean disabledWaves = false;

    private ImagesLoader loader;

    public StoresAdapter(final Context context, final List<StoreDisplayable> theList,
                         ImagesLoader loader, OnSelectionCountListener couponter) {
        // Initialize the backed list
        list = theList;

        // Initialize the inflater
        inflater = LayoutInflater.from(context);

        // Initialize the display metrics
        dMetrics = context.getResources().getDisplayMetrics();

        // May be null, in which case store clicks do nothing.
        selectionCounter = couponter;

        this.loader = loader;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return list.get(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        // Two types, store rows and title rows, so the list only hands back a recycled view of the
        // same kind to getView.
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        final StoreDisplayable vo = list.get(position);
        // Type 0 is a store row, and type 1 is a title row.
        return vo.isStoren() ? 0 : 1;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;
        final StoreDisplayable vo = list.get(position);
        BaseHolder holder;
        if (vo.isStoren()) {
            if (convertView == null) {
                row = inflater.inflate(R.layout.store_item, parent, false);
                holder = new ViewHolder();
                ViewHolder vHolder = (ViewHolder) holder;
                vHolder.textViewTarget = (TextView) row.findViewById(android.R.id.title);
                vHolder.textViewCoutons = (TextView) row.findViewById(R.id.coupon_details);
                vHolder.textDistance = (TextView) row.findViewById(R.id.store_distance);
                vHolder.textViewLike = (TextView) row.findViewById(R.id.tvPercents);
                vHolder.imageView = (ImageView) row.findViewById(android.R.id.icon2);
                vHolder.seperatorItem = (ImageView) row.findViewById(R.id.coupon_wave_image);
                vHolder.lblRanking = (TextView) row.findViewById(R.id.lblRanking);
                vHolder.rootItem = row;
                row.setTag(holder);
            } else {
                // The cast holds because view types keep a reused store row paired with its
                // ViewHolder.
                holder = (BaseHolder) row.getTag();
            }
        } else {
            if (row == null) {
                row = inflater.inflate(R.layout.coupon_list_item_title, parent, false);
                holder = new BaseHolder();
                // A title row's layout root is the TextView itself, so the holder keeps the row
                // directly.
                holder.textViewTarget = (TextView) row;
                row.setTag(holder);
            } else {
                holder = (BaseHolder) row.getTag();
            }
        }
        populate(holder, position);
        return row;
    }

    private void populate(final BaseHolder theHolder, final int theIndex) {
        StoreDisplayable store = list.get(theIndex);
        if (theHolder instanceof ViewHolder) {
            theHolder.textViewTarget.setText(store.getName());
            ViewHolder vHolder = (ViewHolder) theHolder;
            // The wave marks where a block of stores begins after a title. For example, with a
            // title, store A and store B, A shows the wave and B does not. A store at index 0
            // never shows it.
            if (store.isStoren() && theIndex > 0) {
                if (list.get(theIndex - 1).isStoren()) {
                    vHolder.seperatorItem.setVisibility(View.GONE);
                } else {
                    vHolder.seperatorItem.setVisibility(View.VISIBLE);
                }
            } else {
                vHolder.seperatorItem.setVisibility(View.GONE);
            }

            // Checked after the position rule so that turning waves off wins over it.
            if (disabledWaves) {
                vHolder.seperatorItem.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(store.getDistance())){
                vHolder.textDistance.setVisibility(View.VISIBLE);
                vHolder.textDistance.setText(store.getDistance());
            } else {
                vHolder.textDistance.setVisibility(View.GONE);
            }

            if(store.getCountfollowing()!= 0){
                vHolder.textViewCoutons.setVisibility(View.VISIBLE);
                // Zero hides the line rather than showing "0 Coupons".
                vHolder.textViewCoutons.setText(store.getCountfollowing() + " Coupons");
            } else {
                vHolder.textViewCoutons.setVisibility(View.GONE);
            }
            // The logo is loaded as a square one tenth of the screen width, for example 108 by 108
            // on a screen 1080 pixels wide.
            int width = dMetrics.widthPixels / 10;
            final ImageLoadObj obj = ImageLoadObj.create(vHolder.imageView,
                    store.getImageUrl(), width, width);
            loader.load(obj, R.drawable.ic_defaultstore);

            populateStatusView(vHolder, store);

            vHolder.rootItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured index is the position at bind time. The listener is replaced on
                    // every bind, so a recycled row reports its current position.
                    if(selectionCounter != null) selectionCounter.openStorePosition(theIndex);
                }
            });
            // Ranking is optional. When present it is shown with a trailing dot, for example "3.".
            if (store.getStoreRanking() != null) {
                vHolder.lblRanking.setVisibility(View.VISIBLE);
                vHolder.lblRanking.setText(store.getStoreRanking().toString() + ".");
            } else {
                vHolder.lblRanking.setVisibility(View.GONE);
            }

        } else {
            theHolder.textViewTarget.setText(store.getName());
        }
    }

    /**
     * Maps the rating to a badge. 10 or less shows "New" with a star. Otherwise the percentage is
     * shown: under 30 as negative, 30 to 59 as medium, and 60 to 100 as positive. Above 100 only
     * the text is set.
     */
    private void populateStatusView(final ViewHolder theHolder, final StoreDisplayable theCoupon) {
        if (theCoupon.getPercents() <= 10) {
            theHolder.textViewLike.setText("New");
            theHolder.textViewLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star, 0, 0, 0);
            theHolder.textViewLike.setBackgroundResource(R.drawable.bg_status_special);
        } else {
            int percents = theCoupon.getPercents();
            theHolder.textViewLike.setText(String.valueOf(percents) + "%");
            if (percents < 30) {
                theHolder.textViewLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail, 0, 0, 0);
                theHolder.textViewLike.setBackgroundResource(R.drawable.bg_status_negative);
            } else if (percents >= 30 && percents < 60) {
                theHolder.textViewLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_average, 0, 0, 0);
                theHolder.textViewLike.setBackgroundResource(R.drawable.bg_status_medium);
            } else if (percents >= 60 && percents <= 100) {
                theHolder.textViewLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success, 0, 0, 0);
                theHolder.textViewLike.setBackgroundResource(R.drawable.bg_status_postive);
            }
        }
    }

    /**
     * This method needed for hide waves if necessary
     * @param isDisabled  true hide waves else false
     */
    public void setDisableWaves(boolean isDisabled) {
        this.disabledWaves = isDisabled;
    }


    /**
     * Holds every view of a store row. A title row uses only the inherited title view.
     */
    private static final class ViewHolder extends BaseHolder {
        private TextView textDistance;
        private TextView lblRanking;
        private TextView textViewCoutons;
        TextView textViewLike;
        ImageView imageView;
        ImageView seperatorItem;
        View rootItem;
    }

    private static class BaseHolder {
        TextView textViewTarget;
    }

}
