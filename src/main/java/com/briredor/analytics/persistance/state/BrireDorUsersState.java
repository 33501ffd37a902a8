/*
 * Holds the analytics user state that is stored as JSON: a beacon config, a list of users and the
 * current user.
 */
package com.briredor.analytics.persistance.state;

import com.google.gson.annotations.SerializedName;
import com.briredor.analytics.persistance.model.GsonObject;
import com.briredor.analytics.persistance.model.BrireDorUser;
import com.briredor.beacons.BeaconConfig;

import java.util.List;

public class BrireDorUsersState extends GsonObject {

  /**
   * The SerializedName keys fix the stored JSON names, so renaming a field keeps old saved data
   * readable.
   */
  @SerializedName("beaconConfig")
  private BeaconConfig beaconConfig;

  @SerializedName("brireDorUsers")
  private List<BrireDorUser> brireDorUsers;
  
  @SerializedName("currentBrireDorUser")
  private BrireDorUser currentBrireDorUser;

  public BeaconConfig getBeaconConfig() {
    return beaconConfig;
  }

  public void setBeaconConfig(BeaconConfig beaconConfig) {
    this.beaconConfig = beaconConfig;
  }

  /**
   * Returns the held list itself, not a copy, and null until set or loaded with this key.
   */
  public List<BrireDorUser> getBrireDorUsers() {
    return brireDorUsers;
  }

  public void setBrireDorUsers(List<BrireDorUser> brireDorUsers) {
    this.brireDorUsers = brireDorUsers;
  }

  public BrireDorUser getCurrentBrireDorUser() {
    return currentBrireDorUser;
  }

  public void setCurrentBrireDorUser(BrireDorUser currentBrireDorUser) {
    this.currentBrireDorUser = currentBrireDorUser;
  }
  
}
