/*
 * Fetches music catalogue data and a signed-in member's library from two web service hosts, turns
 * the JSON replies into model objects, and hands them to caller callbacks. Each read builds a url,
 * looks it up in RhapsodyCache under a user key, and passes any hit to a matching deliver helper.
 * It then sends the url through a client from createClient and, when the reply has a body, saves
 * the raw bytes under the same key before parsing them again, so a callback can fire twice. The
 * deliver helpers parse with ResponseParser and report either the result or the message of the
 * JSONException. Member calls look up a UserInfo in RhapsodyAccountStore and send its access
 * token. Writes and the favorite check skip the cache and relay outcomes to an HttpCallback, while
 * the Sync methods read only the cache.
 */
package com.galsaza.musicapi;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.b.a.a.a_2;
import com.b.a.a.j;
import com.b.a.a.p;
import com.galsaza.action.musicapi.ApiCallbacks.ItemCallback;
import com.galsaza.action.musicapi.ApiCallbacks.ItemWithTagCallback;
import com.galsaza.action.musicapi.ApiCallbacks.ListCallback;
import com.galsaza.action.musicapi.ApiCallbacks.ListWithTagCallback;
import com.galsaza.api.rhapsody.RhapsodyAccountStore;
import com.galsaza.model.CacheEntry;
import com.galsaza.model.rhapsody.AlbumInfo;
import com.galsaza.model.rhapsody.ArtistDetail;
import com.galsaza.model.rhapsody.ArtistInfo;
import com.galsaza.model.rhapsody.GenreInfo;
import com.galsaza.model.rhapsody.PlaylistInfo;
import com.galsaza.model.rhapsody.PostInfo;
import com.galsaza.model.rhapsody.SimilarArtists;
import com.galsaza.model.rhapsody.StationInfo;
import com.galsaza.model.rhapsody.TrackInfo;
import com.galsaza.model.rhapsody.UserInfo;
import com.galsaza.http.HttpCallback;
import com.galsaza.utils.LanguageUtils;
import com.galsaza.custom.ihome.cloud.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every field and method is static. The only shared state it touches is
 * the RhapsodyCache and RhapsodyAccountStore singletons, so concurrent calls share one cache.
 */
public class MusicServiceApi {
	// The service's hosts, settings (system properties cavalier.rhapsody.url, cavalier.napster.url)
	// so runs can point them elsewhere; each stands for the host's http and https addresses.
	public static final String RHAPSODY_HTTP = System.getProperty("cavalier.rhapsody.url", "http://api.rhapsody.com/v1/");
	/**
	 * Both RHAPSODY constants read the same property, so setting it makes their http and https
	 * forms equal. Request paths are concatenated straight onto these values, so an override needs
	 * the trailing slash that the default ends with.
	 */
	public static final String RHAPSODY_HTTPS = System.getProperty("cavalier.rhapsody.url", "https://api.rhapsody.com/v1/");
	public static final String NAPSTER_HTTP = System.getProperty("cavalier.napster.url", "http://api.napster.com/v1/");
	/**
	 * The NAPSTER pair works the same way. The catalogue reads mostly use the http forms, while
	 * every me/ path uses an https form, on one host or the other depending on the method.
	 */
	public static final String NAPSTER_HTTPS = System.getProperty("cavalier.napster.url", "https://api.napster.com/v1/");

	/**
	 * Builds a fresh client for each request, so per-request additions such as the Authorization
	 * pair or the extra flag in search apply only to that request's own object. It passes the
	 * LanguageUtils language under Accept-Language and application/json under Accept, plus the
	 * value 15000 to two further calls.
	 */
	public static final a_2 createClient() {
		a_2 client = new a_2();
		client.a("http.protocol.allow-circular-redirects", "false");
		client.a("Accept-Language", LanguageUtils.getLanguage());
		client.a("Accept", "application/json");
		client.c(15000);
		client.a(1, 15000);
		return client;
	}

