/*
 * One carousel entry as Gson reads it, an image URL from "image" and a BannerCarouselLink from
 * "link". Unlike its enclosing classes it has setters, so code can build or change an entry after
 * parsing.
 */
package com.briredor.updatednetwork.model;

import com.google.gson.annotations.SerializedName;
import com.briredor.analytics.persistance.model.GsonObject;

public class BannerCarouselItem extends GsonObject {

	public BannerCarouselItem() {}

	@SerializedName("image")
	private String imageUrl;

	@SerializedName("link")
	private BannerCarouselLink link;

	public String getImageUrl() {
		return imageUrl;
	}

	public BannerCarouselLink getLink() {
		return link;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLink(BannerCarouselLink link) {
		this.link = link;
	}
}
