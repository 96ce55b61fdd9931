/*
 * Keeps one shared loader, created on the first getInstance call. Its loadCover sends each fetched
 * cover, possibly null, to PlayerUpdateNotifier. Because every caller shares its pendingTimes, a
 * request is dropped when a newer one is still pending.
 */
package com.galsaza.albumart;

import android.graphics.Bitmap;

import com.galsaza.model.c.PlayerUpdateNotifier;

public class SharedAlbumArtLoader extends AlbumArtLoader {
	private final BitmapCallback callback = new BitmapCallback() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap) {
			PlayerUpdateNotifier.getInstance().notifyCover(bitmap);
		}
	};

	private SharedAlbumArtLoader() {

	}

	public static SharedAlbumArtLoader getInstance() {
		return InstanceHolder.instance;
	}

	public void loadCover(SongHolder holder) {
		fetchArt(holder, callback);
	}

	private static class InstanceHolder {
		public static SharedAlbumArtLoader instance = new SharedAlbumArtLoader();
	}

}
