// Stand-in for the widget library's image blur: a plain box blur; only what the app calls.
package com.views.view.images;

import android.graphics.Bitmap;

public class ImageBlur {

    /**
     * Blurs bitmap with a box of the given radius, in place when canReuseInBitmap is true (the
     * bitmap must then be mutable), else on a copy. Returns null when radius is below 1.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return null;
        }
        Bitmap result = canReuseInBitmap ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows and writes them as columns, so two passes blur both ways.
        blurRows(pixels, turned, w, h, radius);
        blurRows(turned, pixels, h, w, radius);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
        int size = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int next = in[row + Math.min(x + radius + 1, w - 1)];
                int last = in[row + Math.max(x - radius, 0)];
                a += (next >>> 24) - (last >>> 24);
                r += ((next >> 16) & 0xff) - ((last >> 16) & 0xff);
                g += ((next >> 8) & 0xff) - ((last >> 8) & 0xff);
                b += (next & 0xff) - (last & 0xff);
            }
        }
    }
}
