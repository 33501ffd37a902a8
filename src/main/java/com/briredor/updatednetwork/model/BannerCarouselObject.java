/*
 * Wrapper that Gson fills from BannerCarousel's "object" key; its "items" array becomes the item
 * list, which stays null when the key is absent.
 */
package com.briredor.updatednetwork.model;

import com.google.gson.annotations.SerializedName;
import com.briredor.analytics.persistance.model.GsonObject;

import java.util.List;

public class BannerCarouselObject extends GsonObject {

	public BannerCarouselObject() {}

	@SerializedName("items")
	private List<BannerCarouselItem> bannerCarouselItems;

	public List<BannerCarouselItem> getBannerCarouselItems() {
		return bannerCarouselItems;
	}
}
