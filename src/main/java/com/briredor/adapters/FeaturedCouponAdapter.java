/*
 * Feeds a list of CouponDisplayable items to an Android list view, drawing each item either as a
 * coupon row or as a header row according to isCoupon. The default single view type lets a
 * recycled view belong to either layout, so getView checks the holder class in the tag before
 * reusing it. The adapter keeps a mode, NORMAL_MODE or EDIT_MODE, that decides whether the
 * checkboxes show. Checkbox clicks write the item's checked flag, adjust selectionCounter and
 * report the new count to the OnSelectionCountListener. setState switches the mode and recounts
 * the selection from the items' flags.
 */
package com.briredor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.snipsnapapp.R;
import com.briredor.view.URIImageView;

import java.util.List;

public class FeaturedCouponAdapter extends BaseAdapter
{
    //-------------------------------------

    protected final static String TAG = FeaturedCouponAdapter.class.getName();

    //-------------------------------------

    private List<CouponDisplayable> list;
    /**
     * All three fields are created once in the constructor and never replaced, unlike state and
     * selectionCounter.
     */
    private LayoutInflater inflater;
    private CouponsViewStateEnum state;
    private OnSelectionCountListener listener;
    /**
     * Running number of checked items, reported to the listener after each checkbox click.
     */
    private int selectionCounter;

    //-------------------------------------

    public FeaturedCouponAdapter(Context theContext, List<CouponDisplayable> theList, OnSelectionCountListener theListener)
    {
        super();

        if(theList==null)
        {
            // A null list is rejected at construction; an empty list is allowed and gives zero
            // rows.
            throw new IllegalArgumentException("Input list can't be null");
        }

        this.list = theList;
        this.inflater = LayoutInflater.from(theContext);
        // The adapter starts in normal mode with a count of 0, even if some items are already
        // checked, until setState recounts.
        this.state = CouponsViewStateEnum.NORMAL_MODE;
        this.listener = theListener;
        this.selectionCounter = 0;
    }

