package com.brabera.util.barcode;

import com.brabera.util.dataStructures.BitBuffer;

/**
 * One implementation per symbology family. validate may rewrite the digits, so it belongs before
 * generatePattern.
 */
public interface BarcodeGenerator {

	/**
	 * Same as the three-argument form, using the generator's own default quiet zone lengths.
	 */
	public BitBuffer generatePattern(BarCode barcode) throws BarCodeException;
	/**
	 * Generate a barcode's pattern
	 * @param barcode The barcode information
	 * @param leftQuietZone : length of the left quiet zone
	 * @param rightQuietZone : length of the right quiet zone
	 * @return a buffer of bits with the pattern
	 * @throws BarCodeException
	 */
	public BitBuffer generatePattern(BarCode barcode,
			int leftQuietZone, int rightQuietZone) throws BarCodeException; 
	

	/**
	 * Calculates the check digit for the given bar-code digits. May return
	 * unacceptable results if some digits are missing.
	 * @param barcode The barcode whose digits are used
	 * @return the calculated check digit
	 */
	public int calculateCheckDigit(BarCode barcode);
	
	
	/**
	 * Validates the barcode
	 * @param barcode the barcode to check
	 * @throws BarCodeException if the digits are not valid
	 */
	public void validate(BarCode barcode) throws BarCodeException;
	
	/**
	 * @return the short names for which this class can generate barcodes 
	 */
	String[] getSymbologies();
	
}
