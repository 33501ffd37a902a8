package com.briredor.api.webmodels;

import java.util.ArrayList;

/**
 * Named ArrayList of FacebookFriend; subclassing keeps the element type visible to reflection.
 */
public class FacebookFriendsCollection extends ArrayList<FacebookFriend> {

	public FacebookFriendsCollection() {
	}
}
