/*
 * Downloads the bytes at an ImageLoadObj's URL over a plain HttpURLConnection and hands them to
 * onResult. setLoadImg must be called before run. Without it, or with a null or empty URL, run
 * returns and no callback fires. Every other path ends in onResult: with the body for a status
 * below 400, or null for a higher status or a caught failure.
 */
package com.briredor.model.loader;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.SettingsProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 
 * Async task for loading images. 
 */ 
public abstract class LoadImageTask extends Task<byte[]> {
    
    private ImageLoadObj loadImg;
    
    @Override
    public void run() {
        if(loadImg==null || loadImg.getUrl() == null || loadImg.getUrl().isEmpty())
            return;
        byte[] res = null;
        HttpURLConnection conn = null;
        
        try {
            URL url = new URL(loadImg.getUrl());
            conn = (HttpURLConnection) url.openConnection();

            // making request to server timeout
            conn.setReadTimeout(15000);
            conn.setDoInput(true);

            // The User-Agent comes from the settings proxy registered under "settings.proxy" in
            // the shared Model.
            SettingsProxy settings = (SettingsProxy) Model.instance().getProxy("settings.proxy");
            conn.setRequestProperty("User-Agent", settings.getUserAgent());

            conn.connect();

            int responseCode = conn.getResponseCode();
            
            // HTTP_BAD_REQUEST is 400, so 2xx and 3xx responses both read the body, while a 404
            // leaves res null.
            if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                // download the file
                int count;
                InputStream input = conn.getInputStream();
                // With a one-byte buffer each read returns 1 or -1, so writing the whole buffer
                // writes exactly the byte that was read.
                byte[] buffer = new byte[1];
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                while ((count = input.read(buffer)) != -1) {
                    if(count > 0) {
                        byteBuffer.write(buffer);
                    }
                }
                
                res = byteBuffer.toByteArray();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError, res is still null, so the onResult call below reports the
            // failure as null.
            e.printStackTrace();
            Crashlytics.logException(e);
            System.gc();
        }finally{
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        onResult(res);
    }
    
    public void setLoadImg(ImageLoadObj loadImg) {
        this.loadImg = loadImg;
    }

    public ImageLoadObj getLoadImg() {
        return loadImg;
    }
}
