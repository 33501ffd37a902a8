package com.brabera.util.barcode.generators;

import com.brabera.util.dataStructures.BitBuffer;

/**
 * A fixed run of bars and spaces that can be appended to a BitBuffer.
 */
public interface Pattern {
	/**
	 * Add the pattern to the BitBuffer at the current position
	 */
	public void addTo(BitBuffer buffer);
}
