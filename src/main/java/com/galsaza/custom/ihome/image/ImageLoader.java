package com.galsaza.custom.ihome.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galsaza.custom.ihome.cloud.AlbumArtUtils;
import com.galsaza.model.AlbumInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads album art off the UI thread on a pool of up to ten worker threads shared by every load
 * call on this instance. A thread idle for 30 s ends.
 */
public class ImageLoader {

    Context context;
    ExecutorService executor;

    public ImageLoader(Context context) {
        this.context = context;
        ThreadPoolExecutor pool = new ThreadPoolExecutor(10, 10, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public void load(ImageView imageView, AlbumInfo albumInfo) {
        executor.execute(new ImageLoadTask(imageView, albumInfo));
    }

    private class ImageLoadTask extends Thread {

        private ImageView imageView;
        private AlbumInfo info;

        public ImageLoadTask(ImageView imageView, AlbumInfo info) {
            this.imageView = imageView;
            this.info = info;
        }

        /**
         * Runs on a pool thread. The bitmap is fetched here but applied to the view only through
         * the main looper, and a null bitmap leaves the view as it was.
         */
        @Override public void run () {
            super.run();
            try {
                final Bitmap bitmap = AlbumArtUtils.getAlbumArt(context, info.songId, info.albumId, false, false);
                // The bitmap must be set on the UI thread
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            } catch (Exception e) {
                // A failed load leaves the image view unchanged
            }
        }

    }

}
