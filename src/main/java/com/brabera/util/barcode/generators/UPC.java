/*
 * Generates UPC-A patterns by walking the structure string. 'S' and 'E' give the same guard
 * pattern and 'M' gives the middle guard. Each 'L' or 'R' reads one digit value from the stream
 * and picks the matching pattern from its table.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.dataStructures.BitBuffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Barcode generator for UPC-A symbols.
 * 
 */
public class UPC extends BasicBarCodeGenerator {

    /**
     * The string holds a start guard, six L digits, a middle guard, six R digits and an end guard,
     * which makes twelve digit reads in all.
     */
    protected static final String encodingUPC = "SLLLLLLMRRRRRRE";
    private static final String[] symbologies = new String[] { "UPC", "UPC-A" };
    
	@Override
	public String[] getSymbologies() {
		return symbologies;
	}
	
	public String getEncodingStructure(InputStream digits) throws IOException {
		return encodingUPC;
	}
	
	public Pattern getPattern(char c, InputStream digits) throws IOException {
		Pattern r = null;
		switch (c) {
			case 'S': 
			case 'E':
    			r = patternSE; 
    			break;
			case 'L':
    			// The value read is used as an array index, so the stream must yield 0 to 9, not
    			// character codes.
    			r = patternL[digits.read()]; 
    			break;
			case 'M':
    			r = patternM; 
    			break;
			case 'R':
    			r = patternR[digits.read()]; 
    			break;
		}
		return r;
	}

    public BitBuffer generatePattern(BarCode code) throws BarCodeException {
        return generatePattern(code, 9, 7);
    }

    public int getMaxSize() { return 12; }
    public int getMinSize() { return 11; }

    static final int[] patterns_ = { 
    	13, 25, 19, 61, 35, 49, 47, 59, 55, 11, 
    };
    static final Pattern patternSE = new Pattern31(5, 3);
    static final Pattern patternM = new Pattern31(10, 5);
    static final Pattern[] patternL = fillPatterns(patterns_, 0);
    static final Pattern[] patternR = fillPatterns(patterns_, 127);
    
}
