package com.galsaza.model.qobuz.search;

import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.catalog.AlarmSchedule;

/** A Qobuz artist found by a search (viewType as for AlbumItem); title is the artist's name. */
public class ArtistItem extends ListItem {
    public int viewType = -1;
    public String artistId = "";
    public String albumCount = "";
    public String coverUrl = "";
    public boolean isFavorite;

    /** The artist as the artist page takes it. */
    @Override
    public AlarmSchedule convert(ListItem item) {
        ArtistItem artist = (ArtistItem) item;
        AlarmSchedule data = new AlarmSchedule();
        data.artistId = artist.artistId;
        data.artistName = artist.title;
        data.title = artist.title;
        data.coverUrl = artist.coverUrl;
        data.isFavorite = artist.isFavorite;
        return data;
    }
}
