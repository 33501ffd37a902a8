/*
 * Holds one paged response listing coupons: header fields, total and next_page, and a list of
 * nested Result records with public fields. The outer toString prints every header field and the
 * results list, and each entry prints through its own toString, so one call dumps the whole
 * response.
 */
package com.briredor.api.webmodels;

import java.util.ArrayList;
import java.util.List;

public class TopCouponsResponse {

    public String title;
    public String button_url;
    public String banner_url;
    public boolean numbered;
    public String type;
    public String name;
    
    /**
     * Empty with zero initial capacity, so readers see an empty list instead of null unless the
     * field is reassigned.
     */
    public List<Result> results = new ArrayList<Result>(0);
    
    /**
     * Both paging values are plain ints and read as 0 when never set.
     */
    public int total;
    public int next_page;
    
    
    @Override
	public String toString() {
		return "TopCouponsResponse [title=" + title + ", button_url="
				+ button_url + ", banner_url=" + banner_url + ", numbered="
				+ numbered + ", type=" + type + ", name=" + name + ", results="
				+ results + ", total=" + total + ", next_page=" + next_page
				+ "]";
	}



	/**
	 * One coupon entry. Its timestamps are long, while the bundle and store models use double for
	 * created_at.
	 */
	public static class Result {


        public int attempts ;


        public String expiration_date ;
        public String start_date ;
        public boolean is_single_use ;
        public boolean passbook_enabled ;
        public String guid ;
        public String face_value ;
        public String offer_details ;
        public int store_id ;
        public String promo_code ;
        public int coupon_type ;
        public String product ;
        /**
         * url, legalese and restrictions are typed Object, so they accept any value and print
         * through that value's own toString.
         */
        public Object url ;
        public Object legalese ;
        public Object restrictions ;
        /**
         * square, photos and thumbs each start as empty lists with zero capacity, so they are not
         * null unless reassigned.
         */
        public List<String> square = new ArrayList<String>(0);
        public int version ;
        public String image_url ;
        public String image_thumb_url ;
        public List<String> photos = new ArrayList<String>(0);
        public List<String> thumbs = new ArrayList<String>(0);
        public long created_at ;
        public long updated_at ;
        public int redemptions ;
        public String store ;
        public String store_guid ;
        public String store_image_url ;
        public int owner_id ;
        public int redeem_status ;
        public double redeemed_at ;
        public boolean is_public ;
        public boolean is_ecommerce ;
        public boolean disabled ;
        public boolean location_restricted ;
        public int snips;
        public boolean is_processed ;

        public boolean is_featured ;
        public int feature_type ;

        /**
         * toString prints this under the label szclickpixel, not under its field name, so searches
         * of logged output need that label.
         */
        public String spotzotUrl;

        
        /**
         * Prints every field of the entry, though not in declaration order: attempts appears after
         * updated_at.
         */
        @Override
		public String toString() {
			return "Result [expiration_date=" + expiration_date
					+ ", start_date=" + start_date + ", is_single_use="
					+ is_single_use + ", passbook_enabled=" + passbook_enabled
					+ ", guid=" + guid + ", face_value=" + face_value
					+ ", offer_details=" + offer_details + ", store_id="
					+ store_id + ", promo_code=" + promo_code + ", coupon_type="
					+ coupon_type + ", product=" + product + ", url=" + url
					+ ", legalese=" + legalese + ", restrictions="
					+ restrictions + ", square=" + square + ", version="
					+ version + ", image_url=" + image_url + ", image_thumb_url="
					+ image_thumb_url + ", photos=" + photos + ", thumbs="
					+ thumbs + ", created_at=" + created_at + ", updated_at="
					+ updated_at + ", attempts=" + attempts + ", redemptions="
					+ redemptions + ", store=" + store + ", store_guid="
					+ store_guid + ", store_image_url=" + store_image_url
					+ ", owner_id=" + owner_id + ", redeem_status="
					+ redeem_status + ", redeemed_at=" + redeemed_at
					+ ", is_public=" + is_public + ", is_ecommerce="
					+ is_ecommerce + ", disabled=" + disabled
					+ ", location_restricted=" + location_restricted
					+ ", snips=" + snips + ", is_processed=" + is_processed
					+ ", is_featured=" + is_featured + ", feature_type="
					+ feature_type + ", szclickpixel=" + spotzotUrl + "]";
		}

    }

}
