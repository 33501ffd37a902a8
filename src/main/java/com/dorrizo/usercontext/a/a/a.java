package com.dorrizo.usercontext.a.a;

import com.gimbal.d.c;
import com.gimbal.d.d;
import com.qsl.faar.protocol.OrganizationPlace;
import com.qsl.faar.protocol.Place;
import com.qsl.faar.service.d.e;

public class a extends e<Object> {

	private static c a = d.a(a.class.getName());

	/**
	 * Returns true unless an organization place is passed while this object holds at least one
	 * element, in which case it throws.
	 */
	public final boolean a(Place p) {
		if (p instanceof OrganizationPlace) {
			// An organization place cannot be handled once any element is registered.
			for (Object o : this) {
				throw new RuntimeException("Use a mapper to map InternalPlace to Place");
			}
		}
		return true;
	}

}
