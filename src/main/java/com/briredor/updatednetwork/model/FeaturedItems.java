/*
 * Response body for the featured-activity request in BrireDorApi: two long cursors and a list of
 * events kept as raw JsonObjects, so the shape of each event is left to whoever reads the list.
 */
package com.briredor.updatednetwork.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.briredor.analytics.persistance.model.GsonObject;

import java.util.List;

public class FeaturedItems extends GsonObject {

	@SerializedName("cursor_before")
	private long cursorBefore;

	@SerializedName("cursor_after")
	private long cursorAfter;

	@SerializedName("events")
	private List<JsonObject> events;

	public long getCursorAfter() {
		return cursorAfter;
	}

	public long getCursorBefore() {
		return cursorBefore;
	}

	public List<JsonObject> getEvents() {
		return events;
	}
}
