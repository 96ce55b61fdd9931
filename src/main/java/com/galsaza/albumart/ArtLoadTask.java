/*
 * Resolves art for one song on a pool thread. It returns a bitmap from loadLocalBitmap if there is
 * one. Otherwise it returns a URL: the song's own valid albumArtUri, or a guess from
 * resolveArtUrl.
 */
package com.galsaza.albumart;

import android.graphics.Bitmap;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.galsaza.model.AlbumInfo;

public class ArtLoadTask implements Runnable {
	private SongHolder request;
	private ArtListener listener;

	public ArtLoadTask(long timestamp, SongHolder request,
			ArtListener listener) {
		super();
		this.request = request;
		this.listener = listener;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		AlbumInfo song = request != null ? request.getSong() : null;
		Bitmap bitmap = AlbumArtLoader.loadLocalBitmap(song);
		// With no listener, a found bitmap is dropped and URL resolution still runs.
		if (bitmap != null && listener != null) {
			listener.onArtLoaded(bitmap, song);
			return;
		}

		String result = null;

		if (song != null) {
			String url = song.albumArtUri;
			if (url == null || !URLUtil.isValidUrl(url)) {
				url = AlbumArtLoader.resolveArtUrl(song);
			} else {
				result = url;
			}
			result = url != null ? url : "";
		}

		// Caches even an empty result, so a later resolveArtUrl for the same names returns ""
		// without asking the remote sources again.
		AlbumArtLoader.cacheUrl(song, result);

		if (listener != null) {
			if (!TextUtils.isEmpty(result)) {
				listener.onUrlResolved(result, song);
			}
		}
	}

}
