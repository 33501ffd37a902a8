/*
 * Extracts a banner carousel from a FeaturedItems event list and reads fields off its items.
 * getBannerCarousel finds the first event whose verb equals the carousel value and turns it into a
 * BannerCarousel by round-tripping it through JSON text; getBannerCarouselItems builds on it and
 * returns an empty list when no carousel is found. The per-item accessors accept a null item or
 * link and then return null, except getBannerCarouselItemType, which falls back through type,
 * screen and handler to a string constant. getDebugBannerCarouselLinkForContainer builds a fixed
 * container item.
 */
package com.briredor.discover;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.briredor.analytics.persistance.model.GsonObject;
import com.briredor.updatednetwork.model.BannerCarousel;
import com.briredor.updatednetwork.model.BannerCarouselItem;
import com.briredor.updatednetwork.model.BannerCarouselLink;
import com.briredor.updatednetwork.model.BannerCarouselObject;
import com.briredor.updatednetwork.model.FeaturedItems;

import java.util.ArrayList;
import java.util.List;

public class DiscoverUtils {
    private static final String TAG = DiscoverUtils.class.getName();
    /**
     * Event field whose value marks the carousel event.
     */
    private static final String KEY_VERB = "verb";
    private static final String VALUE_BANNER_CAROUSEL = "banner-carousel";

    /**
     * getBannerCarouselItemType returns this text instead of a Java null when no link field is
     * set, so its result is never null.
     */
    public static final String VALUE_BANNER_CAROUSEL_ITEM_TYPE_NULL = "null"; // For null cases
    /**
     * Item types an item may resolve to through getBannerCarouselItemType; the debug item uses the
     * container one.
     */
    public static final String VALUE_BANNER_CAROUSEL_ITEM_TYPE_BUNDLE = "bundle";
    public static final String VALUE_BANNER_CAROUSEL_ITEM_TYPE_CONTAINER = "container";
    public static final String VALUE_BANNER_CAROUSEL_ITEM_TYPE_COUPON = "coupon";

    public static BannerCarousel getBannerCarousel(FeaturedItems featuredItems) {
        if (featuredItems != null) {
            List<JsonObject> events = featuredItems.getEvents();
            if (events != null) {
                // Null entries are skipped, and the loop returns on the first match, so any later
                // carousel events are ignored.
                for (int indexer = 0; indexer < events.size(); indexer++) {
                    JsonObject jsonObject = events.get(indexer);
                    if (jsonObject != null) {
                        JsonElement jsonElement = jsonObject.get(KEY_VERB);
                        // The match is exact and case-sensitive.
                        if (jsonElement != null && jsonElement.getAsString().equals(VALUE_BANNER_CAROUSEL)) {
                            // Serializing and re-parsing lets Gson map the raw JsonObject onto the
                            // BannerCarousel model.
                            String json = GsonObject.convertObjectToJson(jsonObject);
                            return GsonObject.fromJson(json, BannerCarousel.class);
                        }
                    }
                }
            }
        }
        return null;
    }

    public static List<BannerCarouselItem> getBannerCarouselItems(FeaturedItems featuredItems) {
        // Empty by default, so a null featuredItems, no carousel event or a carousel without its
        // object all give an empty list.
        List<BannerCarouselItem> bannerCarouselItems = new ArrayList<BannerCarouselItem>();
        BannerCarousel bannerCarousel = getBannerCarousel(featuredItems);
        if (bannerCarousel != null) {
            BannerCarouselObject bannerCarouselObject = bannerCarousel.getBannerCarouselObject();
            if (bannerCarouselObject != null) {
                // The model's list is returned in place of the default one.
                bannerCarouselItems = bannerCarouselObject.getBannerCarouselItems();
            }
        }
        return bannerCarouselItems;
    }

