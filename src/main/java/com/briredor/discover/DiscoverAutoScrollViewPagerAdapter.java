package com.briredor.discover;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briredor.interfaces.OnAutoScrollViewPagerItemClickListener;
import com.briredor.updatednetwork.model.BannerCarouselItem;
import com.briredor.utils.ImageUtils;

import java.util.List;

/**
 * Pages of the featured banner carousel, one image per {@link BannerCarouselItem}. The
 * AutoScrollViewPager only ever moves forward, so the pages repeat the items endlessly
 * (page n shows item n % size). Each page carries its item as tag and hands clicks to the listener.
 */
public class DiscoverAutoScrollViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private final List<BannerCarouselItem> mBannerCarouselItems;
    private final OnAutoScrollViewPagerItemClickListener mListener;

    public DiscoverAutoScrollViewPagerAdapter(List<BannerCarouselItem> bannerCarouselItems,
                                              OnAutoScrollViewPagerItemClickListener listener) {
        mBannerCarouselItems = bannerCarouselItems;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mBannerCarouselItems == null || mBannerCarouselItems.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BannerCarouselItem bannerCarouselItem = mBannerCarouselItems.get(position % mBannerCarouselItems.size());
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(bannerCarouselItem);
        imageView.setOnClickListener(this);
        ImageUtils.setImageFromUrl(DiscoverUtils.getImageUrl(bannerCarouselItem), imageView);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onAutoScrollViewPagerItemClick(view);
        }
    }
}
