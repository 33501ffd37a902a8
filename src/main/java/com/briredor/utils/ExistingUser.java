package com.briredor.utils;

import com.briredor.model.database.ProfileDao;
import com.briredor.model.profile.Profile;

import java.util.List;

/**
 * Supplies methods pertaining to the current user
 *  
 */
public class ExistingUser {

    /**
     * @return user id for an existing briredor user
     */

    public static Long getLoggedInUsersUserId() {

        // The first stored profile is treated as the logged-in user. Returns null when no profile
        // exists.
        ProfileDao dao = new ProfileDao();
        List<Profile> listProfiles = dao.getAllSafe();

        Long id = null;

        if (listProfiles.size() > 0) {
            Profile profile = listProfiles.get(0);
            id = profile.getId();

        }

        return id;
    }
}
