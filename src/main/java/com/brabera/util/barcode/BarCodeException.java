/*
 * Checked exception for barcode validation and pattern generation failures, optionally carrying
 * the underlying cause.
 */
package com.brabera.util.barcode;

public class BarCodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public BarCodeException(String string,Throwable e) {
		super(string,e);
	}
	
	public BarCodeException(String string) {
		super(string);
	}
	
}
