/*
 * Receives ArtLoadTask's result on a pool thread: a local bitmap, or else a non-empty art URL.
 */
package com.galsaza.albumart;

import android.graphics.Bitmap;

import com.galsaza.model.AlbumInfo;

public interface ArtListener {
	void onArtLoaded(Bitmap bitmap, AlbumInfo album);
	void onUrlResolved(String url, AlbumInfo album);
}
