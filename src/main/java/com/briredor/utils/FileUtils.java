/*
 * Copies one file's bytes to another in 4096-byte chunks. Any failure is reported to Crashlytics
 * and the Log facade and then swallowed, so callers cannot tell whether a copy finished.
 */
package com.briredor.utils;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stuff for interacting with files.
 *
 */
public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
    }
    
    /**
     * Copies a file to a new location.
     *
     * @param theSourceFile (File) Location to read.
     * @param theTargetFile (File) Location to write.
     *
     */

    public static void copyFile(File theSourceFile, File theTargetFile) {

        InputStream in = null;
        OutputStream out = null;

        try {

            in = new FileInputStream(theSourceFile);
            out = new FileOutputStream(theTargetFile);

            byte[] buf = new byte[4096];
            int len;

            // Writing len bytes keeps the short final chunk, e.g. 5000 bytes go out as 4096 and
            // then 904.
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.toString());
        } finally {
            // Each stream is closed separately and close errors are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
}
