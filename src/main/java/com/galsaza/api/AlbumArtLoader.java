/*
 * Resolves album art for an AlbumInfo and shows it in an ImageView through one shared ImageLoader.
 * loadAlbumArt first checks a static insertion-ordered map from a title###artist key to an image
 * URL. On a miss it runs an ArtFetchTask, caches a non-null result, and displays whatever URL came
 * back. Every display call passes the drawable held in bgDrawble.
 */
package com.galsaza.api;

import android.widget.ImageView;

import com.galsaza.api.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AlbumArtLoader {
    private static final ImageLoader loader = new ImageLoader(WAApplication.instance);

    /**
     * Static, so it is shared by all instances. LinkedHashMap keeps insertion order, which
     * cacheArt relies on to drop the oldest keys first.
     */
    private static final HashMap<String, String> mAlbumArts = new LinkedHashMap<String, String>(200);

    final int bgDrawble;

    /**
     * Adds only keys not yet present. Once more than 1000 entries exist, keys at positions 500
     * down to 0 are removed. At 1001 entries the 501 oldest go and 500 remain, so the new key
     * makes 501.
     */
    final synchronized void cacheArt(final AlbumInfo item, final String url) {
        final String key = String.format("%s###%s", item.title, item.artist);
        if (!mAlbumArts.containsKey(key)) {
            if (mAlbumArts.size() > 1000) {
                String[] vKeys = mAlbumArts.keySet().toArray(new String[0]);
                for (int i = 500; i >= 0; i--) {
                    mAlbumArts.remove(vKeys[i]);
                }
            }
            mAlbumArts.put(key, url);
        }
    }

    public synchronized String getCachedArt(final AlbumInfo item) {

        final String key = buildCacheKey(item);
        if (key == null)
            return null;
        if (mAlbumArts.containsKey(key)) {
            return mAlbumArts.get(key);
        }
        return null;

    }


    /**
     * Returns null when the item or its title is null or blank, so getCachedArt misses. Otherwise
     * title "Abbey Road" with a null artist gives "Abbey Road###null".
     */
    public static String buildCacheKey(AlbumInfo item) {
        if (item == null || item.title == null || item.title.trim().length() == 0) {
            return null;
        }
        final String key = String.format("%s###%s", item.title, item.artist);
        return key;
    }


    /**
     * Each call builds a new instance; only the static loader and map are shared.
     */
    public static AlbumArtLoader getInstance() {
        return InstanceHolder.create();
    }

    private AlbumArtLoader() {
        this.bgDrawble = R.drawable.global_images;
    }

    private static class InstanceHolder {
        public static final AlbumArtLoader create() {
            return new AlbumArtLoader();
        }
    }

    public void loadImage(final String url, final ImageView imgView, final ImageLoader.ImageLoadCallback callback) {
        if (loader != null) {
            loader.display(url, imgView, bgDrawble, callback);
        }
    }

    public void loadAlbumArt(final AlbumInfo item, final ImageView imgView, final ImageLoader.ImageLoadCallback callback) {
        String url = getCachedArt(item);
        if (url == null) {
            ArtFetchTask task = new ArtFetchTask(item);
            task.setListener(new ArtFetchTask.ArtFetchListener() {
                @Override
                public void onArtFetched(String url) {
                    if (url != null) {
                        cacheArt(item, url);
                    }
                    if (loader != null) {
                        loader.display(url, imgView, bgDrawble, callback);
                    }
                }
            });
            task.execute();
        } else {
            if (loader != null) {
                loader.display(url, imgView, bgDrawble, callback);
            }
        }
    }
}
