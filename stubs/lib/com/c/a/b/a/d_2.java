// Stand-in for universal-image-loader's ImageScaleType under its obfuscated name: only what the app calls.
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum d_2 {
    IN_SAMPLE_INT(ImageScaleType.IN_SAMPLE_INT);

    public final ImageScaleType type;

    d_2(ImageScaleType type) {
        this.type = type;
    }
}