	/**
	 * Worked url: with limit 20 and offset 40, the ints are formatted through %s into
	 * RHAPSODY_HTTP + tracks/top?apikey=...&limit=20&offset=40. That exact string is both the
	 * request and the cache key, so every page is a separate cache entry.
	 */
	public static void getTopTracks(final int limit, final int offset, final ListCallback callback) {
		final String url = String.format(RHAPSODY_HTTP + "tracks/top?apikey=%s&limit=%s&offset=%s", "YOUR_API_KEY", limit, offset);
		a_2 client = createClient();
		// Deliver the cached response first, then refresh it from the network.
		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		// A hit needs a non-null entry whose searchUrl is non-empty. The stored bytes are decoded
		// with the platform default charset and parsed at once on the calling thread, before the
		// request below is even sent.
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverTracks(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				// A null body is reported as onSuccess(null) and is never cached, so a caller of
				// any list read must accept a null list as a valid success.
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				// The raw bytes are stored, not the parsed list, under the same url and empty user
				// key as the lookup. The next call's cached delivery therefore reparses them
				// through the same helper.
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverTracks(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				// Network failures pass the original Throwable through, whereas parse failures in
				// the deliver helpers arrive as a new Throwable that carries only the message.
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Shared by every track-list read, both catalogue and member. The text must be a top-level
	 * JSON array. A JSONException is printed and turned into onFailure carrying its localized
	 * message, and it returns before onSuccess, so onSuccess never sees the null list this starts
	 * with.
	 */
	private static void deliverTracks(final String content, final ListCallback callback) {
		JSONArray array;
		List<TrackInfo> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parseTracks(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list);
		}
	}

	/**
	 * Parses like deliverTracks but reports to a ListWithTagCallback. A failure carries the search
	 * type as its tag, and a success carries the type plus the original unencoded searchString, so
	 * a caller running several searches can match each reply to its query.
	 */
	private static void deliverTrackSearch(final String searchString, final String content, final String type, final ListWithTagCallback callback) {
		JSONArray array;
		List<TrackInfo> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parseTracks(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list, type, searchString);
		}
	}

	/**
	 * Follows the same cache-then-network path as getTopTracks, on the posts endpoint, with items
	 * parsed as PostInfo by deliverPosts.
	 */
	public static void getPosts(final int limit, final int offset, final ListCallback callback) {
		final String url = String.format(RHAPSODY_HTTP + "posts?apikey=%s&limit=%s&offset=%s", "YOUR_API_KEY", limit, offset);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverPosts(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverPosts(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Also serves getGenrePosts, whose replies from the Napster host are parsed the same way, as a
	 * top-level array through parsePosts.
	 */
	private static void deliverPosts(final String content, final ListCallback callback) {
		JSONArray array;
		List<PostInfo> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parsePosts(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list);
		}
	}

	/**
	 * This is the one album list on the Rhapsody host. The other album lists (top, picks, genre,
	 * artist and library) go to Napster, yet all of them end in the same parseAlbums call.
	 */
	public static void getNewAlbums(final int limit, final int offset, final ListCallback callback) {
		final String url = String.format(RHAPSODY_HTTP + "albums/new?apikey=%s&limit=%s&offset=%s", "YOUR_API_KEY", limit, offset);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverAlbums(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverAlbums(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Behaves like deliverAlbumList and is reached only from getNewAlbums, for both the cached
	 * copy and the fresh reply.
	 */
	private static void deliverAlbums(final String content, final ListCallback callback) {
		JSONArray array;
		List<AlbumInfo> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parseAlbums(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list);
		}
	}

	/**
	 * The items are parsed as ArtistDetail, the same type that getGenreTopArtists and
	 * getLibraryArtists produce, so one list view can show any of the three.
	 */
	public static void getTopArtists(final int limit, final int offset, final ListCallback callback) {
		final String url = String.format(RHAPSODY_HTTP + "artists/top?apikey=%s&limit=%s&offset=%s", "YOUR_API_KEY", limit, offset);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverArtists(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverArtists(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Parses a top-level array with parseArtistDetails. It is the list path for top artists, genre
	 * top artists and library artists, while deliverArtistDetail handles the single-object form.
	 */
	private static void deliverArtists(final String content, final ListCallback callback) {
		JSONArray array;
		List<ArtistDetail> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parseArtistDetails(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list);
		}
	}

	/**
	 * The search counterpart of deliverArtists: it uses the same parser, but the type tag goes on
	 * failures and the type and searchString go on success.
	 */
	private static void deliverArtistSearch(final String searchString, final String content, final String type, final ListWithTagCallback callback) {
		JSONArray array;
		List<ArtistDetail> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parseArtistDetails(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list, type, searchString);
		}
	}

	/**
	 * Takes no paging arguments, so the url, and with it the cache key, is fixed for a given host
	 * setting, and a single entry is refreshed on each call.
	 */
	public static void getFeaturedTags(final ListCallback callback) {
		final String url = String.format(RHAPSODY_HTTP + "tags/featured?apikey=%s", "YOUR_API_KEY");
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverFeaturedTags(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverFeaturedTags(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Parses the array with parseArtistInfos, so the list holds ArtistInfo objects rather than the
	 * ArtistDetail that the artist lists yield.
	 */
	private static void deliverFeaturedTags(final String content, final ListCallback callback) {
		JSONArray array;
		List<ArtistInfo> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parseArtistInfos(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list);
		}
	}

	/**
	 * Napster host. Both a cache hit and the fresh reply go through deliverAlbumList, and each
	 * limit and offset pair has its own entry.
	 */
	public static void getTopAlbums(final int limit, final int offset, final ListCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "albums/top?apikey=%s&limit=%s&offset=%s", "YOUR_API_KEY", limit, offset);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverAlbumList(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverAlbumList(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * The album-array parser used by most album reads: top, picks, genre new and top, artist top,
	 * and the member's library albums, including the artist-filtered ones.
	 */
	private static void deliverAlbumList(final String content, final ListCallback callback) {
		JSONArray array;
		List<AlbumInfo> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parseAlbums(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list);
		}
	}

	/**
	 * The search counterpart of deliverAlbumList: it parses with parseAlbums and tags the result
	 * with type and searchString.
	 */
	private static void deliverAlbumSearch(final String searchString, final String content, final String type, final ListWithTagCallback callback) {
		JSONArray array;
		List<AlbumInfo> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parseAlbums(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list, type, searchString);
		}
	}

	/**
	 * Same flow as getTopAlbums on the albums/picks path of the Napster host.
	 */
	public static void getAlbumPicks(final int limit, final int offset, final ListCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "albums/picks?apikey=%s&limit=%s&offset=%s", "YOUR_API_KEY", limit, offset);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverAlbumList(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverAlbumList(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * genreId is placed into the path by %s without encoding, so it must already be url-safe. For
	 * example, genre abc with limit 10 gives genres/abc/posts?apikey=...&limit=10. There is no
	 * offset, so only the first page can be requested.
	 */
	public static void getGenrePosts(final String genreId, final int limit, final ListCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "genres/%s/posts?apikey=%s&limit=%s", genreId, "YOUR_API_KEY", limit);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverPosts(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				String content = new String(rspData);
				// Logs the whole decoded body on every success, before parsing, so a parse failure
				// can be matched against the logged text.
				Log.i("RHAPSODY", "getEditorialPostsByGenre  onSuccess: " + content);
				deliverPosts(content, callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}

				Log.i("RHAPSODY", "getEditorialPostsByGenre  onFailure: "+ error.getLocalizedMessage());
			}

		});
	}

	/**
	 * Reports through an ItemWithTagCallback with albumId as the tag, on cache hits, fresh
	 * replies, network failures and parse errors alike, so a screen that requests several albums
	 * can route each answer.
	 */
	public static void getAlbumDetail(final String albumId, final ItemWithTagCallback callback) {
		final String url = String.format(RHAPSODY_HTTP + "albums/%s?apikey=%s", albumId, "YOUR_API_KEY");
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverAlbum(albumId, new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(albumId, null);
					return;
				}

				// This decoded copy feeds only the log; delivery below decodes rspData again.
				String content = new String(rspData);
				Log.i("RHAPSODY", "getAlbumDetail onSuccess: " + content);

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverAlbum(albumId, new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "getAlbumDetail onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(error, albumId);
				}
			}

		});
	}

	/**
	 * Expects a single JSON object, not an array, and parseAlbum turns it into one AlbumInfo. A
	 * JSONException becomes onFailure with the message and albumId, and success passes the album
	 * first and the id second.
	 */
	private static void deliverAlbum(final String albumId, final String content, final ItemWithTagCallback callback) {
		JSONObject object;
		AlbumInfo info = null;
		try {
			object = new JSONObject(content);
			info = ResponseParser.parseAlbum(object);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), albumId);
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(info, albumId);
		}
	}

	/**
	 * The bio reply is never parsed as JSON; deliverArtistBio hands the raw text to the callback
	 * as the item, whether it comes from the cache or the network.
	 */
	public static void getArtistBio(final String artistId, final ItemCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "artists/%s/bio?apikey=%s", artistId, "YOUR_API_KEY");
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverArtistBio(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverArtistBio(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Treats the reply as plain text. StringUtils.isEmpty decides between onFailure with the fixed
	 * message no BiosBlurbs and onSuccess with the unmodified string.
	 */
	private static void deliverArtistBio(final String content, final ItemCallback callback) {
		if (StringUtils.isEmpty(content)) {
			callback.onFailure(new Throwable("no BiosBlurbs"));
			return;
		}

		callback.onSuccess(content);
	}

	/**
	 * Napster host, one artist by id. Cached and fresh replies both reach deliverArtistDetail as a
	 * single JSON object.
	 */
	public static void getArtistDetail(final String artistId, final ItemCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "artists/%s?apikey=%s", artistId, "YOUR_API_KEY");
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverArtistDetail(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverArtistDetail(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Turns one JSON object into one ArtistDetail through parseArtistDetail, the single-item form
	 * of the parseArtistDetails call used for artist lists.
	 */
	private static void deliverArtistDetail(final String content, final ItemCallback callback) {
		JSONObject object;
		ArtistDetail detail = null;
		try {
			object = new JSONObject(content);
			detail = ResponseParser.parseArtistDetail(object);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(detail);
		}
	}

	/**
	 * One genre by id on the Napster host, parsed as a single object into GenreInfo by
	 * deliverGenre.
	 */
	public static void getGenreDetail(final String genreId, final ItemCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "genres/%s?apikey=%s", genreId, "YOUR_API_KEY");
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverGenre(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverGenre(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * A single object becomes a GenreInfo through parseGenre. An array reply would fail here with
	 * a JSONException and be reported through onFailure.
	 */
	private static void deliverGenre(final String content, final ItemCallback callback) {
		JSONObject object;
		GenreInfo detail = null;
		try {
			object = new JSONObject(content);
			detail = ResponseParser.parseGenre(object);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(detail);
		}
	}

	/**
	 * Both the artist id and the paging shape the url. For example, artist abc with limit 10 and
	 * offset 0 gives artists/abc/tracks/top?...&limit=10&offset=0 on the Rhapsody host, and each
	 * combination is cached on its own.
	 */
	public static void getArtistTopTracks(final String artistId, final int limit, final int offset, final ListCallback callback) {
		final String url = String.format(RHAPSODY_HTTP + "artists/%s/tracks/top?apikey=%s&limit=%s&offset=%s", artistId, "YOUR_API_KEY", limit, offset);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverTracks(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverTracks(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Napster host with a limit but no offset, so only the first page of an artist's top albums
	 * can be requested. The reply is parsed as an album array.
	 */
	public static void getArtistTopAlbums(final String artistId, final int limit, final ListCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "artists/%s/albums/top?apikey=%s&limit=%s", artistId, "YOUR_API_KEY", limit);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverAlbumList(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverAlbumList(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * The reply is one JSON object rather than an array, which is why this uses an ItemCallback
	 * and delivers a single SimilarArtists value.
	 */
	public static void getSimilarArtists(final String artistId, final ItemCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "artists/%s/similar?apikey=%s", artistId, "YOUR_API_KEY");
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverSimilarArtists(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}


				// Logs the full body before caching, as several member reads here also do.
				Log.i("RHAPSODY", "getSimilarArtists onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverSimilarArtists(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "getSimilarArtists onFailure: "+ error.getLocalizedMessage());
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Parses one object with parseSimilarArtists. The callback receives a single SimilarArtists
	 * value, which holds whatever list that parser builds.
	 */
	private static void deliverSimilarArtists(final String content, final ItemCallback callback) {
		JSONObject object;
		SimilarArtists details = null;
		try {
			object = new JSONObject(content);
			details = ResponseParser.parseSimilarArtists(object);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(details);
		}
	}

	/**
	 * The tag id goes into the path and the limit into the query, with no offset. Replies are
	 * parsed as a playlist array by deliverPlaylists.
	 */
	public static void getTagPlaylists(final String tagId, final int limit, final ListCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "tags/%s/playlists?apikey=%s&limit=%s", tagId, "YOUR_API_KEY", limit);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverPlaylists(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverPlaylists(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * The single-object parser for playlists. Its one caller is createPlaylist, which turns the
	 * reply for the new playlist into one PlaylistInfo.
	 */
	private static void deliverPlaylist(final String content, final ItemCallback callback) {
		JSONObject object;
		PlaylistInfo info = null;
		try {
			object = new JSONObject(content);
			info = ResponseParser.parsePlaylist(object);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(info);
		}
	}

	/**
	 * The array parser for playlist lists. getTagPlaylists and getLibraryPlaylists use it, and
	 * through the latter so does getPlaylistByName.
	 */
	private static void deliverPlaylists(final String content, final ListCallback callback) {
		JSONArray array;
		List<PlaylistInfo> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parsePlaylists(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list);
		}
	}

	/**
	 * The search counterpart of deliverPlaylists. It parses through parsePlaylists and tags
	 * results with type and searchString.
	 */
	private static void deliverPlaylistSearch(final String searchString, final String content, final String type, final ListWithTagCallback callback) {
		JSONArray array;
		List<PlaylistInfo> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parsePlaylists(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list, type, searchString);
		}
	}

	/**
	 * With useCache false the cached copy is neither read nor delivered, so the callback hears
	 * only from the network reply. That reply is still saved, which keeps the entry current for
	 * later calls that do pass true.
	 */
	public static void getPlaylistTracks(final String playListId, final ListCallback callback, boolean useCache) {
		final String url = String.format(RHAPSODY_HTTP + "playlists/%s/tracks?apikey=%s", playListId, "YOUR_API_KEY");
		a_2 client = createClient();

		// The flag gates only this read; the save in onSuccess runs either way.
		if (useCache) {
			CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
			if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				if (callback != null) {
					deliverTracks(new String(cacheEntry.content), callback);
				}
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "getPlaylistTracks onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverTracks(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Genre new albums on the Napster host, limited by count only, and parsed by the shared
	 * album-array helper.
	 */
	public static void getGenreNewAlbums(final String genreId, final int limit, final ListCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "genres/%s/albums/new?apikey=%s&limit=%s", genreId, "YOUR_API_KEY", limit);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverAlbumList(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverAlbumList(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Like getArtistTopTracks but keyed by genre. The Rhapsody host gets genres/<id>/tracks/top
	 * with limit and offset, and each page is cached separately.
	 */
	public static void getGenreTopTracks(final String genreId, final int limit, final int offset, final ListCallback callback) {
		final String url = String.format(RHAPSODY_HTTP + "genres/%s/tracks/top?apikey=%s&limit=%s&offset=%s", genreId, "YOUR_API_KEY", limit, offset);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverTracks(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverTracks(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Napster host with genres/<id>/albums/top and a limit, with replies parsed by
	 * deliverAlbumList.
	 */
	public static void getGenreTopAlbums(final String genreId, final int limit, final ListCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "genres/%s/albums/top?apikey=%s&limit=%s", genreId, "YOUR_API_KEY", limit);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverAlbumList(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverAlbumList(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Returns ArtistDetail items through deliverArtists, the same path getTopArtists uses, but
	 * keyed by genre and limit.
	 */
	public static void getGenreTopArtists(final String genreId, final int limit, final ListCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "genres/%s/artists/top?apikey=%s&limit=%s", genreId, "YOUR_API_KEY", limit);
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverArtists(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverArtists(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * There are no paging arguments. Stations come back as an array and are parsed into
	 * StationInfo by deliverStations, the helper that getLibraryStations also uses.
	 */
	public static void getGenreStations(final String genreId, final ListCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "genres/%s/stations?apikey=%s", genreId, "YOUR_API_KEY");
		a_2 client = createClient();

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverStations(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverStations(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Parses the station array with parseStations, reached from getGenreStations and
	 * getLibraryStations.
	 */
	private static void deliverStations(final String content, final ListCallback callback) {
		JSONArray array;
		List<StationInfo> list = null;
		try {
			array = new JSONArray(content);
			list = ResponseParser.parseStations(array);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(list);
		}
	}

	/**
	 * Combines the tagged reply style of getAlbumDetail, with postId as the tag, and the useCache
	 * switch of getPlaylistTracks. With useCache false only the network answer reaches the
	 * callback.
	 */
	public static void getPostDetail(final String postId, final ItemWithTagCallback callback, boolean useCache) {
		final String url = String.format(NAPSTER_HTTP + "posts/%s?apikey=%s", postId, "YOUR_API_KEY");
		a_2 client = createClient();

		if (useCache) {
			CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
			if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				if (callback != null) {
					deliverPost(postId, new String(cacheEntry.content), callback);
				}
			}
		}
		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(postId, null);
					return;
				}

				Log.i("RHAPSODY", "getPostDetail onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverPost(postId, new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error, postId);
				}
				Log.i("RHAPSODY", "getPostDetail onFailure: " + error.getMessage());
			}

		});
	}

	/**
	 * Parses one JSON object into a PostInfo with parsePost, tagging both outcomes with postId.
	 */
	private static void deliverPost(final String postId, final String content, final ItemWithTagCallback callback) {
		JSONObject object;
		PostInfo info = null;
		try {
			object = new JSONObject(content);
			info = ResponseParser.parsePost(object);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), postId);
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(info, postId);
		}
	}

	/**
	 * searchString is percent-encoded with Uri.encode before formatting, so rock and roll becomes
	 * rock%20and%20roll, while type is inserted as given. The resulting url is the cache key, so
	 * each query, type and limit gets its own entry.
	 */
	public static void search(final int limit, final String searchString, final String type, final ListWithTagCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "search?apikey=%s&limit=%s&q=%s&type=%s", "YOUR_API_KEY", limit, Uri.encode(searchString), type);
		Log.i("RHAPSODY","searchUrl:"+url);
		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, "");
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				// type chooses the parser, and the comparison is case-sensitive. A value other
				// than artist, track, album or playlist delivers nothing from the cache. On the
				// network path such a value stores the reply but calls neither onSuccess nor
				// onFailure. type must be non-null, since equals is called on it.
				if (type.equals("artist")) {
					deliverArtistSearch(searchString, new String(cacheEntry.content), type, callback);
				} else if (type.equals("track")) {
					deliverTrackSearch(searchString, new String(cacheEntry.content), type, callback);
				} else if (type.equals("album")) {
					deliverAlbumSearch(searchString, new String(cacheEntry.content), type, callback);
				} else if (type.equals("playlist")) {
					deliverPlaylistSearch(searchString, new String(cacheEntry.content), type, callback);
				}
			}
		}

		// search is the one method here that calls a(false) on its client before sending; the
		// value is passed unchanged.
		a_2 client = createClient();
		client.a(false);
		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				// Here the null check does not depend on callback, so a null body always returns
				// early and never reaches the cache save.
				if (rspData == null) {
					if (callback != null) {
						callback.onSuccess(null, type, searchString);
					}
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);
				String content = new String(rspData);
				Log.i("RHAPSODY", "search onSuccess: " + type + "  " + content);
				if (type.equals("artist")) {
					deliverArtistSearch(searchString, content, type, callback);
				} else if (type.equals("track")) {
					deliverTrackSearch(searchString, content, type, callback);
				} else if (type.equals("album")) {
					deliverAlbumSearch(searchString, content, type, callback);
				} else if (type.equals("playlist")) {
					deliverPlaylistSearch(searchString, content, type, callback);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					// Network failures carry only the type as the tag, not the search string, so
					// two searches of the same type can't be told apart on failure.
					callback.onFailure(error, type);
				}
				Log.i("RHAPSODY", "onFailure: " + type + "  " + error.getLocalizedMessage());
			}

		});
	}

	/**
	 * userId must resolve to a stored UserInfo, because its accessToken and userId are read
	 * immediately. The token travels in the params object as access_token, not in the url, so the
	 * cache key is the url, for example me/favorites?limit=50&offset=0, paired with user.userId.
	 */
	public static void getMemberFavoriteTracks(final String userId,final int limit, final int offset, final ListCallback callback, boolean useCache) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(RHAPSODY_HTTPS + "me/favorites?limit=%s&offset=%s", limit, offset);
		Log.i("RHAPSODY","getMemberFavoriteTracks url:"+url);
		a_2 client = createClient();
		p params = new p();
		params.a("access_token",  user.accessToken);
		if (useCache) {
			// Keyed by user.userId, so two members asking for the same page get separate entries,
			// and signing in as someone else does not surface the first member's favorites.
			CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
			if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				if (callback != null) {
					deliverTracks(new String(cacheEntry.content), callback);
				}
			}
		}

		client.a(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "getMemberFavoriteTracks onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				// Saved under the same member key as the lookup, which is also what
				// getFavoriteTracksSync reads back.
				cache.username = user.userId;
				RhapsodyCache.getInstance().save(cache);

				deliverTracks(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Reads only the entry that getMemberFavoriteTracks saved for the same member, limit and
	 * offset, and makes no request. It returns null on a miss and also on a parse failure, so the
	 * two cases look alike. A call with limit 20 and offset 0 finds only an entry saved by a call
	 * with exactly those values.
	 */
	public static List<TrackInfo> getFavoriteTracksSync(final String userId,final int limit, final int offset) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(RHAPSODY_HTTPS + "me/favorites?limit=%s&offset=%s", limit, offset);

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				JSONArray array;
				List<TrackInfo> list = null;
				try {
					array = new JSONArray(new String(cacheEntry.content));
					list = ResponseParser.parseTracks(array);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}

				return list;
		}

		return null;
	}

	public static void getListens(final String userId, final ListCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		// String.format with no arguments returns the text unchanged. The url is the fixed
		// me/listens path on the Rhapsody https host, with no paging.
		final String url = String.format(RHAPSODY_HTTPS + "me/listens");
		a_2 client = createClient();
		p params = new p();
		params.a("access_token",  user.accessToken);
		
		// No useCache switch here: a cached copy, if present, is always delivered before the
		// network reply.
		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverTracks(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = user.userId;
				RhapsodyCache.getInstance().save(cache);

				deliverTracks(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	
	}
	
	/**
	 * Member library tracks on the Rhapsody https host with limit and offset. It is cached per
	 * member, and useCache gates only the cached delivery.
	 */
	public static void getLibraryTracks(final String userId,final int limit, final int offset, final ListCallback callback, boolean useCache) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(RHAPSODY_HTTPS + "me/library/tracks?limit=%s&offset=%s", limit, offset);
		a_2 client = createClient();
		p params = new p();
		params.a("access_token",  user.accessToken);
		if (useCache) {
			CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
			if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				if (callback != null) {
					deliverTracks(new String(cacheEntry.content), callback);
				}
			}
		}

		client.a(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "getAllTracksInLibrary onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = user.userId;
				RhapsodyCache.getInstance().save(cache);

				deliverTracks(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * The cache-only twin of getLibraryTracks. It needs the same limit and offset to hit, and
	 * returns null on a miss or a parse error.
	 */
	public static List<TrackInfo> getLibraryTracksSync(final String userId, final int limit, final int offset) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(RHAPSODY_HTTPS + "me/library/tracks?limit=%s&offset=%s", limit, offset);

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				JSONArray array;
				List<TrackInfo> list = null;
				try {
					array = new JSONArray(new String(cacheEntry.content));
					list = ResponseParser.parseTracks(array);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}

				return list;
		}

		return null;
	}

	/**
	 * Napster https host with no paging. The cache is always consulted, and replies are parsed as
	 * ArtistDetail items through deliverArtists.
	 */
	public static void getLibraryArtists(final String userId, final ListCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/library/artists");
		a_2 client = createClient();
		p params = new p();
		params.a("access_token",  user.accessToken);
		
		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverArtists(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "getAllArtistsInLibrary onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = user.userId;
				RhapsodyCache.getInstance().save(cache);

				deliverArtists(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * artistId goes into the path and the paging into the query. Each artist, limit and offset
	 * combination is cached per member and parsed as an album array.
	 */
	public static void getArtistLibraryAlbums(final String userId, final String artistId, final int limit, final int offset, final ListCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/library/artists/%s/albums?limit=%s&offset=%s", artistId, limit, offset);
		a_2 client = createClient();
		p params = new p();
		params.a("access_token",  user.accessToken);
		
		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverAlbumList(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "getAllArtistAlbumsInLibrary onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = user.userId;
				RhapsodyCache.getInstance().save(cache);

				deliverAlbumList(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Fetches the whole album library on the Napster https host. useCache gates only the cached
	 * delivery, and the reply is saved under the member's key either way.
	 */
	public static void getLibraryAlbums(final String userId, final ListCallback callback, boolean useCache) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/library/albums");
		a_2 client = createClient();
		p params = new p();
		params.a("access_token",  user.accessToken);
		if (useCache) {
			CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
			if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				if (callback != null) {
					deliverAlbumList(new String(cacheEntry.content), callback);
				}
			}
		}

		client.a(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "getAllAlbumsInLibrary onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = user.userId;
				RhapsodyCache.getInstance().save(cache);

				deliverAlbumList(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "getAllAlbumsInLibrary onFailure: " + error.getLocalizedMessage());
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Pairs with getLibraryAlbums: it reads the same url and member key back without a request,
	 * returning null on a miss or a parse failure.
	 */
	public static List<AlbumInfo> getLibraryAlbumsSync(final String userId) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/library/albums");

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				JSONArray array;
				List<AlbumInfo> list = null;
				try {
					array = new JSONArray(new String(cacheEntry.content));
					list = ResponseParser.parseAlbums(array);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}

				return list;
		}

		return null;
	}

	public static void getLibraryStations(final String userId, final ListCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		// The path is me/stations rather than a me/library path, on the Napster https host.
		final String url = String.format(NAPSTER_HTTPS + "me/stations");
		a_2 client = createClient();
		p params = new p();
		params.a("access_token",  user.accessToken);
		
		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
			if (callback != null) {
				deliverStations(new String(cacheEntry.content), callback);
			}
		}

		client.a(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "getAllProgrammedStationsInLibrary onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username =  user.userId;
				RhapsodyCache.getInstance().save(cache);

				deliverStations(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * The cache-only reader for the entry that getLibraryStations saves. It parses with
	 * parseStations and returns null on a miss or a parse error.
	 */
	public static List<StationInfo> getLibraryStationsSync(final String userId) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/stations");

		CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
		if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				JSONArray array;
				List<StationInfo> list = null;
				try {
					array = new JSONArray(new String(cacheEntry.content));
					list = ResponseParser.parseStations(array);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}

				return list;
		}

		return null;
	}

	/**
	 * Fetches the member's playlists from me/playlists. The cached delivery depends on useCache,
	 * and getPlaylistByName passes false so that it sees only the network reply.
	 */
	public static void getLibraryPlaylists(final String userId, final ListCallback callback, boolean useCache) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/playlists");
		a_2 client = createClient();
		p params = new p();
		params.a("access_token",  user.accessToken);
		if (useCache) {
			CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
			if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				if (callback != null) {
					deliverPlaylists(new String(cacheEntry.content), callback);
				}
			}
		}

		client.a(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "getAllPlaylistsInLibrary onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username =  user.userId;
				RhapsodyCache.getInstance().save(cache);

				deliverPlaylists(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "getAllPlaylistsInLibrary onFailure: " + error.getLocalizedMessage());
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * The member's playlist of this name (the first), or null when the library has none; read
	 * fresh from the library list.
	 */
	public static void getPlaylistByName(final String userId, final String name, final ItemCallback callback) {
		getLibraryPlaylists(userId, new ListCallback<PlaylistInfo>() {
			@Override
			public void onSuccess(List<PlaylistInfo> items) {
				PlaylistInfo found = null;
				// The loop condition also tests found == null, so the scan ends at the first
				// exact, case-sensitive match. A null or empty list skips the loop, and the
				// resulting null is reported through onSuccess, not onFailure.
				for (int i = 0; items != null && i < items.size() && found == null; i++) {
					if (items.get(i).name.equals(name)) {
						found = items.get(i);
					}
				}
				callback.onSuccess(found);
			}

			@Override
			public void onFailure(Throwable e) {
				callback.onFailure(e);
			}
		}, false);
	}

	/**
	 * Sends the name in params and the token as a Bearer value under Authorization, through the
	 * client's b call with url and params. The reply is parsed as one playlist object. Nothing is
	 * read from or written to the cache, so earlier cached playlist lists lack the new entry until
	 * they are fetched again.
	 */
	public static void createPlaylist(final String userId, final String name, final ItemCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		Log.i("RHAPSODY", "name:"+ name);
		final String url = String.format(NAPSTER_HTTPS + "me/playlists");
		a_2 client = createClient();
		p params = new p();
		params.a("name", name);
		client.a("Authorization", "Bearer " + user.accessToken);
		client.b(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "createPlaylistAndAddToLibrary onSuccess: " + new String(rspData));
				deliverPlaylist(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "createPlaylistAndAddToLibrary onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * A thin relay that hands both outcomes to the caller's HttpCallback with status, headers and
	 * body unchanged. The playlist id goes into the path, and nothing here touches the cache.
	 */
	public static void deletePlaylist(final String userId, final String playlistId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/playlists/%s", playlistId);
		a_2 client = createClient();
		client.a("Authorization", "Bearer " + user.accessToken);
		client.c(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * The playlist id goes into the path and the track id into params under id. The outcome is
	 * relayed raw, so interpreting the status is left to the caller.
	 */
	public static void addTrackToPlaylist(final String userId, final String trackId, final String playlistId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/playlists/%s/tracks", playlistId);
		a_2 client = createClient();
		p params = new p();
		params.a("id", trackId);
		client.a("Authorization", "Bearer " + user.accessToken);
		client.b(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				Log.i("RHAPSODY", "addTrackToPlaylistInLibrary onSuccess: " + new String(rspData));
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY","addTrackToPlaylistInLibrary onFailure: "+ error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * Each track's id is passed to params.b under the name id in list order, so the order of
	 * trackList is the order sent. A null or empty list sends no ids.
	 */
	public static void reorderPlaylist(final String userId, List<TrackInfo> trackList, final String playlistId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/playlists/%s/tracks", playlistId);
		a_2 client = createClient();
		p params = new p();
		if (trackList != null && trackList.size() > 0) {
			for (int i = 0; i < trackList.size(); i++) {
				TrackInfo track = trackList.get(i);
				params.b("id", track.id);
			}
		}
		
		client.a("Authorization", "Bearer " + user.accessToken);
		client.c(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				Log.i("RHAPSODY", "updateReorderPlaylistInLibrary onSuccess: " + new String(rspData));
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "updateReorderPlaylistInLibrary onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * The track id goes into the path under me/library/tracks. The success log prints an empty
	 * string when the body is null, and both outcomes are relayed unchanged.
	 */
	public static void removeTrackFromLibrary(final String userId, final String trackId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/library/tracks/%s", trackId);
		a_2 client = createClient();
		client.a("Authorization", "Bearer " + user.accessToken);
		client.c(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				Log.i("RHAPSODY", "removeTrackFromLibrary onSuccess: " + (rspData == null ? "" : new String(rspData)));
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "removeTrackFromLibrary onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * Mirrors addTrackToPlaylist but targets me/library/tracks: the track id goes in params under
	 * id, the token as a Bearer value, and the outcome is relayed raw.
	 */
	public static void addTrackToLibrary(final String userId, final String trackId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/library/tracks");
		a_2 client = createClient();
		p params = new p();
		params.a("id", trackId);
		client.a("Authorization", "Bearer " + user.accessToken);
		client.b(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				Log.i("RHAPSODY", "addTrackToLibrary onSuccess: " + new String(rspData));
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "addTrackToLibrary onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * Passes the raw outcome through and leaves it to the caller's HttpCallback to read the status
	 * or body as favorite or not. The token goes as a Bearer value here rather than as an
	 * access_token parameter.
	 */
	public static void checkIfTrackIsFavorite(final String userId, final String trackId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/favorites/%s", trackId);
		a_2 client = createClient();
		client.a("Authorization", "Bearer " + user.accessToken);
		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] data) {
				Log.i("RHAPSODY", "checkIfTrackIsFavorite onSuccess: " + new String(data));
				if (callback != null) {
					callback.onSuccess(statusCode, header, data);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] data, Throwable error) {
				Log.i("RHAPSODY", "checkIfTrackIsFavorite onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, data, error);
				}
			}

		});
	}

	/**
	 * Builds the body {"favorites":[{"id":trackId}]}, wraps its text in a StringEntity, and passes
	 * it to the client's b call with context and the string application/json. Results go to a
	 * handler of type j rather than to HttpCallback and are forwarded to the caller's onResult and
	 * onError.
	 */
	public static void addTrackToFavorites(final String userId, final Context context, final String trackId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/favorites");
		a_2 client = createClient();
		client.a("Authorization", "Bearer " + user.accessToken);
		JSONObject mainObject = new JSONObject();
		JSONArray array = new JSONArray();
		StringEntity local = null;
		try {
			JSONObject json = new JSONObject();
			json.put("id", trackId);
			// put at index 0 on the empty array fills its first slot, giving a one-element array
			// of id objects.
			array.put(0, json);
			mainObject.put("favorites", array);
			local = new StringEntity(mainObject.toString());
		} catch (JSONException e) {
			Log.i("RHAPSODY","JSONException");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Log.i("RHAPSODY","UnsupportedEncodingException");
			e.printStackTrace();
		}

		Log.i("RHAPSODY","Add_Track_To_Favorites json: " + array.toString());
		client.b(context, url, local, "application/json", new j() {

			// Each override calls super first, then logs and forwards. On success the caller
			// receives object.toString(), the text of the returned JSON array.
			@Override
			public void a(int statusCode, Header[] headers, JSONArray object) {
				super.a(statusCode, headers, object);
				Log.i("RHAPSODY","Add_Track_To_Favorites onSuccess2: " + object.toString());
				if (callback != null) {
					callback.onResult(object.toString());
				}
			}

			// The failure override logs the JSON object through String.valueOf, so a null object
			// prints as null, and it hands only the Throwable to onError.
			@Override
			public void a(int statusCode, Header[] headers, Throwable error, JSONObject object) {
				super.a(statusCode, headers, error, object);
				Log.i("RHAPSODY","Add_Track_To_Favorites onFailure1: "+String.valueOf(object)+"         "+error.getMessage());
				if (callback != null) {
					callback.onError(error);
				}
			}

		});
	}

	/**
	 * Unfavorites one track by putting its id in the path under me/favorites, with the outcome
	 * relayed unchanged.
	 */
	public static void removeTrackFromFavorites(final String userId, final String trackId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/favorites/%s", trackId);
		a_2 client = createClient();
		client.a("Authorization", "Bearer " + user.accessToken);
		client.c(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				Log.i("RHAPSODY", "removeTrackFromFavorites onSuccess: " + new String(rspData));
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "removeTrackFromFavorites onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * Sends no track ids: the url names only the playlist's tracks collection. The token is sent
	 * as a Bearer value and the outcome is relayed raw.
	 */
	public static void removeTracksFromPlaylist(final String userId, final String playlistId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/playlists/%s/tracks", playlistId);
		a_2 client = createClient();
		client.a("Authorization", "Bearer " + user.accessToken);
		client.c(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				Log.i("RHAPSODY", "removeTracksFromPlaylistInLibrary onSuccess: " + new String(rspData));
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "removeTracksFromPlaylistInLibrary onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * The station id goes into the path under me/stations, the same collection that
	 * getLibraryStations reads. No cached copy is changed here.
	 */
	public static void removeProgrammedStation(final String userId, final String stationId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/stations/%s", stationId);
		a_2 client = createClient();
		client.a("Authorization", "Bearer " + user.accessToken);
		client.c(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				Log.i("RHAPSODY", "removeProgrammedStationToLibrary onSuccess: " + new String(rspData));
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "removeProgrammedStationToLibrary onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * Has the same shape as addTrackToLibrary and addAlbumToLibrary: the id goes in params under
	 * id, posted to the collection url with a Bearer token, and the outcome is relayed.
	 */
	public static void addProgrammedStation(final String userId, final String stationId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/stations");
		a_2 client = createClient();
		p params = new p();
		params.a("id", stationId);
		client.a("Authorization", "Bearer " + user.accessToken);
		client.b(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				Log.i("RHAPSODY", "addProgrammedStationToLibrary onSuccess: " + new String(rspData));
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "addProgrammedStationToLibrary onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * Posts the album id under the name id to me/library/albums. The entry that getLibraryAlbums
	 * cached earlier is left as it was.
	 */
	public static void addAlbumToLibrary(final String userId, final String albumId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/library/albums");
		a_2 client = createClient();
		p params = new p();
		params.a("id", albumId);
		client.a("Authorization", "Bearer " + user.accessToken);
		client.b(url, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				Log.i("RHAPSODY", "addAlbumToLibrary onSuccess: " + new String(rspData));
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "addAlbumToLibrary onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * The album id goes into the path, and a success or failure is relayed with status, headers
	 * and body unchanged.
	 */
	public static void removeAlbumFromLibrary(final String userId, final String albumId, final HttpCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(NAPSTER_HTTPS + "me/library/albums/%s", albumId);
		a_2 client = createClient();
		client.a("Authorization", "Bearer " + user.accessToken);
		client.c(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				Log.i("RHAPSODY", "removeAlbumFromLibrary onSuccess: " + new String(rspData));
				if (callback != null) {
					callback.onSuccess(statusCode, header, rspData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				Log.i("RHAPSODY", "removeAlbumFromLibrary onFailure: " + error.getMessage());
				if (callback != null) {
					callback.onFailure(statusCode, header, rspData, error);
				}
			}

		});
	}

	/**
	 * In this method useCache comes before the callback, unlike the other useCache methods where
	 * it is last. The url sits on the Rhapsody https host, is cached under the member's key, and
	 * the token is sent as a Bearer value.
	 */
	public static void getAlbumTracksInLibrary(final String userId, final String albumId, boolean useCache, final ListCallback callback) {
		UserInfo user = RhapsodyAccountStore.getInstance().getUser(userId);
		final String url = String.format(RHAPSODY_HTTPS + "me/library/albums/%s/tracks", albumId);
		p params = new p();
		params.a("access_token", user.accessToken);
		if (useCache) {
			CacheEntry cacheEntry = RhapsodyCache.getInstance().find(url, user.userId);
			if (cacheEntry != null && cacheEntry.searchUrl != null && cacheEntry.searchUrl.length() > 0) {
				if (callback != null) {
					deliverTracks(new String(cacheEntry.content), callback);
				}
			}
		}
		
		a_2 client = createClient();
		client.a("Authorization", "Bearer " + user.accessToken);
		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "getAlbumsTracksInLibrary onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = user.userId;
				RhapsodyCache.getInstance().save(cache);

				deliverTracks(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Makes no cache lookup and delivers only the network answer. A successful reply is still
	 * saved under the url and an empty user key, like the other catalogue reads.
	 */
	public static void getTrackDetail(final String trackId, final ItemCallback callback) {
		final String url = String.format(NAPSTER_HTTP + "tracks/%s?apikey=%s", trackId, "YOUR_API_KEY");
		a_2 client = createClient();

		client.a(url, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] rspData) {
				if (rspData == null && callback != null) {
					callback.onSuccess(null);
					return;
				}

				Log.i("RHAPSODY", "trackDetail onSuccess: " + new String(rspData));
				CacheEntry cache = new CacheEntry();
				cache.searchUrl = url;
				cache.content = rspData;
				cache.username = "";
				RhapsodyCache.getInstance().save(cache);

				deliverTrack(new String(rspData), callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] rspData, Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		});
	}

	/**
	 * Parses one JSON object into a TrackInfo with parseTrack. A JSONException is printed and
	 * reported through onFailure with its message.
	 */
	private static void deliverTrack(final String content, final ItemCallback callback) {
		JSONObject object;
		TrackInfo detail = null;
		try {
			object = new JSONObject(content);
			detail = ResponseParser.parseTrack(object);
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
			}
			return;
		}

		if (callback != null) {
			callback.onSuccess(detail);
		}
	}
}
