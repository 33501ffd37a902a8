/*
 * Pager adapter that shows one page per coupon image. The constructor fixes the page count and the
 * image source once: a snipped coupon first counts its photos in the local database; with none, or
 * for any other coupon, it falls back to the coupon's thumbnail URL list, then to its single thumb
 * URL. instantiateItem inflates a page, fills its image from the chosen source and adds it to the
 * pager; destroyItem removes it. Every page's image sends clicks to the one dismiss listener.
 */
package com.briredor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ls.model.Model;
import com.briredor.enums.CouponStatus;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.coupons.CouponImageVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.R;

import java.util.List;

/**
 * Class shows all snapped photos as a gallery;
 */
public final class CouponPreviewAdapter extends PagerAdapter {

    private static final String TAG = CouponPreviewAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Stays zero when no source is found, so the pager then shows no pages.
     */
    private int mPreviewListSize;
    private CouponVO mCoupon;
    private LayoutInflater mInflater;
    private View.OnClickListener mCommonDismissListener;
    /**
     * Stays null, or UNDEFINED for a snipped coupon, when no source is found; the page count is
     * then zero.
     */
    private CouponImageSource mCouponSource;

    public CouponPreviewAdapter(Context context, CouponVO coupon, View.OnClickListener onClickListener) {
        mContext = context;
        mCoupon = coupon;
        this.mCommonDismissListener = onClickListener;
        mInflater = LayoutInflater.from(context);
        if (coupon.isCouponSnipped()) {
            mPreviewListSize = countListImagesFromDataBase(coupon);
            // For example, 3 stored photos give 3 pages from FROM_DB; 0 photos give UNDEFINED and
            // the fallbacks below run.
            mCouponSource = mPreviewListSize > 0 ? CouponImageSource.FROM_DB : CouponImageSource.UNDEFINED;
        }
        // Also runs for coupons that are not snipped, because the size field starts at zero.
        if (mPreviewListSize == 0) {
            // A non-null but empty thumbs list is chosen over the thumb URL and gives zero pages.
            if (coupon.getThumbs() != null) {
                mPreviewListSize = coupon.getThumbs().size();
                mCouponSource = CouponImageSource.FROM_THUMBS;
            } else if (coupon.getImageThumbUrl() != null) {
                mPreviewListSize = 1;
                mCouponSource = CouponImageSource.FROM_IMAGE_THUMB;
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged
        // instead of keeping existing ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mPreviewListSize;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        // Inflated without a parent, so the page is attached only by the addView call below.
        View view = mInflater.inflate(R.layout.coupon_preview_view, null);
        Holder holder = new Holder();
        holder.mImageView = (ImageView) view.findViewById(R.id.imageView);
        populate(holder, position);
        // The same view must be added and returned, since isViewFromObject compares them by
        // identity.
        collection.addView(view);
        return view;
    }

    private void populate(Holder holder, int position) {
        switch (mCouponSource) {
            case FROM_DB:
                loadImagesFromDataBase(mCoupon, holder, position);
                break;
            case FROM_THUMBS:
                // Position indexes the thumbs list whose size became the page count; if load
                // returns false the loader is asked to load the store image for the coupon
                // instead.
                boolean isLoaded = ImagesLoader.shared(mContext).load(ImageLoadObj.create(holder.mImageView, mCoupon.getThumbs().get(position), Integer.MAX_VALUE, Integer.MAX_VALUE), 0);
                if (!isLoaded) {
                    ImagesLoader.shared(mContext).loadImageForStore(holder.mImageView, mCoupon);
                }
                break;
            case FROM_IMAGE_THUMB:
                // Reuses the isLoaded variable declared in the FROM_THUMBS case, since switch
                // cases share one scope; position is always 0 here because the count is 1.
                isLoaded = ImagesLoader.shared(mContext).load(ImageLoadObj.create(holder.mImageView, mCoupon.getImageThumbUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE), 0);
                if (!isLoaded) {
                    ImagesLoader.shared(mContext).loadImageForStore(holder.mImageView, mCoupon);
                }
                break;
        }
        holder.mImageView.setOnClickListener(mCommonDismissListener);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Method counts the images stored in a DataBase for coupon
     *
     * @param coupon the coupon
     * @return the images for coupon. The zero value means that we try to get data from the remote repository
     */
    private int countListImagesFromDataBase(CouponVO coupon) {
        CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        long couponId = couponProxy.getCouponIdByGUID(coupon.getGuid());
        // A result of -1 means the guid lookup found no id, so the coupon's own id is used.
        if (couponId == -1) {
            couponId = coupon.getId();
        }
        CouponImageDao imageDao = new CouponImageDao();
        CouponStatus status = CouponStatus.valueOf(coupon.getIsProcessed());
        int count;
        // Coupons not marked FROM_SERVER use the guid lookup result when they have a guid and the
        // resolved id otherwise; FROM_SERVER coupons always use the resolved id.
        if (!CouponStatus.FROM_SERVER.equals(status)) {
            long objId;
            if (coupon.getGuid() != null) {
                objId = couponProxy.getCouponIdByGUID(coupon.getGuid());
            } else {
                objId = couponId;
            }
            count = imageDao.getCouponPhotosCount(objId);
        } else {
            count = imageDao.getCouponPhotosCount(couponId);
        }
        return count;
    }

    /**
     * Load bitmap from the data base
     *
     * @param coupon   the coupon the bitmap is associated with
     * @param holder   the holder;
     * @param position the position of list. Defines the bitmap to load
     */
    private void loadImagesFromDataBase(CouponVO coupon, Holder holder, int position) {
        // The id is resolved the same way as in countListImagesFromDataBase, so pages line up with
        // the counted photos.
        CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        long couponId = couponProxy.getCouponIdByGUID(coupon.getGuid());
        if (couponId == -1) {
            couponId = coupon.getId();
        }
        CouponImageDao imageDao = new CouponImageDao();
        CouponStatus status = CouponStatus.valueOf(coupon.getIsProcessed());
        if (!CouponStatus.FROM_SERVER.equals(status)) {
            long objId;
            if (coupon.getGuid() != null) {
                objId = couponProxy.getCouponIdByGUID(coupon.getGuid());
            } else {
                objId = couponId;
            }
            List<CouponImageVO> listImages = imageDao.getCouponPhotos(objId);
            // If fewer photos exist now than were counted at construction, the page is left
            // without an image.
            if (listImages.size() > position) {
                CouponImageVO imageVo = listImages.get(position);
                byte[] bytes = imageVo.getImageByte();
                // The stored bytes are decoded synchronously in this call, so each database page
                // decodes its full bitmap when instantiated.
                Bitmap bitMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                holder.mImageView.setImageBitmap(bitMap);
            }
        } else {
            // For server coupons only the photo ids are fetched; if any exist the loader fetches
            // the photo at this position by guid, otherwise the thumbs URL at this position is
            // used when the list is long enough.
            List<Long> listImages = imageDao.getCouponPhotosId(couponId);
            if (!listImages.isEmpty()) {
                ImagesLoader.shared(mContext).loadFromDB(coupon.getGuid(), holder.mImageView, Integer.MAX_VALUE, position);
            } else {
                List<String> imageURLList = coupon.getThumbs();
                if (imageURLList != null && !imageURLList.isEmpty() && imageURLList.size() > position) {
                    ImagesLoader.shared(mContext).load(ImageLoadObj.create(holder.mImageView, imageURLList.get(position), Integer.MAX_VALUE, Integer.MAX_VALUE), 0);
                }
            }
        }
    }

    /**
     * a View holder pattern. Stores the displayed image.
     */
    private static final class Holder {
        ImageView mImageView;
    }

    /**
     * Defines the image source to load images from
     */
    private enum CouponImageSource {
        FROM_DB,
        FROM_THUMBS,
        FROM_IMAGE_THUMB,
        UNDEFINED
    }
}
