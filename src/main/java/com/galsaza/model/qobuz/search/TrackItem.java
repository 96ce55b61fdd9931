package com.galsaza.model.qobuz.search;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;

import java.util.ArrayList;
import java.util.List;

/** A Qobuz track (found, favourite, purchased or in a playlist); viewType as for AlbumItem. */
public class TrackItem extends ListItem {
    public int viewType = -1;
    public String artistId = "";
    public String artistName = "";
    public String albumIdText = "";
    public String coverUrl = "";
    /** The track's length as shown, m:ss. */
    public String duration = "";
    public boolean isAvailable = true;
    public boolean isExtracted = true;
    public boolean isHiRes;
    public boolean isFavorite;
    public List<Integer> genreIds = new ArrayList<Integer>();

    /** The track as a song of the speaker's queue (title, artist, album, cover). */
    @Override
    public AlbumInfo convert(ListItem item) {
        TrackItem track = (TrackItem) item;
        AlbumInfo info = new AlbumInfo();
        info.title = track.title;
        info.artist = track.artist;
        info.creator = track.artist;
        info.album = track.album;
        info.trackId = track.trackId;
        info.albumArtUri = track.coverUrl;
        info.sourceType = "Qobuz";
        return info;
    }
}
