package com.galsaza.adapter;

import android.widget.BaseAdapter;

import com.galsaza.api.image.ImageLoader;
import com.galsaza.cavalier.R;

/**
 * Base of the list adapters whose rows show album art: the loader that fills the row images, and
 * the icon shown while an image loads or when there is none.
 */
public abstract class BaseImageAdapter extends BaseAdapter {

    protected ImageLoader imageLoader;

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public int getDefaultIcon() {
        return R.drawable.global_images;
    }
}
