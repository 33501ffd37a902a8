/*
 * Holds one search statistic (title, integer value, prefix and rate) and copies it to and from
 * AppSettings.
 */
package com.briredor.model.search;

import android.content.Context;

import com.ls.model.AppSettings;

/**
 * JsonHandler fills instances from the JSON keys below. save and restore move the four fields in
 * and out of one of two settings slots, chosen by property name.
 */
public class SearchStatVO {
	
	public static final String TITLE = "title";
	public static final String VALUE = "value";
	public static final String PREFIX = "prefix";
	public static final String RATE = "rate";
	
	/**
	 * Property names that pick the coupons slot or the savings slot in save and restore.
	 */
	public static final String SEATCH_STAT_LAST_VALUE_COUPONS = "search_stat_last_value";
	public static final String SEATCH_STAT_LAST_VALUE_COUPONS_TITLE = "search_stat_last_value_title";
	public static final String SEATCH_STAT_LAST_VALUE_COUPONS_PREFIX = "search_stat_last_value_prefix";
	public static final String SEATCH_STAT_LAST_VALUE_COUPONS_RATE = "search_stat_last_value_rate";
	
	public static final String SEATCH_STAT_LAST_VALUE_SAVING = "search_stat_last_value_saving";
	public static final String SEATCH_STAT_LAST_VALUE_SAVING_TITLE = "search_stat_last_value_saving_title";
	public static final String SEATCH_STAT_LAST_VALUE_SAVING_PREFIX = "search_stat_last_value_saving_prefix";
	public static final String SEATCH_STAT_LAST_VALUE_SAVING_RATE = "search_stat_last_value_saving_rate";
	
	/**
	 * Default value for a statistic that has not been stored.
	 */
	public static final int STAT_DEFAULT_VALUE = 0;
	
	private String title;
	private int value;
	private String prefix;
	private double rate;
	
	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	@Override
    public String toString(){
        return title+" : " + value +" : " + prefix+" : " + rate;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Writes all four fields to the slot named by thePropertyName. Any name other than the two
	 * slot names writes nothing.
	 */
	public void save(Context theContext,String thePropertyName) {
		if(SEATCH_STAT_LAST_VALUE_COUPONS.equals(thePropertyName)) {
			AppSettings.setSearchStatCouponsTitle(theContext, title);
			AppSettings.setSearchStatCouponsPrefix(theContext, prefix);
			AppSettings.setSearchStatCouponsValue(theContext, value);
			AppSettings.setSearchStatCouponsRate(theContext, rate);
		}else if(SEATCH_STAT_LAST_VALUE_SAVING.equals(thePropertyName)) {
			AppSettings.setSearchStatSavingTitle(theContext, title);
			AppSettings.setSearchStatSavingPrefix(theContext, prefix);
			AppSettings.setSearchStatSavingValue(theContext, value);
			AppSettings.setSearchStatSavingRate(theContext, rate);
		}
	}

	/**
	 * Overwrites all four fields from the named slot. An unknown name leaves the object unchanged,
	 * so restore with SEATCH_STAT_LAST_VALUE_SAVING reads back what save stored under the same
	 * name.
	 */
	public void restore(Context theContext,String thePropertyName) {
		if(SEATCH_STAT_LAST_VALUE_COUPONS.equals(thePropertyName)) {
			title = AppSettings.getSearchStatCouponsTitle(theContext);
			prefix = AppSettings.getSearchStatCouponsPrefix(theContext);
			value = AppSettings.getSearchStatCouponsValue(theContext);
			rate = AppSettings.getSearchStatCouponsRate(theContext);
		}else if(SEATCH_STAT_LAST_VALUE_SAVING.equals(thePropertyName)) {
			title = AppSettings.getSearchStatSavingTitle(theContext);
			prefix = AppSettings.getSearchStatSavingPrefix(theContext);
			value = AppSettings.getSearchStatSavingValue(theContext);
			rate = AppSettings.getSearchStatSavingRate(theContext);
		}
	}
	
}
