// Stand-in for universal-image-loader's FadeInBitmapDisplayer under its obfuscated name: only what the app calls.
package com.c.a.b.c;

import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b_2 {
    /** animate: fades the view in over this many milliseconds */
    public static void a(View imageView, int durationMillis) {
        FadeInBitmapDisplayer.animate(imageView, durationMillis);
    }
}
