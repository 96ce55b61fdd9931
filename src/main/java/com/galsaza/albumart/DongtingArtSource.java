/*
 * Looks up a cover URL from the album endpoint, then from the singer endpoint, using the ids the
 * song carries. An answer is accepted only when the response repeats the requested album id or the
 * exact artist name; any failure gives null.
 */
package com.galsaza.albumart;

import android.text.TextUtils;

import com.galsaza.model.AlbumInfo;

import org.json.JSONObject;

public class DongtingArtSource
{
	// The settings cavalier.dongting.url and cavalier.ttpod.url move the hosts.
	static String albumUrlFormat = System.getProperty("cavalier.dongting.url", "http://api.dongting.com/") + "song/album/%s";
	static String singerUrlFormat = System.getProperty("cavalier.dongting.url", "http://api.dongting.com/") + "song/singer/%s?detail=false";
	static String picUrlFormat = System.getProperty("cavalier.ttpod.url", "http://lp.music.ttpod.com/") + "pic/down?artist=%s";
	
	
	public String resolvePicUrl(AlbumInfo songInfo)
	{
		
		String url = fetchAlbumPic(songInfo);
		
		// getString returns a JSON null as the text "null", so that text also counts as no result.
		if (isEmptyResult (url)) {
			url = fetchSingerPic(songInfo);
		}
		
		return url;
	}
	
	
	private static String fetchAlbumPic(AlbumInfo songInfo)
	{
		String gUrl = String.format(albumUrlFormat, songInfo.albumId);
		
		String result = HttpFetcher.httpGetText(gUrl);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		
		
		try
		{
			JSONObject jsObj = new JSONObject(result);
			if (jsObj.has("data"))
			{
				JSONObject dataObj = jsObj.getJSONObject("data");
				if (dataObj.has("albumId") && dataObj.getLong("albumId") == songInfo.albumId)
				{
					return dataObj.getString("picUrl");
				}				
			}
		} catch (Exception e)
		{
		}
		
		return null;		
	}
	
	private static String fetchSingerPic(AlbumInfo songInfo)
	{
		String gUrl = String.format(singerUrlFormat, songInfo.singerId);
		
		String result = HttpFetcher.httpGetText(gUrl);
		try
		{
			JSONObject jsObj = new JSONObject(result);
			if (jsObj.has("data"))
			{
				JSONObject dataObj = jsObj.getJSONObject("data");
				// lookupArtUrl sets artist to one name candidate, so the singer's name must equal
				// that candidate exactly.
				if (dataObj.has("name") && dataObj.getString("name").equals(songInfo.artist))
				{
					return dataObj.getString("picUrl");
				}				
			}
		} catch (Exception e)
		{
		}
		
		return null;
	}
	
	private boolean isEmptyResult(String result) {
		if (result == null) {
			return true;
		}
		
		if (result.equals("null")) {
			return true;
		}
		
		
		return false;
	}
	
	
}
