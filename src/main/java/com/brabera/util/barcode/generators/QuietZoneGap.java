/*
 * Produces a blank gap: the barcode text, read as a decimal count, plus the left and right
 * quiet-zone widths gives the number of zero bits emitted. validate accepts only text that parses
 * as a non-negative int, and calculateCheckDigit always returns 0.
 */
package com.brabera.util.barcode.generators;

import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.barcode.BarcodeGenerator;
import com.brabera.util.dataStructures.BitBuffer;

public class QuietZoneGap implements BarcodeGenerator {
    private static final String[] symbologies = new String[] { "QZ Gap", "QZ" };

    public int calculateCheckDigit(BarCode code) {
        return 0;
    }

    public BitBuffer generatePattern(BarCode code) throws BarCodeException {
        return generatePattern(code, 0, 0);
    }

    public BitBuffer generatePattern(BarCode code, int qzLeft, int qzRight) throws BarCodeException {
        // This path does not call validate, so non-numeric text throws NumberFormatException here.
        final int l = Integer.parseInt(code.digits) + qzLeft + qzRight;
        if (l <= 0)
            return new BitBuffer(0);
        else {
            // (l + 31) >>> 5 is l divided by 32, rounded up: l = 40 gives 2, and l = 32 gives 1.
            BitBuffer result = new BitBuffer((l + 31) >>> 5);
            result.addBits(0, l);
            return result;
        }
    }
    
    @Override
    public String[] getSymbologies() {
        return symbologies;
    }

    public void validate(BarCode code) throws BarCodeException {
        try
        {
            int quiet = Integer.parseInt(code.digits);
            if (quiet < 0) throw new BarCodeException("Gap cannot be negative");
        }
        catch (BarCodeException bce) {
            // The exception is rethrown as is, so the negative-gap message is not replaced by the
            // generic one below.
            throw bce;
        }
        catch (Exception e) {
            throw new BarCodeException("Not a valid number");
        }
    }
}
