package com.briredor.api.webmodels;

import com.briredor.model.profile.Profile;

import java.util.ArrayList;

/**
 * Named ArrayList of Profile; subclassing keeps the element type visible to reflection.
 */
public class ProfilesCollection extends ArrayList<Profile>{
    public ProfilesCollection() {

    }
}
