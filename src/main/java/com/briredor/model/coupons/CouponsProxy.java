/*
 * Gives callers, who fetch it through Model.instance().getProxy(NAME), access to stored coupons.
 * Each method makes a new CouponDao, or an image or register DAO, and forwards to it, so no
 * database handle is kept between calls. The main logic turns coupons into display rows:
 * getCouponDislayable sorts a copy through getSortedCoupon, then puts header rows between coupons
 * by store name or by calendar day. Saving goes through StoreProxy first, so the coupon carries a
 * store id before CouponDao writes it. A few fields hold lists and a holding-pen counter that
 * callers set and read back later; no method here fills them.
 */
package com.briredor.model.coupons;

import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.ls.model.Proxy;
import com.briredor.enums.CouponImagesEnum;
import com.briredor.enums.CouponPhotoImageIndex;
import com.briredor.enums.ImageType;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.enums.SortTypeEnum;
import com.briredor.model.database.CouponDao;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.database.CouponsRegisterDao;
import com.briredor.model.store.StoreProxy;
import com.briredor.signup.BrireDor;
import com.briredor.snipsnapapp.BrireDorObservable;
import com.briredor.utils.DateUtils;
import com.briredor.utils.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public final class CouponsProxy extends Proxy {

    public static final String NAME = "coupons.proxy";
    private static final String TAG = CouponsProxy.class.getSimpleName();
    public static final String STORE_UNKNOWN ="Unknown";
    /**
     * Only stored and returned here. It starts at 0 until a caller sets it.
     */
    private int lastHoldingPenValue=0;
	/**
	 * This and the two lists below stay null until a caller sets them. The proxy keeps the
	 * caller's list reference as given.
	 */
	public List<String> tempCouponList;
	private List<CouponVO> tempListFromDisplay;
	private List<CouponVO> tempListFromDisplaySearch;

    
    public List<CouponVO> getTempListFromDisplaySearch() {
		return tempListFromDisplaySearch;
	}

	public void setTempListFromDisplaySearch(List<CouponVO> tempListFromDisplaySearch) {
		this.tempListFromDisplaySearch = tempListFromDisplaySearch;
	}

	public CouponsProxy() {
        super(NAME);
    }

    public List<CouponVO> getAllCoupons() {
        CouponDao dao = new CouponDao();
        return dao.getCoupons();
    }
    public int getCouponsCount() {
        CouponDao dao = new CouponDao();
        return dao.getCouponsCount();
    }

    public void removeAllItems() {
        CouponsRegisterDao dao = new CouponsRegisterDao();
        dao.deleteAllSafe();
    }
    
    /**
     * The caller's list keeps its order, because getCouponDislayable sorts a copy of it.
     */
    public List<CouponDisplayable> getCouponsList(SortTypeEnum theType, List<CouponVO> theCouponList) {    	
            return getCouponDislayable(theType, theCouponList);
    }

    /**
     * Builds display rows from a sorted copy of theCouponList. Header rows
     * go between coupon rows, so the list is longer than the coupon count whenever there are
     * coupons.
     */
    private List<CouponDisplayable> getCouponDislayable(SortTypeEnum theType,List<CouponVO> theCouponList){
    	// Collections.sort reorders its argument in place. The copy keeps the caller's list, which
    	// may be a shared temp list, in its original order.
    	List<CouponVO> couponsList = getSortedCoupon(theType, new ArrayList<CouponVO>(theCouponList));
        Log.d(TAG, "couponsList: " + couponsList.size());
        List<CouponDisplayable> listToReturn = new ArrayList<CouponDisplayable>(couponsList.size());
        if (!couponsList.isEmpty()) {
            String prev = null;
            // Only DATE and EXPIRATION take the date branch. NAME, and any other sort type, groups
            // rows under store headers.
            boolean byDate = theType == SortTypeEnum.DATE;
            boolean byExpDate = theType == SortTypeEnum.EXPIRATION;
            if (!byDate && !byExpDate) {
                // Group by store: a header row precedes each new store name
                for (int i = 0; i < couponsList.size(); i++) {
                    CouponVO tmp = couponsList.get(i);
                    // A coupon with no store is labelled STORE_UNKNOWN. Because the NAME
                    // comparator sorts null stores last, these coupons share one header at the end
                    // of the list.
                    String s = tmp.getStore() == null ? STORE_UNKNOWN : tmp.getStore();
                    // A header is added only when the name differs from the previous row's, so
                    // this depends on the list already being sorted by store. For example, stores
                    // A, A, B give: header A, A, A, header B, B.
                    if (s != null && !s.equals(prev)) {
                        listToReturn.add(CouponDisplayable.create(s));
                        prev = s;
                    }
                    listToReturn.add(CouponDisplayable.create(couponsList.get(i)));
                }
            } else {
                LocalDate prevDate = null;

                for (int i = 0; i < couponsList.size(); i++) {
                    CouponVO tmp = couponsList.get(i);
                    // For DATE the header date is the creation time; for EXPIRATION it is the
                    // expiration date.
                    Double dateDouble = byDate ? tmp.getCreatedAt() : byExpDate ? tmp.getExpirationDateDouble()
                            : null;
                    // Stored dates are in seconds
                    long date = dateDouble == null ? 0 : dateDouble == 0 ? 0 : dateDouble.longValue() * 1000;
                    try {

                        // Coupons are grouped by local calendar day, not by exact time, so two
                        // coupons from the same day share one header.
                        LocalDate localDate = LocalDate.fromDateFields(new Date(date));
                        // Undated coupons are sorted next to each other and share a single "No
                        // date" header, because prevDate is set to the day that the 0 time maps
                        // to.
                        if (date == 0) {
                            if (prevDate == null || !prevDate.equals(localDate)) {
                                listToReturn.add(CouponDisplayable.create("No date"));
                                prevDate = localDate;
                            }

                        } else {


                            if (!localDate.equals(prevDate)) {
                            	// The header text is DATE_FORMAT_DISPLAY applied to the
                            	// millisecond value, so the label follows that formatter's pattern
                            	// and time zone.
                            	listToReturn.add(CouponDisplayable.create(BrireDor.Constants.DATE_FORMAT_DISPLAY.format(date)));
                            	prevDate = localDate;
                            }
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        listToReturn.add(CouponDisplayable.create("No date"));

                    }

                    // The coupon row always follows any header that was added for it in this pass.
                    listToReturn.add(CouponDisplayable.create(tmp));
                }
            }
		}
        return listToReturn;
    }
    
    public List<CouponVO> getSortedCoupon(SortTypeEnum theType) {
    	return getSortedCoupon(theType, getAllCoupons());
    }

    /**
     * Sorts the given list in place and returns that same list, not a new one.
     */
    private List<CouponVO> getSortedCoupon(SortTypeEnum theType, List<CouponVO> couponsList) {
        Log.d(TAG, "couponsList: " + couponsList.size() + " SortTypeEnum: " + theType);
        Comparator<CouponVO> comparator = null;
        switch (theType) {
            case DATE: {
                comparator = DateUtils.getDateComparator();
                break;
            }
            case NAME: {
                comparator = new Comparator<CouponVO>() {
                    @Override
                    public int compare(CouponVO couponA, CouponVO couponB) {
                        String storeA = couponA.getStore();
                        String storeB = couponB.getStore();
                        // Compares stores safely when one is null. The same reference, including
                        // both null, counts as equal, and a null store sorts after any named one.
                        // Otherwise it uses String.compareTo, which is case-sensitive, so "Zeta"
                        // sorts before "alpha".
                        return storeA == storeB ? 0 : storeA == null ? 1 : storeB == null ? -1 : storeA.compareTo(storeB);
                    }
                };
                break;
            }
            case EXPIRATION: {
                comparator = DateUtils.getExpDateComparator();
                break;
            }
        }
        Collections.sort(couponsList, comparator);
        Log.d(TAG, "couponsList: " + couponsList.size() + " SortTypeEnum: " + theType);
        return couponsList;
	}

    /**
     * Same as the list-taking overload, but it loads every coupon from the database first.
     */
    public List<CouponDisplayable> getCouponsList(SortTypeEnum theType) {    	
    		List<CouponVO> couponsList = getAllCoupons();
            return getCouponDislayable(theType, couponsList);
    }
    
    /**
     * One row per coupon in DAO order, with no sorting and no header rows.
     */
    public List<CouponDisplayable> getCouponsList() {
        return getCouponDisplayable(getAllCoupons());
    }
    
    public List<CouponDisplayable> getCouponDisplayable(List<CouponVO> theCoupons) {
    	List<CouponDisplayable> listToReturn = new ArrayList<CouponDisplayable>();
    	for (CouponVO couponVO : theCoupons) {
    		listToReturn.add(CouponDisplayable.create(couponVO));
    	}
    	return listToReturn;
    }

    /**
     * Gives one store's coupons ordered by the expiration comparator, with no header rows.
     */
    public List<CouponDisplayable> getCouponByStoreId(Long theStoreId) {
        CouponDao dao = new CouponDao();
        List<CouponVO> couponsList = dao.getCouponsByStoreId(theStoreId);
        List<CouponDisplayable> listToReturn = new ArrayList<CouponDisplayable>();

        Comparator<CouponVO> comparator = DateUtils.getExpDateComparator();
        Collections.sort(couponsList, comparator);

        for (int i = 0; i < couponsList.size(); i++) {
            listToReturn.add(CouponDisplayable.create(couponsList.get(i)));
        }

        return listToReturn;
    }

    public List<CouponDisplayable> searchCoupons(String theQuery) {
    	List<CouponDisplayable> result = new ArrayList<CouponDisplayable>();
    	CouponDao dao = new CouponDao();
    	List<CouponVO> couponList = dao.getCouponsSearch(theQuery);
    	for (CouponVO couponVO : couponList) {
			result.add(CouponDisplayable.create(couponVO));
		}
		return result;
	}

    
   
    /**
     * Stamps savedAt with the current time in milliseconds before the shared save path. The
     * overload that takes a message observer does not set this stamp.
     */
    public long saveCoupon(CouponVO theCoupon) {
		theCoupon.setSavedAt(System.currentTimeMillis());
		return saveCouponDate(theCoupon, null);
	}
    public long saveCouponWithMessageNotification(CouponVO theCoupon,BrireDorObservable theMessageId){
    	return saveCouponDate(theCoupon, theMessageId);
    }
    
    public void updateCouponImage(CouponVO theCoupon,BrireDorObservable theMessageId){
    	CouponDao dao = new CouponDao();
    	dao.updateCouponWithImageUpdate(theCoupon, theMessageId);
        }
    
    /**
     * The order matters: the store is saved first so its id can be set on the coupon before
     * CouponDao writes the coupon. The id is cast to int, so values above Integer.MAX_VALUE would
     * wrap. The snip state is always reset to TAP_TO_REDEEM, whatever it was before.
     */
    private long saveCouponDate(CouponVO theCoupon,BrireDorObservable theMessageId) {
	    StoreProxy proxy = (StoreProxy) Model.instance().getProxy(StoreProxy.NAME);
        long storeId = proxy.saveStore(theCoupon);
        
        CouponDao dao = new CouponDao();
        theCoupon.setStoreId((int) storeId);
        theCoupon.setSnipState(SnipItStateEnum.TAP_TO_REDEEM);
        return dao.saveCoupon(theCoupon, theMessageId);
    }

    /**
     * Saves the coupon, then up to two image rows linked to the new coupon id. A null bitmap is
     * skipped. Both sides reuse one CouponImageVO, so the side index and JPEG bytes (quality 70)
     * are overwritten before the second save.
     */
    public void saveCoupon(CouponVO theCoupon, Bitmap theFront, Bitmap theBack) {
        CouponDao dao = new CouponDao();
        long id = dao.saveCoupon(theCoupon);
        CouponImageDao CIdao = new CouponImageDao();
        CouponImageVO obj = new CouponImageVO();
        obj.setImageParrendId(id);
        obj.setImageType(ImageType.COUPON.getKey());
        obj.setImageCouponType(CouponImagesEnum.PHOTO.getKey());
        if (theFront != null) {
            obj.setCouponImageIndex(CouponPhotoImageIndex.FRONT.getKey());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            theFront.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] byteArray = stream.toByteArray();
            obj.setImageByte(byteArray);
            CIdao.save(obj);
        }

        if (theBack != null) {
            obj.setCouponImageIndex(CouponPhotoImageIndex.BACK.getKey());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            theBack.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] byteArray = stream.toByteArray();
            obj.setImageByte(byteArray);
            CIdao.save(obj);
        }
    }
    
    /**
     * Makes the same DAO call as getHoldingPenCoupons, so the two return the same coupons.
     */
    public List<CouponVO> getProcessingCoupons() {
        CouponDao dao = new CouponDao();
        return dao.getHoldingPenCoupons();
    }
    
    public List<CouponVO> getHoldingPenCoupons() {
        CouponDao dao = new CouponDao();
        return dao.getHoldingPenCoupons();
    }

    public List<CouponVO> getAllCoupon(){
    	CouponDao dao = new CouponDao();
    	return dao.getAll();
    }
    
    public List<CouponDisplayable> getCouponByBundleServerId(int theBundleID) {
        CouponDao dao = new CouponDao();
        return getCouponDisplayable(dao.getCouponsByBundleServerID(theBundleID));
    }
    
    public List<CouponVO> getCouponsByBundleServerID(int theBundleID){
    	 CouponDao dao = new CouponDao();
         return dao.getCouponsByBundleServerID(theBundleID);
    }
    
    /**
     * Adds up the rows removed for each guid. An empty list returns 0, and a duplicate guid is
     * deleted and counted once per occurrence.
     */
    public int deleteCoupons(List<String> theIdsList) {
    	
    	CouponDao dao = new CouponDao();
        int deleted = 0;
        int size = theIdsList.size();
        for (int i = 0; i < size; i++) {
            String id = theIdsList.get(i);
            int count = dao.deleteCouponsByGuid(id);
            deleted += count;
        }
        return deleted;

	}
    
	/**
	 * Runs one DAO update per coupon id, with no batching. An empty list changes nothing.
	 */
	public void updateBundleID(int bunleID,List<String> theCouponsID) {
		
	    	CouponDao dao = new CouponDao();
	    	for(String id : theCouponsID)
	    		dao.updateBundleId(id, bunleID);
			
		}

	public void setTempListCouponId(List<String> theList) {
		tempCouponList=theList;
	}

	public List<String> getTempListCouponId() {
		
		return tempCouponList;
	}

	public List<CouponVO> getTempListForDisplay() {
		return tempListFromDisplay;
	}

	public void setTempListForDisplay(List<CouponVO> tempListFromSearch) {
		this.tempListFromDisplay=tempListFromSearch;
		
	}
    
    public boolean checkIsCouponSnipped(String theCouponGUI){
    	CouponDao dao = new CouponDao();
    	return dao.checkIsCouponSnipped(theCouponGUI);
    	
    	
    }

	public long getCouponIdByGUID(String theCouponGuid) {
		CouponDao dao = new CouponDao();
    	return dao.getCouponID(theCouponGuid);
		
	}
	 public List<CouponVO> getCouponByID(long theCouponID) {
	    	CouponDao dao = new CouponDao();
	    	return dao.getCoupons(theCouponID);
	    }

	 public void updateCouponPublicState(String theCouponGuid,boolean isPublic){
		 CouponDao dao = new CouponDao();
		  dao.updatePublicState(theCouponGuid,isPublic);
	 }
	 
	 /**
	  * The int and long overloads call matching DAO methods that take that id type.
	  */
	 public void updateCouponPublicStateById(int theCouponGuid,boolean isPublic){
		 CouponDao dao = new CouponDao();
		  dao.updatePublicStateById(theCouponGuid,isPublic);
	 }
	 
	 public void updateCouponPublicStateById(long theCouponId,boolean isPublic){
		 CouponDao dao = new CouponDao();
		  dao.updatePublicStateById(theCouponId,isPublic);
	 }
	 
	 public void deleteCouponByGuid(String theCouponGuid){
		 CouponDao dao = new CouponDao();
		  dao.deleteCouponByGuid(theCouponGuid);
	 }
	 
	 public void  deleteCouponById(String theCouponId){
		 CouponDao dao = new CouponDao();
		  dao.deleteCouponById(theCouponId);
	 }
    public void updateCoupon(CouponVO theCoupon){
    	CouponDao dao = new CouponDao();
    	 dao.saveOrUpdateSafe(theCoupon);
    }
    
    /**
     * Returns the first coupon with this guid, or null when there is none.
     */
    public CouponVO getCouponByGuid(String theCouponGuid){
    	CouponDao dao = new CouponDao();
    	List<CouponVO> result =dao.getCouponsByGuid(theCouponGuid);
    	return (result.size() > 0 ? result.get(0) : null);
    }
    
    public int getLastHoldingPenValue() {
        return lastHoldingPenValue;
    }

    public void setLastHoldingPenValue(int lastHoldingPenValue) {
        this.lastHoldingPenValue = lastHoldingPenValue;
    }

    public static final class Const {
        public static final int DEFAULT_MESSAGE_VALUE = -1;

    }
    /**
     * The state is stored as its enum key, not as its name.
     */
    public void updateCouponState(SnipItStateEnum theState,String theGuid){
    	CouponDao dao = new CouponDao();
    	 dao.updateCouponState(theGuid, theState.getKey());
    }
    
    public void updateCouponStateById(SnipItStateEnum theState,int id){
    	CouponDao dao = new CouponDao();
    	 dao.updateCouponStateById(id, theState.getKey());
    }
    
    public void updateRedeemStatus(String theCouponGuid,Long theRedeedemAt,int theStatus){
    	CouponDao dao = new CouponDao();
    	 dao.updateRedeemStatus(theCouponGuid, theRedeedemAt, theStatus);
    }
    
    public void updateRedeemStatusById(int theCouponGuid,Long theRedeedemAt,int theStatus){
    	CouponDao dao = new CouponDao();
   	 dao.updateRedeemStatusById(theCouponGuid, theRedeedemAt, theStatus);
    }
    
    /**
     * Returns the DAO's stored redeem-state key as a long.
     */
    public long getCouponRedeemState(String theGuid){
    	CouponDao dao = new CouponDao();
     long keyStatus =dao.getCouponRedeemState(theGuid);
     return keyStatus;
    }
    
}
