/*
 * Turns a track's title and duration into a cover URL served from this device. It finds the
 * track's album in the MediaStore audio tables and reads that album's art path. It then makes sure
 * the cover cache holds the file and prefixes the cached path with the device IP and
 * ServerConfig.port. getCoverUrl drives this chain, and resolveCover and the two queries fill
 * albumId and albumArtUri on the object that is passed in.
 */
package com.galsaza.custom.ihome.localmusic;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.CoverCache;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.custom.ihome.cloud.StringUtils;
import org.ixletra.media.ServerConfig;

public class MediaUtils {
	public static int port;

	// Prefixes a relative path with the local server address; absolute http URLs yield an empty string.
	public static String buildUrl(String servAddr, String albumArtUri) {
		StringBuffer urlBuff = new StringBuffer();
		if (StringUtils.isBlank(albumArtUri)) {
			return "";
		}

		urlBuff.append("");

		if (!albumArtUri.startsWith("http://")) {
			urlBuff.append("http://");
			urlBuff.append(String.format("%s:%s", servAddr, ServerConfig.port));
			urlBuff.append(albumArtUri);
		}

		return urlBuff.toString();
	}

	/**
	 * Synchronized on the class, so concurrent callers run their queries one at a time. Returns
	 * null for null input or an empty title. A failed query is printed, and the object is returned
	 * with whatever fields were already set.
	 */
	public synchronized static AlbumInfo resolveCover(AlbumInfo albumInfo) {
		if (albumInfo == null) {
			return null;
		}
		if (TextUtils.isEmpty(albumInfo.title)) {
			return null;
		}
		try {
			long albumId = queryAlbumId(albumInfo);
			albumInfo.albumId = albumId;
			albumInfo.albumArtUri = queryAlbumArtPath(albumId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return albumInfo;
	}

	/**
	 * Matches title and duration exactly against external audio; the first row ordered by
	 * title_key supplies the album id, and 0 means no match.
	 */
	private static long queryAlbumId(AlbumInfo albumInfo) {
		long rst = 0;

		String[] proj = new String[] { MediaStore.Audio.Media.ALBUM_ID };
		String[] args = new String[] { albumInfo.title, String.valueOf(albumInfo.duration) };
		ContentResolver contentResolver = WAApplication.instance.getApplicationContext().getContentResolver();
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, "title=? and duration=?", args, "title_key");

		if (cursor != null) {
			int cc = cursor.getCount();
			if (cc <= 0 || cursor.getColumnCount() <= 0) {
			} else {
				cursor.moveToFirst();
				
				String albumIdstring = cursor.getString(0);
				rst = Long.parseLong(albumIdstring);
			}
			cursor.close();
		}

		return rst;
	}

	/**
	 * Reads ALBUM_ART from the album's own row; an empty string means the query found no row or
	 * column.
	 */
	private static String queryAlbumArtPath(long albumId) {
		String rst = "";

		String[] proj = new String[] { MediaStore.Audio.Albums.ALBUM_ART };
		ContentResolver contentResolver = WAApplication.instance.getApplicationContext().getContentResolver();
		Uri uri = Uri.parse("content://media/external/audio/albums/" + Long.toString(albumId));
		Cursor cursor = contentResolver.query(uri, proj, null, null, null);

		if (cursor != null) {
			int cc = cursor.getCount();
			if (cc <= 0 || cursor.getColumnCount() <= 0) {

			} else {
				cursor.moveToNext();
				rst = cursor.getString(0);
			}
			cursor.close();
		}

		return rst;
	}

	public static String getCoverUrl(AlbumInfo info) {
		AlbumInfo si = resolveCover(info);
		if (si == null) {
			return "";
		}
		if (!StringUtils.isBlank(si.albumArtUri)) {
			CoverCache cache = CoverCache.getInstance(WAApplication.instance.getApplicationContext());
			// Stores only when the path is missing, so repeat calls reuse the existing cache
			// entry.
			if (cache.lookup(si.albumArtUri) == null) {
				cache.store(si.albumArtUri);
			}

			String coverPath = cache.resolve(si.albumArtUri);
			// Overwrites albumArtUri, so afterwards the object holds the served URL rather than
			// the local art path.
			si.albumArtUri = buildUrl(DeviceUtils.getIpAddress(WAApplication.instance), coverPath);
		}
		String url = si.albumArtUri;
		// Never returns null; a missing URI becomes an empty string.
		return (url == null ? "" : url);
	}
}
