package com.briredor.signup.contact;

import com.briredor.model.profile.Profile;

/**
 * A contact from a network (phone book, Facebook, Twitter). One with an account carries its
 * Profile and user id; the others can be invited.
 */
public class NetworkContact extends Contact {

    private final String id;
    private final boolean showButton;
    private Profile profile;
    private int userId;
    private boolean invited;
    private String facebookObject;
    private String facebookName;
    private String facebookUserName;
    private String twitterScreenName;

    /**
     * @param id the contact's id on its list, a number as text
     * @param showButton whether the row shows its follow / invite toggle
     */
    public NetworkContact(String id, String name, String photo, TYPE type, boolean showButton) {
        super(name, photo, type);
        this.id = id;
        this.showButton = showButton;
    }

    public String getId() {
        return id;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public String getFacebookObject() {
        return facebookObject;
    }

    public void setFacebookObject(String facebookObject) {
        this.facebookObject = facebookObject;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public void setFacebookUserName(String facebookUserName) {
        this.facebookUserName = facebookUserName;
    }

    public String getTwitterScreenName() {
        return twitterScreenName;
    }

    public void setTwitterScreenName(String twitterScreenName) {
        this.twitterScreenName = twitterScreenName;
    }
}
