// Stand-in for universal-image-loader's PauseOnScrollListener under its obfuscated name: hands on to it.
package com.c.a.b.f;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class c_2 extends PauseOnScrollListener {
    public c_2(com.c.a.b.d_2 loader, boolean pauseOnScroll, boolean pauseOnFling) {
        super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
    }
}
