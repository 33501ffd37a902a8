/*
 * Encodes Codabar. Each character becomes its index in the Codabar character set, and that index
 * selects its bar pattern. Text without a valid start/stop pair is wrapped in A and B first. The
 * structure "S*" draws the first character and then repeats for the rest, with a separator pattern
 * before every character but the first. No check digit is computed, and validation looks only at
 * the characters between the start and stop.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.dataStructures.BitBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CodaBar extends BasicBarCodeGenerator {

	// 0-9 -$.:/+ A B C D; start/stop characters begin at index 16
	final static private String codabarCharset = "0123456789-$.:/+ABCD";
	final static private String encodingStructure = "S*";
	@Override
	public String getEncodingStructure(InputStream bytes) throws IOException {
		return encodingStructure;
	}
	
	@Override
	protected ByteArrayInputStream getByteCode(BarCode barcode) {
		String s = barcode.digits;
		if (!hasValidStartStop(s)) {
			// Default start A and stop B are added only when the text lacks a valid pair of its
			// own.
			s = "A"+s+"B";
		}
		byte[] res = s.getBytes();
		for (int i = 0; i < res.length; i++) {
			// Each character becomes its index in codabarCharset, upper-cased, which is also its
			// index in patterns; alternate start/stop letters T N * E take the index of A B C D.
			int x = codabarCharset.indexOf(Character.toUpperCase((char) res[i]));
			// An alternate start/stop letter takes the code of its standard counterpart. For
			// example, 'N' is at 1 in "TN*E", giving 17, which is B's pattern.
			if (x < 0) x = posA + "TN*E".indexOf(Character.toUpperCase((char) res[i]));
			res[i] = (byte) (x);
		}
		return new ByteArrayInputStream(res);
	}
	
	
	@Override
	public int getMaxSize() {
		return 1024;
	}
	@Override
	public int getMinSize() {
		return 1;
	}

	
	
	private final static int leftQuietZone = 10;
	private final static int rightQuietZone = 10;
	final static private String[] symbologies = {"Codabar", "Ames Code", "NW-7","Monarch","Code 2 of 7"};

	final static private Pattern interCharSpace = new Pattern31(0,1);
	private final static String[] patternsStr = new String[]{
		"101010011", "101011001", "101001011", "110010101",
		"101101001", "110101001", "100101011", "100101101",
		"100110101", "110100101", "101001101", "101100101",
		"1101101101", "1101011011", "1101101011", "1011011011",
		"1011001001", "1001001011", "1010010011", "1010011001",
		};
	/**
	 * Pattern positions match codabarCharset positions: 0 to 15 are data characters, and 16 to 19
	 * are A to D.
	 */
	private final static  Pattern[] patterns = Pattern31.initPatternsFromStr(patternsStr);
	private final static int posA = 16;
	@Override
	public Pattern getPattern(char part,InputStream bytes) throws IOException {
		return patterns[bytes.read()];
	}

	static private final String strValidStarts = "ABCDabcd";
	static private final String strValidEnds = strValidStarts;
	static private final String strAltValidStarts = "Ee*NnTt";
	static private final String strAltValidEnds = strAltValidStarts;
	
	@Override
	protected void add1Pattern(BitBuffer bits, ByteArrayInputStream bytes,char part) throws IOException {
		// Only the first structure character is 'S', so the separator falls between characters and
		// never before the start character.
		if (part!='S') interCharSpace.addTo(bits);
		super.add1Pattern(bits, bytes, part);
	}

	@Override
	public int calculateCheckDigit(BarCode barcode) {
		return 0;
	}

	@Override
	public BitBuffer generatePattern(BarCode barcode) throws BarCodeException {
		return generatePattern(barcode, leftQuietZone, rightQuietZone);
	}

	@Override
	public String[] getSymbologies() {
		return symbologies;
	}

	@Override
	public void validate(BarCode barcode) throws BarCodeException {
		// Only the characters are checked. No size limit is applied, and the digits are not
		// modified.
		validateText(barcode);
	}

	
	/**
	 * validates the text but make sure we don't include the correct start-stop characters 
	 */
	protected void validateText(BarCode barcode) throws BarCodeException {
		String s = barcode.digits;
		boolean valid = hasValidStartStop(s);
		if (valid) {
			// The valid start and stop characters are removed, so only the body is checked.
			s = s.substring(1, s.length()-1);
		}
		
		int pos = 0;
		for (char ch : s.toCharArray()) {
			ch = Character.toUpperCase(ch);
			int i = codabarCharset.indexOf(ch);
			// Indexes from posA up are start/stop letters, so A to D are rejected inside the body.
			// Without a valid pair, a bad first or last character is reported as a start/stop
			// problem. For example, "A123" fails on 'A' with "Invalid Start/Stop pair".
			if (i < 0 || i >= posA) {
				throw new BarCodeException("Invalid "+
							(((!valid) && (pos == 0 || pos == s.length()-1) )?
									"Start/Stop pair":
									"characters: "+ch));
			}
			pos++;
		}
	}
	private static boolean hasValidStartStop(String s) { 
		boolean valid=false;
		// At least two characters are needed. Both ends must come from the same family, either A
		// to D in either case or the alternate letters, so "A12T" is not a valid pair.
		if (s.length()>=2) {
			char first = s.charAt(0);
			char last = s.charAt(s.length()-1);
			if ((strValidStarts.indexOf(first) != -1 &&
				strValidEnds.indexOf(last) != -1) ||
			((strAltValidStarts.indexOf(first) != -1 && 
				strAltValidEnds.indexOf(last) !=-1))) {
				valid = true;
			}
		}
		return valid;
	}

}
