/*
 * Gives the app one entry point for stored bundles. Each method opens its own BundlesDao, so the
 * proxy keeps no state beyond its constants and the date comparator. Read methods build display
 * lists in which a header row (isBundle false, with a count in its title) comes before each group
 * of bundles. Write methods pass straight to the DAO. The two conversion methods turn server
 * Bundle objects into BundleVO rows: one filters and sorts for a following list, the other maps
 * every item unchanged.
 */
package com.briredor.model.bundles;

import com.ls.model.Model;
import com.ls.model.Proxy;
import com.briredor.api.webmodels.Bundle;
import com.briredor.model.database.BundlesDao;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class BundlesProxy extends Proxy {

	/**
	 * Key given to the Proxy base class; the profile proxy is fetched the same way, by its key
	 * string through Model.instance().getProxy.
	 */
	public static final String NAME = "bundles.proxy";

	/**
	 * Id put on the header rows built by getAllBundles and getBundles; those rows also have
	 * isBundle set to false.
	 */
	public static final long DEFAULT_ID = -1;

	/**
	 * Id of the single header row that convectBundleToDisplayble places first in its result.
	 */
	public static final long MY_FOLLOWING_BUNDLE_ITEM_ID = -2;

	private static final String TAG = Proxy.class.getSimpleName();

	public BundlesProxy() {
		super(NAME);

	}

	/**
	 * Get all stored bundles, preceded by a "My Bundles" separator item.
	 * 
	 * @return list of bundle vo objects, empty if there are none
	 */
	public List<BundleVO> getAllBundles() {
		List<BundleVO> result = new ArrayList<BundleVO>();

		BundlesDao dao = new BundlesDao();
		List<BundleVO> myBundles = dao.getBundlesSorted();

		// With no stored bundles no header is added either, so an empty store gives an empty list.
		if (!myBundles.isEmpty()) {
			BundleVO myBunleSeperator = new BundleVO();
			int bundleCouponter = myBundles.size();
			myBunleSeperator.setId(DEFAULT_ID);
			myBunleSeperator.setTitle("My Bundles (" + bundleCouponter + ")");
			myBunleSeperator.setIsBundle(false);
			result.add(myBunleSeperator);

			result.addAll(myBundles);
		}

		return result;
	}
	
	public int getBundlesCount() {

		BundlesDao dao = new BundlesDao();
		
		return dao.getBundlesCount();
	}
	
	
	/**
	 * Builds two groups from separate DAO queries. With 3 own and 2 followed bundles the result
	 * has 7 entries: "My Bundles (3)", the 3 own bundles, "Following (2)", then the 2 followed
	 * ones. A group with no members adds nothing, header included.
	 */
	public List<BundleVO> getBundles() {
		List<BundleVO> result = new ArrayList<BundleVO>();

		BundlesDao dao = new BundlesDao();
		List<BundleVO> myBundles = dao.getMyBundlesSorted();
		List<BundleVO> followedBundles = dao.getFollowedBundlesSorted();
		Log.d(TAG, "[followedBundles]: " + followedBundles.size());

		if (!myBundles.isEmpty()) {

			BundleVO myBunleSeperator = new BundleVO();
			int bundleCouponter = myBundles.size();
			myBunleSeperator.setId(DEFAULT_ID);
			myBunleSeperator.setTitle("My Bundles (" + bundleCouponter + ")");
			myBunleSeperator.setIsBundle(false);
			result.add(myBunleSeperator);

			result.addAll(myBundles);
		}

		if (!followedBundles.isEmpty()) {
			BundleVO myBunleSeperator = new BundleVO();
			int bundleCouponter = followedBundles.size();
			myBunleSeperator.setId(DEFAULT_ID);
			myBunleSeperator.setTitle("Following (" + bundleCouponter + ")");
			myBunleSeperator.setIsBundle(false);
			result.add(myBunleSeperator);

			result.addAll(followedBundles);
		}

		return result;
	}

	/**
	 * Returns the first row the DAO finds for this local id, or null when it finds none.
	 */
	public BundleVO getBundle(long theId) {
		BundlesDao dao = new BundlesDao();
		List<BundleVO> result = dao.getDataSafe(theId);
		return result.isEmpty() ? null : result.get(0);
	}

	public BundleVO getBundleByServerId(int theId) {
		BundlesDao dao = new BundlesDao();
		List<BundleVO> list = dao.getBundlesByServerId(theId);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Saves the bundle vo object in database.
	 * 
	 * @param theBundle
	 *            the object to be saved.
	 */
	public long saveBundle(BundleVO theBundle) {
		BundlesDao dao = new BundlesDao();
		return dao.saveDataSafe(theBundle);
	}

	public void updateBundle(BundleVO theBundle) {
		BundlesDao dao = new BundlesDao();
		dao.update(theBundle);
	}

	public void deleteBundle(long theBundleId) {
		BundlesDao dao = new BundlesDao();
		dao.deleteDataSafe(theBundleId);
	}

	/**
	 * The id is narrowed to int for the DAO call, so only its low 32 bits are used.
	 */
	public void deleteBundleByServerId(long theBundleId) {
		BundlesDao dao = new BundlesDao();
		dao.deleteByServerId((int) theBundleId);
	}

	/**
	 * Deletes one id at a time. A null entry throws NullPointerException on unboxing and stops the
	 * loop; ids before it stay deleted.
	 */
	public void deleteBundles(List<Long> theBundlesId) {
		BundlesDao dao = new BundlesDao();

		int size = theBundlesId.size();
		for (int i = 0; i < size; i++) {
			Log.d(TAG, "delete index: " + i);
			long bundleId = theBundlesId.get(i);
			dao.deleteDataSafe(bundleId);
		}
	}

	/**
	 * Updates the number of followers for a bundle with matching id.
	 */
	public void updateNumFollowers(int numFollowersm, long serverId) {
		BundlesDao dao = new BundlesDao();
		dao.updateNumFollowers(numFollowersm, serverId);
	}

	/**
	 * Convect a list of followed bundles not owned by the current user to
	 * displayable bundle vo, preceded by a "Following" separator item.
	 * 
	 * @param theBundles
	 *            - the list of bundle objects
	 * @return list of displayable bundle vo.
	 */
	public List<BundleVO> convectBundleToDisplayble(List<Bundle> theBundles) {
		List<BundleVO> result = new ArrayList<BundleVO>();
		ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy(
				"profile.proxy");

		long myId = profileProxy.getUserId();

		Log.d(TAG, "thebunsles size:" + theBundles.size());

		for (Bundle bundleVO : theBundles) {
			BundleVO obj = new BundleVO();

			if (bundleVO.getIsFollowed() && bundleVO.getOwner_id() != myId) {
				obj.setId(bundleVO.getId());
				obj.setServerId(bundleVO.getId());
				obj.setTitle(bundleVO.getName());
				obj.setSubtitle(bundleVO.getInfo());
				obj.setMyBundle(false);
				obj.setIsBundle(true);
				obj.setNumCoupons(bundleVO.getNum_coupons());
				// A null or empty banner list leaves the banner URL at the new object's default;
				// otherwise the first banner is used.
				if (bundleVO.getBanners() == null) {
					obj.setBannerUrl(obj.getBannerUrl());
				} else if (bundleVO.getBanners().size() > 0)
					obj.setBannerUrl(bundleVO.getBanners().get(0));
				obj.setThumbUrl(bundleVO.getThumbnail_url());
				obj.setOwnerId(bundleVO.getOwner_id());
				obj.setNumFollowed(bundleVO.getNum_followers());
				obj.setCreatedAt(bundleVO.getCreated_at());
				result.add(obj);
			}
		}

		// sorted by descending order of creation date
		Collections.sort(result, sortBundle);

		// The header goes in at index 0 after sorting, so the comparator never sees it, and its
		// count is the number of kept bundles.
		if (!result.isEmpty()) {
			BundleVO obj = new BundleVO();
			obj.setId(MY_FOLLOWING_BUNDLE_ITEM_ID);
			obj.setTitle("Following (" + result.size() + ")");
			obj.setIsBundle(false);
			result.add(0, obj);
		}

		return result;
	}

	/**
	 * Maps every bundle in order, with no filter, header or sort; unlike convectBundleToDisplayble
	 * it does not copy the creation time.
	 */
	public static List<BundleVO> convectBundlesToDisplayble(
			List<Bundle> theBundles) {
		List<BundleVO> result = new ArrayList<BundleVO>();

		Log.d(TAG, "thebunsles size:" + theBundles.size());

		for (Bundle bundleVO : theBundles) {
			BundleVO obj = new BundleVO();

			obj.setId(bundleVO.getId());
			obj.setServerId(bundleVO.getId());
			obj.setTitle(bundleVO.getName());
			obj.setSubtitle(bundleVO.getInfo());
			obj.setMyBundle(false);
			obj.setIsBundle(true);
			obj.setNumCoupons(bundleVO.getNum_coupons());
			if (bundleVO.getBanners() == null) {
				obj.setBannerUrl(obj.getBannerUrl());
			} else if (bundleVO.getBanners().size() > 0)
				obj.setBannerUrl(bundleVO.getBanners().get(0));
			obj.setThumbUrl(bundleVO.getThumbnail_url());
			obj.setOwnerId(bundleVO.getOwner_id());
			obj.setNumFollowed(bundleVO.getNum_followers());

			result.add(obj);
		}

		return result;
	}

	public List<BundleVO> getSortedBundle() {
		BundlesDao dao = new BundlesDao();
		return dao.getMyBundlesSorted();
	}

	/**
	 * Save or update bundle.
	 * 
	 * @param theBundle
	 *            the bundle vo to be saved/added in the database.
	 */
	public long saveOrUpdate(BundleVO theBundle) {
		BundlesDao dao = new BundlesDao();
		return dao.saveOrUpdateBundle(theBundle);
	}

	/**
	 * Puts newer creation times first. When either time is null the pair counts as equal, which
	 * leaves their placement to the input order kept by the stable Collections.sort.
	 */
	private static Comparator<BundleVO> sortBundle = new Comparator<BundleVO>() {
		@Override
		public int compare(BundleVO lhs, BundleVO rhs) {
			int i = 0;

			Double createdAd1 = lhs.getCreatedAt();
			Double createdAd2 = rhs.getCreatedAt();

			if (createdAd1 != null && createdAd2 != null) {
				if (createdAd1 > createdAd2) {
					i = -1;
				} else if (createdAd1 < createdAd2) {
					i = 1;
				} else {
					i = 0;
				}
			}
			return i;
		}
	};

}
