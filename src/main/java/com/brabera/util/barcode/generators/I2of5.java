/*
 * Builds Interleaved 2 of 5 bar patterns from the structure string "S*E". getPattern turns 'S' and
 * 'E' into the fixed start and stop patterns. Each '*' becomes one bar-and-space pattern that
 * reads two digit values from the stream, drawing the first as bars and the second as the spaces
 * between them. Because a '*' always takes digits in pairs, validateSize rejects odd digit counts.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.dataStructures.BitBuffer;

import java.io.IOException;
import java.io.InputStream;

public class I2of5 extends BasicBarCodeGenerator {

    private static final String narrowSpace = "0";
    private static final String narrowBar = "1";
    private static final String wideSpace = "00";
    private static final String wideBar = "11";
    private static final String[] symbologies = new String[] {
            "I2of5","I25", "Interleaved 2 of 5" };

    @Override
    public String[] getSymbologies() {
        return symbologies;
    }

    @Override
    public BitBuffer generatePattern(BarCode code) throws BarCodeException {
        return generatePattern(code, 10, 10);
    }

    public String getEncodingStructure(InputStream digits) throws IOException {
    	return "S*E";
    }
    
    public Pattern getPattern(char c, InputStream digits) throws IOException {
    	Pattern r = null;
    	switch (c) {
    			case 'S':
    				r = patternStart;
    				break;
    			case 'E':
    				r = patternStop;
    				break;
    			case '*':
    				r = getDigitsPatterns(digits);
    		}
    	return r;
    }
    
    // Interleaves two digits: the first one as bars, the second one as spaces
    private Pattern getDigitsPatterns(InputStream digits) throws IOException {
        // read() is used directly as an index, so the stream must yield the values 0 to 9, not
        // character codes; -1 at end of stream, or any value above 9, throws
        // ArrayIndexOutOfBoundsException.
        String pD = digitPatterns[digits.read()];
        String pE = digitPatterns[digits.read()];
        // Every digitPatterns entry has exactly two W, so a pair gives 7 bar and 7 space modules,
        // 14 in all; for example, digits 1 and 2 yield 11010010101100.
        StringBuffer sb = new StringBuffer(14);
        for (int i = 0; i < 5; i++) {
        	sb.append((pD.charAt(i) == 'n') ? narrowBar : wideBar);
        	sb.append((pE.charAt(i) == 'n') ? narrowSpace : wideSpace);
        }
        return new BigPattern(sb.toString());
    }
    
    static final Pattern patternStart = new Pattern31("1010");
    static final Pattern patternStop = new Pattern31("1101");
    static final String[] digitPatterns = new String[] { 
            "nnWWn", "WnnnW", "nWnnW", "WWnnn", "nnWnW",
            "WnWnn", "nWWnn", "nnnWW", "WnnWn", "nWnWn" 
    	};

    public int getMaxSize() {
        return 1024;
    }

    public int getMinSize() {
        return 1;
    }

    protected void validateSize(BarCode code) throws BarCodeException {
        super.validateSize(code);
        // Odd lengths fail here even when they are within the size range, so a single digit is
        // rejected.
        if (code.digits.length() % 2 == 1)
            throw new BarCodeException("BarCode size must be even"); 
    }

    protected void validateCheckDigit(final BarCode code) throws BarCodeException {
    }

    // All digits are data (no fixed size): the rightmost one is weighted 3
    public int calculateCheckDigit(BarCode code) {
        return calculateCheckDigit(code.digits, 0, code.digits.length(), (code.digits.length() & 1) == 1);
    }
}
