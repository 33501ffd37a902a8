package com.briredor.updatednetwork.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.briredor.analytics.persistance.model.GsonObject;

/**
 * Where a banner carousel item leads: a screen/type/handler naming the kind of target, the target
 * guid or id, a title and url for containers, and an embedded object (e.g. a coupon).
 */
public class BannerCarouselLink extends GsonObject {

	public BannerCarouselLink() {}

	@SerializedName("type")
	private String type;

	@SerializedName("screen")
	private String screen;

	@SerializedName("handler")
	private String handler;

	@SerializedName("target")
	private String target;

	@SerializedName("title")
	private String title;

	@SerializedName("url")
	private String url;

	@SerializedName("object")
	private JsonObject object;

	public String getType() {
		return type;
	}

	public String getScreen() {
		return screen;
	}

	public String getHandler() {
		return handler;
	}

	public String getTarget() {
		return target;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public JsonObject getObject() {
		return object;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
