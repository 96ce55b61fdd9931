/*
 * Gives list adapters the Universal Image Loader singleton, one set of display options and a
 * listener that ignores load events, for subclasses to pass to displayImage. Each construction
 * configures the loader from the application instance with a 2 MB LRU memory cache and a disk
 * cache of 50 MB or 100 files.
 */
package com.galsaza.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

/**
 * Base of the list adapters whose rows load their images through the shared image loader
 * (set up as the list pages set it up), with the display options and listener they pass it.
 */
public abstract class ImageListAdapter extends BaseAdapter {
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    protected com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    protected com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener;

    public ImageListAdapter() {
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The memory cache holds up to 2 * 1024 * 1024 bytes; the disk cache up to 50 * 1024 *
        // 1024 bytes and at most 100 files.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(WAApplication.instance)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .build();
        imageLoader.init(config);
        // SimpleImageLoadingListener leaves every callback empty, so it suits calls where nothing
        // should happen on load events.
        loadingListener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener();
        // global_images shows while loading, for an empty URI and on failure; images are
        // subsampled by a whole-number factor (IN_SAMPLE_INT) and decoded as RGB_565, two bytes a
        // pixel, to save memory.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.global_images)
                .showImageForEmptyUri(R.drawable.global_images)
                .showImageOnFail(R.drawable.global_images)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
