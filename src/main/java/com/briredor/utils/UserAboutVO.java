package com.briredor.utils;

import android.graphics.Bitmap;

/**
 * What the sign-up screen learns about a user from Facebook or Google: id, name, e-mail, gender
 * and the avatar bitmap.
 */
public class UserAboutVO {

    private long id;
    private String email;
    private String firstName;
    private String lastName;
    private String gender;
    private Bitmap userLogo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Bitmap getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(Bitmap userLogo) {
        this.userLogo = userLogo;
    }
}
