/* Stand-in for Gimbal v2's BeaconSighting (com.gimbal.android): one sighting of a beacon. */
package com.gimbal.android;

public class BeaconSighting {
}
