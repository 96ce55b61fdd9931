// Stand-in for universal-image-loader's ImageLoadingListener under its obfuscated name: only what the app calls.
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public interface a_2 {
    /** onLoadingComplete */
    void a(String imageUri, View view, Bitmap loadedImage);

    /** onLoadingFailed */
    void a(String imageUri, View view, com.c.a.b.a.b_2 failReason);
}
