/*
 * Serializes a list of SavedSource objects to one file under the cover cache root, in a folder
 * named by the package name's hash code. saveSources writes only when no non-empty cache file
 * exists yet, so the first saved list stays until the file is removed.
 */
package com.galsaza.storage2;

import android.content.Context;

import com.galsaza.model.SavedSource;
import com.galsaza.utils.CoverCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class SourceListCache {

    /**
     * An empty file counts as no cache, so the next save rewrites a zero-length file.
     */
    public static boolean hasCache(Context context) {
        File file = getCacheFile(context);
        if (file.exists() && file.length() > 0)
            return true;
        else
            return false;
    }

    private static final File getCacheFile(Context context) {
        String root = CoverCache.getCacheRoot();

        String name = context.getPackageName();

        // hashCode can be negative, which gives folder names such as "-123456". mkdir creates only
        // this last level, so the root folder must already exist.
        File dir = new File(root, String.valueOf(name.hashCode()));

        if (!dir.exists())
            dir.mkdir();

        File file = new File(dir, "all_sources_name.dat");

        return file;
    }

    public static synchronized boolean saveSources(Context context,
            List<SavedSource> sources) {
        // Null or empty input writes nothing and returns false.
        if (context == null || sources == null || sources.size() == 0)
            return false;

        File file = getCacheFile(context);
        // An existing cache reports success without writing the new list.
        if (hasCache(context))
            return true;

        return writeSources(context, sources, file);
    }

    private static final boolean writeSources(Context context,
            List<SavedSource> sources, File file) {
        boolean success = false;

        try {
            if (!file.exists())
                file.createNewFile();

            ObjectOutputStream out = new ObjectOutputStream(
                    new FileOutputStream(file));

            try {
                // Uses Java serialization, so the list and every SavedSource in it must be
                // Serializable. Otherwise writeObject throws and the method returns false.
                out.writeObject(sources);
            } finally {
                out.close();
            }

            success = true;
        } catch (Exception ex) {

        }

        return success;
    }
}
