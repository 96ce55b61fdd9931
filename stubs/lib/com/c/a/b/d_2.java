// Stand-in for universal-image-loader's ImageLoader under its obfuscated name: hands on to it, only what the app calls.
package com.c.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private final ImageLoader loader = ImageLoader.getInstance();

    private d_2() {
    }

    /** getInstance */
    public static d_2 a() {
        return INSTANCE;
    }

    /** init */
    public void a(e_2 configuration) {
        loader.init(configuration.configuration);
    }

    /** displayImage, telling the listener when the image came or failed */
    public void a(String uri, android.widget.ImageView view, c_2 options, final com.c.a.b.f.a_2 listener) {
        loader.displayImage(uri, view, options.options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, android.view.View v, android.graphics.Bitmap image) {
                listener.a(imageUri, v, image);
            }

            @Override
            public void onLoadingFailed(String imageUri, android.view.View v, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                listener.a(imageUri, v, new com.c.a.b.a.b_2(reason.getCause()));
            }
        });
    }

    /** stop */
    public void e() {
        loader.stop();
    }
}
