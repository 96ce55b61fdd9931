/*
 * Loads a singer's songs or albums from a JSON web service and converts the response arrays into
 * Song and AlbumInfo lists. Each load method builds the request URL, sends it through HttpClient2,
 * and in the success handler reads the "data" array and hands the parsed list to its callback. Any
 * exception while reading the response is rerouted into the same handler's onFailure, so callers
 * get onError for both network and content errors. The parsers fill each field separately and fall
 * back to zero or an empty string when a field is missing or unreadable.
 */
package com.galsaza.song;

import com.galsaza.http.HttpCallback;
import com.galsaza.http.HttpClient2;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MediaResource;
import com.galsaza.model.Song;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.model.ModelUtil;

/**
 * 歌手列表
 */

public class SingerApi {

    public static void loadSongs(long singerId , int startIndex , int count ,final SongListCallback callback ) {
        // singerSongsUrl puts count in size and startIndex in page, so startIndex is a page
        // number, not an item offset.
        final String url = singerSongsUrl(singerId , startIndex , count ) ;
        String s = url ;
        // The formatted URL is percent-decoded before sending; if decoding throws, the undecoded
        // URL kept in s is sent instead.
        try {
            s = URLDecoder.decode(url , "UTF-8") ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace() ;
        }

        HttpClient2.request(s , new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    JSONObject jobj = new JSONObject(result);
                    // With a null callback the body is still parsed as JSON, but no result is
                    // delivered.
                    if(callback != null ) {
                        // totalCount and pageCount are optional: a missing or non-integer value
                        // leaves 0 instead of failing the load.
                        int totalCount = 0 ;
                        try{
                            totalCount = jobj.getInt("totalCount") ;
                        } catch (Exception e) {
                            ;
                        }
                        int pageCount = 0 ;
                        try{
                            pageCount = jobj.getInt("pageCount") ;
                        } catch (Exception e) {
                            ;
                        }

                        // Unlike the counts, "data" is required; a missing key or a non-array
                        // value throws and lands in onFailure through the catch below.
                        JSONArray array  = (JSONArray) jobj.get("data");
                        List<Song> songs = parseSongs(array) ;

                        // parseSongs returns null for an empty data array, which is reported as an
                        // error rather than as an empty list; a non-empty array whose entries were
                        // all skipped still gives an empty list to onSongs.
                        if(songs == null) {
                            onFailure(new IllegalStateException("has not ttsongs") );
                        } else {
                            callback.onSongs(songs , totalCount , pageCount );
                        }
                    }

                }catch (Exception e) {
                    e.printStackTrace();

                    // Calling this handler's own onFailure sends parse errors down the same path
                    // as network errors, so callback.onError receives them.
                    onFailure(e);
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                if(callback != null ) {
                    callback.onError(throwable) ;
                }

            }
        } ) ;
    }


    public static void loadAlbums(long singerId    ,final AlbumListCallback callback  ) {
        // Requests only the first page of up to 50 albums; there are no paging arguments.
        String url = String.format("http://api.dongting.com/song/singer/%s/albums?size=50&page=1" , "" + singerId  ) ;

        HttpClient2.request(url , new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    JSONObject jobj = new JSONObject(result);
                    if(callback != null ) {
                        JSONArray array  = (JSONArray) jobj.get("data");
                        // Unlike loadSongs, a null list from an empty data array is passed
                        // straight to onAlbums, so implementations must accept null.
                        List<AlbumInfo> albums = parseAlbums(array) ;
                        callback.onAlbums(albums);
                    }

                }catch (Exception e) {
                    e.printStackTrace();

                    onFailure(e);
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                if(callback != null ) {
                    callback.onError(throwable) ;
                }

            }
        } ) ;
    }

    public static String singerSongsUrl(long singerId , int startIndex , int count ) {
        return String.format("http://api.dongting.com/song/singer/%s/songs?size=%s&page=%s" , "" + singerId  , "" + count   , "" + startIndex  ) ;
    }

    public static interface SongListCallback {
        void onError(Throwable error) ;
        void onSongs(List<Song> songs , int totalCount , int pageCount) ;
    }

    public static interface  AlbumListCallback {
        void onError(Throwable error) ;
        void onAlbums(List<AlbumInfo> albums ) ;
    }

    /**
     * Builds one Song per array entry, reading each field in its own try block so a bad field only
     * resets that field to 0 or "". An entry is dropped when it is not an object or when urlList
     * is missing or empty. The returned list is null when the array is empty.
     */
    private static List<Song> parseSongs(JSONArray array) {
        int size = array.length() ;
        List<Song> songs = null ;
        if(size > 0 ) {
            songs = new ArrayList<Song>() ;
        }

        for (int i = 0; i < size; i++) {
            try {

                JSONObject jobj = array.getJSONObject(i);

                Song song = new Song() ;

                // songid , name , singer , singerid , album , albumid

                try{
                    long songid = jobj.getLong("songId") ;
                    song.songId  = songid ;
                } catch (Exception e) {
                    song.songId = 0 ;
                }

                try{
                    song.name  = jobj.getString("name") ;
                } catch (Exception e) {
                    song.name  = "" ;
                }

                try{
                    song.singerName  = jobj.getString("singerName");
                } catch (Exception e) {
                    song.singerName  = "" ;
                }

                try{
                    song.singerId  = jobj.getLong("singerId");
                } catch (Exception e) {
                    song.singerId = 0 ;
                }


                try{
                    song.albumName  = jobj.getString("albumName");
                } catch (Exception e) {
                    song.albumName = "" ;
                }
                // An album name of "null" in any letter case is treated as absent.
                if (song.albumName.toUpperCase().equals("NULL")) song.albumName = "";


                try{
                    song.albumId  = jobj.getLong("albumId");
                } catch (Exception e) {
                    song.albumId = 0 ;
                }

                try{
                    song.pickCount  = jobj.getInt("pick_count");
                } catch (Exception e) {
                    song.pickCount  = 0 ;
                }




                // getJSONArray throws when urlList is missing or not an array; the outer catch
                // then logs it and drops the entry.
                JSONArray resALy = jobj.getJSONArray("urlList") ;
                int sizeR = 0 ;
                if(resALy != null) {
                    sizeR = resALy.length() ;
                }
                if(sizeR <= 0) continue ;

                // only the last entry of urlList is used
                JSONObject jobjMedia = resALy.getJSONObject(sizeR - 1);

                MediaResource resource = new MediaResource() ;
                // duration is either a time string or a plain number
                try{
                    // A value with a colon goes through ModelUtil.fromTimeString and is multiplied
                    // by 1000; any other value is used as is, e.g. "215000" stays 215000. Any
                    // parse error leaves 0. Unlike parseDuration, a fraction after the seconds is
                    // not cut off first.
                    String durationText = jobjMedia.getString("duration") ;
                    if(durationText.contains(":")) {
                        resource.duration = ModelUtil.fromTimeString(durationText ) * 1000 ;
                    } else {
                        resource.duration = Long.parseLong(durationText) ;
                    }

                } catch (Exception e) {
                    resource.duration = 0 ;
                }

                try{
                    resource.suffix = jobjMedia.getString("suffix");
                } catch (Exception e) {
                    resource.suffix = "" ;
                }

                try{
                    resource.bitRate = jobjMedia.getInt("bitRate");
                } catch (Exception e) {
                    resource.bitRate = 0 ;
                }

                try{
                    resource.typeDescription = jobjMedia.getString("typeDescription");
                } catch (Exception e) {
                    resource.typeDescription = "" ;
                }

                try{
                    resource.url = jobjMedia.getString("url");
                } catch (Exception e) {
                    resource.url = "" ;
                }

                try{
                    resource.size  = jobjMedia.getLong("size");
                } catch (Exception e) {
                    resource.size  = 0 ;
                }

                try{
                    resource.type = jobjMedia.getInt("type");
                } catch (Exception e) {
                    resource.type = 0 ;
                }

                // After this add the list is non-empty, so every entry that reaches this point
                // passes the check below.
                song.resources.add(resource) ;

                if(song.resources != null && song.resources.size() > 0 ) {
                    // songs is non-null here, since the loop only runs when size is positive.
                    songs.add(song) ;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return songs ;
    }

    /**
     * Builds one AlbumInfo per object entry, using has() checks so missing keys become "" or 0. A
     * present id that is not numeric still throws and drops that entry. The result is null for an
     * empty array.
     */
    private static List<AlbumInfo> parseAlbums(JSONArray array) {
        int size = array.length() ;
        List<AlbumInfo> albums = null ;
        if(size > 0 ) {
            albums = new ArrayList<AlbumInfo>() ;
        }

        for (int i = 0; i < size; i++) {
            try {

                JSONObject jobj = array.getJSONObject(i);
                if(jobj == null) continue ;

                AlbumInfo mi = new AlbumInfo() ;

                if(jobj.has("name")) mi.album  = jobj.getString("name") ;
                else mi.album  = "" ;

                if(jobj.has("singerName")) mi.singer  = jobj.getString("singerName") ;
                else mi.singer = "" ;
                // artist mirrors singer.
                mi.artist = mi.singer ;

                if(jobj.has("publishDate")) mi.publishTime  = jobj.getString("publishDate") ;
                else mi.publishTime = "" ;

                if(jobj.has("picUrl")) mi.albumArtUri  = jobj.getString("picUrl") ;
                else mi.albumArtUri  = "" ;

                if(jobj.has("singerId")) mi.singerId  = jobj.getLong("singerId") ;
                else mi.singerId = 0 ;

                if(jobj.has("albumId")) mi.albumId  = jobj.getLong("albumId") ;
                else mi.albumId = 0 ;

                albums.add(mi) ;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return albums ;
    }
}
