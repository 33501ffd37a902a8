/*
 * Gives access to stores: it reads StoreVO rows through StoreDao and turns store lists into
 * alphabetical sections, each a title row followed by its stores. Saving a store from a coupon
 * writes the local row and starts a single-store load task. It also looks up a logo when no
 * thumbnail is stored yet: the name is sent to the coupons autocomplete API, the first result's
 * image is fetched at a tenth of screen width, and the bytes are saved as a STORE image for the
 * saved id. Web Store objects can also be converted into the same sectioned list.
 */
package com.briredor.model.store;

import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Proxy;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.CouponsAutoCompleteCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Store;
import com.briredor.enums.ImageType;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.coupons.CouponImageVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.database.StoreDao;
import com.briredor.model.loader.LoadImageTask;
import com.briredor.model.loader.LoadSingleStoreTask;
import com.briredor.signup.BrireDor;
import com.briredor.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreProxy extends Proxy{

	/**
	 * Passes this class's full name to the Proxy base.
	 */
	public StoreProxy() {
		super(NAME);
	}
	private static final String TAG = StoreProxy.class.getSimpleName();
	public static final String NAME = StoreProxy.class.getName();
	
	public List<StoreVO> getAllStores(){
		StoreDao dao = new StoreDao();
		return dao.getStoreList();
	}

	public StoreVO getStoreByGuid(String guid){
		StoreDao dao = new StoreDao();
		return dao.getStoreByGuid(guid);
	}
	
	/**
	 * Gives the sectioned list for all stored stores, in the same layout as getStoreDisplayble.
	 */
	public List<StoreDisplayable> getAllDisplayable() {
		List<StoreDisplayable> listToReturn = new ArrayList<StoreDisplayable>();
		Map<String, List<StoreVO>> map = getSortedMap(this.getAllStores());
		List<String> titleList = new ArrayList<String>();
		titleList.addAll(map.keySet());
		// HashMap keys come in no fixed order, so sorting fixes the section order; natural String
		// order is case-sensitive, so a "b" section sorts after "Z".
		Collections.sort(titleList);
		int titleListSize = titleList.size();
		for(int i = 0; i < titleListSize; i++) {
			String key = titleList.get(i);
			listToReturn.add(StoreDisplayable.create(key));
			List<StoreVO> tmpStore = map.get(key);
			if(tmpStore != null) {
				int size = tmpStore.size();
				for(int j = 0; j < size; j++) {
					StoreDisplayable storeD = StoreDisplayable.create(tmpStore.get(j));
					listToReturn.add(storeD);
				}
			}
		}
		return listToReturn;
	}
	
	/**
	 * Groups stores by first character; stores inside a group keep input order, and null or empty
	 * names are dropped. Example: "Bar", "Apple", "Bell" give A→[Apple] and B→[Bar, Bell].
	 */
	public static Map<String, List<StoreVO>> getSortedMap(List<StoreVO> theList) {
		Map<String, List<StoreVO>> map = new HashMap<String, List<StoreVO>>();
		
		int listSize = theList.size();
		for(int index = 0; index < listSize; index++) {
			StoreVO store = theList.get(index);
			String titleName = store.getName();
			if(titleName == null || titleName.length() == 0) {
				continue;
			}
			// Case is kept, so "apple" and "Apple" fall into different groups.
			String key = titleName.substring(0, 1);
			List<StoreVO> list = map.get(key);
			if(list == null) {
				List<StoreVO> tmpList = new ArrayList<StoreVO>();
				tmpList.add(store);
				map.put(key, tmpList);
			} else {
				map.get(key).add(store);
			}
		}
		
		return map;
	}
	
	
	
	
	/**
	 * Builds a StoreVO with zero successes and failures from the coupon's store name and guid,
	 * saves it, starts a single-store load, then requests a logo.
	 */
	public long saveStore(CouponVO theObj) {
		StoreVO store = new StoreVO();
		store.setName(theObj.getStore());
		store.setSuccesses(0);
		store.setFailures(0);
		store.setGuid(theObj.getGuid());
		// The local row is saved first so its returned id can be used to attach the logo.
		final long storeID = saveStore(store);
		LoadSingleStoreTask storeTask = new LoadSingleStoreTask() {
			
			@Override
			protected void onResult(StoreVO result) {
				// The loaded store is only logged here.
				Log.d(TAG, result.toString());
			}
			
			@Override
			protected void onError(Exception ex) {
				ex.printStackTrace();
				
			}
		};
		// The task gets the coupon's store id, not the id returned by saveStore.
		storeTask.setStoreId(theObj.getStoreId());
		storeTask.execute();
		saveStoreLogo(storeID, theObj.getStore());
		return storeID;
	}



	public long saveStore(StoreVO theStore) {
		StoreDao dao = new StoreDao();
		return dao.saveStore(theStore);
	}
	
	/**
	 * Nothing is requested if a thumbnail is already stored for this id or if the name is null.
	 */
	public void saveStoreLogo(final long theStoreId, final String theStoreName) {
		CouponImageDao dao = new CouponImageDao();
		List<CouponImageVO>  storeImages = dao.getStoreThumbmail(theStoreId);
		if(storeImages.size() > 0 || theStoreName == null) {
			
		} else {
			try {
				BrireDorWebApiAccessor.getCouponsAutoComplete(this.getStoreURI(theStoreName), new BrireDorResultListener<CouponsAutoCompleteCollection>() {

					@Override
					public void onResult(CouponsAutoCompleteCollection data) {
						// Only the first autocomplete match is used; an empty result leaves the
						// store without a logo, and errors are ignored.
						if(data.size() > 0){
							loadStoreLogo(theStoreId, data.get(0).getImageUrl());
						}
					}

					@Override
					public void onError(BrireDorWebException error) {
					}
				});
			} catch (BrireDorWebException e) {
			}
		}
	}
	
	/**
	 * Does nothing for a null URL; otherwise it downloads the image and saves the non-null bytes
	 * as a STORE-type CouponImageVO whose parent is storeId.
	 */
	public void loadStoreLogo(final long storeId, String theLogoUrl) {
		if(theLogoUrl != null) {
			LoadImageTask task = new LoadImageTask() {
				
				@Override
				public void onResult(byte[] result) {
					if(result != null){
						CouponImageVO obj = new CouponImageVO();
						obj.setImageParrendId(storeId);
						obj.setImageType(ImageType.STORE.getKey());
						obj.setImageByte(result);
						CouponImageDao cao = new CouponImageDao();
						cao.save(obj);
					}
				}
			};
			// The system display metrics set the size, e.g. a 1080-pixel-wide screen gives a
			// 108×108 request.
			int width = Resources.getSystem().getDisplayMetrics().widthPixels;
			width = width/10;
			ImageLoadObj obg = ImageLoadObj.create(theLogoUrl, width, width);
			task.setLoadImg(obg);
			task.execute();
		}
	}
	
	/**
	 * URL-encodes the name as UTF-8, so "A&B Shop" becomes "A%26B+Shop"; if encoding fails, the
	 * raw name is appended.
	 */
	private String getStoreURI(String theStoreName) {
		String storeName = theStoreName;
		try {
			storeName = URLEncoder.encode(storeName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Crashlytics.logException(e);
			Log.d(TAG, e.getMessage());
		}
		return BrireDor.URL.URL_BASE_SEARCH_STORES+storeName;
	}

	/**
	 * Static form of getAllDisplayable that works on the list given to it.
	 */
	public static List<StoreDisplayable> getStoreDisplayble(List<StoreVO> theList) {
		List<StoreDisplayable> listToReturn = new ArrayList<StoreDisplayable>();
		Map<String, List<StoreVO>> map = getSortedMap(theList);
		List<String> titleList = new ArrayList<String>();
		titleList.addAll(map.keySet());
		Collections.sort(titleList);
		int titleListSize = titleList.size();
		for(int i = 0; i < titleListSize; i++) {
			String key = titleList.get(i);
			listToReturn.add(StoreDisplayable.create(key));
			List<StoreVO> tmpStore = map.get(key);
			if(tmpStore != null) {
				int size = tmpStore.size();
				for(int j = 0; j < size; j++) {
					StoreDisplayable storeD = StoreDisplayable.create(tmpStore.get(j));
					listToReturn.add(storeD);
				}
			}
		}
		return listToReturn;
	}
	
	/**
	 * Maps each web Store to a StoreVO with id, name, guid, images, coupon count and percents,
	 * e.g. 1 redemption in 4 attempts gives 25, then builds the sections.
	 */
	public static List<StoreDisplayable> convertMarshalerStore(List<Store> theList) {
		List<StoreVO> result = new ArrayList<StoreVO>();
		for(Store storeObj : theList) {
			StoreVO obj = new StoreVO();
			obj.setId((long) storeObj.getId());
			obj.setName(storeObj.getName());
			obj.setGuid(storeObj.getGuid());
			obj.setDefaultImage(storeObj.getDefault_image());
			obj.setCouponstCount(storeObj.getNum_coupons());
			int red = storeObj.getRedemptions();
			int att = storeObj.getAttempts();
			obj.setPercents((int)(red * 1.0/att * 100.0));
			obj.setImageUrl(storeObj.getImage_url());
			result.add(obj);
		}
		List<StoreDisplayable> resultDisp = getStoreDisplayble(result);
		
		return resultDisp;
	}
}
