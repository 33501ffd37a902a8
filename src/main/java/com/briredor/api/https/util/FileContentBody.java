package com.briredor.api.https.util;

/**
 * A file part of a multipart body: the bytes go out under the given filename.
 */
public class FileContentBody extends AbstractContentBody {

    private String fileName;

    public FileContentBody(String fileName, byte[] content) {
        super(content);
        this.fileName = fileName;
    }

    @Override
    public String getFilename() {
        return fileName;
    }

    @Override
    public String getData() {
        return null;
    }
}
