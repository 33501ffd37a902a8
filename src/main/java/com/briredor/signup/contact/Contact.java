package com.briredor.signup.contact;

/**
 * A person on one of the find-friends lists: name, photo and what the row's button does for them.
 */
public abstract class Contact {

    /**
     * FOLLOW and FOLLOWING are for people who already have an account, INVITE and INVITED for
     * those who have not.
     */
    public enum TYPE {
        INVITE,
        INVITED,
        FOLLOW,
        FOLLOWING
    }

    private String name;
    private String photo;
    private TYPE type;

    protected Contact(String name, String photo, TYPE type) {
        this.name = name;
        this.photo = photo;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * The URL of the person's network avatar, or null.
     */
    public String getPhoto() {
        return photo;
    }

    public void setmPhoto(String photo) {
        this.photo = photo;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }
}
