/*
 * Maps stored integer keys to choices for expiration reminders, each with a display label.
 * valueOf(int) turns a stored key back into a constant and falls back to UNDEFINED. It overloads
 * the built-in valueOf(String) rather than replacing it.
 */
package com.briredor.snipsnapapp;

public enum ExpirationEnum {
	
	ON(ExpirationEnum.Constants.ON, "On"),
	OFF(ExpirationEnum.Constants.OFF, "Off"),
	DAY(ExpirationEnum.Constants.DAY, "1 day"),
	TWO_DAYS(ExpirationEnum.Constants.TWO_DAYS, "2 days"),
	THREE_DAYS(ExpirationEnum.Constants.THREE_DAYS, "3 days"),
	WEEK(ExpirationEnum.Constants.WEEK, "1 week"),
	TWO_WEEK(ExpirationEnum.Constants.TWO_WEEKS, "2 weeks"),
	UNDEFINED(ExpirationEnum.Constants.UNDEFINED, "");
	
	/**
	 * Keys run from 0 to 7 and are ordered by length of time from DAY (3) up to TWO_WEEKS (7); ON
	 * and OFF take 1 and 2.
	 */
	private final class Constants {
		private static final int TWO_WEEKS = 7;
		private static final int UNDEFINED = 0;
		private static final int ON = 1;
		private static final int OFF = 2;
		private static final int DAY = 3;
		private static final int TWO_DAYS = 4;
		private static final int THREE_DAYS = 5;
		private static final int WEEK = 6;
	}
	
	private int key;
	private String value;
	
	private ExpirationEnum(int key, String value){
		this.key = key;
		this.value = value;
	}
	
	/**
	 * Any key without a case, such as 9 or -1, returns UNDEFINED, and so does key 0.
	 */
	public static ExpirationEnum valueOf(int theKey){
		ExpirationEnum resultEnumValue = UNDEFINED;
		switch (theKey) {
		case Constants.ON:
			resultEnumValue = ON;
			break;
		case Constants.OFF:
			resultEnumValue = OFF;
			break;
		case Constants.DAY:
			resultEnumValue = DAY;
			break;
		case Constants.TWO_DAYS:
			resultEnumValue = TWO_DAYS;
			break;
		case Constants.THREE_DAYS:
			resultEnumValue = THREE_DAYS;
			break;
		case Constants.WEEK:
			resultEnumValue = WEEK;
			break;
		case Constants.TWO_WEEKS:
			resultEnumValue = TWO_WEEK;
			break;
		}
		return resultEnumValue;
		
	}
	
	public int getKey(){
		return key;
	}
	
	public String getValue(){
		return value;
	}

}
