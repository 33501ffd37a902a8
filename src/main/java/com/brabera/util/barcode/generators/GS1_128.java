/*
 * Code 128 generator for GS1 data. Validation runs the Code 128 text check and then the GS1 check.
 * Encoding first passes the digits through the GS1 filter.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;

import java.io.ByteArrayInputStream;

public class GS1_128 extends Code128 {

	private static final String[] symbologies = {"GS1-128","UCC/EAN-128","EAN-128","UCC-128"};
	
	final GS1Filter gs1Filter;
	public GS1_128(GS1Filter gs1Filter2) {
		gs1Filter = gs1Filter2;
	}
	
	@Override
	public String[] getSymbologies() {
		return symbologies;
	}

  @Override
  protected ByteArrayInputStream getByteCode(BarCode barcode) {
    // The filtered text goes into a new BarCode, so the caller's barcode.digits is not reassigned.
    // A filter failure surfaces as a RuntimeException, not a BarCodeException.
    return super.getByteCode(new BarCode(barcode.symbology,gs1Filter.filter(barcode.digits)));
  }
  
  @Override
  protected void validateText(BarCode barcode) throws BarCodeException {
    super.validateText(barcode);
    gs1Filter.validateText(barcode.digits);
  }
	
}
