/*
 * Keeps a bar pattern as the low len bits of val and writes it with one BitBuffer.addBits call.
 * The String constructor parses binary text, so "1010" gives val 10 and len 4.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.dataStructures.BitBuffer;

/**
 * Represent a pattern as a bit sequence.
 */
public class Pattern31 implements Pattern {
	protected final int val;
	protected final int len;
	
	public Pattern31(String s) {
		this(Integer.parseInt(s, 2), s.length());
	}
	
	public Pattern31(int v, int l) {
		val = v;
		len = l;
	}
	
	public String toString() {
		// The loop restores the leading zeros that toBinaryString drops, so (5, 5) prints 00101.
		String r = Integer.toBinaryString(val);
		while (r.length() < len) r = '0' + r; 
		return r;		
	}
	
	public void addTo(BitBuffer buffer) {
		buffer.addBits(val, len);
	}

	public static Pattern[] initPatternsFromStr(String[] patterns) {
		Pattern[] r = new Pattern[patterns.length];
		int i = 0;
		for (String pStr : patterns) {
			r[i++] = new Pattern31(pStr);
		}
		return r;
	}
}
