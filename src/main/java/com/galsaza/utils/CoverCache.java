package com.galsaza.utils;

import android.content.Context;
import android.net.Uri;

import com.galsaza.app.WAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's on-disk cache of album covers (and the root of its other cached files). A cover is
 * kept under a file name derived from its key; the phone's media server hands the cached files
 * to the speaker by their path.
 */
public class CoverCache {
    private static File cacheRoot;
    private static CoverCache instance;

    private final Context context;

    public CoverCache(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    public static synchronized CoverCache getInstance(Context context) {
        if (instance == null) {
            instance = new CoverCache(context);
        }
        return instance;
    }

    /**
     * Creates the cache directory in the app's external cache (its internal cache when there is
     * no external storage).
     */
    public static synchronized void init() {
        if (cacheRoot != null) {
            return;
        }
        Context context = WAApplication.instance.getApplicationContext();
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        cacheRoot = new File(base, "covers");
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
    }

    public static String getCacheRoot() {
        init();
        return cacheRoot.getAbsolutePath();
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns false when something could not
     * be deleted.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= deleteFile(child);
            }
        }
        return file.delete() && ok;
    }

    /**
     * The cache file for a key; it need not exist yet.
     */
    public File getCoverFile(String key) {
        return new File(getCacheRoot(), String.valueOf(key.hashCode()));
    }

    /**
     * The cached file's path for a cover URI, or null when it is not cached.
     */
    public String lookup(String uri) {
        File file = getCoverFile(uri);
        return file.exists() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    /**
     * Copies the cover behind a content or file URI, or a file path, into the cache. A cover that cannot be read
     * leaves nothing behind.
     */
    public void store(String uri) {
        File target = getCoverFile(uri);
        InputStream in = null;
        OutputStream out = null;
        try {
            // A media store's album_art is a plain file path.
            in = context.getContentResolver().openInputStream(uri.startsWith("/") ? Uri.fromFile(new File(uri)) : Uri.parse(uri));
            if (in == null) {
                return;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            target.delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The path under which the media server serves the cached cover.
     */
    public String resolve(String uri) {
        return getCoverFile(uri).getAbsolutePath();
    }
}
