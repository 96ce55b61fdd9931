/*
 * Turns the music service's JSON arrays and objects into model objects, with one static method per
 * kind. Each list method walks its array in order and hands every element to the single-object
 * reader of that kind, or builds the model inline, so a list keeps the server's order and an empty
 * array gives an empty list. Fields are read with org.json's opt methods, which give "" for a
 * missing string and 0 for a missing number instead of throwing. The only JSONException comes from
 * getJSONObject when an array element is not an object, and it stops the whole list.
 */
package com.galsaza.musicapi;

import com.galsaza.model.rhapsody.AlbumInfo;
import com.galsaza.model.rhapsody.ArtistDetail;
import com.galsaza.model.rhapsody.ArtistInfo;
import com.galsaza.model.rhapsody.GenreInfo;
import com.galsaza.model.rhapsody.PlaylistInfo;
import com.galsaza.model.rhapsody.PostInfo;
import com.galsaza.model.rhapsody.SimilarArtists;
import com.galsaza.model.rhapsody.StationInfo;
import com.galsaza.model.rhapsody.TrackInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the music service's JSON answers into the Napster (Rhapsody) models: a track's artist and
 * album are objects of their own ({"id", "name"}); a missing value reads as empty.
 */
public class ResponseParser {

    public static List<TrackInfo> parseTracks(JSONArray array) throws JSONException {
        List<TrackInfo> list = new ArrayList<TrackInfo>();
        for (int i = 0; i < array.length(); i++) {
            // A null or non-object element throws here, and the list built so far is lost with the
            // exception.
            list.add(parseTrack(array.getJSONObject(i)));
        }
        return list;
    }

    public static TrackInfo parseTrack(JSONObject object) throws JSONException {
        TrackInfo track = new TrackInfo();
        // optString also turns a numeric id into text, so a server id of 42 reads as "42".
        track.id = object.optString("id");
        track.name = object.optString("name");
        // org.json's optInt parses a numeric string, so "215" gives 215; a missing or non-numeric
        // value gives 0.
        track.duration = object.optInt("duration");
        // optJSONObject returns null both when artist is absent and when it is not an object, such
        // as a bare name string; artistId and artistName then keep TrackInfo's defaults.
        JSONObject artist = object.optJSONObject("artist");
        if (artist != null) {
            track.artistId = artist.optString("id");
            track.artistName = artist.optString("name");
        }
        // For {"id":"t1","album":{"id":"a1"}} this gives albumId "a1" and albumName "", while
        // duration is 0 and the artist fields stay at their defaults.
        JSONObject album = object.optJSONObject("album");
        if (album != null) {
            track.albumId = album.optString("id");
            track.albumName = album.optString("name");
        }
        return track;
    }

    public static List<PlaylistInfo> parsePlaylists(JSONArray array) throws JSONException {
        List<PlaylistInfo> list = new ArrayList<PlaylistInfo>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parsePlaylist(array.getJSONObject(i)));
        }
        return list;
    }

    public static PlaylistInfo parsePlaylist(JSONObject object) throws JSONException {
        PlaylistInfo playlist = new PlaylistInfo();
        playlist.id = object.optString("id");
        playlist.name = object.optString("name");
        // A playlist with no trackCount field reads as 0 tracks.
        playlist.trackCount = object.optInt("trackCount");
        return playlist;
    }

    public static List<AlbumInfo> parseAlbums(JSONArray array) throws JSONException {
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parseAlbum(array.getJSONObject(i)));
        }
        return list;
    }

    public static AlbumInfo parseAlbum(JSONObject object) throws JSONException {
        AlbumInfo album = new AlbumInfo();
        album.id = object.optString("id");
        album.name = object.optString("name");
        // This works like the track's artist: when no artist object is present, the album's artist
        // fields keep AlbumInfo's defaults.
        JSONObject artist = object.optJSONObject("artist");
        if (artist != null) {
            album.artistId = artist.optString("id");
            album.artistName = artist.optString("name");
        }
        return album;
    }

    public static List<ArtistInfo> parseArtistInfos(JSONArray array) throws JSONException {
        List<ArtistInfo> list = new ArrayList<ArtistInfo>();
        for (int i = 0; i < array.length(); i++) {
            // Each ArtistInfo is built inline rather than through a single-object reader, and
            // element i is looked up once per field.
            ArtistInfo artist = new ArtistInfo();
            artist.id = array.getJSONObject(i).optString("id");
            artist.name = array.getJSONObject(i).optString("name");
            list.add(artist);
        }
        return list;
    }

    public static List<ArtistDetail> parseArtistDetails(JSONArray array) throws JSONException {
        List<ArtistDetail> list = new ArrayList<ArtistDetail>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parseArtistDetail(array.getJSONObject(i)));
        }
        return list;
    }

    public static ArtistDetail parseArtistDetail(JSONObject object) throws JSONException {
        ArtistDetail artist = new ArtistDetail();
        artist.id = object.optString("id");
        artist.name = object.optString("name");
        // A missing bio reads as "", not null, so callers can show it without a null check.
        artist.bio = object.optString("bio");
        return artist;
    }

    public static GenreInfo parseGenre(JSONObject object) throws JSONException {
        GenreInfo genre = new GenreInfo();
        genre.id = object.optString("id");
        genre.name = object.optString("name");
        genre.description = object.optString("description");
        return genre;
    }

    public static SimilarArtists parseSimilarArtists(JSONObject object) throws JSONException {
        SimilarArtists similar = new SimilarArtists();
        // When artists is missing or is not an array, similar.artists keeps SimilarArtists'
        // default; an empty array gives an empty list.
        JSONArray artists = object.optJSONArray("artists");
        if (artists != null) {
            similar.artists = parseArtistInfos(artists);
        }
        return similar;
    }

    public static List<StationInfo> parseStations(JSONArray array) throws JSONException {
        List<StationInfo> list = new ArrayList<StationInfo>();
        for (int i = 0; i < array.length(); i++) {
            // Each station is built inline and takes only id and name from its element.
            StationInfo station = new StationInfo();
            station.id = array.getJSONObject(i).optString("id");
            station.name = array.getJSONObject(i).optString("name");
            list.add(station);
        }
        return list;
    }

    public static List<PostInfo> parsePosts(JSONArray array) throws JSONException {
        List<PostInfo> list = new ArrayList<PostInfo>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parsePost(array.getJSONObject(i)));
        }
        return list;
    }

    public static PostInfo parsePost(JSONObject object) throws JSONException {
        PostInfo post = new PostInfo();
        // Every field falls back to "" when absent, so a post with only an id still parses.
        post.id = object.optString("id");
        post.title = object.optString("title");
        post.body = object.optString("body");
        return post;
    }
}
