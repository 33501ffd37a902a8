package com.brabera.util.brabera;

import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.barcode.BarcodeGenerator;
import com.brabera.util.barcode.BarcodeGeneratorFactory;
import com.brabera.util.dataStructures.BitBuffer;

import java.util.List;

/**
 * Joins barcode patterns, pads them to a minimum byte size with optional alignment, and inverts
 * the result.
 */
public class BraberaGenerator {

    private static final boolean debug = false;
    int alignment;
    /**
     * -1 in either quiet zone makes the generator use its own default zones.
     */
    int qzLeft = -1;
    int qzRight = -1;
    int minSize;
    int midQZ;
    int endQZ;


    public BraberaGenerator() {

    }

    public BraberaGenerator(int minSize) {
        this.minSize = minSize;
    }

    public BraberaGenerator(int minSize, int midQZ, int endQZ) {
        this.minSize = minSize;
        this.midQZ = midQZ;
        this.endQZ = endQZ;
    }


    public void setQuietZonesDefault() {
        qzLeft = qzRight = -1;
    }

    public void setQuietZones(int qzLeft, int qzRight) {
        this.qzLeft = qzLeft;
        this.qzRight = qzRight;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    BitBuffer generatePatternOnly(BarCode bc) throws BarCodeException {
        BarcodeGenerator genarator = BarcodeGeneratorFactory.getDefault().getGenaratorNotNull(bc);
        genarator.validate(bc);

        // Custom quiet zones apply only when both are non-negative.
        return  ( qzLeft >= 0 && qzRight >= 0 ) ?
                genarator.generatePattern(bc, qzLeft, qzRight) :
                genarator.generatePattern(bc);
    }

    public BitBuffer generate(BarCode bc) throws BarCodeException {
        return padCenterInvert(generatePatternOnly(bc));
    }

    public BitBuffer generate(List<BarCode> vbc) throws BarCodeException {
        return padCenterInvert(generatePatternOnly(vbc));
    }

    /**
     * midQZ zero bits go only between barcodes, never before the first one. An empty list yields
     * only the end quiet zone.
     */
    public BitBuffer generatePatternOnly(List<BarCode> vbc) throws BarCodeException {
        final BitBuffer bits = new BitBuffer(vbc.size()*4);
        // half of the end quiet zone in front (rounded up), the rest at the end
        bits.add0s((endQZ +1)>>>1);
        boolean notFirst = false;
        for (BarCode bc : vbc) {
            if (midQZ > 0 && notFirst) {
                bits.add0s(midQZ);
            }
            bits.add(generatePatternOnly(bc));
            notFirst = true;
        }

        // This is the rounded-down half, so endQZ 5 puts 3 bits in front and 2 here.
        bits.add0s(endQZ>>>1);
        return bits;
    }

    /**
     * Pads the pattern to at least minSize bytes (or up to a whole byte if it is
     * already longer), splitting the padding between left and right; the left
     * padding is rounded to the alignment. The pattern and the left padding are inverted.
     */

    public BitBuffer padCenterInvert(BitBuffer bb) {

        // These are the bits missing to reach minSize bytes. For example, minSize 4 with a 21-bit
        // pattern gives 11, split 5 left and 6 right.
        int bc = minSize*8 - bb.getBitSize();
        if (bc < 0)
            bc = (8 - (bb.getBitSize() & 7)) & 7;
        int x0 = bc >>> 1;

        if (alignment > 1)
            x0 = (x0 + (alignment/2) - 1 + (bc & 1)) / alignment * alignment;

        return padInvert(bb, x0, bc - x0);
    }



    static BitBuffer padInvert(BitBuffer bb, int padLeft, int padRigth) {
        // The shift binds after the additions, so the padding adds ceil((padLeft+padRigth)/32)
        // ints.
        final BitBuffer res = new BitBuffer(bb.getIntSize() + (32 + padLeft + padRigth - 1 >>> 5));
        res.add0s(padLeft);
        res.add(bb);
        // The pattern and left padding are inverted before the right padding is added as 1s, so
        // both paddings end up as 1s.
        res.invert();
        res.add1s(padRigth);
        return res;
    }

    /**
     *
     * @param midQZ - number of quiet zone (0) bits between the barcodes of a sequence
     * @param endQZ - number of quiet zone bits split between the front & end of a sequence
     */
    public void setExtraQuietZone(int midQZ, int endQZ) {
        this.midQZ = midQZ;
        this.endQZ = endQZ;
    }

    /**
     *
     * @return number of quiet zone (0) bits between the barcodes of a sequence
     */
    public int getMidQZ() {
        return midQZ;
    }

    /**
     *
     * @return number of quiet zone bits split between the front & end of a sequence
     */
    public int getEndQZ() {
        return endQZ;
    }

}
