// Stand-in for the media server library's file scan (obfuscated name): finds the audio files under a folder and hands them to the phone's media scanner.
package org.b.a.a;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class d_2 {

    /** Scans folder (the external storage for null) and its subfolders, then calls back. */
    public static void a(Context context, String folder, f callback) {
        File root = folder == null ? Environment.getExternalStorageDirectory() : new File(folder);
        if (root == null || !root.isDirectory()) {
            callback.a();
            return;
        }
        List<File> found = new ArrayList<File>();
        collect(root, found);
        String[] paths = new String[found.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = found.get(i).getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
        callback.a(found);
    }

    private static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file, found);
            } else if (name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".flac") || name.endsWith(".ogg") || name.endsWith(".wav")) {
                found.add(file);
            }
        }
    }
}
