package com.galsaza.module.upload.file;

import com.galsaza.app.WAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The folder in the app's cache where downloaded speaker logs wait until they are uploaded.
 */
public class LocalLogFiles {

    public static File getDir() {
        File dir = new File(WAApplication.instance.getCacheDir(), "logs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Writes data to a file of that name in the log folder, replacing an earlier one.
     */
    public static File save(String name, byte[] data) throws IOException {
        File file = new File(getDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file;
    }

    public static void delete(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Deletes every file in the log folder.
     */
    public static void clear() {
        File[] files = getDir().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
