/* Stand-in for the Gimbal SDK's protocol type com.qsl.faar.protocol.Place: a place. */
package com.qsl.faar.protocol;

public class Place {
}
