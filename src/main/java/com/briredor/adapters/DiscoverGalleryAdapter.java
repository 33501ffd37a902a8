/*
 * Supplies the rows of a coupon gallery to an Android list-style view, one row per CouponVO.
 * getView inflates a row or reuses a recycled one whose child views are cached in a Holder tag,
 * and populate then fills in the image and the title. Snipped coupons load a square thumbnail
 * looked up by GUID; other coupons load a wider banner by URL. Whenever the local load returns
 * false, both paths fall back to the shared ImagesLoader's per-store image.
 */
package com.briredor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.R;

import java.util.List;

public final class DiscoverGalleryAdapter extends BaseAdapter
{

    //-------------------------------------

    private LayoutInflater inflater;
    private int displayWidth;
    private int displayHeight;

    //-------------------------------------

    private List<CouponVO> list;

    //-------------------------------------

    public void setList(List<CouponVO> list)
    {
        // Only the reference is stored, so later edits to the caller's list show through. Nothing
        // here notifies observers of the change.
        this.list = list;
    }

    public DiscoverGalleryAdapter(Context context, List<CouponVO> theList, ImagesLoader loader)
    {
        this.list = theList;
        this.inflater = LayoutInflater.from(context);
        this.loader = loader;

        // The banner takes 90% of the screen width and has a 2.12:1 aspect ratio. For example, a
        // 1080 px screen gives 972 px wide, and 972 / 2.12 = 458.49, which the int cast truncates
        // to 458 px high.
        this.displayWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        this.displayHeight = (int) (displayWidth / 2.12);
    }

    //-------------------------------------

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it does not follow a coupon when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }
    
    @Override
    public int getViewTypeCount()
    {
       
        // With a single view type, every recycled convertView came from this adapter's own
        // inflate, so its tag is always a Holder.
        return 1;
    }

    //-------------------------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        Holder holder;

        if(v==null)
        {
            v = inflater.inflate(R.layout.discover_gallery_item, null);
            holder = new Holder();
            holder.image = (ImageView)v.findViewById(R.id.imageViewDiscoverItemBunne);
            holder.title = (TextView)v.findViewById(R.id.textViewCouponName);
            v.setTag(holder);
        }
        else
        {
            holder = (Holder) v.getTag();
        }

        populate(holder, position);

        return v;
    }

    //-------------------------------------

    private static final class Holder
    {
        TextView title;
        ImageView image;

    }

    //-------------------------------------

    private ImagesLoader loader;

    //-------------------------------------

    private void populate(Holder holder, int position)
    {

        // A position past the list end skips all population, leaving whatever the recycled row
        // last showed.
        if(position < list.size())
        {

            final CouponVO coupon = list.get(position);
            final String imgUrl = list.get(position).getImageUrl();

            if (coupon.isCouponSnipped()) {
                // The white placeholder replaces the previous coupon's image in a recycled row
                // before the new load starts.
                holder.image.setImageResource(R.drawable.bg_white_default);

                // The thumbnail is requested as a square of displayWidth by displayWidth, keyed as
                // a GUID. The call returns whether the image was found locally.
                boolean isLocallyLoaded = loader.loadFromDB(ImageLoadObj.create(holder.image, coupon.getImageThumbUrl(), displayWidth, displayWidth), ImageLoadObj.UrlType.GUID);
                if (!isLocallyLoaded) {
                    //load single shops image
                    ImagesLoader.shared(holder.image.getContext()).loadImageForStore(holder.image, coupon);
                }
            } else {
                //Reset OldImageView so Image is not saved for previous imageview
                holder.image.setImageDrawable(null);

                // Non-snipped coupons use the full banner size computed in the constructor.
                ImageLoadObj obj = ImageLoadObj.create(holder.image, imgUrl, displayWidth, displayHeight);
                // Returns false when the image is not cached, which triggers the per-store
                // fallback below.
                boolean isLocallyLoaded = loader.load(obj, R.drawable.bg_white_default);

                //The case that images is not in the cache.
                if (!isLocallyLoaded)
                {
                    //load single shops image
                    ImagesLoader.shared(holder.image.getContext()).loadImageForStore(holder.image, coupon);
                }
            }

            // The title joins face value and store, so a face value of "20% off" at store "Shop"
            // shows "20% off @ Shop".
            final String titleValue = list.get(position).getFaceValue() + " @ " + list.get(position).getStore();

            holder.title.setText(titleValue);
        }
    }
    //-------------------------------------
}
