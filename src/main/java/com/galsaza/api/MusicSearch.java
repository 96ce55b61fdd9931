/*
 * Queries a remote music search service over HTTP and turns its JSON replies into AlbumInfo lists
 * handed to a SearchCallback. Each public method builds a URL, issues a GET through HttpClient2
 * and parses the body inside the HttpCallback's onSuccess. Any exception there is passed to that
 * callback's own onFailure, so the caller learns of it through onError. The two song parsers
 * choose one stream per song with pickUrlByQuality. That method first indexes the stream entries
 * by description via indexByDescription, then chooses among them by a quality value read when it
 * is called. Songs with no usable stream or with an empty URL are dropped.
 */
package com.galsaza.api;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galsaza.http.HttpCallback;
import com.galsaza.http.HttpClient2;
import com.galsaza.model.AlbumInfo;

public class MusicSearch {
    /**
     * Fetches a song list. The reply must be a JSON object whose data object holds a songList
     * array. A reply without a data key yields onResult(null). A data value that is not an object,
     * or one that lacks songList, throws inside onSuccess and ends in onError.
     */
    public static void fetchSongList(String url,final SearchCallback callback){
        HttpClient2.get(15,url, new HttpCallback() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                try {
                    JSONObject arr = new JSONObject(content);
                    List<AlbumInfo> songList = null;
                    if(arr.has("data")){
                        JSONObject data = (JSONObject) arr.get("data");
                        // Parsing is skipped entirely when no callback is given, since the result
                        // would have nowhere to go.
                        if(callback != null){
                            songList = parseSongList((JSONArray) data.get("songList"));
                            callback.onResult(songList);
                        }
                    }else{
                        if(callback != null){
                            // A missing data key is reported as a null list, not as an error.
                            callback.onResult((List<AlbumInfo>)null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Calling this callback's own onFailure sends parse errors to
                    // callback.onError. These include a ClassCastException from the casts above
                    // and any exception thrown by callback.onResult itself.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
    /**
     * Searches songs by free text, one page at a time. The query is form-encoded by URLEncoder, so
     * spaces become '+'. Size and page go into the query string as decimal text, e.g. page 2 with
     * size 20 gives size=20&page=2.
     */
    public static void searchSongOrSinger(String content, int nPageIndex, int pageSize, final SearchCallback callback){
        final String url = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s&size=%s&page=%s", URLEncoder.encode(content), pageSize + "", nPageIndex +"");
        System.out.println(url+"==>searchSongOrSinger");
        HttpClient2 cllient = new HttpClient2();
        cllient.get(15,url,new HttpCallback() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                try {
                    JSONObject arr = new JSONObject(content);
                    int totalPages = 0;
                    // A missing or non-integer pages value leaves totalPages at 0 instead of
                    // failing the whole reply.
                    try{
                        totalPages = arr.getInt("pages");
                    }catch (Exception e){
                    }
                    if(callback != null){
                        // data must be a JSON array. parseSongs returns null for an empty array,
                        // so onPagedResult can receive null together with the page count.
                        callback.onPagedResult(parseSongs((JSONArray) arr.get("data")),totalPages);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
    /**
     * Converts search hits into AlbumInfo items. The list is created only when the array is
     * non-empty, so an empty array returns null. A non-empty array whose items are all skipped
     * returns an empty list. Each field falls back to an empty string or 0 when it is absent or of
     * the wrong type.
     */
    private static List<AlbumInfo> parseSongs(JSONArray dataList) {
        List<AlbumInfo> songs = null;
        int len = dataList.length();
        if (len > 0) {
            songs = new ArrayList<AlbumInfo>();
        }
        for (int i = 0; i < len; i++) {
            try {
                JSONObject item = dataList.getJSONObject(i);
                JSONArray urlList = null;
                try {
                    // A missing url_list leaves urlList null, and the item is skipped below.
                    urlList = item.getJSONArray("url_list");
                } catch (Exception e) {

                }
                if (urlList == null || urlList.length() <= 0) {
                    continue;
                }
                // Besides url_list, pickUrlByQuality also looks at the item's ll_list or llList
                // for a lossless entry.
                JSONObject urlData = pickUrlByQuality(urlList,item);
                if(urlData == null){
                    continue;
                }
                AlbumInfo info = new AlbumInfo();
                try {
                    info.artist = item.getString("singer_name");
                } catch (Exception e){
                    info.artist = "";
                }
                // creator always mirrors artist, including the empty fallback.
                info.creator = info.artist;
                try {
                    info.singerId = item.getLong("singer_id");
                } catch (Exception e) {
                    info.singerId = 0;
                }
                try {
                    info.songId = item.getLong("song_id");
                } catch (Exception e) {
                    info.songId = 0;
                }
                try {
                    info.album = item.getString("album_name");
                } catch (Exception e) {
                    info.album = "";
                }
                try {
                    info.albumId = item.getLong("album_id");
                } catch (Exception e) {
                    info.albumId = 0;
                }
                try {
                    info.title = item.getString("song_name");
                } catch (Exception e) {
                    info.title = "";
                }
                try {
                    // pick_count is read as text and parsed; text that is not a whole number gives
                    // 0. The result is stored in pageIndex.
                    info.pageIndex = Integer.parseInt(item.getString("pick_count"));
                } catch (Exception e){
                    info.pageIndex = 0;
                }
                // No cover art comes from this reply. Duration starts at 0 and is replaced below
                // when the stream entry carries one.
                info.albumArtUri = "";
                info.duration = 0;
                // urlData is non-null here, because null picks were skipped above.
                if (urlData != null) {
                    try {
                        info.playUri = urlData.getString("url");
                    } catch (Exception e) {
                        info.playUri = "";
                    }
                    // An entry without a playable URL is dropped even though a stream was picked.
                    if(info.playUri.equals("")){
                        continue;
                    }
                    try {
                        // The stream's bitRate value is kept in pageSize.
                        info.pageSize = urlData.getInt("bitRate");
                    } catch (Exception e) {
                        info.pageSize = 0;
                    }
                    try {
                        info.format = urlData.getString("format");
                    } catch (Exception e) {
                        info.format = "";
                    }
                    try {
                        info.typeDescription = urlData.getString("typeDescription");
                    } catch (Exception e) {
                        info.typeDescription = "";
                    }
                    try {
                        info.size = urlData.getString("size");
                    } catch (Exception e) {
                        // size stays a string, so its fallback is the text "0" rather than an
                        // empty string.
                        info.size = "0";
                    }
                    try {
                        info.type = urlData.getInt("type");
                    } catch (Exception e) {
                        info.type = 0;
                    }
                    try {
                        // A value containing ':' goes through ModelUtil.fromTimeString and is
                        // multiplied by 1000, so a result of 215 becomes 215000. Any other value is
                        // parsed as is and not scaled. Unparsable text gives 0.
                        String seconds = urlData.getString("duration");
                        if(seconds.contains(":")){
                            long second =  org.teleal.cling.model.ModelUtil.fromTimeString(seconds);
                            info.duration = second * 1000;
                        }else{
                            info.duration = Long.parseLong(seconds);
                        }
                    } catch (Exception e) {
                        info.duration = 0;
                    }
                }
                // Every parsed item gets the same sourceType value.
                info.sourceType = org.teleal.cling.support.b.a.e.a_2.c;
                songs.add(info);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return songs;
    }
    /**
     * Converts album hits. Null or empty input returns null. The album id comes from _id and the
     * cover from pic200, and the song_ids value is stored as text in picUrl. No stream is
     * selected, so no album is dropped for lack of a URL.
     */
    private static List<AlbumInfo> parseAlbums(JSONArray dataList) {
        List<AlbumInfo> retAlbums = null;
        if (dataList != null && dataList.length() > 0) {
            retAlbums = new ArrayList<AlbumInfo>();
            for (int i = 0; i < dataList.length(); i++) {
                try {
                    JSONObject album = dataList.getJSONObject(i);
                    AlbumInfo info = new AlbumInfo();
                    try {
                        info.albumId = album.getLong("_id");
                    } catch (Exception e) {
                        info.albumId = 0;
                    }
                    try {
                        info.album = album.getString("name");
                    } catch (Exception e) {
                        info.album = "";
                    }
                    try {
                        info.artist = album.getString("singer_name");
                    } catch (Exception e) {
                        info.artist = "";
                    }
                    info.creator = info.artist;

                    try {
                        info.picUrl = album.getString("song_ids");
                    } catch (Exception e) {
                        info.picUrl = "";
                    }
                    try {
                        info.publishTime = album.getString("publish_time");
                    } catch (Exception e) {
                        info.publishTime = "";
                    }
                    try {
                        info.albumArtUri = album.getString("pic200");
                    } catch (Exception e) {
                        info.albumArtUri = "";
                    }
                    info.sourceType = org.teleal.cling.support.b.a.e.a_2.c;
                    retAlbums.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return retAlbums;
    }

    /**
     * Parses the songList array of fetchSongList replies, which use camelCase keys (songId,
     * urlList, singerName) where parseSongs uses snake_case. Items with no urlList, no matching
     * stream or an empty URL are left out. Only url, bitRate and duration are read from the stream
     * entry here; format, size and type are not set.
     */
    private static List<AlbumInfo> parseSongList(JSONArray songListArray){
        List<AlbumInfo> pList = null;
        if (songListArray != null && songListArray.length() > 0) {
            pList = new ArrayList<AlbumInfo>();
            // The try encloses the whole loop, so a single JSONException, e.g. from a non-object
            // element, stops parsing and returns the items collected so far.
            try {
                for (int i = 0; i < songListArray.length(); i++) {
                    JSONObject langListObject = songListArray.getJSONObject(i);
                    JSONArray playlist = null;
                    if(langListObject.has("urlList")){
                        playlist = (JSONArray) langListObject.getJSONArray("urlList");
                    }else{
                        playlist = null;
                    }
                    if(playlist != null && playlist.length() > 0){
                        JSONObject urlData = pickUrlByQuality(playlist,
                                langListObject);
                        if(urlData == null){
                            continue;
                        }
                        AlbumInfo info = new AlbumInfo();
                        try {
                            info.songId = langListObject.getLong("songId");
                        } catch (Exception e) {
                            info.songId = 0;
                        }
                        // Unlike the other fields, singerId has no try of its own, so a value that
                        // is present but not numeric reaches the outer catch and ends the loop.
                        if(langListObject.has("singerId")){
                            info.singerId = langListObject.getLong("singerId");
                        }else{
                            info.singerId = 0;
                        }
                        try {
                            info.title = langListObject.getString("name");
                        } catch (Exception e) {
                            info.title = "";
                        }
                        try {
                            info.artist = langListObject.getString("singerName");
                        } catch (Exception e) {
                            info.artist = "";
                        }
                        info.creator = info.artist;
                        try {
                            info.album = langListObject.getString("albumName");
                        } catch (Exception e) {
                            info.album = "";
                        }
                        try {
                            info.albumId = langListObject.getLong("albumId");
                        } catch (Exception e) {
                            info.albumId = 0;
                        }
                        // playlist is known to be non-null and non-empty here, so this block
                        // always runs.
                        if(playlist != null){
                            try {
                                info.playUri = urlData.getString("url");
                            } catch (Exception e) {
                                info.playUri = "";
                            }
                            if(info.playUri.equals("")){
                                continue;
                            }
                            try {
                                info.pageSize = urlData.getInt("bitRate");
                            } catch (Exception e) {
                                info.pageSize = 0;
                            }
                            try {
                                // Same duration handling as in parseSongs.
                                String seconds = urlData.getString("duration");
                                if(seconds.contains(":")){
                                    long second =  org.teleal.cling.model.ModelUtil.fromTimeString(seconds);
                                    info.duration = second * 1000;
                                }else{
                                    info.duration = Long.parseLong(seconds);
                                }
                            } catch (Exception e) {
                                info.duration = 0;
                            }
                        }
                        info.sourceType = org.teleal.cling.support.b.a.e.a_2.c;
                        pList.add(info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pList;
    }

    // Maps each stream entry by its quality description; the first lossless entry is included too.
    private static Map<String, JSONObject> indexByDescription(
            JSONArray urlList, JSONObject langObj) {
        JSONObject urlData = null;
        // Returns null only for a null or empty stream list. Otherwise the map can still come back
        // empty if no entry carries a description.
        if (urlList == null || urlList.length() == 0)
            return null;
        Map<String, JSONObject> urlitems = new HashMap<String, JSONObject>();
        if (langObj != null) {
            JSONArray lrList = null;
            // ll_list is preferred when both spellings are present. A value that is not an array
            // is logged and ignored.
            if(langObj.has("ll_list")){
                try {
                    lrList = (JSONArray) langObj.getJSONArray("ll_list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(langObj.has("llList")){
                try {
                    lrList = (JSONArray) langObj.getJSONArray("llList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                lrList = null;
            }
            if (lrList != null && lrList.length() > 0) {
                try {
                    // Only the first lossless entry is taken, and it goes into the map before the
                    // main list. A main-list entry with the same description therefore replaces
                    // it.
                    urlData = lrList.getJSONObject(0);
                    String description = null;
                    if (urlData.has("type_description"))
                        description = urlData.getString("type_description");
                    // When both key spellings exist, typeDescription wins because it is read
                    // second.
                    if(urlData.has("typeDescription"))
                        description = urlData.getString("typeDescription");
                    if (description != null)
                        urlitems.put(description, urlData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Later entries overwrite earlier ones with the same description. Entries carrying neither
        // key are left out of the map.
        for (int j = 0; j < urlList.length(); j++) {
            try {
                urlData = urlList.getJSONObject(j);
                String description = null;
                if (urlData.has("type_description"))
                    description = urlData.getString("type_description");
                if(urlData.has("typeDescription"))
                    description = urlData.getString("typeDescription");
                if (description != null)
                    urlitems.put(description, urlData);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return urlitems;
    }

    // Picks the stream matching the configured quality, falling back to the other qualities in order.
    private static JSONObject pickUrlByQuality(JSONArray urlList,
                                               JSONObject langObj) {
        // indexByDescription can return an empty map, and then every branch below returns null.
        Map<String, JSONObject> urlItems = indexByDescription(urlList, langObj);
        if (urlItems == null)
            return null;
        // The wanted quality is read anew on each call and compared against four constants. Any
        // other value returns null, which makes the callers drop the song.
        org.teleal.cling.support.b.a.d.a_2 type = org.teleal.cling.support.b.a.e.c_2.a;
        // Each branch tries its own description key first, then the others in a fixed order. For
        // example, HIGH_DEFINITION with only the key it tests third present misses twice and
        // returns that entry.
        if (type == org.teleal.cling.support.b.a.d.a_2.SUPER_DEFINITION) {
            if (urlItems.containsKey("超高品质"))
                return urlItems.get("超高品质");
            if (urlItems.containsKey("标准品质"))
                return urlItems.get("标准品质");
            if (urlItems.containsKey("流畅品质"))
                return urlItems.get("流畅品质");
            return null;
        } else if (type == org.teleal.cling.support.b.a.d.a_2.HIGH_DEFINITION) {
            if (urlItems.containsKey("标准品质"))
                return urlItems.get("标准品质");
            if (urlItems.containsKey("流畅品质"))
                return urlItems.get("流畅品质");
            if (urlItems.containsKey("超高品质"))
                return urlItems.get("超高品质");
            return null;
        } else if (type == org.teleal.cling.support.b.a.d.a_2.FLUENCY_DEFINITION) {
            if (urlItems.containsKey("流畅品质"))
                return urlItems.get("流畅品质");
            if (urlItems.containsKey("标准品质"))
                return urlItems.get("标准品质");
            if (urlItems.containsKey("超高品质"))
                return urlItems.get("超高品质");
            return null;
        } else if (type == org.teleal.cling.support.b.a.d.a_2.NONDESTRUCT_DEFINITION) {// 无损品质
            if (urlItems.containsKey("无损品质"))
                return urlItems.get("无损品质");// 无损
            if (urlItems.containsKey("超高品质"))
                return urlItems.get("超高品质");// 超品
            if (urlItems.containsKey("标准品质"))
                return urlItems.get("标准品质");// 标准
            if (urlItems.containsKey("流畅品质"))
                return urlItems.get("流畅品质");// 流畅
            return null;
        }

        return null;
    }
    /**
     * Searches albums. Unlike the song search, it puts page before size in the query and reports
     * through onResult rather than onPagedResult, with no page count.
     */
    public static void searchAlbums(String content,int nPageIndex,int pageSize,final SearchCallback callback){

        HttpClient2.get(15, String.format("http://so.ard.iyyin.com/albums/search?q=%s&page=%s&size=%s", URLEncoder.encode(content),nPageIndex+"",pageSize+""), new HttpCallback() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                try {
                    JSONObject arr = new JSONObject(content);
                    if(callback !=null){
                        // data must be a JSON array. A missing key or a value of another type goes
                        // to onError, and an empty array gives onResult(null).
                        callback.onResult(parseAlbums((JSONArray) arr.get("data")));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if(callback !=null){
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Receives results from the three searches. fetchSongList and searchAlbums call onResult, and
     * searchSongOrSinger calls onPagedResult with the page count. All three route their failures
     * to onError.
     */
    public interface SearchCallback{
        public void onResult(List<AlbumInfo> albumList);
        public void onPagedResult(List<AlbumInfo> songs,int totalPage);
        public void onError(Throwable th);

    }

}
