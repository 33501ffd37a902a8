/*
 * Supplies a form part's filename, or null with text data instead.
 */
package com.briredor.api.https.util;

public interface ContentBody {
    public String getFilename();
    public String getData();
}
