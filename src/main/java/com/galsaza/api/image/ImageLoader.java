package com.galsaza.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.galsaza.model.AlbumInfo;

import okio.Okio;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads pictures (cover art) from a web URL, a content URI or a file into image views, scaled
 * down to the set size, on background threads, with a memory cache. The placeholder shows until
 * the picture arrives and stays when it cannot be loaded. A view that was given another picture
 * meanwhile keeps that one.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        void onImageLoaded(ImageView imageView, Bitmap bitmap);

        void onDefaultImage(ImageView imageView, int defaultImageResource);
    }

    // Shared by all loaders: covers come back again on every list screen.
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Context context;
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Future<?>> tasks = new ArrayList<>();
    private int width = 300;
    private int height = 300;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Pictures are decoded at no less than about this size.
     */
    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Shows the picture at url in the view. Without a callback the bitmap goes straight into the
     * view; with one, the callback shows it (or the placeholder).
     */
    public void display(final String url, final ImageView imageView, final int defaultRes, final ImageLoadCallback callback) {
        if (imageView == null) {
            return;
        }
        imageView.setTag(url);
        if (url == null || url.length() == 0) {
            showDefault(imageView, defaultRes, callback);
            return;
        }
        Bitmap cached = memoryCache.get(key(url));
        if (cached != null) {
            showBitmap(imageView, cached, callback);
            return;
        }
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
        synchronized (tasks) {
            tasks.add(executor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decode(url);
                    if (bitmap != null) {
                        memoryCache.put(key(url), bitmap);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!url.equals(imageView.getTag())) {
                                return;
                            }
                            if (bitmap != null) {
                                showBitmap(imageView, bitmap, callback);
                            } else {
                                showDefault(imageView, defaultRes, callback);
                            }
                        }
                    });
                }
            }));
        }
    }

    /**
     * Shows a track's or album's cover art: its art URI, or for a track on the phone without one,
     * the media store's picture of its album.
     */
    public void displayImage(AlbumInfo info, ImageView imageView, int defaultRes, ImageLoadCallback callback) {
        String url = null;
        if (info != null) {
            url = info.albumArtUri;
            if ((url == null || url.length() == 0) && info.albumId > 0) {
                url = "content://media/external/audio/albumart/" + info.albumId;
            }
        }
        display(url, imageView, defaultRes, callback);
    }

    /**
     * Drops every load not yet finished.
     */
    public void cancelAll() {
        synchronized (tasks) {
            for (Future<?> task : tasks) {
                task.cancel(true);
            }
            tasks.clear();
        }
    }

    /**
     * The largest power of two that keeps the decoded picture at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (reqWidth > 0 && reqHeight > 0
                && halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private String key(String url) {
        return url + "@" + width + "x" + height;
    }

    private void showBitmap(ImageView imageView, Bitmap bitmap, ImageLoadCallback callback) {
        if (callback != null) {
            callback.onImageLoaded(imageView, bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void showDefault(ImageView imageView, int defaultRes, ImageLoadCallback callback) {
        if (callback != null) {
            callback.onDefaultImage(imageView, defaultRes);
        } else if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
    }

    private Bitmap decode(String url) {
        try {
            byte[] data = read(url);
            if (data == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private byte[] read(String url) throws Exception {
        InputStream in;
        HttpURLConnection connection = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            in = connection.getInputStream();
        } else if (url.startsWith("content://") || url.startsWith("file://")) {
            in = context.getContentResolver().openInputStream(Uri.parse(url));
        } else {
            in = new java.io.FileInputStream(url);
        }
        if (in == null) {
            return null;
        }
        try {
            return Okio.buffer(Okio.source(in)).readByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
