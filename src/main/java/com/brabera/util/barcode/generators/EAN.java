/*
 * Encodes EAN-13 by extending UPC. The first digit is not drawn as a pattern. Instead it selects
 * one of ten structures, which mark each left-hand digit as L (taken from the parent) or G
 * (defined here). Validation pads an 11-digit code with a leading zero, then appends or compares
 * the check digit.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;

import java.io.IOException;
import java.io.InputStream;

public class EAN extends UPC {
	private static String[] symbologies = {"EAN","EAN-13","JAN"};
	
	static final String[] encodingsEAN = {
		"SLLLLLLMRRRRRRE",
		"SLLGLGGMRRRRRRE",
		"SLLGGLGMRRRRRRE",
		"SLLGGGLMRRRRRRE",
		"SLGLLGGMRRRRRRE",
		"SLGGLLGMRRRRRRE",
		"SLGGGLLMRRRRRRE",
		"SLGLGLGMRRRRRRE",
		"SLGLGGLMRRRRRRE",
		"SLGGLGLMRRRRRRE",
	};
	static final int[] patterns_G ={
		0x27,
		0x33,
		0x1B,
	0x21,
		0x1D,
		0x39,
		0x05,
		0x11,
		0x09,
	0x17,
			
	};

	static final Pattern[] patternG = fillPatterns(patterns_G,0);
	
	@Override
	public String getEncodingStructure(InputStream bytes) throws IOException {
		// Reading consumes the first digit. For example, 1 selects "SLLGLGGMRRRRRRE", and the
		// remaining twelve digits fill the structure.
		return encodingsEAN[bytes.read()];
	}

	@Override
	public Pattern getPattern(char part,InputStream bytes) throws IOException {
		if (part == 'G') {
			return patternG[bytes.read()];
		}
		return super.getPattern(part, bytes);
	}

	@Override
	public String[] getSymbologies() {
		return symbologies;
	}

	@Override
	public void validate(BarCode barcode) throws BarCodeException {
		validateText(barcode);
		validateSize(barcode);
		// Eleven digits become twelve, so validateCheckDigit then appends the thirteenth.
		if (barcode.digits.length() == 11) {
			barcode.digits = '0'+barcode.digits;
		}
		validateCheckDigit(barcode);
	}

	@Override
	public int getMaxSize() {
		return 13;
	}	

}
