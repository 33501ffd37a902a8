/*
 * Adapter that fills a list of coupon thumbnails. getView inflates a row or reuses a recycled one,
 * stores its child views in a Holder tag, then calls populate for the coupon at that position.
 * Thumbnails load from the database through the shared images loader, and a label marks coupons
 * whose processed value maps to INVALID. In edit mode each row shows a remove icon; a click
 * deletes the coupon through the coupons proxy, removes it from the list, sends a delete update
 * with its guid, refreshes the adapter and reports the new count to the listener.
 */
package com.briredor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls.model.Model;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponDelete;
import com.briredor.enums.CouponStatus;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.interfaces.OnUpdateHoldingPen;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.Log;

import java.util.List;

/**
 * The implementation of gallery rendering. Shows the coupon thumbnails and marks invalid ones.
 * Removes coupons in edit mode.
 */
public class CouponHeaderGallery extends BaseAdapter {

    private static final String TAG = CouponHeaderGallery.class.getSimpleName();
    /**
     * Held by reference, not copied, so removals in edit mode also change the list the caller
     * passed in, and getCount reads its current size.
     */
    private List<CouponVO> listCoupons;
    private Context context;
    /**
     * Thumbnail width and height in pixels, read once from a dimension resource; the float from
     * getDimension is truncated by the cast.
     */
    private int couponThumbSize;
    /**
     * Told the remaining coupon count after each removal; may be null, which the click handler
     * checks.
     */
    private OnUpdateHoldingPen updateTitle;
    /**
     * Starts false and changes only through setEditMode; rows show the change only when they are
     * next populated.
     */
    private boolean isEditMode;

    public CouponHeaderGallery(Context context, List<CouponVO> listCoupons, OnUpdateHoldingPen theOnUpdateHoldingPen) {
        this.listCoupons = listCoupons;
        this.context = context;
        this.updateTitle = theOnUpdateHoldingPen;
        this.isEditMode = false;
        couponThumbSize = (int) context.getResources().getDimension(R.dimen.coupon_item_thubmail_weight);
    }

    @Override
    public int getCount() {
        return listCoupons.size();
    }

    @Override
    public Object getItem(int position) {
        return listCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift for later items after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already carries the Holder tagged at inflation, so findViewById runs only
        // once per row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(R.layout.gallery_coupon_header_item, parent, false);
            Holder holder = new Holder();
            holder.layout = (RelativeLayout) row.findViewById(R.id.galleryRootLayout);
            holder.image = (ImageView) row.findViewById(R.id.imageView1);
            holder.textView = (TextView) row.findViewById(R.id.textView1);
            holder.removeCoupon = (ImageView) row.findViewById(R.id.imageView3);
            row.setTag(holder);
            populate(holder, position);
        } else {
            Holder holder = (Holder) row.getTag();
            populate(holder, position);
        }
        return row;
    }

    private void populate(Holder holder, final int position) {
        final CouponVO vo = listCoupons.get(position);
        // Recycled rows must be cleared when the coupon has no thumb URL, or they keep showing the
        // previous coupon's image.
        if (vo.getImageThumbUrl() != null) {
            ImageLoadObj obj = ImageLoadObj.create(holder.image, vo.getImageThumbUrl(), couponThumbSize, couponThumbSize);
            ImagesLoader.shared(context).loadFromDB(obj, ImageLoadObj.UrlType.ID);
        } else {
            holder.image.setImageDrawable(null);
        }
        // The stored processed value is mapped to the enum; INVALID shows "Invalid", any other
        // status clears the label.
        CouponStatus status = CouponStatus.valueOf(vo.getIsProcessed());
        if (CouponStatus.INVALID.equals(status)) {
            holder.textView.setText("Invalid");
        } else {
            // Clearing the text is needed for the same reason: a recycled row may still say
            // "Invalid".
            holder.textView.setText("");
        }
        if (isEditMode) {
            holder.removeCoupon.setVisibility(View.VISIBLE);
            // The listener captures this coupon and position, and a new one is set each time the
            // row is populated.
            holder.removeCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, vo.getGuid() + "delete guid");
                    CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
                    proxy.deleteCouponById(String.valueOf((Object) vo.getId()));
                    // Removing by index shifts later coupons down; notifyDataSetChanged
                    // repopulates rows so their listeners capture the new positions.
                    listCoupons.remove(position);
                    UpdatesService updateService = UpdatesService.getSerivce();
                    updateService.sendUpdate(new CouponDelete(vo.getGuid()));
                    notifyDataSetChanged();
                    if (updateTitle != null) {
                        updateTitle.onCouponSize(listCoupons.size());
                    }
                }
            });
        } else {
            // INVISIBLE keeps the icon's space, so the row layout does not move when edit mode is
            // toggled.
            holder.removeCoupon.setVisibility(View.INVISIBLE);
        }
    }

    public void setEditMode(final boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    private static final class Holder {
        RelativeLayout layout;
        ImageView image;
        TextView textView;
        ImageView removeCoupon;
    }
}
