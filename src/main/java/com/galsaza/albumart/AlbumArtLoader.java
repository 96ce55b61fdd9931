/*
 * Finds cover art for a song on a pool of ten background threads. fetchArt records a millisecond
 * timestamp in pendingTimes and queues a LoadTask; deliverIfLatest then loads and calls back only
 * when no newer timestamp is pending. loadArt instead queues an ArtLoadTask that reports every
 * request. loadBitmap tries the MediaStore first. Then, depending on the source type and URL, it
 * uses the static memory cache keyed by URL, a CoverCache file or a download. Missing URLs are
 * guessed by resolveArtUrl from name candidates, and the answers are remembered in the static
 * urlCache.
 */
package com.galsaza.albumart;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.galsaza.utils.CoverCache;
import com.galsaza.api.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.BitmapDecoder;
import com.galsaza.utils.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumArtLoader {
	/** pic url:key(base64) */
	final static HashMap<String, String> urlCache = new HashMap<String, String>(60);

	/** 16 pic Bitmap:key(url) */
	final static com.galsaza.api.image.MemoryBitmapCache memoryCache = new com.galsaza.api.image.MemoryBitmapCache();

	/**
	 * Timestamps of fetchArt requests not yet handled, sorted so lastKey is the newest; the values
	 * are placeholders. Two calls in the same millisecond share one key, so only one of their
	 * tasks can deliver.
	 */
	SortedMap<Long, String> pendingTimes =
			Collections.synchronizedSortedMap(new TreeMap<Long, String>());

	/**
	 * Ten workers run tasks in no fixed order, so which fetchArt task delivers is decided by the
	 * timestamp check in deliverIfLatest, not by queue order.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(10);

	/**
	 * Replaced on every fetchArt call before its task is queued; only loadFromLocal reads it, and
	 * that is reached only from fetchArt tasks.
	 */
	private CoverCache contextLoader = null;
	private static final Uri albumArtUri = Uri
			.parse("content://media/external/audio/albumart");

	public ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * Bypasses pendingTimes, so every call runs and reports through the listener on a pool thread
	 * even when newer requests exist.
	 */
	public void loadArt(SongHolder songHolder, ArtListener listener) {
		getExecutor().execute(new ArtLoadTask(0, songHolder, listener));
	}

	/**
	 * The task returns without calling back when a newer timestamp is still pending at the moment
	 * it runs; otherwise the callback runs on a pool thread and may receive null.
	 */
	public void fetchArt(SongHolder songHolder, BitmapCallback callback) {
		contextLoader = new com.galsaza.utils.CoverCache(WAApplication.instance.getBaseContext());
		long timestamp = currentTime();
		// The key must be in the map before the task can run, or deliverIfLatest would find an
		// empty map or another lastKey and drop the request.
		pendingTimes.put(timestamp, "");
		getExecutor().execute(new LoadTask(timestamp, songHolder, callback));
	}

	/**
	 * Holds this loader's lock for the whole load, network calls included, so fetchArt tasks load
	 * one at a time. Example: with 100, 200 and 300 pending, the task for 100 sees lastKey 300,
	 * removes 100 and returns without a callback; the task for 300 removes its key and delivers.
	 */
	private synchronized void deliverIfLatest(long timestamp,
											  SongHolder songHolder, BitmapCallback callback) {
		// Each task removes only its own key, so an empty map means a task with the same
		// millisecond already took this key.
		if (pendingTimes.isEmpty())
			return;

		long staleKey = pendingTimes.lastKey();
		if (staleKey != timestamp) {
			pendingTimes.remove(timestamp);
			return;
		} else {
			pendingTimes.remove(staleKey);
		}
		Bitmap bitmap = loadBitmap(songHolder);
		if (callback != null) {
			callback.onBitmapLoaded(bitmap);
		}
	}

	/**
	 * Carries one fetchArt request to the pool; timestamp is the key fetchArt put in pendingTimes.
	 */
	private class LoadTask implements Runnable {
		private long timestamp = 0;
		private SongHolder request;
		BitmapCallback callback;

		public LoadTask(long timestamp, SongHolder request,
						BitmapCallback callback) {
			super();
			this.timestamp = timestamp;
			this.request = request;
			this.callback = callback;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			deliverIfLatest(timestamp, request, callback);
		}
	}

	/**
	 * Key for CoverCache files: a real albumArtUri when present, otherwise playUri and title
	 * joined by an underscore, with nulls as empty. Example: albumArtUri "unknown", playUri null,
	 * title "Song" gives "_Song". Null info, or empty title, artist and album, gives null.
	 */
	public static String getArtKey(AlbumInfo info) {
		if (info == null)
			return null;

		if (TextUtils.isEmpty(info.title) && TextUtils.isEmpty(info.artist)
				&& TextUtils.isEmpty(info.album))
			return null;

		if (info.albumArtUri != null && info.albumArtUri.length() > 0) {
			if (!info.albumArtUri.equals("un_known") && !info.albumArtUri.equals("unknown"))
				return info.albumArtUri;
		}

		String albumKey = (info.playUri == null ? "" : info.playUri) + "_"
				+ (info.title == null ? "" : info.title);
		if (albumKey != null && albumKey.length() > 0) {
			return albumKey;
		}

		return null;
	}

	/**
	 * 获取猜测的url
	 */
	public static synchronized String getCachedUrl(AlbumInfo songInfo) {
		// A stored empty string is returned as is, and resolveArtUrl then treats it as a final
		// answer.
		String key = buildKey(songInfo);
		String ulr = urlCache.get(key);
		return ulr;
	}

	/**
	 * Shares the class lock with getCachedUrl because urlCache is a plain static HashMap used from
	 * pool threads.
	 */
	public static synchronized void cacheUrl(AlbumInfo songInfo, String newVal) {
		// Returning on null keeps buildKey from running, so ArtLoadTask may pass a null song
		// together with a null value.
		if (newVal == null)
			return;

		// The whole map is dropped rather than trimmed; the check runs before the put, so the map
		// peaks at 1001 entries.
		if (urlCache.size() > 1000) {
			urlCache.clear();
		}
		String key = buildKey(songInfo);
		urlCache.put(key, newVal);
	}

	/**
	 * Concatenates title, album and artist with nulls as empty and Base64-encodes the
	 * default-charset bytes; Base64.DEFAULT adds line breaks, including a trailing one, which
	 * become part of the key.
	 */
	private static String buildKey(AlbumInfo songInfo) {
		String key = "";
		if (songInfo.title == null) {
			key += "" + "";
		} else {
			key += songInfo.title;
		}

		if (songInfo.album == null) {
			key += "" + "";
		} else {
			key += songInfo.album;
		}

		if (songInfo.artist == null) {
			key += "" + "";
		} else {
			key += songInfo.artist;
		}

		key = Base64.encodeToString(key.getBytes(), Base64.DEFAULT);
		return key;
	}

	/**
	 * Tries loadLocalBitmap first; otherwise b_2.e on the source type chooses loadFromLocal, which
	 * guesses a URL from names, over loadFromUrl, which starts from the song's own albumArtUri.
	 */
	private Bitmap loadBitmap(SongHolder songHolder) {
		SongHolder myRequest = songHolder;
		final AlbumInfo song = myRequest != null ? myRequest.getSong() : null;
		if (song == null)
			return null;

		Bitmap res = loadLocalBitmap(song);
		if (res != null)
			return res;

		if (org.teleal.cling.support.b.a.e.b_2.e((song.sourceType)))
			return loadFromLocal(song);
		else
			return loadFromUrl(song.albumArtUri, song);
	}

	/**
	 * A null or invalid URL falls back to the name-based path. A valid URL is recorded in urlCache
	 * before downloading, and a failed download returns null without trying other sources.
	 */
	private Bitmap loadFromUrl(String url, AlbumInfo song) {
		Bitmap bitmap = null;
		if (url == null || !URLUtil.isValidUrl(url)) {
			return loadFromLocal(song);
		} else {
			cacheUrl(song, url);
			bitmap = memoryCache.get(url);
			if (bitmap == null) {
				bitmap = HttpFetcher.httpGetBitmap(url);
				cacheBitmap(url, bitmap);
			}
		}

		return bitmap;
	}

	/**
	 * Order: memory cache under the guessed URL, then the CoverCache file named by getArtKey, then
	 * a download of the guess; httpGetBitmap returns null for a null guess.
	 */
	private Bitmap loadFromLocal(final AlbumInfo song) {
		String picUrl = resolveArtUrl(song);
		Bitmap bitmap = memoryCache.get(picUrl);
		if (bitmap == null) {
			String key = getArtKey(song);
			if (key != null && key.length() > 0) {
				// decodeScaled returns null for a missing file, so a miss falls through to the
				// download.
				bitmap = decodeScaled(contextLoader.getCoverFile(key));
				if (bitmap != null)
					return bitmap;
			}
		}
		if (bitmap != null)
			return bitmap;

		bitmap = HttpFetcher.httpGetBitmap(picUrl);
		cacheBitmap(picUrl, bitmap);

		return bitmap;
	}

	/**
	 * Decodes in two passes: the first reads only the image size into options, and the second
	 * decodes with a sample size ImageLoader picks for a 100 by 100 target. Any failure,
	 * out-of-memory included, gives null.
	 */
	private Bitmap decodeScaled(File path) {
		if (!path.exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		FileInputStream fis = null;
		try {
			/**
			 * 先解析图片大小
			 */
			options.inJustDecodeBounds = true;
			fis = new FileInputStream(path);
			BitmapFactory.decodeStream(fis, null, options);
			/**
			 * 解析图片
			 */
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPurgeable = true;
			options.inSampleSize = ImageLoader.calculateInSampleSize(options, 100, 100);
			// The first pass consumed the stream, so the file is opened again for the real decode.
			fis.close();
			fis = new FileInputStream(path);
			Bitmap picture = BitmapFactory.decodeStream(fis, null, options);
			return picture;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable e) {
				}
			}
		}
		return null;
	}

	/**
	 * Returns the remembered URL if there is one; otherwise tries each name candidate with
	 * lookupArtUrl until one yields non-null. Title and artist must be non-null, since both are
	 * parsed directly. Only a non-empty result is remembered here, and null comes back when every
	 * lookup fails.
	 */
	public static String resolveArtUrl(AlbumInfo info) {
		String picUrl = getCachedUrl(info);
		if (picUrl != null)
			return picUrl;
		String title = info.title;
		String artist = info.artist;
		List<String> artistList = splitArtists(artist);
		List<String> specList = extractParenthesized(title);
		// Artist pieces come first, then text from the title's parentheses. Example: artist "A &
		// B" and title "Song (Live)" give "A & B", "A", "&", "B", "A", "B", "Live"; duplicates are
		// tried again.
		artistList.addAll(specList);
		if (artistList.size() > 0) {
			for (String item : artistList) {
				// splitArtists can add empty strings because pieces are length-checked before
				// trimming.
				if (TextUtils.isEmpty(item)) {
					continue;
				}
				if ((picUrl = lookupArtUrl(info, item)) != null) {
					break;
				}
			}
		} else {
			return "";
		}
		if (!TextUtils.isEmpty(picUrl)) {
			cacheUrl(info, picUrl);
		}
		return picUrl;
	}

	/**
	 * Wall-clock milliseconds that become the pendingTimes key for fetchArt.
	 */
	long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * The candidate is set on a new AlbumInfo filled by copyFrom, so songInfo's artist is not
	 * overwritten. DongtingArtSource's answer is kept only if it is a valid URL; otherwise
	 * BaiduArtSource's answer is returned, valid or not.
	 */
	private static String lookupArtUrl(AlbumInfo songInfo, String artist) {
		AlbumInfo newAlbumInfo = new AlbumInfo();
		newAlbumInfo.copyFrom(songInfo);
		newAlbumInfo.artist = artist;

		DongtingArtSource dsSource = new DongtingArtSource();
		String dsUrl = dsSource.resolvePicUrl(newAlbumInfo);
		if (dsUrl == null || !URLUtil.isValidUrl(dsUrl)) {
			BaiduArtSource baiduSource = new BaiduArtSource();
			dsUrl = baiduSource.getArtUrl(newAlbumInfo);
		}

		return dsUrl;
	}

	/**
	 * split to artists names from different language
	 *
	 * @return artist string parts
	 */
	private static List<String> splitArtists(String artists) {
		// Returns the cleaned whole string first, then the pieces of that same string split on
		// each delimiter in turn: ';', '、', space, backslash, '&', full-width '＆' and '-'. Each
		// split starts from the cleaned string, not from earlier pieces. A null argument throws.
		String origin = artists;
		origin = origin.replaceAll("\uff08", "("); // transform Chinese
		// brackets to English
		origin = origin.replaceAll("\uff09", ")"); // transform Chinese
		// brackets to English
		origin = origin.replaceAll("\\(.*\\)", ""); // remove brackets
		// embedded
		origin = origin.replaceAll("\u3010.*\u3011", ""); // remove titles
		// These removals are greedy: "A [x] B [y]" loses everything from the first '[' to the last
		// ']', leaving "A".
		origin = origin.replaceAll("\\[.*\\]", ""); // remove brackets
		// embedded
		origin = origin.trim();
		// 0x20 is the ASCII space, used below as a delimiter.
		char whiteSpaceStr = 0x20;
		whiteSpaceStr = (char) whiteSpaceStr;
		String whiteSpace = String.valueOf(whiteSpaceStr);

		String[] temp;
		List<String> results = new ArrayList<String>();
		// The whole cleaned string stays the first candidate even when no delimiter occurs, so the
		// list is never empty.
		results.add(origin);

		/* delimiter is ";" */
		try {
			if (origin.contains(";")) {
				temp = origin.split(";");
				for (String item : temp) {
					if (item.length() > 0) {
						results.add(item.trim());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* delimiter is "、" */
		try {
			if (origin.contains("\u3001")) {
				temp = origin.split("\u3001");
				for (String item : temp) {
					if (item.length() > 0) {
						results.add(item.trim());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* delimiter is whiteSpace */
		try {
			if (origin.contains(whiteSpace)) {
				temp = origin.split(whiteSpace);
				for (String item : temp) {
					if (item.length() > 0) {
						results.add(item.trim());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* delimiter is "\" */
		try {
			if (origin.contains("\\")) {
				// split takes a regex, so the backslash is escaped once for Java and once for the
				// pattern.
				temp = origin.split("\\\\");
				for (String item : temp) {
					if (item.length() > 0) {
						results.add(item.trim());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* delimiter is "&" */
		try {
			if (origin.contains("&")) {
				temp = origin.split("&");
				for (String item : temp) {
					if (item.length() > 0) {
						results.add(item.trim());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* delimiter is "＆" */
		try {
			if (origin.contains("\uff06")) {
				temp = origin.split("\uff06");
				for (String item : temp) {
					if (item.length() > 0) {
						results.add(item.trim());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* delimiter is - */
		try {
			// Hyphenated names are split too, so "X-Y" adds "X" and "Y" as candidates.
			if (origin.contains("-")) {
				temp = origin.split("-");
				for (String item : temp) {
					if (item.length() > 0) {
						results.add(item.trim());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Returns the trimmed text between the first '(' and the last ')' on each line, after turning
	 * full-width parentheses into ASCII ones. The greedy pattern turns "a (b) c (d)" into the
	 * single entry "b) c (d". A null argument throws.
	 */
	private static List<String> extractParenthesized(String str) {
		List<String> results = new ArrayList<String>();

		String input = str.replace("\uff08", "(");
		input = input.replace("\uff09", ")");

		String pattern = "\\((.*)\\)";

		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(input);
		while (m.find()) {
			String result = m.group(1);
			result = result.trim();
			if (result.length() > 0) {
				results.add(result);
			}
		}

		return results;
	}

	/**
	 * Once the shared cache holds more than 16 bitmaps it is trimmed to 8 before the new one goes
	 * in; null keys and bitmaps are not stored.
	 */
	synchronized void cacheBitmap(String key, Bitmap value) {
		if (memoryCache.size() > 16) {
			memoryCache.trimTo(8);
		}

		if (key != null && value != null) {
			memoryCache.put(key, value);
		}
	}

	/**
	 * Reads album_art from the first MediaStore album row with this id; a null or empty cursor
	 * gives null. An id of 0 from a failed queryAlbumId is still queried.
	 */
	private static String queryAlbumArtPath(int albumId) {
		String result = null;
		String[] cols = new String[]{"album_art"};
		Context context = WAApplication.instance.getApplicationContext();
		ContentResolver res = context.getContentResolver();
		Cursor cursor = res.query(
				Uri.parse("content://media/external/audio/albums/"
						+ Integer.toString(albumId)), cols, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
				cursor.moveToNext();
				result = cursor.getString(0);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Needs a non-empty title. If the MediaStore gives no art path and the source type equals
	 * b_2.b, the song's albumArtUri, rewritten to this device, is used instead. Decoding happens
	 * only for b_2.b sources with a non-empty albumArtUri, so other sources always get null here.
	 */
	public static Bitmap loadLocalBitmap(AlbumInfo song) {
		if (song == null)
			return null;

		if (TextUtils.isEmpty(song.title))
			return null;

		String path = null;
		int albumId = 0;
		// Any failure in either query, such as a non-numeric album_id, leaves path null.
		try {
			albumId = queryAlbumId(song);
			path = queryAlbumArtPath(albumId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (path == null) {
			if (song.sourceType != null && song.sourceType.equals(org.teleal.cling.support.b.a.e.b_2.b)) {
				if (com.galsaza.custom.ihome.cloud.StringUtils.isEmpty((song.albumArtUri)))
					return null;

				// Replaces an address of four dotted numbers and a port with this device's IP and
				// the local server port, and writes the result back into song.albumArtUri,
				// changing the caller's object.
				path = song.albumArtUri.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d+", DeviceUtils.getIpAddress(WAApplication.instance) + ":" + org.ixletra.media.ServerConfig.port);
				song.albumArtUri = path;
			} else
				return null;
		}

		// When the MediaStore supplied a path, that path is decoded rather than albumArtUri; any
		// error gives null.
		if (song.sourceType != null && song.sourceType.equals(org.teleal.cling.support.b.a.e.b_2.b) && !com.galsaza.custom.ihome.cloud.StringUtils.isEmpty((song.albumArtUri))) {
			try {
				return BitmapDecoder.decodeFile(path);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Throwable t) {
			}
		}

		return null;
	}

	/**
	 * Matches audio rows on exact title and duration and takes album_id from the first row in
	 * title-key order; 0 means no row. The value is parsed from a string, so a non-numeric value
	 * throws to the caller.
	 */
	private static int queryAlbumId(AlbumInfo song) {
		int albumId = 0;
		String[] cols = new String[]{"album_id"};
		String[] selectionArgs = {song.title,
				String.valueOf(song.duration)};
		Context context = WAApplication.instance.getApplicationContext();
		ContentResolver res = context.getContentResolver();

		Cursor cursor = res
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
						MediaStore.Audio.Media.TITLE + "=?" + " and "
								+ MediaStore.Audio.Media.DURATION + "=?",
						selectionArgs, MediaStore.Audio.Media.TITLE_KEY);

		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
				cursor.moveToFirst();
				String data = cursor.getString(0);
				albumId = Integer.parseInt(data); //专辑id
			}
			cursor.close();
		}
		return albumId;
	}
}
