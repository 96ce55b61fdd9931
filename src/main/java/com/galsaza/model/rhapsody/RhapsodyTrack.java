package com.galsaza.model.rhapsody;

import com.galsaza.model.AlbumInfo;

/**
 * A Napster (Rhapsody) track as the speaker reports it: the DIDL item id and the catalogue's
 * song id (the song:id tag).
 */
public class RhapsodyTrack extends AlbumInfo {

    public String itemId = "";

    public String songIdTag = "";

    /** The catalogue track as a song of the options menu; its id is the song id. */
    public static RhapsodyTrack fromTrack(TrackInfo track) {
        RhapsodyTrack song = new RhapsodyTrack();
        song.title = track.name;
        song.artist = track.artistName;
        song.album = track.albumName;
        song.songIdTag = track.id;
        return song;
    }

    /** The playlist as the options menu's one item. */
    public static RhapsodyTrack fromPlaylist(PlaylistInfo playlist) {
        RhapsodyTrack song = new RhapsodyTrack();
        song.title = playlist.name;
        song.album = playlist.name;
        song.itemId = playlist.id;
        return song;
    }
}
