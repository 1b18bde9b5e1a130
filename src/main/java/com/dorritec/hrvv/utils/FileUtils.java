package com.dorritec.hrvv.utils;

import com.dorritec.hrvv.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes the JSON text as UTF-8 to fileName in the app's files directory, replacing any earlier copy.
     */
    public static void copyJsonFile(String json, String fileName) throws IOException {
        File file = new File(MainApplication.getContext().getFilesDir(), fileName);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(json.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
