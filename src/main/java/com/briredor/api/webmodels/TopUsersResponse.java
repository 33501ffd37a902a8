/*
 * Holds one paged response listing users: header fields, total and next_page, and a list of nested
 * Result records. The outer toString prints every header field and hands each entry to
 * Result.toString.
 */
package com.briredor.api.webmodels;

import java.util.ArrayList;
import java.util.List;

public class TopUsersResponse {

    public String title;
    public String button_url;
    public String banner_url;
    public boolean numbered;
    public String type;
    public String name;
    
    
    /**
     * Empty with zero initial capacity, so readers see an empty list rather than null unless
     * reassigned.
     */
    public List<Result> results = new ArrayList<Result>(0);
    
    /**
     * Both paging values read as 0 when never set.
     */
    public int total;
    public int next_page;
    
	@Override
	public String toString() {
		return "TopUsersResponse [title=" + title + ", button_url="
				+ button_url + ", banner_url=" + banner_url + ", numbered="
				+ numbered + ", type=" + type + ", name=" + name + ", results="
				+ results + ", total=" + total + ", next_page=" + next_page
				+ "]";
	}




	/**
	 * One user entry; toString prints all seventeen fields in declaration order.
	 */
	public static class Result {
		
		public int id ;
		public int user_id ;
		public boolean trusted ;
		/**
		 * guid is an int here, while the coupon and store models declare guid as a String.
		 */
		public int guid ;
		public String first_name ;
		public String last_name ;
		public String avatar_image_url ;
		/**
		 * Typed Object, so it holds any value and prints through that value's own toString.
		 */
		public Object cover_image_url ;
        
		public String location ;
		public String bio ;
		public int num_coupons ;
		public int num_followers ;
		public int num_following ;
		public boolean is_featured ;
		public boolean is_follower ;
		public boolean is_following ;
		public int num_snips ;

		
		
		@Override
		public String toString() {
			return "Result [id=" + id + ", user_id=" + user_id + ", trusted="
					+ trusted + ", guid=" + guid + ", first_name="
					+ first_name + ", last_name=" + last_name
					+ ", avatar_image_url=" + avatar_image_url
					+ ", cover_image_url=" + cover_image_url + ", location="
					+ location + ", bio=" + bio + ", num_coupons="
					+ num_coupons + ", num_followers=" + num_followers
					+ ", num_following=" + num_following + ", is_featured="
					+ is_featured + ", is_follower=" + is_follower
					+ ", is_following=" + is_following + ", num_snips="
					+ num_snips + "]";
		}


	}

}
