/*
 * Holds one activity record: a subject Profile, an int verb, an optional Double time, and the
 * coupons, bundle or profiles it refers to, all set and read through plain accessors. The KEY_
 * constants give JSON key strings, SETTER_at names the setAt method as a string, and the VALUE_
 * constants are string verb labels; none of them is read by the code in this class.
 */
package com.briredor.api.webmodels;

import com.briredor.model.coupons.CouponVO;
import com.briredor.model.profile.Profile;

import java.util.List;

public class Activity {
	// JSOn keys
	public final static String KEY_subject  = "subject";
	public final static String KEY_verb = "verb";
	public final static String KEY_object = "object";
	public final static String KEY_at = "at";
	
	// Setters
	public final static String SETTER_at = "setAt";

	// Constants
    public final static String VALUE_CREATED_BUNDLE = "created-bundle";
    public final static String VALUE_SNIPPED = "snipped";
    public final static String VALUE_FOLOWED = "followed";
    public final static String VALUE_FOLOWED_BY = "followed-by";
	
	// Members
	private Profile subject;
	/**
	 * Boxed Double, so it is null until setAt runs, and toString then prints at=null.
	 */
	private Double at;
	private List<CouponVO> coupons;
	private Bundle bundle;
	private List<Profile> profiles;
	private int verb;
	
	public Activity() {
	}
	
	public int getVerb() {
		return verb;
	}
	
	public void setVerb(int verb) {
		this.verb = verb;
	}
	
	public Profile getSubject() {
		return subject;
	}

	public void setSubject(Profile subject) {
		this.subject = subject;
	}

	public Double getAt() {
		return at;
	}

	public void setAt(Double at) {
		this.at = at;
	}

	public List<CouponVO> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<CouponVO> coupons) {
		this.coupons = coupons;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public List<Profile> getProfiles() {
		return profiles;
	}

	public void setProfiles(List<Profile> profiles) {
		this.profiles = profiles;
	}

	@Override
	public String toString() {
		// Concatenation calls toString on subject, profiles, bundle and coupons, so null members
		// print as null instead of failing.
		return "Activity(subject=" + subject + " verb=" + verb + " profiles=" + profiles + " bundle=" + bundle + " coupons=" + coupons + " at=" + at + " )";
	}
}
