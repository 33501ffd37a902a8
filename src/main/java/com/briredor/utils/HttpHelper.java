package com.briredor.utils;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Helper for reading and writing from Http connections
 *
 */
public class HttpHelper {

    private static final String TAG = HttpHelper.class.getSimpleName();

    /**
     * Matched against the response header name. The value must be exactly "gzip".
     */
    public static final String HEADER_ACCEPT_ENCODING = "Content-Encoding";

    public static final String HEADER_GZIP = "gzip";

    /**
     * Provides decoded data for the given http response
     * @param theResponse Http response
     *
     * @return String of http response data
     */

    public static String decodeData(HttpResponse theResponse) throws IOException {
        // A null response, a missing entity or running out of memory all yield an empty string
        // rather than an exception.
        if (theResponse == null)
            return "";

        try {
            HttpEntity entity = theResponse.getEntity();
            if (entity != null) {
                boolean isEncryptedGzip = false;
                final Header[] header = theResponse.getAllHeaders();
                for (int i = 0, len = header.length; i < len; i++) {
                    // The header name is compared ignoring case; the value comparison is case-sensitive.
                    if (HEADER_ACCEPT_ENCODING.equalsIgnoreCase(header[i].getName()) &&
                            HEADER_GZIP.equals(header[i].getValue())) {
                        isEncryptedGzip = true;
                        break;
                    }
                }
                Log.i(TAG, "isEncryptedGzip : " + isEncryptedGzip);
                return isEncryptedGzip ? decodeGzip(entity) : decodeNotCompressed(entity);
            }
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Decodes gzip compressed data
     * @param entity Http entity
     *
     * @throws IllegalStateException
     * @throws IOException
     * @return String of decoded data
     */

    private static String decodeGzip(HttpEntity entity) throws IllegalStateException,
            IOException {
        // Decompresses the entity content in 32-byte reads.
        GZIPInputStream gis = new GZIPInputStream(entity.getContent(), 32);

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            byte[] data = new byte[32];
            int bytesRead;
            while ((bytesRead = gis.read(data)) != -1) {
                bytes.write(data, 0, bytesRead);
            }

            return new String(bytes.toByteArray());
        } finally {
            gis.close();
        }
    }

    /**
     * Decodes non-compressed data
     * @param entity Http entity
     *
     * @throws IOException
     * @return String of decoded data
     */

    private static String decodeNotCompressed(HttpEntity entity) throws IOException {
        String result = "";
        // The body is always decoded as UTF-8. An empty or absent byte array gives "".
        byte[] data = EntityUtils.toByteArray(entity);
        if (data != null && data.length > 0) {
            result = new String(data, "UTF-8");
        }
        return result;
    }

    /**
     * Reads data from an Input Stream
     *
     * @param theInputStream (InputStream) Input stream to read from.
     * @param theEncoding (String) Encoding of the string.
     *
     * @return (String) String of encoded data
     */

    private static String getStringFromInputStream(InputStream theInputStream,
                                                   String theEncoding) throws IOException {
        // readLine drops line terminators, so lines are joined with no separator: "a\nb" becomes
        // "ab".
        BufferedReader br = new BufferedReader(new InputStreamReader(theInputStream, theEncoding),
                8);
        StringBuilder sb = new StringBuilder();

        String line = null;

        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

        return sb.toString();
    }

    /**
     * Converts a byte array to a hex string
     *
     * @param theHexByteArray (byte[]) Bytes
     *
     * @return (String) Hex string
     *
     */

    public static String byteArrayToHexString(byte[] theHexByteArray) {

        StringBuffer sb = new StringBuffer();
        for (byte aTheHexByteArray : theHexByteArray) {
            // Masking turns the signed byte into 0–255, e.g. -1 becomes 255.
            int intVal = aTheHexByteArray & 0xff;
            // Values under 16 get a leading zero, so every byte becomes exactly two lowercase hex
            // digits: 10 gives "0a", 255 gives "ff". Output length is twice the input length.
            if (intVal < 0x10)
                sb.append("0");
            sb.append(Integer.toHexString(intVal));
        }
        return sb.toString();
    }

}
