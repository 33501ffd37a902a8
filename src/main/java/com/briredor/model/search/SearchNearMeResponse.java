/*
 * Response model for a near-me store search, with a type, a next page number and a list of stores,
 * held in public fields.
 */
package com.briredor.model.search;

import java.util.ArrayList;
import java.util.List;

public class SearchNearMeResponse {

	public String type;
	/**
	 * When the object is built through its no-arg constructor and the key is missing, this stays
	 * -1 and results stays an empty list.
	 */
	public int next_page = -1;
	public List<SearchNearMeStore> results = new ArrayList<SearchNearMeStore>();

	/**
	 * One store in the results; its field names match the response keys as written.
	 */
	public static class SearchNearMeStore {

		public Object replace_with;
		public long id;
		public String name;
		public String guid;
		public int attempts;
		public int redemptions;
		public String default_image;
		public String image_url;
		public int num_coupons;
		/**
		 * Timestamps are held as doubles.
		 */
		public double created_at;
		public double updated_at;
		/**
		 * Distance is kept as a string, as received.
		 */
		public String distance;

		@Override
		public String toString() {
			return "SearchNearMeStoreVO [replace_with=" + replace_with + ", id=" + id + ", name=" + name + ", guid=" + guid + ", attempts=" + attempts
					+ ", redemptions=" + redemptions + ", default_image=" + default_image + ", image_url=" + image_url + ", num_coupons=" + num_coupons
					+ ", created_at=" + created_at + ", updated_at=" + updated_at + ", distance=" + distance + "]";
		}
	}
	@Override
	public String toString() {
		return "SearchNearMeCouponVO [type=" + type + ", next_page=" + next_page + ", results=" + results + "]";
	}
}
