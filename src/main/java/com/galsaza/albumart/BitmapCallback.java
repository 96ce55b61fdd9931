/*
 * Receives the bitmap, possibly null, for a fetchArt request on a pool thread.
 */
package com.galsaza.albumart;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapLoaded(Bitmap bitmap);
}
