/*
 * Pulls song and media fields out of a UPnP-style metadata string with regular expressions and
 * packs them into an AlbumInfo. parseMetadata runs one search per field, passes title, album and
 * artist through e.b, then replaces missing values with "" or 0. The searches use regular
 * expressions, not an XML parser, so each value is the raw text between the first matching opening
 * tag and the last matching closing tag.
 */
package com.galsaza.song;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.b.a.e.e;

import com.galsaza.model.AlbumInfo;

/**
 * song 专用
 */
public class SongMetadataParser {

    public static AlbumInfo parseMetadata(String metadata ) {
        AlbumInfo mi = new AlbumInfo() ;

        String bitrate = parseBitrate(metadata) ;
        String songid = parseSongId(metadata) ;
        String seingerid = parseSingerId(metadata) ;
        String albumid = parseAlbumId(metadata) ;
        String resurl = parseResUrl(metadata) ;
        String sduration = parseDurationTag(metadata) ;
        String title = parseTitle(metadata) ;
        String album = parseAlbum(metadata) ;
        String albumarturi = parseAlbumArtUri(metadata) ;
        String artist = parseArtist(metadata) ;

        title = e.b(title) ;
        album = e.b(album) ;
        artist = e.b(artist) ;

        mi.album = (album == null ? "" : album) ;
        // Ids and bitrate go through parseIntOrZero, so a missing tag (null) or a value beyond int
        // range becomes 0.
        mi.albumId = parseIntOrZero(albumid) ;
        mi.albumArtUri = (albumarturi == null ? "" : albumarturi) ;
        mi.title = (title == null ? "" : title) ;
        mi.singer = (artist == null ? "" : artist) ;
        mi.artist = (artist == null ? "" : artist) ;

        mi.bitrate = parseIntOrZero(bitrate) ;
        mi.playUri = (resurl == null ? "" : resurl) ;
        // The duration comes from the first duration="..." attribute anywhere in the text,
        // converted by parseDuration.
        mi.duration = (sduration == null ? 0 : parseDuration(sduration)) ;

        mi.singerId =  parseIntOrZero(seingerid) ;
        mi.songId  = parseIntOrZero(songid) ;

        return mi;
    }


    /**
     * Builds "<tag>(.*)</tag>"; the tag argument is itself regex, so "song:\\s*id" also matches
     * "<song: id>".
     */
    private static String tagPattern(String tag ) {
        return  ("<" ) + tag + (">(.*)</") +tag +(">") ;
    }

    private static String firstGroup(String patten , String text ) {
        // DOTALL lets the group cross line breaks, and the greedy group runs to the last closing
        // tag: "<dc:title>A</dc:title><dc:title>B</dc:title>" yields "A</dc:title><dc:title>B".
        // CASE_INSENSITIVE lets tag names match in any case. The pattern is compiled on every
        // call.
        Pattern p = Pattern.compile(patten , Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL) ;
        Matcher m = p.matcher(text);
        if(m.find()) return m.group(1) ;
        return null ;
    }

    private static String parseBitrate(String text) {
        return firstGroup(tagPattern("song:\\s*bitrate"), text) ;
    } ;
    private static String parseSongId(String text) {
        return firstGroup(tagPattern("song:\\s*id"), text) ;
    } ;
    private static String parseSingerId(String text) {
        return firstGroup(tagPattern("song:\\s*singerid"), text  ) ;
    } ;
    private static String parseAlbumId(String text) {
        return firstGroup(tagPattern("song:\\s*albumid"), text  ) ;
    } ;

    private static String parseResUrl(String text) {
        return firstGroup(resPattern(), text) ;
    } ;

    private static String parseDurationTag(String text) {
        return firstGroup(durationPattern(), text) ;
    } ;

    private static String parseTitle(String text) {
        return firstGroup(tagPattern("dc:\\s*title"), text ) ;
    } ;

    private static String parseArtist(String text) {
        return firstGroup(tagPattern("upnp:\\s*artist"), text  ) ;
    } ;

    private static String parseAlbum(String text) {
        return  firstGroup(tagPattern("upnp:\\s*album"), text ) ;
    } ;

    private static String parseAlbumArtUri(String text) {
        return firstGroup(tagPattern("upnp:\\s*albumArtURI"), text ) ;
    } ;

    // time strings ("HH:MM:SS[.fff]") become milliseconds, plain numbers are taken as they are
    public static long parseDuration(String sduration) {
        long v = 0 ;
        try{
            if(sduration.contains(":")) {
                // A fractional part is cut off before conversion: "00:04:05.500" becomes
                // "00:04:05", and the time value is then multiplied by 1000.
                if(sduration.contains(".")) {
                    v = ModelUtil.fromTimeString(sduration.substring(0, sduration.indexOf("."))) * 1000;
                } else {
                    v = ModelUtil.fromTimeString(sduration ) * 1000 ;
                }
            } else {
                // Plain numbers are parsed as int; any failure, including null input, leaves v at
                // 0.
                v = Integer.parseInt(sduration) ;
            }
        } catch (Exception e) {
            ;
        }

        return v ;

    }

    private static int parseIntOrZero(String text ) {
        try{
            return Integer.parseInt(text) ;
        } catch (Exception e) {
            ;
        }

        return 0 ;
    }

    private static String resPattern() {
    	// The opening tag must have at least one character between "res" and ">", such as
    	// attributes, and the greedy capture runs to the last "</res>".
    	return ("<res.*[^>]>(.*)</res>");
    }

    private static String durationPattern() {
        return ("duration=\"([^\"]*)\"");
    }
}
