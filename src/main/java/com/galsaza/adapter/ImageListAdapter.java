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
    protected com.c.a.b.d_2 imageLoader;
    protected com.c.a.b.c_2 displayOptions;
    protected com.c.a.b.f.a_2 loadingListener;

    public ImageListAdapter() {
        imageLoader = com.c.a.b.d_2.a();
        com.c.a.b.e_2 config = new com.c.a.b.e_2.a_2(WAApplication.instance)
                .a(new com.c.a.a.b.a.b_2(2 * 1024 * 1024))
                .b(2 * 1024 * 1024)
                .c(50 * 1024 * 1024)
                .d(100)
                .b();
        imageLoader.a(config);
        loadingListener = new com.c.a.b.f.d_2();
        displayOptions = new com.c.a.b.c_2.a_2()
                .a(R.drawable.global_images)
                .b(R.drawable.global_images)
                .c(R.drawable.global_images)
                .a(true)
                .b(true)
                .a(com.c.a.b.a.d_2.IN_SAMPLE_INT)
                .c(true)
                .a(Bitmap.Config.RGB_565)
                .a();
    }
}
