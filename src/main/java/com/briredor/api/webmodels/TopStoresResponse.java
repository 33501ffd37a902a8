/*
 * Holds one response listing stores: header fields plus a list of nested Result records, each
 * printed by its own toString when the outer toString prints results.
 */
package com.briredor.api.webmodels;

import java.util.ArrayList;
import java.util.List;

public class TopStoresResponse {

    public String title; 
    public String button_url;
    public String banner_url;
    public boolean numbered;
    public String type;
    
    public String name;
    /**
     * Empty with zero initial capacity, so it is not null unless reassigned.
     */
    public List<Result> results = new ArrayList<Result>(0);
    
    
    @Override
	public String toString() {
		return "TopStoresResponse [title=" + title + ", button_url="
				+ button_url + ", banner_url=" + banner_url + ", numbered="
				+ numbered + ", type=" + type + ", name=" + name + ", results="
				+ results + "]";
	}



	/**
	 * One store entry; id is a long and both timestamps are doubles.
	 */
	public static class Result {


        /**
         * Typed Object, so it holds any value and prints through that value's own toString.
         */
        public Object replace_with;
        public long id ;
        public String name ;
        public String guid ;
        public int attempts ;
        public int redemptions ;
        public String default_image ;
        public String image_url ;
        public int num_coupons ;
        public double created_at ;
        public double updated_at ;
        
		@Override
		public String toString() {
			return "Result [replace_with=" + replace_with + ", id=" + id
					+ ", name=" + name + ", guid=" + guid + ", attempts="
					+ attempts + ", redemptions=" + redemptions
					+ ", default_image=" + default_image + ", image_url="
					+ image_url + ", num_coupons=" + num_coupons
					+ ", created_at=" + created_at + ", updated_at="
					+ updated_at + "]";
		}

    }

}
