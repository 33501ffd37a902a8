/*
 * Data holder for one friend entry, read by Gson: every field except name and following carries
 * @SerializedName with the matching KEY_ constant, so the constant and the wire name are one
 * string. The SETTER_ constants each name, as a string, a setter declared in this class for the
 * same key.
 */
package com.briredor.api.webmodels;

import com.google.gson.annotations.SerializedName;

public class FacebookFriend {

	// JSON keys
	public final static String KEY_name = "name";
	public final static String KEY_following = "is_following";
	public final static String KEY_facebook_object = "facebook_object";
	public final static String KEY_username = "facebook_username";
	public final static String KEY_id = "id";
	public final static String KEY_is_invited = "is_invited";
	public final static String KEY_avatar_image_url = "avatar_image_url";
	public final static String KEY_facebook_name = "facebook_name";
	
	// setters
	public final static String SETTER_name = "setName";
	public final static String SETTER_following = "setFollowing";
	public final static String SETTER_facebook_object = "setFacebookObject";
	public final static String SETTER_username = "setUsername";
	public final static String SETTER_id = "setUserId";
	public final static String SETTER_is_invited = "setInvited";
	public final static String SETTER_avatar_image_url = "setAvatarImageUrl";
	public final static String SETTER_facebook_name = "setFacebookName";

	/**
	 * Gson reads and writes the fields themselves, so accessor names such as isInvited or
	 * setInvited play no part in this mapping.
	 */
	@SerializedName(KEY_facebook_name)
	private String facebookName;
	@SerializedName(KEY_avatar_image_url)
	private String avatarImageUrl;
	@SerializedName(KEY_is_invited)
	private boolean isInvited;
	/**
	 * No annotation, so Gson matches this field and following by their own names.
	 */
	private String name;
	private boolean following;
	@SerializedName(KEY_facebook_object)
	private String facebookObject;
	@SerializedName(KEY_username)
	private String username;
	/**
	 * The JSON key id lands in userId; when it is absent Gson leaves the int at 0.
	 */
	@SerializedName(KEY_id)
	private int userId;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean getFollowing() {
		return following;
	}
	public void setFollowing(boolean following) {
		this.following = following;
	}
	public String getFacebookObject() {
		return facebookObject;
	}
	public void setFacebookObject(String object) {
		this.facebookObject = object;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	@Override
	public String toString() {
		// Leaves out avatarImageUrl, facebookName and isInvited, and labels facebookObject as
		// object.
		return "FacebookFriend [name=" + name + ", following=" + following
				+ ", object=" + facebookObject + ", username=" + username
				+ ", userId=" + userId + "]";
	}
	public String getAvatarImageUrl() {
		return avatarImageUrl;
	}
	public void setAvatarImageUrl(String avatarImageUrl) {
		this.avatarImageUrl = avatarImageUrl;
	}
	public String getFacebookName() {
		return facebookName;
	}
	public void setFacebookName(String facebookName) {
		this.facebookName = facebookName;
	}
	public boolean isInvited() {
		return isInvited;
	}
	public void setInvited(boolean isInvited) {
		this.isInvited = isInvited;
	}
}
