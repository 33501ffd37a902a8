/*
 * Base for generators that turn a barcode's text into a row of bits. validate strips spaces and
 * checks the characters, the length and the check digit, and it may append that digit.
 * generatePattern adds a zero-bit quiet zone on each side. Between them it maps the text to a byte
 * stream and gets an encoding structure string from the subclass. It then appends one subclass
 * pattern for each structure character. Subclasses supply the sizes, the structure and the
 * per-character patterns, and they may override the byte mapping and any validation step.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.barcode.BarcodeGenerator;
import com.brabera.util.dataStructures.BitBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BasicBarCodeGenerator implements BarcodeGenerator {

	/**
	 * Converts the barcode's digit characters to their numeric values.
	 * @param barcode
	 * @return a stream with one byte per digit
	 */
	protected ByteArrayInputStream getByteCode(BarCode barcode) {
		byte[] res = barcode.digits.getBytes();
		for (int i = 0; i < res.length; i++) {
			// Subtracting '0' maps '0' to '9' onto 0 to 9. This relies on validateText having
			// already rejected non-digits.
			res[i] = (byte) (res[i] - '0');
		}
		return new ByteArrayInputStream(res);
	}
	
	public abstract int getMaxSize();
	public abstract int getMinSize();
	
	public abstract Pattern getPattern(char part,InputStream stream) throws IOException;

	/**
	 * Each value is XORed with what and wrapped as a 7-wide Pattern31. Passing 0 keeps the values
	 * unchanged.
	 */
	protected static Pattern[] fillPatterns(int[] patterns_A,int what) {
		int i=0;
		Pattern[] patterns = new Pattern[patterns_A.length];
		for (int pa:patterns_A) {
			pa = pa ^ what;
			patterns[i++] = new Pattern31(pa,7);
		}
		return patterns;
	}
	
	public abstract String getEncodingStructure(InputStream bytes)throws IOException; 
	
	protected BitBuffer generatePatternNoQZ(BarCode barcode,BitBuffer bits) throws BarCodeException {
		try {
			ByteArrayInputStream bytes = getByteCode(barcode);
			// The structure is chosen from the same stream that supplies the patterns, so a
			// subclass may consume leading bytes here, and those bytes are then never drawn.
			String ordering = getEncodingStructure(bytes);
			for (int x = 0; x < ordering.length(); x++) {
				char part = ordering.charAt(x);
				add1Pattern(bits, bytes, part);
				// '*' repeats while input remains
				if (part == '*' && (bytes.available()>0)) {
					// Stepping back keeps the loop on '*', so it emits one pattern per remaining
					// byte. For example, "S*S" with three bytes yields S, *, *, *, S. A '*' still
					// emits at least one pattern even when no bytes remain.
					x--;
				}
			}
			// Bytes left after the whole structure has been walked mean the text was longer than
			// the structure allows.
			if (bytes.available()>0 ) {
				throw new BarCodeException("Too many digits");
			}
		} catch (IndexOutOfBoundsException e) {
			throw new BarCodeException("Insuficient digits",e);
		} catch (IOException e) {
			throw new BarCodeException("Insuficient digits",e);
		}
		return bits;
	}
	/**
	 * @param bits 
	 * @param bytes 
	 * @param part
	 * @throws IOException
	 */
	protected void add1Pattern(BitBuffer bits, ByteArrayInputStream bytes, char part)throws IOException {
		getPattern(part,bytes).addTo(bits);
	}
	
	public BitBuffer generatePattern(BarCode barcode,
			int leftQuietZone, int rightQuietZone) throws BarCodeException {
		BitBuffer bits = new BitBuffer(4);
		bits.addBits(0, leftQuietZone);
		generatePatternNoQZ(barcode, bits);
		bits.addBits(0, rightQuietZone);
		return bits;
	}	
	
	/**
	 * @param code The barcode's digits
	 * @param start first index used
	 * @param stop index after the last one used
	 * @param tripled whether the first digit is weighted by 3
	 * @return the calculated check digit
	 */
	protected int calculateCheckDigit(String code,int start,int stop
							,boolean tripled	
			) {
		// Digits are weighted alternately 3 and 1, starting with 3 when tripled is true, and the
		// result is what lifts the sum to a multiple of ten. Example: "12" with tripled gives
		// 1*3+2=5, so the result is (10-5)%10=5. The outer %10 turns a sum of 20 into 0 rather
		// than 10.
		int cd = 0;
		
		for (int i = start; i < stop;i++) {
			int x = code.charAt(i)-'0';
			if (tripled) {
				x = x * 3;
			}
			tripled = tripled?false:true;
			cd = cd+x;
		}
		return (10 - (cd % 10)) % 10;
	}
	
	@Override
	public int calculateCheckDigit(BarCode barcode) {
		int pos = getMaxSize();
		// Every digit before the check position getMaxSize()-1 is used. Starting with weight 3
		// only for an even maximum means the digit just before the check digit always gets weight
		// 3, for both 13 and 8. The text must hold at least getMaxSize()-1 characters.
		return calculateCheckDigit(barcode.digits, 0, pos-1, (pos&1)==0);
		 
	}
	
	protected void validateText(BarCode barcode) throws BarCodeException {
		// Spaces are removed, and the cleaned text is written back, so validate changes the
		// caller's barcode.
		String s = barcode.digits.replace(" ", "");
		// Without the Unicode flag, \d matches only ASCII 0 to 9, so any other character is left
		// behind and counted.
		if (s.replaceAll("\\d","").length()>0) {
			throw new BarCodeException("Invalid characters");
		}
		barcode.digits = s;
	}
	
	protected void validateSize(BarCode barcode) throws BarCodeException {
		if (barcode.digits.length() > getMaxSize()) {
			throw new BarCodeException("BarCode is too long");
		}
		if (barcode.digits.length() < getMinSize() ) {
			throw new BarCodeException("BarCode is too short");
		}
	}
	
	protected void validateCheckDigit(BarCode barcode) throws BarCodeException {
		
		int cd = calculateCheckDigit(barcode);
		int pos = getMaxSize() - 1;
		// Text exactly one digit short gets the computed check digit appended. At full length, the
		// last digit is compared with the computed one instead.
		if (barcode.digits.length() == pos) {
			barcode.digits = barcode.digits+cd;
		} else {
			int x = barcode.digits.charAt(pos) - '0';
			if (cd != x) {
				throw new BarCodeException("Invalid check digit: "+x+" instead of "+cd);
			}
		}
		
	}
	
	@Override
	public void validate(BarCode barcode) throws BarCodeException {
		// The order matters: spaces must be gone before the length is counted, and the length must
		// be in range before the check position is read.
		validateText(barcode);
		validateSize(barcode);
		validateCheckDigit(barcode);
	}
	
}
