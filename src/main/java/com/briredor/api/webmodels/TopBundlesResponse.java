/*
 * Holds one response listing bundles: a set of public header fields plus a list of nested Result
 * records. The outer toString prints the header fields and then the results list, and each entry
 * prints through Result.toString, so one call dumps the whole response.
 */
package com.briredor.api.webmodels;

import java.util.ArrayList;
import java.util.List;

public class TopBundlesResponse {

    public String title;
    public String button_url;
    public String banner_url;
    public boolean numbered;
    public String type;
    public String name;
    
    /**
     * Starts as an empty list with zero initial capacity, so readers see an empty list rather than
     * null unless the field is reassigned.
     */
    public List<Result> results = new ArrayList<Result>(0);


    @Override
    public String toString() {
        return "TopBundlesResponse [title=" + title + ", button_url="
                + button_url + ", banner_url=" + banner_url + ", numbered="
                + numbered + ", type=" + type + ", name=" + name + ", results="
                + results + "]";
    }


    /**
     * One bundle entry; created_at is a double here, while the coupon model uses long.
     */
    public static class Result {
    	public List<String> coupon_guids = new ArrayList<String>(0);


        public int id ;
        public String name ;
        public int owner_id ;
        public String info ;
        public String avatar_image_url ;
        public int num_coupons ;
        public boolean is_followed ;
        public boolean is_public ;
        public int num_followers ;
        public double created_at ;
        public String thumbnail_url ;
        public List<String> buttons = new ArrayList<String>(0);
        public List<String> banners = new ArrayList<String>(0);

        /**
         * Prints all fourteen fields, with coupon_guids placed after created_at rather than in
         * declaration order.
         */
        @Override
		public String toString() {
			return "Result [id=" + id +
					", name=" + name +
					", owner_id=" + owner_id +
					", info=" + info +
					", avatar_image_url=" + avatar_image_url +
					", num_coupons=" + num_coupons + 
					", is_followed=" + is_followed +
					", is_public=" + is_public +
					", num_followers=" + num_followers +
					", created_at=" + created_at +
					", coupon_guids=" + coupon_guids +
					", thumbnail_url=" + thumbnail_url +
					", buttons=" + buttons +
					", banners=" + banners + "]";
					
			}
    }

}
