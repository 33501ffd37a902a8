/*
 * Multipart content body that holds a string as its data and reports no filename.
 */
package com.briredor.api.https.util;

public class StringContentBody implements ContentBody {

    private String data = null;

    public StringContentBody(String data) {
        this.data = data;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getData() {
        return data;
    }

}
