/* Stand-in for Gimbal v2's Visit (com.gimbal.android): a stay at a place. */
package com.gimbal.android;

public class Visit {
}
