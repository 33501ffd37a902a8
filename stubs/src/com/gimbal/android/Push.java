/* Stand-in for Gimbal v2's Push (com.gimbal.android): a push that carries communications. */
package com.gimbal.android;

public class Push {
}
