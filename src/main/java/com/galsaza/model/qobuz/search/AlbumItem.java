package com.galsaza.model.qobuz.search;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.catalog.AlarmSchedule;

/** A Qobuz album found by a search: a row of the results, or (viewType 1, 2) a section's header or "See all" row. */
public class AlbumItem extends ListItem {
    /** The row's type in the results list; -1 an album row. */
    public int viewType = -1;
    public String albumIdText = "";
    public String artistId = "";
    public String coverUrl = "";
    public String info = "";
    public boolean isHiRes;
    public boolean isFavorite;

    /** The album as the album page takes it. */
    @Override
    public AlarmSchedule convert(ListItem item) {
        AlbumItem album = (AlbumItem) item;
        AlarmSchedule data = new AlarmSchedule();
        data.id = album.albumIdText;
        data.title = album.title;
        data.artist = album.artist;
        data.artistId = album.artistId;
        data.artistName = album.artist;
        data.coverUrl = album.coverUrl;
        data.info = album.info;
        data.isHiRes = album.isHiRes;
        data.isFavorite = album.isFavorite;
        return data;
    }
}
