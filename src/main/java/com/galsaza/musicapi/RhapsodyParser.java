/*
 * Turns a ResultDidl string into a RhapsodyTrack. The AlbumInfo from the d_2 call is copied field
 * by field by toTrackInfo, then two scans of the raw text fill itemId and songIdTag. parseTrack is
 * synchronized, so only one parse runs at a time.
 */
package com.galsaza.musicapi;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyTrack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Parse ResultDidl
 *
 */
public class RhapsodyParser {

	/**
	 *
	 * 解析 ResultDidl 返回 RhapsodyTrack
	 *
	 * */
	public static  synchronized RhapsodyTrack parseTrack(String resultDidl) {
		AlbumInfo info = org.teleal.cling.support.b.a.e.d_2.a(resultDidl);

		RhapsodyTrack t = toTrackInfo(info);

		// Keeps only the text between 'item id="' and the next quote, so '<item id="abc" ...>'
		// gives abc; no match gives an empty string.
		Pattern p1 = Pattern.compile("(?<=item id=\").*?(?=\")");
		Matcher m1 = p1.matcher(resultDidl) ;
		if(m1.find()){
			t.itemId = m1.group();
		}else{
			t.itemId = "";
		}

		if(resultDidl.contains("<song:id>")){
			// Cuts from the first opening tag to the first closing tag, then strips the opening
			// tag, so '<song:id>42</song:id>' gives 42.
			t.songIdTag = resultDidl.substring(resultDidl.indexOf("<song:id>"), resultDidl.indexOf("</song:id>")).replace("<song:id>", "");
		}else{
			t.songIdTag = "";
		}


		return t;
	}

	/**
	 * 将AlbumInfo对象转换为RhapsodyTrack对象
	 * */
	public static  RhapsodyTrack toTrackInfo(AlbumInfo info){
		RhapsodyTrack t = new RhapsodyTrack();
		t.title = info.title;
		t.artist = info.artist;
		t.creator =  info.creator;
		t.album = info.album;
		t.albumArtUri = info.albumArtUri;
		t.songId = info.songId;
		t.typeDescription = info.typeDescription;
		t.duration = info.duration;
		t.playUri = info.playUri;
		return t;
	}
}