    public static String getBannerCarouselItemType(BannerCarouselItem bannerCarouselItem) {
        String type = null;
        if (bannerCarouselItem != null) {
            BannerCarouselLink bannerCarouselLink = bannerCarouselItem.getLink();
            if (bannerCarouselLink != null) {
                // Fall back from type to screen to handler
                type = bannerCarouselLink.getType();
                if (type == null) {
                    type = bannerCarouselLink.getScreen();
                }
                if (type == null) {
                    type = bannerCarouselLink.getHandler();
                }
            }
        }

        if (type == null) {
            type = VALUE_BANNER_CAROUSEL_ITEM_TYPE_NULL;
        }

        return type;
    }

    public static String getBundleTarget(BannerCarouselItem bannerCarouselItem) {
        String bundleTarget = null;
        if (bannerCarouselItem != null) {
            BannerCarouselLink bannerCarouselLink = bannerCarouselItem.getLink();
            if (bannerCarouselLink != null) {
                bundleTarget = bannerCarouselLink.getTarget();
            }
        }
        return bundleTarget;
    }

    public static String getContainerUrl(BannerCarouselItem bannerCarouselItem) {
        String containerUrl = null;
        if (bannerCarouselItem != null) {
            BannerCarouselLink bannerCarouselLink = bannerCarouselItem.getLink();
            if (bannerCarouselLink != null) {
                containerUrl = bannerCarouselLink.getUrl();
                // A null or empty url falls back to the target, the same field getBundleTarget
                // returns.
                if (TextUtils.isEmpty(containerUrl)) {
                    containerUrl = bannerCarouselLink.getTarget();
                }
            }
        }
        return containerUrl;
    }

    public static String getContainerTitle(BannerCarouselItem bannerCarouselItem) {
        String containerTitle = null;
        if (bannerCarouselItem != null) {
            BannerCarouselLink bannerCarouselLink = bannerCarouselItem.getLink();
            if (bannerCarouselLink != null) {
                containerTitle = bannerCarouselLink.getTitle();
            }
        }
        return containerTitle;
    }

    public static String getCouponJson(BannerCarouselItem bannerCarouselItem) {
        String couponJson = null;
        if (bannerCarouselItem != null) {
            BannerCarouselLink bannerCarouselLink = bannerCarouselItem.getLink();
            if (bannerCarouselLink != null) {
                JsonObject jsonObject = bannerCarouselLink.getObject();
                if (jsonObject != null) {
                    // The coupon payload is returned as JSON text, or null when the link has no
                    // object.
                    couponJson = GsonObject.convertObjectToJson(jsonObject);
                }
            }
        }
        return couponJson;
    }

    /**
     * Sets the link's handler to the container type, which getBannerCarouselItemType reaches when
     * type and screen are null, and a url for getContainerUrl to return.
     */
    public static BannerCarouselItem getDebugBannerCarouselLinkForContainer() {
        BannerCarouselLink bannerCarouselLink = new BannerCarouselLink();
        bannerCarouselLink.setHandler(VALUE_BANNER_CAROUSEL_ITEM_TYPE_CONTAINER);
        bannerCarouselLink.setTitle("Partner");
        bannerCarouselLink.setUrl("http://mobile.partner.example/profile/register.php?cb_id=general&utm_medium=pm&utm_source=app&utm_campaign=general_app&utm_content=app_invite_320_mobile");

        BannerCarouselItem bannerCarouselItem = new BannerCarouselItem();
        bannerCarouselItem.setImageUrl("http://images.cdn.example/house_ad_640x300.jpg");
        bannerCarouselItem.setLink(bannerCarouselLink);
        return bannerCarouselItem;
    }

    /**
     * Null-safe read of the item's image url.
     */
    public static String getImageUrl(BannerCarouselItem bannerCarouselItem) {
        String imageUrl = null;
        if (bannerCarouselItem != null) {
            imageUrl = bannerCarouselItem.getImageUrl();
        }
        return imageUrl;
    }
}
