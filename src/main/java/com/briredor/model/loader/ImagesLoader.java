/*
 * Shows images in ImageViews through Universal Image Loader, using one shared instance built from
 * the first context passed to shared. URLs whose load fails with an I/O error are recorded by the
 * loading listener. Later, universalLoad shows a blank drawable for them and universalLoadFromDB
 * skips them. While the flinging flag is set, no download starts. Other methods decode stored
 * coupon photos from database bytes and look up store images from the coupon, the local store
 * table or the server, saving a server answer to the table.
 */
package com.briredor.model.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ls.model.Model;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Store;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.coupons.CouponImageVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.database.StoreDao;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.model.store.StoreVO;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class, that works with loading images into ImageView. Uses UniversalImageLoader
 */
public class ImagesLoader {
    private static final String TAG = ImagesLoader.class.getSimpleName();

    /**
     * Set from bg_white_default when the instance is built and shown in place of black-listed
     * URLs.
     */
    private static Drawable BLANK_DRAWABLE;

    /**
     * The first non-null context passed to shared is kept; later contexts are ignored. The holder
     * class uses it to build the single instance.
     */
    private static Context CONTEXT;

    /**
     * While true, the load methods start no download and return false.
     */
    private boolean mIsFlinging = false;

    /**
     * We keep list of image URLs that failed to load with an I/O error. They are skipped on later loads
     */
    private ArrayList<String> blackHttpList;

    /**
     * Listener entity for UNIVERSAL IMAGE LOADER
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // Only IO_ERROR puts the URL on the black list; other failure types are only logged,
            // so those URLs are tried again on the next load.
            if (failReason != null) {
                switch (failReason.getType()) {
                    case IO_ERROR:
                        // The contains check keeps each URL on the list once; entries are never
                        // removed in this class.
                        if (!blackHttpList.contains(s)) {
                            blackHttpList.add(s);
                        }
                        break;
                    default:
                        android.util.Log.d(ImageLoadingListener.class.getSimpleName(), "Fail", failReason.getCause());
                        break;
                }
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    /**
     * Private Constructor for singleton
     */
    private ImagesLoader(Context context) {
        BLANK_DRAWABLE = context.getResources().getDrawable(R.drawable.bg_white_default);
        blackHttpList = new ArrayList<String>();
    }

