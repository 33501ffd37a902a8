/*
 * Holds a raw byte payload that FormBodyPart writes out after a fixed application/octet-stream
 * Content-Type header.
 */
package com.briredor.api.https.util;

public abstract class AbstractContentBody implements ContentBody {
    private static final String TYPE = "application/octet-stream";
    private byte[] content;
    public String getType() {
        return TYPE;
    }
    public AbstractContentBody(byte[] content) {
        super();
        this.content = content;
    }
    public byte[] getContent(){
        return content;
    }
}
