/*
 * Adapts GS1Validator for the GS1-128 generator. validateText rejects any character at or above
 * 128 before the GS1 check. filter rethrows the validator's checked exception as a
 * RuntimeException.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.barcode.gs1.GS1Validator;

public class GS1Filter {
	final GS1Validator gs1;
	public GS1Filter(GS1Validator gs1) {
		this.gs1 = gs1;
	}

	public void validateText(String s) throws BarCodeException {
		for (char i: s.toCharArray()) {
			if ((i&0xFF80) != 0) {
				throw new BarCodeException("Invalid characters: "+i);
			}
		}
		gs1.splitAndValidate(s);
	}
	public String filter(String s) {
		try {
			return gs1.filter(s);
		} catch (BarCodeException e) {
			throw new RuntimeException("Validation failed",e);
		}
	}
	
}
