package com.briredor.api.webmodels;

import com.briredor.model.profile.Profile;

import java.util.HashMap;

/**
 * Named HashMap from String keys to Profile; subclassing keeps both type arguments visible to
 * reflection.
 */
public class FriendsMap extends HashMap<String, Profile>{

	public FriendsMap() {
		
	}

}
