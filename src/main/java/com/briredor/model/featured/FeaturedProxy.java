/*
 * Proxy registered under NAME that holds the current featured data and a temporary list of
 * FeaturedFollowingVO records, guarding only the list reference with a read-write lock.
 */
package com.briredor.model.featured;

import com.ls.model.Proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FeaturedProxy extends Proxy {

	public static final String NAME = "featured.proxy";
	
	private FeaturedVO featured;
	private List<FeaturedFollowingVO> tempList;
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock r = rwl.readLock(), w = rwl.writeLock();
	
	public FeaturedProxy(){
		super(NAME);
	}

	public FeaturedVO getFeatured() {
		return featured;
	}

	public void setFeatured(FeaturedVO featured) {
		this.featured = featured;
	}

	public List<FeaturedFollowingVO> getTempList() {
		// When unset, each call returns a fresh empty list that is not stored, so adding to it
		// never reaches tempList.
		if(tempList == null){
			return new ArrayList<FeaturedFollowingVO>();
		}else{
			r.lock();
			try{
				return tempList;
			}finally{
				r.unlock();
			}	
		}
		
	}

	public void setTempList(List<FeaturedFollowingVO> tempList) {
		w.lock();
		try{
			this.tempList = tempList;
		}finally{
			w.unlock();
		}
	}


}
