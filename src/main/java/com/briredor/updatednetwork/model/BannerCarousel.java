/*
 * Gson-mapped record of one activity event: a timestamp, subject, verb and guid, plus the nested
 * "object" key, which becomes a BannerCarouselObject holding the carousel items. It has no
 * setters, so its values come only from deserialization.
 */
package com.briredor.updatednetwork.model;

import com.google.gson.annotations.SerializedName;
import com.briredor.analytics.persistance.model.GsonObject;

public class BannerCarousel extends GsonObject {

	public BannerCarousel() {}

	@SerializedName("at")
	private long at;

	@SerializedName("subject")
	private String subject;

	@SerializedName("verb")
	private String verb;

	@SerializedName("guid")
	private String guid;

	@SerializedName("object")
	private BannerCarouselObject bannerCarouselObject;

	public long getAt() {
		return at;
	}

	public String getSubject() {
		return subject;
	}

	public String getVerb() {
		return verb;
	}

	public String getGuid() {
		return guid;
	}

	public BannerCarouselObject getBannerCarouselObject() {
		return bannerCarouselObject;
	}
}
