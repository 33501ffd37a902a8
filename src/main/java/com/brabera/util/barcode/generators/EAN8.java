/*
 * EAN-8 variant with one fixed structure, so no digit is consumed to choose it. It accepts 7
 * digits, with the check digit appended, or 8.
 */
package com.brabera.util.barcode.generators;

import java.io.IOException;
import java.io.InputStream;

public class EAN8 extends EAN {
	static final String encodingsEAN8 = "SLLLLMRRRRE";
	private static String[] symbologies = {"EAN-8"};
	
	@Override
	public String getEncodingStructure(InputStream bytes) throws IOException {
		return encodingsEAN8;
	}

	@Override
	public String[] getSymbologies() {
		return symbologies;
	}

	@Override
	public int getMaxSize() {
		return 8;
	}

	@Override
	public int getMinSize() {
		return 7;
	}
	
}
