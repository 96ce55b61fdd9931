// Stand-in for universal-image-loader's ImageLoaderConfiguration under its obfuscated name: hands on to it, only what the app calls.
package com.c.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** ImageLoaderConfiguration.Builder */
    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** threadPoolSize */
        public a_2 a(int size) {
            builder.threadPoolSize(size);
            return this;
        }

        /** denyCacheImageMultipleSizesInMemory */
        public a_2 a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /** memoryCacheSize, in bytes */
        public a_2 b(int bytes) {
            builder.memoryCacheSize(bytes);
            return this;
        }

        /** tasksProcessingOrder */
        public a_2 a(com.c.a.b.a.g order) {
            builder.tasksProcessingOrder(order.type);
            return this;
        }

        /** memoryCache */
        public a_2 a(com.c.a.a.b.a.b_2 cache) {
            builder.memoryCache(cache.cache);
            return this;
        }

        /** diskCacheSize, in bytes */
        public a_2 c(int bytes) {
            builder.diskCacheSize(bytes);
            return this;
        }

        /** diskCacheFileCount */
        public a_2 d(int count) {
            builder.diskCacheFileCount(count);
            return this;
        }

        /** memoryCacheExtraOptions: largest width and height of a bitmap kept in memory */
        public a_2 a(int maxWidth, int maxHeight) {
            builder.memoryCacheExtraOptions(maxWidth, maxHeight);
            return this;
        }

        /** build */
        public e_2 b() {
            return new e_2(builder.build());
        }
    }
}