    //-------------------------------------

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int thePosition)
    {
        return list.get(thePosition);
    }

    @Override
    public long getItemId(int thePosition)
    {
        // Unlike getItem, the row id comes from the item itself rather than from its position.
        return list.get(thePosition).getId();
    }

    //-------------------------------------

    @Override
    public View getView(int thePosition, View theConvertView, ViewGroup theParent)
    {
        View resultView = theConvertView;
        HolderBase holder;

        // The layout is chosen per item: coupons get featured_item, and everything else gets the
        // title layout.
        CouponDisplayable vo = this.list.get(thePosition);

        if(vo.isCoupon())
        {
            if(resultView==null)
            {
                resultView = inflater.inflate(R.layout.featured_item, null);
                holder = new ViewHolder();

                holder.title = (TextView) resultView.findViewById(R.id.coupon_title);
                ((ViewHolder)holder).expires = (TextView) resultView.findViewById(R.id.coupon_expires);
                ((ViewHolder)holder).percents = (TextView) resultView.findViewById(R.id.tvPercents);
                ((ViewHolder)holder).storeName = (TextView) resultView.findViewById(R.id.storeName);
                ((ViewHolder) holder).imgStatus = (ImageView) resultView.findViewById(R.id.imageStatus);
                ((ViewHolder)holder).thumbImage = (URIImageView) resultView.findViewById(R.id.coupon_thumbnail);
                ((ViewHolder) holder).checkBox = (CheckBox) resultView.findViewById(R.id.checkBox);
                ((ViewHolder) holder).checkHolder = (LinearLayout) resultView.findViewById(R.id.check_holder_layout);
                ((ViewHolder) holder).statusHolder = (LinearLayout) resultView.findViewById(R.id.status_holder_layout);
                ((ViewHolder) holder).layoutParent = (LinearLayout) resultView.findViewById(R.id.layoutParent);

                resultView.setTag(holder);
            }
            else
            {
                // Both layouts set a HolderBase (or subclass) tag when inflated, so this cast
                // holds for any recycled view from this adapter.
                holder = (HolderBase) resultView.getTag();

                // Recycled view belongs to the other row type, inflate a coupon row instead
                if(!(holder instanceof ViewHolder))
                {
                    resultView = inflater.inflate(R.layout.featured_item, null);
                    holder = new ViewHolder();

                    holder.title = (TextView) resultView.findViewById(R.id.coupon_title);
                    ((ViewHolder)holder).expires = (TextView) resultView.findViewById(R.id.coupon_expires);
                    ((ViewHolder)holder).percents = (TextView) resultView.findViewById(R.id.tvPercents);
                    ((ViewHolder)holder).storeName = (TextView) resultView.findViewById(R.id.storeName);
                    ((ViewHolder) holder).imgStatus = (ImageView) resultView.findViewById(R.id.imageStatus);
                    ((ViewHolder)holder).thumbImage = (URIImageView) resultView.findViewById(R.id.coupon_thumbnail);
                    ((ViewHolder) holder).checkBox = (CheckBox) resultView.findViewById(R.id.checkBox);
                    ((ViewHolder) holder).checkHolder = (LinearLayout) resultView.findViewById(R.id.check_holder_layout);
                    ((ViewHolder) holder).statusHolder = (LinearLayout) resultView.findViewById(R.id.status_holder_layout);
                    ((ViewHolder) holder).layoutParent = (LinearLayout) resultView.findViewById(R.id.layoutParent);

                    resultView.setTag(holder);
                }
            }
        }
        else
        {
            if(resultView==null)
            {
                resultView = inflater.inflate(R.layout.coupon_list_item_title, null);
                holder = new HolderBase();

                // The header's text view is the one with id tvDate, which receives the item's
                // title in populateCoupon.
                holder.title = (TextView) resultView.findViewById(R.id.tvDate);

                resultView.setTag(holder);
            }
            else
            {
                holder = (HolderBase) resultView.getTag();

                // Only a HolderMore tag is reused. A recycled coupon row, or a header first
                // inflated with a plain HolderBase tag, is replaced by a fresh header that is
                // tagged HolderMore.
                if(!(holder instanceof HolderMore))
                {
                    resultView = inflater.inflate(R.layout.coupon_list_item_title, null);
                    holder = new HolderMore();

                    holder.title = (TextView) resultView.findViewById(R.id.tvDate);

                    resultView.setTag(holder);
                }
            }
        }

        // Runs only after the holder type matches the item type, which lets populateCoupon branch
        // on the holder class alone.
        this.populateCoupon(holder, thePosition);
        return resultView;
    }

    //-------------------------------------

    private void populateCoupon(HolderBase theHolder, int theIndex)
    {
        CouponDisplayable vo = this.list.get(theIndex);

        if(theHolder instanceof ViewHolder)
        {
            //Clear imageview for view reused.
            ((ViewHolder)theHolder).thumbImage.setImageDrawable(null);

            //Set Data
            ((ViewHolder)theHolder).title.setText(vo.getTitle());
            ((ViewHolder)theHolder).expires.setText(vo.getExpiration());
            // When the store name is null, the product name is shown in the store line instead.
            String storeName = vo.getStoreName();
            if(storeName==null)
            {
                ((ViewHolder)theHolder).storeName.setText(vo.getProduct());
            }
            else
            {
                ((ViewHolder)theHolder).storeName.setText(storeName);
            }
            // The checkbox and the selected background are restored from the item's own flag,
            // because a recycled row still carries the previous item's state.
            if(vo.isChecked())
            {
                ((ViewHolder)theHolder).checkBox.setChecked(true);
                ((ViewHolder) theHolder).layoutParent.setBackgroundResource(R.drawable.bg_table_cell_selected);
            }
            else
            {
                ((ViewHolder)theHolder).checkBox.setChecked(false);
                ((ViewHolder) theHolder).layoutParent.setBackgroundResource(R.drawable.bg_table_cell);
            }

            ((ViewHolder)theHolder).checkBox.setOnClickListener(new View.OnClickListener()
            {
                // A click listener is used rather than a checked-change listener, so the
                // setChecked calls during population never fire it. The listener is replaced on
                // every populate, so it always refers to the row's current index.
                @Override
                public void onClick(View v)
                {
                    // The click has already toggled the box, so this reads the new state.
                    boolean isChecked = ((ViewHolder)theHolder).checkBox.isChecked();
                    // The state is stored on the item so it survives row recycling and the recount
                    // in setState.
                    list.get(theIndex).setChecked(isChecked);

                    if(isChecked)
                    {
                        // The counter changes only here and in setState, which recounts it from
                        // the items' checked flags.
                        selectionCounter++;
                        ((ViewHolder) theHolder).layoutParent.setBackgroundResource(R.drawable.bg_table_cell_selected);
                    }
                    else
                    {
                        // Unchecking mirrors the increment. For example, checking three rows
                        // reports 1, 2, 3, and unchecking one of them then reports 2.
                        selectionCounter--;
                        ((ViewHolder) theHolder).layoutParent.setBackgroundResource(R.drawable.bg_table_cell);
                    }

                    if(listener!=null)
                    {
                        listener.onSelectionCountChanged(selectionCounter);
                    }
                }
            });

            // Normal mode hides the checkboxes and forces the plain background even for checked
            // items. Edit mode shows the checkboxes and keeps the background chosen from the
            // checked flag above.
            switch (state)
            {
                case NORMAL_MODE:
                    ((ViewHolder)theHolder).checkHolder.setVisibility(LinearLayout.GONE);
                    ((ViewHolder) theHolder).layoutParent.setBackgroundResource(R.drawable.bg_table_cell);

                    break;
                case EDIT_MODE:
                    ((ViewHolder)theHolder).checkHolder.setVisibility(LinearLayout.VISIBLE);

                    break;
            }

            // The status badge applies only to coupon rows, which is why populateStatusView can
            // cast to ViewHolder.
            this.populateStatusView(theHolder, vo);
        }
        else
        {
            // Header rows show only their title.
            theHolder.title.setText(vo.getTitle());
        }
    }

    //-------------------------------------

    private void populateStatusView(HolderBase theHolder, CouponDisplayable theCoupon)
    {
        // Items with few attempts are labelled "New" with a star whatever their percentage: 10
        // attempts shows "New", while 11 shows the percentage.
        if(theCoupon.getAttempts()<=10)
        {
            ((ViewHolder)theHolder).percents.setText("New");
            ((ViewHolder)theHolder).imgStatus.setImageResource(R.drawable.ic_star);
            ((ViewHolder) theHolder).statusHolder.setBackgroundResource(R.drawable.bg_status_special);
        }
        else
        {
            final int percents = theCoupon.getPercents();
            ((ViewHolder)theHolder).percents.setText(String.valueOf(percents) + "%");

            // The bands are 60 to 100 positive, 30 to 59 medium and below 30 negative. For
            // example, 75 gives "75%" with a success icon and 45 gives the average icon. Above 100
            // no branch matches, so the text updates but the icon and background stay as before.
            if(percents >= 60 && percents <= 100)
            {
                ((ViewHolder) theHolder).imgStatus.setImageResource(R.drawable.ic_success);
                ((ViewHolder) theHolder).statusHolder.setBackgroundResource(R.drawable.bg_status_postive);
            }
            else if(percents >= 30 && percents < 60)
            {
                ((ViewHolder) theHolder).imgStatus.setImageResource(R.drawable.ic_average);
                ((ViewHolder) theHolder).statusHolder.setBackgroundResource(R.drawable.bg_status_medium);
            }
            else if(percents < 30)
            {
                ((ViewHolder) theHolder).imgStatus.setImageResource(R.drawable.ic_fail);
                ((ViewHolder) theHolder).statusHolder.setBackgroundResource(R.drawable.bg_status_negative);
            }
        }
    }

    //-------------------------------------

    public void setState(CouponsViewStateEnum theState)
    {
        this.state = theState;

        // The listener is told the count is 0 only when switching to NORMAL_MODE, but the counter
        // is recounted from the items' checked flags on every call. Rows are not redrawn here, so callers must call
        // notifyDataSetChanged() to show or hide the checkboxes.
        if(CouponsViewStateEnum.NORMAL_MODE.equals(this.state))
        {
            if(listener!=null)
            {
               listener.onSelectionCountChanged(0);
            }
        }

        // The counter is rebuilt from the items' flags. With 2 of 5 items checked it becomes 2,
        // whichever mode was set.
        this.selectionCounter = 0;
        for(CouponDisplayable item : list)
        {
            if(item.isChecked())
            {
                this.selectionCounter++;
            }
        }
    }

    //-------------------------------------

    private class ViewHolder extends HolderBase
    {
        //======================================================
        // Coupon item fields.
        //======================================================

        TextView expires;
        TextView percents;
        TextView storeName;
        ImageView imgStatus;
        URIImageView thumbImage;
        CheckBox checkBox;
        /**
         * Wraps the checkbox; it is visible only in edit mode.
         */
        LinearLayout checkHolder;
        /**
         * Its background carries the colour of the status band.
         */
        LinearLayout statusHolder;
        /**
         * Its background shows whether the row is selected.
         */
        LinearLayout layoutParent;
    }

    //-------------------------------------

    class HolderMore extends HolderBase
    {
    }

    //-------------------------------------

    class HolderBase
    {
        //======================================================
        // Coupon header item fields.
        //======================================================

        TextView title;
    }

    //-------------------------------------
}
