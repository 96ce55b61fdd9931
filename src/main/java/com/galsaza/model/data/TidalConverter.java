/*
 * AlbumInfo subtype carrying extra catalogue fields, with static converters to and from a plain
 * AlbumInfo.
 */
package com.galsaza.model.data;

import com.galsaza.model.AlbumInfo;

public class TidalConverter extends AlbumInfo {

    public boolean streamable = false;
    public boolean downloadable = false;
    public String coverUrl = "";
    public boolean favorited = false;
    public int trackNumber = 0;
    public String albumId2 = "";
    public int discNumber = 0;
    public String artistId = "";
    public String albumTitle = "";
    public String artistName = "";
    public String releaseDate = "";
    public String quality2= "";

    public String playlistId = "";
    public TidalConverter() {
        super();
    }

    /**
     * Builds a fresh AlbumInfo from the shared AlbumInfo fields only; subclass fields such as
     * coverUrl, trackNumber or playlistId are dropped, so converting back later leaves them at
     * their defaults.
     */
    public static AlbumInfo toMediaItem(TidalConverter vo) {
        AlbumInfo mi = new AlbumInfo();

        mi.title = vo.title;
        mi.songId = vo.songId;
        mi.albumId = vo.albumId;
        mi.creator = vo.creator;
        mi.playUri = vo.playUri;
        mi.albumArtUri = vo.albumArtUri;
        mi.duration = vo.duration;
        mi.artist = vo.artist;
        mi.album = vo.album;

        // Set unconditionally, overriding whatever sourceType the input held.
        mi.sourceType = "Tidal";
        mi.trackId = vo.trackId;

        return mi;
    }

    /**
     * Reverse of toMediaItem: assigns the same shared fields into a new TidalConverter and forces
     * sourceType likewise; a null argument throws NullPointerException on the first field read.
     */
    public static TidalConverter fromMediaItem(AlbumInfo mi) {
        TidalConverter vo = new TidalConverter();
        vo.title = mi.title;
        vo.songId = mi.songId;
        vo.creator = mi.creator;
        vo.albumId = mi.albumId;
        vo.playUri = mi.playUri;
        vo.albumArtUri = mi.albumArtUri;
        vo.duration = mi.duration;
        vo.artist = mi.artist;
        vo.album = mi.album;

        vo.sourceType = "Tidal";
        vo.trackId = mi.trackId;

        return vo;
    }
}
