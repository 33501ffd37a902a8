/*
 * Joins the prepared FormBodyPart bytes into one multipart/form-data body and reports the matching
 * content type. setBody must be called before getBody. The boundary is static, so every entity and
 * part in the process shares it.
 */
package com.briredor.api.https.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public class HttpMultipartEntity {
    /**
     * Declared before boundary so that static initialization fills it before generateBoundary
     * reads it.
     */
    private static final char[] MULTIPART_CHARS= "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private List<FormBodyPart> body;  
    private static String boundary = generateBoundary();  

    public byte[] getBody(){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try{
            for (int i = 0; i < body.size(); i++) {
                bos.write(body.get(i).getBytes());
            }
            // Ending part of the multipart request.
            bos.write(new StringBuffer().append("--").append(boundary).append("--").toString().getBytes());
            return bos.toByteArray();
        }catch(IOException e){
            // A write failure yields an empty body instead of an exception.
            return new byte[0];
        }finally{
            try{
                bos.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    public void setBody(List<FormBodyPart> body){
        this.body = body;
    }

    public String getType(){
        return "multipart/form-data" + "; boundary=" + boundary;
    }

    private static String generateBoundary(){
        StringBuilder buffer = new StringBuilder();
        Random rand = new Random();
        // The length is 30 to 40 characters, since nextInt(11) gives 0 to 10.
        int count = rand.nextInt(11) + 30;
        for (int i = 0; i < count; i++) {
            buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        return buffer.toString();
    }

    public static String getBoundary(){
        return boundary;
    }
}
