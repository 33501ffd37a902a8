package com.brabera.util.dataStructures;

import java.util.Arrays;

/**
 * Hex byte array encoding and decoding. Byte arrays are treated as unsigned. Each byte is
 * represented by two hex characters in the encoded String
 */
public class HexBytes {

    /**
     * Encodes a byte array into its hex form
     * @param b The array to encode
     * @return An encoded hex String, two hex letters per byte in the array
     */
    public static String toHexString(byte[] b) {
        return toHexString(b, b.length);
    }

    private static final char[] toHex = "0123456789abcdef".toCharArray();

    /**
     * Encodes a byte array into its hex form
     * @param b The byte data to encode
     * @param size The number of bytes in the array to encode
     * @return An encoded hex String, two hex letters per byte in the array
     */
    public static String toHexString(byte[] b, int size) {
        char[] c = new char[size << 1];
        int pos = 0;
        for (int i=0; i<size; i++) {
            // Masking after the shift drops the sign extension of negative bytes, so (byte)0xa5
            // encodes as "a5".
            c[pos++] = toHex[(b[i] >> 4) & 0xf];
            c[pos++] = toHex[b[i] & 0xf];
        }
        return new String(c);
    }

    private static byte[] fromHex;

    /**
     * Built once on first use. -1 marks characters that are not hex digits, and both lower- and
     * upper-case letters map to 10 through 15.
     */
    synchronized private static byte[] getHexTable() {
        if (fromHex == null) {
            fromHex = new byte[256];
            Arrays.fill(fromHex, (byte)-1);

            byte pos = 0;
            for (char ch : toHex)
                fromHex[ch] = pos++;

            pos = 10;
            for (char ch : "ABCDEF".toCharArray())
                fromHex[ch] = pos++;
        }
        return fromHex;
    }

    /**
     * Decodes a String of encoded hex bytes into its byte array form. The input String should contain a
     * hex encoded set of bytes, 2 hex letters per byte.
     * @param in The input String to decode
     * @return The decoded byte array
     * @throws NumberFormatException If the input String contains invalid hex letters
     * @throws RuntimeException If the input String does not contain an even number of letters
     */
    public static byte[] parseHexString(String in) {
        // Odd length is rejected before decoding, since each byte needs exactly two characters.
        if ((in.length() & 1) != 0)
            throw new RuntimeException("Invalid hex string - odd length.");

        byte[] fromHex = getHexTable();
        char[] x = in.toCharArray();
        byte[] buf = new byte[x.length >>> 1];
        byte a, b;
        for (int i=0, pos=0; pos<buf.length; pos++) {
            a = x[i++] < 256 ? fromHex[x[i-1]] : -1;
            b = x[i++] < 256 ? fromHex[x[i-1]] : -1;
            if (a < 0 || b < 0)
                throw new NumberFormatException("Invalid hex characters: " + x[i-2] + x[i-1]);
            // High digit then low digit: "A5" decodes to 0xa5, stored as the signed byte -91.
            buf[pos] = (byte)((a << 4) | b);
        }
        return buf;
    }
}
