/*
 * Reads and writes one object with Java serialization, logging and swallowing every failure: a
 * failed read returns null and a failed write returns normally with nothing reported back.
 */
package com.dorritec.hrvv.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class StorageUtil {

    private static final String TAG = "StorageUtil";

    private StorageUtil() {
    }

    /**
     * Returns null when the file does not exist or cannot be read back.
     */
    public static Object FileToObject(File file) {
        // A missing file returns null without a log entry, unlike a read failure.
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The object comes back typed as Object for the caller to cast; a stored stream whose
            // class no longer matches throws here and also ends as null.
            return in.readObject();
        } catch (Exception e) {
            Logger.e(TAG, "Error to read " + file, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public static void SerializeToFile(Object obj, String path) {
        ObjectOutputStream out = null;
        try {
            File file = new File(path);
            // Creates any missing parent folders first so FileOutputStream does not fail on a new
            // directory.
            file.getParentFile().mkdirs();
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
        } catch (Exception e) {
            Logger.e(TAG, "Error to write " + path, e);
        } finally {
            // Closing also flushes the stream's buffered bytes into the file.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
