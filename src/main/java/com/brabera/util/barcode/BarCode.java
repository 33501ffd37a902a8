package com.brabera.util.barcode;

/**
 * A barcode to generate: the symbology name the factory looks up and the data to encode.
 * validate may rewrite digits (spaces dropped, check digit appended).
 */
public class BarCode {
	public String symbology;
	public String digits;

	public BarCode(String symbology, String digits) {
		this.symbology = symbology;
		this.digits = digits;
	}
}
