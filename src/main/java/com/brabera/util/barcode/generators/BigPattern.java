/*
 * Pattern built from a string of '0' and '1' characters, appending one bit per character in order.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.dataStructures.BitBuffer;

public class BigPattern implements Pattern {
	protected final String s;
	public BigPattern(String s) {
		this.s = s;
	}
	
	public String toString() {
		return s;
	}

	@Override
	public void addTo(BitBuffer bits) {
		for (char c : s.toCharArray()) {
			bits.addBits(c-'0',1);
		}
	}

}
