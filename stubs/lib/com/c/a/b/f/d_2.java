// Stand-in for universal-image-loader's SimpleImageLoadingListener under its obfuscated name: does nothing unless overridden.
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public class d_2 implements a_2 {
    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void a(String imageUri, View view, com.c.a.b.a.b_2 failReason) {
    }
}
