/*
 * Encodes Code 39. Each character maps through a 256-entry table to its index in the 43-character
 * set, and lower-case letters share the upper-case codes. The structure "S*S" emits the start/stop
 * pattern, then one pattern per character, then the start/stop pattern again. Patterns are written
 * as bar and space width strings that translate turns into bits. A check value is computed as the
 * code sum mod 43, but validation does not require it.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.dataStructures.BitBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Code39 extends BasicBarCodeGenerator {
	/**
	 * Character set for code39; a character's code is its index here
	 */
	final static private String charSet =
	    "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
	final static private char toLower = (char)32;
	
	final static private String[] symbologies = {
		"Code-39",
		"Code 39","Code39","USS Code 39","Code 3/9","Code 3 of 9","USD-3","Alpha39","Type 39"
		};
	final static private String encodingStructure = "S*S";
	/**
	 * @param bytes 
	 * @see com.brabera.util.barcode.generators.BasicBarCodeGenerator#getEncodingStructure(InputStream)
	 */
	@Override
	public String getEncodingStructure(InputStream bytes) throws IOException {
		return encodingStructure;
	}

	private final static int maxSize = 1024;
	
	@Override
	public int getMaxSize() {
		return maxSize;
	}

	@Override
	public int getMinSize() {
		return 1;
	}
	
	@Override
	protected ByteArrayInputStream getByteCode(BarCode barcode) {
		return new ByteArrayInputStream(getByteCode2(barcode));
	}
	protected byte[] getByteCode2(BarCode barcode) {
		char[] s = barcode.digits.toCharArray();
		byte[] ss = new byte[s.length];
		int i = 0 ;
		for (char c : s) {
			// Characters of 256 and above, or ones whose table entry is -1, must already have been
			// rejected by validateText.
			ss[i++] = lookup[c];
		}
		return ss;
	}
	/* The structure is:
	 * [start/stop]-[each character]-[start/stop]
	 * Every character is encoded by 9 BW
	 * A character is separated from the next by a white.
	*/
	
	private static Pattern translate(String str) {
		StringBuffer sb = new StringBuffer(13);
		for(char c:str.toCharArray()) {
			// 'W' and 'B' fall through to add one more bit, so wide elements are three bits and
			// narrow ones one bit. For example, "bWb" becomes "10001". Any other letter is
			// ignored.
			switch (c) {
				case 'W':
					sb.append("00");
				case 'w':
					sb.append('0');
					break;
				case 'B':
					sb.append("11");
				case 'b':
					sb.append('1');
					break;
				default:
					break;
			}
		}
		return new Pattern31(sb.toString());
	}
	// B = black wide, b = black narrow, w = white narrow, W = white wide
	final static Pattern patternS = translate("bWbwBwBwbw");
	final static private String[] patternsStr = {
		"bwbWBwBwb",  "BwbWbwbwB",  
		"bwBWbwbwB",  "BwBWbwbwb",  
		"bwbWBwbwB",  "BwbWBwbwb",  
		"bwBWBwbwb",  "bwbWbwBwB",  
		"BwbWbwBwb",  "bwBWbwBwb",  
		"BwbwbWbwB",  "bwBwbWbwB",  
		"BwBwbWbwb",  "bwbwBWbwB",  
		"BwbwBWbwb",  "bwBwBWbwb",  
		"bwbwbWBwB",  "BwbwbWBwb",  
		"bwBwbWBwb",  "bwbwBWBwb",  
		"BwbwbwbWB",  "bwBwbwbWB",  
		"BwBwbwbWb",  "bwbwBwbWB",  
		"BwbwBwbWb",  "bwBwBwbWb",  
		"bwbwbwBWB",  "BwbwbwBWb",  
		"bwBwbwBWb",  "bwbwBwBWb",  
		"BWbwbwbwB",  "bWBwbwbwB",  
		"BWBwbwbwb",  "bWbwBwbwB",  
		"BWbwBwbwb",  "bWBwBwbwb",  
		"bWbwbwBwB",  "BWbwbwBwb",  
		"bWBwbwBwb",  "bWbWbWbwb",  
		"bWbWbwbWb",  "bWbwbWbWb",
		"bwbWbWbWb",
	};
	/**
	 * Indexed by code, so patterns[i] encodes charSet.charAt(i). Each gets a trailing narrow space
	 * to separate it from the next character.
	 */
	final static Pattern[] patterns = new Pattern[patternsStr.length];
	static {
		int i = 0;
		for (String s:patternsStr) {
			patterns[i++] = translate(s+'w');
		}
	}
	static private final byte[] lookup= new byte[256];static {
		// -1 marks every character outside the set, and validateText and calculateCheckDigit both
		// test for it.
		Arrays.fill(lookup, (byte) -1);
		int i = 0;
		char[] cs = charSet.toCharArray();
		for (char c: cs) {
			lookup[c] = (byte)(i++);
		}
		// lower-case letters map to the same codes as upper-case ones
		for (i = 10; i < 10+26;i ++) {
			// Adding 32 turns 'A' to 'Z' (codes 10 to 35) into 'a' to 'z'.
			char c = (char) (cs[i]+32);
			lookup[c] = (byte)i ; 
		}
	}
	@Override
	public Pattern getPattern(char part,InputStream bytes) throws IOException {
		switch (part) {
		case 'S': return patternS;
		// At the end of the stream read() gives -1, and the index error becomes the base class's
		// too-few-digits error.
		case '*':return patterns[bytes.read()];
		}
		return null;
	}
	
	public int calculateCheckDigit(BarCode barcode) {
		int total = 0;
		for (char c: barcode.digits.toCharArray()) {
			// -1 signals an unsupported character. Otherwise the result is a code from 0 to 42,
			// for example "AB" gives (10+11)%43=21.
			if (c >= lookup.length) return -1;
			int x = lookup[c];
			if (x < 0) return -1;
			total += x;
		}
		return total % 43;		
	}
	
	@Override
	public BitBuffer generatePattern(BarCode barcode) throws BarCodeException {
		return generatePattern(barcode, leftQuietZone, rightQuietZone);
	}
	/**
	 * Quiet zone widths, in zero bits, used by the one-argument generatePattern.
	 */
	private final static int leftQuietZone = 11;
	private final static int rightQuietZone = 10;
	@Override
	public String[] getSymbologies() {
		return symbologies;
	}
	@Override
	protected void validateCheckDigit(BarCode barcode) throws BarCodeException {
		// considered optional for this application
	}
	@Override
	protected void validateText(BarCode barcode) throws BarCodeException {
		// Spaces are valid Code 39 characters and are kept, unlike in the base validateText.
		for (char c: barcode.digits.toCharArray()) {
			if (c >= lookup.length || lookup[c]<0) {
				throw new BarCodeException("Invalid characters: "+c);
			}
		}
	}

}
