package com.brabera.util.barcode.generators;

/**
 * This is an internal enumeration for use in specifying non-character sequences within
 * the generators...
 * 
 */
public enum SpecialChars {
	DEL(127),
	FNC1,
	FNC2,
	FNC3,
	FNC4,
	Shift_A,
	Shift_B,
	Code_A,
	Code_B,
	Code_C,
	Dummy;
	
	public final char val;
	SpecialChars(int v) {val = (char)v;}
	SpecialChars() {
		// ordinal() + 256 lies above the 8-bit range, so these never equal a Latin-1 character.
		// FNC1 is 257.
		val = (char)(ordinal() + 256);
	}
	public String toString() {
		return "" + val;
	}
}
