/*
 * Navigation payload that carries a list of user profiles, set as a Navigation entry's value.
 */
package com.briredor.profile.navigation;

import com.briredor.model.profile.Profile;

import java.util.List;

public class NavigationUsers implements IBaseNavigation {
    private List<Profile> listUsers;

    public List<Profile> getListUsers() {
        return listUsers;
    }

    public void setListUsers(List<Profile> listUsers) {
        this.listUsers = listUsers;
    }
}