    public void clear() {
        // Empties only the memory cache; the black list is kept.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Use singleton Creator
     */
    public static ImagesLoader shared(Context context) {
        if (CONTEXT == null) {
            CONTEXT = context;
        }
        ImagesLoader loader = null;

        // The holder class is first touched here, after CONTEXT is set, so the constructor
        // receives a context.
        if (CONTEXT != null) {
            loader = ImagesLoaderHolder.sharedImagesLoader;
        }

        // Every call to shared clears the flinging flag on the shared instance, so any later
        // shared(...) call turns loading back on after a scroll set it.
        loader.mIsFlinging = false;
        return loader;
    }

    /**
     * Load Image from remote resource
     * @param loadObj ImageLoadObj object for loading image. contains loading properties
     * @param defaultImageId Resource ID for default image set on ImageView when no image is loaded
     * @return true if loading was started
     */
    public boolean load(ImageLoadObj loadObj, int defaultImageId) {
        return universalLoad(loadObj, defaultImageId);
    }

    public boolean universalLoad(ImageLoadObj loadObj, int defaultImageId) {
        boolean result = false;

        // During a fling the default resource is shown and false is returned.
        if (mIsFlinging) {
            ImageView imageView = loadObj.getImageView();
            if (imageView != null) {
                imageView.setImageResource(defaultImageId);
            }
        } else {
            if (loadObj.getUrl() == null) {
                ImageView imageView = loadObj.getImageView();
                if (imageView != null) {
                    imageView.setImageResource(defaultImageId);
                }
            } else if (blackHttpList.contains(loadObj.getUrl())) {
                com.briredor.utils.Log.w(TAG, "Url is in black list... Skip it: " + loadObj);
                loadObj.getImageView().setImageDrawable(BLANK_DRAWABLE);
            } else {
                String url = loadObj.getUrl();
                if (url != null) {
                    // true means the request was handed to ImageLoader, not that the image
                    // arrived.
                    ImageLoader.getInstance().displayImage(url, loadObj.getImageView(), loadingListener);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     *
     * @param loadObj - entity for loading image
     * @param type - URL type set on loadObj before loading
     * @return - if loading of the image was started or not
     */
    public boolean loadFromDB(ImageLoadObj loadObj, ImageLoadObj.UrlType type) {
        return universalLoadFromDB(loadObj, type);
    }

    /**
     * Finds the coupon id by GUID, reads its stored photos and decodes the one at thePhotoIndex to
     * the given size. It returns true only when decoding gave a bitmap. With two photos, index 2
     * fails the 2 > 2 test, so false is returned and the view is left alone.
     */
    public boolean loadFromDB(String guid, final ImageView view, final int size, final int thePhotoIndex) {
        boolean loadResult = false;
        if (!mIsFlinging) {
            CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
            long couponId = proxy.getCouponIdByGUID(guid);
            CouponImageDao imageDao = new CouponImageDao();
            List<CouponImageVO> vos = imageDao.getCouponPhotos(couponId);
            if (vos != null && vos.size() > thePhotoIndex) {
                final CouponImageVO imageVO = vos.get(thePhotoIndex);
                byte[] data = imageVO.getImageByte();
                final Bitmap bmp = ImageUtils.decodeStoreThumbnail(data, size);
                // post queues the change on the view's UI thread, so this method can be called
                // from a worker thread; a null bitmap is posted too and clears the view.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bmp);
                    }
                });

                if(bmp != null){
                    loadResult = true;
                }
            }
        }
        return loadResult;
    }


    /**
     * Sets the URL type on loadObj and starts loading its URL unless it is null or black listed
     */
    public boolean universalLoadFromDB(ImageLoadObj loadObj, ImageLoadObj.UrlType type) {
        boolean result = false;
        if (!mIsFlinging) {
            // The URL type is set before getUrl is read, so the check and the load use the URL
            // read after the type change.
            loadObj.setUrlType(type);
            if (loadObj.getUrl() != null && !blackHttpList.contains(loadObj.getUrl())) {
                ImageLoader.getInstance().displayImage(loadObj.getUrl(), loadObj.getImageView(), loadingListener);
                result = true;
            } else {
                // Reached for both a null URL and a black-listed URL.
                com.briredor.utils.Log.e(TAG, "Cannot load image GUID is null");
            }
        }
        return result;
    }

    public void setIsFlinging(boolean isFlinging) {
        this.mIsFlinging = isFlinging;
    }

    /**
     * Loads the store image of a coupon, taking the URL from the coupon, the local store table or the server
     */
    public void loadImageForStore(final ImageView mImageView, final CouponVO mCoupon) {
        final StoreDao storeDao = new StoreDao();
        if (mCoupon.getStoreImageUrl() != null) {
            shared(CONTEXT).load(ImageLoadObj.create(mImageView, mCoupon.getStoreImageUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE), 0);
        } else if (mCoupon.getStoreId() > 0) {
            String url = storeDao.getStoreThumbById(mCoupon.getStoreId());
            if (url != null) {
                shared(CONTEXT).load(ImageLoadObj.create(mImageView, url, Integer.MAX_VALUE, Integer.MAX_VALUE), 0);
            } else {
                try {
                    ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                    BrireDorWebApiAccessor.getStore((int) profileProxy.getUserId(), mCoupon.getStoreId(), new BrireDorResultListener<Store>() {
                        @Override
                        public void onResult(Store data) {
                            // The store is saved locally before its image is loaded, so a later
                            // call for the same store finds the URL in StoreDao without a request.
                            StoreVO storeVO = StoreVO.create(data);
                            storeDao.saveOrUpdate(storeVO);
                            shared(CONTEXT).load(ImageLoadObj.create(mImageView, data.getImage_url(), Integer.MAX_VALUE, Integer.MAX_VALUE), 0);
                        }

                        @Override
                        public void onError(BrireDorWebException error) {
                            Log.e(TAG, "Cannot load store " + mCoupon.getStoreId(), error);
                        }
                    });
                } catch (BrireDorWebException e) {
                    Log.e(TAG, "Cannot request store " + mCoupon.getStoreId(), e);
                }
            }
        }
    }


    /**
     * Singleton using holder for creating instance of ImagesLoader
     */
    private static class ImagesLoaderHolder {
        /**
         * Created the first time shared reads this field, and the class-initialisation rules of
         * the JVM run it once.
         */
        public static ImagesLoader sharedImagesLoader = new ImagesLoader(CONTEXT);
    }
}
