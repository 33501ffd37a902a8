/*
 * Builds the encoded bytes of one multipart/form-data part in the constructor, into an in-memory
 * buffer. The boundary line and Content-Disposition header come first. A body with a filename ends
 * that header line there, while one without gets a blank line and its text data. Bodies extending
 * AbstractContentBody then add a Content-Type header, a blank line and their raw bytes.
 * HttpMultipartEntity joins the getBytes results of all parts under the same shared boundary.
 */
package com.briredor.api.https.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FormBodyPart{

    private final String name;
    private final ContentBody body;
    private final String boundary;
    private ByteArrayOutputStream bufferStream;

    public FormBodyPart(String name, ContentBody body){
        this.name = name;
        this.body = body;
        // Reads the boundary that HttpMultipartEntity generates once per class load, so every part
        // and the closing delimiter agree.
        this.boundary = HttpMultipartEntity.getBoundary();
        bufferStream = new ByteArrayOutputStream();
        // Order matters: the disposition header must be in the buffer before the Content-Type
        // header and payload.
        generateContentDisp(body);
        generateContentType(body);
    }

    public String getName(){
        return name;
    }

    public ContentBody getBody(){
        return body;
    }

    protected void generateContentDisp(ContentBody body){
        try{
            StringBuffer buffer = new StringBuffer();
            buffer.append("--").append(boundary).append("\r\n")
            .append("Content-Disposition").append(": ").append("form-data; name=\"").append(getName()).append("\"");        
            // If the content body is a file.
            if(body.getFilename() != null){
                buffer.append("; filename=\"").append(body.getFilename()).append("\"")
                .append("\r\n");
            }else{
                // For a text field this gives header, blank line, value and line break; e.g. name
                // age with data 7 gives form-data; name="age", then an empty line, then 7.
                buffer.append("\r\n").append("\r\n").append(body.getData()).append("\r\n");
            }
            bufferStream.write(buffer.toString().getBytes());
        }catch(IOException e){
            e.printStackTrace();
            try{
                bufferStream.close();
            }catch(IOException ex){
                ex.printStackTrace();
            }
        }
    }

    protected void generateContentType(ContentBody body){
        if(body instanceof AbstractContentBody){
            String contentType = ((AbstractContentBody)body).getType();
            StringBuffer buffer = new StringBuffer();
            buffer.append("Content-Type").append(": ") .append(contentType) .append("\r\n").append("\r\n");

            try{
                bufferStream.write(buffer.toString().getBytes());
                bufferStream.write(((AbstractContentBody)body).getContent());
                bufferStream.write("\r\n".getBytes());
            }catch(IOException e){
                e.printStackTrace();
                try{
                    bufferStream.close();
                }catch(IOException ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Closing a ByteArrayOutputStream has no effect, so repeated calls return the same bytes.
     */
    public byte[] getBytes(){
        try {
            return bufferStream.toByteArray();
        } finally{
            try {
                bufferStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
