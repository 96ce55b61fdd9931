/*
 * Looks up a cover URL through the JSON endpoints under HOST. getArtUrl first searches the title
 * for a song whose artist name contains the song's artist, then requests that song's picture. When
 * no song matches or it has no picture, it searches the artist and requests the artist's picture
 * instead. Each response has its wrapper text stripped before parsing, and one call makes at most
 * four requests.
 */
package com.galsaza.albumart;

import com.galsaza.model.AlbumInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduArtSource
{
	/** The setting cavalier.baidu.url moves the host. */
	static final String HOST = System.getProperty("cavalier.baidu.url", "http://tingapi.ting.baidu.com/");


	/**
	 * Greedily removes (…), <…> and […] spans without trimming, so "X (a) Y (b)" becomes "X "; a
	 * null argument throws.
	 */
	private static String stripBrackets(String origin)
	{
		origin = origin.replaceAll("\\(.*\\)", "");// remove brackets embedded
		origin = origin.replaceAll("<.*>", ""); // remove brackets embedded
		origin = origin.replaceAll("\\[.*\\]", ""); // remove brackets embedded

		return origin;

	}

	/**
	 * Title and artist must be non-null. Matching is case-insensitive and by containment, so an
	 * artist that strips to "" matches the first song listed.
	 */
	private static String searchSongId(AlbumInfo songInfo)
	{
		final String queryName = stripBrackets(songInfo.title);
		if (queryName.trim().length() == 0)
		{
			return null;
		}

		String queryUrl = null;
		try
		{
			// The trailing time value makes every request URL different.
			queryUrl = String
					.format(HOST + "v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=%s",
							URLEncoder.encode(queryName, "utf-8"), ""
									+ System.currentTimeMillis());
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			return null;
		}

		String result = HttpFetcher.httpGetText(queryUrl);
		if (result == null)
			return null;

		// Strips the callback wrapper around the JSON; every occurrence of either string is
		// removed, not only those at the ends.
		result = result.replace("/**/(", "");
		result = result.replace(");", "");

		try
		{
			if (!(new JSONObject(result)).has("song"))
				return null;
			JSONObject resultJson = new JSONObject(result);
			JSONArray contentList = resultJson.getJSONArray("song");
			final String queryArtist = stripBrackets(songInfo.artist).toUpperCase();

			for (int index = 0; index < contentList.length(); index++)
			{
				JSONObject obj = (JSONObject) contentList.get(index);
				String artistName = stripBrackets(obj.getString("artistname"))
						.toUpperCase();

				if (artistName.contains(queryArtist))
				{
					return obj.getString("songid");
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Prefers pic_premium over avatar_big in songinfo. A missing songId, a missing picture or a
	 * parse error falls back to the artist search, but a failed request returns null directly.
	 */
	private static String fetchSongArtUrl(AlbumInfo songInfo, String songId)
	{
		if (songId == null)
		{
			return searchArtistArtUrl(songInfo);
		}

		String playUrl = String
				.format(HOST + "v1/restserver/ting?from=webapp_music&method=baidu.ting.song.play&songid=%s",
						songId);
		String result = HttpFetcher.httpGetText(playUrl);

		if (result == null)
			return null;

		result = result.replace("/**/(", "");
		result = result.replace(");", "");
		String picUrl = null;
		try
		{
			JSONObject obj = (new JSONObject(result)).getJSONObject("songinfo");

			if (obj.has("pic_premium"))
			{
				picUrl = obj.getString("pic_premium");
			} else if (obj.has("avatar_big"))
			{
				picUrl = obj.getString("avatar_big");
			} 
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (picUrl == null)
		{
			picUrl = searchArtistArtUrl(songInfo);
		}
		return picUrl;
	}

	/**
	 * Searches by the upper-cased artist, then takes the first returned artist whose stripped name
	 * contains the stripped query in its original case. It then requests that artist's info and
	 * reads pic_premium, else avatar_big, from the top level.
	 */
	private static String searchArtistArtUrl(AlbumInfo songInfo)
	{
		final String queryName = stripBrackets(songInfo.artist);
		if (queryName.trim().length() == 0)
		{
			return null;
		}

		String queryUrl = null;
		try
		{
			queryUrl = String
					.format(HOST + "v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=%s",
							URLEncoder.encode(queryName.toUpperCase(), "utf-8"), ""
									+ System.currentTimeMillis());
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			return null;
		}

		String result = HttpFetcher.httpGetText(queryUrl);
		if (result == null)
			return null;

		result = result.replace("/**/(", "");
		result = result.replace(");", "");

		String artistId = null;

		try
		{
			if (!(new JSONObject(result)).has("artist"))
				return null;

			JSONObject resultJson = new JSONObject(result);
			JSONArray contentList = resultJson.getJSONArray("artist");
			for (int index = 0; index < contentList.length(); index++)
			{
				JSONObject obj = (JSONObject) contentList.get(index);
				String artistName = stripBrackets(obj.getString("artistname"));

				if (artistName.contains(queryName))
				{
					artistId = obj.getString("artistid");
					break;
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		String infoUrl = String
				.format(HOST + "v1/restserver/ting?from=webapp_music&method=baidu.ting.artist.getInfo&format=json&callback=&tinguid=%s&_=%s",
						artistId, ""
								+ System.currentTimeMillis());

		result = HttpFetcher.httpGetText(infoUrl);
		if (result == null)
			return null;

		result = result.replace("/**/(", "");
		result = result.replace(");", "");

		String picUrl = null;

		try
		{
			JSONObject resultJson = new JSONObject(result);
			if (resultJson.has("pic_premium"))
			{
				picUrl = resultJson.getString("pic_premium");
			} else if (resultJson.has("avatar_big"))
			{
				picUrl = resultJson.getString("avatar_big");
			}  
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return picUrl;

	}

	/**
	 * Returns null for null input; whether the title search finds a song id decides if the song or
	 * the artist picture is tried first.
	 */
	public String getArtUrl(AlbumInfo songInfo)
	{
		if (songInfo == null)
		{
			return null;
		}
		
		String songId = searchSongId(songInfo);
		return fetchSongArtUrl(songInfo, songId);
	}

}
