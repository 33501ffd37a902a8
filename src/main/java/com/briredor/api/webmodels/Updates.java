/*
 * Groups deleted and updated coupons and bundles with a timestamp and a since string. Coupon and
 * bundle data live in two inner holder objects, and the outer getters and setters only forward to
 * them. Nothing in this class creates those holders, so the getters and toString need them set
 * beforehand, while the setters skip the call when a holder is null.
 */
package com.briredor.api.webmodels;

import com.briredor.model.coupons.CouponVO;

import java.io.Serializable;
import java.util.List;

public class Updates {

    /**
     * SETTER_timestamp matches the name of the setTimeStamp method below, so renaming that method
     * means changing this string too.
     */
    public static final String KEY_timestamp = "timestamp";
    public static final String SETTER_timestamp = "setTimeStamp";


	private Double timestamp;

	public Updates(){
	}

    public Double getTimestamp() {
        return timestamp;
    }

    public void setTimeStamp(Double timestamp) {
        this.timestamp = timestamp;
    }

	

	/**
	 * Both holders start null; no constructor or setter in this class assigns them.
	 */
	private CouponsUpdates coupons;
    private BundlesUpdates bundles;

	
	/**
	 * Reads through coupons with no null check, so coupons must be set first.
	 */
	public List<String> getDeletedCoupons() {
		return coupons.getDeleted();
	}

	public List<CouponVO> getUpdatedCoupons() {
		return coupons.getUpdated();
	}
	
	
	/**
	 * Reads the holder's field directly instead of calling getDeleted; the returned list is the
	 * same.
	 */
	public List<String> getDeletedBundles() {
		return bundles.deleted;
	}

	public List<Bundle> getUpdatedBundles() {
		return bundles.getUpdated();
	}

	/**
	 * Dereferences both holders, so it needs coupons and bundles set; the printed label begins
	 * with Store( rather than the class name.
	 */
	@Override
	public String toString(){
		return "Store(deletedCoupons=" + coupons.getDeleted() +
			" updatedCoupons=" + coupons.getUpdated() +
			 " deletedBundles=" + bundles.getDeleted() +
			 " updatedBundles=" + bundles.getUpdated() +
			 " timestamp=" + timestamp + " )";	
	}
	
	private String since;

	public String getSince() {
		return since;
	}
	public void setSince(String since) {
		this.since = since;
	}

    /**
     * Forwards to the existing coupons holder and does nothing when it is null, so a list passed
     * before a holder exists is dropped; the other three setters behave the same way.
     */
    public void setDeletedCoupons(List<String> strings) {
        if(coupons!=null) {
            coupons.setDeleted(strings);
        }
    }

    public void setUpdatedCoupons(List<CouponVO> updatedCoupons) {
        if(coupons!=null) {
            coupons.setUpdated(updatedCoupons);
        }
    }

    public void setDeletedBundles(List<String> deletedBundles) {
        if(bundles!=null) {
            bundles.setDeleted(deletedBundles);
        }
    }

    public void setUpdatedBundles(List<Bundle> updatedBundles) {
        if(bundles!=null) {
            bundles.setUpdated(updatedBundles);
        }
    }

    /**
     * Non-static inner holder, so each instance is tied to an enclosing Updates object.
     */
    class BundlesUpdates implements Serializable {
        private List<String> deleted;
        private List<Bundle> updated;
        BundlesUpdates(List<String> deleted, List<Bundle> updated){
            this.deleted = deleted;
            this.updated = updated;
        }

        public List<String> getDeleted() {
            return deleted;
        }

        public void setDeleted(List<String> deleted) {
            this.deleted = deleted;
        }

        public List<Bundle> getUpdated() {
            return updated;
        }

        public void setUpdated(List<Bundle> updated) {
            this.updated = updated;
        }
    }

    class CouponsUpdates implements Serializable {
        private List<String> deleted;
        private List<CouponVO> updated;
        CouponsUpdates(List<String> deleted, List<CouponVO> updated){
            this.deleted = deleted;
            this.updated = updated;
        }

        public List<String> getDeleted() {
            return deleted;
        }

        public void setDeleted(List<String> deleted) {
            this.deleted = deleted;
        }

        public List<CouponVO> getUpdated() {
            return updated;
        }

        public void setUpdated(List<CouponVO> updated) {
            this.updated = updated;
        }
    }



}
