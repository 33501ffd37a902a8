/* Stand-in for the Gimbal SDK's protocol type com.qsl.faar.protocol.OrganizationPlace: a place
 * owned by an organization. */
package com.qsl.faar.protocol;

public class OrganizationPlace extends Place {
}
